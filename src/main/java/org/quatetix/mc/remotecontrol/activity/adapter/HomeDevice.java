/*
 * Takes a device chosen by the user or by HomeConnect, makes sure Bluetooth permissions and the
 * adapter are ready when the device is Bluetooth, then connects through RControl. It updates the
 * connection-status view, the pairing prompt and the quick-app list from the result. The checking
 * flag lets one permission check run at a time, and a selection arriving meanwhile is dropped.
 * checkPermissions ends in a Boolean callback, possibly after confirm dialogs, and only true leads
 * to doSwitchDevice. Two flags remember an earlier refusal so the next attempt shows the app's own
 * dialog instead of asking the system again.
 */
package org.quatetix.mc.remotecontrol.activity.adapter;

import android.bluetooth.BluetoothAdapter;

import java.util.concurrent.atomic.AtomicBoolean;

import org.quatetix.mc.remotecontrol.R;
import org.quatetix.mc.remotecontrol.activity.HomeActivity;
import org.quatetix.mc.remotecontrol.activity.help.HomeConnStatus;
import org.quatetix.mc.remotecontrol.activity.model.DevInfo;
import org.quatetix.mc.remotecontrol.bluetooth.BluHidService;
import org.quatetix.mc.remotecontrol.bluetooth.Bluetooth;
import org.quatetix.mc.remotecontrol.common.Callback;
import org.quatetix.mc.remotecontrol.dialog.ConfirmDialog;
import org.quatetix.mc.remotecontrol.dialog.param.ConfirmParam;
import org.quatetix.mc.remotecontrol.enums.ConnectType;
import org.quatetix.mc.remotecontrol.enums.DevStatus;
import org.quatetix.mc.remotecontrol.enums.ErrCode;
import org.quatetix.mc.remotecontrol.remote.RControl;
import org.quatetix.mc.remotecontrol.utils.Activities;
import org.quatetix.mc.remotecontrol.utils.Bool;
import org.quatetix.mc.remotecontrol.utils.Dialogs;
import org.quatetix.mc.remotecontrol.utils.Handlers;
import org.quatetix.mc.remotecontrol.utils.Lists;
import org.quatetix.mc.remotecontrol.utils.Logs;
import org.quatetix.mc.remotecontrol.utils.Maps;
import org.quatetix.mc.remotecontrol.utils.Permissions;
import org.quatetix.mc.remotecontrol.utils.Strs;
import org.quatetix.mc.remotecontrol.utils.Trys;

public class HomeDevice {

    private static final String TAG = "【Home】";

    private final HomeActivity mActivity;

    /**
     * Set when the system request ended without permissions, and cleared only after a later
     * request succeeds.
     */
    private boolean btPermissionsNotGranted = false;
    /**
     * Set when Bluetooth stayed off; cleared by a successful request or by a successful enable.
     */
    private boolean btNotEnabled = false;
    /**
     * True from the start of a permission check until its callback runs.
     */
    private AtomicBoolean checking = new AtomicBoolean(false);

    public HomeDevice(HomeActivity activity) {
        mActivity = activity;
    }

    public void onDevSelected(DevInfo dev) {
        if (dev == null) {
            return;
        }
        Logs.debug(TAG, "onDevSelected: type: %s, address: %s, port: %s, sessionId: %s",
                dev.getType(), dev.getAddress(), dev.getPort(), dev.getSessionId());

        DevInfo curDev = RControl.getInstance().getDeviceInfo();
        // Only for a device of the same type as the current one: blank session or device ids and
        // empty data are taken from the current device, so re-selecting one found by a probe keeps
        // its session.
        if (curDev != null && curDev.getType() == dev.getType()) {
            dev.setSessionId(Strs.oneNotBlank(dev.getSessionId(), curDev.getSessionId()));
            dev.setDevId(Strs.oneNotBlank(dev.getDevId(), curDev.getDevId()));
            dev.setData(Maps.isEmpty(dev.getData()) ? curDev.getData() : dev.getData());
        }

        // compareAndSet tests and sets in one step, so two quick selections cannot both start a
        // check; the second is logged and not queued.
        if (!checking.compareAndSet(false, true)) {
            Logs.debug(TAG, "onDevSelected: checking ...");
        } else {
            checkPermissions(dev, b -> {
                // Cleared before switching, so a new selection can start even while this
                // connection is still pending or failing.
                checking.set(false);
                if (Bool.is(b)) {
                    doSwitchDevice(dev);
                }
            });
        }
    }

