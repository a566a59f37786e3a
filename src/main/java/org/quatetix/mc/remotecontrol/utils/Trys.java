/*
 * Wraps callbacks so that a throwable from the callback is logged with a tag and never reaches the
 * caller. Overloads cover Runnable, Callback, ResultCallback, Consumer, posting to a View and
 * invoking a click listener. A null callback or view is skipped silently. Overloads without a tag
 * use the class tag, and the conditional variants simply check the flag and delegate to the plain
 * form.
 */
package org.quatetix.mc.remotecontrol.utils;

import android.view.View;

import androidx.core.util.Consumer;

import org.quatetix.mc.remotecontrol.common.Callback;
import org.quatetix.mc.remotecontrol.common.ResultCallback;
import org.quatetix.mc.remotecontrol.enums.ErrCode;

/**
 * 运行安全的代码块的一些方法封装
 */
public class Trys {
    // |# ============================================== [Normal] ==============================================
    private static final String TAG = "【Try】";

    /**
     * A throwable is logged under the given tag and then dropped, so the caller continues as if
     * the call had succeeded.
     */
    public static void run(String tag, Runnable run) {
        try {
            if (run != null) {
                run.run();
            }
        } catch (Throwable e) {
            Logs.error(e, tag, "run");
        }
    }

    public static void runIf(String tag, boolean o, Runnable run) {
        if (o) {
            run(tag, run);
        }
    }

    public static void run(Runnable run) {
        run(TAG, run);
    }

    public static void runIf(boolean o, Runnable run) {
        runIf(TAG, o, run);
    }


    // |# ============================================== [Callback] ==============================================
    public static <D> void run(String tag, Callback<D> callback, D data) {
        try {
            if (callback != null) {
                callback.doWith(data);
            }
        } catch (Throwable e) {
            Logs.error(e, tag, "run");
        }
    }

    public static <D> void run(Callback<D> callback, D data) {
        run(TAG, callback, data);
    }

    /**
     * Exactly one of the two callbacks runs, both with the same data, and either one may be null.
     */
    public static <D> void runIf(boolean o, Callback<D> trueCallback, Callback<D> falseCallback, D data) {
        if (o) {
            run(trueCallback, data);
        } else {
            run(falseCallback, data);
        }
    }


    // |# ============================================== [ResultCallback] ==============================================
    public static <D> void run(String tag, ResultCallback<D> callback, int code, String msg, D data) {
        try {
            if (callback != null) {
                callback.onResult(code, msg, data);
            }
        } catch (Throwable e) {
            Logs.error(e, tag, "run");
        }
    }

    public static <D> void run(String tag, ResultCallback<D> callback, ErrCode code, String msg, D data) {
        // The enum is reduced to its numeric code before the int overload is called.
        run(tag, callback, code.getCode(), msg, data);
    }

    public static <D> void run(String tag, ResultCallback<D> callback, ErrCode code, String msg) {
        run(tag, callback, code.getCode(), msg, null);
    }

    // |# ============================================== [Consumer] ==============================================
    public static <D> void accept(String tag, Consumer<D> consumer, D value) {
        try {
            if (consumer != null) {
                consumer.accept(value);
            }
        } catch (Throwable e) {
            Logs.error(e, tag, "accept");
        }
    }

    public static <D> void accept(Consumer<D> consumer, D value) {
        accept(TAG, consumer, value);
    }

    // |# ============================================== [Views] ==============================================
    public static void post(View view, Runnable run) {
        try {
            if (run != null && view != null) {
                // The runnable is only queued here; an exception it throws later on the view's
                // thread is outside this try.
                view.post(run);
            }
        } catch (Throwable e) {
            Logs.error(e, TAG, "post");
        }
    }

    public static void postIf(boolean o, View view, Runnable run) {
        if (o) {
            post(view, run);
        }
    }

    public static void removeCallbacks(View view, Runnable run) {
        try {
            if (run != null && view != null) {
                // Removal needs the same Runnable instance that was posted earlier.
                view.removeCallbacks(run);
            }
        } catch (Throwable e) {
            Logs.error(e, TAG, "removeCallbacks");
        }
    }

    public static void click(View view, View.OnClickListener onClickListener) {
        try {
            if (onClickListener != null && view != null) {
                // The listener is called directly and synchronously, with no touch event, no
                // pressed state and no click sound.
                onClickListener.onClick(view);
            }
        } catch (Throwable e) {
            Logs.error(e, TAG, "run");
        }
    }
}
