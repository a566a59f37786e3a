/*
 * Remote-control agent that drives a device over an ADB network connection, holding one AdbCommand
 * session and the DevInfo it was opened for. check probes an address without storing anything in
 * this agent, while connect builds a command, reads device info and only then installs the new
 * session. isAvailable reports whether the session socket is open and, if it has closed, starts at
 * most one rebuild at a time, guarded by an atomic flag. dispatchEvent needs a command: key-down
 * events go through EDispatcher, which hands them back to onDispatchCallback to push the key code,
 * and text input is sent as a shell command.
 */
package org.quatetix.mc.remotecontrol.remote.agent;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import org.quatetix.mc.remotecontrol.RCPreferences;
import org.quatetix.mc.remotecontrol.activity.model.AppInfo;
import org.quatetix.mc.remotecontrol.activity.model.DevInfo;
import org.quatetix.mc.remotecontrol.activity.model.FileInfo;
import org.quatetix.mc.remotecontrol.adb.ADBClient;
import org.quatetix.mc.remotecontrol.adb.AdbCommand;
import org.quatetix.mc.remotecontrol.adb.lib.AdbCallback;
import org.quatetix.mc.remotecontrol.adb.lib.AdbDevice;
import org.quatetix.mc.remotecontrol.common.Callback;
import org.quatetix.mc.remotecontrol.common.ProgressListener;
import org.quatetix.mc.remotecontrol.common.ResultCallback;
import org.quatetix.mc.remotecontrol.enums.ConnectType;
import org.quatetix.mc.remotecontrol.enums.DevStatus;
import org.quatetix.mc.remotecontrol.enums.ErrCode;
import org.quatetix.mc.remotecontrol.event.EAction;
import org.quatetix.mc.remotecontrol.event.EMesg;
import org.quatetix.mc.remotecontrol.event.EType;
import org.quatetix.mc.remotecontrol.remote.EDispatcher;
import org.quatetix.mc.remotecontrol.remote.IAgent;
import org.quatetix.mc.remotecontrol.utils.Broadcasts;
import org.quatetix.mc.remotecontrol.utils.IPPort;
import org.quatetix.mc.remotecontrol.utils.Logs;
import org.quatetix.mc.remotecontrol.utils.Maps;
import org.quatetix.mc.remotecontrol.utils.Regex;
import org.quatetix.mc.remotecontrol.utils.Trys;

public class ADBAgent implements IAgent, EDispatcher.Callback {
    private static final String TAG = "【Agent】";

    /**
     * Current session: null until connect succeeds and again after close; isAvailable may replace
     * it with a rebuilt command.
     */
    private AdbCommand adbCommand;
    /**
     * Device of the last successful connect. close does not clear it, so isAvailable can rebuild a
     * session toward the same address and port.
     */
    private DevInfo mDevInfo;
    /**
     * True while a rebuild started by isAvailable is pending, so repeated polls do not start
     * parallel rebuilds.
     */
    private final AtomicBoolean reconnect = new AtomicBoolean(false);

    /**
     * Builds an ADB-typed DevInfo from the device's ip, port and name; a null device gives null.
     */
    private DevInfo toDevInfo(final AdbDevice dev) {
        if (dev == null) {
            return null;
        }
        final DevInfo info = new DevInfo();
        info.setType(getType());
        info.setAddress(dev.getIp());
        info.setPort(dev.getPort());
        info.setName(dev.getName());
        return info;
    }

    @Override
    public ConnectType getType() {
        return ConnectType.ADB;
    }

    @Override
    public void check(final String address, final int types, final Callback<Map<ConnectType, DevInfo>> callback) {
        final IPPort ipPort = IPPort.parse(address, 5555);
        // Input that is not an IP literal, or a types bit mask without the ADB bit, gets a null
        // result rather than an error, which callers read as "no ADB device here".
        if (ipPort == null || !Regex.isIP(ipPort.getAddress()) || !getType().isInBits(types)) {
            Trys.run(TAG, callback, null);
            return;
        }
        final AdbDevice dev = new AdbDevice(ipPort.getIp(), ipPort.getPort());
        ADBClient.check(dev, (ok, err, info) -> {
            Logs.debug(TAG, "adb.check: %b, %s:%d", ok, dev.getIp(), dev.getPort());
            if (!ok) {
                Trys.run(TAG, callback, null);
                return;
            }

            // A successful probe is reported as a one-entry map keyed by the ADB type.
            Trys.run(TAG, callback, Maps.of(getType(), info));
        });
    }

