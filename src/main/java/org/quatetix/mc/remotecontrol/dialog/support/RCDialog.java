/*
 * Base for the app's dialogs. The constructor builds an untitled, non-cancelable window around the
 * subclass's content view, sized full screen or wrapped per the parameter, with no dimming behind
 * it. open shows it and, for an auto-close time of 1 to 180 seconds, starts a once-a-second tick
 * that calls onTick and closes when the count is reached. close hands closeInternal to the decor
 * view, or runs it directly without a window; closeInternal records the action, stops the tick,
 * dismisses, then runs the pre callback, the complete callback and finally Trys.runIf with the ok
 * and nk callbacks.
 */
package org.quatetix.mc.remotecontrol.dialog.support;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;

import org.quatetix.mc.remotecontrol.R;
import org.quatetix.mc.remotecontrol.utils.Logs;
import org.quatetix.mc.remotecontrol.utils.Trys;

/**
 * 自定义 Dialog
 * @param <P> 弹框参数类型
 *
 * @see DialogParam
 */
public abstract class RCDialog<P extends DialogParam> extends AppCompatDialog {
    private static final String TAG = "【Dialog】";

    private final P mParam;
    private Runnable mCompleteCallback;
    /**
     * A single Runnable instance, so removeCallbacks in closeInternal cancels the very object that
     * was posted.
     */
    private final Runnable mTickRunnable = this::nextTick;
    private int autoCloseAcc = 0;

    public RCDialog(Context context, P param) {
        super(context, R.style.default_dialog_style);

        mParam = param;
        // Runs from the constructor, so getContentView is called before the subclass's constructor
        // body and field initializers.
        init();
    }

    private void init() {
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        // Any dismissal, including the one in closeInternal, ends in onDestroy.
        this.setOnDismissListener((di) -> this.onDestroy());
        this.setContentView(this.getContentView(this.getLayoutInflater()));
        this.setWindowStyle(this.getWindow());
        this.setOnShowListener(di -> this.onShow());
    }

    private void setWindowStyle(Window window) {
        if (window != null) {
            window.setDimAmount(0.0f);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;     //窗口外的触摸事件传递给其他窗口
            lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;      //背景不变暗，默认会变暗
            window.setAttributes(lp);

            // A null parameter falls back to wrapped size here, but open and closeInternal
            // dereference it.
            if (this.mParam != null && this.mParam.isFullScreen()) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            window.setGravity(Gravity.CENTER);
            window.getDecorView().setPadding(0, 0, 0, 0);
        }
    }

    /**
     * 允许子类获取原始参数对象
     * 可用于获取携带的数据
     */
    public P getParam() {
        return mParam;
    }

    /**
     * 打开弹框
     */
    public final synchronized void open() {
        this.show();
        // Auto close runs only for 1 to 180 seconds, counted from 0 on every open.
        this.autoCloseAcc = 0;
        if (this.getParam().getAutoCloseInSecs() > 0 && this.getParam().getAutoCloseInSecs() <= 180) {
            this.nextTick();
        }
    }

    private void nextTick() {
        int max = this.getParam().getAutoCloseInSecs();
        // With 3 seconds: open calls this at 0, giving onTick(0, 3), then 1 s later onTick(1, 3)
        // and onTick(2, 3); at count 3 it closes with ok false, about 3 s after opening.
        if (autoCloseAcc >= max) {
            this.close(false);
        } else {
            try {
                View view = this.getDecorView();
                // Without a window no next tick is posted, so the countdown just stops.
                if (view != null) {
                    // Post-increment hands onTick the value before counting up.
                    onTick(this.autoCloseAcc++, max);
                    view.postDelayed(this.mTickRunnable, 1000);
                }
            } catch (Throwable t) {
                Logs.error(t, TAG, "nextTick");
            }
        }
    }

    public void toast(CharSequence str) {
        // Posted on the decor view, so any thread may call it; null shows as empty text, and
        // without a window nothing shows.
        this.runOnUiThread(() -> Toast.makeText(this.getContext(), str == null ? "" : str, Toast.LENGTH_LONG).show());
    }

    public Runnable getCompleteCallback() {
        return mCompleteCallback;
    }

    public Runnable onCompleteCallback(Runnable cb) {
        return mCompleteCallback = cb;
    }

    /**
     * 在主线程上运行方法
     */
    protected void runOnUiThread(Runnable run) {
        View view = this.getDecorView();
        if (view != null && run != null) view.post(run);
    }

    /**
     * 获取窗口的 DecorView
     *
     * @return 窗口为空时返回 null
     */
    protected View getDecorView() {
        return this.getWindow() == null ? null : this.getWindow().getDecorView();
    }

    /**
     * 关闭对话框
     *
     * @param ok true 为确认
     * @return true 为生效
     */
    public boolean close(boolean ok) {
        return this.close(ok, 0);
    }

    /**
     * 关闭对话框
     *
     * @param ok true 为确认
     * @return true 为生效
     */
    public boolean close(boolean ok, int action) {
        View view = this.getDecorView();
        if (view != null) {
            Trys.post(view, () -> this.closeInternal(ok, action));
        } else {
            this.closeInternal(ok, action);
        }
        // Returns true even when the work is only queued and has not run yet.
        return true;
    }

    private void closeInternal(boolean ok, int action) {
        // Stored before the callbacks run, so they can read it through getAction.
        this.mParam.action(action);
        // Stops a pending tick so the countdown cannot close the dialog a second time.
        Trys.removeCallbacks(getDecorView(), mTickRunnable);
        Trys.run(this::dismiss);
        if (this.mParam.getPreCallback() != null) {
            Trys.run(() -> this.mParam.getPreCallback().doWith(ok, action));
        }
        Trys.run(this.mCompleteCallback);
        Trys.runIf(ok, this.mParam.getOkCallback(), this.mParam.getNkCallback(), mParam);
    }

    /**
     * 定时器回调
     *
     * @param tickSecs  当前时间 单位：秒
     * @param totalSecs 总时间 单位：秒
     */
    protected void onTick(int tickSecs, int totalSecs) {
    }

    /**
     * 显示时回调
     */
    protected abstract void onShow();

    /**
     * 销毁时回调
     */
    protected void onDestroy() {
    }

    /**
     * 获取 Dialog 显示的 View
     */
    protected abstract View getContentView(LayoutInflater inflater);
}
