/*
 * Holds one health item as an int type and three strings. type is a primitive, so a missing type
 * reads as 0, which falls inside the documented 0..20 range.
 */
package com.symetor.ecpmobile.ecp.bean;

/**
 * 健康数据: {"type":0..20,"typeName":..,"itemName":..,"value":..}; type picks the icon.
 */
public class SimpleHealthMsgBean {

    private int type;
    private String typeName;
    private String itemName;
    private String value;

    public int getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getItemName() {
        return itemName;
    }

    public String getValue() {
        return value;
    }
}
