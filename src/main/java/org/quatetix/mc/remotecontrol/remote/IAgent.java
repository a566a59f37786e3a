/*
 * Contract for one remote-control transport: probing an address, connecting to and pairing with a
 * device, reporting its info and availability, sending event messages, uploading files, listing
 * apps and their icon URLs, and closing. Connection and event results come back through callbacks;
 * upload also returns a Future, and the info, type, availability and icon-URL methods return
 * directly.
 */
package org.quatetix.mc.remotecontrol.remote;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import org.quatetix.mc.remotecontrol.activity.model.AppInfo;
import org.quatetix.mc.remotecontrol.activity.model.DevInfo;
import org.quatetix.mc.remotecontrol.activity.model.FileInfo;
import org.quatetix.mc.remotecontrol.common.Callback;
import org.quatetix.mc.remotecontrol.common.ProgressListener;
import org.quatetix.mc.remotecontrol.common.ResultCallback;
import org.quatetix.mc.remotecontrol.enums.ConnectType;
import org.quatetix.mc.remotecontrol.event.EMesg;

public interface IAgent {

    /**
     * testTypeBits selects which connection types to probe; RControl treats 0 as all types.
     */
    void check(String address, int testTypeBits, Callback<Map<ConnectType, DevInfo>> callback);

    void connect(DevInfo dev, Callback<Map<ConnectType, DevInfo>> callback);

    void pair(DevInfo dev, int code, String token, Callback<Boolean> callback);

    DevInfo getDeviceInfo();

    ConnectType getType();

    boolean isAvailable();

    void dispatchEvent(EMesg msg, ResultCallback<String> callback);

    Future<String> upload(FileInfo fileInfo, ProgressListener callback, ResultCallback<String> resultCallback);

    String getIconUrl(String app, int sn);

    void getApps(ResultCallback<List<AppInfo>> results);

    void close();
}
