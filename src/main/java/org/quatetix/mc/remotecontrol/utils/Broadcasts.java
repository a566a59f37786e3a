/*
 * Sends and receives app-local broadcasts through LocalBroadcastManager, all on the single action
 * RC_BROADCAST. Every message carries its kind as the RCBroadcastType ordinal under "type", an
 * optional Serializable payload under "data", and optional string extras. Receivers registered
 * with registerLocal get every kind and must read the type to tell them apart. The typed senders
 * call send with a fixed type and a device payload. Errors are logged and not rethrown.
 */
package org.quatetix.mc.remotecontrol.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.Serializable;
import java.util.Map;

import org.quatetix.mc.remotecontrol.RCApplication;
import org.quatetix.mc.remotecontrol.activity.model.DevInfo;
import org.quatetix.mc.remotecontrol.enums.RCBroadcastType;

/**
 * 广播工具类.<br/>
 * <p>
 * 描述：支持内部广播的相关方法接口。<br/>
 * 用法：使用sendForbiddenBroadcast、sendConnectBroadcast等方式进行发送相关类型的广播，
 */
public class Broadcasts {

    /**
     * 本地广播 字符串
     */
    public static String RC_BROADCAST = "rc.local.broadcast";

    /**
     * Holds the enum ordinal, so reordering the RCBroadcastType constants changes the values
     * receivers see.
     */
    public static final String PARAM_TYPE_KEY = "type";

    public static final String PARAM_DATA_KEY = "data";

    private static final String TAG = "【Broadcasts】";

    /**
     * 注册本地广播监听
     *
     * @param mContext  上下文对象
     * @param receiver  监听器
     */
    public static void registerLocal(Context mContext, BroadcastReceiver receiver) {
        try {
            // The filter matches only the shared action, so the receiver gets every broadcast
            // type.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, new IntentFilter(RC_BROADCAST));
        } catch (Throwable e) {
            Logs.error(e, TAG, "registerLocal");
        }
    }

    /**
     * 移除本地广播监听
     *
     * @param mContext  上下文对象
     * @param receiver  监听器
     */
    public static void unregisterLocal(Context mContext, BroadcastReceiver receiver) {
        try {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
        } catch (Throwable e) {
            Logs.error(e, TAG, "unregisterReceiver");
        }
    }

    /**
     * 从广播输入的Intent中取出参数
     */
    public static <T> T getData(Intent intent, Class<T> clazz) {
        try {
            Serializable mSerializable = intent.getSerializableExtra(PARAM_DATA_KEY);
            // Returns null when the extra is absent or of another type, instead of throwing
            // ClassCastException.
            return mSerializable == null ? null : clazz.isInstance(mSerializable) ? (T) mSerializable : null;
        } catch (Throwable e) {
            Logs.error(e, TAG, "getData");
        }
        return null;
    }

    /**
     * 发送广播
     *
     * @param broadcastType 广播的类型参数
     * @param data          广播携带的参数
     * @param ext           扩展参数
     */
    public static void send(RCBroadcastType broadcastType, Serializable data, Map<String, String> ext) {
        try {
            Intent intent = new Intent(RC_BROADCAST);
            // Extras are written first. An ext key "type" is always overwritten, and "data" is
            // overwritten when a payload is given.
            if (ext != null && !ext.isEmpty()) {
                for (Map.Entry<String, String> entry : ext.entrySet()) {
                    intent.putExtra(entry.getKey(), entry.getValue());
                }
            }
            intent.putExtra(PARAM_TYPE_KEY, broadcastType.ordinal());
            if (data != null) {
                intent.putExtra(PARAM_DATA_KEY, data);
            }
            // Sending uses the application context, so no caller context is needed.
            // LocalBroadcastManager.sendBroadcast delivers later on the main thread, only to
            // receivers registered in this process.
            LocalBroadcastManager.getInstance(RCApplication.getAppContext())
                    .sendBroadcast(intent);
        } catch (Throwable e) {
            Logs.error(e, TAG, "send");
        }
    }

    /**
     * 发送广播
     *
     * @param broadcastType 广播的类型参数
     * @param data          广播携带的参数
     */
    public static void send(RCBroadcastType broadcastType, Serializable data) {
        send(broadcastType, data, null);
    }

    /**
     * 发送广播
     *
     * @param broadcastType 广播的类型参数
     */
    public static void send(RCBroadcastType broadcastType) {
        send(broadcastType, null, null);
    }

    /**
     * 发送广播：按键大小调整
     */
    public static void sendKBSizeBroadcast() {
        send(RCBroadcastType.KB_SIZE_CHANGED);
    }

    /**
     * 发送广播：设备配对
     *
     * @param dev 设备对象
     */
    public static void sendPairBroadcast(DevInfo dev) {
        send(RCBroadcastType.DEV_PAIR, dev);
    }

    /**
     * 发送广播：设备连接
     *
     * @param dev 设备对象
     */
    public static void sendConnectBroadcast(DevInfo dev) {
        send(RCBroadcastType.DEV_CONNECTED, dev);
    }

    /**
     * 发送广播：设备禁用
     *
     * @param dev 设备对象
     */
    public static void sendForbiddenBroadcast(DevInfo dev) {
        send(RCBroadcastType.DEV_FORBIDDEN, dev);
    }

    /**
     * 发送广播：消息通知
     *
     * @param dev 目标设备对象
     */
    public static void sendNotificationBroadcast(DevInfo dev, Map<String, String> ext) {
        // The ext map travels as plain string extras alongside the device payload.
        send(RCBroadcastType.DEV_NOTIFICATION, dev, ext);
    }
}
