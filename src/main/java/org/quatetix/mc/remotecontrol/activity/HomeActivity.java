/*
 * Runs the home screen: onCreate builds the view binding and the helper objects, which other
 * classes reach through the getters, and the lifecycle methods start and stop the shared services
 * around them. A local broadcast receiver, live only between onStart and onStop, reads an int
 * "type" extra. By that type it re-registers keyboard events, selects a paired device, stops the
 * connection status display, forwards a notification, or starts an app upgrade. Each onResume
 * attaches the Bluetooth HID and IR services and then selects the current or last-used device.
 * File uploads run as a permission grant that opens the selector, then a result whose Uri goes to
 * the upload helper.
 */
package org.quatetix.mc.remotecontrol.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.quatetix.mc.remotecontrol.Infrared.IRService;
import org.quatetix.mc.remotecontrol.R;
import org.quatetix.mc.remotecontrol.RCPreferences;
import org.quatetix.mc.remotecontrol.activity.adapter.HomeConnect;
import org.quatetix.mc.remotecontrol.activity.adapter.HomeDevice;
import org.quatetix.mc.remotecontrol.activity.adapter.HomeKeyboard;
import org.quatetix.mc.remotecontrol.activity.adapter.HomeMenu;
import org.quatetix.mc.remotecontrol.activity.adapter.HomeQuick;
import org.quatetix.mc.remotecontrol.activity.adapter.HomeUpload;
import org.quatetix.mc.remotecontrol.activity.binding.HomeBinding;
import org.quatetix.mc.remotecontrol.activity.help.BlurService;
import org.quatetix.mc.remotecontrol.activity.help.HomeConnStatus;
import org.quatetix.mc.remotecontrol.activity.help.HomeNotification;
import org.quatetix.mc.remotecontrol.activity.help.HomeTouch;
import org.quatetix.mc.remotecontrol.activity.model.DevInfo;
import org.quatetix.mc.remotecontrol.activity.support.RCActivity;
import org.quatetix.mc.remotecontrol.api.APIService;
import org.quatetix.mc.remotecontrol.bluetooth.BluHidService;
import org.quatetix.mc.remotecontrol.enums.ConnectType;
import org.quatetix.mc.remotecontrol.enums.RCBroadcastType;
import org.quatetix.mc.remotecontrol.receiver.ScreenReceiver;
import org.quatetix.mc.remotecontrol.remote.RControl;
import org.quatetix.mc.remotecontrol.utils.Broadcasts;
import org.quatetix.mc.remotecontrol.utils.Logs;

public class HomeActivity extends RCActivity {

    /**
     * Prefix passed to every log call in this activity.
     */
    private static final String TAG = "【Home】";

