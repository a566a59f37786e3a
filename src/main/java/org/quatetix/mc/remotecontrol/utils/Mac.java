package org.quatetix.mc.remotecontrol.utils;

/**
 * Packs IPv4 and MAC addresses into numbers, most significant byte first, and back.
 */
public class Mac {

    /**
     * "a.b.c.d" to the int with a in its top byte; anything that is not an IPv4 address gives 0.
     */
    public static int ipv4ToInt(String ip) {
        if (!Regex.isIP(ip) || ip.indexOf(':') != -1) {
            return 0;
        }
        int value = 0;
        for (String part : ip.split("\\.")) {
            value = (value << 8) | Integer.parseInt(part);
        }
        return value;
    }

    public static String intToIpv4(int value) {
        return ((value >>> 24) & 0xFF) + "." + ((value >>> 16) & 0xFF) + "." + ((value >>> 8) & 0xFF) + "." + (value & 0xFF);
    }

    /**
     * Reads the hex digits of a MAC address, whatever separates them; "" or a value that is not
     * twelve hex digits gives 0.
     */
    public static long macToLong(String mac) {
        String hex = mac == null ? "" : mac.replaceAll("[^0-9A-Fa-f]", "");
        if (hex.length() != 12) {
            return 0;
        }
        return Long.parseLong(hex, 16);
    }

    /**
     * 0 gives "", so an address that was never set stays empty.
     */
    public static String longToMac(long value, String separator) {
        if (value == 0) {
            return "";
        }
        StringBuilder mac = new StringBuilder();
        for (int shift = 40; shift >= 0; shift -= 8) {
            if (mac.length() > 0) {
                mac.append(separator);
            }
            mac.append(String.format("%02X", (value >>> shift) & 0xFF));
        }
        return mac.toString();
    }
}
