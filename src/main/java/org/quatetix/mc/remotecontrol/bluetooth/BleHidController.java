/*
 * Connects to a BLE device over GATT and writes HID input reports to it. connectDevice opens the
 * link, and once it is connected the callback starts service discovery. After discovery it queues
 * a device-name read, the status-change notification enable and the HID protocol-mode write, then
 * keeps the report characteristic. The send methods build mouse and keyboard report bytes and
 * queue writes of that characteristic, and reports are dropped until it is set. All GATT
 * operations go through one queue so only one is in flight, and each read or write callback starts
 * the next.
 */
package org.quatetix.mc.remotecontrol.bluetooth;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.quatetix.mc.remotecontrol.enums.BleUUID;
import org.quatetix.mc.remotecontrol.utils.Lists;
import org.quatetix.mc.remotecontrol.utils.Logs;

@SuppressLint("MissingPermission")
public class BleHidController {
    private static final String TAG = "";
    /**
     * BleScanner also uses this to build its HID scan filter.
     */
    public static final UUID HID_SERVICE = UUID.fromString("");
    public static final UUID REPORT_CHAR = UUID.fromString("");
    public static final UUID PROTOCOL_MODE = UUID.fromString("");

    private final Context mContext;
    /**
     * Replaced on each connectDevice; queued operations read it when they run, not when they are
     * queued.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * Stays null until discovery finds the HID service with this characteristic; sendReport drops
     * reports while it is null.
     */
    private BluetoothGattCharacteristic mReportCharacteristic;
    /**
     * Caches a successful check only, so once granted it is never checked again, while a denial is
     * checked again on every call.
     */
    private boolean hasConnectPermission = false;
    // GATT runs one operation at a time: the next one is started when the last has completed
    private final Queue<BooleanSupplier> mGattOps = new ArrayDeque<>();
    /**
     * True while a started GATT operation is waiting for its callback; guarded, with mGattOps, by
     * this object's monitor.
     */
    private boolean mGattBusy = false;

    public BleHidController(Context context) {
        this.mContext = context;
    }

