/*
 * Turns touches on a text view into pad gestures in one of two modes chosen by setMode. Mode 1
 * reports down, move and up to the touch-action listener as the offset from the touch-down point,
 * in percent of the view size. Any other mode, including the default 0, acts as a mouse. Moves go
 * to the mouse-action listener as per-event pixel steps, and holding without moving sends DOWN
 * through a delayed main-thread Handler message. Releasing after that sends UP, and a short
 * unmoved tap calls the click listener this class stores itself. onDraw can also paint a bar
 * bitmap, taken from layout attributes, near the bottom edge.
 */
package org.quatetix.mc.remotecontrol.widget.tpad;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import org.quatetix.mc.remotecontrol.R;
import org.quatetix.mc.remotecontrol.utils.Logs;
import org.quatetix.mc.remotecontrol.widget.dpad.DPadUtils;

public class TouchPadView extends AppCompatTextView {
    private static final String TAG = "【Touch】";
    public static final int ACTION_UP = 0;
    public static final int ACTION_DOWN = 1;
    public static final int ACTION_MOVE = 2;
    public static final int ACTION_CLICK = 3;
    /**
     * A DOWN goes out after 400 ms of holding unless a detected move removes the pending message
     * first.
     */
    private static final int LONG_CLICK_TIME = 400;
    /**
     * Within the first 200 ms a step must reach 44 px on either axis to count as a move; after
     * that, any non-zero step counts.
     */
    private static final int singleClickTime = 200;
    private static final int singleClickDistance = 44;
    /**
     * Message 1 is the pending long press; it reports a mouse DOWN at zero offset, which also sets
     * onMouseDown.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                triggerMouseAction(ACTION_DOWN, 0, 0);
            }
        }
    };
    private View.OnClickListener mOnClickListener;
    private OnTouchActionListener mOnTouchActionListener;
    private OnMouseActionListener mOnMouseActionListener;
    private int mode;
    private long mTouchTime;
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;
    /**
     * Set once the first mouse-mode move is sent; from then on every move event is forwarded, and
     * the release sends no click.
     */
    private boolean onMouseMoved = false;
    /**
     * True only after a long-press DOWN reached a mouse listener, so the release sends UP instead
     * of a click.
     */
    private boolean onMouseDown = false;
    private Bitmap mPadBarImage;
    private int mBarBottomPadding;

    public TouchPadView(Context context) {
        this(context, null);
    }

