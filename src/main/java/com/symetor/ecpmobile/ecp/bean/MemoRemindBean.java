/*
 * Holds one reminder's settings as Serializable plain data: five text fields and a repetition
 * string describe it, eventId links it to an event, and isChecked records a selection state. All
 * are read and written through accessors with no checks.
 */
package com.symetor.ecpmobile.ecp.bean;

import java.io.Serializable;

public class MemoRemindBean implements Serializable {

    private String remindOther;
    private String remindStyle;
    private String remindName;
    private String remindTime;
    private String remindPic;

    private String remindRepitition;
    /**
     * Starts at -1, so a bean not yet tied to an event can be recognized by that value instead of
     * 0.
     */
    private long eventId = -1;
    private boolean isChecked = false;

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    /**
     * The boolean accessor is named isChecked and the setter setChecked, so under JavaBeans naming
     * the property is checked, not isChecked.
     */
    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getRemindPic() {
        return remindPic;
    }

    public String getRemindRepitition() {
        return remindRepitition;
    }

    public void setRemindRepitition(String remindRepitition) {
        this.remindRepitition = remindRepitition;
    }

    public void setRemindPic(String remindPic) {

        this.remindPic = remindPic;
    }


    public String getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }

    public String getRemindOther() {
        return remindOther;
    }

    public void setRemindOther(String remindOther) {
        this.remindOther = remindOther;
    }

    public String getRemindStyle() {
        return remindStyle;
    }

    public void setRemindStyle(String remindStyle) {
        this.remindStyle = remindStyle;
    }

    public String getRemindName() {
        return remindName;
    }

    public void setRemindName(String remindName) {
        this.remindName = remindName;
    }
}
