/*
 * A mutable value holder whose getters and setters share the field's name and differ by argument
 * count; the fields are package-private, so classes in this package can also set them directly.
 */
package com.belvidex.location;

import com.obbebex.foundation.NSObject;

/**
 * A place the fare estimator works with: coordinates and an address line.
 */
public class Location extends NSObject {

    double latitude;
    double longitude;
    String address;

    public double latitude() {
        return latitude;
    }

    public void latitude(double latitude) {
        this.latitude = latitude;
    }

    public double longitude() {
        return longitude;
    }

    public void longitude(double longitude) {
        this.longitude = longitude;
    }

    public String address() {
        return address;
    }

    public void address(String address) {
        this.address = address;
    }
}
