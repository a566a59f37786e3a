/*
 * Draws a round D-pad menu and turns touches into item presses and releases. Attributes are read
 * once in init and fix the sector count, turn, radii, colours, images and texts. onDraw and
 * positionAt share centerX, centerY, radius and coreRadius, so the area drawn for an item and the
 * area that hits it agree. A press inside the circle stores mPressedPosition, asks for a redraw in
 * the selected colour and notifies the listener. The following up or cancel clears it, redraws and
 * notifies for the same item, wherever the finger is by then.
 */
package org.quatetix.mc.remotecontrol.widget.dpad;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import org.quatetix.mc.remotecontrol.R;
import org.quatetix.mc.remotecontrol.utils.Logs;
import org.quatetix.mc.remotecontrol.utils.Strs;

/**
 * A round menu: RMRoundMenuNumber sectors around an optional centre button. Sector 0 is centred
 * at the top (turned clockwise by RMRoundMenuDeviationDegree) and the others follow clockwise;
 * the centre is position -1. A touch that lands on an item presses it until the finger is lifted,
 * and both the press and the release are reported for that item.
 */
public class DPadMenuView extends View {
    private static final String TAG = "【DPad】";

    public static final int CENTER = -1;
    /**
     * No item: either a touch outside the circle or nothing pressed. Its value differs from CENTER
     * and from every sector index, so the three cases never collide.
     */
    private static final int NONE = -2;

    private boolean mHasCoreMenu;
    private int mCoreMenuNormalBackgroundColor;
    private int mCoreMenuSelectedBackgroundColor;
    private int mCoreMenuStrokeColor;
    private float mCoreMenuStrokeSize;
    /**
     * Centre radius in pixels, used only when no percent is set.
     */
    private float mCoreMenuRoundRadius;
    /**
     * Share of the outer radius; when given it wins over mCoreMenuRoundRadius.
     */
    private float mCoreMenuRoundRadiusPercent;
    private Bitmap mCoreMenuBitmap;

    private boolean mIsDrawLineToCenter;
    private int mRoundMenuNumber;
    /**
     * Clockwise turn, in degrees, of sector 0's middle away from the top. Drawing and hit testing
     * both apply it.
     */
    private int mRoundMenuDeviationDegree;
    /**
     * Where a sector's text or image sits, as a share of the outer radius.
     */
    private float mRoundMenuDistance;
    private int mRoundMenuNormalBackgroundColor;
    private int mRoundMenuSelectedBackgroundColor;
    private int mRoundMenuStrokeColor;
    private float mRoundMenuStrokeSize;
    private Bitmap mRoundMenuBitmap;

    /**
     * RMRoundMenuItemTexts split at white space: one text per sector, clockwise from sector 0,
     * then one for the centre.
     */
    private String[] mItemTexts = new String[0];

    /**
     * These paints and the oval are reused on every onDraw; colour and stroke width are set again
     * before each use.
     */
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    /**
     * The item held down, or NONE. onTouchEvent writes it and onDraw reads it to pick the selected
     * colour.
     */
    private int mPressedPosition = NONE;
    /**
     * Set only through setOnMenuTapListener, which wraps the tap listener.
     */
    private OnMenuTouchListener mOnMenuTouchListener;

    public DPadMenuView(Context context) {
        this(context, null);
    }

    public DPadMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DPadMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        Resources res = getResources();
        // Each attribute falls back to a resource default. ta is recycled after the last read.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DLRoundMenuView, defStyleAttr, 0);

