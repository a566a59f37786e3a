/*
 * Agent that drives a device as a Bluetooth HID peripheral by delegating to the BluHidService
 * singleton and the Bluetooth helpers. check resolves an address into a DevInfo, and connect asks
 * the service to connect, then keeps the DevInfo it returns. Availability and event delivery come
 * entirely from the service: dispatchEvent routes each message through EDispatcher, which hands it
 * back to onDispatchCallback for the service to send. close does nothing, so the connection's
 * lifetime is managed by the service.
 */
package org.quatetix.mc.remotecontrol.remote.agent;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import org.quatetix.mc.remotecontrol.RCPreferences;
import org.quatetix.mc.remotecontrol.activity.model.AppInfo;
import org.quatetix.mc.remotecontrol.activity.model.DevInfo;
import org.quatetix.mc.remotecontrol.activity.model.FileInfo;
import org.quatetix.mc.remotecontrol.bluetooth.BluHidService;
import org.quatetix.mc.remotecontrol.bluetooth.Bluetooth;
import org.quatetix.mc.remotecontrol.common.Callback;
import org.quatetix.mc.remotecontrol.common.ProgressListener;
import org.quatetix.mc.remotecontrol.common.ResultCallback;
import org.quatetix.mc.remotecontrol.enums.ConnectType;
import org.quatetix.mc.remotecontrol.enums.DevStatus;
import org.quatetix.mc.remotecontrol.event.EMesg;
import org.quatetix.mc.remotecontrol.remote.EDispatcher;
import org.quatetix.mc.remotecontrol.remote.IAgent;
import org.quatetix.mc.remotecontrol.utils.Logs;
import org.quatetix.mc.remotecontrol.utils.Maps;
import org.quatetix.mc.remotecontrol.utils.Strs;
import org.quatetix.mc.remotecontrol.utils.Trys;

public class BLEAgent implements IAgent, EDispatcher.Callback {
    private static final String TAG = "【Agent】";

    /**
     * Set only by a successful connect and never cleared, not even by close.
     */
    private DevInfo mDevInfo;

    @Override
    public ConnectType getType() {
        return ConnectType.BLU;
    }

    @Override
    public void check(final String address, final int types, final Callback<Map<ConnectType, DevInfo>> callback) {
        // A null result means the BLU bit is missing from types or the service reports no HID
        // support.
        if (!ConnectType.BLU.isInBits(types) || !BluHidService.getInstance().isSupportHidService()) {
            Trys.run(callback, null);
            return;
        }

        Bluetooth.getBluetoothDevice(address, (device) -> {
            if (device == null) {
                Trys.run(callback, null);
                Logs.debug(TAG, "blu.check: check failed: %s", address);
                return;
            }
            DevInfo info = Bluetooth.of(device, false);
            // Reported as a one-entry map keyed by the BLU type.
            Trys.run(callback, Maps.of(getType(), info));
            Logs.debug(TAG, "blu.connect: connect success: %s", address);
        });
    }

    @Override
    public void connect(final DevInfo dev, final Callback<Map<ConnectType, DevInfo>> callback) {
        // Blank addresses and non-BLU devices are rejected before the service is asked to connect.
        if (Strs.isBlank(dev.getAddress()) || dev.getType() != ConnectType.BLU) {
            Logs.debug(TAG, "blu.connect: dev is unavailable blu");
            Trys.run(callback, null);
            return;
        }
        BluHidService.getInstance().connectDevice(dev.getAddress(), (info) -> {
            // A null info from the service means the connect failed, and the caller gets null.
            if (info == null || Strs.isBlank(dev.getAddress())) {
                Trys.run(callback, null);
                Logs.debug(TAG, "blu.connect: connect failed: %s", dev.getAddress());
                return;
            }
            // The service's DevInfo is kept and marked CONNECTED, but the caller's dev is what is
            // saved as the last device.
            this.mDevInfo = info;
            info.setStatus(DevStatus.CONNECTED.getCode());
            RCPreferences.getInstance().setLastDevInfo(dev);
            Trys.run(callback, Maps.of(getType(), this.mDevInfo));
            Logs.debug(TAG, "blu.connect: connect success: %s", dev.getAddress());
        });
    }

    @Override
    public void pair(final DevInfo dev, final int action, final String pwd, final Callback<Boolean> callback) {
        // Pairing is not supported here, so the callback always gets false.
        Trys.run(TAG, callback, false);
    }

    @Override
    public DevInfo getDeviceInfo() {
        return mDevInfo;
    }

    @Override
    public void close() {
        //ignore close
    }

    @Override
    public boolean isAvailable() {
        // Availability comes from the service alone, regardless of whether this agent has a stored
        // device.
        return BluHidService.getInstance().isAvailable();
    }

    @Override
    public void getApps(ResultCallback<List<AppInfo>> callback) {

    }

    @Override
    public Future<String> upload(final FileInfo file, final ProgressListener listener, final ResultCallback<String> callback) {

        return null;
    }

    @Override
    public String getIconUrl(final String packageName, final int type) {

        return "";
    }

    @Override
    public void dispatchEvent(final EMesg msg, final ResultCallback<String> callback) {
        // Every message is passed to EDispatcher, and the caller's callback is never invoked here.
        EDispatcher.dispatch(msg, this);
    }

    @Override
    public void onDispatchCallback(final EMesg msg) {
        // Hands the message to the service with no completion callback.
        BluHidService.getInstance().dispatchEvent(msg, null);
    }
}
