/*
 * Property indexes whose names line up with EMesg's fields, each with a mask bit so that a set of
 * properties packs into one int.
 */
package org.quatetix.mc.remotecontrol.event;

public enum EProp {
    // 未知
    UNK(0),
    TYPE(1),
    ACTION(2),
    CODE(3),
    FLAGS(4),
    X(5),
    Y(6),
    TXT(7),
    PAYLOAD(8),
    DATA(9),
    SID(10),
    DEV_FD(11),
    EID(12),
    ETS(13);

    private final int i;
    private final int bits;

    EProp(int i) {
        this.i = i;
        // Index i maps to bit i-1: TYPE (1) gives 1 and ETS (13) gives 1<<12 = 4096. UNK gets 0,
        // so it is never in any mask.
        this.bits = i <= 0 ? 0 : 1 << (i - 1);
    }

    public boolean isIn(int bits) {
        return (bits & this.bits) != 0;
    }

    public int getIndex() {
        return i;
    }

    public int getBits() {
        return bits;
    }
}
