/*
 * Draws an animated radar. Each frame draws a dark disc, then a sweep-gradient disc rotated by
 * mAngle, then two ring circles and cross lines through the centre. Geometry is computed in
 * onSizeChanged. A ValueAnimator turns mAngle from 0 to 360 every two seconds without end and
 * redraws on each update. animationStatus holds whether running was requested: startAnimation only
 * starts once the view has a size, and onSizeChanged starts a pending request. pauseAnimation
 * clears the request, detaching cancels and drops the animator, and attaching builds a new one and
 * restarts it if still requested.
 */
package org.quatetix.mc.remotecontrol.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import org.quatetix.mc.remotecontrol.R;

public class RadarView extends View {
    // 水波纹笔
    private Paint mRipplePaint;
    // 扫描笔
    private Paint mSweepPaint;
    // 宽
    private int mWidth;
    // 高
    private int mHeight;
    // 中心点X坐标
    private float mCenterX;
    // 中心点Y坐标
    private float mCenterY;
    // 半径
    private float mRadius;

    // 扫描渐变颜色（数组）
    private int[] mSweepColors;
    // 扫描渐变位置（数组）
    private float[] mSweepPositions;
    // 动画
    private ValueAnimator mAnimator;
    // 旋转角度
    private float mAngle;
    // 内部波纹位置
    private float mRippleRadiusRatio_0;
    // 边缘波纹位置
    private float mRippleRadiusRatio_1;
    // 波纹颜色
    private int mRippleStrokeColor;
    // 波纹宽度
    private int mRippleStrokeWidth;
    // 扫描半径比率（最外层半径 * 比率）
    private float mSweepRadiusRatio;
    // 预留空间比率
    private float mReservedSpaceRatio;
    // 动画状态 0：暂停；1：运行
    private int animationStatus;

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Defaults for a view built in code without attributes; init overrides them from XML.
        mAngle = 0f;
        mRippleStrokeColor = 0;
        mRippleStrokeWidth = 2;
        mReservedSpaceRatio = 0.0f;
        animationStatus = 0;

        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RadarView);
            mRippleStrokeColor = typedArray.getColor(R.styleable.RadarView_mc_RippleStrokeColor, 0);
            mRippleStrokeWidth = typedArray.getDimensionPixelSize(R.styleable.RadarView_mc_RippleStrokeWidth, 2);
            mRippleRadiusRatio_0 = typedArray.getFloat(R.styleable.RadarView_mc_RippleRadiusRatio_0, 0.0f);
            mRippleRadiusRatio_1 = typedArray.getFloat(R.styleable.RadarView_mc_RippleRadiusRatio_1, 0.0f);
            mSweepColors = new int[]{
                    typedArray.getColor(R.styleable.RadarView_mc_SweepColor_0, 0),
                    typedArray.getColor(R.styleable.RadarView_mc_SweepColor_1, 0),
                    typedArray.getColor(R.styleable.RadarView_mc_SweepColor_2, 0)
            };

            mSweepRadiusRatio = typedArray.getFloat(R.styleable.RadarView_mc_SweepRadiusRatio, 0.0f);
            // Three stops for the three colours: colour 0 at the start angle, colour 1 half way
            // round, colour 2 at the full turn.
            mSweepPositions = new float[]{0.0f, 0.5f, 1.0f};
            mReservedSpaceRatio = typedArray.getFloat(R.styleable.RadarView_mc_ReservedSpaceRatio, 0.0f);
            typedArray.recycle();

        }

        mSweepPaint = new Paint();
        mSweepPaint.setStyle(Paint.Style.FILL);
        mSweepPaint.setAntiAlias(true);

        mRipplePaint = new Paint();
        mRipplePaint.setStyle(Paint.Style.STROKE);
        mRipplePaint.setAntiAlias(true);
        mRipplePaint.setColor(mRippleStrokeColor);
        mRipplePaint.setStrokeWidth(mRippleStrokeWidth);

        // The animator is created but not started here; startAnimation or onSizeChanged start it.
        createAnimation();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The radius comes from the half-width only, shrunk by the reserved ratio: width 400 and
        // ratio 0.25 give 200 / 1.25 = 160, leaving 40 px on each side.
        super.onSizeChanged(w, h, oldw, oldh);
        // 宽
        mWidth = w;
        // 高
        mHeight = h;
        // 中点X坐标
        mCenterX = w / 2f;
        // 中点Y坐标
        mCenterY = h / 2f;
        // 半径
        mRadius = mCenterX / (mReservedSpaceRatio + 1);

        //如果动画设置为播放中，那么就开始执行动画
        if (animationStatus > 0 && !mAnimator.isStarted()) {
            // Starts an animation that startAnimation requested before the view had a size.
            mAnimator.start();
        }
    }

    private synchronized void createAnimation() {
        mAnimator = ValueAnimator.ofFloat(0f, 360f);
        // One full turn every 2000 ms, starting again at 0 on each repeat.
        mAnimator.setDuration(2000);
        // 始终
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(animation -> {
            mAngle = (float) animation.getAnimatedValue();
            invalidate();
        });
    }

    /**
     * 开始动画
     */
    public void startAnimation() {
        animationStatus = 1;
        // Without a size only the request is recorded; onSizeChanged starts it later.
        if (getWidth() > 0 && getHeight() > 0) {
            // After cancelAnimation the animator stays null until the view is attached again, so
            // this returns early.
            if (mAnimator == null) {
                return;
            }
            // A paused animator continues from its current angle instead of starting again at 0.
            if (mAnimator.isPaused()) {
                mAnimator.resume();
            } else if (!mAnimator.isRunning()) {
                mAnimator.start();
            }
        }
    }

    /**
     * 暂停动画
     */
    public void pauseAnimation() {
        if (mAnimator == null) {
            return;
        }
        // Clearing the status stops onSizeChanged and onAttachedToWindow from starting it again.
        animationStatus = 0;
        mAnimator.pause();
    }

    /**
     * 取消动画
     */
    public void cancelAnimation() {
        if (mAnimator == null) {
            return;
        }
        mAnimator.cancel();
        // Dropping the animator makes onAttachedToWindow build a new one; animationStatus is left
        // as it was.
        mAnimator = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order sets stacking: the background first, the sweep over it, and the rings and axes on
        // top.
        super.onDraw(canvas);

        // 绘制背景
        drawBackground(canvas);

        // 绘制扫描
        drawSweep(canvas);

        // 绘制波纹
        drawRipple(canvas);
    }

    private void drawBackground(Canvas canvas) {
        // Solid fill; the shader is null here because drawSweep clears it after each use.
        mSweepPaint.setColor(Color.parseColor("#FF111214"));
        canvas.drawCircle(mCenterX, mCenterY, mRadius, mSweepPaint);
    }

    private void drawSweep(Canvas canvas) {
        // 扫描渐变
        SweepGradient sweepGradient = new SweepGradient(mCenterX, mCenterY, mSweepColors, mSweepPositions);
        //设置含渐变的画笔
        mSweepPaint.setShader(sweepGradient);

        canvas.save();
        // 旋转画布
        canvas.rotate(mAngle, mCenterX, mCenterY);
        // Rotating the canvas turns the gradient's start angle; the sweep disc's radius is mRadius
        // * mSweepRadiusRatio, for example 160 * 0.9 = 144.
        canvas.drawCircle(mCenterX, mCenterY, mRadius * mSweepRadiusRatio, mSweepPaint);
        canvas.restore();
        // Without this, drawBackground on the next frame would paint the gradient instead of its
        // solid colour.
        mSweepPaint.setShader(null);
    }

    /**
     * Both rings use the stroke paint. The axis lines run across the whole view, past the disc
     * where the reserved ratio leaves space.
     */
    private void drawRipple(Canvas canvas) {
        // 内部波纹
        float rippleWidth_0 = mRadius * mRippleRadiusRatio_0;
        // Ring radius is a fraction of mRadius, for example 160 * 0.5 = 80.
        canvas.drawCircle(mCenterX, mCenterY, rippleWidth_0, mRipplePaint);

        // 边缘波纹
        float rippleWidth_1 = mRadius * mRippleRadiusRatio_1;
        canvas.drawCircle(mCenterX, mCenterY, rippleWidth_1, mRipplePaint);

        // X轴
        canvas.drawLine(0f, mHeight / 2f, mWidth, mHeight / 2f, mRipplePaint);
        // Y轴
        canvas.drawLine(mWidth / 2f, 0f, mWidth / 2f, mHeight, mRipplePaint);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching cancelled and dropped the animator: a new one runs again if a start was
        // requested and not paused.
        if (mAnimator == null) {
            createAnimation();
            if (animationStatus > 0) {
                startAnimation();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 取消动画
        cancelAnimation();
    }
}
