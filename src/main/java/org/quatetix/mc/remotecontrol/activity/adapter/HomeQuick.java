/*
 * Shows a horizontal row of quick-launch app entries on the home screen. The adapter itself
 * appends a manage entry (type 0) as the last row. init builds the adapter and must run before
 * setApps or any click, because both use mViewAdapter. A tap resolves its row through the shared
 * click listener, and then onAppClicked does one of two things. It opens the manage dialog, whose
 * confirmed list replaces the row, or it sends an open-app event for the entry's package. Both
 * actions require a WIFI connection.
 */
package org.quatetix.mc.remotecontrol.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.quatetix.mc.remotecontrol.R;
import org.quatetix.mc.remotecontrol.RCSettings;
import org.quatetix.mc.remotecontrol.activity.HomeActivity;
import org.quatetix.mc.remotecontrol.activity.binding.HomeBinding;
import org.quatetix.mc.remotecontrol.activity.model.AppInfo;
import org.quatetix.mc.remotecontrol.dialog.MgrDialog;
import org.quatetix.mc.remotecontrol.dialog.param.MgrParam;
import org.quatetix.mc.remotecontrol.enums.ConnectType;
import org.quatetix.mc.remotecontrol.event.EBuilder;
import org.quatetix.mc.remotecontrol.remote.RControl;
import org.quatetix.mc.remotecontrol.utils.Dialogs;
import org.quatetix.mc.remotecontrol.utils.Glides;
import org.quatetix.mc.remotecontrol.utils.Lists;
import org.quatetix.mc.remotecontrol.utils.Views;
import org.quatetix.mc.remotecontrol.widget.support.SpacingItemDecoration;

/**
 * 快捷菜单，下表索引0~9是快捷图标，索引10是固定的管理
 */
public class HomeQuick {

    /**
     * Total row capacity including the manage entry, so at most MAX_COUNT - 1 = 10 app entries are
     * kept.
     */
    private static final int MAX_COUNT = 11;
    private static final int ITEM_LAYOUT = R.layout.home_quick_item;

    private final HomeActivity mActivity;
    private final HomeBinding mBinding;
    private final RecyclerView mGridView;
    private ViewAdapter mViewAdapter;
    private final View.OnClickListener mOnClickListener;

    /**
     * The label and the corner radius are read in init and used later by createMgrApp and
     * bindValue.
     */
    private String btn_add;
    private int quick_icon_cornersRadius;

    public HomeQuick(HomeActivity activity, HomeBinding binding) {
        this.mActivity = activity;
        this.mBinding = binding;
        this.mGridView = binding.kb_quick;
        // Every row shares this listener. getChildAdapterPosition can return -1 (NO_POSITION) for
        // a view that no longer has a position. getItem turns that into null, and onAppClicked
        // then ignores it.
        this.mOnClickListener = RCSettings.getInstance(activity).wrapClick(v -> {
            int position = mGridView.getChildAdapterPosition(v);
            onAppClicked(mViewAdapter.getItem(position));
        });
    }

    public void init() {
        // Must be read before the ViewAdapter is created below, because its constructor calls
        // createMgrApp, which uses btn_add.
        btn_add = mActivity.getString(R.string.btn_add);
        quick_icon_cornersRadius = mActivity.getResources().getDimensionPixelSize(R.dimen.quick_icon_cornersRadius);
        int spacingPx = mActivity.getResources().getDimensionPixelSize(R.dimen.dp_10);
        // The adapter keeps this list; 100 is only its initial capacity, not a limit.
        mViewAdapter = new ViewAdapter(new ArrayList<>(100));
        mGridView.addItemDecoration(new SpacingItemDecoration(spacingPx, spacingPx));
        mGridView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        mGridView.setAdapter(mViewAdapter);
    }

    /**
     * A null list leaves the current entries untouched; otherwise addAll replaces them and re-adds
     * the manage entry.
     */
    public void setApps(List<AppInfo> apps) {
        if (apps != null) {
            mViewAdapter.addAll(apps);
        }
    }

    private AppInfo createMgrApp() {
        AppInfo app = new AppInfo();
        app.setType(0); // 类型0表示管理按钮
        app.setName(btn_add);
        return app;
    }

