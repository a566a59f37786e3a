/*
 * Drives the app's dialogs on a Home screen opened through Launch.home. About is reached through
 * the settings panel's menu row, while ConfirmDialog is built directly and shown through
 * Dialogs.show with Home's blur service; each dialog is then closed by tapping its own buttons.
 * Every click that shows or dismisses a dialog is followed by a short idle of the main looper
 * before isShowing or the decor view's children are read. The blur test runs with ShadowGPUImage
 * so the overlay bitmap can be made on the JVM, and waits for the overlay with Launch.until.
 */
package org.quatetix.mc.remotecontrol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quatetix.mc.remotecontrol.Launch;
import org.quatetix.mc.remotecontrol.R;
import org.quatetix.mc.remotecontrol.dialog.AboutDialog;
import org.quatetix.mc.remotecontrol.dialog.ConfirmDialog;
import org.quatetix.mc.remotecontrol.dialog.param.ConfirmParam;
import org.quatetix.mc.remotecontrol.enums.Menu;
import org.quatetix.mc.remotecontrol.stubs.ShadowGPUImage;
import org.quatetix.mc.remotecontrol.utils.Dialogs;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /** The menu's About row opens About with the fixed version; its close button closes it. */
    @Test
    public void aboutOpensFromTheMenuAndCloses() {
        // Launch.home clears the listed singletons and opens Home through the splash's skip
        // button, so each test starts from the same state.
        HomeActivity home = Launch.home().get();
        Dialog about = openAbout(home);

        assertTrue(about instanceof AboutDialog && about.isShowing());
        assertEquals(home.getString(R.string.title_about), text(about, R.id.bar_title));
        assertEquals("V25.06.20_1027", text(about, R.id.app_version));
        about.findViewById(R.id.bar_close).performClick();
        // Idling the main looper lets any work posted by the close click run before isShowing is
        // checked.
        Launch.idle(100);
        assertFalse(about.isShowing());
    }

    /** OK answers the ok callback, close the nk callback, each after the pre callback. */
    @Test
    public void confirmAnswersOkAndCloseToItsCallbacks() {
        HomeActivity home = Launch.home().get();
        List<String> calls = new ArrayList<>();
        // The same steps run twice, each with a new param and dialog: the first pass taps OK, the
        // second taps the close bar, and both passes append to one calls list.
        for (int button : new int[]{R.id.ok_btn, R.id.bar_close}) {
            ConfirmParam param = new ConfirmParam(home.getString(R.string.bt_enable_title), home.getString(R.string.bt_enable_desc));
            // pre gets true for OK and false for close, and it is recorded before ok or nk on each
            // pass.
            param.pre((ok, action) -> calls.add("pre " + ok));
            param.ok(p -> calls.add("ok"));
            param.nk(p -> calls.add("nk"));
            ConfirmDialog dialog = new ConfirmDialog(home, param);
            // The dialog is shown through Dialogs.show with Home's blur service, not through
            // dialog.show().
            Dialogs.show(home.getBlurService(), dialog);
            Launch.idle(100);

            assertTrue(dialog.isShowing());
            assertEquals(home.getString(R.string.bt_enable_title), text(dialog, R.id.title));
            assertEquals(home.getString(R.string.bt_enable_desc), text(dialog, R.id.desc));
            dialog.findViewById(button).performClick();
            Launch.idle(100);
            assertFalse(dialog.isShowing());
        }
        // The expected order is pre true and ok from the first pass, then pre false and nk from
        // the second; a reordered or extra callback fails here.
        assertEquals(List.of("pre true", "ok", "pre false", "nk"), calls);
    }

    /** A dialog opens over a blurred, down-sampled copy of the screen, removed when it closes. */
    @Test
    @Config(shadows = ShadowGPUImage.class)
    public void dialogOpensOverABlurredCopyRemovedOnClose() {
        HomeActivity home = Launch.home().get();
        ShadowGPUImage.install();
        ViewGroup decor = (ViewGroup) home.getWindow().getDecorView();
        View content = home.findViewById(android.R.id.content);
        // The decor's child count is taken before opening, so the overlay is the single child
        // added at index layers.
        int layers = decor.getChildCount();
        Dialog about = openAbout(home);

        // The overlay appears later than the click, so the looper is pumped until the decor has
        // exactly one more child, for up to 5 s.
        Launch.until("the blur overlay", () -> decor.getChildCount() == layers + 1, 5000);
        ImageView overlay = (ImageView) decor.getChildAt(layers);
        Bitmap copy = ((BitmapDrawable) overlay.getDrawable()).getBitmap();
        // Each side is a quarter of the content view's, with integer division: a content view 1080
        // px wide gives a bitmap 270 px wide.
        assertEquals(content.getWidth() / 4, copy.getWidth());
        assertEquals(content.getHeight() / 4, copy.getHeight());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, overlay.getLayoutParams().height);
        assertTrue(about.isShowing());

        about.findViewById(R.id.bar_close).performClick();
        Launch.idle(100);
        // Closing must both detach the overlay, bringing the child count back to its earlier
        // value, and recycle its bitmap.
        assertEquals(layers, decor.getChildCount());
        assertTrue(copy.isRecycled());
    }

    /**
     * Opens the settings panel with the expand indicator, then clicks the row whose view id equals
     * Menu.ABOUT's ordinal. The result is ShadowDialog's latest dialog, which is whichever dialog
     * opened last.
     */
    private static Dialog openAbout(HomeActivity home) {
        home.findViewById(R.id.expand_indicator).performClick();
        home.findViewById(R.id.menus).findViewById(Menu.ABOUT.ordinal()).performClick();
        Launch.idle(100);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if no view
     * has that id.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
