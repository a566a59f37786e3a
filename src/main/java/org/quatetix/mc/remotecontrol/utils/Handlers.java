/*
 * Runs work on the main thread through one lazily created Handler bound to the main Looper,
 * catching and logging any Throwable from posting or removing callbacks. delayedAll builds a
 * DelayRunnableChain, which schedules one task at a time. Each task is wrapped in a
 * CompleteRunnable that runs it and then asks the chain for the next task, so every task waits
 * delayMillis after the previous one ran rather than all being timed from the first call.
 */
package org.quatetix.mc.remotecontrol.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Handlers {
    private static Handler handler;
    private static final String TAG = "【Handler】";

    /**
     * The Handler is created on first use under a lock on Handlers.class, with the null check
     * repeated inside the lock.
     */
    public static Handler getHandler() {
        if (handler == null) {
            synchronized (Handlers.class) {
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return handler;
    }

    public static void post(@NonNull Runnable runnable) {
        try {
            getHandler().post(runnable);
        } catch (Throwable e) {
            Logs.error(e, TAG, "post");
        }
    }

    public static void post(@NonNull Message message) {
        try {
            getHandler().sendMessage(message);
        } catch (Throwable e) {
            Logs.error(e, TAG, "post");
        }
    }

    public static void post(long delayInMills, @NonNull Message message) {
        try {
            getHandler().sendMessageDelayed(message, delayInMills);
        } catch (Throwable e) {
            Logs.error(e, TAG, "post");
        }
    }

    public static void delayed(long delayInMills, @NonNull Runnable runnable) {
        try {
            getHandler().postDelayed(runnable, delayInMills);
        } catch (Throwable e) {
            Logs.error(e, TAG, "Delayed");
        }
    }

    public static void delayedAll(long delayInMills, @NonNull Runnable... runnables) {
        try {
            new DelayRunnableChain(delayInMills, runnables).next();
        } catch (Throwable e) {
            Logs.error(e, TAG, "delayedAll");
        }
    }

    public static void removeCallbacks(@Nullable Runnable runnable) {
        if (runnable == null) return;
        try {
            getHandler().removeCallbacks(runnable);
        } catch (Throwable e) {
            Logs.error(e, TAG, "removeCallbacks");
        }
    }

    public static class DelayRunnableChain {
        private final long delayMillis;
        private final Runnable[] tasks;
        /**
         * Index of the next entry to examine; it moves past each task as that task is scheduled.
         */
        private int position;

        public DelayRunnableChain(long delayMillis, Runnable[] tasks) {
            this.delayMillis = delayMillis;
            this.tasks = tasks;
        }

        /**
         * Schedules the first non-null task at or after position and then stops; null entries are
         * skipped, and once the array is exhausted nothing more is posted. Example:
         * delayedAll(100, a, null, b) runs a about 100 ms after the call and b about 100 ms after
         * a has run.
         */
        public void next() {
            if (tasks == null) return;
            final int length = tasks.length;
            for (int i = position; i < length; i++) {
                final Runnable task = tasks[i];
                if (task == null) continue;
                position = i + 1;
                Handlers.delayed(delayMillis, new CompleteRunnable(task, this));
                break;
            }
        }
    }

    public static class CompleteRunnable implements Runnable {
        private final Runnable target;
        private final DelayRunnableChain chain;

        public CompleteRunnable(Runnable target, DelayRunnableChain chain) {
            this.target = target;
            this.chain = chain;
        }

        @Override
        public void run() {
            if (target != null) {
                Trys.run(target);
            }
            // Because next is called only after the target has run, the following delay counts
            // from the end of this task.
            chain.next();
        }
    }
}
