/*
 * Base for the Bluetooth scanners: it holds the Activity, the scan-finished and device-found
 * callbacks and a list of devices already reported, which subclasses fill while scanning.
 * Subclasses supply the feature, support, enabled and discovering checks and the start and stop
 * logic. This class adds shared helpers: a location-services check with a matching prompt, a
 * reflective HID connect, default HID QoS settings for API 29 and up, and a lookup of bonded
 * devices through the default adapter.
 */
package org.quatetix.mc.remotecontrol.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHidDevice;
import android.bluetooth.BluetoothHidDeviceAppQosSettings;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Consumer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.quatetix.mc.remotecontrol.utils.Logs;

public abstract class BLAbstractScanner {
    /**
     * Activity used for system services, for the alert dialog and for starting the settings
     * screen.
     */
    protected final Activity mActivity;

    protected static final String TAG = "【Bluetooth】";
    /**
     * Run by subclasses when a scan ends.
     */
    protected final Runnable mOnScanFinishedListener;
    /**
     * Given each device a subclass reports as newly found.
     */
    protected final Consumer<BluetoothDevice> mDeviceFoundListener;

    protected final List<BluetoothDevice> mFoundDevices;

    public BLAbstractScanner(
            Activity activity,
            Runnable onScanFinishedListener,
            Consumer<BluetoothDevice> deviceFoundListener) {
        this.mActivity = activity;
        this.mOnScanFinishedListener = onScanFinishedListener;
        this.mDeviceFoundListener = deviceFoundListener;

        // The capacity of 100 only sizes the first array; the list grows past it if more devices
        // turn up.
        this.mFoundDevices = new ArrayList<>(100);
    }

    public abstract boolean hasBluetoothFeature();

    public abstract boolean isSupport();

    public abstract boolean isEnabled();

    public abstract boolean isDiscovering();

    public abstract void start();

    public abstract void stop();

    /**
     * Only shows the prompt and does not check anything itself; pair it with
     * isRequiredLocationService. Settings opens the system location settings, and Cancel just
     * closes the dialog.
     */
    public void showLocationServiceAlert() {
        new AlertDialog.Builder(mActivity)
                .setTitle("Location Required")
                .setMessage("Please enable location services to scan for Bluetooth devices")
                .setPositiveButton("Settings", (dialog, which) -> {
                    mActivity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * LocationManager.isLocationEnabled exists only from API 28 (P), so older systems, and a
     * missing LocationManager, give false.
     */
    public boolean isRequiredLocationService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocationManager lm = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
            if (lm != null && !lm.isLocationEnabled()) {
                Logs.debug(TAG, "Location service disabled");
                return true;
            }
        }
        return false;
    }

    /**
     * Looks up a public connect(BluetoothDevice) on the runtime class and invokes it. True only
     * means the call returned without throwing, not that a connection was made; any exception,
     * including a missing method or one thrown inside connect, is logged and gives false.
     */
    public static boolean connectDeviceInternal(BluetoothHidDevice hidDevice, BluetoothDevice device) {
        try {
            Method connectMethod = hidDevice.getClass().getMethod("connect", BluetoothDevice.class);
            connectMethod.invoke(hidDevice, device);
            return true;
        } catch (Exception e) {
            Logs.error(e, TAG, "connectDeviceInternal");
            return false;
        }
    }

    /**
     * Below API 29 (Q) this returns null, so callers must handle null. The arguments are, in
     * order, service type, token rate, token bucket size, peak bandwidth, latency and delay
     * variation.
     */
    public static BluetoothHidDeviceAppQosSettings getDefaultInQos() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new BluetoothHidDeviceAppQosSettings(
                    BluetoothHidDeviceAppQosSettings.SERVICE_GUARANTEED,
                    800,
                    9,
                    0,
                    1125,
                    1125);
        }
        return null;
    }

    /**
     * Same as getDefaultInQos except for best-effort service and a token rate of 8 instead of 800;
     * it is also null below API 29.
     */
    public static BluetoothHidDeviceAppQosSettings getDefaultOutQos() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new BluetoothHidDeviceAppQosSettings(
                    BluetoothHidDeviceAppQosSettings.SERVICE_BEST_EFFORT,
                    8,
                    9,
                    0,
                    1125,
                    1125);
        }
        return null;
    }

    /**
     * Null means the device has no adapter, which is different from having no bonded devices.
     */
    public static Set<BluetoothDevice> getBondedDevices() {
        var adapter = BluetoothAdapter.getDefaultAdapter();
        if(adapter == null) {
            return null;
        }
        return adapter.getBondedDevices();
    }
}
