package org.quatetix.mc.remotecontrol.event;

import org.quatetix.mc.remotecontrol.enums.PadKey;

/**
 * Builds the events the remote sends. Every event gets the next event id and the time it was
 * built; the agent adds the session id.
 */
public class EBuilder {

    private static int EID = 0;

    private static synchronized EMesg of(EType type, EAction action) {
        return new EMesg(type).setAction(action).setEid(++EID).setEts(System.currentTimeMillis());
    }

    /**
     * code is the Android key code.
     */
    public static EMesg pressKey(int keyCode, boolean down) {
        return of(EType.KEY, down ? EAction.DOWN : EAction.UP).setCode(keyCode);
    }

    public static EMesg pressKey(PadKey key, boolean down) {
        return pressKey(key.getKeyCode(), down);
    }

    public static EMesg downMouse(EButton button) {
        return of(EType.MOUSE, EAction.DOWN).setCode(button.getCode());
    }

    public static EMesg upMouse(EButton button) {
        return of(EType.MOUSE, EAction.UP).setCode(button.getCode());
    }

    public static EMesg clickMouse(EButton button) {
        return of(EType.MOUSE, EAction.CLICK).setCode(button.getCode());
    }

    /**
     * dx and dy are the pointer's move in pixels.
     */
    public static EMesg moveMouse(int dx, int dy) {
        return of(EType.MOUSE, EAction.MOVE).setX(dx).setY(dy);
    }

    /**
     * x and y are in percent of the pad; relative marks them as offsets from the touch-down point.
     */
    public static EMesg touch(EAction action, int x, int y, boolean relative) {
        EMesg mesg = of(EType.TOUCH, action).setX(x).setY(y);
        return relative ? mesg.setFlags(EFlag.REL_XY.addToBits(mesg.getFlags())) : mesg;
    }

    /**
     * Replaces the whole text of the box's input field.
     */
    public static EMesg setText(String text) {
        return of(EType.INPUT, EAction.INPUT_SET).setTxt(text);
    }

    /**
     * The whole text after the insert, the selection after it (x to y) and the cursor before it
     * (code).
     */
    public static EMesg insText(String text, int selStart, int selEnd, int cursorBefore) {
        return of(EType.INPUT, EAction.INPUT_INS).setTxt(text).setX(selStart).setY(selEnd).setCode(cursorBefore);
    }

    /**
     * Same fields as insText, after a delete.
     */
    public static EMesg delText(String text, int selStart, int selEnd, int cursorBefore) {
        return of(EType.INPUT, EAction.INPUT_DEL).setTxt(text).setX(selStart).setY(selEnd).setCode(cursorBefore);
    }

    /**
     * The new selection (x to y) in a text of the given length (code).
     */
    public static EMesg movCursor(int selStart, int selEnd, int textLength) {
        return of(EType.INPUT, EAction.INPUT_MOV).setX(selStart).setY(selEnd).setCode(textLength);
    }

    public static EMesg openApp(String pkg) {
        return of(EType.APP_OPEN, null).setTxt(pkg);
    }

    public static EMesg clearMemory() {
        return of(EType.CLEAN_MEMORY, null);
    }
}
