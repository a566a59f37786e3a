/*
 * Checks that input on Home reaches the connected box as the events the box logs. It covers D-pad
 * and pad keys as key down/up frames, the /uinput HTTP path when the WebSocket is gone, and the
 * mouse key's touchpad with its moves, clicks, drags and cancels. It also covers the touchpad's
 * gesture mode, the text dialog's live edits and Send, and clear memory. Each test stores the box
 * log size in from, acts through the touch helpers in WifiJobs, waits for enough events and
 * compares the exact list, so both order and count matter.
 */
package org.quatetix.mc.remotecontrol.activity;

import static android.view.MotionEvent.ACTION_CANCEL;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quatetix.mc.remotecontrol.Launch;
import org.quatetix.mc.remotecontrol.R;
import org.quatetix.mc.remotecontrol.dialog.InputDialog;
import org.quatetix.mc.remotecontrol.enums.PadKey;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Input to the box over Wi-Fi: keys, touchpad, text and clear memory.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiInputTest extends WifiJobs {

    @Test
    public void dpadAndKeysReachTheBoxAsKeyDownAndUpAndByUinputWithoutTheWebSocket() {
        connectedHome();
        // The log position after connecting, so the connection's own lines are left out of
        // events(from).
        int from = box.log().size();
        View dpad = home.findViewById(R.id.kb_dpad);
        List<String> expected = new ArrayList<>();
        // up, right, down, left, OK
        int[] codes = {19, 22, 20, 21, 23};
        for (int item = 0; item < codes.length; item++) {
            // Items 0 to 3 use press's clockwise order, which matches the codes; the fifth maps to
            // -1, the centre.
            press(dpad, item < 4 ? item : -1);
            expected.addAll(keyFrames(codes[item]));
        }
        View[] keys = {key(PadKey.BEAK), key(PadKey.HOME), key(PadKey.VOL_UP), key(PadKey.VOL_DOWN),
                key(PadKey.VOL_MUTE), home.findViewById(R.id.kb_settings), home.findViewById(R.id.kb_power)};
        // Android key codes in the same order as keys, for example 3 HOME, 24 and 25 volume up and
        // down, 164 mute, 176 settings and 26 power.
        int[] keyCodes = {4, 3, 24, 25, 164, 176, 26};
        for (int i = 0; i < keys.length; i++) {
            tap(keys[i]);
            expected.addAll(keyFrames(keyCodes[i]));
        }
        // Twelve keys in all (five D-pad items and seven pad keys) at two frames each make 24.
        Launch.until("24 frames", () -> events(from).size() >= 24, 5000);
        assertEquals(expected, events(from));

        box.dropWebSocket();
        // The test waits until the app's agent has logged the close; otherwise the next key could
        // still go to the dropped socket.
        Launch.until("the app sees the socket close", () -> ShadowLog.getLogsForTag("【Agent】").stream()
                .anyMatch(l -> l.msg.contains("Close(ws)") || l.msg.contains("EndCallback(ws)")), 5000);
        tap(key(PadKey.HOME));
        // Without a WebSocket the key goes out as a GET to /uinput, down first.
        await("GET /uinput KEY DOWN code=3 x=0 y=0", 1);
        // The first "KEY UP code=3" line is the earlier HOME frame, so the second one is the
        // /uinput release.
        await("KEY UP code=3 x=0 y=0", 2);
        // the 200 opened the WebSocket again
        await("WS ECHO", 2);
    }

    @Test
    public void theMouseKeyShowsTheTouchpadAndWakesThePointer() {
        connectedHome();
        int from = box.log().size();
        View mouse = key(PadKey.MC_MOUSE);
        tap(mouse);
        // The mouse key toggles: selected, it shows the touchpad and its mode button and hides the
        // D-pad.
        assertTrue(mouse.isSelected());
        assertEquals(View.VISIBLE, home.findViewById(R.id.kb_tpad).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.kb_tpad_mode).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.kb_dpad).getVisibility());
        Launch.until("two moves", () -> events(from).size() >= 2, 5000);
        // The two wake moves go +1,+1 and then -1,-1, so the pointer ends where it started.
        assertEquals(List.of("WS MOUSE MOVE code=0 x=1 y=1", "WS MOUSE MOVE code=0 x=-1 y=-1"), events(from));

        tap(mouse);
        assertFalse(mouse.isSelected());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.kb_tpad).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.kb_dpad).getVisibility());
        // Switching the touchpad off sends nothing, so the count stays at the two wake moves.
        assertEquals(2, events(from).size());
    }

    @Test
    public void theTouchpadMovesClicksAndDragsThePointer() {
        View pad = touchpad();
        int from = box.log().size();
        touch(pad, ACTION_DOWN, 50, 50);
        touch(pad, ACTION_MOVE, 150, 80);
        // A move from 50,50 to 150,80 is sent as its delta, x=100 y=30, and an up after a move
        // sends nothing.
        touch(pad, ACTION_UP, 150, 80);
        // A short tap with no move becomes a CLICK with button code 1.
        tap(pad);
        touch(pad, ACTION_DOWN, 60, 60);
        // Holding for 400 ms turns the touch into a held button (MOUSE DOWN); the move after it is
        // a drag of 60,0, and the up releases the button.
        Launch.idle(400);
        touch(pad, ACTION_MOVE, 120, 60);
        touch(pad, ACTION_UP, 120, 60);
        Launch.until("five events", () -> events(from).size() >= 5, 5000);
        assertEquals(List.of("WS MOUSE MOVE code=0 x=100 y=30", "WS MOUSE CLICK code=1 x=0 y=0",
                "WS MOUSE DOWN code=1 x=0 y=0", "WS MOUSE MOVE code=0 x=60 y=0", "WS MOUSE UP code=1 x=0 y=0"), events(from));
    }

    @Test
    public void aTouchTakenByAParentSendsNoLateDownAndLetsAHeldButtonGo() {
        View pad = touchpad();
        int from = box.log().size();
        // cancelled before the long press: nothing goes out, then or later
        touch(pad, ACTION_DOWN, 50, 50);
        touch(pad, ACTION_CANCEL, 50, 50);
        // The 500 ms idle gives any delayed long-press work time to fire, so a late DOWN would
        // show up in the list.
        Launch.idle(500);
        // cancelled after it: the held button is let go
        touch(pad, ACTION_DOWN, 60, 60);
        Launch.idle(400);
        // A cancel after the long press must release the button, or the box would keep it held.
        touch(pad, ACTION_CANCEL, 60, 60);
        Launch.until("two events", () -> events(from).size() >= 2, 5000);
        assertEquals(List.of("WS MOUSE DOWN code=1 x=0 y=0", "WS MOUSE UP code=1 x=0 y=0"), events(from));
    }

    @Test
    public void gestureModeSendsTouchesInPercentOfThePad() {
        View pad = touchpad();
        View mode = home.findViewById(R.id.kb_tpad_mode);
        // The mode button toggles gesture mode, and its selected state shows that the mode is on.
        mode.performClick();
        assertTrue(mode.isSelected());
        int from = box.log().size();
        touch(pad, ACTION_DOWN, 10, 10);
        touch(pad, ACTION_MOVE, 10 + pad.getWidth() / 2f, 10);
        // Moving by half the pad's width gives x=50, and half its height gives y=50, so values are
        // in percent of the pad.
        touch(pad, ACTION_UP, 10 + pad.getWidth() / 2f, 10 + pad.getHeight() / 2f);
        Launch.until("three touches", () -> events(from).size() >= 3, 5000);
        assertEquals(List.of("WS TOUCH DOWN code=0 x=0 y=0 flags=16", "WS TOUCH MOVE code=0 x=50 y=0 flags=16",
                "WS TOUCH UP code=0 x=50 y=50 flags=16"), events(from));
    }

    @Test
    public void theTextDialogSendsLiveEditsAndSendSendsTheWholeText() {
        connectedHome();
        tap(key(PadKey.MC_KB_INPUT));
        InputDialog dialog = dialog(InputDialog.class);
        EditText edit = dialog.findViewById(R.id.ipt_edit);
        int from = box.log().size();
        EditorInfo info = new EditorInfo();
        // The test takes the editor's InputConnection directly, which is how a soft keyboard feeds
        // text.
        InputConnection ime = edit.onCreateInputConnection(info);
        ime.commitText("h", 1);
        ime.commitText("i", 1);
        // Each edit sends the whole text: after h and i, deleting one character leaves txt=h with
        // the cursor back at 1.
        ime.deleteSurroundingText(1, 0);
        // no editor action: the keyboard's Enter comes as a key, which goes to the box
        assertEquals(EditorInfo.IME_ACTION_NONE, info.imeOptions & EditorInfo.IME_MASK_ACTION);
        assertTrue((info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0);
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // Three edits plus Enter's down and up frames make five.
        Launch.until("ENTER", () -> events(from).size() >= 5, 5000);
        // a keyboard's action key (Done) comes with no KeyEvent and sends nothing
        ime.performEditorAction(EditorInfo.IME_ACTION_DONE);
        edit.setSelection(0);
        dialog.findViewById(R.id.btn_send).performClick();
        // The selection change and Send add three more lines to the five, while Done added
        // nothing.
        Launch.until("eight events", () -> events(from).size() >= 8, 5000);
        // insert and delete: the whole text, the selection after, the cursor before (code)
        List<String> expected = new ArrayList<>(List.of("WS INPUT INPUT_INS code=0 x=1 y=1 txt=h",
                "WS INPUT INPUT_INS code=1 x=2 y=2 txt=hi", "WS INPUT INPUT_DEL code=2 x=1 y=1 txt=h"));
        // Enter reaches the box as an ordinary key, code 66, down then up.
        expected.addAll(keyFrames(KeyEvent.KEYCODE_ENTER));
        expected.addAll(List.of("WS INPUT INPUT_MOV code=1 x=0 y=0",
                "WS INPUT INPUT_MOV code=1 x=1 y=1", "WS INPUT INPUT_SET code=0 x=0 y=0 txt=h"));
        assertEquals(expected, events(from));
    }

    @Test
    public void clearMemoryReachesTheBox() {
        connectedHome();
        int from = box.log().size();
        home.findViewById(R.id.kb_clear).performClick();
        Launch.until("the event", () -> events(from).size() >= 1, 5000);
        // Clear memory is a single WebSocket event with zero code and coordinates.
        assertEquals(List.of("WS CLEAN_MEMORY code=0 x=0 y=0"), events(from));
    }

    /**
     * Home connected with the touchpad shown (its two wake moves sent).
     */
    View touchpad() {
        connectedHome();
        tap(key(PadKey.MC_MOUSE));
        // Waiting for the second wake move keeps both moves out of each test's from position.
        await("WS MOUSE MOVE code=0 x=-1 y=-1", 1);
        return home.findViewById(R.id.kb_tpad);
    }

    static List<String> keyFrames(int code) {
        // Every key press is two frames, down then up, with zero coordinates.
        return List.of("WS KEY DOWN code=" + code + " x=0 y=0", "WS KEY UP code=" + code + " x=0 y=0");
    }
}
