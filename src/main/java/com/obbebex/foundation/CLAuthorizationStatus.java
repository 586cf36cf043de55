/*
 * Permission states onto which CLLocationManager.authorizationStatus maps Android permission
 * checks.
 */
package com.obbebex.foundation;

public enum  CLAuthorizationStatus {
    authorizedAlways,
    notDetermined,
    denied
}
