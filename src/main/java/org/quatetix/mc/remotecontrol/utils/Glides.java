/*
 * Loads images from a URL into ImageView instances through Glide, center-cropped and using Glide's
 * automatic disk-cache strategy, and clears Glide's disk and memory caches.
 */
package org.quatetix.mc.remotecontrol.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class Glides {

    public static void load(ImageView imageView, String url) {
        Glide.with(imageView)
                .load(url)
                .transform(new CenterCrop())
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(imageView);
    }

    /**
     * Glide requires this call to run off the main thread.
     */
    public static void clearDiskCache(Context context) {
        Glide.get(context).clearDiskCache();
    }

    /**
     * Glide requires this call to run on the main thread.
     */
    public static void clearMemory(Context context) {
        Glide.get(context).clearMemory();
    }

    /**
     * size is handed to RoundedCorners as the corner radius in pixels, and the rounding is applied
     * after the center crop.
     */
    public static void loadQuickAppIcon(ImageView imageView, String url, int size) {
        Glide.with(imageView)
                .load(url)
                .transform(new CenterCrop(), new RoundedCorners(size))
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(imageView);
    }
}
