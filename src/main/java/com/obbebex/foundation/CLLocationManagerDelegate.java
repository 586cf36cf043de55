/*
 * Callback contract for being told that the authorization status has changed.
 */
package com.obbebex.foundation;

public interface CLLocationManagerDelegate {
    void locationManager_didChangeAuthorization(CLLocationManager locationManager, CLAuthorizationStatus status);
}
