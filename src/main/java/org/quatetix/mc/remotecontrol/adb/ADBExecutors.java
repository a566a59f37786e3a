/*
 * Keeps one lazily created thread pool of daemon threads; execute submits work to it and logs any
 * rejection instead of throwing it.
 */
package org.quatetix.mc.remotecontrol.adb;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.quatetix.mc.remotecontrol.utils.Logs;

public class ADBExecutors {

    private final static String TAG = "【AdbEXE】";
    private static ExecutorService SERVICE;

    /**
     * Synchronized, with a recheck, so concurrent first callers still create only one pool.
     */
    private static synchronized ExecutorService createThreadPoolExecutor() {
        if (SERVICE != null) {
            return SERVICE;
        }
        // One core thread and up to three in all, with room for 2000 queued tasks; once three are
        // busy and the queue is full, AbortPolicy rejects the task. Keep-alive is given in
        // microseconds.
        SERVICE = new ThreadPoolExecutor(1, 3,
                6000L, TimeUnit.MICROSECONDS, new LinkedBlockingDeque<>(2000), createThreadFactory(), new ThreadPoolExecutor.AbortPolicy());
        return SERVICE;
    }

    private static ThreadFactory createThreadFactory() {
        return new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger(0);

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                // Daemon threads do not keep the JVM alive; names run ADB-Thread-0, ADB-Thread-1
                // and so on.
                thread.setDaemon(true);
                thread.setName("ADB-Thread-" + count.getAndIncrement());
                return thread;
            }
        };
    }

    private static ExecutorService getExecutor() {
        ExecutorService service = SERVICE;
        if(service == null) {
            service = createThreadPoolExecutor();
        }
        return service;
    }

    public static void execute(Runnable runnable) {
        try {
            getExecutor().execute(runnable);
        } catch (Throwable e) {
            Logs.error(e, TAG, "execute");
        }
    }

}
