package org.quatetix.mc.remotecontrol.api;

/**
 * Result codes of the update and report server: the "code" field of its answers. Failures before
 * an answer (no server set, network, HTTP status) carry an ErrCode instead, whose OK is also 0.
 */
public enum ApiError {
    OK(0);
    private final int code;

    ApiError(int code) {
        this.code = code;
    }

    public boolean is(int code) {
        return this.code == code;
    }
}
