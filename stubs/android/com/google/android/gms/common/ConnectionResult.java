// Stand-in for Google Play services' ConnectionResult: why a GoogleApiClient could not connect.
// None is made here: the stand-in GoogleApiClient cannot fail to connect.
package com.google.android.gms.common;

public abstract class ConnectionResult {
    public abstract String getErrorMessage();
}
