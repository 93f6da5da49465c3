package com.baidu.location;

/** Stand-in for Baidu's location SDK fix (see LocationClient for the setting it is read from). */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeServerError = 167;

    private int locType = TypeServerError;
    private double latitude;
    private double longitude;
    private Address address;

    static BDLocation fromSetting() {
        BDLocation l = new BDLocation();
        String lat = setting("lat");
        String lng = setting("lng");
        if (lat == null || lng == null) {
            return l;
        }
        l.locType = TypeGpsLocation;
        l.latitude = Double.parseDouble(lat);
        l.longitude = Double.parseDouble(lng);
        Address a = new Address();
        a.country = setting("country");
        a.province = setting("province");
        a.city = setting("city");
        a.address = setting("address");
        l.address = a;
        return l;
    }

    private static String setting(String name) {
        String v = System.getProperty("ecp.location." + name);
        return v != null ? v : System.getenv("ECP_LOCATION_" + name.toUpperCase());
    }

    public int getLocType() { return locType; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public Address getAddress() { return address; }
    public String getCountry() { return address == null ? null : address.country; }
    public String getProvince() { return address == null ? null : address.province; }
    public String getCity() { return address == null ? null : address.city; }
}
