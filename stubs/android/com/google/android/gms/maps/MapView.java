// Stand-in for Google Play services Maps' MapView: a plain background with the map's polylines
// and its markers as dots; a drag pans the camera, a tap goes to the marker or map listeners.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(232, 228, 220));
    }

    // Nothing to restore, start or stop: the stand-in has no tiles or services.
    public void onCreate(Bundle savedInstanceState) {}
    public void onResume() {}
    public void onPause() {}

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        handler.post(() -> callback.onMapReady(map));
    }

    private float dotRadius() {
        return 6 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Projection p = map.getProjection();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (PolylineOptions line : map.polylines.values()) {
            List<LatLng> points = line.getPoints();
            Path path = new Path();
            for (int i = 0; i < points.size(); i++) {
                float x = (float) p.screenX(points.get(i)), y = (float) p.screenY(points.get(i));
                if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
            }
            paint.setStrokeWidth(line.getWidth());
            paint.setColor(line.getColor());
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker m : map.markers) {
            float x = (float) p.screenX(m.getPosition()), y = (float) p.screenY(m.getPosition());
            paint.setColor(Color.WHITE);
            canvas.drawCircle(x, y, dotRadius() * 1.3f, paint);
            paint.setColor(Color.rgb(217, 48, 37));
            canvas.drawCircle(x, y, dotRadius(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Only one-finger panning and taps are handled; unlike the Maps SDK's default gestures,
        // there is no pinch or double-tap zoom, rotation or tilt, and extra fingers are not told
        // apart.
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = e.getX();
                downY = lastY = e.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging || Math.hypot(e.getX() - downX, e.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    Projection p = map.getProjection();
                    LatLng target = map.getCameraPosition().target;
                    map.drag(p.at(p.screenX(target) + lastX - e.getX(), p.screenY(target) + lastY - e.getY()), !dragging);
                    dragging = true;
                    lastX = e.getX();
                    lastY = e.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) map.settle(); else map.tap(e.getX(), e.getY(), dotRadius() * 3);
                break;
        }
        return true;
    }
}
