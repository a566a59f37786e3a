/*
 * BLE implementation of BLAbstractScanner over BluetoothLeScanner. The constructor gets the
 * adapter from BluetoothManager. start checks adapter, feature and enabled state, stops any
 * previous scan, starts an unfiltered low-latency scan and posts a 15-second timeout on the
 * window's decor view; the timeout stops the scan and runs the finished listener. The scan
 * callback reports each device once per scan through mFoundDevices and the found listener. stop
 * ends the scan and clears that list so the next scan reports the same devices again.
 */
package org.quatetix.mc.remotecontrol.bluetooth;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ParcelUuid;

import androidx.core.app.ActivityCompat;
import androidx.core.util.Consumer;

import java.util.Collections;

import org.quatetix.mc.remotecontrol.utils.Logs;
import org.quatetix.mc.remotecontrol.utils.Strs;
import org.quatetix.mc.remotecontrol.utils.Trys;

/**
 * 扫描蓝牙设备
 */
public class BleScanner extends BLAbstractScanner {

    /**
     * Null when there is no BluetoothManager or getting it threw; every check treats null as
     * unsupported.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Fetched again on each start.
     */
    private BluetoothLeScanner mBleScanner;
    /**
     * Timeout of the latest scan, kept so the next start can remove it before posting a new one.
     */
    private Runnable mScanTimeout;
    /**
     * Set after startScan succeeds and cleared by stop or by the timeout.
     */
    private boolean mScanning = false;

    /// ############获取蓝牙相关对象###########################
    public BleScanner(Activity activity,
                      Runnable onScanFinishedListener,
                      Consumer<BluetoothDevice> deviceFoundListener) {
        super(activity, onScanFinishedListener, deviceFoundListener);
        // Any throwable is logged, which leaves the adapter null.
        try {
            BluetoothManager manager = (BluetoothManager) mActivity.getSystemService(
                    Context.BLUETOOTH_SERVICE);
            this.mBluetoothAdapter = manager == null ? null : manager.getAdapter();
        } catch (Throwable e) {
            Logs.error(e, TAG, "BleScanner");
        }
    }

    @Override
    public boolean hasBluetoothFeature() {
        // Checks only the system feature, not whether an adapter exists.
        return mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    @Override
    public boolean isSupport() {
        return mBluetoothAdapter != null && hasBluetoothFeature();
    }

    @Override
    public boolean isEnabled() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    @Override
    public boolean isDiscovering() {
        // On API 31 (S) and up, a missing BLUETOOTH_SCAN permission reports false even while a
        // scan is running.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.BLUETOOTH_SCAN)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return mBluetoothAdapter != null && mScanning;
    }

    @Override
    public void start() {
        startScan();
    }

    @Override
    public void stop() {
        try {
            if (mBleScanner != null) {
                // Without the scan permission on API 31 and up, this returns early: the scan is
                // not stopped, and mScanning and the found list are left unchanged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.BLUETOOTH_SCAN)
                        != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                mBleScanner.stopScan(bleScanCallback);
                mScanning = false;
                if (mFoundDevices != null) {
                    // Clearing lets the next scan report devices that were already seen.
                    mFoundDevices.clear();
                }
            }
        } catch (Throwable e) {
            Logs.error(e, TAG, "stop");
        }
    }

    /**
     * 开启扫描蓝牙设备，约15秒
     */
    @SuppressLint("MissingPermission")
    private void startScan() {
        try {

            // Checked in order, so the log names the first missing requirement.
            if (mBluetoothAdapter == null) {
                Logs.debug(TAG, "Not support ble scan");
                return;
            } else if (!hasBluetoothFeature()) {
                Logs.debug(TAG, "BLE not supported");
                return;
            } else if (!isEnabled()) {
                Logs.debug(TAG, "Bluetooth not enabled");
                return;
            }

            if (mBleScanner != null) {
                // Stopping first also clears mFoundDevices, so every new scan reports all devices
                // afresh.
                stop();
            }

            mBleScanner = mBluetoothAdapter.getBluetoothLeScanner();
            if (mBleScanner == null) {
                Logs.debug(TAG, "BLE not supported(bleScanner)");
                return;
            }
            // With CALLBACK_TYPE_ALL_MATCHES every advertisement calls onScanResult, and
            // duplicates are dropped there.
            ScanSettings bleScanSettings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                    .build();
            ScanFilter scanFilter = new ScanFilter.Builder()
                    .setServiceUuid(new ParcelUuid(BleHidController.HID_SERVICE))
                    .build();

            // 不使用过滤
            var scanFilters = Collections.<ScanFilter>emptyList();
            Logs.debug(TAG, "startBleScan ...");
            // An empty filter list reports every advertising device.
            mBleScanner.startScan(scanFilters, bleScanSettings, bleScanCallback);
            mScanning = true;

            // an earlier start's timer would end this scan early
            mActivity.getWindow().getDecorView().removeCallbacks(mScanTimeout);
            // The runnable is stored in mScanTimeout as it is posted and runs on the UI thread
            // 15000 ms later, stopping the scan and running the finished listener through
            // Trys.run.
            mActivity.getWindow().getDecorView().postDelayed(mScanTimeout = () -> {
                mBleScanner.stopScan(bleScanCallback);
                mScanning = false;
                Trys.run(TAG, mOnScanFinishedListener);
                Logs.debug(TAG, "Scan finished");
            }, 15000);
        } catch (Throwable e) {
            Logs.error(e, TAG, "startBleScan");
        }
    }

    // ######################################BLE############################################
    private final ScanCallback bleScanCallback = new ScanCallback() {
        /**
         * 扫描到一个设备
         * @param callbackType 扫描类型
         * @param result 设备信息
         */
        @SuppressLint("MissingPermission")
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice bluetoothDevice = result.getDevice();
            // BluetoothDevice equality compares hardware addresses, so each address is reported
            // once per scan.
            if (!mFoundDevices.contains(bluetoothDevice)) {
                mFoundDevices.add(bluetoothDevice);
                ScanRecord scanRecord = result.getScanRecord();
                Logs.debug(TAG, "Found BLE: name: %s, address: %s, uuid: %s, type: %s",
                        Bluetooth.getName(bluetoothDevice),
                        bluetoothDevice.getAddress(),
                        Strs.joinUUIDs(scanRecord == null ? null : scanRecord.getServiceUuids()),
                        Bluetooth.detectBLUCharacteristics(bluetoothDevice));
                // The found listener runs through Trys.accept, once for each new device.
                Trys.accept(TAG, mDeviceFoundListener, bluetoothDevice);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // Failure is only logged; mScanning and the posted timeout are left as they were.
            String errorMessage = getBleErrorString(errorCode);
            Logs.info(TAG, "onScanFailed: %s", errorMessage);
        }
    };

    /**
     * 将扫描失败码转换为对应的错误描述
     *
     * @param bleErrorCode 系统错误码
     */
    private String getBleErrorString(int bleErrorCode) {
        // Codes not listed here map to "Unknown error".
        switch (bleErrorCode) {
            case ScanCallback.SCAN_FAILED_ALREADY_STARTED:
                return "Scan already started";
            case ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
                return "App registration failed";
            case ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED:
                return "Feature unsupported";
            case ScanCallback.SCAN_FAILED_INTERNAL_ERROR:
                return "Internal error";
            case ScanCallback.SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES:
                return "Out of resources";
            default:
                return "Unknown error";
        }
    }
}
