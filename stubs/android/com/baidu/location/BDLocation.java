// Stand-in for the Baidu location SDK's BDLocation: one position fix with its address.
package com.baidu.location;

public class BDLocation {
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;

    /**
     * Unlike the SDK's BDLocation, this stub has no setters.
     */
    double latitude = Double.MIN_VALUE, longitude = Double.MIN_VALUE;
    float radius;
    int locType = TypeCriteriaException;
    String city, province, district, addrStr;

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public float getRadius() { return radius; }

    public int getLocType() { return locType; }

    public String getCity() { return city; }

    public String getProvince() { return province; }

    public String getDistrict() { return district; }

    public String getAddrStr() { return addrStr; }
}
