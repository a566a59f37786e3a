package org.quatetix.mc.remotecontrol.adb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.BindException;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.quatetix.mc.remotecontrol.Launch;
import org.quatetix.mc.remotecontrol.R;
import org.quatetix.mc.remotecontrol.RCPreferences;
import org.quatetix.mc.remotecontrol.activity.HomeActivity;
import org.quatetix.mc.remotecontrol.activity.RadarActivity;
import org.quatetix.mc.remotecontrol.activity.model.DevInfo;
import org.quatetix.mc.remotecontrol.enums.ConnectType;
import org.quatetix.mc.remotecontrol.enums.PadKey;
import org.quatetix.mc.remotecontrol.remote.RControl;
import org.quatetix.mc.remotecontrol.stubs.AdbdStub;
import org.quatetix.mc.remotecontrol.stubs.TvBoxStub;
import org.quatetix.mc.remotecontrol.utils.IPPort;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The address dialog, connecting, keys and text over ADB, and the switch from Wi-Fi to ADB, run from
 * Home against the stand-in adbd (AdbdStub) and the stand-in box (TvBoxStub).
 */
@RunWith(RobolectricTestRunner.class)
public class AdbJobsTest {
    private static final String BOX = "Acme TV Box 4K";
    private static final List<String> GETPROPS = Arrays.asList("getprop ro.product.manufacturer", "getprop ro.product.model");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private AdbdStub adbd;
    private TvBoxStub box;
    private HomeActivity home;

    @After
    public void tearDown() {
        RControl.getInstance().close();
        if (adbd != null) adbd.stop();
        if (box != null) box.stop();
    }

    /** Home with no device: conn_layout opens the radar, whose addr_input makes Home open the address dialog. */
    private Dialog openAddrDialog() {
        home = Launch.home().get();
        click(home.findViewById(R.id.conn_layout));
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        RadarActivity radar = Robolectric.buildActivity(RadarActivity.class, started.intent).setup().get();
        click(radar.findViewById(R.id.addr_input));
        Launch.idle(100);
        shadowOf(home).receiveResult(started.intent, shadowOf(radar).getResultCode(), shadowOf(radar).getResultIntent());
        Launch.idle(100);
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the keypad key labelled with each character; '<' is Del. */
    private static void type(Dialog d, String keys) {
        ViewGroup pad = d.findViewById(R.id.kb_layout);
        for (char c : keys.toCharArray()) {
            View key = c == '<' ? d.findViewById(R.id.k_del) : null;
            for (int i = 0; key == null && i < pad.getChildCount(); i++) {
                if (String.valueOf(c).equals(text(pad.getChildAt(i)))) key = pad.getChildAt(i);
            }
            click(key);
        }
    }

    private static void click(View v) {
        v.performClick();
        Launch.idle(50);
    }

    private static String text(View v) {
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    /** Clears the field, types the address, taps Find (it must be enabled) and waits for the answer. */
    private void find(Dialog d, String address) {
        type(d, String.join("", Collections.nCopies(text(d.findViewById(R.id.ipt_edit)).length(), "<")) + address);
        assertTrue(d.findViewById(R.id.k_enter).isEnabled());
        click(d.findViewById(R.id.k_enter));
        String typing = home.getString(R.string.hint_addr_input_default);
        Launch.until("the probes", () -> !typing.equals(text(d.findViewById(R.id.tips))), 20000);
    }

    private static boolean shown(Dialog d, int id) {
        View v = d.findViewById(id);
        return v.getVisibility() == View.VISIBLE && v.isSelected();
    }

    private void connectAdb() throws Exception {
        adbd = new AdbdStub().start(0);
        Dialog d = openAddrDialog();
        find(d, "127.0.0.1:" + adbd.port());
        click(d.findViewById(R.id.btn_use));
        Launch.until("ADB connected", () -> RControl.getInstance().getType() == ConnectType.ADB, 20000);
    }

    private static void touch(View v, float fx, float fy) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            Launch.touch(v, action, v.getWidth() * fx, v.getHeight() * fy);
        }
        Launch.idle(50);
    }

    private void press(PadKey key) {
        touch(home.findViewById(R.id.kb_keyboard).findViewWithTag(key), 0.5f, 0.5f);
    }

    /** Each service is found on its own port (the app probes both on the one typed port); Use connects the chosen one. */
    @Test
    public void addressDialogFindsEachServiceAndUseConnectsIt() throws Exception {
        box = new TvBoxStub("1234", tmp.newFolder()).start(0);
        adbd = new AdbdStub().start(0);
        Dialog d = openAddrDialog();

        find(d, "127.0.0.1:" + adbd.port());
        assertEquals(home.getString(R.string.hint_addr_conn_success), text(d.findViewById(R.id.tips)));
        assertTrue(shown(d, R.id.adb_service));
        assertEquals(View.GONE, d.findViewById(R.id.wifi_service).getVisibility());
        assertEquals(GETPROPS, adbd.log());

        find(d, "127.0.0.1:" + box.port());
        assertTrue(shown(d, R.id.wifi_service));
        assertEquals(View.GONE, d.findViewById(R.id.adb_service).getVisibility());
        assertEquals(1, box.count("/info"));

        click(d.findViewById(R.id.btn_use));
        assertFalse(d.isShowing());
        assertEquals(ConnectType.WIFI, RControl.getInstance().getCurrentConnectType());
        Launch.until("the box to get /connect", () -> box.count("/connect") == 1, 20000);
        assertEquals(GETPROPS, adbd.log());
    }

