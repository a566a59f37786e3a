/*
 * Strategy interface that turns a byte array into an encoded string.
 */
package org.quatetix.mc.remotecontrol.adb.lib;

public interface AdbBase64 {
    String encodeToString(byte[] data);
}
