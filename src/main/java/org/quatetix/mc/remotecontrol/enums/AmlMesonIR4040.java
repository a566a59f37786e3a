/*
 * Pairs each remote button's IR code with the Android key code it stands for, so a key event can
 * be turned into the IR code to send: ofKey finds the constant by key code and getIrCode then
 * gives the code. FN_KEY and MOUSE_MODE share IR code 71.
 */
package org.quatetix.mc.remotecontrol.enums;

import android.view.KeyEvent;

public enum AmlMesonIR4040 {
    FN_KEY(71, KeyEvent.KEYCODE_F1),
    MOUSE_MODE(71, PadKey.MC_MOUSE.getKeyCode()),
    UP(11, KeyEvent.KEYCODE_DPAD_UP),
    DOWN(14, KeyEvent.KEYCODE_DPAD_DOWN),
    RIGHT(17, KeyEvent.KEYCODE_DPAD_RIGHT),
    LEFT(16, KeyEvent.KEYCODE_DPAD_LEFT),
    CENTER(13, KeyEvent.KEYCODE_DPAD_CENTER),
    MENU(69, KeyEvent.KEYCODE_MENU),
    SETTINGS(84, KeyEvent.KEYCODE_SETTINGS),
    POWER(77, KeyEvent.KEYCODE_POWER),
    DELETE(12, KeyEvent.KEYCODE_DEL),
    MOUSE(0, 0),
    BACK(66, KeyEvent.KEYCODE_BACK),
    HOME(26, KeyEvent.KEYCODE_HOME),
    VOL_UP(24, KeyEvent.KEYCODE_VOLUME_UP),
    VOL_DOWN(23, KeyEvent.KEYCODE_VOLUME_DOWN),
    VOL_MUTE(67, KeyEvent.KEYCODE_VOLUME_MUTE);

    private final int irCode;
    private final int keyCode;

    AmlMesonIR4040(int ir, int key) {
        this.irCode = ir;
        this.keyCode = key;
    }

    /**
     * Linear scan in declaration order: the first constant whose key code equals key wins, and
     * null is returned when none does. Because MOUSE holds key code 0, ofKey(0) yields MOUSE.
     */
    public static AmlMesonIR4040 ofKey(int key) {
        for (var e : values()) {
            if (e.getKeyCode() != key) continue;
            return e;
        }
        return null;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public int getIrCode() {
        return irCode;
    }
}
