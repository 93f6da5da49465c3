/*
 * Checks refusal and connectivity first, without touching LoadingManager. Otherwise it registers
 * itself with LoadingManager, may arm a main-thread timer, and runs Request.send on a shared pool.
 * The outcome is then posted back to the main thread. The timer and the reply race through
 * finish(), so at most one of onShutDown or onExecuted reaches the listener. Whichever wins calls
 * LoadingManager.removeTask.
 */
package com.symetor.sdk.internal;

import android.os.Handler;
import android.os.Looper;

import com.symetor.sdk.ResultListener;
import com.symetor.sdk.SdkException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs one request off the main thread and hands its outcome to the listener on the main thread.
 * A refused SDK or an offline device goes to onRefused without a call. When the request's
 * txcode has a loading_dismiss_time (seconds, loading_group_list.json), the listener gets
 * onShutDown at that time and a later answer is dropped.
 */
public class RequestTask<T> {
    /**
     * Shared by every task; a cached pool adds threads for concurrent requests and reuses idle
     * ones.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Request<T> request;
    private final ResultListener<T> listener;
    /**
     * Bound to the main looper, so every listener call runs on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read and set only through finish(); it turns true once, for whichever of the timer or the
     * reply comes first.
     */
    private boolean finished = false;

    public RequestTask(Request<T> request, ResultListener<T> listener) {
        this.request = request;
        this.listener = listener;
    }

    public void start() {
        // Checked before registration, so a refused or offline start leaves nothing in
        // LoadingManager and arms no timer.
        if (SdkState.refused) {
            deliverRefused(new RefusedException("SDK已拒绝服务"));
            return;
        }
        if (!SdkState.isOnline()) {
            deliverRefused(new NetworkUnavailableException("网络不可用，请检查网络设置"));
            return;
        }
        final LoadingManager loading = LoadingManager.getInstance();
        loading.addRequest(request, this);
        // A value in seconds for this request's txcode; 0 or less arms no timer. Example: 15 posts
        // the shutdown check after 15 * 1000L = 15000 ms.
        int dismissSeconds = loading.getLoadingDismissTime(loading.getTxCode(request));
        if (dismissSeconds > 0) {
            // If this fires first, the request keeps running on the pool, but its later reply
            // finds finish() false and is dropped.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (finish()) {
                        loading.removeTask(RequestTask.this);
                        if (listener != null) {
                            listener.onShutDown(request, RequestTask.this);
                        }
                    }
                }
            }, dismissSeconds * 1000L);
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                Exception error = null;
                try {
                    // Runs on a pool thread. An SdkException is passed on as it is, and any other
                    // Exception is wrapped with its message and cause, so the listener sees an
                    // SdkException or a result.
                    result = request.send();
                } catch (SdkException e) {
                    error = e;
                } catch (Exception e) {
                    error = new SdkException(e.getMessage(), e);
                }
                final T r = result;
                final Exception ex = error;
                // Moves back to the main thread before touching LoadingManager or the listener.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finish()) {
                            loading.removeTask(RequestTask.this);
                            if (listener != null) {
                                listener.onExecuted(r, ex);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns true only for the first caller; every later call returns false.
     */
    private synchronized boolean finish() {
        if (finished) {
            return false;
        }
        finished = true;
        return true;
    }

    /**
     * Posted rather than called directly, so onRefused runs on the main thread, after start() has
     * returned.
     */
    private void deliverRefused(final SdkException e) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRefused(e);
            }
        });
    }
}
