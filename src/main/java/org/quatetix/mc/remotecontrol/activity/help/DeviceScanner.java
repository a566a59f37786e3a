package org.quatetix.mc.remotecontrol.activity.help;

import android.bluetooth.BluetoothAdapter;

import org.quatetix.mc.remotecontrol.Infrared.IRService;
import org.quatetix.mc.remotecontrol.activity.RadarActivity;
import org.quatetix.mc.remotecontrol.activity.binding.RadarBinding;
import org.quatetix.mc.remotecontrol.activity.model.DevInfo;
import org.quatetix.mc.remotecontrol.bluetooth.BluScanner;
import org.quatetix.mc.remotecontrol.bluetooth.Bluetooth;
import org.quatetix.mc.remotecontrol.enums.ConnectType;
import org.quatetix.mc.remotecontrol.remote.RControl;
import org.quatetix.mc.remotecontrol.utils.Bool;
import org.quatetix.mc.remotecontrol.utils.Handlers;
import org.quatetix.mc.remotecontrol.utils.Logs;
import org.quatetix.mc.remotecontrol.utils.Strs;
import org.quatetix.mc.remotecontrol.utils.Views;

/**
 * The radar's sweep. For the types the filter allows (NONE allows all) it finds:
 * <ul>
 *     <li>WIFI: boxes advertising "_aurora._tcp." (NSD), each checked at its host and port with
 *     the HTTP agent's /info;</li>
 *     <li>BLU: classic Bluetooth discovery, once the permissions are granted and the adapter is
 *     on; with the adapter off the Bluetooth panel shows, and its button starts the enable
 *     flow;</li>
 *     <li>IR: the phone's own IR emitter, when it has one.</li>
 * </ul>
 * Every device goes to {@link RadarActivity#onFoundDevice(DevInfo)}. A sweep lasts
 * {@link #SWEEP_MILLIS} and is then done; BLE scanning is not used. Calls belong on the UI
 * thread; results arrive on the scanners' threads.
 */
public class DeviceScanner {

    private static final String TAG = "【Radar】";

    /**
     * The length of one sweep, the same as a BLE scan.
     */
    private static final long SWEEP_MILLIS = 15000;

    /**
     * IR has no address and no name of its own; the IR agent describes its device the same way.
     */
    private static final String IR_NAME = "IR";

    private final RadarActivity mActivity;
    private final RadarBinding mBinding;
    private final ConnectType mFilter;
    private final NSDDiscovery mNsdDiscovery;
    private final BluScanner mBluScanner;
    private final Runnable mSweepDone = this::stopScan;

    private boolean mSweeping = false;

    public DeviceScanner(RadarActivity activity, RadarBinding binding, ConnectType filter) {
        this.mActivity = activity;
        this.mBinding = binding;
        this.mFilter = filter == null ? ConnectType.NONE : filter;
        this.mNsdDiscovery = new NSDDiscovery(activity);
        this.mBluScanner = new BluScanner(activity, null, device -> report(Bluetooth.of(device, false)));
        Views.setOnClickListener(binding.enable_btn, v -> requestBluetooth());
    }

    /**
     * Starts a sweep with every scanner the filter allows; status "sweeping" until it is done or
     * stopped.
     */
    public void startAll() {
        Logs.debug(TAG, "startAll: filter: %s", mFilter);
        mSweeping = true;
        mBinding.setSweepStatus(1);
        mBinding.radar_view.startAnimation();

        if (accepts(ConnectType.WIFI)) {
            mNsdDiscovery.discoverServices(this::checkService);
        }
        if (accepts(ConnectType.IR) && IRService.getInstance().isSupportIR()) {
            report(new DevInfo(ConnectType.IR, IR_NAME, ""));
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        boolean bluetoothOff = accepts(ConnectType.BLU) && adapter != null && !adapter.isEnabled();
        Views.setVisibility(mBinding.bluetooth_layout, bluetoothOff);
        if (accepts(ConnectType.BLU) && adapter != null && !bluetoothOff) {
            requestBluetooth();
        }

        Handlers.removeCallbacks(mSweepDone);
        Handlers.delayed(SWEEP_MILLIS, mSweepDone);
    }

    /**
     * Stops the scanners, NSD discovery and the animation; status "done", where refresh starts
     * again. Stopping twice is harmless.
     */
    public void stopScan() {
        Logs.debug(TAG, "stopScan");
        mSweeping = false;
        Handlers.removeCallbacks(mSweepDone);
        mBluScanner.stop();
        mNsdDiscovery.stopServiceDiscovery();
        mBinding.radar_view.pauseAnimation();
        mBinding.setSweepStatus(2);
    }

    public void onDestroy() {
        stopScan();
        mBinding.radar_view.cancelAnimation();
        mNsdDiscovery.destroy();
    }

    /**
     * Asks for the Bluetooth permissions and, with the adapter off, to switch it on. Once granted
     * and on, discovery joins the running sweep, or a new sweep starts when the request ended the
     * last one (a permission or enable prompt pauses the radar, and a pause stops the sweep).
     */
    private void requestBluetooth() {
        Bluetooth.requestPermissionsAndEnableSwitch(TAG, mActivity, ok -> mActivity.runOnUiThread(() -> {
            Logs.debug(TAG, "bluetooth: %b, sweeping: %b", ok, mSweeping);
            if (Bool.is(ok)) {
                Views.setVisibility(mBinding.bluetooth_layout, false);
                if (mSweeping) {
                    mBluScanner.start();
                } else {
                    startAll();
                }
            }
        }));
    }

    /**
     * A service NSD resolved is the box's HTTP agent, so it is checked at that host and port as a
     * WIFI device.
     */
    private void checkService(String host, Integer port) {
        RControl.getInstance().check(Strs.format("%s:%d", host, port), ConnectType.WIFI.getBits(), map -> {
            if (map != null) {
                map.values().forEach(this::report);
            }
        });
    }

    private void report(DevInfo dev) {
        if (dev != null && accepts(dev.getType())) {
            Logs.debug(TAG, "found: %s, %s(%s)", dev.getType(), dev.getName(), dev.getAddress());
            mActivity.onFoundDevice(dev);
        }
    }

    private boolean accepts(ConnectType type) {
        return mFilter == ConnectType.NONE || mFilter == type;
    }
}
