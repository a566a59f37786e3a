/*
 * Request codes for Android permission and activity-result calls, each paired with the permission
 * it asks for. The permission requests are numbered in the 1000s, while codes from 2000 up carry
 * no permission.
 */
package org.quatetix.mc.remotecontrol.enums;

import android.Manifest;

public enum RequestCode {
   READ_EXTERNAL_STORAGE(1000, Manifest.permission.READ_EXTERNAL_STORAGE),
   CAMERA(1010, Manifest.permission.CAMERA),
   BLUETOOTH_ALL(1020, Manifest.permission.BLUETOOTH),
   BLUETOOTH_SCAN(1021, Manifest.permission.BLUETOOTH_SCAN),
   BLUETOOTH_CONNECT(1022, Manifest.permission.BLUETOOTH_CONNECT),
   TRANSMIT_IR(1030, Manifest.permission.TRANSMIT_IR),
   SELECT_FILE(2000, ""),
   ENABLE_BT(2010, ""),
   SCAN_QR(3010, ""),
   RADAR_DEV(3020, ""),
   BLU_HID_DISCOVERABLE(4010, ""),
   ;
   private final int code;
   private final String permission;

   RequestCode(int code, String permission) {
      this.code = code;
      this.permission = permission;
   }

   /**
    * Linear search by numeric code, so a result callback can map its int back to a constant. An
    * unknown code returns null, which callers must check.
    */
   public static RequestCode of(int value) {
      for (var code : values()) {
         if (code.getCode() == value) return code;
      }
      return null;
   }

   public int getCode() {
      return code;
   }

   public String getPermission() {
      return permission;
   }
}
