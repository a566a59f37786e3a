package org.quatetix.mc.remotecontrol.event;

public enum EStream {
    // 未知
    UNK(0),
    MIKE(1),    // 麦克风声音
    CAMERA(2),  // 摄像头
    SCREEN(3),  // 屏幕
    MUSIC(4),   // 音频
    VIDEO(5),   // 视频
    IMAGE(6),   // 图片
    /**
     * FILE jumps to 10, so codes do not follow ordinal order.
     */
    FILE(10);   // 文件

    private final int code;

    EStream(int c) {
        this.code = c;
    }

    public int getCode() {
        return code;
    }
}
