/*
 * Holds one download task's identity and target: id, name and URL set by the caller, plus a save
 * path and total size kept in volatile fields so a value written on one thread is seen by others.
 * The size setter is package-private, so only code in the download package can change it.
 */
package com.symetor.ecpmobilebase.download;

/**
 * 下载任务：id（下载地址的 MD5）、名称、地址、保存路径和文件总大小
 */
public class DownloadTask {

    private String taskId;
    private String name;
    private String url;
    private volatile String downloadSavePath;
    private volatile long downloadTotalSize;

    public DownloadTask() {
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDownloadSavePath() {
        return downloadSavePath;
    }

    public void setDownloadSavePath(String downloadSavePath) {
        this.downloadSavePath = downloadSavePath;
    }

    /**
     * 文件总大小（字节），未知时为 0
     */
    public long getDownloadTotalSize() {
        return downloadTotalSize;
    }

    void setDownloadTotalSize(long downloadTotalSize) {
        this.downloadTotalSize = downloadTotalSize;
    }
}
