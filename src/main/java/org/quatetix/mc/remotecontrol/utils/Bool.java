package org.quatetix.mc.remotecontrol.utils;

/**
 * Boolean Utils.
 *
 */
public class Bool {

    /**
     * 判断布尔值是否为true
     * @param val 布尔值
     * @return 当布尔值为null时返回false，非null时返回布尔值实际值。
     */
    public static boolean is(Boolean val){
        // Null counts as false. Unboxing happens only after the null check.
        return val != null && val;
    }

}
