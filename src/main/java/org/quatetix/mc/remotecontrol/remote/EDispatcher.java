/*
 * Hands event messages to callbacks on one background thread, so callers enqueue and return
 * without waiting for the callback. dispatch pairs a message with its callback and adds it to a
 * bounded queue. A single worker loop polls that queue and runs each callback in arrival order.
 * The worker is created lazily and rebuilt when it is found shut down, with the check and the
 * replacement both made under the class lock.
 */
package org.quatetix.mc.remotecontrol.remote;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.quatetix.mc.remotecontrol.event.EMesg;
import org.quatetix.mc.remotecontrol.utils.Logs;

/**
 * 分发事件
 */
public class EDispatcher {
    private static final String TAG = "【Agent】";

    /**
     * Shared by all callers and replaced only inside init, which holds the class lock.
     */
    private static Worker WORKER;   // 单线程
    private static synchronized void init() {
        if (WORKER != null)
            WORKER.shutdown();

        WORKER = new Worker();
    }

    public interface Callback {
        void onDispatchCallback(EMesg result);
    }

    private static class Worker {
        /**
         * Holds at most 2000 pending messages; offer waits up to one second for room, then reports
         * false.
         */
        private final LinkedBlockingQueue<EWrapper> queue = new LinkedBlockingQueue<>(2000);
        // 单线程就可以了
        private final ExecutorService executor = Executors.newSingleThreadExecutor();
        private volatile boolean shutdown = false;

        private Worker() {
            this.executor.execute(() -> {
                while (! shutdown) {
                    try {
                        // The timed poll lets the loop recheck the shutdown flag at least once a
                        // second instead of blocking indefinitely.
                        EWrapper wrapper = queue.poll(1000, TimeUnit.MILLISECONDS);
                        if (wrapper != null)
                            handle(wrapper);
                    } catch (Throwable e) {
                        Logs.error(e, TAG, "poll");
                    }
                }
                // Reached once the flag is set. Shutting the executor down makes isShutdown true,
                // so the next addMsg builds a new worker.
                shutdown();
            });
        }

        private boolean isShutdown() {
            return executor == null ||
                    executor.isShutdown() || executor.isTerminated();
        }

        /**
         * Sets the flag first so the loop ends after its current poll. executor.shutdown lets the
         * running task finish instead of interrupting it.
         */
        private void shutdown() {
            try {
                shutdown = true;
                if (executor != null)
                    executor.shutdown();
            } catch (Throwable e) {
                Logs.error(e, TAG, "shutdown");
            }
        }

        private boolean offer(EWrapper wrapper) throws InterruptedException {
            return queue.offer(wrapper, 1000, TimeUnit.MILLISECONDS);
        }
    }

    private static class EWrapper {
        EMesg msg;
        Callback callback;
    }

    private static boolean addMsg(EWrapper msg) {
        if (msg == null)
            return false;

        // Check and replacement happen under one lock, so two concurrent callers cannot both build
        // a worker.
        synchronized (EDispatcher.class) {
            if (WORKER == null || WORKER.isShutdown())
                init();
        }

        try {
            return WORKER.offer(msg);
        } catch (InterruptedException e) {
            Logs.error(e, TAG, "offer");
            return false;
        }
    }

    /**
     * @param msg 事件
     * @param callback 回调
     * @return true-加入队列成功
     */
    public static boolean dispatch(EMesg msg, Callback callback) {
        // Both arguments are required; a null callback is refused here before anything is queued.
        if (msg == null || callback == null)
            return false;

        EWrapper wrapper = new EWrapper();
        wrapper.msg = msg;
        wrapper.callback = callback;

        return addMsg(wrapper);
    }

    /**
     * Every Throwable is caught so that one failing callback cannot end the worker loop.
     */
    private static void handle(EWrapper wrapper) {  // 不会抛出异常
        try {
            if (wrapper == null || wrapper.callback == null)
                return;

            wrapper.callback.onDispatchCallback(wrapper.msg);
        } catch (Throwable e) {
            Logs.error(e, TAG, "handle");
        }
    }
}
