/*
 * Adds no fields; only the inherited DialogParam settings apply.
 */
package org.quatetix.mc.remotecontrol.dialog.param;

import org.quatetix.mc.remotecontrol.dialog.support.DialogParam;

public class InputParam extends DialogParam {
    public InputParam() {
    }
}
