/*
 * Mouse button identifiers, each with a fixed integer code; 0 means unknown.
 */
package org.quatetix.mc.remotecontrol.event;

public enum EButton {
    // 未知
    UNK(0),
    LEFT(1),
    MIDDLE(2),
    RIGHT(3);

    private final int code;

    EButton(int c) {
        this.code = c;
    }

    public int getCode() {
        return code;
    }
}
