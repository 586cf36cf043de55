/*
 * Polyline wrapper that holds a path, a stroke color and a stroke width, and links to a native
 * Polyline while attached to a GMSMapView. Attach and detach requests run on the main thread.
 */
package com.belvidex.location;

import android.graphics.Color;

import com.belvidex.GMSMapView;
import com.google.android.gms.maps.model.Polyline;
import com.obbebex.foundation.NSObject;
import com.obbebex.uikit.UIColor;

public class GMSPolyline extends NSObject {

    GMSMutablePath path;
    public int strokeColor = Color.BLACK;
    GMSMapView mapView;
    public double strokeWidth;
    Polyline polyline;
    public GMSPolyline() {

    }

    public static GMSPolyline polylineWithPath(GMSMutablePath path) {
        GMSPolyline pl = new GMSPolyline();
        pl.path = path;
        return pl;
    }

    public void map(GMSMapView map) {
        // Queues the work on the main thread without waiting, so the change is applied after this
        // method returns.
        performSelector_onMainThread_with_waitUntilDone(selector("mapOnMainThread(_:)"), map, false);
    }

    protected void mapOnMainThread(GMSMapView map) {
        // Null detaches the line and removes the native one. A non-null map is taken only when
        // none is set.
        if (map == null && mapView != null) {
            if (polyline != null) {
                polyline.remove();
                polyline = null;
            }
            mapView = null;
        } else if (mapView == null) {
            mapView = map;
            if (map != null) {
                // The map draws the line at once and is expected to call setLine with the result, so
                // a detach queued after this attach finds the line to remove.
                map.addPolyline(this);
            }
        }
    }

    public void setLine(Polyline line) {
        this.polyline = line;
    }

    public GMSMutablePath path() {
        return path;
    }

    public void strokeColor(UIColor color) {
        // Stores the int from UIColor.intValue, replacing the default of black.
        this.strokeColor = color.intValue();
    }
}
