package com.belvidex.location;

import com.obbebex.foundation.NSObjectProtocol;

/**
 * Marker interface for map view callbacks.
 */
public interface GMSMapViewDelegate extends NSObjectProtocol {
}