        mHasCoreMenu = ta.getBoolean(R.styleable.DLRoundMenuView_RMHasCoreMenu,
                res.getBoolean(R.bool.default_has_core_menu));
        mCoreMenuNormalBackgroundColor = ta.getColor(R.styleable.DLRoundMenuView_RMCoreMenuNormalBackgroundColor,
                res.getColor(R.color.default_core_menu_normal_background_color, null));
        mCoreMenuSelectedBackgroundColor = ta.getColor(R.styleable.DLRoundMenuView_RMCoreMenuSelectedBackgroundColor,
                res.getColor(R.color.default_core_menu_selected_background_color, null));
        mCoreMenuStrokeColor = ta.getColor(R.styleable.DLRoundMenuView_RMCoreMenuStrokeColor,
                res.getColor(R.color.default_core_menu_stroke_color, null));
        mCoreMenuStrokeSize = ta.getDimension(R.styleable.DLRoundMenuView_RMCoreMenuStrokeSize,
                res.getDimension(R.dimen.default_core_menu_stroke_size));
        mCoreMenuRoundRadius = ta.getDimension(R.styleable.DLRoundMenuView_RMCoreMenuRoundRadius,
                res.getDimension(R.dimen.default_core_menu_round_radius));
        // A fraction with base 1, so "30%" gives 0.3. The default 0 means unset, and coreRadius
        // then uses the pixel dimension.
        mCoreMenuRoundRadiusPercent = ta.getFraction(R.styleable.DLRoundMenuView_RMCoreMenuRoundRadiusPercent, 1, 1, 0f);
        mCoreMenuBitmap = DPadUtils.drawableToBitmap(ta.getDrawable(R.styleable.DLRoundMenuView_RMCoreMenuDrawable));

        mIsDrawLineToCenter = ta.getBoolean(R.styleable.DLRoundMenuView_RMIsDrawLineToCenter,
                res.getBoolean(R.bool.default_is_draw_line_to_center));
        // At least one sector, so the 360 / count sweeps in positionAt and onDraw never divide by
        // zero.
        mRoundMenuNumber = Math.max(1, ta.getInt(R.styleable.DLRoundMenuView_RMRoundMenuNumber,
                res.getInteger(R.integer.default_round_menu_number)));
        mRoundMenuDeviationDegree = ta.getInt(R.styleable.DLRoundMenuView_RMRoundMenuDeviationDegree,
                res.getInteger(R.integer.default_round_menu_deviation_degree));
        mRoundMenuDistance = ta.getFraction(R.styleable.DLRoundMenuView_RMRoundMenuDistance, 1, 1,
                res.getFraction(R.fraction.default_round_menu_distance, 1, 1));
        mRoundMenuNormalBackgroundColor = ta.getColor(R.styleable.DLRoundMenuView_RMRoundMenuNormalBackgroundColor,
                res.getColor(R.color.default_round_menu_normal_background_color, null));
        mRoundMenuSelectedBackgroundColor = ta.getColor(R.styleable.DLRoundMenuView_RMRoundMenuSelectedBackgroundColor,
                res.getColor(R.color.default_round_menu_selected_background_color, null));
        mRoundMenuStrokeColor = ta.getColor(R.styleable.DLRoundMenuView_RMRoundMenuStrokeColor,
                res.getColor(R.color.default_round_menu_stroke_color, null));
        mRoundMenuStrokeSize = ta.getDimension(R.styleable.DLRoundMenuView_RMRoundMenuStrokeSize,
                res.getDimension(R.dimen.default_round_menu_stroke_size));
        mRoundMenuBitmap = DPadUtils.drawableToBitmap(ta.getDrawable(R.styleable.DLRoundMenuView_RMRoundMenuDrawable));

