/*
 * Builds a blurred copy of an activity's content as a full-screen overlay. applyBlurEffect
 * snapshots the content view at a quarter of its size and blurs it with a GPUImage Gaussian filter
 * on a background task. Back on the main thread, it sets the result into the overlay and adds the
 * overlay to the decor view. The caller keeps the returned GPUImage and later passes it, with a
 * bitmap, to onDestroy to release them.
 */
package org.quatetix.mc.remotecontrol.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.ComponentActivity;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;

public class Blurs {

    /**
     * The overlay fills its parent, but it is not attached until the blur finishes.
     */
    public ImageView createBlurOverlay(ComponentActivity activity) {
        ImageView blurOverlay = new ImageView(activity);
        blurOverlay.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return blurOverlay;
    }

    public GPUImage applyBlurEffect(ComponentActivity mActivity, ImageView blurOverlay) {
        View rootView = mActivity.getWindow().getDecorView().findViewById(android.R.id.content);

        // Quartering each side cuts the pixel count by 16, making the blur cheaper; the ImageView
        // scales the result back up.
        Bitmap bitmap = getDownSampledBitmap(rootView, 4);

        GPUImage gpuImage = new GPUImage(mActivity);
        gpuImage.setImage(bitmap);

        GPUImageGaussianBlurFilter blurFilter = new GPUImageGaussianBlurFilter();
        blurFilter.setBlurSize(0.8f);
        gpuImage.setFilter(blurFilter);

        // 异步绘制背景模糊图像
        AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                // Runs the filter off the main thread, using the image and filter already set on
                // the GPUImage above.
                return gpuImage.getBitmapWithFilterApplied();
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                blurOverlay.setImageBitmap(result);
                ViewGroup decorView = (ViewGroup) mActivity.getWindow().getDecorView();
                // The overlay is added on top of the decor view's existing children, so it covers
                // the whole window.
                decorView.addView(blurOverlay);
            }
        };
        task.execute();
        return gpuImage;
    }

    public static Bitmap getDownSampledBitmap(View view, int downSampleFactor) {
        // Integer division is used, so a 1080x2340 view with factor 4 gives 270x585. A side
        // smaller than the factor yields zero, which Bitmap.createBitmap rejects.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth() / downSampleFactor, view.getHeight() / downSampleFactor, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Enables anti-aliasing and bitmap filtering for every draw on this canvas, which smooths
        // the downscale.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Matrix matrix = new Matrix();
        // Scales drawing by 1/factor so the whole view fits into the smaller bitmap.
        matrix.postScale(1f / downSampleFactor, 1f / downSampleFactor);
        canvas.setMatrix(matrix);
        view.draw(canvas);
        return bitmap;
    }

    // 释放资源
    public void onDestroy(GPUImage gpuImage, Bitmap bitmap) {
        if (gpuImage != null) {
            gpuImage.deleteImage();
        }
        recycleBitmap(bitmap);
    }

    private void recycleBitmap(Bitmap bitmap) {
        // Null and already-recycled bitmaps are skipped.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
