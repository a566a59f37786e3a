package org.quatetix.mc.remotecontrol.widget.dpad;

import android.view.MotionEvent;

/**
 * Callback that receives a raw MotionEvent along with the position of the touched item.
 */
public interface OnMenuTouchListener {
    void OnTouch(MotionEvent event, int position);
}