        CharSequence texts = ta.getText(R.styleable.DLRoundMenuView_RMRoundMenuItemTexts);
        if (Strs.isNotBlank(texts)) {
            // Trimming first keeps split from producing an empty first text; for example, " Up
            // Right Down Left OK" gives five texts.
            mItemTexts = texts.toString().trim().split("\\s+");
        }
        mTextPaint.setColor(ta.getColor(R.styleable.DLRoundMenuView_RMRoundMenuItemTextColor, Color.BLACK));
        mTextPaint.setTextSize(ta.getDimension(R.styleable.DLRoundMenuView_RMRoundMenuItemTextSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, res.getDisplayMetrics())));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        String fontAsset = ta.getString(R.styleable.DLRoundMenuView_RMRoundMenuItemTextTypefaceAssetFileName);
        if (Strs.isNotBlank(fontAsset)) {
            // A font that fails to load is logged, and the paint keeps its default typeface.
            try {
                mTextPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), fontAsset));
            } catch (Throwable e) {
                Logs.error(e, TAG, "typeface: %s", fontAsset);
            }
        }
        ta.recycle();

        // mStrokePaint draws only outlines and separator lines; mFillPaint keeps Paint's default
        // fill style.
        mStrokePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Replaces any earlier listener; null removes it.
     */
    public void setOnMenuTapListener(OnMenuTapListener listener) {
        // Items are touched only on press and on release (see onTouchEvent).
        mOnMenuTouchListener = listener == null ? null : (event, position) ->
                listener.onTap(position, event.getActionMasked() == MotionEvent.ACTION_DOWN);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                int position = positionAt(event.getX(), event.getY());
                // A press outside the circle is left to the views below.
                if (position == NONE) {
                    return false;
                }
                // The pressed item is stored and a redraw requested before the listener runs, so
                // the press shows even if the listener throws.
                mPressedPosition = position;
                invalidate();
                dispatchMenuTouch(event, position);
                // Returning true claims the gesture, so the later move and up events arrive here.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release goes to the item that was pressed, not to the item now under the
                // finger. An up with nothing pressed is consumed but not reported.
                if (mPressedPosition != NONE) {
                    int released = mPressedPosition;
                    // Cleared before dispatch, so a second up or cancel cannot report the same
                    // release twice.
                    mPressedPosition = NONE;
                    invalidate();
                    dispatchMenuTouch(event, released);
                }
                return true;
            default:
                // Moves are consumed only while an item is held, and they never change which item
                // is pressed.
                return mPressedPosition != NONE;
        }
    }

    private void dispatchMenuTouch(MotionEvent event, int position) {
        // Listener exceptions are logged and swallowed so the pressed state is still cleared.
        try {
            if (mOnMenuTouchListener != null) {
                mOnMenuTouchListener.OnTouch(event, position);
            }
        } catch (Throwable t) {
            Logs.error(t, TAG, "dispatchMenuTouch: %d", position);
        }
    }

    /**
     * The item under (x, y): a sector, CENTER, or NONE outside the circle.
     */
    private int positionAt(float x, float y) {
        // Offsets from the content centre in view pixels, with y growing downward.
        float dx = x - centerX();
        float dy = y - centerY();
        double distance = Math.hypot(dx, dy);
        // A touch on the outer half of the sector stroke lies beyond radius() and counts as
        // outside.
        if (distance > radius()) {
            return NONE;
        }
        // The centre is tested first, so it wins over the inner parts of the sectors it covers.
        if (mHasCoreMenu && distance <= coreRadius()) {
            return CENTER;
        }
        float sweep = 360f / mRoundMenuNumber;
        // Degrees clockwise from the top, shifted so that sector 0 spans [0, sweep).
        double angle = Math.toDegrees(Math.atan2(dx, -dy)) - mRoundMenuDeviationDegree + sweep / 2;
        // Java's % keeps the sign, so adding 360 and taking % again brings a negative angle into
        // [0, 360); for example, -15 becomes 345.
        angle = (angle % 360 + 360) % 360;
        // The trailing % keeps the result within 0..N-1 if float rounding pushes the quotient up
        // to N.
        return (int) (angle / sweep) % mRoundMenuNumber;
    }

    private float centerX() {
        // The centre of the content box, so uneven padding moves it away from the view's middle.
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    /**
     * The outer radius, inside the paddings and the sector stroke.
     */
    private float radius() {
        int size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // Half the stroke is taken off so the outer stroke, which is centred on this circle, stays
        // inside the content box; for example, 200 px of content with a 4 px stroke gives a radius
        // of 98.
        return size / 2f - mRoundMenuStrokeSize / 2;
    }

    private float coreRadius() {
        if (!mHasCoreMenu) {
            return 0;
        }
        // With a percent of 0.3 and an outer radius of 98, the centre radius is 29.4. Without a
        // percent it is the fixed dimension, which is not limited to the outer radius.
        return mCoreMenuRoundRadiusPercent > 0 ? radius() * mCoreMenuRoundRadiusPercent : mCoreMenuRoundRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = centerX();
        float cy = centerY();
        float radius = radius();
        // A view too small for its stroke draws nothing.
        if (radius <= 0) {
            return;
        }
        float sweep = 360f / mRoundMenuNumber;
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        mStrokePaint.setColor(mRoundMenuStrokeColor);
        mStrokePaint.setStrokeWidth(mRoundMenuStrokeSize);
        // Canvas angles start at 3 o'clock, so the top is -90.
        float lineFrom = mIsDrawLineToCenter ? 0 : coreRadius();
        for (int i = 0; i < mRoundMenuNumber; i++) {
            // The middle of sector i in canvas degrees, matching positionAt; with 4 sectors and no
            // turn, sector 1's middle is 0, pointing right.
            float middle = -90 + mRoundMenuDeviationDegree + i * sweep;
            mFillPaint.setColor(i == mPressedPosition ? mRoundMenuSelectedBackgroundColor : mRoundMenuNormalBackgroundColor);
            // Each sector is a pie wedge reaching the centre; the centre button painted later
            // covers its inner part.
            canvas.drawArc(mOval, middle - sweep / 2, sweep, true, mFillPaint);
            // Each sector draws its leading edge, so N lines separate N sectors; a single sector
            // has no edge between sectors.
            if (mRoundMenuStrokeSize > 0 && mRoundMenuNumber > 1) {
                double edge = Math.toRadians(middle - sweep / 2);
                canvas.drawLine(cx + (float) Math.cos(edge) * lineFrom, cy + (float) Math.sin(edge) * lineFrom,
                        cx + (float) Math.cos(edge) * radius, cy + (float) Math.sin(edge) * radius, mStrokePaint);
            }
            double at = Math.toRadians(middle);
            // The image and text sit on the sector's middle line at mRoundMenuDistance of the
            // radius. Sectors beyond the last text get no text, and every sector draws the same
            // mRoundMenuBitmap.
            drawItem(canvas, mRoundMenuBitmap, i < mItemTexts.length ? mItemTexts[i] : null,
                    cx + (float) Math.cos(at) * radius * mRoundMenuDistance,
                    cy + (float) Math.sin(at) * radius * mRoundMenuDistance);
        }
        if (mRoundMenuStrokeSize > 0) {
            // The outer ring is drawn after all the wedges, so no wedge fill covers it.
            canvas.drawCircle(cx, cy, radius, mStrokePaint);
        }

        // The centre is drawn last, over the inner ends of the wedges.
        if (mHasCoreMenu) {
            float coreRadius = coreRadius();
            mFillPaint.setColor(mPressedPosition == CENTER ? mCoreMenuSelectedBackgroundColor : mCoreMenuNormalBackgroundColor);
            canvas.drawCircle(cx, cy, coreRadius, mFillPaint);
            if (mCoreMenuStrokeSize > 0) {
                mStrokePaint.setColor(mCoreMenuStrokeColor);
                mStrokePaint.setStrokeWidth(mCoreMenuStrokeSize);
                canvas.drawCircle(cx, cy, coreRadius, mStrokePaint);
            }
            drawItem(canvas, mCoreMenuBitmap,
                    mRoundMenuNumber < mItemTexts.length ? mItemTexts[mRoundMenuNumber] : null, cx, cy);
        }
    }

    /**
     * Draws the image, then the text, both centred on (x, y); either may be missing.
     */
    private void drawItem(Canvas canvas, Bitmap bitmap, String text, float x, float y) {
        if (bitmap != null) {
            // The bitmap is drawn at its own pixel size and is not scaled to fit the sector.
            canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2f, y - bitmap.getHeight() / 2f, null);
        }
        if (text != null) {
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            // Moving down by half of ascent plus descent centres the glyphs vertically on y;
            // ascent is negative, so an ascent of -30 and a descent of 8 put the baseline 11 px
            // below y.
            canvas.drawText(text, x, y - (fm.ascent + fm.descent) / 2, mTextPaint);
        }
    }
}