    @Override
    public void connect(final DevInfo device, final Callback<Map<ConnectType, DevInfo>> callback) {
        final IPPort ipPort = IPPort.parse(device, 5555);
        if (ipPort == null || !Regex.isIP(device.getAddress())) {
            Trys.run(TAG, callback, null);
            return;
        }

        // Reuse applies only when the target matches the stored device and the current socket is
        // still open; then the stored DevInfo is returned without opening a new session.
        if (mDevInfo != null && ipPort.isSame(mDevInfo) && adbCommand != null && !adbCommand.isSocketClosed()) {
            Logs.debug(TAG, "adb.connect.reuse");
            Trys.run(TAG, callback, Maps.of(getType(), mDevInfo));
            return;
        }

        final AdbDevice dev = new AdbDevice(ipPort.getIp(), ipPort.getPort());
        ADBClient.buildAdbCommand(dev, (command) -> {
            if (command == null) {
                Logs.debug(TAG, "adb.connect.buildAdbCommand failed(%s:%d)", dev.getIp(), dev.getPort());
                Trys.run(TAG, callback, null);
                return;
            }

            command.getDeviceInfo((succ, err, info) -> {
                Logs.debug(TAG, "adb.connect.getDeviceInfo: ok: %b, err: %s, dev: %b", succ, err, info != null);
                // Both failure paths close the new command so it is not left open, and they leave
                // any earlier session and mDevInfo untouched.
                if (!succ) {
                    command.doClose();
                    Trys.run(TAG, callback, null);
                    return;
                }

                if (info == null) {
                    command.doClose();
                    Trys.run(TAG, callback, null);
                    return;
                }

                // The earlier session, if any, is closed before it is replaced.
                close();
                this.adbCommand = command;
                // The reported info is overwritten with the dialled ip and port and marked
                // CONNECTED. It is the same object saved as the last device, so the saved copy
                // carries these fields too.
                mDevInfo = info;
                mDevInfo.setType(getType());
                mDevInfo.setAddress(dev.getIp());
                mDevInfo.setPort(dev.getPort());
                mDevInfo.setStatus(DevStatus.CONNECTED.getCode());
                RCPreferences.getInstance().setLastDevInfo(info);
                Logs.debug(TAG, "adb.connect.getDeviceInfo: ip: %s, port: %d, name: %s", info.getAddress(),
                    info.getPort(), info.getName());
                // The caller's callback runs before the connect broadcast goes out.
                Trys.run(TAG, callback, Maps.of(getType(), mDevInfo));
                Broadcasts.sendConnectBroadcast(mDevInfo);
            });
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
        // Only the session is dropped, and mDevInfo is kept. Because adbCommand becomes null, the
        // next connect to the same device cannot take the reuse path.
        if (adbCommand != null) {
            adbCommand.doClose();
            adbCommand = null;
        }
    }

    @Override
    public boolean isAvailable() {
        if (adbCommand == null || mDevInfo == null) {
            return false;
        }

        if (adbCommand.isSocketClosed()) {
            adbCommand.doClose();
            // compareAndSet lets only the first caller start a rebuild. Later callers just log
            // until the flag is reset.
            if (reconnect.compareAndSet(false, true)) {
                Logs.debug(TAG, "adb.isAvailable: socketClosed, try to reconnect");
                final IPPort ipPort = IPPort.parse(mDevInfo, 5555);
                // The rebuild does not refetch device info. On failure adbCommand stays the closed
                // command, so a later isAvailable call retries.
                ADBClient.buildAdbCommand(new AdbDevice(ipPort.getIp(), ipPort.getPort()), (cmd) -> {
                    if (cmd == null) {
                        Logs.debug(TAG, "adb.isAvailable: reconnect failed");
                    } else {
                        adbCommand = cmd;
                        Logs.debug(TAG, "adb.isAvailable: reconnect success");
                    }
                    // The flag is cleared on both outcomes so that a failed rebuild can be
                    // retried.
                    reconnect.set(false);
                });
            } else {
                Logs.debug(TAG, "adb.isAvailable: socketClosed, try to connecting");
            }
        }

        // This is evaluated after the rebuild is started. It is true only if an open command is
        // already in place, so the call that triggers a rebuild can still report false.
        return adbCommand != null && !adbCommand.isSocketClosed();
    }

    @Override
    public void dispatchEvent(final EMesg msg, final ResultCallback<String> callback) {
        try {
            if (adbCommand == null) {
                Trys.run(TAG, callback, ErrCode.FAIL, "adbCommand is null");
                return;
            }

            // Shared by the INPUT branch only. Key events, and the MOUSE and TOUCH branches, never
            // invoke the caller's callback.
            final AdbCallback<String> cb = (ok, err, msgInfo) -> {
                Trys.run(TAG, callback, ok ? ErrCode.OK : ErrCode.FAIL, err);
            };

            if (msg.getType() == EType.KEY) {
                // Only DOWN actions are forwarded, so each press is sent as a single key event.
                if (msg.getAction() == EAction.DOWN) {
                    EDispatcher.dispatch(msg, this);
                }
            } else if (msg.getType() == EType.MOUSE) {

            } else if (msg.getType() == EType.TOUCH) {

            } else if (msg.getType() == EType.INPUT) {
                // Single-quote the text so the device shell takes it as one literal argument
                final String txt = String.valueOf(msg.getTxt()).replace("'", "'\\''");
                // The three key events and the text typing are chained with &&, so the text is
                // typed only if every key event succeeds. Example quoting: it's becomes 'it'\''s'.
                final String command = String.format("shell:input keyevent KEYCODE_MOVE_END && "
                    + "input keyevent KEYCODE_SHIFT_LEFT && "
                    + "input keyevent KEYCODE_MOVE_HOME && input text '%s'", txt);
                adbCommand.execShellCMD(command, cb);
            }
        } catch (Throwable e) {
            // Exceptions are only logged, so the caller's callback is not invoked on this path.
            Logs.error(e, TAG, "adb.dispatchEvent");
        }
    }

    @Override
    public void onDispatchCallback(final EMesg msg) {
        // Pushes the code with no completion callback. This depends on adbCommand being non-null,
        // which dispatchEvent checks before dispatching.
        adbCommand.pushKeyEvent(msg.getCode(), null);
    }

    @Override
    public void getApps(ResultCallback<List<AppInfo>> callback) {

    }

    @Override
    public Future<String> upload(final FileInfo file, final ProgressListener listener, final ResultCallback<String> callback) {
        Logs.debug(TAG, "adb.upload: %s", file.getName());

        // Only logs the name. Nothing is sent, and no Future is returned.
        return null;
    }

    @Override
    public String getIconUrl(final String packageName, final int type) {
        // No icon lookup over ADB, so the result is always null.
        return null;
    }
}
