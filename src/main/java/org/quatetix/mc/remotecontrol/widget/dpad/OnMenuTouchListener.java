package org.quatetix.mc.remotecontrol.widget.dpad;

import android.view.MotionEvent;

/**
 * Callback that receives a raw MotionEvent along with an int tag supplied by the caller.
 */
public interface OnMenuTouchListener {
    void OnTouch(MotionEvent event, int tag);
}
