/*
 * Scans barcodes with CameraX and ML Kit and returns the first decoded value whose box lies inside
 * the on-screen scan frame. Every onResume asks for camera permission, and on grant startCamera
 * binds a preview and an image analyser to the activity lifecycle. The analyser runs on a
 * single-thread executor and hands frames to processImage only while isScanning is true. A match
 * shuts the camera down, plays a sound, vibrates and returns the value as "text" with RESULT_OK.
 * Refused permission, the close button or an exception while starting the camera return
 * RESULT_CANCELED with empty text. shutdownCamera, called from onPause and onDestroy, unbinds the
 * camera, closes the scanner and stops the executor, which startCamera then replaces.
 */
package org.quatetix.mc.remotecontrol.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Size;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.OptIn;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ExperimentalGetImage;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.core.resolutionselector.ResolutionSelector;
import androidx.camera.core.resolutionselector.ResolutionStrategy;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.quatetix.mc.remotecontrol.R;
import org.quatetix.mc.remotecontrol.activity.binding.ScanBinding;
import org.quatetix.mc.remotecontrol.activity.support.RCActivity;
import org.quatetix.mc.remotecontrol.enums.RequestCode;
import org.quatetix.mc.remotecontrol.utils.Activities;
import org.quatetix.mc.remotecontrol.utils.Logs;
import org.quatetix.mc.remotecontrol.utils.Sounds;
import org.quatetix.mc.remotecontrol.utils.Strs;
import org.quatetix.mc.remotecontrol.utils.Trys;
import org.quatetix.mc.remotecontrol.utils.Views;

public class ScanActivity extends RCActivity {

    private static final String TAG = "【Scan】";

    /**
     * Runs the image analyser; replaced by a new executor in startCamera once shutdownCamera has
     * stopped it.
     */
    private ExecutorService mCameraExecutor;
    private BarcodeScanner mBarcodeScanner;
    private BarcodeScannerOptions mOptions;
    /**
     * Kept so shutdownCamera can reach the same provider to unbind the camera.
     */
    private ListenableFuture<ProcessCameraProvider> mCameraProviderFuture;
    /**
     * Gates analysis: false until the camera is bound, set false when a frame holds barcodes, and
     * set true again by resumeScanning when none of them lies inside the scan area.
     */
    private boolean isScanning = false;

