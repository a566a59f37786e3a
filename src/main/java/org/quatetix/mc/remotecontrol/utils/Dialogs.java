/*
 * Shows a dialog over a blurred background and removes the blur when the dialog completes. The
 * dialog's existing complete callback is chained, so it still runs after blurService.recycle().
 */
package org.quatetix.mc.remotecontrol.utils;

import org.quatetix.mc.remotecontrol.activity.help.BlurService;
import org.quatetix.mc.remotecontrol.dialog.support.DialogParam;
import org.quatetix.mc.remotecontrol.dialog.support.RCDialog;

public class Dialogs {

    public static <P extends DialogParam> void show(BlurService blurService, RCDialog<P> dialog) {
        Runnable completeCallback = dialog.getCompleteCallback();
        dialog.onCompleteCallback(() -> {
            blurService.recycle();
            Trys.run(completeCallback);
        });
        blurService.blur();
        dialog.show();
    }

}
