package com.symetor.ecpmobile.ecp.bean;

/**
 * 服务大类: {"pkPrimaryClass":..,"name":..,"logoPath":..}; logoPath is relative to the server root.
 */
public class ServiceTypeBean {

    private String pkPrimaryClass;
    private String name;
    private String logoPath;

    public String getPkPrimaryClass() {
        return pkPrimaryClass;
    }

    public String getName() {
        return name;
    }

    public String getLogoPath() {
        return logoPath;
    }
}