    public TouchPadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchPadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs != null) {
            final TypedArray ta = context.obtainStyledAttributes(
                    attrs, R.styleable.TouchPadView);
            // bar
            final Drawable barDrawable = ta.getDrawable(
                    R.styleable.TouchPadView_BarDrawable);
            mPadBarImage = barDrawable == null ? null :
                    DPadUtils.drawableToBitmap(barDrawable);
            mBarBottomPadding = ta.getDimensionPixelSize(
                    R.styleable.TouchPadView_BarBottomPadding, 0);

            ta.recycle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return customTouchEvent(event);
    }

    private int percentW(float offset) {
        // Truncates toward zero: an offset of 150 on a 600 px wide view gives 25, and offsets left
        // of or above the down point are negative.
        return (int) (offset / getWidth() * 100);
    }

    private int percentH(float offset) {
        return (int) (offset / getHeight() * 100);
    }

    private void triggerTouchAction(int action, float deltaX, float deltaY) {
        // Listener exceptions are logged and swallowed, so the touch handler keeps running for the
        // rest of the gesture.
        try {
            if (mOnTouchActionListener != null) {
                mOnTouchActionListener.onAction(action, (int) deltaX, (int) deltaY);
            }
        } catch (Throwable t) {
            Logs.error(t, TAG, "triggerTouchAction");
        }
    }

    private void triggerMouseAction(int action, float deltaX, float deltaY) {
        try {
            if (action == ACTION_MOVE
                    || action == ACTION_DOWN
                    || action == ACTION_UP) {
                if (mOnMouseActionListener != null) {
                    if (action == ACTION_DOWN) {
                        onMouseDown = true;
                    }
                    mOnMouseActionListener.onAction(action, (int) deltaX, (int) deltaY);
                }
            } else if (action == ACTION_CLICK) {
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(this);
                }
            }
        } catch (Throwable t) {
            Logs.error(t, TAG, "triggerTouchAction");
        }
    }

    private boolean isMove(long time, float movingX, float movingY) {
        return time > singleClickTime
                || Math.abs(movingX) >= singleClickDistance
                || Math.abs(movingY) >= singleClickDistance;
    }

    private void addLongClickPendingMessage() {
        try {
            // Removing first keeps at most one long-press message pending.
            rmvLongClickPendingMessage();
            mHandler.sendEmptyMessageDelayed(1, LONG_CLICK_TIME);
        } catch (Throwable t) {
            Logs.error(t, TAG, "addLongClickMessage");
        }
    }

    private void rmvLongClickPendingMessage() {
        try {
            mHandler.removeMessages(1);
        } catch (Throwable t) {
            Logs.error(t, TAG, "rmvLongClickPendingMessage");
        }
    }

    private boolean customTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // getX and getY read the first pointer; secondary-pointer actions carry other codes and
        // match no case.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchTime = System.currentTimeMillis();
                onMouseMoved = false;
                onMouseDown = false;
                // lastX/lastY advance with each sent move, while downX/downY stay fixed as the
                // origin for mode 1 percentages.
                lastX = x;
                lastY = y;
                downX = x;
                downY = y;
                if (mode == 1) {
                    triggerTouchAction(ACTION_DOWN, 0, 0);
                } else {
                    addLongClickPendingMessage();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float movingX = x - lastX;
                float movingY = y - lastY;
                long durTime = System.currentTimeMillis() - mTouchTime;
                if (mode == 1) {
                    lastX = x;
                    lastY = y;
                    triggerTouchAction(ACTION_MOVE, percentW(x - downX), percentH(y - downY));
                } else {
                    // lastX and lastY advance only when a move is sent, so small early steps add
                    // up. A drift of 10 px by 100 ms sends nothing, but reaching 50 px from the
                    // down point at 150 ms sends one move of 50 and cancels the long press. After
                    // a long-press DOWN, later events are past 200 ms and go out as drag steps.
                    if (isMove(durTime, movingX, movingY)
                            && (onMouseMoved || movingX != 0 || movingY != 0)) {
                        rmvLongClickPendingMessage();
                        onMouseMoved = true;
                        lastX = x;
                        lastY = y;
                        triggerMouseAction(ACTION_MOVE, movingX, movingY);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // In mouse mode, the step since the last sent move is passed along with a
                // long-press UP.
                movingX = x - lastX;
                movingY = y - lastY;
                if (mode == 1) {
                    // Mode 1 sends UP for a cancel as well as a release, with the final offset
                    // from the down point.
                    triggerTouchAction(ACTION_UP, percentW(x - downX), percentH(y - downY));
                } else {
                    rmvLongClickPendingMessage();
                    // After a long press the release sends UP. Otherwise only an unmoved touch
                    // becomes a click, and a release after moving sends nothing. A cancel (a
                    // parent took the gesture) lets go of what was held but clicks nothing.
                    if (onMouseDown) {
                        triggerMouseAction(ACTION_UP, movingX, movingY);
                    } else {
                        if (!onMouseMoved && event.getAction() == MotionEvent.ACTION_UP) {
                            triggerMouseAction(ACTION_CLICK, movingX, movingY);
                        }
                    }
                }
                break;
        }
        // Returning true for every action keeps the rest of the gesture coming here. Because
        // setOnClickListener is overridden, clicks come only from this handler.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPadBarImage != null) {
            int width = getWidth();
            int height = getHeight();
            int paddingLeft = getPaddingLeft();
            int paddingRight = getPaddingRight();
            int paddingBottom = getPaddingBottom();
            // Centres the bar in the padded width: with width 300, 20 px side padding and a 60 px
            // bitmap, x is 20 + (260 - 60) / 2 = 120.
            float x = paddingLeft + (width - paddingLeft - paddingRight
                    - mPadBarImage.getWidth()) / 2.0f;
            // The bar's bottom edge rests paddingBottom plus mBarBottomPadding above the view's
            // bottom.
            float y = height - mPadBarImage.getHeight()
                    - paddingBottom - mBarBottomPadding;
            canvas.drawBitmap(mPadBarImage, x, y, null);
        }
    }

    /**
     * Only 1 selects touch mode; every other value selects mouse mode.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOnMouseActionListener(OnMouseActionListener mouseActionListener) {
        this.mOnMouseActionListener = mouseActionListener;
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    public void setOnTouchActionListener(OnTouchActionListener touchActionListener) {
        this.mOnTouchActionListener = touchActionListener;
    }
}
