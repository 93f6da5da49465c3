/*
 * Holds one banner entry as four strings plus a key/value type, with getters only; any missing
 * field reads as null.
 */
package com.symetor.ecpmobile.ecp.bean;

/**
 * 服务页轮播图: {"tabPage":..,"type":{"key":"RichText",..},"url":..,"title":..,"detail":..}.
 */
public class ServiceBannerBean {

    private String tabPage;
    private SelectedInstitutionsBean.SuggestTypeBean type;
    private String url;
    private String title;
    private String detail;

    public String getTabPage() {
        return tabPage;
    }

    public SelectedInstitutionsBean.SuggestTypeBean getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }
}
