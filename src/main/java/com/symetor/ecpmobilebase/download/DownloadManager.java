/*
 * Runs each download on its own thread. A Worker opens an HTTP connection, writes the body to the
 * task's save path, and reports each event through post, which passes it to a main-thread Handler.
 * Tasks, listeners and running workers sit in three maps keyed by taskId and guarded by this
 * object's lock. Starting a task again cancels its old worker, and a cancelled worker's queued
 * callbacks are dropped; finished removes a worker only if it is still the current one for its id.
 */
package com.symetor.ecpmobilebase.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.symetor.ecpmobilebase.IConfig;
import com.symetor.ecpmobilebase.download.util.FileUtil;
import com.symetor.ecpmobilecore.io.IOUtil;
import com.symetor.ecpmobilecore.log.DefalutLogger;
import com.symetor.ecpmobilecore.util.EnvironmentHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载管理：每个任务在自己的线程里通过 HTTP 下载到保存路径，回调在主线程执行。
 * 任务以 taskId 登记，下载结束后仍可按 id 查到（用于判断文件是否已下载完成）。
 */
public class DownloadManager {

    private static final int BUFFER_SIZE = 8192;
    /** 两次进度回调的最小间隔（毫秒） */
    private static final long UPDATE_INTERVAL = 500;

    private final Map<String, DownloadTask> mTasks = new HashMap<String, DownloadTask>();
    private final Map<String, DownloadListener> mListeners = new HashMap<String, DownloadListener>();
    /**
     * Holds only running workers; each worker removes itself through finished.
     */
    private final Map<String, Worker> mWorkers = new HashMap<String, Worker>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public DownloadManager() {
    }

    public synchronized DownloadTask findDownloadTaskById(String taskId) {
        return mTasks.get(taskId);
    }

    public synchronized DownloadListener getDownloadListenerForTask(DownloadTask task) {
        return task == null ? null : mListeners.get(task.getTaskId());
    }

    /**
     * 登记任务并从头开始下载
     */
    public void addDownloadTask(DownloadTask task, DownloadListener listener) {
        register(task, listener);
        // ADD is posted before the thread starts, so on the shared main queue it always comes
        // before the worker's START. A null worker means the event is delivered even if the task
        // is cancelled.
        post(null, task, listener, Event.ADD);
        start(task, listener, false);
    }

    /**
     * 从已下载的长度处继续下载（服务器不支持断点时从头下载）
     */
    public void resumeDownload(DownloadTask task, DownloadListener listener) {
        register(task, listener);
        post(null, task, listener, Event.RESUMED);
        // Whether bytes are appended or the file is rewritten depends on the server's reply.
        start(task, listener, true);
    }

    /**
     * 取消任务并移除登记
     *
     * @param deleteFile 是否删除已下载的文件
     */
    public void cancelDownload(DownloadTask task, DownloadListener listener, boolean deleteFile) {
        if (task == null) {
            return;
        }
        synchronized (this) {
            Worker worker = mWorkers.remove(task.getTaskId());
            if (worker != null) {
                // The worker checks this flag after each read, so its thread ends at the next
                // chunk, and any callbacks it has already queued are dropped.
                worker.cancelled = true;
            }
            mTasks.remove(task.getTaskId());
            mListeners.remove(task.getTaskId());
        }
        if (deleteFile && !TextUtils.isEmpty(task.getDownloadSavePath())) {
            new File(task.getDownloadSavePath()).delete();
        }
        // Posted with a null worker, so it is delivered even though the worker is now cancelled.
        post(null, task, listener, Event.CANCELED);
    }

    private synchronized void register(DownloadTask task, DownloadListener listener) {
        mTasks.put(task.getTaskId(), task);
        mListeners.put(task.getTaskId(), listener);
    }

    private void start(DownloadTask task, DownloadListener listener, boolean resume) {
        Worker worker = new Worker(task, listener, resume);
        synchronized (this) {
            // Starting the same id again cancels the earlier worker, so only the newest one
            // reports.
            Worker old = mWorkers.put(task.getTaskId(), worker);
            if (old != null) {
                old.cancelled = true;
            }
        }
        new Thread(worker, "download-" + task.getTaskId()).start();
    }

    private synchronized void finished(Worker worker) {
        // Compared by identity, so an old worker that finishes after its replacement has started
        // cannot remove the new one.
        if (mWorkers.get(worker.task.getTaskId()) == worker) {
            mWorkers.remove(worker.task.getTaskId());
        }
    }

    private enum Event {ADD, START, UPDATED, RESUMED, SUCCESSED, CANCELED, FAILED}

