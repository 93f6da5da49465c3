package com.symetor.ecpmobile.ecp.bean;

/**
 * One row of a popup list: an icon resource (0 for none) and a title.
 */
public class BasicBean {

    private int picture;
    private String title;

    public BasicBean(int picture, String title) {
        this.picture = picture;
        this.title = title;
    }

    public int getPicture() {
        return picture;
    }

    public String getTitle() {
        return title;
    }
}
