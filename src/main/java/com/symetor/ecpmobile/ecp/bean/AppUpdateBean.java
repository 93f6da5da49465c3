package com.symetor.ecpmobile.ecp.bean;

/**
 * 版本更新信息, the JSON inside the version check's exMessage:
 * {"version":"2.1.0","appSize":...,"comment":"line1;line2","url":"https://.../x.apk"}
 */
public class AppUpdateBean {

    private String version;
    private String appSize;
    /**
     * The update notes, one line per ";"-separated part.
     */
    private String comment;
    private String url;

    public String getVersion() {
        return version;
    }

    public String getAppSize() {
        return appSize;
    }

    public String getComment() {
        return comment;
    }

    public String getUrl() {
        return url;
    }
}