    /** The address dialog's rules: the keypad's guards, Find only for an IPv4 address with an optional port, and nothing found. */
    @Test
    public void addressKeypadGuardsAndNothingFound() throws Exception {
        Dialog d = openAddrDialog();
        TextView field = d.findViewById(R.id.ipt_edit);
        View enter = d.findViewById(R.id.k_enter);
        type(d, "0.:1..:2.3");
        assertEquals("1.2.3", text(field));
        assertFalse(enter.isEnabled());
        type(d, ".4.:5:6");
        assertEquals("1.2.3.4:56", text(field));
        assertTrue(enter.isEnabled());
        type(d, "<<");
        assertEquals("1.2.3.4:", text(field));
        assertFalse(enter.isEnabled());

        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        find(d, "127.0.0.1:" + closed);
        assertEquals(home.getString(R.string.hint_addr_conn_failed), text(d.findViewById(R.id.tips)));
        assertEquals(View.GONE, d.findViewById(R.id.service_layout).getVisibility());
        click(d.findViewById(R.id.btn_use));
        assertTrue(d.isShowing());
        assertEquals(home.getString(R.string.hint_addr_conn_failed), text(d.findViewById(R.id.tips)));
    }

    /** The box is named from getprop and saved; a key goes once, on down; a dropped socket is rebuilt on the next use. */
    @Test
    public void adbConnectNamesTheBoxSendsEachKeyOnceAndReconnects() throws Exception {
        connectAdb();
        // the radar's infrared emitter has a blank address: it is not the same device
        assertFalse(IPPort.parse("127.0.0.1:" + adbd.port(), 5555).isSame(new DevInfo(ConnectType.IR, "IR", "")));
        assertEquals(GETPROPS, adbd.log().subList(2, 4));
        assertEquals(BOX, text(home.findViewById(R.id.conn_name)));
        // the agent saves the box on its own thread once getprop has answered
        Launch.until("the box saved", () -> new RCPreferences(home).getLastDevInfo(ConnectType.ADB) != null, 20000);
        DevInfo last = new RCPreferences(home).getLastDevInfo(ConnectType.ADB);
        assertEquals(BOX + " 127.0.0.1:" + adbd.port(), last.getName() + " " + last.getAddress() + ":" + last.getPort());

        touch(home.findViewById(R.id.kb_dpad), 0.5f, 0.1f);
        press(PadKey.HOME);
        Launch.until("the keys", () -> adbd.log().contains("input keyevent 3"), 20000);
        Thread.sleep(300);
        assertEquals(Arrays.asList("input keyevent 19", "input keyevent 3"), adbd.log().subList(4, adbd.log().size()));

        adbd.drop();
        Launch.until("the app to see the socket closed", () -> RControl.getInstance().getType() == null, 20000);
        Launch.until("the agent to reconnect", () -> RControl.getInstance().getType() == ConnectType.ADB, 20000);
        press(PadKey.HOME);
        Launch.until("the key after the reconnect", () -> adbd.log().size() == 7, 20000);
        assertEquals("input keyevent 3", adbd.log().get(6));
    }

    /** Over ADB, Send in the text dialog runs the cursor keys then "input text" with the typed text. */
    @Test
    public void textDialogSendRunsInputText() throws Exception {
        connectAdb();
        press(PadKey.MC_KB_INPUT);
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.ipt_edit)).setText("Tom's TV");
        click(d.findViewById(R.id.btn_send));
        Launch.until("the text", () -> adbd.log().size() == 8, 20000);
        assertEquals(Arrays.asList("input keyevent KEYCODE_MOVE_END", "input keyevent KEYCODE_SHIFT_LEFT",
                "input keyevent KEYCODE_MOVE_HOME", "input text Tom's TV"), adbd.log().subList(4, 8));
    }

    /** Connected over Wi-Fi, the status dialog's ADB item probes the same ip on ADB's default port and connects. */
    @Test
    public void statusDialogSwitchesWifiToAdbOnTheSameIp() throws Exception {
        box = new TvBoxStub("1234", tmp.newFolder()).start(0);
        adbd = adbdOnDefaultPort();
        DevInfo paired = new DevInfo(ConnectType.WIFI, null, "127.0.0.1", box.port());
        paired.setSessionId(box.issueSession());
        RCPreferences prefs = new RCPreferences(RuntimeEnvironment.getApplication());
        prefs.setLastDevInfo(paired);
        prefs.setLastConnectType(ConnectType.WIFI);
        home = Launch.home().get();
        Launch.until("Wi-Fi connected", () -> RControl.getInstance().getCurrentConnectType() == ConnectType.WIFI, 20000);

        click(home.findViewById(R.id.conn_layout));
        Dialog status = ShadowDialog.getLatestDialog();
        click(status.findViewById(R.id.conn_types).findViewWithTag(ConnectType.ADB));
        Launch.until("ADB connected", () -> RControl.getInstance().getCurrentConnectType() == ConnectType.ADB, 20000);
        DevInfo dev = RControl.getInstance().getCurrentDevice();
        assertEquals("127.0.0.1:5555", dev.getAddress() + ":" + dev.getPort());
        assertEquals(BOX, text(home.findViewById(R.id.conn_name)));
        assertEquals(Arrays.asList(GETPROPS.get(0), GETPROPS.get(1), GETPROPS.get(0), GETPROPS.get(1)), adbd.log());
    }

    /** The adbd stand-in on the app's default ADB port, the one a switch from Wi-Fi probes; waits while another run holds it. */
    private static AdbdStub adbdOnDefaultPort() throws Exception {
        for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(200)) {
            try {
                return new AdbdStub().start(5555);
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) throw e;
            }
        }
    }
}
