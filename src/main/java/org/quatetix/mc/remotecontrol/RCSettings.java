/*
 * Holds the sound and vibrate toggles for the whole process and applies them to view clicks. Until
 * a setter runs, each read goes to RCPreferences. After that, the value written by the setter is
 * also kept in memory and returned from there. wrapClick runs a click listener and then plays the
 * click effects.
 */
package org.quatetix.mc.remotecontrol;

import android.content.Context;
import android.view.HapticFeedbackConstants;
import android.view.View;

import org.quatetix.mc.remotecontrol.utils.Sounds;
import org.quatetix.mc.remotecontrol.utils.Trys;

public class RCSettings {
    private static final String TAG = "【Settings】";

    private static volatile RCSettings INSTANCE;
    private final RCPreferences mPreferences;
    private final Context mContext;

    /**
     * -1 means not set in this process, so reads go to preferences each time; only the setters
     * store 0 or 1.
     */
    private int enableVibrate = -1;
    private int enableSound = -1;

    private RCSettings(Context context) {
        this.mContext = context.getApplicationContext() == null ?
                context : context.getApplicationContext();
        // The raw context is passed because RCPreferences converts it to the application context
        // itself.
        this.mPreferences = new RCPreferences(context);
    }

    public static RCSettings getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (RCSettings.class) {
                if (INSTANCE == null) {
                    INSTANCE = new RCSettings(context.getApplicationContext() == null ?
                            context : context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    public boolean isEnableVibrate() {
        return enableVibrate == -1 ? mPreferences.isEnableVibrate() : enableVibrate == 1;
    }

    public void setEnableVibrate(boolean enableVibrate) {
        this.mPreferences.setEnableVibrate(enableVibrate);
        this.enableVibrate = enableVibrate ? 1 : 0;
    }

    public boolean isEnableSound() {
        return enableSound == -1 ? mPreferences.isEnableSound() : enableSound == 1;
    }

    public void setEnableSound(boolean enableSound) {
        this.mPreferences.setEnableSound(enableSound);
        this.enableSound = enableSound ? 1 : 0;

    }

    public void playClickEffect(View view) {
        // The sound toggle turns the view's sound effects on or off and, when on, also triggers a
        // KEYBOARD_TAP haptic. The vibrate toggle separately calls Sounds.vibrate.
        if (this.isEnableSound()) {
            view.setSoundEffectsEnabled(true);
            view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        } else {
            view.setSoundEffectsEnabled(false);
        }
        if (this.isEnableVibrate()) {
            Sounds.vibrate(mContext);
        }
    }

    public View.OnClickListener wrapClick(View.OnClickListener onClickListener) {
        // The wrapped listener runs through Trys.click first, and the click effects play after it.
        return v -> {
            Trys.click(v, onClickListener);
            this.playClickEffect(v);
        };
    }

}
