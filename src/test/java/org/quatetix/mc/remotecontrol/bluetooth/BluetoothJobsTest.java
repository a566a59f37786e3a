/*
 * Drives HomeActivity under Robolectric through selecting a Bluetooth box, the permission and
 * enable-Bluetooth dialogs, and the remote keys, touchpad, text dialog and status dialog, then
 * checks what reached the shadow HID device. Each test starts Home through start() or connect(),
 * and lets queued work run with Launch.idle. The helpers tap, touch, confirm and answerEnable
 * stand in for the user. The installed HID shadow, the adapter's enabled state and the activity
 * controller are per-test state, which setUp and tearDown set and undo. assertReports compares
 * every report the box got, in order, as "id:hex bytes" strings.
 */
package org.quatetix.mc.remotecontrol.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.quatetix.mc.remotecontrol.Launch;
import org.quatetix.mc.remotecontrol.R;
import org.quatetix.mc.remotecontrol.RCPreferences;
import org.quatetix.mc.remotecontrol.activity.HomeActivity;
import org.quatetix.mc.remotecontrol.activity.model.DevInfo;
import org.quatetix.mc.remotecontrol.enums.ConnectType;
import org.quatetix.mc.remotecontrol.enums.PadKey;
import org.quatetix.mc.remotecontrol.remote.RControl;
import org.quatetix.mc.remotecontrol.stubs.ShadowBluetoothHidDevice;
import org.quatetix.mc.remotecontrol.stubs.TvBoxStub;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Bluetooth jobs run from the app's start, with the phone's Bluetooth stack as
 * ShadowBluetoothAdapter and the TV box, the HID host, as ShadowBluetoothHidDevice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBluetoothHidDevice.class)
public class BluetoothJobsTest {
    /**
     * The box's address; the first test expects the same string back as the address of the saved
     * last Bluetooth device.
     */
    private static final String MAC = "00:11:22:33:AA:BB";
    /**
     * Denied, granted and compared as a list in this order, so it must match the order Home
     * requests them in.
     */
    private static final String[] PERMS = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
    /**
     * Report id 1 with all eight bytes zero; every keyboard press in these tests is followed by
     * it.
     */
    private static final String RELEASE = "1:00 00 00 00 00 00 00 00";
    /**
     * END and then SHIFT_HOME open every text send; the 02 in SHIFT_HOME's first byte also shows
     * up on the capital H of "Hi".
     */
    private static final String END = "1:00 00 4d 00 00 00 00 00";
    private static final String SHIFT_HOME = "1:02 00 4a 00 00 00 00 00";

    /**
     * Gives the Wi-Fi stub in the status-dialog test a fresh folder that JUnit removes after the
     * test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * The remote device for MAC on this adapter; every test selects it, and connects are compared
     * against a list holding only it.
     */
    private final BluetoothDevice box = adapter.getRemoteDevice(MAC);
    private ShadowBluetoothHidDevice hid;
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    /**
     * Installs the HID shadow before any test starts Home, names the box so conn_name can show "TV
     * Box", and switches Bluetooth on; tests that need it off switch it off themselves.
     */
    @Before
    public void setUp() {
        hid = ShadowBluetoothHidDevice.install();
        shadowOf(box).setName("TV Box");
        shadowOf(adapter).setEnabled(true);
    }

