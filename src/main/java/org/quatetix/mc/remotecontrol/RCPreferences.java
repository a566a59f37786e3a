/*
 * Stores app settings in one private SharedPreferences file: two on/off toggles, an Android ID,
 * the last connection type, the last device for each connection type, the last APK path and report
 * timestamps. All writes go through setPropertyValue, which picks the typed put for the value and
 * applies it asynchronously. Reads catch any failure, such as a key holding another type, then
 * delete that key and return the default, so a bad entry fails only once. Device info is stored as
 * a serialized string under a separate key for each connection type, and report times under a
 * prefix plus the type name.
 */
package org.quatetix.mc.remotecontrol;

import android.content.Context;
import android.content.SharedPreferences;

import org.quatetix.mc.remotecontrol.activity.model.DevInfo;
import org.quatetix.mc.remotecontrol.api.ApiReport;
import org.quatetix.mc.remotecontrol.enums.ConnectType;
import org.quatetix.mc.remotecontrol.utils.Strs;

public class RCPreferences {
    private final static String FILE_NAME = "rc.preferences";

    public static final String RC_ENABLE_VIBRATE = "enable_vibrate";
    public static final String RC_ENABLE_SOUND = "enable_sound";

    public static final String ANDROID_ID = "android_id";
    public static final String LAST_CONNECT_TYPE = "last_connect_type";
    public static final String LAST_HTTP_DEV = "last_http_dev";
    public static final String LAST_ADB_DEV = "last_adb_dev";
    public static final String LAST_IR_DEV = "last_ir_dev";
    public static final String LAST_BLU_DEV = "last_blu_dev";
    public static final String LAST_APK_FILE = "last_apk_file";

    public static final String REPORT_PREFIX_KEY = "report_";

    private final Context mAppContext;

    public RCPreferences(Context context) {
        // Keeps the application context when one is available, so an Activity passed in is not
        // retained.
        this.mAppContext = context.getApplicationContext() != null ?
                context.getApplicationContext() : context;
    }

    /**
     * Builds a new wrapper on every call; the instances share state only through the same
     * preferences file.
     */
    public static RCPreferences getInstance() {
        return new RCPreferences(RCApplication.getAppContext());
    }

