// Stand-in for the location SDK's BDLocation: one fix in the option's coordinate type, with address.
package com.baidu.location;

public class BDLocation {
    public static class Address {
        public String province, city, district, street, streetNumber;
    }

    private final int locType;
    private final String time;
    private final double latitude, longitude;
    private final float radius;
    final Address address = new Address();
    String describe;

    /**
     * Package-private here, so only LocationClient builds fixes; the SDK's BDLocation has a public
     * constructor and setters.
     */
    BDLocation(int locType, String time, double latitude, double longitude, float radius) {
        this.locType = locType;
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public int getLocType() {
        return locType;
    }

    public String getTime() {
        return time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public Address getAddress() {
        return address;
    }

    public String getLocationDescribe() {
        return describe;
    }
}
