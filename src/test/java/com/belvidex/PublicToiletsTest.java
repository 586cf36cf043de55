/*
 * Signs in at a fixed location, opens Public Toilets from the side menu and waits for the map's
 * camera and markers. The marker positions are read through reflection from the map's "markers"
 * field and compared as a set with the toilets from stubs/backend/data.json that fall inside the
 * current visible bounds. A drag then moves the map, and the same comparison must hold for the new
 * region.
 */
package com.belvidex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Public Toilets: the map centres on the device and shows the toilets inside the visible region, again after a drag. */
@RunWith(RobolectricTestRunner.class)
public class PublicToiletsTest {
    /**
     * The test assigns this before it calls markers() or expected().
     */
    PublicToiletsViewController toilets;

    @SuppressWarnings("unchecked")
    Set<LatLng> markers() {
        try {
            Set<LatLng> out = new HashSet<>();
            for (Marker m : (List<Marker>) CurrentBookingTest.field(toilets.mapView.googleMap, "markers")) out.add(m.getPosition());
            return out;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The toilets of the backend's data inside the map's visible region. */
    Set<LatLng> expected() throws Exception {
        // The bounds are read on each call, so after the drag they describe the new region.
        LatLngBounds b = toilets.mapView.googleMap.getProjection().getVisibleRegion().latLngBounds;
        JSONArray all = new JSONObject(Files.readString(Path.of("stubs/backend/data.json"))).getJSONArray("toilets");
        Set<LatLng> out = new HashSet<>();
        for (int i = 0; i < all.length(); i++) {
            // Each toilet is a JSON array whose entries 1 and 2 are latitude and longitude.
            LatLng t = new LatLng(all.getJSONArray(i).getDouble(1), all.getJSONArray(i).getDouble(2));
            // The bounds are inclusive, so a toilet exactly on an edge counts as visible.
            if (b.southwest.latitude <= t.latitude && t.latitude <= b.northeast.latitude
                    && b.southwest.longitude <= t.longitude && t.longitude <= b.northeast.longitude) out.add(t);
        }
        return out;
    }

    /**
     * Moves from the view's centre in 10 equal steps 10 ms apart, then lifts at the full offset
     * after 120 ms.
     */
    static void drag(View v, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    @Test
    public void showsToiletsInsideVisibleRegion() throws Exception {
        AppRunner.start(null);
        AppRunner.runUntil(() -> AppRunner.top() instanceof SignInViewController, 10000);
        AppRunner.locate(-37.8175, 144.9680);
        assertTrue(AppRunner.signIn("1001", "1234"));
        AppRunner.run(1000);
        AppRunner.tapText("Menu");
        // The menu is the reveal controller's right-hand view.
        assertTrue(AppRunner.runUntil(() -> AppDelegate.instance().getRevealViewController().isRightViewShown(), 5000));
        AppRunner.tapText("Public Toilets");
        assertTrue(AppRunner.runUntil(() -> AppRunner.menuTop()
                instanceof PublicToiletsViewController, 5000));
        toilets = (PublicToiletsViewController) AppRunner.menuTop();

        assertTrue(AppRunner.runUntil(() -> toilets.mapView.googleMap != null
                && toilets.mapView.googleMap.getCameraPosition().target.equals(new LatLng(-37.8175, 144.9680)), 10000));
        // The markers can arrive after the camera has moved, so the test waits for a non-empty
        // set.
        assertTrue(AppRunner.runUntil(() -> !markers().isEmpty(), 10000));
        Set<LatLng> first = markers();
        assertEquals(expected(), first);

        // A drag brings Treasury and Fitzroy Gardens into view; the markers follow the new region.
        com.google.android.gms.maps.Projection p = toilets.mapView.googleMap.getProjection();
        // Screen points of the current centre and of the target point. Dragging by from minus to
        // pulls the target toward the centre; for example, a centre at (180, 320) px and a target
        // at (260, 250) px give a drag of (-80, 70).
        android.graphics.Point from = p.toScreenLocation(toilets.mapView.googleMap.getCameraPosition().target);
        android.graphics.Point to = p.toScreenLocation(new LatLng(-37.8135, 144.9775));
        drag(toilets.mapView.getWidget(), from.x - to.x, from.y - to.y);
        // The set must change, not just be non-empty, otherwise the check could pass on the
        // markers from before the drag.
        assertTrue(AppRunner.runUntil(() -> !markers().isEmpty() && !markers().equals(first), 10000));
        assertEquals(expected(), markers());
        // A toilet near the starting point is outside the region after the drag.
        assertFalse(markers().contains(new LatLng(-37.818, 144.9691)));
    }
}
