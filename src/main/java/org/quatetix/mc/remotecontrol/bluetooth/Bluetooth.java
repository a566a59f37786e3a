/*
 * Static helpers around the Android Bluetooth APIs: they turn a classic device's class into a
 * small numeric code, read names and bond states with fallbacks, build DevInfo entries, call
 * hidden adapter methods through reflection, connect and disconnect HID hosts, follow pairing
 * through a broadcast receiver, and run the permission-then-enable flow. The class keeps no
 * mutable state. Helpers such as connect, getName, setScanMode and registerPairReceiver catch
 * their own failures and report them as false, null, 0 or a callback value instead of throwing.
 * requestPermissionsAndEnableSwitch needs the permission result before it touches the adapter, and
 * registerPairReceiver registers its receiver before it starts the bond.
 */
package org.quatetix.mc.remotecontrol.bluetooth;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothHidDevice;
import android.bluetooth.BluetoothHidDeviceAppSdpSettings;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

import org.quatetix.mc.remotecontrol.activity.model.DevInfo;
import org.quatetix.mc.remotecontrol.common.Callback;
import org.quatetix.mc.remotecontrol.common.OnActivityResultListener;
import org.quatetix.mc.remotecontrol.common.OnPermissionGrantListener;
import org.quatetix.mc.remotecontrol.enums.ConnectType;
import org.quatetix.mc.remotecontrol.enums.RequestCode;
import org.quatetix.mc.remotecontrol.utils.Activities;
import org.quatetix.mc.remotecontrol.utils.Logs;
import org.quatetix.mc.remotecontrol.utils.Permissions;
import org.quatetix.mc.remotecontrol.utils.Strs;
import org.quatetix.mc.remotecontrol.utils.Trys;

public class Bluetooth {
    private static final String TAG = "【Bluetooth】";
    private static final UUID AUDIO_SERVICE = UUID.fromString("0000110B-0000-1000-8000-00805F9B34fb");
    private static final UUID FILE_SERVICE = UUID.fromString("00001105-0000-1000-8000-00805f9b34fb");
    private static final UUID HEART_RATE_SERVICE = UUID.fromString("0000180D-0000-1000-8000-00805F9B34fb");
    private static final UUID BATTERY_SERVICE = UUID.fromString("0000180F-0000-1000-8000-00805F9B34fb");
    private static final UUID DEVICE_INFO_SERVICE = UUID.fromString("0000180A-0000-1000-8000-00805F9B34fb");
    private static final UUID HID_SERVICE = UUID.fromString("00001124-0000-1000-8000-00805f9b34fb");
    private static final UUID HID_SERVICE_UUID = UUID.fromString("00001812-0000-1000-8000-00805f9b34fb");