    private void doSwitchDevice(DevInfo dev) {
        HomeConnStatus connStatus = mActivity.getConnStatus();
        // The status view shows the target and starts before connecting; every failure branch
        // below stops it.
        connStatus.setShowInfo(dev);
        connStatus.start(dev);

        if (ConnectType.BLU == dev.getType()) {
            // Attach the bluetooth HID service
            BluHidService.getInstance().attach(mActivity);
        }

        RControl.getInstance()
                .connect(dev, map -> mActivity.runOnUiThread(() -> {
                    // The result map is keyed by type; no entry for this device's type counts as a
                    // failed connection.
                    DevInfo devInfo = Maps.get(map, dev.getType());
                    Logs.debug(TAG, "onDevSelected.callback: address: %s, type: %s, dev: %b, status: %d",
                            dev.getAddress(), dev.getType(), (devInfo != null), (devInfo == null ? -1 : devInfo.getStatus()));

                    if (devInfo == null) {
                        connStatus.stop();
                        mActivity.toast(R.string.hint_conn_dev_failed);
                    } else if (DevStatus.CONNECTED.is(devInfo.getStatus())) {
                        setCurrentDevice(devInfo);
                    } else if (DevStatus.PAIRING.is(devInfo.getStatus())) {
                        // Pairing leaves the status view running and opens the authorization
                        // keyboard instead of stopping.
                        mActivity.getKeyboard().openAuth(devInfo);
                    } else {
                        connStatus.stop();
                        mActivity.toast(R.string.hint_conn_dev_failed);
                    }
                }));
    }

    /**
     * Registers the device as current in RControl, shows the result and stops the status view,
     * then asks for the device's apps. Quick apps are replaced only when the reply code is OK and
     * the list is non-empty, so a failed or empty reply keeps the previous list. Any failure is
     * logged and swallowed.
     */
    private void setCurrentDevice(DevInfo current) {
        try {
            HomeConnStatus connStatus = mActivity.getConnStatus();
            if (current != null) {
                RControl.getInstance().useCurrentDevice(current);
                // update connect's information
                connStatus.setResult(current);
                connStatus.stop();
                // update quick apps
                RControl.getInstance().getApps((code, msg, list) -> {
                    if (ErrCode.OK.is(code) && Lists.isNotEmpty(list)) {
                        mActivity.runOnUiThread(() -> mActivity.getHomeQuick().setApps(list));
                    }
                });
            } else {
                connStatus.stop();
            }
        } catch (Throwable e) {
            Logs.error(e, TAG, "setCurrentDevice");
        }
    }

