/*
 * Shows the image with rounded corners. onDraw turns the drawable into a bitmap and wraps it in a
 * clamped BitmapShader. applyScaleType places the bitmap with a matrix according to the stored
 * scale type, and a round rectangle over drawRect is filled with the shader. drawRect is the
 * padded area inset by half a pixel, updated on every size change. Without a drawable, or on any
 * exception while drawing, the base ImageView drawing is used. Detaching drops the paint and
 * shader, and attaching creates a new paint.
 */
package org.quatetix.mc.remotecontrol.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import org.quatetix.mc.remotecontrol.R;

public class RoundedImageView extends AppCompatImageView {
    /**
     * Corner radius in px, used for both x and y of each corner; 0 gives square corners.
     */
    private float cornerRadius;
    /**
     * Scale type used for drawing, kept here while the base class stays at CENTER_CROP.
     */
    private ScaleType mScaleType;

    private Paint paint;
    private BitmapShader shader;

    // 绘制区域
    private final RectF drawRect = new RectF();
    // 可重用的矩阵
    private final Matrix matrix = new Matrix();

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The paint exists before init, ready for the first onDraw.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // 默认 CENTER_CROP; a scale type from the layout, which the base constructor passed to
        // setScaleType, is kept.
        super.setScaleType(ScaleType.CENTER_CROP);
        mScaleType = mScaleType != null ? mScaleType : getScaleType();

        if (attrs != null) {
            // 圆角矩形的圆角半径
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
            cornerRadius = typedArray.getDimension(R.styleable.RoundedImageView_cornerRadius, 0f);
            typedArray.recycle();
        }
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
        // The base class is not told of the new type; the next onDraw applies it through
        // applyScaleType.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // 更新绘制区域
        updateDrawRect();
    }

    /**
     * Padded area, inset by half a pixel on each side: width 200 with padding 10 gives left 10.5,
     * right 189.5, a width of 179.
     */
    private void updateDrawRect() {
        // 设置绘制区域
        drawRect.set(
                // left
                getPaddingLeft() + 0.5f,
                // top
                getPaddingTop() + 0.5f,
                // right
                getWidth() - getPaddingRight() - 0.5f,
                // bottom
                getHeight() - getPaddingBottom() - 0.5f
        );
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        Drawable drawable = getDrawable();

        if (drawable == null) {
            super.onDraw(canvas);
            return;
        }

        try {
            // 获取位图
            Bitmap bitmap = getBitmapFromDrawable(drawable);

            // A drawable that can't be turned into a bitmap draws nothing.
            if (bitmap == null) {
                return;
            }

            // 创建Shader
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

            // 根据缩放类型配置矩阵
            applyScaleType(bitmap);

            paint.setShader(shader);
            // CLAMP repeats the bitmap's edge pixels wherever the scaled bitmap doesn't cover the
            // round rectangle, for example beside a CENTER_INSIDE image.
            canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, paint);
        } catch (Exception e) {
            // 如果出现任何异常，回退到默认绘制
            super.onDraw(canvas);
        }
    }

    private void applyScaleType(Bitmap bitmap) {
        // Reset first, so a type without a case here, such as CENTER, leaves the identity: the
        // bitmap unscaled at the canvas origin.
        matrix.reset();

        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        float drawWidth = drawRect.width();
        float drawHeight = drawRect.height();

        switch (mScaleType) {
            // The larger ratio covers the area and the excess is cut equally: bitmap 100x50 into
            // 200x200 gives scale max(2, 4) = 4, size 400x200, dx = 100, dy = 0.
            case CENTER_CROP: {
                // 计算缩放比例，确保图片填充整个区域
                float scale = Math.max(drawWidth / bitmapWidth, drawHeight / bitmapHeight);

                // 应用缩放
                matrix.setScale(scale, scale);

                // 计算平移，使图片居中显示
                float dx = (bitmapWidth * scale - drawWidth) / 2f;
                float dy = (bitmapHeight * scale - drawHeight) / 2f;

                // 应用平移
                matrix.postTranslate(-dx + drawRect.left, -dy + drawRect.top);
                break;
            }
            // The smaller ratio fits the whole bitmap and centres it: 100x50 into 200x200 gives
            // scale 2, size 200x100, dx = 0, dy = 50.
            case CENTER_INSIDE: {
                // 计算缩放比例，确保图片完全可见
                float scale = Math.min(drawWidth / bitmapWidth, drawHeight / bitmapHeight);

                // 应用缩放
                matrix.setScale(scale, scale);

                // 计算平移，使图片居中显示
                float dx = (drawWidth - bitmapWidth * scale) / 2f;
                float dy = (drawHeight - bitmapHeight * scale) / 2f;

                matrix.postTranslate(dx + drawRect.left, dy + drawRect.top);
                break;
            }
            // setRectToRect maps the bitmap bounds onto drawRect; FILL scales each axis on its
            // own, while START, END and CENTER keep the aspect ratio and align.
            case FIT_XY: {
                // 忽略纵横比，完全填充视图
                matrix.setRectToRect(
                        new RectF(0, 0, bitmapWidth, bitmapHeight),
                        drawRect,
                        Matrix.ScaleToFit.FILL
                );
                break;
            }
            case FIT_START:
                // 保持纵横比，使图像填充视图，图像在左上角
                matrix.setRectToRect(
                        new RectF(0, 0, bitmapWidth, bitmapHeight),
                        drawRect,
                        Matrix.ScaleToFit.START
                );
                break;
            case FIT_END: {
                // 保持纵横比，使图像填充视图，图像在右下角
                matrix.setRectToRect(
                        new RectF(0, 0, bitmapWidth, bitmapHeight),
                        drawRect,
                        Matrix.ScaleToFit.END
                );
                break;
            }
            case FIT_CENTER: {
                // 保持纵横比，使图像填充视图，图像在中心
                matrix.setRectToRect(
                        new RectF(0, 0, bitmapWidth, bitmapHeight),
                        drawRect,
                        Matrix.ScaleToFit.CENTER
                );
                break;
            }
            case MATRIX: {
                // 如果有自定义矩阵，应用它
                matrix.set(getImageMatrix());
                break;
            }
        }

        // The local matrix maps bitmap pixels into view coordinates for the shader.
        shader.setLocalMatrix(matrix);
    }

    /**
     * 从Drawable获取Bitmap
     */
    private Bitmap getBitmapFromDrawable(Drawable drawable) {
        // A BitmapDrawable's own bitmap is used directly; other drawables are rendered into a new
        // one.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            // Uses the drawable's intrinsic size; a drawable without one makes createBitmap throw,
            // and null is returned.
            Bitmap bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888
            );

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 设置圆角半径
     */
    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching released the paint; a view attached again draws rounded with a new one.
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // 释放资源
        if (shader != null) {
            // The shader is built again on every draw, so only the reference is dropped here.
            shader = null;
        }

        if (paint != null) {
            paint = null;
        }
    }
}
