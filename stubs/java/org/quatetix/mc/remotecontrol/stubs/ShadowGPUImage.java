package org.quatetix.mc.remotecontrol.stubs;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the phone's GPU behind GPUImage, as a Robolectric shadow: the host has no EGL, so
 * GPUImage's off-screen pass (PixelBuffer) cannot run. The pass is left out and the picture comes
 * back as it went in (a copy, on the calling thread, as the pass does); the rest of GPUImage runs.
 * <p>
 * Use: {@code @Config(shadows = ShadowGPUImage.class)} and {@link #install()}, which gives the
 * phone OpenGL ES 2.0 (GPUImage's constructor refuses a phone without it).
 */
@Implements(GPUImage.class)
public class ShadowGPUImage {

    public static void install() {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = 0x20000;
        Shadows.shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap, boolean recycle) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        if (recycle) {
            bitmap.recycle();
        }
        return result;
    }
}
