/*
 * Infrared agent: check and connect succeed only when IRService reports IR support. connect also
 * waits for openIR to report success before it marks the device CONNECTED, remembers it and
 * returns it. dispatchEvent hands each event to EDispatcher with this agent as the callback, and
 * onDispatchCallback forwards the messages it receives to IRService. Pairing always answers false,
 * and upload and icon URLs return null and an empty string.
 */
package org.quatetix.mc.remotecontrol.remote.agent;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import org.quatetix.mc.remotecontrol.Infrared.IRService;
import org.quatetix.mc.remotecontrol.RCPreferences;
import org.quatetix.mc.remotecontrol.activity.model.AppInfo;
import org.quatetix.mc.remotecontrol.activity.model.DevInfo;
import org.quatetix.mc.remotecontrol.activity.model.FileInfo;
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
import org.quatetix.mc.remotecontrol.utils.Trys;

public class IRAgent implements IAgent, EDispatcher.Callback {
    private final static String TAG = "【Agent】";
    /**
     * Set only by a successful connect; its presence alone makes isAvailable true.
     */
    private DevInfo mDevInfo;

    @Override
    public ConnectType getType() {
        return ConnectType.IR;
    }

    /**
     * Needs the IR bit in types and IR support. The address is not checked and is copied into a
     * new DevInfo named IR.
     */
    @Override
    public void check(String address, int types, Callback<Map<ConnectType, DevInfo>> callback) {
        if (!ConnectType.IR.isInBits(types)) {
            Trys.run(TAG, callback, null);
            return;
        }
        boolean support = IRService.getInstance().isSupportIR();
        Logs.debug(TAG, "ir.check: %b", support);
        if (!support) {
            Trys.run(TAG, callback, null);
            return;
        }

        DevInfo devInfo = new DevInfo(ConnectType.IR, "IR", address);
        Map<ConnectType, DevInfo> devInfoMap = Maps.of(getType(), devInfo);
        Trys.run(TAG, callback, devInfoMap);
    }

    /**
     * Rejects a null device or one whose type is not IR before opening IR. mDevInfo is assigned
     * only inside the openIR result, so isAvailable stays false until openIR reports true.
     */
    @Override
    public void connect(DevInfo dev, Callback<Map<ConnectType, DevInfo>> callback) {
        if (dev == null || dev.getType() != getType()) {
            Trys.run(TAG, callback, null);
            return;
        }
        boolean support = IRService.getInstance().isSupportIR();
        Logs.debug(TAG, "ir.connect: support: %b", support);
        if (!support) {
            Trys.run(TAG, callback, null);
            return;
        }

        IRService.getInstance().openIR(result -> {
            Logs.debug(TAG, "ir.connect: open: %b", result);
            if (!result) {
                Trys.run(TAG, callback, null);
                return;
            }
            mDevInfo = dev;
            dev.setType(getType());
            dev.setStatus(DevStatus.CONNECTED.getCode());
            RCPreferences.getInstance().setLastDevInfo(dev);
            Trys.run(TAG, callback, Maps.of(getType(), dev));
        });
    }

    @Override
    public boolean isAvailable() {
        Logs.debug(TAG, "ir.isAvailable: %b", mDevInfo != null);
        return mDevInfo != null;
    }

    /**
     * mDevInfo is kept, so isAvailable still returns true after close.
     */
    @Override
    public void close() {
        //do nothing
    }

    @Override
    public void pair(DevInfo dev, int actionCode, String pwd, Callback<Boolean> callback) {
        Trys.run(TAG, callback, false);
    }

    @Override
    public void dispatchEvent(EMesg ev, ResultCallback<String> callback) {
        EDispatcher.dispatch(ev, this);
    }

    @Override
    public void onDispatchCallback(EMesg mesg) {
        // No callback is given, so the result of sending over IR is not reported back.
        IRService.getInstance().dispatchEvent(mesg, null);
    }

    @Override
    public Future<String> upload(FileInfo fileInfo, ProgressListener progressListener, ResultCallback<String> callback) {
        return null;
    }

    @Override
    public String getIconUrl(String packageName, int iconType) {
        return "";
    }

    @Override
    public void getApps(ResultCallback<List<AppInfo>> callback) {
    }

    @Override
    public DevInfo getDeviceInfo() {
        return mDevInfo;
    }
}
