/*
 * Switches the active connection to a requested type by choosing an address to probe, and falls
 * back to the radar or the manual address input when no usable address exists. switchType reads
 * the current type and device from the RControl singleton and the last device saved for the
 * requested type in RCPreferences. Each check helper asks RControl to probe one address for one
 * type's bits. If the result map holds a device of that type, the helper passes it to the
 * activity's onDevSelected.
 */
package org.quatetix.mc.remotecontrol.activity.adapter;

import java.util.Objects;

import org.quatetix.mc.remotecontrol.RCPreferences;
import org.quatetix.mc.remotecontrol.activity.HomeActivity;
import org.quatetix.mc.remotecontrol.activity.model.DevInfo;
import org.quatetix.mc.remotecontrol.enums.ConnectType;
import org.quatetix.mc.remotecontrol.remote.RControl;
import org.quatetix.mc.remotecontrol.utils.Logs;
import org.quatetix.mc.remotecontrol.utils.Maps;
import org.quatetix.mc.remotecontrol.utils.Regex;
import org.quatetix.mc.remotecontrol.utils.Strs;

public class HomeConnect {

    private final HomeActivity mActivity;

    public HomeConnect(HomeActivity activity) {
        mActivity = activity;
    }

    public void switchType(ConnectType type) {
        Logs.debug("【Agent】", "switchType: %s", type);

        ConnectType curType = RControl.getInstance().getCurrentConnectType();
        DevInfo curDev = RControl.getInstance().getDeviceInfo();

        // With no device at all, the radar opens unfiltered, whatever type was requested.
        if (curDev == null) {
            mActivity.getKeyboard().openRadar(null);
        } else if (type == null || type == ConnectType.NONE || type == curType) {
            // do nothing
        } else {
            // Last device remembered for the requested type; may be null when that type was never
            // used.
            DevInfo lastDev = new RCPreferences(mActivity).getLastDevInfo(type);
            if (type == ConnectType.IR) {
                // IR never opens the radar: with no stored device it probes the current device's
                // address instead, which is non-null here because curDev was checked above.
                checkToIR(Objects.requireNonNullElse(lastDev, curDev).getAddress());
            } else if (type == ConnectType.BLU) {
                // Bluetooth needs a stored, non-blank address; otherwise the radar opens filtered
                // to Bluetooth.
                if (lastDev == null || Strs.isBlank(lastDev.getAddress())) {
                    toRadar(type);
                } else {
                    checkToBlu(lastDev.getAddress());
                }
            } else if (type == ConnectType.WIFI) {
                if (lastDev != null && Regex.isIP(lastDev.getAddress()) && lastDev.getPort() != null) {
                    checkToWifi(Strs.format("%s:%d", lastDev.getAddress(), lastDev.getPort()));
                } else if (curDev.getType() == ConnectType.ADB) {
                    // An ADB device's address is passed as it stands, with no port appended.
                    checkToWifi(curDev.getAddress());
                } else {
                    toRadar(type);
                }
            } else if (type == ConnectType.ADB) {
                // Same rules as Wi-Fi with the roles of the two types swapped, except that the
                // last resort is manual address input rather than the radar.
                if (lastDev != null && Regex.isIP(lastDev.getAddress()) && lastDev.getPort() != null) {
                    checkToADB(Strs.format("%s:%d", lastDev.getAddress(), lastDev.getPort()));
                } else if (curDev.getType() == ConnectType.WIFI) {
                    checkToADB(curDev.getAddress());
                } else {
                    toInput(type);
                }
            }
        }
    }

    private void toRadar(ConnectType type) {
        mActivity.getKeyboard().openRadar(type);
    }

    private void toInput(ConnectType type) {
        // The type argument is not used; the address input opens the same way for every type.
        mActivity.getKeyboard().openAddrInput();
    }

    private void checkToBlu(String address) {
        // If the probe result holds no device of this type, nothing is selected and no message is
        // shown; the three helpers below behave the same way for their own types.
        RControl.getInstance()
                .check(address, ConnectType.BLU.getBits(), map -> {
                    DevInfo dev = Maps.get(map, ConnectType.BLU);
                    if (dev != null) {
                        mActivity.onDevSelected(dev);
                    }
                });
    }

    private void checkToIR(String address) {
        RControl.getInstance()
                .check(address, ConnectType.IR.getBits(), map -> {
                    DevInfo dev = Maps.get(map, ConnectType.IR);
                    if (dev != null) {
                        mActivity.onDevSelected(dev);
                    }
                });
    }

    private void checkToWifi(String ip) {
        RControl.getInstance()
                .check(ip, ConnectType.WIFI.getBits(), map -> {
                    DevInfo dev = Maps.get(map, ConnectType.WIFI);
                    if (dev != null) {
                        mActivity.onDevSelected(dev);
                    }
                });
    }

    private void checkToADB(String address) {
        RControl.getInstance()
                .check(address, ConnectType.ADB.getBits(), map -> {
                    DevInfo dev = Maps.get(map, ConnectType.ADB);
                    if (dev != null) {
                        mActivity.onDevSelected(dev);
                    }
                });
    }
}
