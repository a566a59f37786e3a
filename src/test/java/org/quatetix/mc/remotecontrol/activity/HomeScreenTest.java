/*
 * Checks Home's layout and settings panel on a fixed portrait xxhdpi screen of 393x851 dp, so view
 * positions in pixels repeat from run to run. Each test gets a fresh Home from Launch.home. The
 * first test inspects what a launch with no saved device shows. The second swaps in a
 * HomeConstraintHelper built from an attribute set to lay out the keypad again. The third drives
 * the panel with clicks and two-event swipes, reads the switches back from shared preferences and
 * from a second launch, and traps the exit call.
 */
package org.quatetix.mc.remotecontrol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quatetix.mc.remotecontrol.Launch;
import org.quatetix.mc.remotecontrol.R;
import org.quatetix.mc.remotecontrol.enums.Menu;
import org.quatetix.mc.remotecontrol.enums.PadKey;
import org.quatetix.mc.remotecontrol.remote.RControl;
import org.quatetix.mc.remotecontrol.widget.HomeConstraintHelper;
import org.quatetix.mc.remotecontrol.widget.dpad.DPadMenuView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w393dp-h851dp-port-xxhdpi")
public class HomeScreenTest {

    /** With no saved device the splash opens Home with all its controls, and nothing connects. */
    @Test
    public void homeStartsWithItsControlsAndNoDevice() {
        // Idling 3 s lets Home's startup timers and posted work run before anything is read.
        HomeActivity home = Launch.home().get();
        Launch.idle(3000);

        assertTrue(home.findViewById(R.id.conn_layout).isShown());
        assertEquals(home.getString(R.string.conn_type_none), ((TextView) home.findViewById(R.id.conn_name)).getText().toString());
        assertEquals(View.VISIBLE, home.<DPadMenuView>findViewById(R.id.kb_dpad).getVisibility());
        RecyclerView quick = home.findViewById(R.id.kb_quick);
        // With no saved shortcuts, the quick row holds only the add item.
        assertEquals(1, quick.getChildCount());
        assertEquals(home.getString(R.string.btn_add), ((TextView) quick.getChildAt(0).findViewById(R.id.launcher_name)).getText().toString());
        assertTrue(home.findViewById(R.id.expand_indicator).isShown());
        assertEquals(View.GONE, home.findViewById(R.id.menu_layout).getVisibility());

        ViewGroup keys = home.findViewById(R.id.kb_keyboard);
        List<Object> tags = new ArrayList<>();
        for (int i = 0; i < keys.getChildCount(); i++) {
            // Keys carry the ids 1 to n in order and a PadKey tag; later steps find keys by these.
            assertEquals(i + 1, keys.getChildAt(i).getId());
            tags.add(keys.getChildAt(i).getTag());
        }
        assertEquals(List.of(PadKey.BEAK, PadKey.VOL_UP, PadKey.VOL_DOWN, PadKey.VOL_MUTE,
                PadKey.MC_KB_INPUT, PadKey.MC_UPLOAD, PadKey.MC_MOUSE, PadKey.HOME), tags);
        // wired after KB_SIZE_CHANGED: the tap listener mirrors the press on the key
        View back = keys.getChildAt(0);
        // The point (10, 10) lies inside the key: DOWN must set the pressed state and UP must
        // clear it.
        Launch.touch(back, MotionEvent.ACTION_DOWN, 10, 10);
        assertTrue(back.isPressed());
        Launch.touch(back, MotionEvent.ACTION_UP, 10, 10);
        assertFalse(back.isPressed());

        // Nothing is connected: RControl has no device, no dialog appeared, and Home started no
        // further activity.
        assertNull(RControl.getInstance().getDeviceInfo());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(home.getApplication()).getNextStartedActivity());
    }

    /** A keypad of three columns lays the eight keys in three rows, the last cell left empty. */
    @Test
    public void aKeypadOfThreeColumnsLaysTheEightKeysInThreeRows() {
        HomeActivity home = Launch.home().get();
        // The layout's helper is removed from its parent, and the new helper is added to that same
        // parent under the same id, so lookups by R.id.constraint_helper find the new one.
        ViewGroup root = (ViewGroup) home.findViewById(R.id.body_layout).getParent();
        root.removeView(home.findViewById(R.id.constraint_helper));
        // String values are resolved as in XML: the column count, a key size taken from a dimen,
        // and the layout used for each key.
        HomeConstraintHelper helper = new HomeConstraintHelper(home, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.KBColumns, "3")
                .addAttribute(R.attr.KBKeySize, "@dimen/kb_btn_big_size")
                .addAttribute(R.attr.KBKeyItemLayoutResId, "@layout/keyboard_btn_item").build());
        helper.setId(R.id.constraint_helper);
        root.addView(helper);
        Launch.idle(100);

        ViewGroup keys = home.findViewById(R.id.kb_keyboard);
        // Eight keys in three columns round up to three rows, or nine cells; the ninth is an
        // INVISIBLE placeholder, which still takes its layout space.
        assertEquals(9, keys.getChildCount());
        assertEquals(View.INVISIBLE, keys.getChildAt(8).getVisibility());
        // The row step is key 3's top minus key 0's top. MC_MOUSE is index 6, which is row 2, so
        // it must sit two steps below the first row.
        assertEquals(keys.getChildAt(0).getTop() + 2 * (keys.getChildAt(3).getTop() - keys.getChildAt(0).getTop()),
                keys.findViewWithTag(PadKey.MC_MOUSE).getTop());
    }

    /** The panel opens and closes by its button and by swipes; the switches persist; Exit ends the app. */
    @Test
    public void settingsPanelTogglesSwitchesPersistAndExitEndsTheApp() {
        HomeActivity home = Launch.home().get();
        View panel = home.findViewById(R.id.menu_layout);
        TextView indicator = home.findViewById(R.id.expand_indicator);

        // The indicator's text switches between two font strings, one for each state of the panel.
        indicator.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(home.getString(R.string.font_dpad_l), indicator.getText().toString());
        indicator.performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(home.getString(R.string.font_dpad_r), indicator.getText().toString());

        // a swipe released in the strip between the pad and the keys: 32 px or less is a tap
        View body = home.findViewById(R.id.body_layout);
        View settings = home.findViewById(R.id.kb_settings);
        // This is the midpoint between the bottom of kb_settings and the top of kb_quick.
        float y = (settings.getBottom() + home.findViewById(R.id.kb_quick).getTop()) / 2f;
        float x = body.getWidth() / 2f;
        // A 30 px move stays under the tap limit, so the panel stays closed. A 200 px move right
        // opens it, and a 200 px move left closes it.
        swipe(body, x, x + 30, y);
        assertEquals(View.GONE, panel.getVisibility());
        swipe(body, x - 100, x + 100, y);
        assertEquals(View.VISIBLE, panel.getVisibility());
        swipe(body, x + 100, x - 100, y);
        assertEquals(View.GONE, panel.getVisibility());

        indicator.performClick();
        toggle(home, Menu.SOUND).performClick();
        toggle(home, Menu.VIBRATE).performClick();
        // The default of false makes a missing key fail, so each switch must have written true.
        assertTrue(prefs(home).getBoolean("enable_sound", false));
        assertTrue(prefs(home).getBoolean("enable_vibrate", false));

        // Launch.home clears the singletons but not the preferences file, so checked switches here
        // show the values were read back.
        HomeActivity again = Launch.home().get();
        again.findViewById(R.id.expand_indicator).performClick();
        assertTrue(toggle(again, Menu.SOUND).isChecked());
        assertTrue(toggle(again, Menu.VIBRATE).isChecked());

        // AppUtils.exitApp finishes every activity, then System.exit(0), trapped here
        SecurityManager exitTrap = new SecurityManager() {
            // Every permission is allowed, so only exit is blocked and setSecurityManager(null) in
            // finally is not refused.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Throwing stops System.exit before the JVM ends and carries the status to the
                // assertion below.
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(exitTrap);
        try {
            again.findViewById(R.id.menu_exit).performClick();
            fail("Exit did not end the process");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removing the manager in finally keeps it from blocking later exits, even when an
            // assertion fails.
            System.setSecurityManager(null);
        }
        assertTrue(again.isFinishing());
    }

    /**
     * Finds the menu row whose tag is the enum constant, compared by identity, and returns its
     * toggle; if no row matches, the test fails.
     */
    private static CompoundButton toggle(HomeActivity home, Menu item) {
        ViewGroup menus = home.findViewById(R.id.menus);
        for (int i = 0; i < menus.getChildCount(); i++) {
            if (menus.getChildAt(i).getTag() == item) {
                return menus.getChildAt(i).findViewById(R.id.toggle);
            }
        }
        throw new AssertionError("no row " + item);
    }

    private static android.content.SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("rc.preferences", Context.MODE_PRIVATE);
    }

    /**
     * Only DOWN and UP are sent, with no MOVE between them, so the handler sees just the start and
     * end points.
     */
    private static void swipe(View view, float fromX, float toX, float y) {
        Launch.touch(view, MotionEvent.ACTION_DOWN, fromX, y);
        Launch.touch(view, MotionEvent.ACTION_UP, toX, y);
    }
}
