/*
 * Key table for one remote, giving three codes per button: bl24, ir, and the Android key code in
 * android. The enum has only getters, so any lookup by code is done by callers.
 */
package org.quatetix.mc.remotecontrol.enums;

import android.view.KeyEvent;

public enum MC_IR_CODE_09F7 {
    UP(66, 0, KeyEvent.KEYCODE_DPAD_UP),
    DOWN(67, 1, KeyEvent.KEYCODE_DPAD_DOWN),
    RIGHT(69, 2, KeyEvent.KEYCODE_DPAD_RIGHT),
    LEFT(68, 3, KeyEvent.KEYCODE_DPAD_LEFT),
    CENTER(65, 31, KeyEvent.KEYCODE_DPAD_CENTER),
    MENU(42, 26, KeyEvent.KEYCODE_MENU),
    SETTINGS(10, 128, KeyEvent.KEYCODE_SETTINGS),
    POWER(6, 10, KeyEvent.KEYCODE_POWER),
    /**
     * MOUSE holds 0 for both bl24 and android, so only its ir value 74 sets it apart.
     */
    MOUSE(0, 74, 0),
    /**
     * The bl24 values for BACK, HOME and the three volume keys equal PadKey's hidKey values for
     * the same buttons.
     */
    BACK(548, 28, KeyEvent.KEYCODE_BACK),
    HOME(547, 12, KeyEvent.KEYCODE_HOME),
    VOL_UP(233, 88, KeyEvent.KEYCODE_VOLUME_UP),
    VOL_DOWN(234, 93, KeyEvent.KEYCODE_VOLUME_DOWN),
    VOL_MUTE(226, 13, KeyEvent.KEYCODE_VOLUME_MUTE),
    ;
    private final int bl24;
    private final int ir;
    private final int android;

    MC_IR_CODE_09F7(int bl24, int ir, int android) {
        this.bl24 = bl24;
        this.ir = ir;
        this.android = android;
    }

    public int getBl24() {
        return bl24;
    }

    public int getIr() {
        return ir;
    }

    public int getAndroid() {
        return android;
    }
}
