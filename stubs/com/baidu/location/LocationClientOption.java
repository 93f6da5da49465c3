package com.baidu.location;

/** Stand-in for Baidu's location SDK options (see LocationClient); the values are only kept. */
public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy }

    private LocationMode mode;
    private String coorType;
    private int scanSpan;
    private boolean openGps;

    public void setLocationMode(LocationMode mode) { this.mode = mode; }
    public void setCoorType(String coorType) { this.coorType = coorType; }
    public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }
    public void setOpenGps(boolean openGps) { this.openGps = openGps; }
    public void setIsNeedAddress(boolean need) { }
    public void setIsNeedLocationDescribe(boolean need) { }
    public void setNeedDeviceDirect(boolean need) { }
    public void setLocationNotify(boolean notify) { }
    public void setIgnoreKillProcess(boolean ignore) { }
    public void setIsNeedLocationPoiList(boolean need) { }
    public void SetIgnoreCacheException(boolean ignore) { }
    public void setIsNeedAltitude(boolean need) { }
}
