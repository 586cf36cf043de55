/*
 * Error kinds that the location broker passes to its callback's onError.
 */
package com.belvidex.location;

public enum LocationServiceErrorType {
	DEFAULT,
	PERMISSION_REQUIRED,
	LOCATION_SERVICES_DISABLED,
	TIMED_OUT
}
