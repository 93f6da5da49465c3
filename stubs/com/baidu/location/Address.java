package com.baidu.location;

/** Stand-in for Baidu's location SDK address (see LocationClient). */
public class Address {
    public String address;
    public String country;
    public String province;
    public String city;
}
