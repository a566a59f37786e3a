/*
 * Device link states, each with a numeric code and a Chinese label; is(int) compares a raw code
 * with a constant.
 */
package org.quatetix.mc.remotecontrol.enums;

public enum DevStatus {
    UNK(0, "待连接"),
    PAIRING(1, "配对中"),
    /**
     * Codes are not in declaration order and skip values, so compare through is or getCode, never
     * through ordinal.
     */
    FAILED(7, "配对失败"),
    CONNECTING(6, "连接中"),
    DISCONNECTED(8, "已断开"),
    CONNECTED(9, "已连接");
    private final int code;
    private final String desc;

    DevStatus(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public boolean is(int code) {
        return this.code == code;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
