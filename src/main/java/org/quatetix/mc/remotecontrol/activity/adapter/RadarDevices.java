/*
 * Keeps a vertical list of discovered devices, one row per address, and reports the chosen device
 * back to the activity. addDevice and clear hand their list changes to runOnUiThread, which
 * updates the adapter and the device count in the binding together. init must run before either of
 * them, since both use mViewAdapter. Tapping the connect view in a row maps it back to an adapter
 * position and passes that device to the activity's onResult.
 */
package org.quatetix.mc.remotecontrol.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.quatetix.mc.remotecontrol.R;
import org.quatetix.mc.remotecontrol.activity.RadarActivity;
import org.quatetix.mc.remotecontrol.activity.binding.RadarBinding;
import org.quatetix.mc.remotecontrol.activity.model.DevInfo;
import org.quatetix.mc.remotecontrol.enums.ConnectType;
import org.quatetix.mc.remotecontrol.utils.Lists;
import org.quatetix.mc.remotecontrol.utils.Logs;
import org.quatetix.mc.remotecontrol.utils.Views;
import org.quatetix.mc.remotecontrol.widget.support.SpacingItemDecoration;

public class RadarDevices {

    private static final String TAG = "【Radar】";
    private static final int ITEM_LAYOUT = R.layout.radar_device_item;

    private final RadarActivity mActivity;
    private final RadarBinding mBinding;
    private final RecyclerView mGridView;
    private ViewAdapter mViewAdapter;
    private final View.OnClickListener mOnClickListener;

    public RadarDevices(RadarActivity activity, RadarBinding binding) {
        this.mActivity = activity;
        this.mBinding = binding;
        this.mGridView = binding.sweep_devices;
        // The listener sits on the dev_conn view inside a row, not on the row itself. So the
        // clicked view is first passed through Views.findChildIn with the list, and its result is
        // what getChildAdapterPosition receives. A null result ignores the tap, and an unresolved
        // position gives a null item that onItemClicked skips.
        this.mOnClickListener = view -> {
            View v = Views.findChildIn(mGridView, view);
            if (v != null) {
                int position = mGridView.getChildAdapterPosition(v);
                onItemClicked(mViewAdapter.getItem(position));
            }
        };
    }

    public void init() {
        int spacingPx = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_7);
        // 200 is only the initial capacity; the list itself has no size limit.
        mViewAdapter = new ViewAdapter(new ArrayList<>(200));
        mGridView.addItemDecoration(new SpacingItemDecoration(spacingPx, spacingPx));
        mGridView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        mGridView.setAdapter(mViewAdapter);
    }

    private void onItemClicked(DevInfo info) {
        if (info != null) {
            mActivity.onResult(1, info);
        }
    }

    public void addDevice(DevInfo info) {
        if (info != null) {
            // Devices with no type or with type NONE are dropped, which also gives bindValue a
            // non-null type for its icon.
            if (info.getType() != null && info.getType() != ConnectType.NONE) {
                // The existence check and the insert run together in one UI-thread task, so two
                // reports of the same address cannot both pass the check.
                mActivity.runOnUiThread(() -> {
                    if (mViewAdapter.isExist(info)) {
                        Logs.debug(TAG, "addDevice: %s(%s) is exist, ignore.", info.getName(), info.getAddress());
                    } else {
                        mViewAdapter.addItem(info);
                        // The count shown by the binding is read after the insert, so 3 rows
                        // become 4.
                        mBinding.setDevices(mViewAdapter.getItemCount());
                    }
                });
            }
        }
    }

    public void clear() {
        // Runs through runOnUiThread like addDevice, and resets the binding's count to 0 along
        // with the rows.
        mActivity.runOnUiThread(() -> {
            mViewAdapter.clear();
            mBinding.setDevices(0);
        });
    }

    private class ViewAdapter extends RecyclerView.Adapter<ViewHolder> {

        private final List<DevInfo> mDevList;

        public ViewAdapter(List<DevInfo> devList) {
            this.mDevList = devList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(ITEM_LAYOUT, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            DevInfo info = getItem(position);
            holder.bindValue(info);
        }

        @Override
        public int getItemCount() {
            return mDevList == null ? 0 : mDevList.size();
        }

        private DevInfo getItem(int position) {
            if (mDevList != null) {
                if (position >= 0 && position < mDevList.size()) return mDevList.get(position);
            }
            return null;
        }

        private void addItem(DevInfo data) {
            if (data != null) {
                mDevList.add(data);
                // Only the new last position is announced, so existing rows are not rebound.
                this.notifyItemInserted(mDevList.size() - 1);
            }
        }

        /**
         * Matches on address only. A device with a null address is never reported as existing, so
         * each such report adds another row.
         */
        public boolean isExist(DevInfo data) {
            if (data != null && data.getAddress() != null && Lists.isNotEmpty(mDevList)) {
                for (DevInfo v : mDevList) {
                    if (data.getAddress().equals(v.getAddress())) {
                        return true;
                    }
                }
            }
            return false;
        }

        private void clear() {
            // The size is captured before clearing because notifyItemRangeRemoved needs the
            // removed count; an empty list sends no notification.
            int len = mDevList.size();
            if (len > 0) {
                mDevList.clear();
                this.notifyItemRangeRemoved(0, len);
            }
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView dev_icon;
        private final TextView dev_name;
        private final TextView dev_addr;
        private final TextView dev_conn;

        public ViewHolder(View itemView) {
            super(itemView);
            dev_icon = itemView.findViewById(R.id.dev_icon);
            dev_name = itemView.findViewById(R.id.dev_name);
            dev_addr = itemView.findViewById(R.id.dev_addr);
            dev_conn = itemView.findViewById(R.id.dev_conn);
        }

        private void bindValue(DevInfo data) {
            if (data != null) {
                // The type's icon resource is shown as text in a TextView.
                dev_icon.setText(data.getType().getIconResId());
                dev_name.setText(data.getName());
                dev_addr.setText(data.getAddress());
                // Set on the connect view at every bind; the row itself gets no listener.
                dev_conn.setOnClickListener(mOnClickListener);
            }
        }
    }
}