    /**
     * <pre>
     * {@link BluetoothClass.Device.Major}  // 1..9
     * -----------------------------------------------------
     * {@link BluetoothClass.Service#AUDIO}       // 10
     * {@link BluetoothClass.Service#TELEPHONY}   // 11
     * {@link BluetoothClass.Service#NETWORKING}  // 12
     * </pre>
     *
     * @param bluDevice bluetooth device
     * @return Bluetooth device characteristics
     */
    public static int detectBLUCharacteristics(BluetoothDevice bluDevice) {
        // The major class sets 1 to 9 first, and the service checks then overwrite it. A phone
        // whose class has the TELEPHONY bit returns 11, not 2. A class with both AUDIO and
        // TELEPHONY returns 10, because AUDIO is tested first.
        int bluCha = 0;
        // A null device, a device with no BluetoothClass, or an unlisted major class with none of
        // the three service bits all give 0.
        if (bluDevice == null) {
            return bluCha;
        }
        try {
            final BluetoothClass bluetoothClass = bluDevice.getBluetoothClass();
            if (bluetoothClass != null) {
                int majorClass = bluetoothClass.getMajorDeviceClass();
                if (majorClass == BluetoothClass.Device.Major.COMPUTER) {
                    bluCha = 1;
                } else if (majorClass == BluetoothClass.Device.Major.PHONE) {
                    bluCha = 2;
                } else if (majorClass == BluetoothClass.Device.Major.NETWORKING) {
                    bluCha = 3;
                } else if (majorClass == BluetoothClass.Device.Major.AUDIO_VIDEO) {
                    bluCha = 4;
                } else if (majorClass == BluetoothClass.Device.Major.PERIPHERAL) {
                    bluCha = 5;
                } else if (majorClass == BluetoothClass.Device.Major.IMAGING) {
                    bluCha = 6;
                } else if (majorClass == BluetoothClass.Device.Major.WEARABLE) {
                    bluCha = 7;
                } else if (majorClass == BluetoothClass.Device.Major.TOY) {
                    bluCha = 8;
                } else if (majorClass == BluetoothClass.Device.Major.HEALTH) {
                    bluCha = 9;
                }
                if (bluetoothClass.hasService(BluetoothClass.Service.AUDIO)) {
                    bluCha = 10;
                } else if (bluetoothClass.hasService(BluetoothClass.Service.TELEPHONY)) {
                    bluCha = 11;
                } else if (bluetoothClass.hasService(BluetoothClass.Service.NETWORKING)) {
                    bluCha = 12;
                }
            }
        } catch (Throwable t) {
            // A failure partway through keeps whatever code was set before it, so the result can
            // be a major-class code even if the service checks never ran.
            Logs.error(t, TAG, "detectBLUCharacteristics");
        }
        return bluCha;
    }

    /**
     * <pre>
     * {@link BluetoothGattCharacteristic#PROPERTY_BROADCAST}
     * {@link BluetoothGattCharacteristic#PROPERTY_EXTENDED_PROPS}
     * {@link BluetoothGattCharacteristic#PROPERTY_INDICATE}
     * {@link BluetoothGattCharacteristic#PROPERTY_NOTIFY}
     * {@link BluetoothGattCharacteristic#PROPERTY_READ}
     * {@link BluetoothGattCharacteristic#PROPERTY_SIGNED_WRITE}
     * {@link BluetoothGattCharacteristic#PROPERTY_WRITE}
     * {@link BluetoothGattCharacteristic#PROPERTY_WRITE_NO_RESPONSE}
     * ---------------------------------
     * {@link BluetoothGattService#SERVICE_TYPE_PRIMARY}
     * {@link BluetoothGattService#SERVICE_TYPE_SECONDARY}
     * </pre>
     */
    public static int detectBLECharacteristics(ScanResult scanResult) {
        try {
            final ScanRecord scanRecord = scanResult.getScanRecord();
            scanRecord.getBytes();
            scanRecord.getManufacturerSpecificData();
            scanRecord.getServiceUuids();
        } catch (Throwable t) {
            Logs.error(t, TAG, "detectBLECharacteristics");
        }
        return 0;
    }

