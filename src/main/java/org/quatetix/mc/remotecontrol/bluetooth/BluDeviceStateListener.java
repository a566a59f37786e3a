/*
 * Callback that reports a device's connection-state change as an int state.
 */
package org.quatetix.mc.remotecontrol.bluetooth;

import android.bluetooth.BluetoothDevice;

// ############连接状态变化回调###########################
public interface BluDeviceStateListener {
    void onStateChange(BluetoothDevice device, int state);
}
