/*
 * Builds and runs the home screen's settings panel. The constructor fills the list from the Menu
 * enum, leaving out EXIT, UNKNOWN, VERSION and GUIDE, and binds EXIT to its own fixed row. The
 * sound and vibrate switches write changes straight to RCSettings. toggle reads those settings
 * again each time it opens the panel, so the switches match the stored values. hide and toggle
 * keep the panel's visibility and the indicator's glyph in step.
 */
package org.quatetix.mc.remotecontrol.activity.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;

import com.blankj.utilcode.util.AppUtils;

import org.quatetix.mc.remotecontrol.R;
import org.quatetix.mc.remotecontrol.RCSettings;
import org.quatetix.mc.remotecontrol.activity.HomeActivity;
import org.quatetix.mc.remotecontrol.activity.binding.HomeBinding;
import org.quatetix.mc.remotecontrol.enums.Menu;
import org.quatetix.mc.remotecontrol.utils.Views;

public class HomeMenu {
    // 菜单
    private static final int ITEM_LAYOUT = R.layout.home_menu_item;

    private final HomeActivity mActivity;
    private final HomeBinding mBinding;
    private final LinearLayoutCompat mListView;   // 设置项

    /**
     * Shared by the sound and vibrate switches, which are told apart by their Menu tag. Any other
     * tag is ignored.
     */
    private final CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;
    /**
     * Shared row click listener, where only EXIT does anything. bindingMenuItem replaces it on the
     * GUIDE and ABOUT rows.
     */
    private final View.OnClickListener mOnMenuClickListener;

    public HomeMenu(@NonNull HomeActivity activity, @NonNull HomeBinding binding) {
        mActivity = activity;
        mBinding = binding;
        mListView = binding.menus;

        // The panel gets a click listener that does nothing, so taps on the panel are consumed by
        // it.
        Views.setNopClickListener(binding.menu_layout);     // 设置为吞点击事件

        // 设置选项回调
        mOnCheckedChangeListener = (v, isChecked) -> {
            if (v.getTag() == Menu.SOUND) {   // 系统音效设置
                RCSettings.getInstance(mActivity).setEnableSound(isChecked);
            } else if (v.getTag() == Menu.VIBRATE) { // 震动设置
                RCSettings.getInstance(mActivity).setEnableVibrate(isChecked);
            }
        };

        mOnMenuClickListener = v -> {
            if (v.getTag() == Menu.EXIT) {
                AppUtils.exitApp();
            }
        };

        buildMenuItems();     // 构建配置项
    }


    public void toggle() {
        // If hide returns true the panel was open and is now closed, so a toggle closes it.
        // Otherwise the switches are reloaded from RCSettings and the panel is shown.
        if (null != mBinding.menu_layout && !hide()) {
            Views.forEach(mListView, v -> {
                if (v.getTag() == Menu.SOUND) {   // 系统音效设置
                    ((SwitchCompat) v.findViewById(R.id.toggle)).setChecked(RCSettings.getInstance(mActivity).isEnableSound());
                } else if (v.getTag() == Menu.VIBRATE) { // 震动设置
                    ((SwitchCompat) v.findViewById(R.id.toggle)).setChecked(RCSettings.getInstance(mActivity).isEnableVibrate());
                }
            });

            mBinding.menu_layout.setVisibility(View.VISIBLE);
            mBinding.expand_indicator.setText(R.string.font_dpad_l);
        }
    }

    public boolean isShow() {
        return mBinding.menu_layout.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns true only when it actually hid the panel, and toggle relies on that.
     */
    public boolean hide() {
        if (mBinding.menu_layout.getVisibility() == View.VISIBLE) {
            mBinding.menu_layout.setVisibility(View.GONE);
            mBinding.expand_indicator.setText(R.string.font_dpad_r);
            return true;
        }

        return false;
    }

    // 构建菜单选项
    private void buildMenuItems() {
        if (null != mListView) {
            // Clearing first keeps repeated builds from adding duplicate rows.
            mListView.removeAllViews();

            for (Menu item : Menu.values()) {
                if (item == Menu.EXIT
                        || item == Menu.UNKNOWN
                        || item == Menu.VERSION
                        || item == Menu.GUIDE
                ) {
                    continue;
                }

                // The row is inflated with no parent, so its layout params come from addView.
                View itemView = mActivity.getLayoutInflater().inflate(ITEM_LAYOUT, null);
                // The view id is taken from the Menu ordinal, so each row's id is different from
                // the others.
                itemView.setId(item.ordinal());
                itemView.setTag(item);
                bindingMenuItem((ViewGroup) itemView, item);

                mListView.addView(itemView);
            }
        }

        // 退出选项始终在最后面
        bindingMenuItem(mBinding.menu_exit, Menu.EXIT);
    }

    private void bindingMenuItem(@Nullable ViewGroup view, @NonNull Menu item) {
        if (null != view) {
            view.setTag(item);
            Views.setOnClickListener(view, mOnMenuClickListener);

            Views.setText(view.findViewById(R.id.icon), item.getIconResId());
            Views.setText(view.findViewById(R.id.name), item.getNameResId());

            // The listener is attached before setChecked. If the initial state differs, it fires
            // and writes the value it just read back into RCSettings.
            if (item == Menu.SOUND || item == Menu.VIBRATE) {
                SwitchCompat toggle = view.findViewById(R.id.toggle);
                toggle.setTag(item);
                toggle.setSoundEffectsEnabled(false);
                toggle.setOnCheckedChangeListener(mOnCheckedChangeListener);
                toggle.setPadding(0, 0, 0, 0);
                toggle.setPaddingRelative(0, 0, 0, 0);
                toggle.setSwitchMinWidth(0);
                toggle.setSwitchPadding(0);
                toggle.setThumbTextPadding(0);

                toggle.setChecked(item == Menu.SOUND ? RCSettings.getInstance(mActivity).isEnableSound() : RCSettings.getInstance(mActivity).isEnableVibrate());
                toggle.setVisibility(View.VISIBLE);
            } else if (Menu.GUIDE == item) {
                Views.setVisibility(view.findViewById(R.id.nav), View.VISIBLE);
                Views.setOnClickListener(view, v -> {    // 打开说明文档
                    if (null != mBinding.webview) {
                        mBinding.webview.setVisibility(View.VISIBLE);
                        mBinding.webview.loadUrl("https://www.baidu.com/");
                    }
                });
            } else if (Menu.VERSION == item) {
                TextView value = view.findViewById(R.id.value);
                Views.setVisibility(value, View.VISIBLE);
                Views.setText(value, "V25.06.20_1027");
            } else if (Menu.ABOUT == item) {
                Views.setVisibility(view.findViewById(R.id.nav), View.VISIBLE);
                // The ABOUT row replaces the shared listener with one that opens the about dialog
                // through the keyboard helper.
                Views.setOnClickListener(view, v -> {    // 触发关于
                    mActivity.getKeyboard().openAbout();
                });
            }
        }
    }

}
