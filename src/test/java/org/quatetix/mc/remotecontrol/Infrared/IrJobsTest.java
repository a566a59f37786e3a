/*
 * Robolectric tests that drive HomeActivity and RadarActivity through their real views and check
 * what ShadowConsumerIrManager records. Most tests reach an IR connection, either through the
 * radar or through a device remembered in RCPreferences. They then touch keypad views found by
 * their PadKey tag and compare the sent patterns with nec(). Transmits arrive from a worker, so
 * each check polls with Launch.until, and assertNothingMore lets the event worker catch up before
 * it counts.
 */
package org.quatetix.mc.remotecontrol.Infrared;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quatetix.mc.remotecontrol.Launch;
import org.quatetix.mc.remotecontrol.R;
import org.quatetix.mc.remotecontrol.RCPreferences;
import org.quatetix.mc.remotecontrol.activity.HomeActivity;
import org.quatetix.mc.remotecontrol.activity.RadarActivity;
import org.quatetix.mc.remotecontrol.activity.model.DevInfo;
import org.quatetix.mc.remotecontrol.enums.ConnectType;
import org.quatetix.mc.remotecontrol.enums.PadKey;
import org.quatetix.mc.remotecontrol.enums.RequestCode;
import org.quatetix.mc.remotecontrol.event.EBuilder;
import org.quatetix.mc.remotecontrol.remote.EDispatcher;
import org.quatetix.mc.remotecontrol.remote.RControl;
import org.quatetix.mc.remotecontrol.stubs.ShadowConsumerIrManager;
import org.quatetix.mc.remotecontrol.stubs.ShadowConsumerIrManager.Transmit;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The infrared jobs (connecting, a held key, the mouse key) from the app's start, with the
 * phone's IR emitter as the test-side ShadowConsumerIrManager. The IR worker's repeats run on
 * Robolectric's clock: the tests advance it in 110 ms steps and wait in real time for the worker
 * after each.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowConsumerIrManager.class)
public class IrJobsTest {
    /**
     * The NEC repeat burst: a 9000 header, a 2250 gap and a 560 mark, expected after the first
     * frame for as long as a key is held.
     */
    private static final int[] REPEAT = {9000, 2250, 560};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of this application's IR service; tests turn its emitter on or off and read its
     * transmits.
     */
    private final ShadowConsumerIrManager ir = ShadowConsumerIrManager.of(app);
    /**
     * Kept by openRadar so the first test can hand the radar's result back to home together with
     * the same intent.
     */
    private Intent radarIntent;

