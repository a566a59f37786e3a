/*
 * Adapts an OkHttp asynchronous call to a Future and also reports the outcome to an optional
 * ResultCallback. The constructor enqueues the call at once. The OkHttp callback stores the
 * converted result or the failure, notifies cb, and then opens a one-shot latch that get() waits
 * on. cancel() marks the future cancelled, cancels the call and opens the latch itself, so waiting
 * callers return without waiting for the network callback. getResult() then decides what get()
 * yields: cancellation first, then the stored exception, otherwise the converted value.
 */
package org.quatetix.mc.remotecontrol.support;

import java.io.IOException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.quatetix.mc.remotecontrol.common.ResultCallback;
import org.quatetix.mc.remotecontrol.enums.ErrCode;
import org.quatetix.mc.remotecontrol.utils.Logs;

public class OkHttpFuture<V> implements Future<V> {
    /**
     * The latch starts at one and reaching zero means done, whether by response, failure or
     * cancellation; isDone() reads it directly.
     */
    private final CountDownLatch latch = new CountDownLatch(1);
    private final Call call;
    private final ResultCallback<V> cb;
    private final ResponseConverter<V> converter;

    /**
     * These volatile fields are written on the OkHttp callback thread or in cancel(), and read by
     * threads calling get(). Being volatile makes those writes visible to the readers.
     */
    private volatile boolean cancelled = false;
    private volatile ExecutionException exception;
    private volatile V result;

    public OkHttpFuture(Call call, ResultCallback<V> cb, ResponseConverter<V> converter) {
        this.call = call;
        this.cb = cb;
        this.converter = converter;
        enqueue();
    }

    private void enqueue() {
        this.call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                try {
                    // A failure after cancel() is reported to cb with the cancel code, and no
                    // exception is stored.
                    if (!isCancelled()) {
                        exception = new ExecutionException(e);
                        onResult(ErrCode.EXCEPTION.getCode(), "Exception", result);
                    } else {
                        onResult(ErrCode.CANCEL.getCode(), "Cancelled", result);
                    }
                } finally {
                    latch.countDown(); // 确保无论如何都会释放信号量
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // 确保响应体总是被关闭
                    try (Response closeable = response) {
                        if (isCancelled()) {
                            onResult(ErrCode.CANCEL.getCode(), "Cancelled", result);
                        } else {
                            // The converter runs inside the resource block, so it must read the
                            // body before the response is closed.
                            result = converter.convert(response);
                            onResult(ErrCode.OK.getCode(), "OK", result);
                        }
                    }
                } catch (IOException e) {
                    exception = new ExecutionException(e);
                    onResult(ErrCode.EXCEPTION.getCode(), "Exception", result);
                } finally {
                    latch.countDown();
                }
            }
        });
    }

    private void onResult(int code, String process, V result) {
        try {
            if (cb != null) {
                // Exceptions thrown by the caller's callback are logged and swallowed, so they do
                // not propagate out of the OkHttp callback.
                cb.onResult(code, process, result);
            }
        } catch (Throwable e) {
            Logs.error(e, "Future", "onResult");
        }
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        try {
            // Once the latch is open, cancel returns false and leaves the outcome unchanged.
            if (!isDone()) {
                cancelled = true;
                call.cancel(); // 取消请求
                latch.countDown(); // 释放信号量
                return true;
            }
            return false; // 如果已经完成，不能取消
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public boolean isDone() {
        return latch.getCount() == 0; // 使用 latch 的状态来判断是否已完成
    }

    @Override
    public V get() throws InterruptedException, ExecutionException {
        latch.await(); // 等待任务完成
        return getResult();
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        // Waits at most the given time. If the latch is still closed, it throws TimeoutException
        // and leaves the call running.
        if (!latch.await(timeout, unit)) {
            throw new TimeoutException(); // 超时抛出 TimeoutException
        }
        return getResult();
    }

    private V getResult() throws ExecutionException {
        // Cancellation takes precedence over a stored result or exception.
        if (cancelled) {
            throw new CancellationException();
        }
        if (exception != null) {
            throw exception;
        }
        return result;
    }

    public interface ResponseConverter<V> {
        V convert(Response response) throws IOException;
    }
}
