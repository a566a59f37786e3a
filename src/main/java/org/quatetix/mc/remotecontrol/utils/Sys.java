/*
 * Reports device identity for the app: Android ID, manufacturer, model and SDK level, plus the
 * Wi-Fi MAC address. The MAC is looked up at most once per process and kept in a static field. It
 * comes first from WifiManager, and when that yields the hidden placeholder or nothing, from the
 * hardware address of the "wlan0" network interface.
 */
package org.quatetix.mc.remotecontrol.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.blankj.utilcode.util.DeviceUtils;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.quatetix.mc.remotecontrol.RCApplication;

public class Sys {
    private static final String TAG = "【Sys】";

    /**
     * Null means the MAC has not been looked up yet; after the first call it holds the result, ""
     * included, so a failed lookup is not retried.
     */
    private static String WLAN_MAC;

    /**
     * 返回设备的 Android ID
     */
    public static String getDevId() {
        try {
            // Any failure in the utility call results in an empty string.
            return DeviceUtils.getAndroidID();
        } catch (Throwable ignored) {
        }
        return "";
    }

    /**
     * 设备厂商及型号
     */
    public static String getDevName() {
        // Example shape: "Maker(Model)_30".
        return Build.MANUFACTURER + "(" + Build.MODEL + ")_" + Build.VERSION.SDK_INT;
    }

    public static String getWlanMac() {
        try {
            if (WLAN_MAC == null) {
                WifiManager wifiManager = (WifiManager) RCApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                String mac = wifiInfo == null ? "" : wifiInfo.getMacAddress();

                // 系统隐藏真实 MAC 时返回的默认值
                if ("02:00:00:00:00:00".equals(mac)) {
                    mac = "";
                }

                if (Strs.isBlank(mac)) {
                    mac = getWlanMacAddress();
                }

                WLAN_MAC = mac;
            }
        } catch (Throwable e) {
            Logs.info(TAG, "getWlanMac: %s", e.getMessage());
            // A failure caches "" so later calls return at once without retrying.
            WLAN_MAC = "";
        }
        return WLAN_MAC;
    }

    private static String getWlanMacAddress() {
        try {
            List<NetworkInterface> ns = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface n : ns) {
                // Only the interface named "wlan0" is used, compared without regard to case; an
                // interface with no hardware address is skipped.
                if ("wlan0".equalsIgnoreCase(n.getName())) {
                    byte[] macBytes = n.getHardwareAddress();
                    if (macBytes == null || macBytes.length <= 0) {
                        continue;
                    }

                    StringBuilder mac = new StringBuilder();
                    for (byte bt : macBytes) {
                        // Each byte is printed as two uppercase hex digits with a trailing colon;
                        // for a byte argument, a negative value prints as its unsigned form, so -1
                        // gives "FF".
                        mac.append(String.format("%02X:", bt));
                    }
                    if (mac.length() > 0) {
                        // Drops the colon after the last byte, giving the form
                        // "AA:BB:CC:DD:EE:FF".
                        mac.deleteCharAt(mac.length() - 1);
                    }

                    return mac.toString();
                }
            }
        } catch (Throwable e) {
            Logs.info(TAG, "getWlanMacAddress: %s", e.getMessage());
        }
        return "";
    }

}
