/*
 * Turns two coordinates into a list of route points by making the notification-driven directions
 * request into a blocking call. fetchRoute registers one anonymous observer for both outcomes,
 * sends the request, and waits on a semaphore that either handler signals. The success handler
 * fills the shared route list before it signals, so when the wait returns the list is complete or,
 * on failure, still empty.
 */
package com.belvidex.facade;

import com.belvidex.facade.impl.DriverApiImpl;
import com.belvidex.location.Location;
import com.obbebex.foundation.CLLocation;
import com.obbebex.foundation.CLLocationCoordinate2D;
import com.obbebex.foundation.DispatchSemaphore;
import com.obbebex.foundation.NSArray;
import com.obbebex.foundation.NSDictionary;
import com.obbebex.foundation.NSMutableArray;
import com.obbebex.foundation.NSObject;
import com.obbebex.foundation.Notification;
import com.obbebex.foundation.NotificationCenter;
import com.obbebex.foundation.Selector;

public class GoogleUtils {

    /**
     * Asks the maps gateway for the route from a to b through DriverApi's directions call and
     * waits for its notification, so it must not run on the main thread. A failed call gives an
     * empty route.
     */
    public static NSArray<CLLocation> fetchRoute(CLLocationCoordinate2D a, CLLocationCoordinate2D b) {
        final NSMutableArray<CLLocation> route = new NSMutableArray<>();
        final DispatchSemaphore done = new DispatchSemaphore(0, null);
        NSObject observer = new NSObject() {
            void handleSuccess(Notification notification) {
                // The payload is a list of dictionaries holding numbers under "lat" and "lng";
                // each entry becomes one CLLocation, in payload order.
                NSArray<?> points = (NSArray<?>) notification.object();
                for (int i = 0; i < points.count(); i++) {
                    NSDictionary<?, ?> point = (NSDictionary<?, ?>) points.objectAtIndex(i);
                    route.addObject(CLLocation.initWithLatitude_longitude(
                            ((Number) point.object_forKey("lat")).doubleValue(),
                            ((Number) point.object_forKey("lng")).doubleValue()));
                }
                done.signal();
            }

            void handleFailed(Notification notification) {
                done.signal();
            }
        };
        // Both registrations happen before the request is sent, so a notification cannot arrive
        // while no observer is listening.
        NotificationCenter.Default().addObserver(observer, new Selector("handleSuccess(_:)"), DriverApi.Companion.getGOOGLE_DIRECTION_API_SUCCESS());
        NotificationCenter.Default().addObserver(observer, new Selector("handleFailed(_:)"), DriverApi.Companion.getGOOGLE_DIRECTION_API_FAILED());
        DriverApiImpl.Companion.instance().getRoutePointsFromLocationA_toLocationB(location(a), location(b));
        done.Wait();
        // Removing the observer after the wait stops later directions notifications from reaching
        // this finished call.
        NotificationCenter.Default().removeObserver(observer);
        return route;
    }

    /**
     * Copies only the coordinates; the address stays unset.
     */
    private static Location location(CLLocationCoordinate2D coordinate) {
        Location location = new Location();
        location.latitude(coordinate.latitude());
        location.longitude(coordinate.longitude());
        return location;
    }
}