    /**
     * 在主线程回调；worker 不为空时，任务已取消则不再回调
     */
    private void post(final Worker worker, final DownloadTask task, final DownloadListener listener,
                      final Event event, final long... values) {
        // Without a listener nothing is posted, but the download still runs.
        if (listener == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The check is made at delivery time, so events queued before a cancel are dropped
                // too.
                if (worker != null && worker.cancelled) {
                    return;
                }
                switch (event) {
                    case ADD:
                        listener.onDownloadAdd(task);
                        break;
                    case START:
                        listener.onDownloadStart(task);
                        break;
                    case UPDATED:
                        // Only UPDATED passes values: the bytes downloaded so far, then the speed
                        // in bytes per second.
                        listener.onDownloadUpdated(task, values[0], values[1]);
                        break;
                    case RESUMED:
                        listener.onDownloadResumed(task);
                        break;
                    case SUCCESSED:
                        listener.onDownloadSuccessed(task);
                        break;
                    case CANCELED:
                        listener.onDownloadCanceled(task);
                        break;
                    case FAILED:
                        listener.onDownloadFailed(task);
                        break;
                }
            }
        });
    }

    private class Worker implements Runnable {
        final DownloadTask task;
        final DownloadListener listener;
        final boolean resume;
        /**
         * volatile because cancel writes it from the caller's thread while the worker thread and
         * the main thread read it.
         */
        volatile boolean cancelled = false;

        Worker(DownloadTask task, DownloadListener listener, boolean resume) {
            this.task = task;
            this.listener = listener;
            this.resume = resume;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            InputStream in = null;
            OutputStream out = null;
            try {
                if (TextUtils.isEmpty(task.getDownloadSavePath())) {
                    // When no save path is set, the file is saved under the app home directory, in
                    // download, named after the URL.
                    task.setDownloadSavePath(EnvironmentHelper.getAppHomeDir().getAbsolutePath() + File.separator
                            + "download" + File.separator + FileUtil.getFileNameByUrl(task.getUrl()));
                }
                File file = new File(task.getDownloadSavePath());
                if (file.getParentFile() != null && !file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                // The offset is the existing file's length, and it is used only when resuming. For
                // example, 4096 bytes on disk sends Range: bytes=4096-.
                long done = resume && file.isFile() ? file.length() : 0;
                post(this, task, listener, Event.START);

                conn = (HttpURLConnection) new URL(task.getUrl()).openConnection();
                conn.setConnectTimeout(IConfig.REQUESTTIMEOUT);
                conn.setReadTimeout(IConfig.HTTP_READTIMEOUT);
                if (done > 0) {
                    conn.setRequestProperty("Range", "bytes=" + done + "-");
                }
                int code = conn.getResponseCode();
                // 206 with an offset appends to the file. 200 means the whole file was sent, so
                // the count restarts at 0 and the file is truncated. Any other code, including a
                // 206 when no range was asked for, fails the task.
                if (code == HttpURLConnection.HTTP_PARTIAL && done > 0) {
                    out = new FileOutputStream(file, true);
                } else if (code == HttpURLConnection.HTTP_OK) {
                    done = 0;
                    out = new FileOutputStream(file, false);
                } else {
                    throw new IOException("HTTP " + code + " " + task.getUrl());
                }
                // -1 means the length is unknown and gives a total of 0. For a 206 reply it is the
                // remaining length: 4096 on disk plus 6000 remaining gives a total of 10096.
                long length = conn.getContentLength();
                task.setDownloadTotalSize(length >= 0 ? done + length : 0);

                in = conn.getInputStream();
                byte[] buffer = new byte[BUFFER_SIZE];
                long startTime = System.currentTimeMillis();
                long startSize = done;
                long lastUpdate = startTime;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // Checked before writing the chunk. Returning here posts nothing, but finally
                    // still closes the streams and calls finished.
                    if (cancelled) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    long now = System.currentTimeMillis();
                    // Progress events are limited to one every 500 ms.
                    if (now - lastUpdate >= UPDATE_INTERVAL) {
                        lastUpdate = now;
                        // Speed covers only this run's bytes: startSize leaves out the bytes that
                        // were already on disk.
                        post(this, task, listener, Event.UPDATED, done, speed(done - startSize, now - startTime));
                    }
                }
                out.flush();
                // Closed before SUCCESSED is posted, and then set to null so finally is not handed
                // an open stream.
                IOUtil.closeStream(out);
                out = null;
                // The total becomes the byte count actually received, replacing the header's
                // estimate.
                task.setDownloadTotalSize(done);
                // A final update is always sent, so the listener sees the full size even when the
                // throttle skipped the last chunks.
                post(this, task, listener, Event.UPDATED, done,
                        speed(done - startSize, System.currentTimeMillis() - startTime));
                post(this, task, listener, Event.SUCCESSED);
            } catch (Exception e) {
                e.printStackTrace();
                DefalutLogger.getInstance().OnError("下载失败:" + task.getUrl() + " " + e.getMessage());
                // Any exception, including a rejected HTTP status, leads here; the FAILED event is
                // dropped if the worker was cancelled.
                post(this, task, listener, Event.FAILED);
            } finally {
                IOUtil.closeStream(in);
                IOUtil.closeStream(out);
                if (conn != null) {
                    conn.disconnect();
                }
                // Runs on every path, so the worker is always removed from mWorkers unless it has
                // been replaced.
                finished(this);
            }
        }
    }

    /**
     * Bytes per second: 3,000,000 bytes in 1500 ms gives 2,000,000. With zero elapsed ms the byte
     * count is returned.
     */
    private static long speed(long bytes, long millis) {
        return millis > 0 ? bytes * 1000 / millis : bytes;
    }
}
