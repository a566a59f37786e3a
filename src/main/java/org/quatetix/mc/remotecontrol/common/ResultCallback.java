package org.quatetix.mc.remotecontrol.common;

public interface ResultCallback<D> {
    /**
     * code is an ErrCode or an HTTP status code.
     */
    void onResult(int code, String msg, D data);
}