    /**
     * Restores Bluetooth support, which the status-dialog test turns off, and takes Home through
     * pause, stop and destroy only when the test started it.
     */
    @After
    public void tearDown() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Denied permissions bring the bt_perm_title dialog, whose OK opens the app's details
     * settings, and no connect happens. After granting, RESULT_CANCELED on the system prompt
     * brings bt_enable_title, whose OK asks the system again, and RESULT_OK then connects.
     */
    @Test
    public void selectingTheBox_asksForPermission_thenToSwitchBluetoothOn_thenConnectsAndKeepsIt() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMS);
        shadowOf(adapter).setEnabled(false);
        start();
        ShadowActivity activity = shadowOf(home);

        // The radar hands over the bonded box; the system asks for the permissions and the user denies.
        home.onDevSelected(Bluetooth.of(box, false));
        ShadowActivity.PermissionsRequest request = activity.getLastRequestedPermission();
        assertEquals(Arrays.asList(PERMS), Arrays.asList(request.requestedPermissions));
        home.onRequestPermissionsResult(request.requestCode, PERMS,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Clears the activities started so far, so getNextStartedActivity returns the one started
        // by the dialog's OK.
        activity.clearNextStartedActivities();
        confirm(R.string.bt_perm_title);
        Intent settings = activity.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + home.getPackageName(), settings.getDataString());
        assertTrue(hid.getConnects().isEmpty());

        // Granted in the settings; selected again, Bluetooth is off: the user refuses the system's
        // prompt, then the app's dialog asks again and the user allows it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        home.onDevSelected(Bluetooth.of(box, false));
        answerEnable(Activity.RESULT_CANCELED);
        confirm(R.string.bt_enable_title);
        // The adapter is switched on before RESULT_OK is delivered, as the system would do when
        // the user allows.
        shadowOf(adapter).setEnabled(true);
        answerEnable(Activity.RESULT_OK);
        // Idles 2100 ms so the delayed work after enabling has run before the checks.
        Launch.idle(2100);

        // Registered as a HID app, exactly one connect to the box, its name shown, RControl on BLU
        // and the box saved as the last Bluetooth device.
        assertTrue(hid.isRegistered());
        assertEquals(Collections.singletonList(box), hid.getConnects());
        assertEquals("TV Box", ((TextView) home.findViewById(R.id.conn_name)).getText().toString());
        assertEquals(ConnectType.BLU, RControl.getInstance().getType());
        assertEquals(MAC, RCPreferences.getInstance().getLastDevInfo(ConnectType.BLU).getAddress());
    }

    /**
     * The user switches Bluetooth on from the quick settings while the system's prompt is open,
     * then refuses the prompt: nothing is left to ask, the attempt ends and the next selection
     * connects.
     */
    @Test
    public void enablePromptRefusedWithBluetoothSwitchedOnMeanwhile_endsTheAttempt() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        shadowOf(adapter).setEnabled(false);
        start();
        home.onDevSelected(Bluetooth.of(box, false));
        // Bluetooth goes on before the refusal arrives, so the refused prompt leaves nothing to
        // ask and no connect follows.
        shadowOf(adapter).setEnabled(true);
        answerEnable(Activity.RESULT_CANCELED);
        assertTrue(hid.getConnects().isEmpty());

        // The second selection finds Bluetooth on and permissions granted, so it connects without
        // any prompt.
        home.onDevSelected(Bluetooth.of(box, false));
        Launch.idle(100);
        assertEquals(Collections.singletonList(box), hid.getConnects());
    }

    /**
     * Each dpad tap gives one keyboard report and then RELEASE. Power and the four pad keys each
     * give a two-byte report with id 2, then "2:00 00", which makes 14 reports in all.
     */
    @Test
    public void remoteKeys_reachTheBoxAsKeyboardAndConsumerReports_pressedThenReleased() {
        connect();
        View dpad = home.findViewById(R.id.kb_dpad);
        // A tap at 10 % of the dpad's height hits its upper part; the centre tap is OK.
        tap(dpad, dpad.getWidth() / 2f, dpad.getHeight() * 0.1f);    // up
        tap(dpad, dpad.getWidth() / 2f, dpad.getHeight() / 2f);      // OK
        tap(home.findViewById(R.id.kb_power));
        for (PadKey key : new PadKey[]{PadKey.BEAK, PadKey.HOME, PadKey.VOL_UP, PadKey.VOL_DOWN}) {
            tap(key(key));
        }
        assertReports("1:00 00 52 00 00 00 00 00", RELEASE, "1:00 00 28 00 00 00 00 00", RELEASE,
                "2:30 00", "2:00 00", "2:24 02", "2:00 00", "2:23 02", "2:00 00",
                "2:e9 00", "2:00 00", "2:ea 00", "2:00 00");
    }

    @Test
    public void mouseKeyShowsTheTouchpad_whoseMovesClicksAndDragsReachTheBox() {
        connect();
        tap(key(PadKey.MC_MOUSE));
        View pad = home.findViewById(R.id.kb_tpad);
        assertEquals(View.VISIBLE, pad.getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.kb_dpad).getVisibility());

        // This drag from (100,100) to (160,70) is 60 and -30: "3:00 3c e2" carries 0x3c = 60 and
        // 0xe2 = -30 as a signed byte. The reports "01 01" and then "ff ff" come before it.
        touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        touch(pad, MotionEvent.ACTION_MOVE, 160, 70);
        touch(pad, MotionEvent.ACTION_UP, 160, 70);
        // A quick tap gives "3:01 00 00" and then "3:00 00 00".
        tap(pad, 100, 100);
        touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        // Holding for 450 ms before moving makes a drag: the press report is followed by "3:01 32
        // 00", a move of 50 (0x32) to the right with the first byte still set, and then the
        // release.
        Launch.idle(450);
        touch(pad, MotionEvent.ACTION_MOVE, 150, 100);
        touch(pad, MotionEvent.ACTION_UP, 150, 100);
        // a fast move beyond a report's -127..127 goes out whole, in parts
        touch(pad, MotionEvent.ACTION_DOWN, 10, 10);
        touch(pad, MotionEvent.ACTION_MOVE, 250, 150);
        touch(pad, MotionEvent.ACTION_UP, 250, 150);
        assertReports("3:00 01 01", "3:00 ff ff", "3:00 3c e2", "3:01 00 00", "3:00 00 00",
                "3:01 00 00", "3:01 32 00", "3:00 00 00", "3:00 7f 7f", "3:00 71 0d");
    }

    @Test
    public void textSentFromTheTextDialog_replacesTheBoxFieldByKeyPresses() {
        connect();
        tap(key(PadKey.MC_KB_INPUT));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.ipt_edit)).setText("Hi 5");
        dialog.findViewById(R.id.btn_send).performClick();
        ((TextView) dialog.findViewById(R.id.ipt_edit)).setText("Hi");
        dialog.findViewById(R.id.btn_send).performClick();
        assertReports(END, RELEASE, SHIFT_HOME, RELEASE,
                "1:02 00 0b 00 00 00 00 00", RELEASE, "1:00 00 0c 00 00 00 00 00", RELEASE,
                "1:00 00 2c 00 00 00 00 00", RELEASE, "1:00 00 22 00 00 00 00 00", RELEASE,
                END, RELEASE, SHIFT_HOME, RELEASE,
                "1:02 00 0b 00 00 00 00 00", RELEASE, "1:00 00 0c 00 00 00 00 00", RELEASE);
    }

    @Test
    public void statusDialogListsBluetoothOnlyWithHid_andItsItemConnectsTheLastBluetoothBox() throws Exception {
        // A Wi-Fi stub box with PIN "1234" on a free port gives Home a connected Wi-Fi device, so
        // the status dialog can be opened beside the Bluetooth choice.
        TvBoxStub tv = new TvBoxStub("1234", tmp.newFolder()).start(0);
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
            // The saved BLU device is what the dialog's Bluetooth item connects later.
            RCPreferences.getInstance().setLastDevInfo(new DevInfo(ConnectType.BLU, "TV Box", MAC));
            // With Bluetooth unsupported, the first dialog must not list BLU.
            ShadowBluetoothAdapter.setIsBluetoothSupported(false);
            start();
            DevInfo wifi = new DevInfo(ConnectType.WIFI, "TV", "127.0.0.1", tv.port());
            wifi.setSessionId(tv.issueSession());
            home.onDevSelected(wifi);
            Launch.until("the Wi-Fi box", () -> RControl.getInstance().getCurrentDevice() != null, 5000);

            assertFalse(connTypes().contains(ConnectType.BLU));
            // Clicks the open dialog's root view before connTypes() clicks conn_layout again.
            ShadowDialog.getLatestDialog().findViewById(R.id.container).getRootView().performClick();
            ShadowBluetoothAdapter.setIsBluetoothSupported(true);
            List<ConnectType> types = connTypes();
            assertTrue(types.contains(ConnectType.BLU));

            ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.conn_types);
            // connTypes reads the children in order, so the index in types is the child's index.
            items.getChildAt(types.indexOf(ConnectType.BLU)).performClick();
            Launch.idle(100);
            assertEquals(Collections.singletonList(box), hid.getConnects());
            assertEquals(ConnectType.BLU, RControl.getInstance().getType());
            assertEquals("TV Box", ((TextView) home.findViewById(R.id.conn_name)).getText().toString());
        } finally {
            tv.stop();
        }
    }

    /**
     * Idles 100 ms after launch so Home's startup work has run before a test acts on it.
     */
    private void start() {
        controller = Launch.home();
        home = controller.get();
        Launch.idle(100);
    }

    /**
     * Home started with the permissions granted and Bluetooth on, and the box selected as the
     * radar hands it over.
     */
    private void connect() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        start();
        home.onDevSelected(Bluetooth.of(box, false));
        Launch.idle(100);
        // Fails here if the HID service is not available, rather than later in assertReports after
        // its 5 s wait.
        assertTrue(BluHidService.getInstance().isAvailable());
    }

    /**
     * Idles before reading so the dialog exists, checks its title, presses ok_btn, then idles so
     * the button's action has run.
     */
    private void confirm(int title) {
        Launch.idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(title), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.ok_btn).performClick();
        Launch.idle(100);
    }

    /**
     * The next activity started for a result must be the enable-Bluetooth request; result is
     * handed back as the user's answer.
     */
    private void answerEnable(int result) {
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        shadowOf(home).receiveResult(request, result, null);
        Launch.idle(100);
    }

    /**
     * Opens the status dialog by clicking conn_layout and reads the ConnectType tag of each item,
     * in child order.
     */
    private List<ConnectType> connTypes() {
        home.findViewById(R.id.conn_layout).performClick();
        Launch.idle(100);
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.conn_types);
        List<ConnectType> types = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            types.add((ConnectType) items.getChildAt(i).getTag());
        }
        return types;
    }

    /**
     * Pad keys are found by their PadKey tag inside kb_keyboard.
     */
    private View key(PadKey key) {
        return ((ViewGroup) home.findViewById(R.id.kb_keyboard)).findViewWithTag(key);
    }

    /**
     * Taps at (1,1), just inside the view's top-left corner.
     */
    private static void tap(View view) {
        tap(view, 1, 1);
    }

    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /**
     * 10 ms of idle after each event lets the app handle it before the next one.
     */
    private static void touch(View view, int action, float x, float y) {
        Launch.touch(view, action, x, y);
        Launch.idle(10);
    }

    /**
     * The reports the box got, as "id:bytes", once as many as expected have arrived (the app sends
     * them from its event thread).
     */
    private void assertReports(String... expected) {
        // Waits up to 5 s for at least as many reports as expected, then compares the whole list,
        // so extra reports fail too.
        Launch.until("the reports", () -> hid.getReports().size() >= expected.length, 5000);
        List<String> actual = new ArrayList<>();
        for (ShadowBluetoothHidDevice.Report report : hid.getReports()) {
            actual.add(report.toString());
        }
        assertEquals(Arrays.asList(expected), actual);
    }
}
