/*
 * Starts HomeActivity through Launch against a local ApiServerStub and checks the update check,
 * the APK download, the install intent and the use report, including a refused report that is kept
 * and resent. Each test sets the clock to T0 and moves it with later(), so gaps such as the
 * 30-minute check interval pass without waiting. Asynchronous steps are awaited by polling the
 * stub's counters, the dialogs shown, or the number of matching lines under the API log tag. The
 * address properties are cleared after each test so that no later test reaches a closed stub.
 */
package org.quatetix.mc.remotecontrol.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quatetix.mc.remotecontrol.Launch;
import org.quatetix.mc.remotecontrol.R;
import org.quatetix.mc.remotecontrol.RCPreferences;
import org.quatetix.mc.remotecontrol.activity.HomeActivity;
import org.quatetix.mc.remotecontrol.stubs.ApiServerStub;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The update check and the use report from the app's start against ApiServerStub. APIService
 * reads the time from System.currentTimeMillis(); with its package instrumented, Robolectric
 * answers that call from its own clock (SystemClock, the main looper's), which the tests set to T0
 * and move on with later().
 * T0 is a date, as a phone's clock gives: Robolectric's starts at 100 ms, and the first check waits
 * until 30 minutes after 0.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.quatetix.mc.remotecontrol.api")
public class APIServiceTest {
    private static final long T0 = 1_751_328_000_000L;
    private static final long MINUTE = 60_000L;

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setClock() {
        SystemClock.setCurrentTimeMillis(T0);
    }

    @After
    public void unpoint() {
        System.clearProperty(ApiRequest.API_PREFIX_KEY);
        System.clearProperty(ApiRequest.RES_URL_KEY);
    }

    /**
     * Counts matching log messages, so a test can wait for the nth finished step: a count of 2 for
     * "report() result" means the second report has been answered.
     */
    private static long apiLog(String part) {
        return ShadowLog.getLogsForTag("【API】").stream().filter(item -> item.msg.contains(part)).count();
    }

    /**
     * Moves Robolectric's clock millis past its uptime reading, and the app's time moves with it.
     */
    private static void later(long millis) {
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + millis);
    }

    /**
     * Pausing first and resuming after the jump lets the resume see the whole gap; the resume is
     * what starts a new check once 30 minutes have passed.
     */
    private static void resumeAfter(ActivityController<HomeActivity> home, long minutes) {
        home.pause();
        later(minutes * MINUTE);
        home.resume();
    }

    /**
     * This is compared as text with JSONArray.toString, so the keys must come in this order.
     */
    private static String use(long start, long last, long end) {
        return "{\"type\":\"USE\",\"pkg\":\"" + ApiServerStub.PKG + "\",\"startTime\":" + start
                + ",\"lastTime\":" + last + ",\"endTime\":" + end + "}";
    }

    @Test
    public void newerVersionIsDownloadedConfirmedAndHandedToTheInstaller() throws Exception {
        try (ApiServerStub stub = new ApiServerStub()) {
            stub.pointApp();
            Launch.home();
            // The start runs the check and the download before the dialog appears, so exactly one
            // download is counted when it shows.
            Launch.until("the upgrade dialog", () -> ShadowDialog.getLatestDialog() != null, 10_000);
            assertEquals(1, stub.getDownloads());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("Version 25.07.01 is available. Install it now?",
                    ((TextView) dialog.findViewById(R.id.desc)).getText().toString());

            dialog.findViewById(R.id.ok_btn).performClick();
            // Lets the work posted by the click run before the dialog and the intent are checked.
            Launch.idle(0);
            assertFalse(dialog.isShowing());
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            File apk = new File(RCPreferences.getInstance().getLastApkFile());
            // The intent must carry the FileProvider URI of the saved APK, with read permission
            // granted.
            assertEquals(FileProvider.getUriForFile(app, ApiServerStub.PKG + ".utilcode.fileprovider", apk), install.getData());
            try (InputStream served = ApiServerStub.class.getResourceAsStream("/upgrade/" + ApiServerStub.APK_FILE_ID)) {
                // The file on disk must match, byte for byte, the resource the stub served.
                assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
            }
        }
    }

    @Test
    public void stopReportsUseAndARefusedReportIsSentAgainAtTheNextStart() throws Exception {
        // A fixed ANDROID_ID lets the report's dev_id be checked whole.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        try (ApiServerStub stub = new ApiServerStub()) {
            stub.pointApp();
            // The first report is refused, so the app must keep it for the next start.
            stub.setRefuseReports(true);
            ActivityController<HomeActivity> home = Launch.home();
            // A minute passes before the stop, so the use lasts at least a minute.
            later(MINUTE);
            // Stopping the activity is what sends the use report.
            home.pause().stop();
            Launch.until("the refused report", () -> apiLog("report() result") == 1, 10_000);
            JSONObject report = new JSONObject(stub.getReports().get(0));
            assertEquals("a1b2c3d4@robolectric(robolectric)_35", report.getString("dev_id"));
            assertEquals("en_US", report.getString("lang"));
            assertTrue(report.has("user_id"));
            JSONObject use = report.getJSONArray("items").getJSONObject(0);
            long start = use.getLong("startTime");
            long end = use.getLong("endTime");
            // A single USE item whose lastTime equals its startTime.
            assertEquals("[" + use(start, start, end) + "]", report.getJSONArray("items").toString());
            assertTrue(start >= T0 && end - start >= MINUTE);
            RCPreferences prefs = RCPreferences.getInstance();
            // The refused item is kept in preferences as startTime_lastTime_endTime.
            assertEquals(start + "_" + start + "_" + end, prefs.getSharedPreferences().getString("report_use", null));

            // The kept report goes out as the current item, ending now, and once more as it was kept.
            stub.setRefuseReports(false);
            // Reports are now accepted, and a minute later a new start sends the kept item again.
            later(MINUTE);
            Launch.home();
            Launch.until("the report sent again", () -> apiLog("report() result") == 2, 10_000);
            JSONArray items = new JSONObject(stub.getReports().get(1)).getJSONArray("items");
            long resent = items.getJSONObject(0).getLong("endTime");
            // The first item ends at the new start, at least a minute after the kept end.
            assertTrue(resent - end >= MINUTE);
            assertEquals("[" + use(start, start, resent) + "," + use(start, start, end) + "]", items.toString());
            // An accepted report removes the kept item.
            assertNull(prefs.getSharedPreferences().getString("report_use", null));
        }
    }

    /**
     * A resume asks the server only when 30 minutes have passed since the last check; an APK
     * already downloaded is offered again without a download.
     */
    @Test
    public void checksAtMostOnceInThirtyMinutes() throws Exception {
        try (ApiServerStub stub = new ApiServerStub()) {
            stub.pointApp();
            ActivityController<HomeActivity> home = Launch.home();
            Launch.until("the upgrade dialog", () -> ShadowDialog.getLatestDialog() != null, 10_000);
            // Closes the first offer, so the next dialog shown can be counted as the second.
            ShadowDialog.getLatestDialog().findViewById(R.id.bar_close).performClick();

            resumeAfter(home, 29);
            // A check would run asynchronously, so the test waits half a second before proving
            // none was made; polling cannot show that something is absent.
            Thread.sleep(500);
            assertEquals(1, stub.getInfos());

            // 29 + 1 = 30 minutes have now passed since the first check, so this resume asks
            // again.
            resumeAfter(home, 1);
            Launch.until("the second dialog", () -> ShadowDialog.getShownDialogs().size() == 2, 10_000);
            assertEquals(2, stub.getInfos());
            assertEquals(1, stub.getDownloads());
        }
    }

    /**
     * An offer no newer than the app downloads nothing; a server that does not answer leaves Home
     * as it was.
     */
    @Test
    public void equalVersionOrServerDownShowsNothing() throws Exception {
        String prefix;
        try (ApiServerStub stub = new ApiServerStub()) {
            // This offer must count as no newer than the running app, so the check logs and stops
            // before any download.
            stub.offer(1, "25.06.20");
            stub.pointApp();
            // The address is kept so the app can be pointed at it after the stub has closed.
            prefix = stub.getApiPrefix();
            ActivityController<HomeActivity> home = Launch.home();
            Launch.until("the check", () -> apiLog("no apk need to download") == 1, 10_000);
            assertEquals(1, stub.getInfos());
            assertEquals(0, stub.getDownloads());
            // nothing new ends the check: the next one comes 30 minutes later
            resumeAfter(home, 30);
            Launch.until("the second check", () -> apiLog("no apk need to download") == 2, 10_000);
            assertEquals(2, stub.getInfos());
        }
        // The stub is closed, so the check gets no answer and ends with the "config is null" log.
        System.setProperty(ApiRequest.API_PREFIX_KEY, prefix);
        Launch.home();
        Launch.until("the failed check", () -> apiLog("config is null") == 1, 10_000);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertNull(RCPreferences.getInstance().getLastApkFile());
    }
}
