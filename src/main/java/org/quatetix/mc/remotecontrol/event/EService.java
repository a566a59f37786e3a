/*
 * Services encoded as single bits so that several can be combined into one int set.
 */
package org.quatetix.mc.remotecontrol.event;

/**
 * 服务，可以组装成组合
 */
public enum EService {
    UNKNOWN(0),
    DEV_ROOT(1),
    APP_ROOT(2),
    A11Y(3),
    OVERLAY(4);

    private final int code;

    EService(int c) {
        this.code = c;
    }

    public int getCode() {
        return code;
    }

    public int getBits() {
        // Code n gives bit n-1: A11Y (3) gives 4, so A11Y.addTo(APP_ROOT.getBits()) is 2|4 = 6.
        // UNKNOWN gives 0, and adding it changes nothing.
        return code == 0 ? 0 : 1 << (code - 1);
    }

    public int addTo(int bits) {
        return bits | getBits();
    }

    /**
     * A null boxed set counts as empty, so the result is just this service's bit.
     */
    public int addTo(Integer bits) {
        if (bits == null) {
            return getBits();
        }
        return bits | getBits();
    }

    public boolean isIn(int flags) {
        return (flags & getBits()) != 0;
    }

    /**
     * Null counts as no services, which also avoids unboxing a null.
     */
    public boolean isIn(Integer flags) {
        return flags != null && (flags & getBits()) != 0;
    }
}
