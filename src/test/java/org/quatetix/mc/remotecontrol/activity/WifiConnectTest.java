/*
 * Drives Home through connecting the box over Wi-Fi, using the box, preferences and helpers set up
 * by WifiJobs. The tests cover five flows: a saved box reconnecting on resume, a box picked
 * through the radar result, PIN pairing on the AuthDialog keypad, the status dialog's switches of
 * input method and transport, and pushes, notifications and screen-off. Each test checks the box's
 * request log, read through await and lines, and Home's name colour, toasts and dialogs. The
 * helpers at the end tap the PIN keypad, open the status dialog, pick a row item and run the
 * radar's /info check.
 */
package org.quatetix.mc.remotecontrol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quatetix.mc.remotecontrol.Launch;
import org.quatetix.mc.remotecontrol.R;
import org.quatetix.mc.remotecontrol.RCPreferences;
import org.quatetix.mc.remotecontrol.activity.help.HomeNotification;
import org.quatetix.mc.remotecontrol.activity.model.DevInfo;
import org.quatetix.mc.remotecontrol.dialog.AddrDialog;
import org.quatetix.mc.remotecontrol.dialog.AuthDialog;
import org.quatetix.mc.remotecontrol.dialog.ConfirmDialog;
import org.quatetix.mc.remotecontrol.dialog.StatusDialog;
import org.quatetix.mc.remotecontrol.enums.ConnectType;
import org.quatetix.mc.remotecontrol.enums.InputMethod;
import org.quatetix.mc.remotecontrol.enums.PadKey;
import org.quatetix.mc.remotecontrol.remote.RControl;
import org.quatetix.mc.remotecontrol.stubs.AdbdStub;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Connecting the box over Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiConnectTest extends WifiJobs {

    @Test
    public void homeReconnectsTheSavedBoxOnResume() {
        connectedHome();
        // The greedy pattern strips everything up to the last " sid=", so a line ending in
        // "sid=abc" yields "abc".
        String sid = box.lines("WS ECHO").get(0).replaceAll(".* sid=", "");
        assertTrue(box.isSession(sid));
        // The saved DevInfo carried this session, so the box answered the first connect with 200
        // and never asked for the PIN.
        assertEquals("GET /connect sid=" + sid + " 200", box.lines("GET /connect").get(0));
        // conn_type holds the string that WIFI's icon resource names, so it is compared against
        // that string.
        assertEquals(home.getString(ConnectType.WIFI.getIconResId()), text(R.id.conn_type));
        assertEquals("Loopback TV Box Stub", text(R.id.conn_name));
        // The success colour on the name marks a finished connection; 64 and 67 check the
        // in-progress and failed colours.
        assertEquals(color(R.color.txt_success), nameColor());
    }

    @Test
    public void aPickedBoxConnectsWithTheIndicatorRunningAndAFailingOneGivesTheHint() {
        start();
        DevInfo found = check();
        // The found DevInfo has no session, so its connect goes out as "sid=" followed by nothing,
        // and here the box answers 500.
        box.setFailConnect(true);
        pickByRadar(found);
        assertEquals("Loopback TV Box Stub", text(R.id.conn_name));
        assertEquals(color(R.color.txt_doing_startColor), nameColor());
        // The failure hint comes as a toast some time after the pick, so the test waits for up to
        // 5000 ms.
        Launch.until("the hint", () -> ShadowToast.getLatestToast() != null, 5000);
        assertEquals(home.getString(R.string.hint_conn_dev_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(color(R.color.white), nameColor());
        assertEquals("GET /connect sid= 500", box.lines("GET /connect").get(0));

        // the box works again; it was paired before
        box.setFailConnect(false);
        // A session issued by the box stands for an earlier pairing, so the second pick connects
        // without the PIN dialog.
        found.setSessionId(box.issueSession());
        pickByRadar(found);
        assertEquals(color(R.color.txt_doing_startColor), nameColor());
        await("WS ECHO", 1);
        Launch.until("connected", () -> nameColor() == color(R.color.txt_success), 5000);
        assertEquals(ConnectType.WIFI, RControl.getInstance().getType());
        // The failed attempt opened no WebSocket, so only the retry's /ws request is logged.
        assertEquals(1, box.count("/ws"));
    }

    @Test
    public void theBoxAsksForThePinAndFourDigitsOnTheKeypadPairIt() {
        start();
        pickByRadar(check());
        // A connect with no session gets 401, which makes Home show the AuthDialog.
        await("GET /connect sid= 401", 1);
        AuthDialog auth = dialog(AuthDialog.class);
        // A wrong code gets 403 from /pair, and the dialog's status turns to the failure text.
        keys(auth, "0000");
        assertTrue(await("GET /pair", 1).matches("GET /pair act=1 .* wrong code 403"));
        Launch.until("the failure", () -> status(auth).equals(home.getString(R.string.pair_status_failure)), 5000);

        // The four x's press Del four times to clear the wrong digits before the PIN is typed, so
        // the second /pair line carries the right code.
        keys(auth, "xxxx4321");
        String paired = await("GET /pair act=1", 2);
        String sid = paired.replaceAll(".* sid=", "");
        Launch.until("the success", () -> status(auth).equals(home.getString(R.string.pair_status_success)), 5000);
        // the pair answer comes on a worker thread, which posts the close only after the status shows
        Launch.until("the close", () -> {
            // Each poll idles the looper for 100 ms so that the close posted from the worker
            // thread can run.
            Launch.idle(100);
            return !auth.isShowing();
        }, 5000);
        // The first connect was the 401; the second one carries the session the pairing returned.
        assertEquals("GET /connect sid=" + sid + " 200", await("GET /connect", 2));
        assertTrue(await("WS ECHO", 1).endsWith(sid));
    }

    @Test
    public void theStatusDialogShowsTheBoxAndSwitchesInputMethodAndTransport() throws Exception {
        // Port 0 lets the system pick a free port, which adbd.port() then reports.
        AdbdStub adbd = new AdbdStub().start(0);
        try {
            DevInfo lastAdb = new DevInfo(ConnectType.ADB, "", "127.0.0.1", adbd.port());
            // The ADB device is saved before connectedHome stores the Wi-Fi box as the last
            // device. This gives the later ADB switch an address to probe while Wi-Fi still
            // connects first.
            new RCPreferences(RuntimeEnvironment.getApplication()).setLastDevInfo(lastAdb);
            connectedHome();
            StatusDialog status = openStatus();
            assertEquals("Loopback TV Box Stub", text(status, R.id.dev_name));
            assertEquals("127.0.0.1", text(status, R.id.dev_addr));
            option(status, R.id.input_methods, InputMethod.INPUT);
            assertFalse(status.isShowing());
            dialog(AddrDialog.class).findViewById(R.id.bar_close).performClick();

            // With the camera permission granted, SCAN starts ScanActivity for a result instead of
            // asking for the permission.
            shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            option(openStatus(), R.id.input_methods, InputMethod.SCAN);
            assertEquals(ScanActivity.class.getName(),
                    shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());

            option(openStatus(), R.id.conn_types, ConnectType.ADB);
            Launch.until("the ADB connection", () -> ConnectType.ADB == RControl.getInstance().getType(), 10000);
            assertEquals(home.getString(ConnectType.ADB.getIconResId()), text(R.id.conn_type));
            // The name now comes from adbd's getprop answer rather than from the Wi-Fi box.
            assertEquals("Acme TV Box 4K", text(R.id.conn_name));
            assertTrue(adbd.log().toString(), adbd.log().contains("getprop ro.product.model"));

            // off Wi-Fi, clearing the box's memory is a Wi-Fi job
            home.findViewById(R.id.kb_clear).performClick();
            Launch.idle(10);
            assertEquals(home.getString(R.string.hint_switch_to_wifi), ShadowToast.getTextOfLatestToast());
            // The Wi-Fi box got no CLEAN_MEMORY line, so the hint took the place of the request.
            assertEquals(0, box.lines("CLEAN_MEMORY").size());
        } finally {
            // adbd is stopped even when an assertion fails, so its port does not stay open after
            // the test.
            adbd.stop();
        }
    }

    @Test
    public void anUnauthorizedPushAsksForThePinAndANotificationShows() {
        connectedHome();
        String sid = box.lines("WS ECHO").get(0).replaceAll(".* sid=", "");
        // The push must reach exactly one listener; the app then reconnects with the same session
        // and is refused with 401.
        assertEquals(1, box.pushUnauthorized());
        assertEquals("GET /connect sid=" + sid + " 401", await("GET /connect", 2));
        AuthDialog auth = dialog(AuthDialog.class);
        // Closing the PIN dialog makes the app send /pair with act=0.
        auth.findViewById(R.id.bar_close).performClick();
        assertTrue(await("GET /pair", 1).startsWith("GET /pair act=0 "));
        Launch.until("the PIN dialog closes", () -> !auth.isShowing(), 5000);

        assertEquals(1, box.pushNotification(Map.of(HomeNotification.KEY_SERVICE, "12")));
        ConfirmDialog shown = dialog(ConfirmDialog.class);
        // One notification asks for two permissions, and the dialog title joins their titles with
        // ", ".
        assertEquals(home.getString(R.string.perm_a11y_title) + ", " + home.getString(R.string.perm_over_title),
                text(shown, R.id.title));
    }

    @Test
    public void screenOffClosesTheConnectionAndTheNextResumeReconnects() {
        connectedHome();
        home.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        await("WS closed", 1);
        assertFalse(RControl.getInstance().isAvailable());
        // Log size before the screen goes back on, so events(from) only sees what the tap and the
        // reconnect produce.
        int from = box.log().size();
        // with no connection a key goes nowhere
        tap(key(PadKey.HOME));

        // A full pause-to-resume cycle runs Home's resume path, which reconnects the saved box.
        controller.pause().stop().start().resume();
        assertTrue(await("GET /connect", 2).endsWith(" 200"));
        await("WS ECHO", 2);
        Launch.until("connected", () -> RControl.getInstance().isAvailable(), 5000);
        // The HOME tap made while disconnected was neither sent then nor replayed after the
        // reconnect.
        assertEquals(List.of(), events(from));
    }

    /**
     * Taps the PIN keypad: a digit key or, for x, Del.
     */
    void keys(AuthDialog auth, String keys) {
        for (char key : keys.toCharArray()) {
            // Each keypad key has a resource id named "k_" plus its digit, looked up by name at
            // run time.
            String id = key == 'x' ? "k_del" : "k_" + key;
            auth.findViewById(home.getResources().getIdentifier(id, "id", home.getPackageName())).performClick();
        }
    }

    String status(AuthDialog auth) {
        return text(auth, R.id.ma_status);
    }

    StatusDialog openStatus() {
        // With a device connected, tapping the header opens the status dialog instead of starting
        // the radar.
        home.findViewById(R.id.conn_layout).performClick();
        return dialog(StatusDialog.class);
    }

    /**
     * Taps the item of a status dialog row that stands for choice.
     */
    void option(StatusDialog status, int row, Object choice) {
        ViewGroup items = status.findViewById(row);
        // Row items are tagged with their enum value, and findViewWithTag matches the tag by
        // equals.
        items.findViewWithTag(choice).performClick();
        // The looper runs for 10 ms so that work posted by the click handler finishes before the
        // next assertion.
        Launch.idle(10);
    }

    /**
     * The box as the radar's scanner finds it: HTTPAgent's /info check.
     */
    DevInfo check() {
        CompletableFuture<Map<ConnectType, DevInfo>> found = new CompletableFuture<>();
        // The bits limit the probe to Wi-Fi, and the callback completes the future with one
        // DevInfo for each type found.
        RControl.getInstance().check(box.address(), ConnectType.WIFI.getBits(), found::complete);
        Launch.until("/info", found::isDone, 5000);
        // The future is done by now, so join returns at once; without a Wi-Fi entry the result is
        // null.
        return found.join().get(ConnectType.WIFI);
    }

    int nameColor() {
        // The result is an ARGB int, compared with colours that color() resolves from resources.
        return ((TextView) home.findViewById(R.id.conn_name)).getCurrentTextColor();
    }

    int color(int id) {
        return ContextCompat.getColor(home, id);
    }
}
