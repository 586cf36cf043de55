// Stand-in for Google Play services Maps' UiSettings: the plain drawing has no my-location button.
package com.google.android.gms.maps;

public final class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) { }
}
