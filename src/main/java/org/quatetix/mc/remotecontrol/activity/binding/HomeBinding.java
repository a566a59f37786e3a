/*
 * Gathers the home screen's views into public fields so other code can use them without looking
 * them up again. create finds each view by id on the given activity and then runs initWebView
 * before returning the filled holder. The activity's layout must already be set, because
 * findViewById returns null for ids it cannot find and those fields then stay null. initWebView
 * styles the web view only when that field is non-null.
 */
package org.quatetix.mc.remotecontrol.activity.binding;

import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.quatetix.mc.remotecontrol.R;
import org.quatetix.mc.remotecontrol.utils.Logs;
import org.quatetix.mc.remotecontrol.widget.dpad.DPadMenuView;
import org.quatetix.mc.remotecontrol.widget.tpad.TouchPadView;

public class HomeBinding {
    /**
     * Log tag, used only by initWebView's error report.
     */
    private static final String TAG = "【Home】";

    public ConstraintLayout body_layout;

    public View conn_layout;
    public TextView conn_type;
    public TextView conn_name;

    public TextView kb_scan;
    public TextView kb_settings;
    public TextView kb_power;
    public DPadMenuView kb_dpad;
    public TouchPadView kb_tpad;
    public TextView kb_tpad_mode;
    public RecyclerView kb_quick;
    public ConstraintLayout kb_keyboard;
    public TextView kb_clear;

    public WebView webview;

    public ConstraintLayout menu_layout;
    public LinearLayoutCompat menus;
    public ConstraintLayout menu_exit;
    public TextView expand_indicator;

    /**
     * 绑定主页视图
     *
     * @param home 视图
     * @return 主页绑定
     */
    public static HomeBinding create(ComponentActivity home) {
        HomeBinding ret = new HomeBinding();

        ret.body_layout = home.findViewById(R.id.body_layout);
        ret.conn_layout = home.findViewById(R.id.conn_layout);
        ret.conn_type = home.findViewById(R.id.conn_type);
        ret.conn_name = home.findViewById(R.id.conn_name);
        ret.kb_scan = home.findViewById(R.id.kb_scan);
        ret.kb_settings = home.findViewById(R.id.kb_settings);
        ret.kb_power = home.findViewById(R.id.kb_power);
        ret.kb_dpad = home.findViewById(R.id.kb_dpad);
        ret.kb_tpad = home.findViewById(R.id.kb_tpad);
        ret.kb_tpad_mode = home.findViewById(R.id.kb_tpad_mode);
        ret.kb_quick = home.findViewById(R.id.kb_quick);
        ret.kb_keyboard = home.findViewById(R.id.kb_keyboard);
        ret.kb_clear = home.findViewById(R.id.kb_clear);
        ret.menu_layout = home.findViewById(R.id.menu_layout);
        ret.menus = home.findViewById(R.id.menus);
        ret.menu_exit = home.findViewById(R.id.menu_exit);
        ret.expand_indicator = home.findViewById(R.id.expand_indicator);
        ret.initWebView();
        return ret;
    }

    /**
     * 初始化Web视图
     */
    private void initWebView() {
        // Catches Throwable, so any failure while setting up the web view is logged under TAG and
        // create still returns the holder.
        try {
            if (webview != null) {
                // Black drawn at alpha 0xCC (204 of 255), so the page background is mostly opaque
                // but shows a little of what lies behind it.
                webview.setBackgroundColor(Color.parseColor("#CC000000"));
                webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                webview.getSettings().setJavaScriptEnabled(true);
            }
        } catch (Throwable e) {
            Logs.error(e, TAG, "initWebView");
        }
    }
}
