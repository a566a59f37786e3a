/*
 * Carries one device fixed at construction beside the inherited settings; nothing here checks it
 * for null.
 */
package org.quatetix.mc.remotecontrol.dialog.param;

import org.quatetix.mc.remotecontrol.activity.model.DevInfo;
import org.quatetix.mc.remotecontrol.dialog.support.DialogParam;

public class AuthParam extends DialogParam {
    private final DevInfo dev;

    public AuthParam(DevInfo dev) {
        this.dev = dev;
    }

    public DevInfo getDev() {
        return dev;
    }
}
