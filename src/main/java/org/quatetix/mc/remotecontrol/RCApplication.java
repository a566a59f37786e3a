package org.quatetix.mc.remotecontrol;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import org.quatetix.mc.remotecontrol.utils.Env;
import org.quatetix.mc.remotecontrol.utils.Strs;
import org.quatetix.mc.remotecontrol.utils.Sys;

/**
 * Holds the application instance and its context for the classes that have no context of their
 * own (preferences, broadcasts, the agents).
 */
public class RCApplication extends Application {

    private static RCApplication INSTANCE;
    private static Context APP_CONTEXT;

    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;
        APP_CONTEXT = getApplicationContext();
        Env.setDebug((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    public static RCApplication getInstance() {
        return INSTANCE;
    }

    public static Context getAppContext() {
        return APP_CONTEXT;
    }

    /**
     * The uid this phone pairs under: the Android ID, kept in the preferences after the first
     * read so it stays the same for the boxes it paired with.
     */
    public static String getAndroidId() {
        RCPreferences preferences = RCPreferences.getInstance();
        String androidId = preferences.getAndroidId();
        if (Strs.isBlank(androidId)) {
            androidId = Sys.getDevId();
            preferences.setAndroidId(androidId);
        }
        return androidId;
    }

    /**
     * The nick a box shows for this phone, e.g. "maker(model)_33".
     */
    public static String getAndroidName() {
        return Sys.getDevName();
    }
}
