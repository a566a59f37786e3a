package org.quatetix.mc.remotecontrol.common;

import android.content.Intent;

public interface OnActivityResultListener {
    /**
     * data may be null.
     */
    void onResult(int resultCode, Intent data);
}
