/*
 * Turns key events into infrared transmissions from the device's IR emitter, as a single shared
 * instance. dispatchEvent sends KEY messages to sendKeyPress, which maps the key code to an IR
 * code. On DOWN it sets the held flag, queues the repeat runnable on a background handler thread
 * created on first use, and sends the full frame. Any other action clears the flag and cancels the
 * runnable. While the flag stays set, the runnable requeues itself and sends repeat data. attach
 * must supply an Activity before openIR, because permission checks go through it, and release
 * stops the worker thread until the next key press creates a new one.
 */
package org.quatetix.mc.remotecontrol.Infrared;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.ConsumerIrManager;
import android.os.Handler;
import android.os.HandlerThread;

import org.quatetix.mc.remotecontrol.RCApplication;
import org.quatetix.mc.remotecontrol.common.Callback;
import org.quatetix.mc.remotecontrol.common.ResultCallback;
import org.quatetix.mc.remotecontrol.enums.AmlMesonIR4040;
import org.quatetix.mc.remotecontrol.enums.RequestCode;
import org.quatetix.mc.remotecontrol.event.EAction;
import org.quatetix.mc.remotecontrol.event.EMesg;
import org.quatetix.mc.remotecontrol.event.EType;
import org.quatetix.mc.remotecontrol.utils.Activities;
import org.quatetix.mc.remotecontrol.utils.IRNec;
import org.quatetix.mc.remotecontrol.utils.Logs;
import org.quatetix.mc.remotecontrol.utils.Trys;

public class IRService {
    private final static String TAG = "【Agent】";

    /**
     * Kept in a field so the same Runnable instance can be passed to removeCallbacks; a fresh
     * method reference on each call would not match the one already queued.
     */
    private final Runnable mRepeatSendIRRepeatRunnable = this::holdPressed;

    private Handler mIrHandler;
    private HandlerThread mIrHandlerThread;
    private ConsumerIrManager mIrManager;
    /**
     * Set on DOWN and cleared on any other action; holdPressed checks it before each repeat, so a
     * repeat that was already queued sends nothing after release.
     */
    private boolean mIsKeyDown = false;
    private Activity mActivity;
    private EMesg lastIRMesg;

    private IRService() {
    }

    /**
     * Creates the worker thread and its Handler under a double-checked lock on this instance. If
     * only one of the two fields is null, the old thread is quit before a new one starts, so this
     * method never leaves two worker threads it created running.
     */
    private Handler getIrHandler() {
        if (this.mIrHandlerThread == null || this.mIrHandler == null) {
            synchronized (this) {
                if (this.mIrHandlerThread == null || this.mIrHandler == null) {
                    Logs.debug(TAG, "Create IR handler");
                    if (this.mIrHandlerThread != null) {
                        this.mIrHandlerThread.quit();
                    }
                    this.mIrHandlerThread = new HandlerThread("IRWorkerThread");
                    this.mIrHandlerThread.start();
                    this.mIrHandler = new Handler(this.mIrHandlerThread.getLooper());
                }
            }
        }
        return this.mIrHandler;
    }

    public static IRService getInstance() {
        if (null == INSTANCE) {
            synchronized (IRService.class) {
                if (null == INSTANCE) {
                    INSTANCE = new IRService();
                }
            }
        }
        return INSTANCE;
    }

    private static IRService INSTANCE;

    /**
     * Looks up the system IR service once and caches it. If the lookup throws, the error is
     * logged, null is returned and the field stays null, so the next call tries again.
     */
    private ConsumerIrManager getIrManager() {
        if (this.mIrManager == null) {
            try {
                synchronized (IRService.class) {
                    if (this.mIrManager == null) {
                        this.mIrManager = (ConsumerIrManager) RCApplication.getAppContext()
                                .getSystemService(Context.CONSUMER_IR_SERVICE);
                    }
                }
            } catch (Throwable e) {
                Logs.error(e, TAG, "getIrManager");
            }
        }
        return this.mIrManager;
    }

    /**
     * The stored Activity is used for permission checks and requests. If openIR runs on a device
     * with an emitter before this is called, the permission check throws, and openIR catches it
     * and reports false.
     */
    public void attach(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Requires both the platform IR feature flag and a manager. If the feature check throws, for
     * example with no Activity attached, the result falls back to whether a manager exists.
     */
    private boolean checkIrHardware() {
        try {
            return this.mActivity.getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_CONSUMER_IR) &&
                    this.getIrManager() != null;
        } catch (Throwable ignored) {
        }
        return this.getIrManager() != null;
    }

    /**
     * True only when a manager exists and it reports an emitter; any exception is logged and gives
     * false.
     */
    public boolean isSupportIR() {
        try {
            ConsumerIrManager irManager = this.getIrManager();
            return irManager != null && irManager.hasIrEmitter();
        } catch (Throwable throwable) {
            Logs.error(throwable, TAG, "isSupportIR");
        }
        return false;
    }

