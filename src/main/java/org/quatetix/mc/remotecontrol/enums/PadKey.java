/*
 * Buttons of the on-screen pad, each tying an Android key code to a HID usage value and an icon
 * glyph string. The MC_ constants use custom key codes from 1000 up, with hidKey 0. byCode and
 * mappingHidKey both search by key code and take the first match, so declaration order decides
 * ties.
 */
package org.quatetix.mc.remotecontrol.enums;

import android.view.KeyEvent;

public enum PadKey {
    /**
     * The values 40, 42 and 79 to 82 match keyboard-page usages (Enter, Backspace, arrows). The
     * values 226, 233, 234, 547 and 548 match consumer-page usages (mute, volume, home, back). One
     * number alone therefore does not name its page.
     */
    POWER(KeyEvent.KEYCODE_POWER, 48, "\uE795"),
    HOME(KeyEvent.KEYCODE_HOME, 547, "\uE792"),
    BEAK(KeyEvent.KEYCODE_BACK, 548, "\uE799"), // ←
    SETTINGS(KeyEvent.KEYCODE_SETTINGS, 387, "\uE791"), // 设置
    ENTER(KeyEvent.KEYCODE_ENTER, 40, "\uE79A"), // 回车
    DEL(KeyEvent.KEYCODE_DEL, 42, "\uE797"), // 回删
    DPAD_UP(KeyEvent.KEYCODE_DPAD_UP, 82, "\uE793"), // ↑
    DPAD_DOWN(KeyEvent.KEYCODE_DPAD_DOWN, 81, "\uE790"), // ↓
    DPAD_LEFT(KeyEvent.KEYCODE_DPAD_LEFT, 80, "\uE78A"), // ←
    DPAD_RIGHT(KeyEvent.KEYCODE_DPAD_RIGHT, 79, "\uE78E"), // →
    /**
     * Shares HID usage 40 and its icon with ENTER, so the pad's OK sends Enter.
     */
    DPAD_OK(KeyEvent.KEYCODE_DPAD_CENTER, 40, "\uE79A"), // ◎
    VOL_MUTE(KeyEvent.KEYCODE_VOLUME_MUTE, 226, "\uE794"),
    VOL_UP(KeyEvent.KEYCODE_VOLUME_UP, 233, "\uE79B"),
    VOL_DOWN(KeyEvent.KEYCODE_VOLUME_DOWN, 234, "\uE78F"),
    // -- MC自定义
    MC_UPLOAD(1000, "\uE788"),
    MC_MOUSE(1002, "\uE7C0"),
    MC_CLEAR(1003, "\uE78C"),
    MC_SCAN(1004, "\uE7A2"),
    MC_KB_INPUT(1000, "\uE787"),
    ;

    private final int keyCode;
    private final int hidKey;
    private final String icon;

    PadKey(int keyCode, int hidKey, String icon) {
        this.keyCode = keyCode;
        this.hidKey = hidKey;
        this.icon = icon;
    }

    /**
     * Used by the custom MC_ keys, which get hidKey 0.
     */
    PadKey(int keyCode, String icon) {
        this(keyCode, 0, icon);
    }

    public static PadKey byCode(int keyCode) {
        for (var padKey : values()) {
            if (padKey.getKeyCode() == keyCode) {
                return padKey;
            }
        }
        return null;
    }

    /**
     * Returns the hidKey of the first constant with that key code, or 0 when none matches. A 0
     * result cannot tell an unknown code apart from an MC_ key.
     */
    public static int mappingHidKey(int keyCode) {
        for (var padKey : values()) {
            if (padKey.getKeyCode() == keyCode) {
                return padKey.hidKey;
            }
        }
        return 0;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public int getHidKey() {
        return hidKey;
    }

    public String getIcon() {
        return icon;
    }
}
