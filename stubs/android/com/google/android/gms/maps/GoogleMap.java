// Stand-in for Google Play services Maps' GoogleMap: keeps the camera, markers, polylines and
// listeners of a stand-in MapView; camera listeners run on the main looper after each move.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GoogleMap {
    private static final float MIN_ZOOM = 2, MAX_ZOOM = 21;

    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnMapClickListener { void onMapClick(LatLng point); }
    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1, REASON_DEVELOPER_ANIMATION = 3;
        void onCameraMoveStarted(int reason);
    }
    public interface OnCameraMoveListener { void onCameraMove(); }
    public interface OnCameraIdleListener { void onCameraIdle(); }

    private final MapView view;
    final List<Marker> markers = new ArrayList<>();
    final Map<Polyline, PolylineOptions> polylines = new LinkedHashMap<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnCameraMoveStartedListener moveStartedListener;
    private OnCameraMoveListener moveListener;
    private OnCameraIdleListener idleListener;
    private final Runnable idle = () -> { if (idleListener != null) idleListener.onCameraIdle(); };

    GoogleMap(MapView view) {
        this.view = view;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener l) { markerClickListener = l; }
    public void setOnMapClickListener(OnMapClickListener l) { mapClickListener = l; }
    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener l) { moveStartedListener = l; }
    public void setOnCameraMoveListener(OnCameraMoveListener l) { moveListener = l; }
    public void setOnCameraIdleListener(OnCameraIdleListener l) { idleListener = l; }
    /** The plain drawing shows no my-location dot. */
    public void setMyLocationEnabled(boolean enabled) { }
    public UiSettings getUiSettings() { return uiSettings; }
    public CameraPosition getCameraPosition() { return camera; }

    public Projection getProjection() {
        return new Projection(camera, width(), height(), density());
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.move.apply(camera, width(), height(), density()));
        handler.post(() -> {
            if (moveStartedListener != null) moveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
            if (moveListener != null) moveListener.onCameraMove();
        });
        settle();
    }

    /** Moves at once: the stand-in has no animation frames. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, view);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(polylines.keySet(), view);
        polylines.put(line, options);
        view.invalidate();
        return line;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        view.invalidate();
    }

    /** A finger drag moved the centre to target; first is the drag's first step. */
    void drag(LatLng target, boolean first) {
        setCamera(CameraPosition.fromLatLngZoom(target, camera.zoom));
        if (first && moveStartedListener != null) moveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
        if (moveListener != null) moveListener.onCameraMove();
    }

    /** Camera idle once pending moves are told; several moves in a row give one idle. */
    void settle() {
        handler.removeCallbacks(idle);
        handler.post(idle);
    }

    /** A tap on a marker goes to the marker listener (else the camera centres on it), elsewhere to the map listener. */
    void tap(float x, float y, float radius) {
        Projection p = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker m = markers.get(i);
            if (Math.hypot(p.screenX(m.getPosition()) - x, p.screenY(m.getPosition()) - y) <= radius) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(m)) {
                    // Only centres the camera, whereas the Play services default for an unconsumed
                    // marker click also opens the marker's info window.
                    animateCamera(CameraUpdateFactory.newLatLng(m.getPosition()));
                }
                return;
            }
        }
        if (mapClickListener != null) mapClickListener.onMapClick(p.at(x, y));
    }

    private void setCamera(CameraPosition to) {
        camera = CameraPosition.fromLatLngZoom(to.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, to.zoom)));
        view.invalidate();
    }

    private int width() {
        return view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
    }

    private int height() {
        return view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }
}
