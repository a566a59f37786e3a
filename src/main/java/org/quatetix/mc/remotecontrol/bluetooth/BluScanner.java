/*
 * Runs one classic Bluetooth discovery for an activity and reports each device not yet seen in the
 * scan, then the end of the scan, through callbacks held by the parent scanner. start() runs
 * several checks, cancels any discovery already running, registers the receiver and asks the
 * adapter to discover. When the finished broadcast arrives, the receiver calls stop(), which
 * cancels discovery and empties the found list, then unregisters itself and fires the finished
 * callback.
 */
package org.quatetix.mc.remotecontrol.bluetooth;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.util.Consumer;

import org.quatetix.mc.remotecontrol.utils.Logs;
import org.quatetix.mc.remotecontrol.utils.Strs;
import org.quatetix.mc.remotecontrol.utils.Trys;

/**
 * 经典蓝牙scan
 */
@SuppressLint({"MissingPermission", "QueryPermissionsNeeded"})
public class BluScanner extends BLAbstractScanner {
    /**
     * 用于接收经典蓝牙扫描到的设备
     */
    private final BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    device.getBondState();
                    device.getType();
                    device.getType();
                    // Repeated ACTION_FOUND broadcasts for one device are dropped here, so the
                    // listener hears of each device once per scan; stop() empties the list, so the
                    // next scan reports it again.
                    if (!mFoundDevices.contains(device)) {
                        mFoundDevices.add(device);
                        // The logged type is the code from Bluetooth.detectBLUCharacteristics: 0
                        // when unknown, 1 to 9 from the major class, 10 to 12 from a service bit.
                        Logs.debug(TAG, "Found BLU: name: %s, address: %s, uuid: %s, type: %d"
                                , device.getName(), device.getAddress(), Strs.join(device.getUuids()),
                                Bluetooth.detectBLUCharacteristics(device));
                        Trys.accept(TAG, mDeviceFoundListener, device);
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // While the adapter discovers again this came from a discovery cancelled by a
                // later start, whose own discovery is still running.
                if (isDiscovering()) {
                    return;
                }
                // The found list is cleared before the receiver is removed, which balances the
                // single registration made in startDiscovery.
                stop();
                mActivity.unregisterReceiver(this);
                Trys.run(TAG, mOnScanFinishedListener);
                Logs.debug(TAG, "Discovery finished");
            }
        }
    };

    private final BluetoothAdapter mBluetoothAdapter;

    public BluScanner(Activity mActivity, Runnable onScanFinished, Consumer<BluetoothDevice> onDeviceFound) {
        super(mActivity, onScanFinished, onDeviceFound);
        // The default adapter can be null on hardware without Bluetooth, so every adapter call in
        // this class is guarded by a null check.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public boolean hasBluetoothFeature() {
        return mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
    }

    @Override
    public boolean isSupport() {
        return mBluetoothAdapter != null && hasBluetoothFeature();
    }

    @Override
    public boolean isEnabled() {
        return null != mBluetoothAdapter && mBluetoothAdapter.isEnabled();
    }

    @Override
    public boolean isDiscovering() {
        // From Android 12, discovery state needs the BLUETOOTH_SCAN runtime permission; without it
        // this returns false and the adapter is not asked.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return null != mBluetoothAdapter && mBluetoothAdapter.isDiscovering();
    }

    @Override
    public void start() {
        startDiscovery();
    }

    @Override
    public void stop() {
        try {
            if (null != mBluetoothAdapter) {
                // Without that permission stop returns before cancelling, so the found list is
                // also kept as it is.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                mBluetoothAdapter.cancelDiscovery();
                if (null != mFoundDevices) {
                    mFoundDevices.clear();
                }
            }
        } catch (Throwable e) {
            Logs.error(e, TAG, "stop");
        }
    }

    // Each failed check logs and returns before the receiver is registered, so those paths need no
    // unregister; the inherited location check may show an alert instead of scanning.
    private void startDiscovery() {
        try {
            if (null == mBluetoothAdapter) {
                Logs.debug(TAG, "Not support classic bluetooth discovery");
                return;
            }
            if (!mBluetoothAdapter.isEnabled()) {
                Logs.debug(TAG, "Request user enable bluetooth");
                return;
            }
            if (!hasBluetoothFeature()) {
                Logs.debug(TAG, "Bluetooth(classic) not supported");
                return;
            }
            if (isRequiredLocationService()) {
                showLocationServiceAlert();
                return;
            }
            // The finished broadcast caused by this cancel is ignored by the receiver, because by
            // then the new discovery is running.
            if (mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
                Logs.debug(TAG, "Cancelled previous discovery");
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            // Registering before startDiscovery means no early found broadcast of this scan is
            // missed.
            mActivity.registerReceiver(mBluetoothReceiver, filter);
            final boolean started = mBluetoothAdapter.startDiscovery();
            if (started) {
                Logs.debug(TAG, "Discovery started successfully");
            } else {
                Logs.debug(TAG, "Failed to start discovery");
                // A refused start sends no finished broadcast, so the receiver is removed here.
                mActivity.unregisterReceiver(mBluetoothReceiver);
            }
        } catch (Throwable e) {
            Logs.error(e, TAG, "startDiscovery");
            // no finished broadcast will come to unregister the receiver
            Trys.run(TAG, () -> mActivity.unregisterReceiver(mBluetoothReceiver));
        }
    }
}
