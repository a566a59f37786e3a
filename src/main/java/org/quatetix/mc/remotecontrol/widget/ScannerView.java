/*
 * Draws a barcode-scanner viewport: four L-shaped corner marks at the view's edges, and a gradient
 * scan bar that sweeps up and down inside the area between them. init reads colors, sizes and
 * timing from styled attributes. onSizeChanged computes the viewfinder rectangle and prerenders
 * one bar bitmap for each direction. A repeating ValueAnimator, started on attach and cancelled on
 * detach, stores its progress and invalidates the view. Each onDraw turns that progress into a Y
 * offset and picks a bitmap by comparing that Y with the previous frame's.
 */
package org.quatetix.mc.remotecontrol.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import org.quatetix.mc.remotecontrol.R;

/**
 * 扫码框绘制视图
 */
public class ScannerView extends View {

    public ScannerView(Context context) {
        this(context, null);
    }

    public ScannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ScannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Without attrs, as for a view built in code, every size, color and duration stays at its Java
     * default of 0, and both color arrays stay transparent.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ScanViewport);
            mCorner4StrokeColor = ta.getColor(R.styleable.ScanViewport_RC_corner4StrokeColor, Color.GREEN);
            // The fallbacks 2 and 20 are raw pixels, because getDimensionPixelSize returns its
            // default value without conversion.
            mCorner4StrokeWidth = ta.getDimensionPixelSize(R.styleable.ScanViewport_RC_corner4StrokeWidth, 2);
            mCorner4Size = ta.getDimensionPixelSize(R.styleable.ScanViewport_RC_corner4Size, 20);
            mScanBarHeight = ta.getDimensionPixelSize(R.styleable.ScanViewport_RC_scanBarHeight, 0);
            mScanBarAnimationDuration = ta.getInt(R.styleable.ScanViewport_RC_scanBarAnimationDuration, 1500);

            // peekValue keeps the raw value, so readScanBarBackground can tell a color literal
            // apart from a color or drawable reference.
            TypedValue tv = ta.peekValue(R.styleable.ScanViewport_RC_scanBarBackground);
            readScanBarBackground(context, tv);

            mScanBarEdgeLineHeight = ta.getDimensionPixelSize(R.styleable.ScanViewport_RC_scanBarEdgeLineHeight, 0);
            // A resource id of 0 means the attribute is absent, and the transparent default array
            // then remains.
            int resId = ta.getResourceId(R.styleable.ScanViewport_RC_scanBarEdgeColorArray, 0);
            if (resId > 0) {
                mScanBarEdgeColors = getResources().getIntArray(resId);
            }
            resId = ta.getResourceId(R.styleable.ScanViewport_RC_scanBarMainColorArray, 0);
            if (resId > 0) {
                mScanBarMainColors = getResources().getIntArray(resId);
            }
            ta.recycle();
        }

        mCornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCornerPaint.setColor(mCorner4StrokeColor);
        mCornerPaint.setStyle(Paint.Style.STROKE);
        mCornerPaint.setStrokeWidth(mCorner4StrokeWidth);

        mMainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMainPaint.setStyle(Paint.Style.FILL);

        mMaskPaint = new Paint();
        // DST_OUT makes this paint erase the destination in proportion to the source alpha, which
        // createBitmap uses to fade the bar out.
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // This must run after the attributes are read, because the animator takes
        // mScanBarAnimationDuration when it is built.
        setupAnimation();
    }

    private void setupAnimation() {
        // Progress runs from 0 to 1 and back, endlessly, and each frame stores it and calls
        // invalidate, so onDraw repositions the bar through getCurrentY.
        mScanAnimator = ValueAnimator.ofFloat(0f, 1f);
        mScanAnimator.setDuration(mScanBarAnimationDuration);
        mScanAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mScanAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mScanAnimator.addUpdateListener(animation -> {
            mCurrentAnimationProgressPosition = (float) animation.getAnimatedValue();
            invalidate();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mScanAnimator != null) {
            mScanAnimator.start();
        }
        // Put back at the same size, the view gets no onSizeChanged to rebuild the bitmaps that
        // detaching recycled.
        if (mBarDownBitmap != null && mBarDownBitmap.isRecycled()) {
            mBarDownBitmap = createBitmap(true);
            mBarUpBitmap = createBitmap(false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mScanAnimator != null) {
            mScanAnimator.cancel();
        }
        // Releases both bitmaps when the view is detached. Attaching again, or the next size
        // change, rebuilds them.
        recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The viewfinder spans the full width but is inset vertically by one corner length plus
        // the stroke width, so the bar stays clear of the corner marks. With corner 20 and stroke
        // 2 on a view 300 px tall, it runs from y 22 to 278.
        float padding = mCorner4Size + mCorner4StrokeWidth;
        mViewfinderArea.set(0, padding, w, h - padding);

        // The old bitmaps are recycled before they are replaced, because their width no longer
        // matches the view.
        recycle();

        mBarDownBitmap = createBitmap(true);
        mBarUpBitmap = createBitmap(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Corners go first and the bar second, though clipping keeps the bar out of the corner
        // rows.
        drawCorners(canvas);
        drawScanBar(canvas);
    }

    private void recycle() {
        // The isRecycled checks let this run twice in a row, as when a detach is followed by a
        // size change.
        if (mBarDownBitmap != null && !mBarDownBitmap.isRecycled()) {
            mBarDownBitmap.recycle();
        }
        if (mBarUpBitmap != null && !mBarUpBitmap.isRecycled()) {
            mBarUpBitmap.recycle();
        }
    }

    /**
     * 当前扫描条绘制位置
     */
    private float getCurrentY() {
        // Maps progress onto the band where the whole bar fits. With top 22, bottom 278 and a bar
        // 40 high, progress 0 gives 22, 0.5 gives 130 and 1 gives 238, where the bar's bottom
        // meets the area's bottom.
        return mViewfinderArea.top + (mViewfinderArea.bottom - mScanBarHeight - mViewfinderArea.top) * mCurrentAnimationProgressPosition;
    }

    private float[] getPositions(int[] colors) {
        // Spreads the gradient stops evenly from 0 to 1, so three colors give 0, 0.5 and 1. At
        // least two colors are expected, as LinearGradient itself requires.
        float[] positions = new float[colors.length];
        for (int i = 0; i < colors.length; i++) {
            positions[i] = i / (colors.length - 1f);
        }
        return positions;
    }

    private boolean isAnimationDown(float currentY) {
        // Compares against the Y that the previous drawScanBar stored. The initial -1 makes the
        // first frame count as downward, and an unchanged Y, as at a turning point, selects the
        // upward bitmap.
        return currentY > mLastPositionY;
    }

    private void drawCorners(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Each corner is two lines of length mCorner4Size meeting at the view's own corner,
        // outside the viewfinder area.
        canvas.drawLine(0, 0, mCorner4Size, 0, mCornerPaint);
        canvas.drawLine(0, 0, 0, mCorner4Size, mCornerPaint);
        canvas.drawLine(w - mCorner4Size, 0, w, 0, mCornerPaint);
        canvas.drawLine(w, 0, w, mCorner4Size, mCornerPaint);
        canvas.drawLine(0, h - mCorner4Size, 0, h, mCornerPaint);
        canvas.drawLine(0, h, mCorner4Size, h, mCornerPaint);
        canvas.drawLine(w - mCorner4Size, h, w, h, mCornerPaint);
        canvas.drawLine(w, h - mCorner4Size, w, h, mCornerPaint);
    }

    private void drawScanBar(Canvas canvas) {
        float currentY = getCurrentY();
        canvas.save();
        // Clipping to the viewfinder hides any part of the bar that would cross into the corner
        // rows, and the save and restore pair confines the clip to this call.
        canvas.clipRect(mViewfinderArea);
        Bitmap bitmap = isAnimationDown(currentY) ? mBarDownBitmap : mBarUpBitmap;
        // A view without width or bar height has no bar bitmaps, so nothing is drawn
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, mViewfinderArea.left, currentY, null);
        }
        canvas.restore();
        // Stored after drawing so that the next frame can work out its direction.
        mLastPositionY = currentY;
    }

    private Bitmap createBitmap(boolean isAnimationDown) {
        // Bitmap.createBitmap rejects a zero width or height: a view without width or bar height
        // (one made in code has mScanBarHeight 0) gets no bar, which drawScanBar skips.
        if (mViewfinderArea.width() < 1 || mScanBarHeight < 1) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap((int) mViewfinderArea.width(), mScanBarHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // The edge strip is drawn first, across the top rows for the downward bitmap and the
        // bottom rows for the upward one.
        LinearGradient gradient = new LinearGradient(0, 0, bitmap.getWidth(), mScanBarEdgeLineHeight, mScanBarEdgeColors, getPositions(mScanBarEdgeColors), Shader.TileMode.CLAMP);
        mMainPaint.setShader(gradient);
        if (isAnimationDown) {
            canvas.drawRect(0, 0, bitmap.getWidth(), mScanBarEdgeLineHeight, mMainPaint);
        } else {
            canvas.drawRect(0, mScanBarHeight - mScanBarEdgeLineHeight, bitmap.getWidth(), mScanBarHeight, mMainPaint);
        }

        // The main gradient runs diagonally over the whole bitmap, on top of the edge strip, so
        // the strip shows only where these colors let it through.
        gradient = new LinearGradient(0, 0, bitmap.getWidth(), bitmap.getHeight(), mScanBarMainColors, getPositions(mScanBarMainColors), Shader.TileMode.CLAMP);
        mMainPaint.setShader(gradient);
        canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), mMainPaint);

        // Last, DST_OUT with a transparent-to-black mask erases progressively more of the bar. The
        // downward bitmap stays opaque at the top and fades out at the bottom, and the upward one
        // is the reverse.
        gradient = isAnimationDown ? new LinearGradient(0, 0, 0, bitmap.getHeight(), mScanBarMaskColors, getPositions(mScanBarMaskColors), Shader.TileMode.CLAMP) : new LinearGradient(0, bitmap.getHeight(), 0, 0, mScanBarMaskColors, getPositions(mScanBarMaskColors), Shader.TileMode.CLAMP);
        mMaskPaint.setShader(gradient);
        canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), mMaskPaint);

        return bitmap;
    }

    private void readScanBarBackground(Context context, TypedValue tv) {
        if (tv == null) {
            return;
        }
        int type = tv.type;
        // A color literal in the layout arrives inline in data, while a reference is resolved by
        // its resource type; any other type leaves both fields unset.
        if (type >= TypedValue.TYPE_FIRST_COLOR_INT && type <= TypedValue.TYPE_LAST_COLOR_INT) {
            mScanBarBackgroundColor = tv.data;
        } else if (tv.resourceId != 0) {
            String typeName = context.getResources().getResourceTypeName(tv.resourceId);
            if ("color".equals(typeName)) {
                mScanBarBackgroundColor = ContextCompat.getColor(context, tv.resourceId);
            } else if ("drawable".equals(typeName)) {
                mScanBarBackgroundDrawable = ContextCompat.getDrawable(context, tv.resourceId);
            }
        }
    }

    /**
     * 取景区(上下去掉边角区域)
     */
    private final RectF mViewfinderArea = new RectF();
    /**
     * 遮罩区(扫描条Alpha渐变遮罩)绘制画笔颜色
     */
    private final int[] mScanBarMaskColors = new int[]{Color.TRANSPARENT, Color.BLACK};
    /**
     * 扫描条边缘高度
     */
    private int mScanBarEdgeLineHeight;
    /**
     * 扫描条边缘渐变色系数组 (without its attribute, transparent: no edge strip shows)
     */
    private int[] mScanBarEdgeColors = {Color.TRANSPARENT, Color.TRANSPARENT};
    /**
     * 扫描条位图(向下滚动)
     */
    private Bitmap mBarDownBitmap;
    /**
     * 扫描条位像(向上滚动)
     */
    private Bitmap mBarUpBitmap;
    /**
     * 扫描条动画器
     */
    private ValueAnimator mScanAnimator;
    /**
     * 扫描条动效时长
     */
    private int mScanBarAnimationDuration;
    /**
     * 扫描条背景渐变色系数组 (without its attribute, transparent: only the edge strip shows)
     */
    private int[] mScanBarMainColors = {Color.TRANSPARENT, Color.TRANSPARENT};
    /**
     * 扫描条背景资源
     */
    private Drawable mScanBarBackgroundDrawable;
    /**
     * 扫描条背景兜底颜色
     */
    private int mScanBarBackgroundColor;
    /**
     * 扫描条绘制画笔
     */
    private Paint mMainPaint;
    /**
     * 遮罩条绘制画笔
     */
    private Paint mMaskPaint;
    /**
     * 采框边角绘制画笔颜色
     */
    private int mCorner4StrokeColor;
    /**
     * 采框边角绘制画笔宽度
     */
    private int mCorner4StrokeWidth;
    /**
     * 采框边角线长度
     */
    private int mCorner4Size;
    /**
     * 扫描条绘制的高度
     */
    private int mScanBarHeight;
    /**
     * 采框边角绘制画笔
     */
    private Paint mCornerPaint;
    /**
     * 当前扫描条在动画系数区间内的位置
     */
    private float mCurrentAnimationProgressPosition;
    /**
     * 扫描条前一位置
     */
    private float mLastPositionY = -1;

}
