/*
 * Holds the radar screen's views, looked up by id, and sets their text and visibility through the
 * Views helpers. create binds every field and then puts the screen in its starting state: the
 * device count is hidden, the pending hint is shown, and refresh is hidden. init fills in the
 * title bar. setSweepStatus and setDevices can be called again later to update the hint, the
 * refresh button and the count.
 */
package org.quatetix.mc.remotecontrol.activity.binding;

import android.view.View;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.quatetix.mc.remotecontrol.R;
import org.quatetix.mc.remotecontrol.utils.Views;
import org.quatetix.mc.remotecontrol.widget.RadarView;

public class RadarBinding {

    public TextView bar_title;
    public TextView bar_close;

    public RadarView radar_view;

    public TextView sweep_hint;
    public TextView dev_count;
    public TextView sweep_refresh;
    public TextView addr_input;
    public RecyclerView sweep_devices;

    public View bluetooth_layout;
    public TextView enable_btn;

    /**
     * 绑定雷达视图
     *
     * @param radar 视图
     * @return 雷达绑定
     */
    public static RadarBinding create(ComponentActivity radar) {
        RadarBinding ret = new RadarBinding();

        ret.bar_title = radar.findViewById(R.id.bar_title);
        ret.bar_close = radar.findViewById(R.id.bar_close);

        ret.radar_view = radar.findViewById(R.id.radar_view);

        ret.sweep_hint = radar.findViewById(R.id.sweep_hint);
        ret.dev_count = radar.findViewById(R.id.dev_count);
        ret.sweep_refresh = radar.findViewById(R.id.sweep_refresh);
        ret.addr_input = radar.findViewById(R.id.addr_input);
        ret.sweep_devices = radar.findViewById(R.id.sweep_devices);

        ret.bluetooth_layout = radar.findViewById(R.id.bluetooth_layout);
        ret.enable_btn = radar.findViewById(R.id.enable_btn);

        // Must run after the lookups, since both setters write to the bound views.
        ret.setDevices(0);
        ret.setSweepStatus(0);
        return ret;
    }

    /**
     * 初始化数据
     */
    public void init() {
        Views.setText(bar_title, R.string.title_radar);
    }

    /**
     * 设置扫描状态
     *
     * @param status 扫描状态
     */
    public void setSweepStatus(int status) {
        // 0 selects the pending hint and 1 the doing hint. Any other value, such as 2 or -1, falls
        // to the done branch, which is the only one that shows the refresh button.
        if (status == 0) {
            Views.setText(sweep_hint, R.string.hint_sweep_pending);
            Views.setVisibility(sweep_refresh, View.GONE);
        } else if (status == 1) {
            Views.setText(sweep_hint, R.string.hint_sweep_doing);
            Views.setVisibility(sweep_refresh, View.GONE);
        } else {
            Views.setText(sweep_hint, R.string.hint_sweep_done);
            Views.setVisibility(sweep_refresh, View.VISIBLE);
        }
    }

    /**
     * 设置设备数量
     *
     * @param devices 设备数量
     */
    public void setDevices(int devices) {
        // Zero or negative counts hide the badge with INVISIBLE, which keeps its layout space and
        // leaves its old text in place. A count of 3 shows "3".
        if (devices <= 0) {
            Views.setVisibility(dev_count, View.INVISIBLE);
        } else {
            Views.setText(dev_count, Integer.toString(devices));
            Views.setVisibility(dev_count, View.VISIBLE);
        }
    }
}
