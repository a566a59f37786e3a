/*
 * Result codes with messages; is(int) checks a raw code against a constant.
 */
package org.quatetix.mc.remotecontrol.enums;

public enum ErrCode {
    OK(0, "OK"),
    FAIL(1, "失败"),
    UNAUTHORIZED(401, "未授权"),
    FORBIDDEN(403, "Forbidden"),
    /**
     * 401 and 403 reuse HTTP status numbers, while the 8000 and 9000 ranges cover connection
     * state, cancellation and exceptions.
     */
    CONNECTED(8001, "已连接"),
    DISCONNECTED(8002, "已断开"),
    CANCEL(8010, "取消"),
    EXCEPTION(9000, "异常");
    private final int code;
    private final String msg;

    ErrCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public boolean is(int code) {
        return this.code == code;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
