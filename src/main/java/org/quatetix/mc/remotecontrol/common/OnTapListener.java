package org.quatetix.mc.remotecontrol.common;

import android.view.View;

public interface OnTapListener {
    /**
     * pressed is true when the finger goes down and false when it goes up.
     */
    void onTap(View v, boolean pressed);
}
