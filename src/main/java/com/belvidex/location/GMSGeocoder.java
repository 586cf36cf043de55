/*
 * Reverse geocodes a coordinate with the Android Geocoder and hands either a response or an error
 * to a callback object by reflection.
 */
package com.belvidex.location;

import android.location.Address;
import android.location.Geocoder;

import com.obbebex.foundation.AndroidContext;
import com.obbebex.foundation.CLLocationCoordinate2D;
import com.obbebex.foundation.NSError;
import com.obbebex.foundation.NSObject;
import com.obbebex.foundation.helper.ReflectionHelper;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

public class GMSGeocoder extends NSObject {

    Geocoder geocoder;
    private GMSGeocoder() {

    }

    public static GMSGeocoder geocoder() {
        GMSGeocoder g = new GMSGeocoder();
        g.geocoder = new Geocoder(AndroidContext.activity());
        return g;
    }

    public void reverseGeocodeCoordinate_completionHandler(CLLocationCoordinate2D coordinate, Object future) {
        GMSReverseGeocodeResponse response = null;
        NSError error = null;

        // Finds the handle method on the callback object; the invoke below passes it the response
        // and then the error.
        Method method = ReflectionHelper.findMethodRecursively(future, "handle", 2);

        try {
            // Blocks until the lookup returns and asks for at most one address, so the callback
            // runs on the calling thread before this method returns.
            List<Address> addresses = geocoder.getFromLocation(coordinate.latitude(), coordinate.longitude(), 1);
            response = new GMSReverseGeocodeResponse(addresses);
        } catch (IOException e) {
            // On an IOException the response stays null and only the error is passed on.
            error = new NSError(e.getMessage());
        }


        if (method != null) {
            try {
                method.setAccessible(true);
                method.invoke(future, response, error);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
