/*
 * Carries the FileInfo that ProgressBinding.init reads and dereferences, so file() must be called
 * first; it returns this for chaining.
 */
package org.quatetix.mc.remotecontrol.dialog.param;

import org.quatetix.mc.remotecontrol.activity.model.FileInfo;
import org.quatetix.mc.remotecontrol.dialog.support.DialogParam;

public class ProgressParam extends DialogParam {
    private FileInfo file;

    public ProgressParam() {
    }

    public ProgressParam file(FileInfo file) {
        this.file = file;
        return this;
    }

    public FileInfo getFile() {
        return file;
    }
}
