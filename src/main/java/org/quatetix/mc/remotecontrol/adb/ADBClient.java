/*
 * Opens a TCP link to a device's ADB daemon, runs the ADB handshake and hands the result to a
 * callback, wrapped in an AdbCommand, on a thread of its own. createConnection builds the socket
 * and connection object, and connectionToAdbDaemon adds the handshake under a class-wide lock.
 * buildAdbCommand runs both off the caller's thread. check builds on that to probe a device,
 * report its DevInfo and then close the command.
 */
package org.quatetix.mc.remotecontrol.adb;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import javax.xml.bind.DatatypeConverter;

import org.quatetix.mc.remotecontrol.activity.model.DevInfo;
import org.quatetix.mc.remotecontrol.adb.lib.AdbCallback;
import org.quatetix.mc.remotecontrol.adb.lib.AdbConnection;
import com.tananaev.adblib.AdbCrypto;
import org.quatetix.mc.remotecontrol.adb.lib.AdbDevice;
import org.quatetix.mc.remotecontrol.adb.lib.AdbLog;
import org.quatetix.mc.remotecontrol.adb.lib.AdbUtils;
import org.quatetix.mc.remotecontrol.common.Callback;
import org.quatetix.mc.remotecontrol.enums.ConnectType;
import org.quatetix.mc.remotecontrol.utils.Logs;
import org.quatetix.mc.remotecontrol.utils.Trys;

public class ADBClient {

    private static final String TAG = "【Agent】";

    /**
     * Returns an unconnected AdbConnection over a fresh socket, or null, after logging and closing
     * the socket, if any step throws.
     */
    private static AdbConnection createConnection(AdbDevice adbDevice) {
        Socket socket = null;
        // Connect the device
        try {
            // A new key pair is generated on every call, with printBase64Binary supplied as its
            // base64 encoder.
            AdbCrypto crypto = AdbCrypto.generateAdbKeyPair(DatatypeConverter::printBase64Binary);
            socket = new Socket();
            socket.setTcpNoDelay(true);
            // Timeouts have floors: a configured connect timeout of 200 ms becomes 500 ms, and
            // read timeouts below 1000 ms are raised to 1000 ms.
            socket.connect(new InetSocketAddress(adbDevice.getIp(), adbDevice.getPort()), Math.max(500, adbDevice.connectTimeout));
            socket.setSoTimeout(Math.max(1000, adbDevice.readTimeout));
            return AdbConnection.create(socket, crypto);
        } catch (Throwable e) {
            AdbLog.e(TAG, "Failed to create adb connection", e);
            AdbUtils.close(socket);
        }
        return null;
    }

    /**
     * Synchronized on the class, so handshakes from the threads that buildAdbCommand starts run
     * one at a time.
     */
    private static synchronized AdbConnection connectionToAdbDaemon(AdbDevice adbDevice) {
        AdbConnection adbConnection = null;
        try {
            adbConnection = createConnection(adbDevice);
            if (adbConnection == null) {
                return null;
            }
            // 连接成功
            if (adbConnection.connect(Math.max(500, adbDevice.connectTimeout) * 2L, TimeUnit.MILLISECONDS, false)) {
                return adbConnection;
            }
            return null;
        } catch (IOException | InterruptedException e) {
            AdbLog.e(TAG, "Failed to connection adb", e);
        }

        AdbUtils.close(adbConnection);
        return null;
    }

    /**
     * Starts a new thread per call, so the caller never blocks; cb runs on that thread with an
     * AdbCommand on success or null on failure.
     */
    public static void buildAdbCommand(AdbDevice adbDevice, final Callback<AdbCommand> cb) {
        new Thread(() -> {
            AdbConnection conn = null;
            try {
                conn = connectionToAdbDaemon(adbDevice);
                if (conn != null) {
                    Trys.run(cb, new AdbCommand(conn));
                } else {
                    Trys.run(cb, null);
                }
            } catch (Throwable e) {
                Logs.error(e, TAG, "buildAdbCommand");
                AdbUtils.close(conn);
                Trys.run(cb, null);
            }
        }).start();
    }

    public static void check(AdbDevice device, final AdbCallback<DevInfo> callback) {
        // An invalid device fails the callback at once on the caller's thread, and no thread is
        // started.
        if (device == null || device.getIp() == null || device.getPort() == 0) {
            AdbUtils.fail(callback);
            return;
        }
        buildAdbCommand(device, adbCommand -> {
            if (adbCommand == null) {
                AdbUtils.fail(callback);
            } else {
                adbCommand.getDeviceInfo((ok, msg, devInfo) -> {
                    if (ok) {
                        devInfo.setType(ConnectType.ADB);
                        devInfo.setAddress(device.getIp());
                        devInfo.setPort(device.getPort());
                        AdbUtils.success(callback, devInfo);
                    } else {
                        AdbUtils.fail(callback);
                    }
                    // The command is closed after either outcome, so a probe leaves no connection
                    // open.
                    adbCommand.doClose();
                });
            }
        });
    }

    public static void check(String ip, int port, final AdbCallback<DevInfo> callback) {
        check(new AdbDevice(ip, port), callback);
    }
}
