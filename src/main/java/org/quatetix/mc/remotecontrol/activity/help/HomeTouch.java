/*
 * Turns horizontal swipes on the home screen's body layout into opening and closing the home menu.
 * The constructor attaches onTouch to the body view. A press records where it started and, the
 * first time, builds a rectangle in body coordinates from the pad and keyboard views. A release
 * counts only if it lands inside that rectangle and has moved more than 32 pixels sideways from
 * the press.
 */
package org.quatetix.mc.remotecontrol.activity.help;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import org.quatetix.mc.remotecontrol.R;
import org.quatetix.mc.remotecontrol.activity.HomeActivity;
import org.quatetix.mc.remotecontrol.activity.binding.HomeBinding;
import org.quatetix.mc.remotecontrol.utils.Logs;

public class HomeTouch {

    private static final String TAG = "【Home】";
    private final HomeActivity mActivity;
    private final HomeBinding mBinding;

    /**
     * Swipe zone in the body's coordinates. It is null until the first press builds it and is
     * never rebuilt, so later visibility changes of the pads do not move it.
     */
    private Rect mTouchRect;
    /**
     * Press position, compared with the release position to get the swipe distance.
     */
    private float lastTouchX = 0f;
    private float lastTouchY = 0f;
    private final View mBody;

    public HomeTouch(HomeActivity activity, HomeBinding binding) {
        this.mActivity = activity;
        this.mBinding = binding;
        this.mBody = this.mActivity.findViewById(R.id.body_layout);
        if (this.mBody != null) {
            this.mBody.setOnTouchListener(this::onTouch);
        }
    }

    private boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN -> {
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                if (mTouchRect == null) {
                    initTouchRect();
                }
            }
            case MotionEvent.ACTION_UP -> {
                // Only the release point is tested against the zone, so the press may start
                // outside it; returning false leaves the event to the view's own handling.
                if (mTouchRect == null || !isInXRange(event.getX()) || !isInYRange(event.getY())) return false;
                // Horizontal swipe: right opens the menu, left closes it
                float value = event.getX() - lastTouchX;
                // Example: a press at x=100 and release at x=150 gives 50, which is past the 32
                // threshold and positive, so a hidden menu opens; a release at x=90 gives -10 and
                // is ignored.
                if (Math.abs(value) > 32) {
                    if (value > 0) {
                        if (!this.mActivity.getHomeMenu().isShow()) {
                            this.mActivity.getHomeMenu().toggle();
                            return true;
                        }
                    } else {
                        if (this.mActivity.getHomeMenu().isShow()) {
                            this.mActivity.getHomeMenu().toggle();
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Both bounds are strict, so a release exactly on an edge counts as outside.
     */
    private boolean isInXRange(float x) {
        return x > mTouchRect.left && x < mTouchRect.right;
    }
    private boolean isInYRange(float y) {
        return y > mTouchRect.top && y < mTouchRect.bottom;
    }

    private void initTouchRect() {
        mTouchRect = new Rect();

        // The zone's top is the bottom edge of the visible pad, and kb_dpad wins when both pads
        // show; with neither visible, top stays 0, the top of the body.
        if (this.mBinding.kb_dpad.getVisibility() == View.VISIBLE) {
            mTouchRect.top = getXY_InBody(this.mBinding.kb_dpad).y + this.mBinding.kb_dpad.getHeight();
        } else if (this.mBinding.kb_tpad.getVisibility() == View.VISIBLE) {
            mTouchRect.top = getXY_InBody(this.mBinding.kb_tpad).y + this.mBinding.kb_tpad.getHeight();
        }

        // Bottom is the keyboard's top edge and the sides match the keyboard's width, so the zone
        // is the strip between the pad and the keyboard.
        Point p = getXY_InBody(this.mBinding.kb_keyboard);

        mTouchRect.bottom = p.y;
        mTouchRect.left = p.x;
        mTouchRect.right = p.x + this.mBinding.kb_keyboard.getWidth();
    }

    /**
     * Converts a view's screen position into coordinates relative to mBody, the same frame as the
     * event coordinates onTouch receives. Example: a view at screen (40, 600) and the body at (0,
     * 80) give (40, 520).
     */
    private Point getXY_InBody(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int[] bodyLocation = new int[2];
        this.mBody.getLocationOnScreen(bodyLocation);
        Point point = new Point();
        point.set(location[0] - bodyLocation[0], location[1] - bodyLocation[1]);
        Logs.debug(TAG, "view: x: %d, y: %d, body: x: %d, y: %d, point: (%d, %d)", location[0], location[1], bodyLocation[0], bodyLocation[1], point.x, point.y);
        return point;
    }
}
