/*
 * Checks Android runtime permissions, builds and reads permission result arrays, and picks the
 * Bluetooth permissions for the running API level. The Bluetooth check and the Bluetooth request
 * both take their list from getRequiredBluetoothScanPermissions, so they always cover the same
 * set. The result helpers read int arrays that line up index by index with the requested
 * permission names.
 */
package org.quatetix.mc.remotecontrol.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.Arrays;

import org.quatetix.mc.remotecontrol.common.OnPermissionGrantListener;
import org.quatetix.mc.remotecontrol.enums.RequestCode;

public class Permissions {

    public static boolean hasPermissions(Context context, String[] permissions) {
        // A null list counts as not granted, while an empty array skips the loop and returns true.
        if (permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static int[] newGrantedAllFor(String[] permissions) {
        // Builds a result array as if every permission had been granted, one entry per name. A
        // null list gives an empty array, which isGrantedAll then reads as not granted.
        int[] grantResults = new int[permissions == null ? 0 : permissions.length];
        Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
        return grantResults;
    }

    /**
     * No results at all (a cancelled request) counts as not granted.
     */
    public static boolean isGrantedAll(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs onGranted when the permission is among the results and was granted.
     */
    public static void isGranted(String permission, String[] permissions, int[] grantResults, Runnable onGranted) {
        if (permissions == null || grantResults == null) {
            return;
        }
        // Walks both arrays in step and stops at the shorter one, so a result array shorter than
        // the names never overruns. The first matching granted entry wins.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (permissions[i].equals(permission) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                Trys.run(onGranted);
                return;
            }
        }
    }

    /**
     * Android 12 has its own scan and connect permissions; before it, discovery also needs the
     * location permission.
     */
    public static String[] getRequiredBluetoothScanPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
        }
        return new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION};
    }

    public static boolean hasBluetoothScanAndConnectPermissions(Context context) {
        return hasPermissions(context, getRequiredBluetoothScanPermissions());
    }

    public static void checkBluetoothScanAndConnectPermissions(Activity activity, OnPermissionGrantListener listener) {
        // The request code comes from the same API-level check as the permission list:
        // BLUETOOTH_SCAN from Android 12 on, and BLUETOOTH_ALL before it.
        Activities.requestPermissions(activity, getRequiredBluetoothScanPermissions(),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? RequestCode.BLUETOOTH_SCAN : RequestCode.BLUETOOTH_ALL, listener);
    }
}
