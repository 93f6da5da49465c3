/*
 * Holds one reading as four strings exposed only through getters; any field missing from the
 * source stays null.
 */
package com.symetor.ecpmobile.ecp.bean;

/**
 * 环境信息: one reading, e.g. {"name":"温度","value":"26","unit":"℃","indicator":"舒适"}.
 */
public class EnvironmentInfoBean {

    private String name;
    private String value;
    private String unit;
    private String indicator;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getUnit() {
        return unit;
    }

    public String getIndicator() {
        return indicator;
    }
}
