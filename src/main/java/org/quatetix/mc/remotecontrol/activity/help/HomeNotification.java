package org.quatetix.mc.remotecontrol.activity.help;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.quatetix.mc.remotecontrol.R;
import org.quatetix.mc.remotecontrol.activity.HomeActivity;
import org.quatetix.mc.remotecontrol.activity.model.DevInfo;
import org.quatetix.mc.remotecontrol.dialog.ConfirmDialog;
import org.quatetix.mc.remotecontrol.dialog.param.ConfirmParam;
import org.quatetix.mc.remotecontrol.event.EService;
import org.quatetix.mc.remotecontrol.utils.Dialogs;
import org.quatetix.mc.remotecontrol.utils.Logs;
import org.quatetix.mc.remotecontrol.utils.Strs;

/**
 * Shows a box's NOTIFICATION push: the box tells which of its services (root, accessibility,
 * overlay) it lacks or has just been granted. The frame's EMesg.data map arrives as string extras
 * of the DEV_NOTIFICATION broadcast:
 * <ul>
 *     <li>{@value #KEY_SERVICE}: the {@link EService} bits the push is about, in decimal
 *     (DEV_ROOT 1, APP_ROOT 2, A11Y 4, OVERLAY 8; "12" is accessibility and overlay);</li>
 *     <li>{@value #KEY_GRANTED}: "true" when the box now holds those services; anything else,
 *     or no value, means they are missing and the user is asked to enable them on the box.</li>
 * </ul>
 * A push with no known service bit shows nothing.
 */
public class HomeNotification {

    private static final String TAG = "【Home】";

    public static final String KEY_SERVICE = "service";
    public static final String KEY_GRANTED = "granted";

    /**
     * Opens one confirm dialog over the blurred home screen. Missing services: titled with their
     * names, each described with the way to enable it where one is known. Granted services:
     * titled "granted" and listing their names. Runs on the UI thread (the broadcast receiver).
     */
    public static void receive(HomeActivity activity, DevInfo dev, Intent intent) {
        int bits = parseBits(intent.getStringExtra(KEY_SERVICE));
        boolean granted = Boolean.parseBoolean(intent.getStringExtra(KEY_GRANTED));
        Logs.debug(TAG, "notification: %s, service: %d, granted: %b", dev.getAddress(), bits, granted);

        List<String> titles = new ArrayList<>();
        List<String> descs = new ArrayList<>();
        if (EService.DEV_ROOT.isIn(bits) || EService.APP_ROOT.isIn(bits)) {
            add(activity, titles, descs, R.string.perm_root_title, R.string.perm_root_desc, 0);
        }
        if (EService.A11Y.isIn(bits)) {
            add(activity, titles, descs, R.string.perm_a11y_title, R.string.perm_a11y_desc,
                    R.string.hint_enable_permission_accessibility);
        }
        if (EService.OVERLAY.isIn(bits)) {
            add(activity, titles, descs, R.string.perm_over_title, R.string.perm_over_desc,
                    R.string.hint_enable_permission_overlay);
        }
        if (titles.isEmpty()) {
            return;
        }

        ConfirmParam param = granted
                ? new ConfirmParam(activity.getString(R.string.title_granted), String.join(", ", titles))
                : new ConfirmParam(String.join(", ", titles), String.join("\n\n", descs));
        Dialogs.show(activity.getBlurService(), new ConfirmDialog(activity, param));
    }

    /**
     * The description of a missing service is followed by its enable hint, when it has one
     * (hintRes not 0).
     */
    private static void add(HomeActivity activity, List<String> titles, List<String> descs,
                            int titleRes, int descRes, int hintRes) {
        titles.add(activity.getString(titleRes));
        descs.add(hintRes == 0
                ? activity.getString(descRes)
                : activity.getString(descRes) + "\n" + activity.getString(hintRes));
    }

    /**
     * A missing or malformed value gives 0, no service.
     */
    private static int parseBits(String value) {
        try {
            return Integer.parseInt(Strs.trim(value));
        } catch (Throwable e) {
            return 0;
        }
    }
}
