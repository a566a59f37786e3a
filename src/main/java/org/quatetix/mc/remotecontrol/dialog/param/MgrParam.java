/*
 * Carries a list of app entries beside the inherited settings; it is null until setResultApps
 * stores the given reference.
 */
package org.quatetix.mc.remotecontrol.dialog.param;

import java.util.List;

import org.quatetix.mc.remotecontrol.activity.model.AppInfo;
import org.quatetix.mc.remotecontrol.dialog.support.DialogParam;

public class MgrParam extends DialogParam {
    private List<AppInfo> resultApps;

    public MgrParam() {
    }

    public List<AppInfo> getResultApps() {
        return resultApps;
    }

    public void setResultApps(List<AppInfo> resultApps) {
        this.resultApps = resultApps;
    }
}
