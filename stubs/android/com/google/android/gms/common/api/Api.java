// Stand-in for Google Play services' Api: a service a GoogleApiClient is built with; it is told
// when the client disconnects so it can drop what the client registered.
package com.google.android.gms.common.api;

public class Api {
    protected void disconnected(GoogleApiClient client) {}
}
