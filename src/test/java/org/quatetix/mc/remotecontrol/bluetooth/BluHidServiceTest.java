/*
 * Drives BluHidService against ShadowBluetoothHidDevice, which records the registration, the
 * connect calls and every HID report sent. setUp grants BLUETOOTH_CONNECT, installs the shadow,
 * attaches the service to an activity and idles the main looper, so registration has finished
 * before each test; tearDown closes the service. The connection result for a real MAC arrives only
 * once the main looper runs, so each step that must finish is followed by idle(). Reports are
 * compared as text: the report id, a colon, then the payload bytes in hex.
 */
package org.quatetix.mc.remotecontrol.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHidDevice;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quatetix.mc.remotecontrol.RCPreferences;
import org.quatetix.mc.remotecontrol.activity.model.DevInfo;
import org.quatetix.mc.remotecontrol.enums.ConnectType;
import org.quatetix.mc.remotecontrol.enums.DevStatus;
import org.quatetix.mc.remotecontrol.enums.PadKey;
import org.quatetix.mc.remotecontrol.event.EBuilder;
import org.quatetix.mc.remotecontrol.event.EButton;
import org.quatetix.mc.remotecontrol.event.EMesg;
import org.quatetix.mc.remotecontrol.remote.agent.BLEAgent;
import org.quatetix.mc.remotecontrol.stubs.ShadowBluetoothHidDevice;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The Bluetooth HID rules the BT jobs rest on, with the stack and the TV box as the test-side
 * ShadowBluetoothHidDevice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBluetoothHidDevice.class)
public class BluHidServiceTest {
    private static final String MAC = "00:11:22:33:AA:BB";

    private final BluHidService service = BluHidService.getInstance();
    private ShadowBluetoothHidDevice hid;
    private BluetoothDevice box;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        hid = ShadowBluetoothHidDevice.install();
        box = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        service.attach(Robolectric.buildActivity(Activity.class).setup().get());
        idle();
    }

    @After
    public void tearDown() {
        service.close();
        idle();
    }

    @Test
    public void bleAgentConnect_registersTheHidApp_connectsTheBox_andSavesItUnderItsOwnKey() {
        assertTrue(hid.isRegistered());
        assertEquals(BluetoothHidDevice.SUBCLASS1_COMBO, hid.getSdp().getSubclass());
        assertEquals(BLAbstractScanner.getDefaultInQos().getTokenRate(), hid.getInQos().getTokenRate());
        // Saving an IR device first checks that saving the BLU device leaves the IR entry
        // untouched.
        RCPreferences.getInstance().setLastDevInfo(new DevInfo(ConnectType.IR, "IR", "ir"));

        List<Map<ConnectType, DevInfo>> results = new ArrayList<>();
        new BLEAgent().connect(new DevInfo(ConnectType.BLU, "Box", MAC), results::add);
        // The service is not available until the main looper delivers the connection.
        assertFalse(service.isAvailable());
        idle();

        DevInfo dev = results.get(0).get(ConnectType.BLU);
        assertEquals(MAC, dev.getAddress());
        assertTrue(DevStatus.CONNECTED.is(dev.getStatus()));
        assertEquals(Collections.singletonList(box), hid.getConnects());
        assertTrue(service.isAvailable());
        assertEquals(MAC, RCPreferences.getInstance().getLastDevInfo(ConnectType.BLU).getAddress());
        assertEquals("ir", RCPreferences.getInstance().getLastDevInfo(ConnectType.IR).getAddress());

        // When the box drops the link, the service becomes unavailable again.
        hid.hostDisconnects(box);
        idle();
        assertFalse(service.isAvailable());
    }

    @Test
    public void connectDevice_givesNull_whenTheBoxRefuses_orTheAddressIsNoMac() {
        hid.setRefuse(true);
        List<DevInfo> results = new ArrayList<>();
        // A refusing box gives null once the looper runs; an address that is not a MAC gives null
        // with no idle at all.
        service.connectDevice(MAC, results::add);
        idle();
        service.connectDevice("192.168.1.5", results::add);
        assertEquals(Arrays.asList(null, null), results);
        assertFalse(service.isAvailable());
    }

    @Test
    public void keysAndText_areKeyboardOrConsumerReports_pressedThenReleased() {
        connect();
        send(EBuilder.pressKey(PadKey.DPAD_UP, true), EBuilder.pressKey(PadKey.DPAD_UP, false),
                EBuilder.pressKey(PadKey.HOME, true), EBuilder.pressKey(PadKey.HOME, false),
                EBuilder.pressKey(PadKey.POWER, true), EBuilder.pressKey(PadKey.MC_MOUSE, true),
                EBuilder.setText("aB"));
        // Keyboard reports are id 1: a modifier byte, a reserved byte, then six key slots.
        // Consumer reports are id 2 and carry a 16-bit usage in little-endian order, so 23 02 is
        // 0x0223. POWER's press adds only 30 00, and MC_MOUSE's press adds nothing. setText("aB")
        // sends End (4d), then Shift+Home (4a with modifier 02), then 04 for a and shift with 05
        // for B; each is followed by an all-zero release.
        assertReports(
                "1:00 00 52 00 00 00 00 00", "1:00 00 00 00 00 00 00 00",
                "2:23 02", "2:00 00",
                "2:30 00",
                "1:00 00 4d 00 00 00 00 00", "1:00 00 00 00 00 00 00 00",
                "1:02 00 4a 00 00 00 00 00", "1:00 00 00 00 00 00 00 00",
                "1:00 00 04 00 00 00 00 00", "1:00 00 00 00 00 00 00 00",
                "1:02 00 05 00 00 00 00 00", "1:00 00 00 00 00 00 00 00");
    }

    @Test
    public void mouse_longMovesGoOutInClampedParts_andHeldButtonsStayInTheReports() {
        connect();
        send(EBuilder.downMouse(EButton.LEFT), EBuilder.moveMouse(300, -5), EBuilder.upMouse(EButton.LEFT),
                EBuilder.clickMouse(EButton.RIGHT), EBuilder.moveMouse(-200, 3));
        // Mouse reports are id 3: buttons, then x and y as signed bytes. A move of 300 goes out as
        // 127 + 127 + 46 (7f, 7f, 2e), with y = -5 (fb) only in the first part, and the held left
        // button (01) stays in every part. A move of -200 goes out as -127 (81) and -73 (b7), with
        // y = 3 only in the first part. Clicking RIGHT gives a press (02) and then a release.
        assertReports("3:01 00 00", "3:01 7f fb", "3:01 7f 00", "3:01 2e 00", "3:00 00 00", "3:02 00 00",
                "3:00 00 00", "3:00 81 03", "3:00 b7 00");
    }

    /**
     * Connects with the result ignored and idles, so the connection is up before any report is
     * sent.
     */
    private void connect() {
        service.connectDevice(MAC, dev -> {
        });
        idle();
        assertTrue(service.isAvailable());
    }

    private void send(EMesg... msgs) {
        for (var msg : msgs) {
            // The callback is null because these tests read only the recorded reports.
            service.dispatchEvent(msg, null);
        }
    }

    private void assertReports(String... expected) {
        List<String> actual = new ArrayList<>();
        for (ShadowBluetoothHidDevice.Report report : hid.getReports()) {
            actual.add(report.toString());
        }
        assertEquals(Arrays.asList(expected), actual);
    }

    /**
     * Runs every task queued on the main looper, which is where connection results arrive.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