    /**
     * The BLUETOOTH_CONNECT runtime permission exists only on API 31 (S) and up, so older systems
     * always pass.
     */
    private boolean hasConnectPermission() {
        if (!hasConnectPermission) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT)
                    != PackageManager.PERMISSION_GRANTED) {
                Logs.info(TAG, "Required BLUETOOTH_CONNECT permission");
                return false;
            }
            hasConnectPermission = true;
        }
        return true;
    }

    // 1. 连接蓝牙设备
    public void connectDevice(BluetoothDevice device) {
        // Without the permission the call silently does nothing.
        if (hasConnectPermission()) {
            if (mBluetoothGatt != null) {
                // Closing the old client first means only one GATT client is open for this
                // controller.
                mBluetoothGatt.close();
            }
            // Operations left from the old link would wait forever for a callback that never
            // comes, so the queue is emptied and the busy flag reset before the new connection.
            synchronized (this) {
                mGattOps.clear();
                mGattBusy = false;
            }
            // autoConnect false makes one direct attempt, and TRANSPORT_LE forces LE on dual-mode
            // devices.
            mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        }
    }

    // 3. 发现HID服务
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // Only a change to STATE_CONNECTED triggers anything; other states are just logged.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            var services = gatt.getServices();
            Logs.debug(TAG, "onConnectionStateChange(1): status: %d, newState: %d, connected: %b, services: %d",
                    status, newState, newState == BluetoothProfile.STATE_CONNECTED,
                    Lists.size(services));
            print("onConnectionStateChange(2)", gatt);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (hasConnectPermission()) {
                    // The results arrive in onServicesDiscovered.
                    gatt.discoverServices();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            var services = gatt.getServices();
            Logs.debug(TAG, "onServicesDiscovered(1): status: %d, services: %d", status, Lists.size(services));
            print("onServicesDiscovered(2)", gatt);
            // Because these all go through the queue, the name read, the notification enable and
            // the protocol-mode write run in this order, each after the one before has completed.
            gapService(gatt);
            gattService(gatt);
            hidService(gatt);

            // Only logs the characteristics it walks; its return value is not used.
            findWriteCharacteristic(gatt);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Logs.debug(TAG, "onCharacteristicRead: chara: %s, status: %d, value: %s",
                    characteristic.getUuid().toString(), status, characteristic.getStringValue(0));
            // Every read completion, successful or not, releases the queue for the next operation.
            nextGattOp();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Report writes complete here too, so each queued report waits for the previous one.
            nextGattOp();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            nextGattOp();
        }

        // Without the HID service, mReportCharacteristic stays null and all sends are dropped.
        private void hidService(BluetoothGatt gatt) {
            BluetoothGattService hidService = gatt.getService(HID_SERVICE);
            Logs.debug(TAG, "", hidService != null);
            if (hidService != null) {
                setupHidCharacteristics(hidService);
            }
        }

        private void gapService(BluetoothGatt gatt) {
            BluetoothGattService gapService = gatt.getService(UUID.fromString(""));
            Logs.debug(TAG, "gapService(设备名称): %b", gapService != null);
            if (gapService != null) {
                BluetoothGattCharacteristic nameChar = gapService.getCharacteristic(UUID.fromString(""));
                // A missing name characteristic only skips the read; the rest of setup goes on.
                if (nameChar != null) {
                    // the name is logged by onCharacteristicRead once the read has completed
                    queueGattOp(() -> gatt.readCharacteristic(nameChar));
                }
            }
        }

        /**
         * 监听Service状态变化
         */
        private void gattService(BluetoothGatt gatt) {
            BluetoothGattService gattService = gatt.getService(UUID.fromString(BleUUID.SERVICE_GATT.uuid()));
            Logs.debug(TAG, "gattService(服务变更): %b", gattService != null);
            if (gattService != null) {
                // enableGattStatusChangedNotify returns false when nothing was started, which lets
                // nextGattOp move straight on instead of waiting.
                queueGattOp(() -> BleService.enableGattStatusChangedNotify(gatt));
            }
        }

        // Walks every service except battery and logs each characteristic with its write property.
        // For the appearance characteristic it also logs the value from BleService.readAppearance.
        private BluetoothGattCharacteristic findWriteCharacteristic(BluetoothGatt gatt) {
            List<BluetoothGattService> services = gatt.getServices();
            if (Lists.isNotEmpty(services)) {
                for (BluetoothGattService service : services) {
                    // Compared ignoring case, so the match does not depend on the letter case of
                    // the BleUUID string.
                    var batteryService = BleUUID.SERVICE_BATTERY.uuid().equalsIgnoreCase(service.getUuid().toString());
                    if(batteryService) {
                        continue;
                    }
                    var characteristics = service.getCharacteristics();
                    // A null characteristic list is treated as empty.
                    int size = characteristics == null ? 0 : characteristics.size();

                    for (int i = 0; i < size; i++) {
                        var characteristic = characteristics.get(i);
                        boolean write = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0;
                        Logs.debug(TAG, "findWriteCharacteristic: service: %s, i: %d, chara: %s, write: %b",
                                service.getUuid().toString(), i, characteristic.getUuid().toString(), write);

                        // 检查Characteristic属性
                        if (characteristic.getUuid().toString().equals(BleUUID.CHARA_APPEARANCE.uuid())) {
                            Logs.debug(TAG, "findWriteCharacteristic=====================");
                            Logs.debug(TAG, "findWriteCharacteristic: service: %s, i: %d, chara: %s, appearance: %d",
                                    service.getUuid().toString(), i, characteristic.getUuid().toString(),
                                    BleService.readAppearance(gatt));
                        } else if (characteristic.getUuid().equals(UUID.fromString(BleUUID.CHARA_HTTP_STATUS_CODE.uuid()))) {
                        }
                    }
                }
            }
            return null;
        }
    };

    /**
     * Logs each discovered service UUID under the given title; it logs nothing when the list is
     * null or empty.
     */
    private void print(String title, BluetoothGatt gatt) {
        List<BluetoothGattService> services = gatt.getServices();
        if (Lists.isNotEmpty(services)) {
            for (BluetoothGattService service : services) {
                Logs.debug(TAG, "%s: service: %s", title, service.getUuid().toString());
            }
        }
    }

    // 4. 配置HID特征
    private void setupHidCharacteristics(BluetoothGattService hidService) {
        if (hasConnectPermission()) {
            BluetoothGattCharacteristic protocolChar = hidService.getCharacteristic(PROTOCOL_MODE);
            if (protocolChar != null) {
                queueGattOp(() -> {
                    // In HID over GATT, protocol mode 1 selects Report Protocol (0 is Boot). The
                    // value is set inside the operation so it is in place just before the write.
                    protocolChar.setValue(new byte[]{0x01});
                    return mBluetoothGatt.writeCharacteristic(protocolChar);
                });
            }

            mReportCharacteristic = hidService.getCharacteristic(REPORT_CHAR);
        }
    }

    /**
     * Key codes that callers pass to sendKeyPress.
     */
    public static class HidKeys {
        public static final int KEY_ENTER = 0x28;
        public static final int KEY_BACK = 0x29;
        public static final int KEY_MENU = 0x65;
        public static final int KEY_HOME = 0x4A;
        public static final int KEY_UP = 0x52;
        public static final int KEY_DOWN = 0x51;
        public static final int KEY_LEFT = 0x50;
        public static final int KEY_RIGHT = 0x4F;
    }

    // ======[ 发送鼠标移动 ]======
    public void sendMouseMove(int x, int y) {
        byte[] report = new byte[4];
        report[0] = 0x01;
        // The cast keeps only the low 8 bits, so values outside the range wrap: for example, 200
        // becomes -56.
        report[1] = (byte) x; // X轴移动（-127~127）
        report[2] = (byte) y; // Y轴移动（-127~127）
        report[3] = 0x00;     // 滚轮

        sendReport(report);
    }

    // ======[ 发送鼠标点击 ]======
    public void sendLeftClick() {
        sendReport(new byte[]{});
        sendReport(new byte[]{});
    }

    // ======[ 发送键盘按键 ]======
    public void sendKeyPress(int keyCode) {
        // Bytes 1 and 3 to 7 stay zero, so KEY_ENTER gives {0x00, 0x00, 0x28, 0, 0, 0, 0, 0}.
        byte[] report = new byte[8];
        report[0] = 0x00;      // 控制键（01=左Ctrl, 02=左Shift等）
        report[2] = (byte) keyCode; // 按键代码（KEY_ENTER等）

        sendReport(report);
        // 额外发送一个不含按键代码的包，模拟按键松开
        byte[] emptyReport = new byte[8];
        emptyReport[0] = 0x00;
        // Both reports are queued, so the release is written only after the press write has
        // completed.
        sendReport(emptyReport);
    }

    // 统一发送命令
    private void sendReport(byte[] reportData) {
        // Reports are silently dropped without the permission or before discovery has set the
        // report characteristic.
        if (hasConnectPermission()) {
            if (mReportCharacteristic != null) {
                // The characteristic object is shared by all queued reports, so its value is set
                // inside the operation; setting it when queuing would let a later report overwrite
                // it before this write ran.
                queueGattOp(() -> {
                    mReportCharacteristic.setValue(reportData);
                    return mBluetoothGatt.writeCharacteristic(mReportCharacteristic);
                });
            }
        }
    }

    // op returns whether it started a GATT operation, whose callback then starts the next one
    private synchronized void queueGattOp(BooleanSupplier op) {
        // Synchronized with nextGattOp because sends come from the caller's thread while
        // completions arrive on the GATT callback thread.
        mGattOps.add(op);
        if (!mGattBusy) {
            nextGattOp();
        }
    }

    /**
     * Clears the busy flag, then polls operations until one reports it started. Operations that
     * return false are dropped: for a queue [A returns false, B returns true], A is discarded, B
     * starts, and the loop stops with busy true.
     */
    private synchronized void nextGattOp() {
        mGattBusy = false;
        while (!mGattBusy && !mGattOps.isEmpty()) {
            mGattBusy = mGattOps.poll().getAsBoolean();
        }
    }

    public void destroy() {
        // Does nothing if connectDevice never created a client.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
        }
    }
}
