/*
 * Gives short user feedback: a 30 ms vibration and a one-shot scan success sound. Both methods
 * catch and log any Throwable, so a failing vibrator or player never reaches the caller.
 */
package org.quatetix.mc.remotecontrol.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.VibrationEffect;
import android.os.Vibrator;

import org.quatetix.mc.remotecontrol.R;

public class Sounds {
    private static final String TAG = "【Sounds】";

    private static final long VIBRATE_MILLIS = 30;

    public static void vibrate(Context context) {
        try {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // A device without a vibrator is skipped without logging.
            if (vibrator != null && vibrator.hasVibrator()) {
                vibrator.vibrate(VibrationEffect.createOneShot(VIBRATE_MILLIS, VibrationEffect.DEFAULT_AMPLITUDE));
            }
        } catch (Throwable e) {
            Logs.error(e, TAG, "vibrate");
        }
    }

    /**
     * Plays R.raw.scan_success once; the player is released when it completes.
     */
    public static void playScanSuccessSound(Context context) {
        try {
            MediaPlayer player = MediaPlayer.create(context, R.raw.scan_success);
            // MediaPlayer.create returns null when the resource cannot be prepared, and then
            // nothing plays.
            if (player != null) {
                player.setOnCompletionListener(MediaPlayer::release);
                player.start();
            }
        } catch (Throwable e) {
            Logs.error(e, TAG, "playScanSuccessSound");
        }
    }
}
