/*
 * Acts on text read from a QR code. http and https links are opened in whatever app views them.
 * Other text is tried as a serialized ASDevInfo and, if it parses, used to pair with a WIFI
 * device. Blank text, unparsable text and failures along the way are dropped without feedback.
 */
package org.quatetix.mc.remotecontrol.activity.help;

import android.content.Intent;
import android.net.Uri;

import org.quatetix.mc.remotecontrol.activity.HomeActivity;
import org.quatetix.mc.remotecontrol.activity.model.ASDevInfo;
import org.quatetix.mc.remotecontrol.activity.model.DevInfo;
import org.quatetix.mc.remotecontrol.enums.ConnectType;
import org.quatetix.mc.remotecontrol.remote.RControl;
import org.quatetix.mc.remotecontrol.utils.Regex;
import org.quatetix.mc.remotecontrol.utils.Strs;

public class QRTextParser {

    private final HomeActivity mActivity;

    public QRTextParser(HomeActivity activity) {
        super();
        this.mActivity = activity;
    }

    public void parse(String text) {
        if (Strs.isBlank(text)) return;
        if (isHttpUrl(text)) {
            openURL(text);
            return;
        }
        ASDevInfo asDevInfo = tryParseAsDevInfo(text);
        if (asDevInfo != null) {
            tryPairDev(asDevInfo);
        }
    }

    private void openURL(String url) {
        Intent intent = null;
        try {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
        } catch (Throwable ignored) {}
        if (intent != null) {
            try {
                this.mActivity.startActivity(intent);
            } catch (Throwable ignored) {}
        }
    }

    private boolean isHttpUrl(String text) {
        return text.startsWith("http://") || text.startsWith("https://");
    }

    private ASDevInfo tryParseAsDevInfo(String text) {
        try {
            return ASDevInfo.deserialize(text);
        } catch (Throwable ignored) {}
        return null;
    }

    private void tryPairDev(ASDevInfo asDev) {
        try {
            if (Regex.isIP(asDev.getIp()) && !"0.0.0.0".equals(asDev.getIp()) && asDev.getHttp_port() > 0) {
                DevInfo devInfo = new DevInfo(ConnectType.WIFI, asDev.getName(), asDev.getIp(), asDev.getHttp_port());
                RControl.getInstance().pair(devInfo, 2, Integer.toString(asDev.getHttp_pair_code()), paired -> {
                    // The device is selected on the home screen only when pairing reports success.
                    if (paired) {
                        this.mActivity.onDevSelected(devInfo);
                    }
                });
            }
        } catch (Throwable ignored) {}
    }
}
