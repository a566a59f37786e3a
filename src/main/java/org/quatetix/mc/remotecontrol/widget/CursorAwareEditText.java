package org.quatetix.mc.remotecontrol.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText that reports every change of its selection (the cursor is a selection whose start
 * equals its end).
 */
public class CursorAwareEditText extends AppCompatEditText {

    public interface OnCursorPositionChangedListener {
        void onCursorPositionChanged(int selStart, int selEnd);
    }

    private OnCursorPositionChangedListener mOnCursorPositionChangedListener;

    public CursorAwareEditText(Context context) {
        super(context);
    }

    public CursorAwareEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CursorAwareEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnCursorPositionChangedListener(OnCursorPositionChangedListener listener) {
        mOnCursorPositionChangedListener = listener;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // TextView's constructor already calls this, before the listener field can be set.
        if (mOnCursorPositionChangedListener != null) {
            mOnCursorPositionChangedListener.onCursorPositionChanged(selStart, selEnd);
        }
    }
}