    @Test
    public void theRadarOffersTheEmitter_selectingItAsksForTransmitIr_thenConnects() {
        HomeActivity home = start();
        RadarActivity radar = openRadar(home);
        RecyclerView list = radar.findViewById(R.id.sweep_devices);
        // With an emitter, the radar lists exactly one device, named IR.
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("IR", ((TextView) row.findViewById(R.id.dev_name)).getText().toString());
        row.findViewById(R.id.dev_conn).performClick();
        Launch.idle(100);
        // Hands the radar's result code and intent to home, as the return from the radar.
        shadowOf(home).receiveResult(radarIntent, shadowOf(radar).getResultCode(), shadowOf(radar).getResultIntent());
        Launch.idle(100);

        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(RequestCode.TRANSMIT_IR.getCode(), request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.TRANSMIT_IR}, request.requestedPermissions);
        // Nothing is connected until the permission request is answered.
        assertNull(RControl.getInstance().getType());
        // The permission is granted on the shadow before the result callback, so any later self
        // check also passes.
        shadowOf(app).grantPermissions(Manifest.permission.TRANSMIT_IR);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        // The connection is polled for up to 5 seconds rather than asserted at once.
        Launch.until("IR connected", () -> RControl.getInstance().getType() == ConnectType.IR, 5000);
        assertEquals(home.getString(R.string.font_ir), text(home, R.id.conn_type));
        assertEquals("IR", text(home, R.id.conn_name));
        assertEquals(home.getColor(R.color.txt_success), ((TextView) home.findViewById(R.id.conn_type)).getCurrentTextColor());
    }

    @Test
    public void withoutAnEmitter_theRadarOffersNoIr_andTheRememberedIrDeviceFails() {
        // Set before start, so both the startup reconnect and the radar see no emitter.
        ir.setHasIrEmitter(false);
        HomeActivity home = startWithIrRemembered();
        assertEquals(home.getString(R.string.hint_conn_dev_failed), ShadowToast.getTextOfLatestToast());
        assertNull(RControl.getInstance().getType());

        RecyclerView list = openRadar(home).findViewById(R.id.sweep_devices);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void holdingVolUp_sendsTheNecFrameOfCode24_thenARepeatEvery110ms_untilRelease() throws InterruptedException {
        View volUp = key(startOverIr(), PadKey.VOL_UP);
        Launch.touch(volUp, MotionEvent.ACTION_DOWN, 1, 1);
        Launch.until("the frame", () -> ir.getTransmits().size() == 1, 5000);
        // Each pass moves Robolectric's clock 110 ms and waits for one more transmit, giving the
        // frame plus four repeats.
        for (int n = 2; n <= 5; n++) {
            int count = n;
            Launch.idle(110);
            Launch.until("repeat " + (n - 1), () -> ir.getTransmits().size() == count, 5000);
        }
        Launch.touch(volUp, MotionEvent.ACTION_UP, 1, 1);
        // After the release, the count must stay at 5 while the clock runs on.
        assertNothingMore(5);

        List<Transmit> sent = ir.getTransmits();
        assertArrayEquals(nec(24), sent.get(0).pattern);
        for (int i = 0; i < sent.size(); i++) {
            // Every transmit, whether frame or repeat, uses a 38 kHz carrier.
            assertEquals(38000, sent.get(i).frequency);
            if (i > 0) {
                assertArrayEquals(REPEAT, sent.get(i).pattern);
                // Consecutive timestamps differ by exactly the 110 ms clock step, so the repeats
                // follow Robolectric's clock.
                assertEquals(110, sent.get(i).at - sent.get(i - 1).at);
            }
        }
    }

    @Test
    public void theMouseKey_sendsIrCode71_andTheTouchpadStaysClosed() throws InterruptedException {
        HomeActivity home = startOverIr();
        View mouse = key(home, PadKey.MC_MOUSE);
        Launch.touch(mouse, MotionEvent.ACTION_DOWN, 1, 1);
        Launch.touch(mouse, MotionEvent.ACTION_UP, 1, 1);
        Launch.until("the frame", () -> ir.getTransmits().size() == 1, 5000);
        assertNothingMore(1);

        assertArrayEquals(nec(71), ir.getTransmits().get(0).pattern);
        // Over IR the mouse key only sends its code: the touchpad stays hidden, the D-pad stays
        // shown and the key is not selected.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.kb_tpad).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.kb_dpad).getVisibility());
        assertFalse(mouse.isSelected());
    }

    @Test
    public void aKeyWithNoIrCode_sendsNothing() throws InterruptedException {
        View input = key(startOverIr(), PadKey.MC_KB_INPUT);
        Launch.touch(input, MotionEvent.ACTION_DOWN, 1, 1);
        Launch.touch(input, MotionEvent.ACTION_UP, 1, 1);
        Launch.idle(100);
        // The input key opens a dialog whose text field takes the key events.
        View field = ShadowDialog.getLatestDialog().findViewById(R.id.ipt_edit);
        for (int code : new int[]{KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DEL}) {
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        // Exactly one frame follows, and it carries DEL's code 12, so ENTER sent nothing.
        Launch.until("DEL's frame", () -> ir.getTransmits().size() == 1, 5000);
        assertNothingMore(1);
        assertArrayEquals(nec(12), ir.getTransmits().get(0).pattern);
    }

    /**
     * NEC as the IR host spec gives it: 9000/4500 header; address 0x40, 0x40, the command and its
     * complement, each byte LSB first, a bit as 560 then 565 (0) or 1690 (1); 560, 20000 trailer.
     */
    private static int[] nec(int command) {
        // The last byte is shifted as a long, because a complement such as 0xE7 for code 24,
        // shifted left 24 as an int, would turn negative and sign-extend across the high bits.
        long bits = 0x40 | 0x40 << 8 | (command & 0xff) << 16 | (long) (~command & 0xff) << 24;
        // 68 entries: 2 for the header, 64 for the 32 bits and 2 for the trailer.
        int[] pattern = new int[68];
        pattern[0] = 9000;
        pattern[1] = 4500;
        for (int i = 0; i < 32; i++) {
            pattern[2 + 2 * i] = 560;
            // Bits are read LSB first, so the address byte 0x40 gives 0,0,0,0,0,0,1,0 and only its
            // seventh bit gets 1690.
            pattern[3 + 2 * i] = (bits >> i & 1) == 1 ? 1690 : 565;
        }
        pattern[66] = 560;
        pattern[67] = 20000;
        return pattern;
    }

    private HomeActivity start() {
        return Launch.home().get();
    }

    private RadarActivity openRadar(HomeActivity home) {
        home.findViewById(R.id.conn_layout).performClick();
        Launch.idle(100);
        // The radar is opened for a result; its intent is used to build a real RadarActivity.
        radarIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        RadarActivity radar = Robolectric.buildActivity(RadarActivity.class, radarIntent).setup().get();
        Launch.idle(100);
        return radar;
    }

    /**
     * A phone that last connected over IR: the app starts and selects that device again.
     */
    private HomeActivity startWithIrRemembered() {
        RCPreferences prefs = new RCPreferences(app);
        // Stores IR as the last device and connect type before start, so the app starts with that
        // device selected.
        prefs.setLastDevInfo(new DevInfo(ConnectType.IR, "IR", ""));
        prefs.setLastConnectType(ConnectType.IR);
        HomeActivity home = start();
        Launch.idle(100);
        return home;
    }

    private HomeActivity startOverIr() {
        // TRANSMIT_IR is granted beforehand, so the remembered device connects without a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.TRANSMIT_IR);
        HomeActivity home = startWithIrRemembered();
        Launch.until("IR connected", () -> RControl.getInstance().getType() == ConnectType.IR, 5000);
        return home;
    }

    /**
     * Once the app's event worker has handled what is queued, the clock runs on 330 ms and still
     * only {@code count} patterns were sent.
     */
    private void assertNothingMore(int count) throws InterruptedException {
        AtomicBoolean drained = new AtomicBoolean();
        // An extra pressKey(0, false) event is queued, and its callback sets drained once the
        // worker reaches it.
        EDispatcher.dispatch(EBuilder.pressKey(0, false), m -> drained.set(true));
        Launch.until("the event worker", drained::get, 5000);
        // Three 110 ms clock steps, each with a 30 ms real pause, give any further repeat time to
        // be sent and counted.
        for (int i = 0; i < 3; i++) {
            Launch.idle(110);
            Thread.sleep(30);
        }
        assertEquals(count, ir.getTransmits().size());
    }

    private static View key(HomeActivity home, PadKey key) {
        View view = home.findViewById(R.id.kb_keyboard).findViewWithTag(key);
        // Fails with the key's name when the keypad has no view tagged with it.
        assertTrue(key + " on the keypad", view != null);
        return view;
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }
}
