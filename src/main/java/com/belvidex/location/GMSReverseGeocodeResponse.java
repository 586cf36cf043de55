/*
 * Holds the reverse-geocoding results from GMSGeocoder as an array of GMSAddress wrappers.
 */
package com.belvidex.location;

import android.location.Address;

import com.obbebex.foundation.NSArray;
import com.obbebex.foundation.NSMutableArray;
import com.obbebex.foundation.NSObject;

import java.util.List;

public class GMSReverseGeocodeResponse extends NSObject {

    NSArray results;
    GMSReverseGeocodeResponse(List<Address> addresses) {
        NSMutableArray<GMSAddress> array = new NSMutableArray<GMSAddress>();

        // Creates one wrapper per Address in the geocoder's order, so an empty list gives an empty
        // array.
        for (Address address : addresses) {
            array.addObject(new GMSAddress(address));
        }

        results = array;
    }

    public NSArray results() {
        return results;
    }
}
