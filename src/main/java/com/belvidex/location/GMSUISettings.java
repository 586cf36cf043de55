/*
 * Thin wrapper over Google Maps UiSettings that passes on the my-location button setting.
 */
package com.belvidex.location;

import com.google.android.gms.maps.UiSettings;

public class GMSUISettings {

    UiSettings uiSettings;
    public GMSUISettings(UiSettings uiSettings) {
        this.uiSettings = uiSettings;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        uiSettings.setMyLocationButtonEnabled(enabled);
    }


}
