package org.quatetix.mc.remotecontrol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.quatetix.mc.remotecontrol.Launch;
import org.quatetix.mc.remotecontrol.R;
import org.quatetix.mc.remotecontrol.RCPreferences;
import org.quatetix.mc.remotecontrol.activity.model.DevInfo;
import org.quatetix.mc.remotecontrol.enums.ConnectType;
import org.quatetix.mc.remotecontrol.remote.RControl;
import org.quatetix.mc.remotecontrol.stubs.TvBoxStub;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Wi-Fi jobs run from the app's start, with the stand-in box (TvBoxStub, pairing code PIN) on
 * a free loopback port, driven through Home's views.
 */
abstract class WifiJobs {
    static final String PIN = "4321";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    TvBoxStub box;
    ActivityController<HomeActivity> controller;
    HomeActivity home;

    @Before
    public void startBox() throws IOException {
        box = new TvBoxStub(PIN, tmp.newFolder("box")).start(0);
    }

    @After
    public void stopBox() {
        RControl.getInstance().close();
        box.stop();
    }

    /**
     * Starts the app with the box saved as the last Wi-Fi device, paired earlier, and waits until
     * Home has connected it and filled the quick bar with its apps.
     */
    HomeActivity connectedHome() {
        DevInfo saved = new DevInfo(ConnectType.WIFI, "Saved box", "127.0.0.1", box.port());
        saved.setSessionId(box.issueSession());
        RCPreferences pref = new RCPreferences(RuntimeEnvironment.getApplication());
        pref.setLastDevInfo(saved);
        pref.setLastConnectType(ConnectType.WIFI);
        start();
        await("WS ECHO", 1);
        Launch.until("the quick bar", () -> quick().getAdapter().getItemCount() > 1, 5000);
        return home;
    }

    void start() {
        controller = Launch.home();
        home = controller.get();
    }

    /**
     * Runs the main looper until the box has logged n lines that contain part; the n-th.
     */
    String await(String part, int n) {
        Launch.until(n + " x " + part + " in " + box.log(), () -> box.lines(part).size() >= n, 5000);
        return box.lines(part).get(n - 1);
    }

    /**
     * The events the box received (WS frames but the ECHO, and /uinput) from log line "from" on,
     * without their session ids.
     */
    List<String> events(int from) {
        List<String> lines = box.log();
        return lines.subList(from, lines.size()).stream()
                .filter(l -> l.matches("(WS|GET /uinput) (?!ECHO|open|closed|drop).*"))
                .map(l -> l.replaceAll(" sid=\\w+", "")).toList();
    }

    RecyclerView quick() {
        return home.findViewById(R.id.kb_quick);
    }

    String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    View key(Object padKey) {
        return home.findViewById(R.id.kb_keyboard).findViewWithTag(padKey);
    }

    /**
     * The header tapped with no device opens the radar; it answers with the box as its scanner
     * found it (HTTPAgent's /info check), as RadarActivity.onResult(1, dev) does.
     */
    void pickByRadar(DevInfo found) {
        home.findViewById(R.id.conn_layout).performClick();
        ShadowActivity.IntentForResult radar = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(RadarActivity.class.getName(), radar.intent.getComponent().getClassName());
        shadowOf(home).receiveResult(radar.intent, Activity.RESULT_OK,
                new Intent().putExtra("action", 1).putExtra("dev", found));
    }

    /**
     * The dialog of that type once it shows.
     */
    <D extends Dialog> D dialog(Class<D> type) {
        Launch.until(type.getSimpleName(), () -> type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing(), 5000);
        return type.cast(ShadowDialog.getLatestDialog());
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Presses and releases a round D-pad (DPadMenuView) item: 0 top, 1 right, 2 bottom, 3 left
     * (clockwise), -1 the centre.
     */
    static void press(View dpad, int item) {
        float c = dpad.getWidth() / 2f;
        float r = item < 0 ? 0 : c * 0.7f;
        double angle = Math.toRadians(Math.max(item, 0) * 90);
        float x = c + (float) Math.sin(angle) * r;
        float y = c - (float) Math.cos(angle) * r;
        touch(dpad, MotionEvent.ACTION_DOWN, x, y);
        touch(dpad, MotionEvent.ACTION_UP, x, y);
    }

    static void touch(View v, int action, float x, float y) {
        assertTrue(Launch.touch(v, action, x, y));
    }

    /**
     * A finger down and up at the view's centre.
     */
    static void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f);
        touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f);
    }
}
