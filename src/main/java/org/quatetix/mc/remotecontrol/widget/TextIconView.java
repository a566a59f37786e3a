/*
 * Displays text in a custom icon typeface from Res.getCustomTypeface, which every constructor
 * applies after the superclass has set up the view.
 */
package org.quatetix.mc.remotecontrol.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatTextView;

import org.quatetix.mc.remotecontrol.utils.Res;

public class TextIconView extends AppCompatTextView {

    private static final String TAG = "【IconView】";

    public TextIconView(Context context) {
        super(context);
        init(context);
    }

    public TextIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        Typeface iconicLiveMC = loadTypeface(context);
        // A null typeface leaves the inherited one in place.
        if (iconicLiveMC != null) {
            setTypeface(iconicLiveMC);
        }
    }

    /**
     * Makes Enter trigger the click handler and consumes that key. It is applied only when the
     * view is focusable and has no text KeyListener.
     */
    private void setKeycodeEnterAsClick() {
        if (isFocusable() && getKeyListener() == null) {
            setOnKeyListener((v, keyCode, event) -> {
                if (KeyEvent.KEYCODE_ENTER == keyCode) {
                    v.callOnClick();
                    return true;
                }
                return false;
            });
        }
    }

    /**
     * The context parameter is not used; the typeface comes from Res.
     */
    public static Typeface loadTypeface(Context context) {
        return Res.getCustomTypeface();
    }
}