    private void checkPermissions(DevInfo dev, Callback<Boolean> callback) {
        Logs.debug(TAG, "check permissions: %s, type: %s, address: %s, port: %s, sessionId: %s",
                dev.getName(), dev.getType(), dev.getAddress(), dev.getPort(), dev.getSessionId());

        if (dev.getType() != ConnectType.BLU) {
            // Types other than Bluetooth need no check and pass at once.
            Trys.run(callback, true);
        } else {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                // The callback runs before the toast, which releases the checking flag first.
                Trys.run(callback, false);
                mActivity.toast(R.string.bt_not_support);
            } else {
                // check if permissions not granted
                if (btPermissionsNotGranted && !Permissions.hasBluetoothScanAndConnectPermissions(mActivity)) {
                    // After an earlier refusal, the app's own dialog is shown instead of asking
                    // the system again.
                    showBluPermissionsDialog(b -> onGrantConfirmResult(dev, b, callback));
                }
                // check if bluetooth not enabled
                else if (btNotEnabled && !adapter.isEnabled()) {
                    showBluEnableDialog(b -> onEnableConfirmResult(dev, b, callback));
                }
                // check permissions
                else {
                    // On failure the cause is looked up in order: missing permissions first, then
                    // the adapter being off. Each cause sets its flag for the next attempt and
                    // shows the matching dialog.
                    Bluetooth.requestPermissionsAndEnableSwitch(TAG, mActivity, b -> {
                        if (Bool.is(b)) {
                            btPermissionsNotGranted = false;
                            btNotEnabled = false;
                            Trys.run(callback, true);
                        } else if (!Permissions.hasBluetoothScanAndConnectPermissions(mActivity)) {
                            btPermissionsNotGranted = true;
                            showBluPermissionsDialog(yes -> onGrantConfirmResult(dev, yes, callback));
                        } else if (!adapter.isEnabled()) {
                            btNotEnabled = true;
                            showBluEnableDialog(yes -> onEnableConfirmResult(dev, yes, callback));
                        } else {
                            // Refused although nothing is missing now (Bluetooth switched on
                            // meanwhile): the attempt ends.
                            Trys.run(callback, false);
                        }
                    });
                }
            }
        }
    }

    /**
     * Always ends this attempt with false. Confirming only opens the app's details screen so
     * permissions can be granted there, and a new selection is needed afterwards.
     */
    private void onGrantConfirmResult(DevInfo dev, Boolean yes, Callback<Boolean> callback) {
        Trys.run(callback, false);
        if (Bool.is(yes)) {
            Activities.openDetails(mActivity);
        }
    }

    private void onEnableConfirmResult(DevInfo dev, Boolean yes, Callback<Boolean> callback) {
        // On success the status view shows the device again and true is reported after a 2000 ms
        // delay. On failure, or when the dialog is refused, btNotEnabled stays or becomes true, so
        // the next attempt shows this dialog directly.
        if (Bool.is(yes)) {
            Bluetooth.enable(mActivity, b -> {
                btNotEnabled = !Bool.is(b);
                if (Bool.is(b)) {
                    mActivity.getConnStatus().setShowInfo(dev);
                    Handlers.delayed(2000L, () -> Trys.run(callback, true));
                } else {
                    Trys.run(callback, false);
                }
            });
        } else {
            btNotEnabled = true;
            Trys.run(callback, false);
        }
    }

    /**
     * ok reports true and nk reports false. The dialog is posted to the UI thread, so this can be
     * called from any callback.
     */
    private void showBluPermissionsDialog(Callback<Boolean> callback) {
        ConfirmParam param = new ConfirmParam(
                mActivity.getString(R.string.bt_perm_title),
                mActivity.getString(R.string.bt_perm_desc)
        );
        param.ok(o -> Trys.run(callback, true));
        param.nk(o -> Trys.run(callback, false));
        mActivity.runOnUiThread(() ->
                Dialogs.show(mActivity.getBlurService(), new ConfirmDialog(mActivity, param))
        );
    }

    /**
     * Same wiring as the permission dialog, with the enable-Bluetooth texts.
     */
    private void showBluEnableDialog(Callback<Boolean> callback) {
        ConfirmParam param = new ConfirmParam(
                mActivity.getString(R.string.bt_enable_title),
                mActivity.getString(R.string.bt_enable_desc)
        );
        param.ok(o -> Trys.run(callback, true));
        param.nk(o -> Trys.run(callback, false));
        mActivity.runOnUiThread(() ->
                Dialogs.show(mActivity.getBlurService(), new ConfirmDialog(mActivity, param))
        );
    }
}
