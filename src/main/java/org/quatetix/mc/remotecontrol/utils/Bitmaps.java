/*
 * Renders one line of text onto a solid-color bitmap sized to the text plus a margin, and wraps it
 * as a drawable. The private helper pads an existing bitmap with a transparent border of a given
 * margin on every side.
 */
package org.quatetix.mc.remotecontrol.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;

public class Bitmaps {

    public static BitmapDrawable createTextBitmapDrawable(String text, int textColor, float textSizeSp, int padding, int bgColor, Typeface typeface, Resources resources) {
        // 1. 创建画笔
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        paint.setColor(textColor);

        // 2. 设置字体大小（px），需从 sp 转换为 px
        float scaledDensity = resources.getDisplayMetrics().scaledDensity;
        // Example: 14sp at a scaledDensity of 3.0 gives a 42px text size.
        float textSizePx = textSizeSp * scaledDensity;
        paint.setTextSize(textSizePx);
        paint.setTextAlign(Paint.Align.LEFT);
        // 抗锯齿
        paint.setAntiAlias(true);
        paint.setDither(true);
        // 3. 设置字体，获取字体度量信息
        if(typeface != null) {
            paint.setTypeface(typeface);
        }

        // 1. 计算文本的宽度和高度
        float textWidth = paint.measureText(text);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // ascent is negative, so descent minus ascent is the full line height; rounding up keeps
        // descenders from being clipped.
        int textHeight = (int) Math.ceil(metrics.descent - metrics.ascent);

        // 2. 计算考虑 padding 后的总宽度和高度
        int extraMargin = (int) (textSizeSp * 0.2); // 字体大小的 0.2 倍作为内边距
        // Example: text 100.4px wide with a margin of 2 gives (int) 104.4 = 104.
        int totalWidth = (int) (textWidth + extraMargin * 2); // 左右顶出来的边距
        int totalHeight = textHeight + (extraMargin * 2);
        // 3. 创建 Bitmap
        Bitmap bitmap = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888);

        // 4. 创建 Canvas 并绘制文本
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(bgColor);

        // 计算文字的绘制位置
        float xPos = extraMargin; // 左边距为 extraMargin
        // Subtracting the negative ascent places the baseline one ascent below the top margin, so
        // the tops of the glyphs start at extraMargin.
        float yPos = extraMargin - metrics.ascent; // 文字基线位置，确保上下边距均等

        canvas.drawText(text, xPos, yPos, paint);

        // 4. 将 Bitmap 转换为 Drawable
        BitmapDrawable textDrawable = new BitmapDrawable(resources, bitmap);
        // The target density comes from the same resources that supplied scaledDensity above.
        textDrawable.setTargetDensity(resources.getDisplayMetrics());
        return textDrawable;
    }

    private static Bitmap addAntiAliasMargin(Bitmap src, int margin) {
        // 创建一个稍大的 Bitmap，包含原始Bitmap和外边距
        Bitmap resultBitmap = Bitmap.createBitmap(src.getWidth() + margin * 2, src.getHeight() + margin * 2, Bitmap.Config.ARGB_8888);
        // 使用Canvas将原始Bitmap绘制到新的Bitmap上
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(src, margin, margin, null);
        return resultBitmap;
    }
}
