/*
 * Dialog parameter holding a current connection type and a map from connection type to device,
 * both null until set. setResult assigns the two together, while the separate setters change one
 * at a time; the map is kept as the same reference, not copied.
 */
package org.quatetix.mc.remotecontrol.dialog.param;

import java.util.Map;

import org.quatetix.mc.remotecontrol.activity.model.DevInfo;
import org.quatetix.mc.remotecontrol.dialog.support.DialogParam;
import org.quatetix.mc.remotecontrol.enums.ConnectType;

public class AddrParam extends DialogParam {
    private ConnectType currentType;
    private Map<ConnectType, DevInfo> connectDevices;

    public AddrParam(){
    }

    public void setResult(ConnectType currentType, Map<ConnectType, DevInfo> connectDevices) {
        this.currentType = currentType;
        this.connectDevices = connectDevices;
    }

    public ConnectType getCurrentType() {
        return currentType;
    }

    public void setCurrentType(ConnectType currentType) {
        this.currentType = currentType;
    }

    public Map<ConnectType, DevInfo> getConnectDevices() {
        return connectDevices;
    }

    public void setConnectDevices(Map<ConnectType, DevInfo> connectDevices) {
        this.connectDevices = connectDevices;
    }
}
