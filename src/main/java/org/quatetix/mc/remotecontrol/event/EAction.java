/*
 * Numeric action codes for input events (press, release, move, click and text-field edits), with
 * static tests that accept either a raw code or an enum value.
 */
package org.quatetix.mc.remotecontrol.event;

public enum EAction {
    // 未知
    UNK(0),
    DOWN(1),
    UP(2),
    MOVE(3),
    CLICK(4),
    INPUT_GET(10),  // 获取输入框内容
    INPUT_SET(11),  // 设置输入框内容
    INPUT_INS(12),  // 插入输入框内容
    INPUT_DEL(13),  // 删除输入框内容
    INPUT_MOV(14);  // 移动输入鼠标位置

    private final int code;

    EAction(int c) {
        this.code = c;
    }

    public static boolean isUnknown(int c) {
        return UNK.code == c;
    }

    public static boolean isUnknown(EAction action) {
        return action == null || UNK == action;
    }

    public static boolean isDown(int c) {
        return DOWN.code == c;
    }

    public static boolean isDown(EAction action) {
        // The enum-argument overloads treat null as not matching; only isUnknown counts null as
        // unknown.
        return action != null && isDown(action.getCode());
    }

    public static boolean isDown_or_up(int c) {
        return DOWN.code == c || UP.code == c;
    }

    public static boolean isDown_or_up(EAction action) {
        return action != null && isDown_or_up(action.getCode());
    }

    public static boolean isDown_or_up_or_move(int c) {
        return DOWN.code == c || UP.code == c || MOVE.code == c;
    }

    public static boolean isDown_or_up_or_move(EAction action) {
        return action != null && isDown_or_up_or_move(action.getCode());
    }

    /**
     * Linear scan over values() that returns null, not UNK, for a code with no constant. For
     * example, of(5) yields null while of(0) yields UNK, unlike EType.of, which falls back to UNK.
     */
    public static EAction of(int c) {
        for (EAction action : EAction.values()) {
            if (action.code == c)
                return action;
        }
        return null;
    }

    public int getCode() {
        return code;
    }
}
