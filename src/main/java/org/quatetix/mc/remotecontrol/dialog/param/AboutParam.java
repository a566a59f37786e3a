/*
 * Carries only the inherited DialogParam settings and adds no fields.
 */
package org.quatetix.mc.remotecontrol.dialog.param;

import org.quatetix.mc.remotecontrol.dialog.support.DialogParam;

public class AboutParam extends DialogParam {
    public AboutParam() {
    }
}
