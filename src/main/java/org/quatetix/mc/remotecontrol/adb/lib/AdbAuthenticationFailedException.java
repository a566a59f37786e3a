/*
 * Unchecked exception signalling that the peer rejected the first authentication attempt.
 */
package org.quatetix.mc.remotecontrol.adb.lib;

public class AdbAuthenticationFailedException extends RuntimeException {
    public AdbAuthenticationFailedException() {
        super("Initial authentication attempt rejected by peer");
    }
}
