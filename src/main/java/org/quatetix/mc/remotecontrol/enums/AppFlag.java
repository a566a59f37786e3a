/*
 * Flags for apps packed into one int bit set: UNK has no bit, and each later constant owns bit
 * ordinal minus one, so SYSTEM_APP is 1 and LOVE is 2.
 */
package org.quatetix.mc.remotecontrol.enums;

public enum AppFlag {
    UNK,
    SYSTEM_APP,
    LOVE,
    ;

    public int getBits() {
        return this.ordinal() == 0 ? 0 : 1 << (this.ordinal() - 1);
    }

    public int addToBits(int bits) {
        return bits | getBits();
    }

    public int rmvFmBits(int bits) {
        return bits & ~getBits();
    }

    public int addToBits(Integer bits) {
        return addToBits(bits == null ? 0 : bits.intValue());
    }

    /**
     * A null bit set counts as 0. When yes is true this flag's bit is set, otherwise it is
     * cleared.
     */
    public int addOrRmvBits(boolean yes, Integer bits) {
        var _bits = bits == null ? 0 : bits;
        return yes ? addToBits(_bits) : rmvFmBits(_bits);
    }

    public boolean isIn(int bits) {
        return (bits & getBits()) != 0;
    }

    public boolean isIn(Integer bits) {
        return bits != null && isIn(bits.intValue());
    }
}