    @SuppressLint("MissingPermission")
    public static String getName(BluetoothDevice bluDevice) {
        if (null != bluDevice) {
            try {
                // A null device, or any throwable from the platform call, gives null, so callers
                // must handle a missing name.
                return bluDevice.getName();
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    @SuppressLint("MissingPermission")
    public static int getBondState(BluetoothDevice bluetoothDevice) {
        try {
            // Any throwable, including one from a null argument, gives 0. That matches none of
            // BOND_NONE, BOND_BONDING or BOND_BONDED, so bondState(0) yields UNKNOWN.
            return bluetoothDevice.getBondState();
        } catch (Throwable e) {
            return 0;
        }
    }

    @SuppressLint("MissingPermission")
    public static DevInfo of(BluetoothDevice bluDevice, boolean ble) {
        String name = Bluetooth.getName(bluDevice);
        DevInfo dev = new DevInfo();
        dev.setType(ConnectType.BLU);
        // bluDevice must not be null: getName above tolerates null, but getAddress is called
        // directly here.
        dev.setAddress(bluDevice.getAddress());
        // The name stays unset when it is blank or the literal text null. Otherwise BLE entries
        // get a suffix: Pad with ble true becomes Pad(BLE).
        if (Strs.isNotBlank(name) && !"null".equals(name)) {
            dev.setName(ble ? name + "(BLE)" : name);
        }
        return dev;
    }

    private int mappingServiceUUID(UUID uuid) {
        return 0;
    }

    private void analyzeServices(List<BluetoothGattService> services) {
        // 遍历所有服务
        for (BluetoothGattService service : services) {
            if (service.getUuid().equals(HEART_RATE_SERVICE)) {
                // 处理心率服务
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(
                        UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb")); // Heart Rate Measurement
                if (characteristic != null) {
                    characteristic.getProperties();
                }
            }
        }
    }

    public static boolean isSupportProfileProxy(BluetoothAdapter adapter) {
        if (null == adapter) {
            return false;
        }
        // True only for a non-null adapter on Android 9 (API 28) or later, the level where
        // BluetoothHidDevice exists; connect and disconnect use the same version gate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return true;
        }
        return false;
    }

    @SuppressLint("MissingPermission")
    public static void setName(Activity mActivity, BluetoothAdapter bluetoothAdapter, String name) {
        // Without BLUETOOTH_CONNECT granted the rename is skipped silently, and the caller gets no
        // result either way.
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
            bluetoothAdapter.setName(name);
        }
    }

    /**
     * <pre>
     * {@link BluetoothAdapter#SCAN_MODE_NONE}                    //Indicates that both inquiry scan and page scan are disabled on the local Bluetooth adapter. Therefore this device is neither discoverable nor connectable from remote Bluetooth devices.
     * {@link BluetoothAdapter#SCAN_MODE_CONNECTABLE}             //Indicates that inquire scan is disabled, but page scan is enabled on the local Bluetooth adapter. Therefore this device is not discoverable from remote Bluetooth devices, but is connectable from remote devices that have previously discovered this device.
     * {@link BluetoothAdapter#SCAN_MODE_CONNECTABLE_DISCOVERABLE} //Indicates that both inquiry scan and page scan are enabled on the local Bluetooth adapter. Therefore this device is both discoverable and connectable from remote Bluetooth devices.
     *
     * BluetoothAdapter
     *     setScanMode(int mode, int duration)
     *     getScanMode()
     *     getDiscoverableTimeout()
     * </pre>
     */
    @SuppressLint("MissingPermission")
    public static boolean setScanMode(BluetoothAdapter btAdapter) {
        try {
            // Public methods are searched by name. The first setScanMode seen with more than one
            // parameter is invoked with connectable-discoverable mode and 100_000 as the second
            // argument. True only means that invoke returned without throwing.
            for (Method method : BluetoothAdapter.class.getMethods()) {
                if ("setScanMode".equals(method.getName())) {
                    if (method.getParameterCount() > 1) {
                        method.invoke(btAdapter, BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE, 100_000);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Logs.error(e, TAG, "setScanMode");
        }
        // False when no matching public method exists or the reflective call throws.
        return false;
    }

    /**
     * @param adapter   adapter
     * @param dsvcClass Device Service Class
     */
    @SuppressLint("MissingPermission")
    public static boolean setDeviceClass(BluetoothAdapter adapter, int dsvcClass) {
        try {
            // getMethod looks up a public setDeviceClass(int) on the adapter's runtime class. A
            // missing method, refused access or an exception from the call all end as false.
            Method method = adapter.getClass().getMethod("setDeviceClass", Integer.TYPE);
            method.invoke(adapter, dsvcClass);
            return true;
        } catch (Throwable e) {
            Logs.error(e, TAG, "setDeviceClass");
            return false;
        }
    }

    public static void setBluetoothClass(BluetoothAdapter adapter) {
        try {
            // A BluetoothClass is built through its non-public int constructor, made accessible,
            // from the fixed value below and passed to setBluetoothClass. Nothing is returned, so
            // failure shows only in the log.
            Method setBluetoothClassMethod = BluetoothAdapter.class.getMethod("setBluetoothClass", BluetoothClass.class);
            Constructor<?> btClassConstructor = BluetoothClass.class.getDeclaredConstructor(int.class);
            btClassConstructor.setAccessible(true);
            BluetoothClass bComputer = (BluetoothClass) btClassConstructor.newInstance(0x05050000);
            setBluetoothClassMethod.invoke(adapter, bComputer);
            Logs.debug(TAG, "setBluetoothClass OK");
        } catch (Exception e) {
            Logs.error(e, TAG, "setBluetoothClass");
        }
    }

    public static void setBluetoothClassCompat(int bluetoothClass) {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

            // From Android 12 the setter is looked up with an int parameter. Below that it takes a
            // BluetoothClass, which must first be built through the hidden int constructor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // 适用于 SDK 31 及以上的创建方法
                Method setBluetoothClassMethod = BluetoothAdapter.class.getDeclaredMethod("setBluetoothClass", int.class);
                setBluetoothClassMethod.setAccessible(true);
                setBluetoothClassMethod.invoke(adapter, bluetoothClass);
            } else {
                // 适用于 SDK 30 及以下的创建方法
                // 获取 BluetoothClass 的隐藏构造函数
                Method setBluetoothClassMethod = BluetoothAdapter.class.getDeclaredMethod("setBluetoothClass", BluetoothClass.class);
                Constructor<?> btClassConstructor = BluetoothClass.class.getDeclaredConstructor(int.class);
                btClassConstructor.setAccessible(true);

                BluetoothClass bClass = (BluetoothClass) btClassConstructor.newInstance(bluetoothClass);
                setBluetoothClassMethod.invoke(adapter, bClass);
            }
        } catch (Exception e) {
            // Every reflective failure ends in this log line with no result to the caller. That
            // includes a null default adapter, since invoking an instance method on null throws.
            Log.e("Bluetooth", "Set class failed: " + Strs.getStackTrace(e));
        }
    }

    @SuppressLint("MissingPermission")
    private static boolean setNative(BluetoothHidDevice hidDevice, BluetoothHidDeviceAppSdpSettings sdp, byte[] descriptor) {
        try {
            {
                Method setNativeMethod = null;
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    setNativeMethod = hidDevice.getClass().getMethod("setNative",
                            BluetoothHidDeviceAppSdpSettings.class, String.class, String.class, Integer.TYPE, byte[].class);
                }
                if (null != setNativeMethod) {
                    setNativeMethod.invoke(hidDevice, sdp, null, null, 0, descriptor);
                    return true;
                }
            }
        } catch (Throwable e) {
            Logs.error(e, TAG, "setDeviceClass");
        }
        return false;
    }


    public static boolean shouldShowRequestPermissionRationale(Activity mActivity) {
        // True as soon as any required scan permission needs a rationale; an empty permission
        // array gives false.
        String[] permissions = Permissions.getRequiredBluetoothScanPermissions();
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission)) {
                return true;
            }
        }
        return false;
    }

    @SuppressLint("MissingPermission")
    public static boolean connect(Activity mActivity, BluetoothHidDevice hidDevice, BluetoothDevice bluetoothDevice) {
        try {
            // Null arguments or an OS below Android 9 skip everything and return false. With a
            // null activity the permission check is skipped and the HID calls run directly.
            if (null != bluetoothDevice && null != hidDevice && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (null != mActivity) {
                    if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        Logs.info(TAG, "Unauthorized permission.BLUETOOTH_CONNECT");
                        return false;
                    }
                }
                List<BluetoothDevice> connectedDevices = hidDevice.getConnectedDevices();
                // A host that is already connected counts as success, and connect is not called
                // again.
                if (null != connectedDevices && connectedDevices.contains(bluetoothDevice)) {
                    Logs.debug(TAG, "BluetoothDevice(%s) Already connected", bluetoothDevice.getName());
                    return true;
                }
                // The result is what hidDevice.connect reports. Any exception on the way, such as
                // a permission error, is logged and gives false.
                return hidDevice.connect(bluetoothDevice);
            }
        } catch (Throwable e) {
            Logs.error(e, TAG, "connect");
        }
        return false;
    }

    public static boolean disconnect(Activity mActivity, BluetoothHidDevice hidDevice, BluetoothDevice bluetoothDevice) {
        try {
            if (null != hidDevice && null != bluetoothDevice && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (null != mActivity) {
                    if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
                int state = hidDevice.getConnectionState(bluetoothDevice);
                // Only connected or connecting links are torn down. Every other state already
                // counts as disconnected, so true is returned without a call.
                if (BluetoothProfile.STATE_CONNECTED == state || BluetoothProfile.STATE_CONNECTING == state) {
                    return hidDevice.disconnect(bluetoothDevice);
                }
                return true;
            }
        } catch (Throwable e) {
            Logs.error(e, TAG, "disconnect");
        }
        return false;
    }

    public static void requestDiscoverableHIDDevice(Activity mActivity, long lastAuthorizedDiscoverableMs, OnActivityResultListener listener) {
        // A grant from the last 120_000 ms is reused. With lastAuthorizedDiscoverableMs 90_000 ms
        // in the past, 90_000 < 120_000, so the listener gets RESULT_OK at once and no dialog is
        // shown. The request below sets no duration, so the platform default of 120 seconds
        // applies.
        if (System.currentTimeMillis() - lastAuthorizedDiscoverableMs < 120_000) {
            if (null != listener) {
                listener.onResult(Activity.RESULT_OK, null);
            }
            return;
        }
        Intent discoverable = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        Activities.startForResult(mActivity, discoverable, RequestCode.BLU_HID_DISCOVERABLE, listener);
    }

    @SuppressLint("MissingPermission")
    public static void getBluetoothDevice(String address, Callback<BluetoothDevice> cb) {
        try {
            // An invalid address makes getRemoteDevice throw, and a missing default adapter makes
            // the call fail. Either way the callback receives null instead of a device.
            Trys.run(cb, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
        } catch (Throwable e) {
            Trys.run(cb, null);
        }
    }

    public static void call(BluDeviceStateListener listener, BluetoothDevice device, int state) {
        if (null != listener) {
            try {
                // A null listener is a no-op, and exceptions from the listener are logged instead
                // of being thrown back into the caller, such as the pairing receiver.
                listener.onStateChange(device, state);
            } catch (Throwable e) {
                Logs.error(e, TAG, "call");
            }
        }
    }

    @SuppressLint({"MissingPermission", "UnspecifiedRegisterReceiverFlag"})
    public static BroadcastReceiver registerPairReceiver(Context context, BluetoothDevice bluDevice, BluDeviceStateListener listener) {
        try {
            // The address is captured once and compared with each broadcast, because
            // ACTION_BOND_STATE_CHANGED arrives for every device whose bond state changes.
            final String macAddress = bluDevice.getAddress();
            BroadcastReceiver pairReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if (null != device && macAddress.equals(device.getAddress())) {
                            int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                            // BONDED and NONE are end states, so the receiver removes itself on
                            // either one, while BONDING keeps it registered. Every matching state,
                            // end states included, is still passed to the listener.
                            if (BluetoothDevice.BOND_BONDED == bondState) {
                                context.unregisterReceiver(this);
                            } else if (BluetoothDevice.BOND_NONE == bondState) {
                                context.unregisterReceiver(this);
                            }
                            Bluetooth.call(listener, device, bondState);
                        }
                    }
                }
            };
            // The receiver is registered before createBond so that the first state change of this
            // bond is not missed.
            context.registerReceiver(pairReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
            try {
                bluDevice.createBond();
            } catch (Throwable e) {
                // If createBond throws, the receiver is removed before rethrowing, so the outer
                // catch reports the failure without leaving it registered.
                context.unregisterReceiver(pairReceiver);
                throw e;
            }
            return pairReceiver;
        } catch (Throwable e) {
            Logs.error(e, TAG, "registerPairReceiver");
            // Any failure, including a null device, is passed to the listener as -500, and null is
            // returned instead of a receiver.
            Bluetooth.call(listener, bluDevice, -500);
        }
        return null;
    }

    public static String deviceType(int type) {
        // Maps the platform device-type constants to short labels. Any other value, such as
        // DEVICE_TYPE_UNKNOWN, gives unknown.
        if (BluetoothDevice.DEVICE_TYPE_CLASSIC == type) {
            return "classic";
        }
        if (BluetoothDevice.DEVICE_TYPE_LE == type) {
            return "le";
        }
        if (BluetoothDevice.DEVICE_TYPE_DUAL == type) {
            return "dual";
        }
        return "unknown";
    }

    public static String bondState(int state) {
        // Any value outside the three bond constants, such as the 0 from getBondState or the -1
        // default read by the pairing receiver, gives UNKNOWN.
        if (BluetoothDevice.BOND_BONDED == state) {
            return "BONDED";
        }
        if (BluetoothDevice.BOND_BONDING == state) {
            return "BONDING";
        }
        if (BluetoothDevice.BOND_NONE == state) {
            return "NONE";
        }
        return "UNKNOWN";
    }

    public static void checkAndRequestPermissions(Activity mActivity, OnPermissionGrantListener listener) {
        // Runs the same permission check as requestPermissionsAndEnableSwitch, without the enable
        // step that follows it.
        Permissions.checkBluetoothScanAndConnectPermissions(mActivity, listener);
    }

    public static void requestPermissionsAndEnableSwitch(String logTag, Activity mActivity, Callback<Boolean> okCallback) {
        // Checks run in order: permissions, then adapter presence, then enabled state. The
        // callback gets false on denial or when there is no adapter, and true at once when
        // Bluetooth is already on.
        Permissions.checkBluetoothScanAndConnectPermissions(mActivity, (granted, requiredPermissions, grantResult) -> {
            if (!granted) {
                Logs.debug(logTag, "request bluetooth scan and connect permission denied");
                Trys.run(okCallback, false);
                return;
            }
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            if (null == btAdapter) {
                Trys.run(okCallback, false);
                return;
            }
            if (btAdapter.isEnabled()) {
                Trys.run(okCallback, true);
                return;
            }
            try {
                // Below Android 12 a direct enable() is tried first. From Android 12, or when
                // enable() returns false or throws, control falls through to the system enable
                // prompt. The log shows both the returned value and isEnabled() at that moment,
                // which can differ while the adapter is still turning on.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    boolean enable = btAdapter.enable();
                    Logs.info(logTag, "requestPermissionsAndEnableSwitch, enable: %b, actual: %b", enable, btAdapter.isEnabled());
                    if (enable) {
                        Trys.run(okCallback, true);
                        return;
                    }
                } else {
                    Logs.debug(logTag, "build.version: %s", Build.VERSION.SDK_INT);
                }
            } catch (Throwable err) {
                Logs.info(logTag, "requestPermissionsAndEnableSwitch, failed to enable: %s", err.getMessage());
            }
            enable(mActivity, okCallback);
        });
    }

    public static void enable(Activity mActivity, Callback<Boolean> okCallback) {
        try {
            // The callback gets true only when the system dialog returns RESULT_OK. If launching
            // the dialog throws, false is delivered here instead.
            Activities.startForResult(mActivity, new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), RequestCode.ENABLE_BT, (resultCode, data) -> Trys.run(okCallback, resultCode == Activity.RESULT_OK));
        } catch (Throwable e) {
            Logs.error(e, TAG, "enable");
            Trys.run(okCallback, false);
        }
    }

    public static void setClass(BluetoothDevice bluDevice) {
    }
}