    /**
     * Registered in onCreate and unregistered in onDestroy, so it keeps receiving while the
     * activity is stopped, unlike mReceiver.
     */
    private final ScreenReceiver mScreenReceiver = new ScreenReceiver();
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Any throwable from a handler is logged, so a malformed broadcast cannot crash the
            // activity.
            try {

                // A missing "type" extra reads as 0 and is matched against the broadcast types
                // like any other value.
                var type = intent.getIntExtra("type", 0);

                Logs.debug(TAG, "onReceive.type: %s", RCBroadcastType.of(type));

                if (RCBroadcastType.KB_SIZE_CHANGED.is(type)) {

                    mKeyboard.registerKeyboardEvents();
                } else if (RCBroadcastType.DEV_PAIR.is(type)) {

                    // Each device-carrying branch reads a DevInfo from the intent and does nothing
                    // when it is absent.
                    var dev = Broadcasts.getData(intent, DevInfo.class);

                    Logs.debug(TAG, "onReceive.pair: dev: %b", dev != null);

                    // Pairing goes through the same onDevSelected path that connectDefaultDevice
                    // uses on resume.
                    if (dev != null)
                        onDevSelected(dev);
                } else if (RCBroadcastType.DEV_CONNECTED.is(type)) {

                    var dev = Broadcasts.getData(intent, DevInfo.class);

                    Logs.debug(TAG, "onReceive.connected: dev: %b", dev != null);

                    // A confirmed connection stops the status display early; onStop also stops it.
                    if (dev != null)
                        mConnStatus.stop();
                } else if (RCBroadcastType.DEV_NOTIFICATION.is(type)) {

                    var dev = Broadcasts.getData(intent, DevInfo.class);

                    Logs.debug(TAG, "onReceive.notification: dev: %b", dev != null);

                    if (dev != null)
                        HomeNotification.receive(HomeActivity.this, dev, intent);
                } else if (RCBroadcastType.APP_UPDATE.is(type)) {

                    // The upgrade is started with this activity as its context.
                    APIService.getInstance().doUpgrade(HomeActivity.this);
                }
            } catch (Throwable e) {

                Logs.error(e, TAG, "onReceive");
            }
        }
    };

    /**
     * The helper fields are assigned once in onCreate and stay null before it runs; the getters
     * below hand them to other classes.
     */
    private HomeKeyboard mKeyboard;

    private HomeUpload mHomeUpload;

    private BlurService mBlurService;

    private HomeMenu mHomeMenu;

    private HomeConnect mHomeConnect;

    private HomeQuick mHomeQuick;

    private HomeConnStatus mConnStatus;

    private HomeDevice mHomeDevice;
    private HomeBinding mBinding;
    private HomeTouch mHomeTouch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.home_activity);

        // The binding is built after setContentView, and every helper that takes it is built after
        // the binding.
        mBinding = HomeBinding.create(this);

        mHomeQuick = new HomeQuick(this, mBinding);
        mKeyboard = new HomeKeyboard(this, mBinding);
        mHomeUpload = new HomeUpload(this);
        mHomeMenu = new HomeMenu(this, mBinding);
        mHomeConnect = new HomeConnect(this);
        mBlurService = new BlurService(this);
        mHomeTouch = new HomeTouch(this, mBinding);

        // Gets the colour resources for the in-progress start and end, success and error states of
        // the connection text.
        mConnStatus = new HomeConnStatus(
            this, mBinding,
            R.color.txt_doing_startColor,
            R.color.txt_doing_endColor,
            R.color.txt_success,
            R.color.txt_error);

        mHomeDevice = new HomeDevice(this);

        // Keyboard and quick-panel setup runs only after all helpers exist, since they may reach
        // each other through the activity getters.
        mKeyboard.init();
        mHomeQuick.init();

        registerEvents();

        getWindow().getDecorView().postDelayed(this::testOpen, 20);

        ScreenReceiver.register(this, mScreenReceiver);
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Keyboard events are registered again on every resume, on top of the registration made
        // through registerEvents in onCreate.
        mKeyboard.registerEvents();

        // Both services are attached on every resume, but only BluHidService is closed in
        // onDestroy.
        BluHidService.getInstance().attach(this);

        IRService.getInstance().attach(this);

        // Device selection runs after both services are attached.
        connectDefaultDevice();

        APIService.getInstance().doCheck();
    }

    @Override
    protected void onStart() {

        super.onStart();

        // Broadcasts sent while the activity is stopped are not received, because the receiver is
        // removed again in onStop.
        Broadcasts.registerLocal(this, mReceiver);

        // Reporting runs only between onStart and onStop.
        APIService.getInstance().startReport();
    }

    @Override
    protected void onStop() {

        super.onStop();

        // Stops the connection status display so it does not keep running while the screen is
        // hidden.
        mConnStatus.stop();

        Broadcasts.unregisterLocal(this, mReceiver);

        APIService.getInstance().stopReport();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        mBlurService.recycle();

        BluHidService.getInstance().close();

        ScreenReceiver.unregister(this, mScreenReceiver);
    }

    private void testOpen() {
    }

    /**
     * Prefers the device RControl already holds. Otherwise it reads the last connection type from
     * preferences and selects the device saved for that type. A null or NONE type selects nothing,
     * and any exception is logged with no device selected.
     */
    private void connectDefaultDevice() {

        try {

            var selected = RControl.getInstance().getDeviceInfo();

            if (selected != null) {

                Logs.debug(TAG, "Use current device: %s, address: %s, port: %s",
                           selected.getName(),
                           selected.getAddress(),
                           selected.getPort());

                onDevSelected(selected);
            } else {

                var pref = new RCPreferences(this);

                var deviceType = pref.getLastConnectType();

                Logs.debug(TAG, "Use last device: %s", deviceType);

                if (deviceType != null && ConnectType.NONE != deviceType) {

                    var dev = pref.getLastDevInfo(deviceType);

                    // A saved device whose own type differs from the requested type is ignored.
                    if (dev != null && dev.getType() == deviceType) {

                        Logs.debug(TAG, "Use last device: %s, address: %s, port: %s",
                                   dev.getName(),
                                   dev.getAddress(),
                                   dev.getPort());

                        onDevSelected(dev);
                    }
                }
            }
        } catch (Throwable e) {

            Logs.error(e, TAG, "connectDefaultDevice");
        }
    }

    /**
     * Single entry point for selecting a device, shared by the pairing broadcast and
     * connectDefaultDevice; HomeDevice does the work.
     */
    public void onDevSelected(DevInfo dev) {

        mHomeDevice.onDevSelected(dev);
    }

    /**
     * Overrides the RCActivity storage-permission hook so the upload helper opens its file
     * selector.
     */
    @Override
    protected void onGranted_READ_EXTERNAL_STORAGE() {

        mHomeUpload.openFileSelector();
    }

    /**
     * A null result is ignored; the Uri from getData is passed on unchecked and may itself be
     * null.
     */
    @Override
    protected void onResult_SelectedFile(Intent res) {

        if (res != null) {

            var fileUri = res.getData();

            mHomeUpload.onFileSelected(fileUri);
        }
    }

    public HomeUpload getHomeUpload() {

        return mHomeUpload;
    }

    public BlurService getBlurService() {

        return mBlurService;
    }

    public HomeMenu getHomeMenu() {

        return mHomeMenu;
    }

    public HomeConnect getHomeConnect() {

        return mHomeConnect;
    }

    public HomeKeyboard getKeyboard() {

        return mKeyboard;
    }

    public HomeQuick getHomeQuick() {

        return mHomeQuick;
    }

    public HomeConnStatus getConnStatus() {

        return mConnStatus;
    }

    private void registerEvents() {

        mKeyboard.registerEvents();
    }
}
