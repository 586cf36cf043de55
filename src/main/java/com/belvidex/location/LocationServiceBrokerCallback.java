/*
 * Receives fixes and errors from LocationServiceBroker; some errors carry an empty description.
 */
package com.belvidex.location;

import android.location.Location;

public interface LocationServiceBrokerCallback {
	public void onLocationUpdate(Location location);
	public void onError(LocationServiceErrorType errorCode, String description);
}