    public SharedPreferences getSharedPreferences() {
        return this.mAppContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Boolean, Integer, Float, Long and String values use their typed put. Anything else is stored
     * as its toString text, for example a Double 1.5 becomes the string "1.5", and null becomes an
     * empty string.
     */
    private void setPropertyValue(String key, Object value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else {
            editor.putString(key, value == null ? "" : value.toString());
        }
        editor.apply();
    }

    private void remove(String key) {
        try {
            getSharedPreferences().edit().remove(key).apply();
        } catch (Throwable ignored) {
        }
    }

    public String getString(String key) {
        try {
            // Returns null for a missing key. If the key holds a non-string value, getString
            // throws a ClassCastException, and the catch removes the key.
            return this.getSharedPreferences().getString(key, null);
        } catch (Throwable e) {
            remove(key);
            return null;
        }
    }

    public boolean getBoolean(String key) {
        try {
            // A missing key reads as false, so both toggles default to off.
            return this.getSharedPreferences().getBoolean(key, false);
        } catch (Throwable e) {
            remove(key);
            return false;
        }
    }

    public boolean isEnableVibrate() {
        return this.getBoolean(RC_ENABLE_VIBRATE);
    }

    public void setEnableVibrate(boolean enabled) {
        setPropertyValue(RC_ENABLE_VIBRATE, enabled);
    }

    public boolean isEnableSound() {
        return this.getBoolean(RC_ENABLE_SOUND);
    }

    public void setEnableSound(boolean enabled) {
        this.setPropertyValue(RC_ENABLE_SOUND, enabled);
    }

    public void setAndroidId(String androidId) {
        setPropertyValue(ANDROID_ID, androidId);
    }

    public String getAndroidId() {
        return getString(ANDROID_ID);
    }

    public void setLastConnectType(ConnectType connectType) {
        // A null type is stored as the name of NONE, so this key never holds null after a write.
        setPropertyValue(LAST_CONNECT_TYPE, (connectType == null ? ConnectType.NONE : connectType).name());
    }

    public ConnectType getLastConnectType() {
        return ConnectType.byName(this.getString(LAST_CONNECT_TYPE));
    }

    /**
     * Only WIFI, ADB, IR and BLU are stored, each under its own key. Other types store nothing,
     * and failures, including a null devInfo, are swallowed.
     */
    public void setLastDevInfo(DevInfo devInfo) {
        try {
            String serialized = devInfo.serialize();
            if (devInfo.getType() == ConnectType.WIFI) {
                setPropertyValue(LAST_HTTP_DEV, serialized);
            } else if (devInfo.getType() == ConnectType.ADB) {
                setPropertyValue(LAST_ADB_DEV, serialized);
            } else if (devInfo.getType() == ConnectType.IR) {
                setPropertyValue(LAST_IR_DEV, serialized);
            } else if (devInfo.getType() == ConnectType.BLU) {
                setPropertyValue(LAST_BLU_DEV, serialized);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * A null type, or a type other than the four stored ones, removes nothing.
     */
    public void unsetLastDevInfo(ConnectType connectType) {
        try {
            if (connectType != null) {
                switch (connectType) {
                    case WIFI:
                        remove(LAST_HTTP_DEV);
                        break;
                    case IR:
                        remove(LAST_IR_DEV);
                        break;
                    case BLU:
                        remove(LAST_BLU_DEV);
                        break;
                    case ADB:
                        remove(LAST_ADB_DEV);
                        break;
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * A missing or empty entry returns null. If deserialization throws, the entry for that type is
     * removed and null is returned, so a corrupt value is not parsed again.
     */
    public DevInfo getLastDevInfo(ConnectType connectType) {
        if (connectType != null) {
            try {
                String serialized = null;
                switch (connectType) {
                    case WIFI:
                        serialized = getString(LAST_HTTP_DEV);
                        break;
                    case IR:
                        serialized = getString(LAST_IR_DEV);
                        break;
                    case BLU:
                        serialized = getString(LAST_BLU_DEV);
                        break;
                    case ADB:
                        serialized = getString(LAST_ADB_DEV);
                        break;
                }
                if (serialized != null && !serialized.isEmpty()) {
                    return DevInfo.deserialize(serialized);
                }
            } catch (Throwable e) {
                unsetLastDevInfo(connectType);
            }
        }
        return null;
    }

    public void setLastApkFile(String apkFile) {
        setPropertyValue(LAST_APK_FILE, apkFile);
    }

    public String getLastApkFile() {
        return getString(LAST_APK_FILE);
    }

    public void setReportTime(ApiReport.Type type, String timeStamps) {
        // The key is "report_" plus the lower-case type name. The string is stored as given, and
        // getReportTime expects it in the start_last_end form.
        setPropertyValue(REPORT_PREFIX_KEY + type.name().toLowerCase(), timeStamps);
    }

    public ApiReport.Item getReportTime(ApiReport.Type type) {
        try {
            String timeString = getString(REPORT_PREFIX_KEY + type.name().toLowerCase());
            // A blank entry returns null without removing the key.
            if (Strs.isBlank(timeString)) {
                return null;
            }
            // Parses "start_last_end" into three longs. Fewer than three parts or a
            // non-number throws, and the entry is removed. Extra parts are ignored.
            String[] split = timeString.split("_");
            // The order matters because the middle part is the last time: "10_20_30" gives start
            // 10, last 20 and end 30.
            long startTime = Long.parseLong(split[0]);
            long lastTime = Long.parseLong(split[1]);
            long endTime = Long.parseLong(split[2]);

            ApiReport.Item item = new ApiReport.Item();
            item.setType(type);
            item.setStartTime(startTime);
            item.setEndTime(endTime);
            item.setLastTime(lastTime);
            return item;
        } catch (Throwable e) {
            rmvReportTime(type);
        }
        return null;
    }

    public void rmvReportTime(ApiReport.Type type) {
        remove(REPORT_PREFIX_KEY + type.name().toLowerCase());
    }
}
