/*
 * Carries a device fixed at construction plus an input method and a connection type, both null
 * until set. Each of the two has a chaining setter that returns this and a plain void setter, and
 * both store the same field, so either style works. StatusBinding.init reads only the device and
 * skips its text when it is null.
 */
package org.quatetix.mc.remotecontrol.dialog.param;

import org.quatetix.mc.remotecontrol.activity.model.DevInfo;
import org.quatetix.mc.remotecontrol.dialog.support.DialogParam;
import org.quatetix.mc.remotecontrol.enums.ConnectType;
import org.quatetix.mc.remotecontrol.enums.InputMethod;

public class StatusParam extends DialogParam {
    private final DevInfo dev;
    private InputMethod inputMethod;
    private ConnectType connectType;

    public StatusParam(DevInfo dev) {
        this.dev = dev;
    }

    public DevInfo getDev() {
        return dev;
    }

    public StatusParam inputMethod(InputMethod inputMethod) {
        this.inputMethod = inputMethod;
        return this;
    }

    public StatusParam connectType(ConnectType connectType) {
        this.connectType = connectType;
        return this;
    }

    public void setInputMethod(InputMethod method) {
        this.inputMethod = method;
    }

    public InputMethod getInputMethod() {
        return inputMethod;
    }

    public void setConnectType(ConnectType connectType) {
        this.connectType = connectType;
    }

    public ConnectType getConnectType() {
        return connectType;
    }
}
