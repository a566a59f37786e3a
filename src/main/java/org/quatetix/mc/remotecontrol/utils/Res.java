package org.quatetix.mc.remotecontrol.utils;

import android.graphics.Typeface;

import org.quatetix.mc.remotecontrol.RCApplication;

public class Res {
    private static final String TAG = "【Res】";

    /**
     * The icon font in assets, shared by every TextIconView.
     */
    public static final String ICON_FONT = "iconfont.ttf";

    private static Typeface CUSTOM_TYPEFACE;

    /**
     * Loaded once; null when the asset cannot be read, so callers keep their default font.
     */
    public static synchronized Typeface getCustomTypeface() {
        if (CUSTOM_TYPEFACE == null) {
            try {
                CUSTOM_TYPEFACE = Typeface.createFromAsset(RCApplication.getAppContext().getAssets(), ICON_FONT);
            } catch (Throwable e) {
                Logs.error(e, TAG, "getCustomTypeface");
            }
        }
        return CUSTOM_TYPEFACE;
    }
}
