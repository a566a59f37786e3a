/*
 * Uploads the param's file through RControl and shows progress. The upload callback stores the
 * byte count in a field and posts message 1 to a main-looper Handler, which redraws progress from
 * that count, the file size and the start time. The upload button toggles between start and cancel
 * using its selected state. The close bar cancels any running upload and closes with (false, 0).
 * On completion the dialog closes with code 1, succeeding only when the error code is 0; a cancel
 * code leaves it open.
 */
package org.quatetix.mc.remotecontrol.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.Future;

import org.quatetix.mc.remotecontrol.R;
import org.quatetix.mc.remotecontrol.dialog.binding.ProgressBinding;
import org.quatetix.mc.remotecontrol.dialog.param.ProgressParam;
import org.quatetix.mc.remotecontrol.dialog.support.RCDialog;
import org.quatetix.mc.remotecontrol.enums.ErrCode;
import org.quatetix.mc.remotecontrol.remote.RControl;
import org.quatetix.mc.remotecontrol.utils.Views;

public class ProgressDialog extends RCDialog<ProgressParam> {

    private static final String TAG = "\u3010Dialog\u3011";

    private ProgressBinding mBinding;
    /**
     * Set at construction and reset in doUploadFile, so the progress display measures from the
     * latest start.
     */
    private long startUploadTime = System.currentTimeMillis();
    /**
     * Written by the upload callback and read by the Handler when it processes message 1.
     */
    private long progressBytes = 0;
    private Future<String> uploadFuture;

    /**
     * Bound to the main looper, so setProgress touches views on the UI thread whichever thread
     * sends the message.
     */
    private final Handler mHandler = new Handler(
            Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mBinding.setProgress(progressBytes,
                            getParam().getFile().getSize(),
                            startUploadTime);
                    break;
            }
        }
    };

    public ProgressDialog(Context context, ProgressParam param) {
        super(context, param);
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.dialog_progress, null);
        mBinding = ProgressBinding.create(v);
        mBinding.init(getParam());
        return v;
    }

    @Override
    protected void onShow() {

        Views.setOnClickListener(
                mBinding.bar_close,
                v -> {
                    if (uploadFuture != null && !uploadFuture.isCancelled()) {
                        // cancel(true) also interrupts the upload if it is running.
                        uploadFuture.cancel(true);
                    }

                    close(false, 0);
                }
        );

        Views.setOnClickListener(
                mBinding.btn_upload,
                v -> {
                    // Selected means an upload was started; pressing again cancels it and restores
                    // the start label.
                    if (v.isSelected()) {
                        v.setSelected(false);
                        Views.setText(mBinding.btn_upload, R.string.btn_upload_start);

                        if (uploadFuture != null && !uploadFuture.isCancelled()) {
                            uploadFuture.cancel(true);
                        }
                        // Cleared so that the next start creates a fresh future.
                        uploadFuture = null;
                    } else {
                        v.setSelected(true);
                        Views.setText(mBinding.btn_upload, R.string.btn_upload_cancel);
                        doUploadFile();
                    }
                });

    }

    private void doUploadFile() {
        startUploadTime = System.currentTimeMillis();
        uploadFuture = RControl.getInstance()
                .upload(getParam().getFile(),
                        (uploadedBytes, total) -> {
                            progressBytes = uploadedBytes;
                            mHandler.sendEmptyMessage(1);
                        },
                        (code, msg, detail) -> {
                            // A cancel from the button keeps the dialog open so the user can
                            // restart; any other outcome closes it.
                            if (!ErrCode.CANCEL.is(code)) {
                                close(code == 0, 1);
                            }
                        }
                );
    }

}
