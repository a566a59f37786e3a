package org.quatetix.mc.remotecontrol.common;

public interface OnPermissionGrantListener {
    /**
     * permissions and grantResults are null when the request itself failed.
     */
    void onResult(boolean granted, String[] permissions, int[] grantResults);
}
