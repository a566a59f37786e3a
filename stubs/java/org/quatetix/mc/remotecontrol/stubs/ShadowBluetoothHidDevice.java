package org.quatetix.mc.remotecontrol.stubs;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHidDevice;
import android.bluetooth.BluetoothHidDeviceAppQosSettings;
import android.bluetooth.BluetoothHidDeviceAppSdpSettings;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Stand-in for the Bluetooth stack's HID device profile and the HID host at its other end (the TV
 * box), as a Robolectric shadow of BluetoothHidDevice, which Robolectric does not shadow. It keeps
 * what the app registers, the hosts it is asked to connect and every input report it sends, and
 * answers through the registered callback on the main looper, later, as the stack does: app status
 * after registerApp/unregisterApp; after connect the state is CONNECTING at once and turns
 * CONNECTED (or DISCONNECTED when the host refuses) on the looper. Like the stack it needs BLUETOOTH_CONNECT and throws SecurityException
 * without it.
 * <p>
 * Use: {@code @Config(shadows = ShadowBluetoothHidDevice.class)}, {@link #install()} to let
 * ShadowBluetoothAdapter serve a proxy, then idle the main looper to deliver the answers.
 */
@Implements(value = BluetoothHidDevice.class, minSdk = Build.VERSION_CODES.P)
public class ShadowBluetoothHidDevice {

    /**
     * One sendReport call: host, report id, report bytes (without the id).
     */
    public static class Report {
        public final BluetoothDevice host;
        public final int id;
        public final byte[] data;

        Report(BluetoothDevice host, int id, byte[] data) {
            this.host = host;
            this.id = id;
            this.data = data;
        }

        /**
         * The id and the bytes in hex, e.g. "2:23 02".
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(id + ":");
            for (byte b : data) {
                sb.append(String.format("%02x ", b));
            }
            return sb.toString().trim();
        }
    }

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final Map<BluetoothDevice, Integer> mStates = new HashMap<>();
    private final List<BluetoothDevice> mConnects = new ArrayList<>();
    private final List<Report> mReports = new ArrayList<>();
    private BluetoothHidDeviceAppSdpSettings mSdp;
    private BluetoothHidDeviceAppQosSettings mInQos;
    private BluetoothHidDeviceAppQosSettings mOutQos;
    private Executor mExecutor;
    private BluetoothHidDevice.Callback mCallback;
    private boolean mRefuse;

    /**
     * Makes ShadowBluetoothAdapter serve a new HID_DEVICE proxy and returns its shadow.
     */
    public static ShadowBluetoothHidDevice install() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothHidDevice proxy = Shadow.newInstance(BluetoothHidDevice.class,
                new Class<?>[]{Context.class, BluetoothAdapter.class},
                new Object[]{RuntimeEnvironment.getApplication(), adapter});
        ((ShadowBluetoothAdapter) Shadow.extract(adapter)).setProfileProxy(BluetoothProfile.HID_DEVICE, proxy);
        return Shadow.extract(proxy);
    }

    @Implementation
    protected synchronized boolean registerApp(BluetoothHidDeviceAppSdpSettings sdp, BluetoothHidDeviceAppQosSettings inQos,
                                               BluetoothHidDeviceAppQosSettings outQos, Executor executor, BluetoothHidDevice.Callback callback) {
        enforceConnectPermission();
        if (mCallback != null || sdp == null || executor == null || callback == null) {
            return false;
        }
        mSdp = sdp;
        mInQos = inQos;
        mOutQos = outQos;
        mExecutor = executor;
        mCallback = callback;
        post(executor, () -> callback.onAppStatusChanged(null, true));
        return true;
    }

    /**
     * Disconnects the connected hosts, then reports the app unregistered.
     */
    @Implementation
    protected synchronized boolean unregisterApp() {
        enforceConnectPermission();
        BluetoothHidDevice.Callback callback = mCallback;
        if (callback == null) {
            return false;
        }
        for (BluetoothDevice host : getConnectedDevices()) {
            setState(host, BluetoothProfile.STATE_DISCONNECTED);
        }
        Executor executor = mExecutor;
        post(executor, () -> callback.onAppStatusChanged(null, false));
        mCallback = null;
        mExecutor = null;
        return true;
    }

    @Implementation
    protected synchronized boolean connect(BluetoothDevice device) {
        enforceConnectPermission();
        if (mCallback == null || device == null) {
            return false;
        }
        mConnects.add(device);
        setState(device, BluetoothProfile.STATE_CONNECTING);
        boolean refuse = mRefuse;
        mMain.post(() -> {
            synchronized (this) {
                if (getConnectionState(device) == BluetoothProfile.STATE_CONNECTING) {
                    setState(device, refuse ? BluetoothProfile.STATE_DISCONNECTED : BluetoothProfile.STATE_CONNECTED);
                }
            }
        });
        return true;
    }

    @Implementation
    protected synchronized boolean disconnect(BluetoothDevice device) {
        enforceConnectPermission();
        if (mCallback == null || getConnectionState(device) == BluetoothProfile.STATE_DISCONNECTED) {
            return false;
        }
        setState(device, BluetoothProfile.STATE_DISCONNECTED);
        return true;
    }

    @Implementation
    protected synchronized int getConnectionState(BluetoothDevice device) {
        Integer state = mStates.get(device);
        return state == null ? BluetoothProfile.STATE_DISCONNECTED : state;
    }

    @Implementation
    protected synchronized List<BluetoothDevice> getConnectedDevices() {
        List<BluetoothDevice> devices = new ArrayList<>();
        for (Map.Entry<BluetoothDevice, Integer> entry : mStates.entrySet()) {
            if (entry.getValue() == BluetoothProfile.STATE_CONNECTED) {
                devices.add(entry.getKey());
            }
        }
        return devices;
    }

    /**
     * Accepted only for a connected host, as the stack does.
     */
    @Implementation
    protected synchronized boolean sendReport(BluetoothDevice device, int id, byte[] data) {
        enforceConnectPermission();
        if (getConnectionState(device) != BluetoothProfile.STATE_CONNECTED) {
            return false;
        }
        mReports.add(new Report(device, id, data.clone()));
        return true;
    }

    // ---- the host's side, for a run ----

    /**
     * While true the host refuses connections: connect ends in DISCONNECTED.
     */
    public synchronized void setRefuse(boolean refuse) {
        mRefuse = refuse;
    }

    /**
     * The host drops the link.
     */
    public synchronized void hostDisconnects(BluetoothDevice host) {
        setState(host, BluetoothProfile.STATE_DISCONNECTED);
    }

    public synchronized boolean isRegistered() {
        return mCallback != null;
    }

    public synchronized BluetoothHidDeviceAppSdpSettings getSdp() {
        return mSdp;
    }

    public synchronized BluetoothHidDeviceAppQosSettings getInQos() {
        return mInQos;
    }

    public synchronized BluetoothHidDeviceAppQosSettings getOutQos() {
        return mOutQos;
    }

    /**
     * The devices connect was called for, in order.
     */
    public synchronized List<BluetoothDevice> getConnects() {
        return new ArrayList<>(mConnects);
    }

    /**
     * The reports sent so far, in order.
     */
    public synchronized List<Report> getReports() {
        return new ArrayList<>(mReports);
    }

    private void setState(BluetoothDevice device, int state) {
        mStates.put(device, state);
        BluetoothHidDevice.Callback callback = mCallback;
        Executor executor = mExecutor;
        if (callback != null) {
            post(executor, () -> callback.onConnectionStateChanged(device, state));
        }
    }

    private void post(Executor executor, Runnable call) {
        mMain.post(() -> executor.execute(call));
    }

    private static void enforceConnectPermission() {
        if (RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Need android.permission.BLUETOOTH_CONNECT");
        }
    }
}
