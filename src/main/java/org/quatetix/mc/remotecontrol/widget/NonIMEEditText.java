/*
 * Provides a text field that keeps focus, a cursor and long-press selection but keeps the system
 * soft keyboard from showing. init switches off showing the keyboard on focus. Once the view is
 * attached, the same setting is applied again by reflection up the class chain. Each touch release
 * then takes focus and asks InputMethodManager to hide any keyboard for the window.
 */
package org.quatetix.mc.remotecontrol.widget;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

import java.lang.reflect.Method;

public class NonIMEEditText extends AppCompatEditText {
    public NonIMEEditText(Context context) {
        super(context);
        init();
    }

    public NonIMEEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NonIMEEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        setCursorVisible(true);
        setLongClickable(true);
        setShowSoftInputOnFocus(false);
        setRawInputType(InputType.TYPE_CLASS_TEXT);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Repeats the suppression by reflection once a window exists, trying two method names.
        hideSystemSoftInput();
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Always reports a text editor so input methods still treat the view as editable, even
        // though the keyboard stays hidden.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each finger lift takes focus and hides the keyboard for this window, but the hide only
        // runs when the view's context is an Activity.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            requestFocus();

            if (getContext() instanceof Activity) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * 反射，可能存在兼容性问题
     */
    private boolean setHideSystemSoftInput(Class cls, String methodName) {
        boolean ret;

        try {
            // getMethod also finds inherited public methods and throws when none matches, so a
            // null class gives false and a missing method ends in the catch.
            Method method = cls == null
                    ? null
                    : cls.getMethod(methodName, boolean.class);
            ret = method != null;

            if (ret) {
                method.setAccessible(true);
                method.invoke(this, false);
            }
        } catch (Throwable ignored) {
            ret = false;
        }

        return ret;
    }

    private boolean hideSystemSoftInput() {
        boolean ret = false;

        try {
            Class cls = getClass();
            while (cls != null) {
                // The search starts at the direct superclass and climbs until one call succeeds;
                // past Object the superclass is null, both tries return false and the loop ends.
                if (ret = setHideSystemSoftInput(cls.getSuperclass(), "setShowSoftInputOnFocus")) {
                    break;
                }

                if (ret = setHideSystemSoftInput(cls.getSuperclass(), "setSoftInputShownOnFocus")) {
                    break;
                }

                cls = cls.getSuperclass();
            }
        } catch (Throwable ignored) {
        }

        return ret;
    }
}
