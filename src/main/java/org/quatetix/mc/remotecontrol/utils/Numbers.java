/*
 * Delegates to Integer.compare, which returns a negative value, zero or a positive value as a is
 * below, equal to or above b.
 */
package org.quatetix.mc.remotecontrol.utils;

public class Numbers {
    public static int compare(int a, int b) {
        return Integer.compare(a, b);
    }
}
