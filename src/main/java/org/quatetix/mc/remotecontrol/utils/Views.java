/*
 * Null-tolerant View helpers for text, selected and enabled state, visibility, click and touch
 * listeners, and child management. Each method checks its view first, and the text methods act
 * only on TextView instances. The text-with-state helpers pair a text with a selected/enabled
 * combination: error sets selected and disabled, success sets selected and enabled, and a normal
 * tip sets neither.
 */
package org.quatetix.mc.remotecontrol.utils;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.util.Consumer;

import org.quatetix.mc.remotecontrol.common.OnTapListener;

public class Views {

    // NO-OPERATION
    public static final View.OnClickListener NOP_CLICK_LISTENER = v -> {
    };

    /* ------------------------- state ------------------------- */
    public static void setState(View v, boolean selected, boolean enabled) {
        if (v == null) {
            return;
        }
        v.setSelected(selected);
        v.setEnabled(enabled);
    }

    public static void setErrText(View v, String text) {
        if (v instanceof TextView) {
            // The text is set before the state, and both steps are skipped for views that are not
            // a TextView.
            setText(v, text);
            setState(v, true, false);
        }
    }

    public static void setSucText(View v, String text) {
        if (v instanceof TextView) {
            setText(v, text);
            setState(v, true, true);
        }
    }

    public static void setNorTips(View v, String text) {
        if (v instanceof TextView) {
            setText(v, text);
            setState(v, false, false);
        }
    }

    public static void setText(View v, String text) {
        if (v instanceof TextView) {
            ((TextView) v).setText(text == null ? "" : text);
        }
    }

    public static void setText(View v, int strRes) {
        if (v instanceof TextView) {
            ((TextView) v).setText(strRes);
        }
    }

    /* ------------------------- visibility ------------------------- */
    public static void setVisibility(View v, int vVisibility) {
        if (v != null) {
            v.setVisibility(vVisibility);
        }
    }

    public static void setVisibility(View v, boolean vVisibility) {
        if (v != null) {
            // False maps to GONE, not INVISIBLE, so the view takes up no layout space.
            v.setVisibility(vVisibility ? View.VISIBLE : View.GONE);
        }
    }

    public static void setVisibility(View v, int vVisibility, boolean vSelected) {
        if (v != null) {
            v.setVisibility(vVisibility);
            v.setSelected(vSelected);
        }
    }

    public static void setVisibility(View v, boolean vVisibility, boolean vSelected) {
        if (v != null) {
            v.setVisibility(vVisibility ? View.VISIBLE : View.GONE);
            v.setSelected(vSelected);
        }
    }

    /* ------------------------- selected ------------------------- */
    public static void setSelected(View v, boolean vSelected) {
        if (v != null) {
            v.setSelected(vSelected);
        }
    }

    /* ------------------------- listeners ------------------------- */
    public static void setOnClickListener(View v, View.OnClickListener listener) {
        if (v != null) {
            // Every listener set through this helper also turns off the view's click sound.
            v.setSoundEffectsEnabled(false);
            v.setOnClickListener(listener);
        }
    }

    public static void setNopClickListener(View v) {
        setOnClickListener(v, NOP_CLICK_LISTENER);
    }

    /**
     * The tag is stored on the view before the listener is installed, so the callback can read it
     * back from the view it receives.
     */
    public static void setOnTapListener(View v, Object tag, OnTapListener listener) {
        if (v != null) {
            v.setTag(tag);
            v.setClickable(true);
            // Down is reported as true and up as false; other actions, including cancel, are not
            // reported. Returning true consumes every touch event, so click listeners on this view
            // are not triggered by touches.
            v.setOnTouchListener((view, event) -> {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        listener.onTap(view, true);
                        break;
                    case MotionEvent.ACTION_UP:
                        listener.onTap(view, false);
                        break;
                }
                return true;
            });
        }
    }

    /**
     * Same as the tagged version, except that the view's tag is left unchanged.
     */
    public static void setOnTapListener(View v, OnTapListener listener) {
        if (v != null) {
            v.setClickable(true);
            v.setOnTouchListener((view, event) -> {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        listener.onTap(view, true);
                        break;
                    case MotionEvent.ACTION_UP:
                        listener.onTap(view, false);
                        break;
                }
                return true;
            });
        }
    }

    /* ------------------------- ~ ------------------------- */

    public static void addView(ViewGroup c, View v) {
        if (c != null && v != null) {
            // The container is checked for this exact instance among its direct children, so
            // calling this again with the same view adds nothing.
            for (int i = 0; i < c.getChildCount(); i++) {
                if (c.getChildAt(i) == v) {
                    return;
                }
            }
            c.addView(v);
        }
    }

    public static void removeView(ViewGroup c, View v) {
        if (c != null && v != null) {
            c.removeView(v);
        }
    }

    public static void forEach(ViewGroup c, Consumer<? super View> consumer) {
        // A null container runs the consumer zero times; otherwise each direct child is passed in
        // index order.
        for (int i = 0, cnt = c == null ? 0 : c.getChildCount(); i < cnt; i++) {
            consumer.accept(c.getChildAt(i));
        }
    }

    /**
     * 查找 child 是否是 parent 的后代 view，并返回 parent 下包含它的一级子 view
     */
    public static View findChildIn(ViewGroup parent, View child) {
        // Walks up from child until the next parent is the given parent, returning the ancestor
        // found there. For parent P > A > B > C with child C, the result is A. If child is a
        // direct child of P, child itself is returned.
        if (parent != null && child != null && parent != child) {
            for (; child.getParent() instanceof View; child = (View) child.getParent()) {
                if (child.getParent() == parent) {
                    return child;
                }
            }
        }
        // Returned when either argument is null, when both are the same view, or when the walk
        // reaches a parent that is not a View without ever meeting parent.
        return null;
    }

}
