/*
 * Checks for a dotted IPv4 address with an optional port; null is rejected.
 */
package org.quatetix.mc.remotecontrol.utils;

import java.util.regex.Pattern;

public class Regex {
    /**
     * One octet from 0 to 255 with no leading zero, so "01" fails.
     */
    private static final String OCTET = "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";

    /**
     * A dotted IPv4 address, optionally followed by ":port" (1-65535).
     */
    private static final Pattern IP = Pattern.compile(
            "^" + OCTET + "(\\." + OCTET + "){3}(:(6553[0-5]|655[0-2]\\d|65[0-4]\\d{2}|6[0-4]\\d{3}|[1-5]\\d{4}|[1-9]\\d{0,3}))?$");

    public static boolean isIP(String address) {
        return address != null && IP.matcher(address).matches();
    }
}
