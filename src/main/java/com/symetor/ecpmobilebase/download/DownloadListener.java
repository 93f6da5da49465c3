/*
 * Follows one DownloadTask from add or resume, through start and repeated progress updates, to
 * success, failure or cancel. All calls arrive on the main thread.
 */
package com.symetor.ecpmobilebase.download;

/**
 * 下载回调，均在主线程回调
 */
public interface DownloadListener {

    void onDownloadAdd(DownloadTask downloadTask);

    void onDownloadStart(DownloadTask downloadTask);

    /**
     * @param currentTaskDownloadedSize 已下载字节数
     * @param currentTaskDownloadSpeedInBytesPerSecond 平均速度（字节/秒）
     */
    void onDownloadUpdated(DownloadTask downloadTask, long currentTaskDownloadedSize, long currentTaskDownloadSpeedInBytesPerSecond);

    void onDownloadPaused(DownloadTask downloadTask);

    void onDownloadResumed(DownloadTask downloadTask);

    /**
     * Called after the last progress update, once the file has been written and closed.
     */
    void onDownloadSuccessed(DownloadTask downloadTask);

    void onDownloadCanceled(DownloadTask downloadTask);

    void onDownloadFailed(DownloadTask downloadTask);

    void onDownloadRetry(DownloadTask downloadTask);
}
