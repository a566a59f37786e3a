/*
 * Looks up the views of a device status dialog and fills them. init shows the device's icon, name
 * and address, while the two add methods clear and rebuild rows of inflated items, one per input
 * method or connection type. Each item is clickable and carries its enum constant as tag and its
 * ordinal plus one as id, so a listener can tell which entry a view stands for.
 */
package org.quatetix.mc.remotecontrol.dialog.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import org.quatetix.mc.remotecontrol.Infrared.IRService;
import org.quatetix.mc.remotecontrol.R;
import org.quatetix.mc.remotecontrol.activity.model.DevInfo;
import org.quatetix.mc.remotecontrol.bluetooth.BluHidService;
import org.quatetix.mc.remotecontrol.dialog.param.StatusParam;
import org.quatetix.mc.remotecontrol.enums.ConnectType;
import org.quatetix.mc.remotecontrol.enums.InputMethod;
import org.quatetix.mc.remotecontrol.utils.Views;

public class StatusBinding {
    public TextView dev_icon;
    public TextView dev_name;
    public TextView dev_addr;
    public TextView btn_switch;
    public LinearLayoutCompat input_methods;
    public LinearLayoutCompat conn_types;

    /**
     * Views missing from the layout stay null; the add methods return early when their container
     * is null.
     */
    public static StatusBinding create(ViewGroup view) {
        StatusBinding binding = new StatusBinding();

        binding.dev_icon = view.findViewById(R.id.dev_icon);
        binding.dev_name = view.findViewById(R.id.dev_name);
        binding.dev_addr = view.findViewById(R.id.dev_addr);
        binding.btn_switch = view.findViewById(R.id.btn_switch);
        binding.input_methods = view.findViewById(R.id.input_methods);
        binding.conn_types = view.findViewById(R.id.conn_types);
        return binding;
    }

    public void init(StatusParam param) {
        DevInfo dev = param.getDev();
        // With no device, the three text views keep whatever the layout gave them.
        if (dev != null) {
            Views.setText(dev_icon, dev.getType().getIconResId());
            Views.setText(dev_name, dev.getName());
            Views.setText(dev_addr, dev.getAddress());
        }
    }

    public void addInputMethods(LayoutInflater inflater) {
        if (inflater == null) return;
        if (input_methods == null) return;
        InputMethod[] methods = InputMethod.values();
        // Cleared first, so calling this again replaces the items instead of adding duplicates.
        input_methods.removeAllViews();
        input_methods.setClickable(true);
        for (int i = 0; i < methods.length; i++) {
            InputMethod method = methods[i];
            if (method != InputMethod.SWEEP) {
                // Inflated with a null parent, so the item root's layout params are dropped and
                // are set explicitly below.
                View view = inflater.inflate(R.layout.dialog_status_input_item, null);
                LinearLayoutCompat.LayoutParams lp = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Equal weights share the row's spare space evenly among the items.
                lp.weight = 1.0f;
                view.setLayoutParams(lp);
                view.setClickable(true);
                // The id comes from the enum ordinal, so the skipped SWEEP leaves a gap in the
                // ids.
                view.setId(i + 1);
                view.setTag(method);

                Views.setText(view, method.getIconResId());
                input_methods.addView(view);
            }
        }
    }

    public void addConnectTypes(LayoutInflater inflater, DevInfo dev) {
        if (inflater == null) return;
        if (conn_types == null) return;
        ConnectType[] types = ConnectType.values();
        conn_types.removeAllViews();
        for (int i = 0; i < types.length; i++) {
            ConnectType type = types[i];
            if (type != ConnectType.NONE) {
                // IR and BLU entries appear only when their service reports support.
                if (type == ConnectType.IR && !IRService.getInstance().isSupportIR()) continue;
                if (type == ConnectType.BLU && !BluHidService.getInstance().isSupportHidService()) continue;

                View view = inflater.inflate(R.layout.dialog_status_conn_item, null);
                view.setClickable(true);
                view.setId(i + 1);
                view.setTag(type);
                // The device's current type is marked selected and shows its status indicator.
                if (dev != null && dev.getType() == type) {
                    view.setSelected(true);
                    Views.setVisibility(view.findViewById(R.id.status), View.VISIBLE);
                }
                // The marker shows on WIFI both with no device and with a device on another type;
                // a device already on WIFI gets the selected state instead.
                if (type == ConnectType.WIFI && (dev == null || dev.getType() != ConnectType.WIFI)) {
                    // 默认推荐使用 WIFI
                    Views.setVisibility(view.findViewById(R.id.recommend), View.VISIBLE);
                }
                Views.setText(view.findViewById(R.id.icon), type.getIconResId());
                Views.setText(view.findViewById(R.id.name), type.getNameResId());
                conn_types.addView(view);
            }
        }
    }
}
