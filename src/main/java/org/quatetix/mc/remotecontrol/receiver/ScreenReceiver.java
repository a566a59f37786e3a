/*
 * Broadcast receiver tied to screen power changes. When the screen turns off, it closes every
 * remote connection through the RControl singleton; screen-on is only logged. register and
 * unregister wrap the Context calls: they skip null arguments and log any failure instead of
 * throwing, and both work with the filter built by createFilter.
 */
package org.quatetix.mc.remotecontrol.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import org.quatetix.mc.remotecontrol.remote.RControl;
import org.quatetix.mc.remotecontrol.utils.Logs;

public class ScreenReceiver extends BroadcastReceiver {
    private static final String TAG = "【Receiver】";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any Throwable, including one from close, is caught and logged so that it never
        // propagates out of onReceive.
        try {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                Logs.debug(TAG, "Screen turned off");

                // Closes all agents, not just the current one, and leaves the chosen device
                // recorded.
                RControl.getInstance().close();
            }
            else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                Logs.debug(TAG, "Screen turned on");
            }
        } catch (Throwable e) {
            Logs.error(e, TAG, "screen.onReceive");
        }
    }

    /**
     * Builds a new filter on each call, listing only the screen-off and screen-on actions.
     */
    public static IntentFilter createFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);

        return intentFilter;
    }

    public static void register(Context context, ScreenReceiver receiver) {
        if (context != null && receiver != null) {
            try {
                // 不接收其他应用的广播
                ContextCompat.registerReceiver(context, receiver, createFilter(),
                        ContextCompat.RECEIVER_NOT_EXPORTED);
            } catch (Throwable e) {
                Logs.error(e, TAG, "screen.register");
            }
        }
    }

    public static void unregister(Context context, ScreenReceiver receiver) {
        if (context != null && receiver != null) {
            try {
                // Android throws IllegalArgumentException for a receiver that was never
                // registered; it is caught and logged here.
                context.unregisterReceiver(receiver);
            } catch (Throwable e) {
                Logs.error(e, TAG, "screen.unregister");
            }
        }
    }
}
