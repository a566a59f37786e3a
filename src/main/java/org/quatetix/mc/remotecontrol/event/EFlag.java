/*
 * Flag constants, each mapped to a single bit of an int flags mask.
 */
package org.quatetix.mc.remotecontrol.event;

public enum EFlag {
    // 未知
    UNK(0),
    REL_XY(5);  // 相对坐标

    private final int code;

    EFlag(int c) {
        this.code = c;
    }

    /**
     * Code n maps to bit n-1, so REL_XY (5) gives 1<<4 = 16; UNK gives 0, so its isIn is always
     * false.
     */
    public int getBits() {
        return code <= 0 ? 0 : 1 << (code - 1);
    }

    public int addToBits(int flags) {
        return flags | getBits();
    }

    public boolean isIn(int flags) {
        return (flags & getBits()) != 0;
    }

    public int getCode() {
        return code;
    }
}
