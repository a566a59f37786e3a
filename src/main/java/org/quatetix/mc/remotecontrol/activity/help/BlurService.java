package org.quatetix.mc.remotecontrol.activity.help;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.ComponentActivity;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import org.quatetix.mc.remotecontrol.utils.Blurs;
import org.quatetix.mc.remotecontrol.utils.Logs;

/**
 * The blurred background behind a dialog: blur() lays a blurred copy of the activity's content
 * over its window (through {@link Blurs}), recycle() takes it away again. One blur is held at a
 * time, and both calls belong on the UI thread.
 */
public class BlurService {

    private static final String TAG = "【Blur】";

    private final ComponentActivity mActivity;
    private final Blurs mBlurs = new Blurs();

    private ImageView mOverlay;
    private GPUImage mGpuImage;

    public BlurService(ComponentActivity activity) {
        this.mActivity = activity;
    }

    /**
     * A blur still shown is released first. The overlay is added once the background filter is
     * done; when the blur cannot be made (no OpenGL ES 2.0, a view not yet laid out) the failure
     * is logged and no blur is shown.
     */
    public void blur() {
        recycle();
        try {
            ImageView overlay = mBlurs.createBlurOverlay(mActivity);
            mGpuImage = mBlurs.applyBlurEffect(mActivity, overlay);
            mOverlay = overlay;
        } catch (Throwable e) {
            Logs.error(e, TAG, "blur");
        }
    }

    /**
     * Removes the overlay and frees its bitmap and the GPUImage. Nothing held means nothing to
     * do, so a second call is harmless. The overlay is also hidden, so a blur whose filter ends
     * after this call never shows.
     */
    public void recycle() {
        ImageView overlay = mOverlay;
        GPUImage gpuImage = mGpuImage;
        mOverlay = null;
        mGpuImage = null;
        if (overlay == null && gpuImage == null) {
            return;
        }
        try {
            Bitmap bitmap = null;
            if (overlay != null) {
                overlay.setVisibility(View.GONE);
                if (overlay.getParent() instanceof ViewGroup) {
                    ((ViewGroup) overlay.getParent()).removeView(overlay);
                }
                if (overlay.getDrawable() instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) overlay.getDrawable()).getBitmap();
                }
                overlay.setImageDrawable(null);
            }
            mBlurs.onDestroy(gpuImage, bitmap);
        } catch (Throwable e) {
            Logs.error(e, TAG, "recycle");
        }
    }
}
