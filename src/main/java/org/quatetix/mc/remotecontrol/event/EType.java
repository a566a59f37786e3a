/*
 * Top-level message kinds with their wire codes, covering input devices, streams, app and device
 * commands, configuration, data, and error or status replies.
 */
package org.quatetix.mc.remotecontrol.event;

public enum EType {
    // 未知
    UNK(0),
    KEY(1),
    MOUSE(2),
    TOUCH(3),
    MULTI(4),
    INPUT(5),
    GAME_PAD(6),
    STREAM(8),      // 流数据
    REBOOT(9),      // 重启
    APP_OPEN(10),   // 打开一个应用
    APP_LIST(11),   // 获取目前运行的应用程序
    APP_ICON(12),   // 获取应用的图标
    CONFIG(13),
    CLEAN_MEMORY(15), // 清理内存
    ENABLE(16),
    DISABLE(17),
    DATA(40),
    ERROR(50),
    BAD_REQUEST(60),    // 错误的请求
    UNAUTHORIZED(61),   // 未认证
    FORBIDDEN(62),      // 禁止访问
    NOTIFICATION(98),
    ECHO(99);       // 心跳

    private final int code;

    EType(int c) {
        this.code = c;
    }

    /**
     * Compares against a raw code directly, without looking up a constant through of().
     */
    public boolean is(int c) {
        return this.code == c;
    }

    /**
     * Linear scan in which unmatched codes fall back to UNK rather than null, so of(7) and of(14)
     * both return UNK.
     */
    public static EType of(int c) {
        for (EType type : EType.values()) {
            if (type.getCode() == c)
                return type;
        }
        return EType.UNK;
    }

    public int getCode() {
        return code;
    }
}
