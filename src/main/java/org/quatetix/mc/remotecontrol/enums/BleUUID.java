/*
 * Display labels and string UUIDs for standard Bluetooth LE services, characteristics and the
 * notification-enable descriptor. Each UUID is written in the 128-bit form built on the Bluetooth
 * base UUID.
 */
package org.quatetix.mc.remotecontrol.enums;

public enum BleUUID {
   SERVICE_GATT("GATT服务", "00001801-0000-1000-8000-00805f9b34fb"),
   SERVICE_GAP("GAP服务", "00001800-0000-1000-8000-00805f9b34fb"),
   SERVICE_BATTERY("电池服务", "0000180f-0000-1000-8000-00805f9b34fb"),
   SERVICE_HTTP_PROXY("HTTP代理", "00001823-0000-1000-8000-00805f9b34fb"),
   CHARA_APPEARANCE("Appearance", "00002a01-0000-1000-8000-00805f9b34fb"),
   CHARA_HTTP_STATUS_CODE("HTTP Status Code", "00002aa6-0000-1000-8000-00805f9b34fb"),
   CHARS_GATT_STATUS_CHANGE("状态变化", "00002a05-0000-1000-8000-00805f9b34fb"),
   DESCRIPTOR_ENABLE_NOTIFICATION("启用通知", "00002902-0000-1000-8000-00805f9b34fb"),
   LAST("", "");
   /**
    * This field is separate from Enum.name(): getName returns the label here, while name() still
    * returns the constant's identifier.
    */
   private final String name;
   private final String uuid;

   BleUUID(String name, String uuid) {
      this.name = name;
      this.uuid = uuid;
   }

   public String getName() {
      return name;
   }

   public String uuid() {
      return uuid;
   }
}
