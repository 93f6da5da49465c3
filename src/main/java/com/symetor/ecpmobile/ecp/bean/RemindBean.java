/*
 * Holds one reminder's identifier, version, title, time and status, with getters only. remindTime
 * is a primitive, so a missing value reads as 0, while the other fields are null when missing.
 */
package com.symetor.ecpmobile.ecp.bean;

/**
 * 提醒: one reminder of remindsettings/query,
 * {"pkRemindSettings":..,"version":..,"title":..,"remindTime":ms,"remindStatus":{"key":..,"value":..}}.
 */
public class RemindBean {

    private String pkRemindSettings;
    private String version;
    private String title;
    /**
     * Milliseconds since the epoch.
     */
    private long remindTime;
    private SelectedInstitutionsBean.SuggestTypeBean remindStatus;

    public String getPkRemindSettings() {
        return pkRemindSettings;
    }

    public String getVersion() {
        return version;
    }

    public String getTitle() {
        return title;
    }

    public long getRemindTime() {
        return remindTime;
    }

    public SelectedInstitutionsBean.SuggestTypeBean getRemindStatus() {
        return remindStatus;
    }
}
