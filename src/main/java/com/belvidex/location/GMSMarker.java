/*
 * Map marker wrapper that stores title, snippet, icon, drag flag and position, and links to a
 * native Marker while it is attached to a GMSMapView. map() attaches it through the map's
 * addMarker, and setMarker records the native marker.
 */
package com.belvidex.location;

import com.belvidex.GMSMapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.obbebex.foundation.CLLocationCoordinate2D;
import com.obbebex.foundation.NSObject;
import com.obbebex.uikit.UIImage;

public class GMSMarker extends NSObject {

    CLLocationCoordinate2D position;
    String title;
    String snippet;
    GMSMapView map;
    boolean draggable;
    UIImage icon;
    private Marker marker;
    public GMSMarker() {

    }

    /**
     * Title, snippet, icon and the drag flag are only stored; changing them does not touch a
     * native marker that already exists.
     */
    public void title(String value) {
        title = value;
    }

    public void icon(UIImage image) {
        icon = image;
    }

    public  void setDraggable(boolean isDrag) {
        draggable = isDrag;
    }

    public void position(CLLocationCoordinate2D coordinate) {
        if (com.obbebex.foundation.Thread.isMainThread() == false) {
            // Off the main thread, the call is queued for the main thread and returns at once, so
            // the new position is applied later.
            performSelector_onMainThread_with_waitUntilDone(selector("position(_:)"), coordinate, false);
            return;
        }
        position = coordinate;
        if (marker != null) {
            marker.setPosition(new LatLng(coordinate.latitude(), coordinate.longitude()));
        }
    }

    public void snippet(String value) {
        snippet = value;
    }

    public void map(GMSMapView value) {
        // Null detaches the marker and removes the native one. A non-null map is taken only when
        // none is set, so moving to another map needs a null call first.
        if (value == null && map != null) {
            if (marker != null) {
                marker.remove();
                marker = null;
            }
            map = null;
        } else if (map == null){
            map = value;
            if (value != null) {
                map.addMarker(this);
            }
        }
    }

    public CLLocationCoordinate2D position() {
        return position;
    }

    public String title() {
        return title;
    }

    public String snippet() {
        return snippet;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker value) {
        marker = value;
        // The tag lets code that holds the native Marker get back to this wrapper through getTag.
        value.setTag(this);
    }

    public UIImage icon() {
        return icon;
    }

    public void rotation(float angle) {
        // Without a native marker the angle is dropped, because it is not stored.
        if (marker != null) marker.setRotation(angle);
    }

}
