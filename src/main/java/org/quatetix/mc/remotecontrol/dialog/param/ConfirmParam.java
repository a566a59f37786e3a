/*
 * Holds the title and description text of a confirmation dialog, fixed at construction and passed
 * as a DialogParam.
 */
package org.quatetix.mc.remotecontrol.dialog.param;

import org.quatetix.mc.remotecontrol.dialog.support.DialogParam;

public class ConfirmParam extends DialogParam {
    private final String title;
    private final String desc;

    public ConfirmParam(String title, String desc) {
        this.title = title;
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }
}
