/*
 * Static GATT helpers for services looked up by BleUUID: reading the appearance value as an int,
 * and enabling notifications on the GATT status-change and HTTP status code characteristics.
 * Enabling turns on local notification delivery and writes the enable value to the
 * characteristic's descriptor. Lookups use getService, so services must have been discovered
 * first, and a missing service, characteristic or descriptor makes a helper do nothing.
 */
package org.quatetix.mc.remotecontrol.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

import org.quatetix.mc.remotecontrol.enums.BleUUID;
import org.quatetix.mc.remotecontrol.utils.Logs;

@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class BleService {
    private static final String TAG = "";

    // Returns 0 when the GAP service is missing, or in any case where readIntCharacteristic
    // returns 0.
    public static int readAppearance(BluetoothGatt bluetoothGatt) {
        int appearance = 0;
        BluetoothGattService gapService = bluetoothGatt.getService(UUID.fromString(BleUUID.SERVICE_GAP.uuid()));
        if (gapService != null) {
            BluetoothGattCharacteristic appearanceCharacteristic = gapService.getCharacteristic(UUID.fromString(BleUUID.CHARA_APPEARANCE.uuid()));
            appearance = BleService.readIntCharacteristic(bluetoothGatt, appearanceCharacteristic);
        }
        return appearance;
    }

    /**
     * 启用GATT服务变更通知
     * @return whether the descriptor write was started; its result comes in onDescriptorWrite
     */
    public static boolean enableGattStatusChangedNotify(BluetoothGatt bluetoothGatt) {
        // Logging only; it does not affect the result.
        Logs.debug("BleService", "enableGattStatusChangedNotify: %s, %b",
                UUID.fromString(BleUUID.SERVICE_GATT.uuid()).toString(),
                BleUUID.SERVICE_GATT.uuid().equals(""));
        BluetoothGattService gattService = bluetoothGatt.getService(UUID.fromString(BleUUID.SERVICE_GATT.uuid()));
        if(gattService != null) {
            BluetoothGattCharacteristic gattCharateristic = gattService.getCharacteristic(UUID.fromString(BleUUID.CHARS_GATT_STATUS_CHANGE.uuid()));
            if(gattCharateristic != null) {
                // The local setting only routes incoming notifications to the callback; the
                // descriptor write below asks the remote device to send them, and both are needed.
                bluetoothGatt.setCharacteristicNotification(gattCharateristic, true);
                BluetoothGattDescriptor descriptor = gattCharateristic.getDescriptor(UUID.fromString(BleUUID.DESCRIPTOR_ENABLE_NOTIFICATION.uuid()));
                if(descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    // The write is asynchronous, which is why BleHidController queues this and
                    // waits for onDescriptorWrite.
                    return bluetoothGatt.writeDescriptor(descriptor);
                }
            }
        }
        // False when the service, characteristic or descriptor is missing, so a caller's queue
        // does not wait for a callback.
        return false;
    }

    // Same steps as enableGattStatusChangedNotify, but the writeDescriptor result is ignored and
    // nothing is returned.
    public static void enableHttpStatusNotify(BluetoothGatt bluetoothGatt) {
        BluetoothGattService httpService = bluetoothGatt.getService(UUID.fromString(BleUUID.SERVICE_HTTP_PROXY.uuid()));
        if(httpService != null) {
            BluetoothGattCharacteristic httpCharateristic = httpService.getCharacteristic(UUID.fromString(BleUUID.CHARA_HTTP_STATUS_CODE.uuid()));
            if(httpCharateristic != null) {
                bluetoothGatt.setCharacteristicNotification(httpCharateristic, true);
                BluetoothGattDescriptor descriptor = httpCharateristic.getDescriptor(UUID.fromString(BleUUID.DESCRIPTOR_ENABLE_NOTIFICATION.uuid()));
                if(descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    bluetoothGatt.writeDescriptor(descriptor);
                }
            }
        }
    }


    /**
     * 读取整型值
     * @return 读取不成功返回 0
     */
    public static int readIntCharacteristic(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic) {
        // Decodes FORMAT_UINT16, a little-endian unsigned 16-bit value at offset 0. A null
        // argument, a read that did not start, or any throwable (which is logged) gives 0.
        try {
            if(bluetoothGatt != null
                    && characteristic != null
                    && bluetoothGatt.readCharacteristic(characteristic)) {
                return characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
            }
        } catch (Throwable e) {
            Logs.error(e, TAG, "readIntCharacteristic");
        }
        return 0;
    }
}
