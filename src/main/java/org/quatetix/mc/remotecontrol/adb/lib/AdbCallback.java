/*
 * Generic result callback taking a success flag, optional message and typed data.
 */
package org.quatetix.mc.remotecontrol.adb.lib;

public interface AdbCallback<D> {
    void onResult(boolean result, String message, D data);
}
