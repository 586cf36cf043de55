/*
 * Wraps an Android Address and exposes its address lines as an array in index order;
 * GMSReverseGeocodeResponse builds one of these for each geocoder result.
 */
package com.belvidex.location;

import android.location.Address;

import com.obbebex.foundation.NSArray;
import com.obbebex.foundation.NSMutableArray;
import com.obbebex.foundation.NSObject;

public class GMSAddress extends NSObject {

    Address address;
    public GMSAddress(Address a) {
        address = a;
    }

    public NSArray lines() {
        NSMutableArray<String> addresses = new NSMutableArray<String>();
        // getMaxAddressLineIndex() is the last valid index, or -1 if there are no lines
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            addresses.addObject(address.getAddressLine(i));
        }
        return addresses;
    }
}
