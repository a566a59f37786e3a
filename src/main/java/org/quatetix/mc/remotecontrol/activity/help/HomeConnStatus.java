package org.quatetix.mc.remotecontrol.activity.help;

import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import org.quatetix.mc.remotecontrol.activity.HomeActivity;
import org.quatetix.mc.remotecontrol.activity.binding.HomeBinding;
import org.quatetix.mc.remotecontrol.activity.model.DevInfo;
import org.quatetix.mc.remotecontrol.enums.DevStatus;
import org.quatetix.mc.remotecontrol.utils.Logs;
import org.quatetix.mc.remotecontrol.utils.Strs;
import org.quatetix.mc.remotecontrol.utils.Views;

/**
 * The connection header of the home screen: conn_type shows the device's type glyph and
 * conn_name its name (its address when it has none). While connecting, both texts pulse between
 * the two "doing" colours; a result colours them with the success or error colour. Every call is
 * carried out on the UI thread, in call order.
 */
public class HomeConnStatus {

    private static final String TAG = "【Home】";

    /**
     * One way of the pulse; it then runs back.
     */
    private static final long PULSE_MILLIS = 500;

    private final HomeActivity mActivity;
    private final TextView[] mTexts;
    /**
     * The layout's own text colours, put back when connecting stops without a result.
     */
    private final ColorStateList[] mNormalColors;
    private final int mDoingStartColor;
    private final int mDoingEndColor;
    private final int mSuccessColor;
    private final int mErrorColor;

    private ValueAnimator mAnimator;

    public HomeConnStatus(HomeActivity activity, HomeBinding binding,
                          @ColorRes int doingStart, @ColorRes int doingEnd,
                          @ColorRes int success, @ColorRes int error) {
        this.mActivity = activity;
        this.mTexts = new TextView[]{binding.conn_type, binding.conn_name};
        this.mNormalColors = new ColorStateList[mTexts.length];
        for (int i = 0; i < mTexts.length; i++) {
            mNormalColors[i] = mTexts[i] == null ? null : mTexts[i].getTextColors();
        }
        this.mDoingStartColor = ContextCompat.getColor(activity, doingStart);
        this.mDoingEndColor = ContextCompat.getColor(activity, doingEnd);
        this.mSuccessColor = ContextCompat.getColor(activity, success);
        this.mErrorColor = ContextCompat.getColor(activity, error);
    }

    /**
     * A null device leaves the header as it is.
     */
    public void setShowInfo(DevInfo dev) {
        if (dev == null) {
            return;
        }
        mActivity.runOnUiThread(() -> showInfo(dev));
    }

    /**
     * Starts the "connecting" pulse, replacing one already running. It runs until setResult or
     * stop.
     */
    public void start(DevInfo dev) {
        mActivity.runOnUiThread(() -> {
            Logs.debug(TAG, "connStatus.start: %s", dev == null ? null : dev.getAddress());
            cancelAnimator();
            ValueAnimator animator = ValueAnimator.ofArgb(mDoingStartColor, mDoingEndColor);
            animator.setDuration(PULSE_MILLIS);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(a -> setTextColor((Integer) a.getAnimatedValue()));
            mAnimator = animator;
            animator.start();
        });
    }

    /**
     * Ends the pulse and shows the device: success colour when its status is CONNECTED, error
     * colour otherwise. A null device only ends the pulse.
     */
    public void setResult(DevInfo dev) {
        mActivity.runOnUiThread(() -> {
            cancelAnimator();
            if (dev != null) {
                Logs.debug(TAG, "connStatus.result: %s, status: %d", dev.getAddress(), dev.getStatus());
                showInfo(dev);
                setTextColor(DevStatus.CONNECTED.is(dev.getStatus()) ? mSuccessColor : mErrorColor);
            }
        });
    }

    /**
     * Ends the pulse and puts the layout's colours back. A result already shown stays, and with
     * nothing started this does nothing.
     */
    public void stop() {
        mActivity.runOnUiThread(() -> {
            if (cancelAnimator()) {
                for (int i = 0; i < mTexts.length; i++) {
                    if (mTexts[i] != null && mNormalColors[i] != null) {
                        mTexts[i].setTextColor(mNormalColors[i]);
                    }
                }
            }
        });
    }

    private void showInfo(DevInfo dev) {
        Views.setText(mTexts[0], dev.getType().getIconResId());
        Views.setText(mTexts[1], Strs.isNotBlank(dev.getName()) ? dev.getName() : dev.getAddress());
    }

    /**
     * @return true when a pulse was running
     */
    private boolean cancelAnimator() {
        ValueAnimator animator = mAnimator;
        mAnimator = null;
        if (animator == null) {
            return false;
        }
        animator.cancel();
        return true;
    }

    private void setTextColor(int color) {
        for (TextView text : mTexts) {
            if (text != null) {
                text.setTextColor(color);
            }
        }
    }
}
