/*
 * Shows a discovery screen for one connection type, chosen by the ordinal in the "tag" int extra.
 * DeviceScanner starts scanning as soon as the screen is created and reports each device through
 * onFoundDevice, which adds it to the RadarDevices list on the UI thread. The screen ends only
 * through onResult, which stops scanning and returns RESULT_OK with an "action" code and an
 * optional "dev" extra. Scanning stops in onPause and is not restarted on resume; the refresh
 * button clears the list and starts it again.
 */
package org.quatetix.mc.remotecontrol.activity;

import android.content.Intent;
import android.os.Bundle;

import org.quatetix.mc.remotecontrol.R;
import org.quatetix.mc.remotecontrol.activity.adapter.RadarDevices;
import org.quatetix.mc.remotecontrol.activity.binding.RadarBinding;
import org.quatetix.mc.remotecontrol.activity.help.DeviceScanner;
import org.quatetix.mc.remotecontrol.activity.model.DevInfo;
import org.quatetix.mc.remotecontrol.activity.support.RCActivity;
import org.quatetix.mc.remotecontrol.enums.ConnectType;
import org.quatetix.mc.remotecontrol.utils.Logs;
import org.quatetix.mc.remotecontrol.utils.Views;

public class RadarActivity extends RCActivity {

    private static final String TAG = "【Radar】";

    private DeviceScanner mScanner;
    private RadarBinding mBinding;
    private RadarDevices mDevices;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A missing extra gives 0, so the connection type with ordinal 0 is used.
        var tag = getIntent().getIntExtra("tag", 0);

        setContentView(R.layout.radar_activity);

        mBinding = RadarBinding.create(this);
        // The binding is initialised before the list and scanner that are built on it.
        mBinding.init();

        mDevices = new RadarDevices(this, mBinding);
        mScanner = new DeviceScanner(this, mBinding, ConnectType.byOrdinal(tag));

        init();
    }

    /**
     * The list and listeners are ready before scanning starts, so the first found device has
     * somewhere to go.
     */
    private void init() {

        mDevices.init();

        registerEvents();

        mScanner.startAll();
    }

    private void registerEvents() {

        // Close returns action 0 and address input returns action 2, both without a device.
        Views.setOnClickListener(mBinding.bar_close, view -> onResult(0));
        Views.setOnClickListener(mBinding.addr_input, view -> onResult(2));
        Views.setOnClickListener(mBinding.sweep_refresh, view -> {

            // The list is cleared and the scan stopped before a fresh full scan, so old results
            // are not kept.
            mDevices.clear();
            mScanner.stopScan();
            mScanner.startAll();
        });
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onPause() {

        super.onPause();

        // Nothing restarts the scan on resume; after a pause only the refresh button starts it
        // again.
        mScanner.stopScan();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        mScanner.onDestroy();
    }

    public void onResult(int action) {

        onResult(action, null);
    }

    /**
     * Can be called from any thread: the result is set and the activity finished on the UI thread,
     * after scanning is stopped.
     */
    public void onResult(int action, DevInfo dev) {

        try {

            Logs.debug(TAG, "onResult: action: %d, dev: %b", action, dev != null);

            runOnUiThread(() -> {

                mScanner.stopScan();

                var intent = new Intent();

                intent.putExtra("action", action);

                if (dev != null)
                    intent.putExtra("dev", dev);

                setResult(RESULT_OK, intent);

                finish();
            });
        } catch (Throwable e) {

            Logs.error(e, TAG, "onResult");
        }
    }

    /**
     * Called for each found device; the list is changed only on the UI thread.
     */
    public void onFoundDevice(DevInfo dev) {

        try {

            runOnUiThread(() -> mDevices.addDevice(dev));
        } catch (Throwable e) {

            Logs.error(e, TAG, "onFoundDevice");
        }
    }
}