    private ScanBinding mBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.scan_activity);

        mBinding = ScanBinding.create(this);

        // Only QR, Code 128 and EAN-13 codes are decoded.
        mOptions = new BarcodeScannerOptions.Builder()
            .setBarcodeFormats(//
                Barcode.FORMAT_QR_CODE,               // QR Code
                Barcode.FORMAT_CODE_128,              // Code 128
                Barcode.FORMAT_EAN_13                 // EAN-13
            )
            .build();

        mBarcodeScanner = BarcodeScanning.getClient(mOptions);
        mCameraExecutor = Executors.newSingleThreadExecutor();

        registerEvents();
    }

    private void registerEvents() {

        Views.setOnClickListener(mBinding.scan_close, view -> onResult(false, null));
    }

    /**
     * Builds the result on the UI thread whatever thread calls it; a null text becomes an empty
     * string, so the caller always gets a string.
     */
    private void onResult(boolean ok, String text) {

        try {

            runOnUiThread(() -> {

                var intent = new Intent();

                intent.putExtra("text", text == null ? "" : text);

                setResult(ok ? RESULT_OK : RESULT_CANCELED, intent);

                finish();
            });
        } catch (Throwable e) {

            Logs.error(e, TAG, "onResult");
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Asking on every resume lets the camera start again after onPause has shut it down.
        checkCameraPermission();
    }

    private void checkCameraPermission() {

        Activities.requestPermissions(
            this,
            RequestCode.CAMERA,
            (ok, permissions, grants) -> {

                if (ok) {

                    startCamera();
                } else {

                    onResult(false, null);
                }
            });
    }

    private void startCamera() {

        try {

            // onPause closed the scanner and shut the executor down: a resumed screen takes new ones.
            if (mCameraExecutor.isShutdown()) {

                mBarcodeScanner = BarcodeScanning.getClient(mOptions);
                mCameraExecutor = Executors.newSingleThreadExecutor();
            }

            // The provider arrives asynchronously; the listener below runs on the main thread once
            // it is ready.
            mCameraProviderFuture = ProcessCameraProvider.getInstance(this);

            mCameraProviderFuture.addListener(() -> {

                try {

                    var cameraProvider = mCameraProviderFuture.get();

                    var preview = new Preview.Builder().build();

                    preview.setSurfaceProvider(mBinding.previewView.getSurfaceProvider());

                    // 使用适合条形码识别的分辨率
                    var resolutionSelector = new ResolutionSelector.Builder()
                        .setResolutionStrategy(
                            new ResolutionStrategy(
                                new Size(1280, 720), //
                                ResolutionStrategy.FALLBACK_RULE_CLOSEST_HIGHER_THEN_LOWER))
                        .build();

                    // KEEP_ONLY_LATEST drops older frames while one is being analysed, so slow
                    // recognition never builds a queue.
                    var imageAnalysis = new ImageAnalysis.Builder()
                        .setTargetResolution(new Size(1280, 720))
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .build();

                    // processImage runs only while isScanning is true.
                    imageAnalysis.setAnalyzer(mCameraExecutor, imageProxy -> {

                        if (!isScanning)
                            return;

                        processImage(imageProxy);
                    });

                    var cameraSelector = new CameraSelector.Builder()
                        .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                        .build();

                    // Binding to the activity lifecycle lets CameraX start and stop the camera
                    // with it; the back lens is required.
                    var camera =
                        cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalysis);

                    camera.getCameraControl().enableTorch(false);

                    // Scanning opens only after the camera is bound.
                    isScanning = true;
                } catch (Exception e) {

                    // A failure inside the listener only shows a toast, and the screen stays open.
                    Toast.makeText(this, "Camera initialization failed", Toast.LENGTH_SHORT).show();
                }
            }, ContextCompat.getMainExecutor(this));
        } catch (Throwable e) {

            Logs.error(e, TAG, "startCamera");

            // A failure before the provider listener is set up closes the screen as cancelled.
            onResult(false, null);
        }
    }

    /**
     * The bitmap and the ImageProxy stay open until the ML Kit task completes; the complete
     * listener releases both, except when the frame size is not known yet.
     */
    private void processImage(ImageProxy imageProxy) {

        // 获取Bitmap
        var bitmap = imageProxy.toBitmap();

        var scanFrameWidth = mBinding.getScanFrameWidth();
        var scanFrameHeight = mBinding.getScanFrameHeight();

        // The scan frame has no size until it is laid out, so such frames are released at once and
        // skipped.
        if (scanFrameWidth <= 0 || scanFrameHeight <= 0) {

            imageProxy.close();
            bitmap.recycle();
            return;
        }

        // 计算有效扫描区域
        var effectiveMargin = 80;         // 缓冲边距
        // Half-extents of the frame plus the 80 margin. For a 600x400 frame on a 1280x720 bitmap,
        // the centre is (640,360) and the area is (260,80)-(1020,640). Barcode boxes come in the
        // upright image, so at 90 and 270 degrees the centre is (360,640).
        var scanPatternWidth  = (scanFrameWidth  / 2 + effectiveMargin);
        var scanPatternHeight = (scanFrameHeight / 2 + effectiveMargin);

        var axesKept = imageProxy.getImageInfo().getRotationDegrees() % 180 == 0;
        var centerX = (axesKept ? bitmap.getWidth() : bitmap.getHeight()) / 2;
        var centerY = (axesKept ? bitmap.getHeight() : bitmap.getWidth()) / 2;

        Rect scanArea = new Rect(centerX - scanPatternWidth,
                                 centerY - scanPatternHeight,
                                 centerX + scanPatternWidth,
                                 centerY + scanPatternHeight);

        // Clamping stops a frame wider than the image from giving a negative edge: a 1400-wide
        // frame gives half-extent 700 + 80 = 780, and with centre 640 the left edge is -140,
        // clamped to 0.
        scanArea.left = Math.max(0, scanArea.left);
        scanArea.top = Math.max(0, scanArea.top);

        // 使用InputImage.fromBitmap
        var inputImage = InputImage.fromBitmap(bitmap, imageProxy.getImageInfo().getRotationDegrees());

        // Recognition is asynchronous; success, failure and completion arrive as separate
        // listeners.
        mBarcodeScanner.process(inputImage)
                       .addOnSuccessListener(barcodes -> {
                           // Any non-empty result pauses scanning first, so further frames are
                           // skipped while these barcodes are checked.
                           if (barcodes.isEmpty()) {

                               // 没有识别到条形码，什么也不做
                           } else {

                               // 暂停扫描
                               isScanning = false;

                               // 任何时候我们都首先要避免对已被销毁的Activity进行操作
                               if (isDestroyed() || isFinishing()) {

                                   // Scanning stays paused, and the complete listener still
                                   // releases the frame.
                                   return;
                               }

                               var found = false;
                               String text = null;

                               // The first barcode with a non-blank value and a bounding box fully
                               // inside the scan area wins; barcodes without a box are skipped.
                               for (var barcode : barcodes) {

                                   // text keeps the last raw value even when nothing matches. It
                                   // is used only when found is true.
                                   text = barcode.getRawValue();

                                   if (Strs.isNotBlank(text)) {

                                       Rect boxRect = barcode.getBoundingBox();
                                       if (boxRect != null) {
                                           // 检查确保条形码出现在指定的限制中。
                                           // 由于监听器onSuccess事件可以被异步触发，所以即使已经停止识别，这里也有可能获取到barcodes的值。
                                           // 因此，必须确保锁定范围的识别才是有效的。
                                           if (scanArea.contains(boxRect)) {

                                               // 如果条形码在有效区域内，则标记为找到并处理。

                                               Logs.debug(TAG, "Scan text: %s", text);
                                               found = true;
                                               break;
                                           }
                                       }
                                   }
                               }

                               // On a match the camera is shut down before the result is returned,
                               // so no further frames are analysed. Without a match scanning
                               // resumes with the next frame.
                               if (found) {

                                   // 彻底关闭摄像头和扫描器
                                   shutdownCamera();

                                   // 播放成功音效
                                   Sounds.playScanSuccessSound(this);

                                   // 添加触觉反馈
                                   Sounds.vibrate(this);

                                   onResult(true, text);
                               } else {

                                   // 机能锁定范围内未找到条形码
                                   // 恢复扫描
                                   resumeScanning();
                               }
                           }
                       })
                       .addOnFailureListener(e -> {

                           // The failure is logged and isScanning is left unchanged, so later
                           // frames are still analysed.
                           Logs.error(e, TAG, "Barcode scan failed");

                           imageProxy.close();
                       })
                       .addOnCompleteListener(task -> {

                           // Runs after both success and failure; CameraX delivers the next frame
                           // only once this one is closed.
                           imageProxy.close();
                           bitmap.recycle();
                       });
    }

    /**
     * 在预览画面上绘制指示框。
     */
    private void drawIndicator(ImageProxy imageProxy, int rotationDegrees, Barcode barcode) {

        // 首先清除以前的指示
        mBinding.cleanIndicators();

        // 在找到条形码的情况下计算新的指示位置
        var points = barcode.getCornerPoints();
        var boxRect = barcode.getBoundingBox();

        if (boxRect != null) {

            mBinding.indicator_layout.setVisibility(View.VISIBLE);

            var mappedBox = mBinding.convertBarcodePositionToPreviewView(boxRect, imageProxy, mBinding.previewView);

            mBinding.addIndicator(mappedBox.left, mappedBox.top, boxRect.width(), boxRect.height(), Color.RED);
            mBinding.addIndicator(boxRect.left, boxRect.top, boxRect.width(), boxRect.height(), Color.GREEN);
        }
    }

    /**
     * 恢复扫描进程
     */
    private void resumeScanning() {

        // Reopens scanning only when it was paused, so the log line appears once per pause.
        if (!isScanning) {

            isScanning = true;
            Logs.debug(TAG, "Resuming scan...");
        }
    }

    /**
     * 处理已成功识别的条形码
     */
    private void handleBarcodeResult(Barcode barcode) {

        runOnUiThread(() -> {

            Logs.debug(TAG, "Scanned: %s", barcode.getRawValue());

            var vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

            vibrator.vibrate(100);
        });
    }

    // 方法2：使用实验性API
    @OptIn(markerClass = ExperimentalGetImage.class)
    private void processImageExperimentalGetImage(ImageProxy imageProxy) {

        if (imageProxy.getImage() != null) {

            var inputImage = InputImage.fromMediaImage(
                imageProxy.getImage(),
                imageProxy.getImageInfo().getRotationDegrees());

            mBarcodeScanner.process(inputImage)
                           .addOnSuccessListener(barcodes -> {

                               for (var barcode : barcodes) {

                                   handleBarcodeResult(barcode);

                                   break;
                               }
                           })
                           .addOnCompleteListener(task -> imageProxy.close());
        }
    }

    /**
     * A finishing activity is shut down in onDestroy instead; a match has already shut it down
     * before finishing.
     */
    @Override
    protected void onPause() {

        super.onPause();

        // 暂停时关闭摄像头
        if (!isFinishing()) {

            // 添加额外检查，避免在finishing时执行
            shutdownCamera();
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Shutdown runs again here whatever onPause did.
        shutdownCamera();
    }

    /**
     * Unbinds the camera in two ways: through a listener that runs once the provider future is
     * ready, and at once through a blocking get. It then closes the scanner and stops the
     * executor, each step in its own guard so one failure does not skip the rest.
     */
    private void shutdownCamera() {

        // 每一步都单独捕获异常，确保一步失败不影响其他步骤

        // 1. 处理摄像头提供者
        if (mCameraProviderFuture != null) {

            // If the provider is still pending, this listener unbinds it once it arrives.
            mCameraProviderFuture.addListener(() -> {

                try {

                    var cameraProvider = mCameraProviderFuture.get();

                    cameraProvider.unbindAll();
                } catch (Throwable e) {

                    Logs.info(TAG, "shutdownCamera.cameraProvider.unbindAll: %s", e.getMessage());
                }
            }, ContextCompat.getMainExecutor(this));

            // 2. 立即尝试解绑摄像头
            try {

                // get blocks the calling thread until the provider is ready.
                var cameraProvider = mCameraProviderFuture.get();

                cameraProvider.unbindAll();
            } catch (Throwable e) {

                Logs.error(e, TAG, "shutdownCamera.provider.unbindAll");
            }
        }

        // 3. 关闭条形码扫描器
        Trys.run(() -> {

            if (mBarcodeScanner != null) {

                mBarcodeScanner.close();
            }
        });

        // 4. 关闭相机执行器
        Trys.run(() -> {

            // The isShutdown check makes repeated shutdowns skip the executor.
            if (mCameraExecutor != null && !mCameraExecutor.isShutdown()) {

                mCameraExecutor.shutdown();
            }
        });
    }
}
