package org.quatetix.mc.remotecontrol.enums;

/**
 * Each key carries bl24, ir and an Android key code (UP is 19, KEYCODE_DPAD_UP). MOUSE has only an
 * ir code; its other two values are 0.
 */
public enum MC_IR_CODE_09F7 {
    UP(66, 0, 19),
    DOWN(67, 1, 20),
    RIGHT(69, 2, 22),
    LEFT(68, 3, 21),
    CENTER(65, 31, 23),
    MENU(42, 26, 82),
    SETTINGS(10, 128, 176),
    POWER(6, 10, 26),
    MOUSE(0, 74, 0),
    BACK(548, 28, 4),
    HOME(547, 12, 3),
    VOL_UP(233, 88, 24),
    VOL_DOWN(234, 93, 25),
    VOL_MUTE(226, 13, 164),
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
