/*
 * Builds NEC infrared pulse timings in microseconds: a leader, then 32 data bits, and optionally
 * an end burst and gap. The data bits are the address high byte, the address low byte, the command
 * byte and the inverted command byte, in that order. Values alternate between burst and gap
 * durations, starting with the 9000 µs leader burst, and eq compares two such patterns.
 */
package org.quatetix.mc.remotecontrol.utils;

/**
 * NEC 红外协议的脉冲编码
 */
public class IRNec {
    // 9000 µs
    public static final int START_H = 9000;
    // 4500 µs
    public static final int START_L = 4500;
    // 560 µs
    public static final int HIGH8 = 560;
    // 565 µs
    public static final int LOW0 = 565;
    // 1690 µs
    public static final int LOW1 = 1690;
    // 560 µs
    public static final int END_L = 560;
    // 20000 µs
    public static final int END_H = 20000;
    // 38.0 khz
    public static final int CARRIER_FREQUENCY = 38000;
    // 第一个参数（9000 µs） + 第二个参数（2250 µs重复码） + 第三个参数（560 µs）
    public static final int[] REPEAT_DATA = new int[]{START_H, 2250, HIGH8};
    // 长按发送信号的时间间隔
    public static final int REPEAT_INTERVAL_IN_MILLIS = 110;
    // 自定义的地址码
    public static final int CUSTOM_ADDRESS_CODE = 0x4040;

    /**
     * 将远程控制编码为脉冲宽度调制<br>
     * Encode the Pulse Width Modulation by remote control
     *
     * @param address 16位地址码，先发送高8位，再发送低8位
     * @param command 8位命令码，随后发送其反码
     * @param requireEndCode 是否在末尾附加结束码
     * @return 脉冲序列（µs）
     */
    public static int[] encode(int address, int command, boolean requireEndCode) {
        // The array holds 2 leader entries plus 4 bytes × 8 bits × 2 entries, which is 66, or 68
        // with the two end-code entries.
        int[] pulsePattern = new int[requireEndCode ? 4 + 16 * 4 : 2 + 16 * 4];
        pulsePattern[0] = START_H;
        pulsePattern[1] = START_L;
        int pos = 2;
        // 发送高8位地址
        pos = writeLow8ToPulseSignal(pulsePattern, (int) ((address & 0xff00L) >> 8), pos);
        // 发送低8位地址
        pos = writeLow8ToPulseSignal(pulsePattern, (int) (address & 0xffL), pos);
        // The bytes are written at offsets 2 (address high), 18 (address low), 34 (command) and 50
        // (inverse), which leaves pos at 66 for the optional end code.
        pos = writeLow8ToPulseSignal(pulsePattern, command & 0xff, pos);
        // 发送命令码的反码
        pos = writeLow8ToPulseSignal(pulsePattern, (~command) & 0xff, pos);
        if (requireEndCode) {
            pulsePattern[pos] = HIGH8;
            pulsePattern[pos + 1] = END_H;
        }
        return pulsePattern;
    }

    /**
     * Writes the 8 bits least significant first, each as a 560 µs burst followed by a 565 or 1690
     * µs gap, and returns pos + 16. Example: 0x01 gives 560,1690 followed by seven 560,565 pairs.
     */
    private static int writeLow8ToPulseSignal(int[] pulsePattern, int low8, int pos) {
        for (int i = 0; i < 8; i++) {
            pulsePattern[pos++] = HIGH8;
            if ((low8 & (1 << i)) == 0) {
                // 小逻辑0
                pulsePattern[pos++] = LOW0;
            } else {
                // 大逻辑1
                pulsePattern[pos++] = LOW1;
            }
        }
        return pos;
    }

    /**
     * Both arrays must be non-null; they are equal only when the lengths and every entry match.
     */
    public static boolean eq(int[] pulsePattern0, int[] pulsePattern1) {
        if (pulsePattern0.length != pulsePattern1.length) return false;
        for (int i = 0; i < pulsePattern0.length; i++) {
            if (pulsePattern0[i] != pulsePattern1[i]) {
                return false;
            }
        }
        return true;
    }

}
