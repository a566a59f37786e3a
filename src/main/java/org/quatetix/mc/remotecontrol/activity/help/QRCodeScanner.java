/*
 * Opens the QR scanning screen, asking for camera permission first when it has not been granted.
 */
package org.quatetix.mc.remotecontrol.activity.help;

import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.core.app.ActivityCompat;

import org.quatetix.mc.remotecontrol.activity.ScanActivity;
import org.quatetix.mc.remotecontrol.enums.RequestCode;

public class QRCodeScanner {

    private final ComponentActivity mActivity;

    public QRCodeScanner(ComponentActivity activity) {
        super();
        this.mActivity = activity;
    }

    public void open() {
        if (ActivityCompat.checkSelfPermission(this.mActivity, RequestCode.CAMERA.getPermission()) != PackageManager.PERMISSION_GRANTED) {
            // When permission is missing, only the request is made. startScan is public so it can
            // be called once the result arrives with the CAMERA request code.
            ActivityCompat.requestPermissions(this.mActivity, new String[] { RequestCode.CAMERA.getPermission() }, RequestCode.CAMERA.getCode());
        } else {
            startScan();
        }
    }

    public void startScan() {
        Intent intent = new Intent(this.mActivity, ScanActivity.class);
        this.mActivity.startActivity(intent);
    }
}
