/*
 * Parses JSON text into org.json objects and maps JSON records to AppInfo lists and DevInfo
 * values, logging parse errors and returning null instead of throwing.
 */
package org.quatetix.mc.remotecontrol.utils;

import java.util.ArrayList;
import java.util.List;

import org.quatetix.mc.remotecontrol.activity.model.AppInfo;
import org.quatetix.mc.remotecontrol.activity.model.DevInfo;
import org.quatetix.mc.remotecontrol.enums.ConnectType;
import org.json.JSONArray;
import org.json.JSONObject;

public class JSON {
    private static final String TAG = "【JSON】";

    public static JSONObject toJSONObject(String text) {
        try {
            // Blank text and malformed JSON both give null.
            return Strs.isBlank(text) ? null : new JSONObject(text);
        } catch (Exception e) {
            Logs.error(e, TAG, "toJson");
            return null;
        }
    }

    /**
     * Missing keys become "" for the string fields and 0 for versionCode, as optString and optLong
     * return; type is set to 1 for every app.
     */
    public static AppInfo parseApp(JSONObject json) {
        AppInfo info = new AppInfo();
        info.setType(1);
        info.setName(json.optString("name"));
        info.setPkg(json.optString("pkg"));
        info.setVersionCode(json.optLong("versionCode"));
        info.setVersionName(json.optString("versionName"));
        return info;
    }

    public interface Mapper<T> {
        T map(JSONObject item);
    }

    /**
     * Blank text gives null, while "[]" gives an empty list, and a null mapper falls back to
     * parseApp. Any element that is not an object makes getJSONObject throw, so the whole call
     * returns null rather than a partial list.
     */
    public static List<AppInfo> parseApps(String text, Mapper<AppInfo> mapper) {
        Mapper<AppInfo> _mapper = mapper == null ? JSON::parseApp : mapper;
        try {
            if (Strs.isNotBlank(text)) {
                JSONArray array = new JSONArray(text);
                List<AppInfo> result = new ArrayList<>(array.length());
                for (int i = 0, length = array.length(); i < length; i++) {
                    JSONObject json = array.getJSONObject(i);
                    result.add(_mapper.map(json));
                }
                return result;
            }
            return null;
        } catch (Exception e) {
            Logs.error(e, TAG, "parseApps");
            return null;
        }
    }

    /**
     * A null json still yields a DevInfo that carries only the type.
     */
    public static DevInfo parseDev(JSONObject json, ConnectType type) {
        DevInfo info = new DevInfo();
        info.setType(type);
        if (json != null) {
            // The name is manufacturer and model joined by a space and then passed through
            // Strs.trim, so a missing key leaves the other value with a stray space before
            // trimming.
            info.setName(Strs.trim(json.optString("manufacturer", "") + " " + json.optString("model", "")));
            info.setDevId(json.optString("devId"));
            info.setSessionId(json.optString("sid"));
        }
        return info;
    }
}