    /**
     * Nothing happens for a null app, for example after a tap on a row whose position no longer
     * resolves.
     */
    private void onAppClicked(AppInfo app) {
        if (app != null) {
            // Both branches require a WIFI connection; any other connection type only shows a hint
            // toast.
            if (RControl.getInstance().getType() == ConnectType.WIFI) {
                if (app.getType() == 0) {
                    MgrParam param = new MgrParam().ok(p -> {
                        // The dialog's confirmed list replaces the row only when isModified
                        // reports a difference.
                        if (mViewAdapter.isModified(p.getResultApps())) {
                            mViewAdapter.addAll(p.getResultApps());
                        }
                    });
                    MgrDialog dialog = new MgrDialog(mActivity, param);
                    Dialogs.show(mActivity.getBlurService(), dialog);
                } else {
                    // The result callback is empty, so the outcome of the open-app request is not
                    // acted on.
                    RControl.getInstance().dispatchEvent(EBuilder.openApp(app.getPkg()), (code, msg, data) -> {
                    });
                }
            } else {
                mActivity.toast(R.string.hint_switch_to_wifi);
            }
        }
    }

    private class ViewAdapter extends RecyclerView.Adapter<ViewHolder> {

        private final List<AppInfo> mAppList;

        public ViewAdapter(List<AppInfo> appList) {
            // The manage entry is appended at construction, so the row shows it even before
            // setApps is called.
            appList.add(createMgrApp()); // 新增编辑按钮（永远在集合最后一个）
            this.mAppList = appList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(ITEM_LAYOUT, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            AppInfo app = getItem(position);
            holder.bindValue(app);
        }

        @Override
        public int getItemCount() {
            return mAppList == null ? 0 : mAppList.size();
        }

        private AppInfo getItem(int position) {
            if (mAppList != null) {
                if (position >= 0 && position < mAppList.size()) return mAppList.get(position);
            }
            return null;
        }

        private void addAll(List<AppInfo> appList) {
            if (appList != null) {
                // Clearing first means the new list fully replaces the old one rather than merging
                // with it.
                mAppList.clear();
                // 由于有"管理按钮"存在，给的位置只能是10个位置
                if (appList.size() < MAX_COUNT) {
                    mAppList.addAll(appList);
                } else {
                    // Example: 15 apps become the first 10 (subList 0 to 9), and the manage entry
                    // then lands at index 10, giving 11 rows in all.
                    mAppList.addAll(appList.subList(0, MAX_COUNT - 1));
                }
                mAppList.add(createMgrApp()); // 新增编辑按钮（永远在集合最后一个）
                // A full refresh is used because both the content and the size may change.
                this.notifyDataSetChanged();
            }
        }

        /**
         * Compares packages position by position over min(size, 11) entries against the current
         * rows, which include the manage entry. Any mismatch or missing row returns true. If every
         * compared position matches, the result is whether the stored row count, manage entry
         * included, differs from that count. For example, 3 matching apps against 4 stored rows
         * gives true.
         */
        private boolean isModified(List<AppInfo> appList) {
            int count = Math.min(appList.size(), MAX_COUNT);
            for (int i = 0; i < count; i++) {
                AppInfo update = appList.get(i);
                AppInfo origin = getItem(i);
                if (origin == null || !update.getPkg().equals(origin.getPkg())) {
                    return true;
                }
            }
            return Lists.size(mAppList) != count;
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView launcher_name;
        private final TextView launcher_tips;
        private final ImageView launcher_icon;

        public ViewHolder(View itemView) {
            super(itemView);
            launcher_icon = itemView.findViewById(R.id.launcher_icon);
            launcher_name = itemView.findViewById(R.id.launcher_name);
            launcher_tips = itemView.findViewById(R.id.launcher_tips);
        }

        private void bindValue(AppInfo app) {
            if (app != null) {
                Views.setOnClickListener(itemView, mOnClickListener);
                launcher_name.setText(app.getName());
                // Type 0 marks the manage entry: it shows the tips label and a selected icon state
                // instead of a loaded icon.
                launcher_tips.setVisibility(app.getType() == 0 ? View.VISIBLE : View.GONE);
                boolean selected = app.getType() == 0;
                launcher_icon.setSelected(selected);
                // Clearing the bitmap first keeps a recycled row from showing the previous app's
                // icon, and it leaves the manage entry without a bitmap.
                launcher_icon.setImageBitmap(null);
                if (!selected) {
                    Glides.loadQuickAppIcon(launcher_icon, app.getIconUri(), quick_icon_cornersRadius);
                }
            }
        }
    }
}