    /**
     * Without an emitter the callback gets false and no permission is requested. Otherwise the
     * permission outcome decides the value, and any exception also ends with false.
     */
    public void openIR(Callback<Boolean> callback) {
        try {
            if (!isSupportIR()) {
                Trys.run(TAG, callback, false);
            } else {
                this.requestPermission_TRANSMIT_IR(callback);
            }
        } catch (Throwable e) {
            Logs.error(e, TAG, "openIR");
            Trys.run(TAG, callback, false);
        }
    }

    /**
     * If the permission is already granted, the callback gets true at once. Otherwise the request
     * goes through Activities under RequestCode.TRANSMIT_IR, and the granted flag from the result
     * is forwarded.
     */
    private void requestPermission_TRANSMIT_IR(Callback<Boolean> callback) {
        if (this.mActivity.checkSelfPermission(Manifest.permission.TRANSMIT_IR) != PackageManager
                .PERMISSION_GRANTED) {
            Activities.requestPermissions(this.mActivity, new String[]{Manifest.permission
                            .TRANSMIT_IR}, RequestCode.TRANSMIT_IR,
                    (granted, permissions, grantResults) -> {
                        Logs.debug(TAG, "ir.requestPermissions: %b", granted);
                        Trys.run(TAG, callback, granted);
                    });
        } else {
            Trys.run(TAG, callback, true);
        }
    }

    public void dispatchEvent(EMesg eMesg, ResultCallback<String> resultCallback) {
        // Only KEY messages reach the IR hardware; the key message is also kept as lastIRMesg.
        if (eMesg.getType() == EType.KEY) {
            this.lastIRMesg = eMesg;
            this.sendKeyPress(eMesg.getCode(), eMesg.getAction());
        } else if (eMesg.getType() == EType.MOUSE) {
            this.sendMouseMove(eMesg.getX(), eMesg.getY());
        } else if (eMesg.getType() == EType.TOUCH) {

        } else if (eMesg.getType() == EType.INPUT) {

        }
    }

    private void sendMouseClick(int button, EAction action) {

    }

    private void sendMouseMove(int deltaX, int deltaY) {

    }

    private void sendKeyPress(int code, EAction action) {
        // Keys with no mapping return null and are ignored, so neither the flag nor the repeat
        // loop changes.
        AmlMesonIR4040 irCode = AmlMesonIR4040.ofKey(code);
        if (irCode != null) {
            if (EAction.DOWN == action) {
                this.mIsKeyDown = true;
                // The repeat is queued before the full frame is sent, so the first repeat goes out
                // one REPEAT_INTERVAL_IN_MILLIS after the press.
                this.startRepeatLoop();
                this.sendIRCommand(irCode.getIrCode());
            } else {
                this.mIsKeyDown = false;
                this.stopRepeatLoop();
            }
        }
    }

    private void startRepeatLoop() {
        try {
            Handler irHandler = this.getIrHandler();
            if (irHandler != null) {
                // Removing before posting keeps at most one repeat pending, whether this is
                // reached from a second DOWN or from the runnable requeuing itself.
                irHandler.removeCallbacks(this.mRepeatSendIRRepeatRunnable);
                irHandler.postDelayed(this.mRepeatSendIRRepeatRunnable, IRNec.REPEAT_INTERVAL_IN_MILLIS);
            } else {
                Logs.debug(TAG, "ir.handler is null");
            }
        } catch (Throwable e) {
            Logs.error(e, TAG, "addRepeatTask");
        }
    }

    private void stopRepeatLoop() {
        try {
            this.getIrHandler().removeCallbacks(this.mRepeatSendIRRepeatRunnable);
        } catch (Throwable e) {
            Logs.error(e, TAG, "rmvRepeatTask");
        }
    }

    private void sendIRCommand(int irCode) {
        try {
            ConsumerIrManager irManager = this.getIrManager();
            if (irManager != null) {
                // NEC frame on a 38 kHz carrier
                irManager.transmit(IRNec.CARRIER_FREQUENCY, IRNec.encode(IRNec.CUSTOM_ADDRESS_CODE, irCode, true));
            }
        } catch (Exception ex) {
            Logs.error(ex, TAG, "sendIRKey");
        }
    }

    // While the key is held, keep sending NEC repeat frames
    private void holdPressed() {
        try {
            ConsumerIrManager irManager = this.getIrManager();
            if (irManager != null && this.mIsKeyDown) {
                // Requeues before transmitting, so the next repeat stays queued even if transmit
                // throws. The loop ends when the flag is false at the next run or when
                // stopRepeatLoop removes it.
                this.startRepeatLoop();
                irManager.transmit(IRNec.CARRIER_FREQUENCY, IRNec.REPEAT_DATA);
            }
        } catch (Throwable e) {
            Logs.error(e, TAG, "holdPressed");
        }
    }

    /**
     * Quits the looper, which drops any queued repeat, and clears both fields so getIrHandler
     * builds a new thread on its next call.
     */
    public void release() {
        try {
            if (this.mIrHandlerThread != null) {
                this.mIrHandlerThread.quit();
                this.mIrHandlerThread = null;
                this.mIrHandler = null;
            }
        } catch (Throwable e) {
            Logs.error(e, TAG, "release");
        }
    }
}
