// Stand-in for AMap's map SDK. There is no native renderer here: the map keeps its markers,
// circles, polylines and camera in memory, computes its projection from the camera and the view
// size, and answers taps on its view with the marker/map click listeners.
package com.amap.api.maps;

import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.stub.AMapStub;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps markers, circles and polylines only in memory and draws nothing, unlike the real AMap,
 * which renders them on a native map.
 */
public final class AMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f, 0f, 0f);
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraChangeListener cameraChangeListener;

    AMap(View view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener l) { mapClickListener = l; }
    public void setOnMarkerClickListener(OnMarkerClickListener l) { markerClickListener = l; }
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener l) { infoWindowClickListener = l; }
    public void setInfoWindowAdapter(InfoWindowAdapter a) { infoWindowAdapter = a; }
    public void setOnCameraChangeListener(OnCameraChangeListener l) { cameraChangeListener = l; }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(this, options);
        synchronized (markers) {
            markers.add(m);
        }
        return m;
    }

    public void removeMarker(Marker marker) {
        synchronized (markers) {
            markers.remove(marker);
        }
    }

    public Circle addCircle(CircleOptions options) {
        Circle c = new Circle(options);
        synchronized (circles) {
            circles.add(c);
        }
        return c;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline p = new Polyline(options);
        synchronized (polylines) {
            polylines.add(p);
        }
        return p;
    }

    public void clear() {
        synchronized (markers) {
            markers.clear();
        }
        synchronized (circles) {
            circles.clear();
        }
        synchronized (polylines) {
            polylines.clear();
        }
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, width(), height());
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera, width(), height());
        final CameraPosition moved = camera;
        AMapStub.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(moved);
                    cameraChangeListener.onCameraChangeFinish(moved);
                }
            }
        }, 0);
    }

    /**
     * Jumps to the new camera at once, unlike the real SDK, which animates the camera over time.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** A tap on the map view at (x, y): the nearest marker within 24 dp, else the map. */
    void tap(float x, float y) {
        float density = view.getResources().getDisplayMetrics().density;
        Projection projection = getProjection();
        Marker hit = null;
        double best = 24 * density;
        List<Marker> snapshot;
        synchronized (markers) {
            snapshot = new ArrayList<>(markers);
        }
        for (Marker m : snapshot) {
            if (m.getPosition() == null) {
                continue;
            }
            Point p = projection.toScreenLocation(m.getPosition());
            double d = Math.hypot(p.x - x, p.y - y);
            if (d <= best) {
                best = d;
                hit = m;
            }
        }
        if (hit != null) {
            boolean consumed = markerClickListener != null && markerClickListener.onMarkerClick(hit);
            if (!consumed) {
                moveCamera(CameraUpdateFactory.newLatLngZoom(hit.getPosition(), camera.zoom));
                hit.showInfoWindow();
            }
        } else if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    private int width() {
        if (view.getWidth() > 0) {
            return view.getWidth();
        }
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        return dm.widthPixels > 0 ? dm.widthPixels : 1080;
    }

    private int height() {
        if (view.getHeight() > 0) {
            return view.getHeight();
        }
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        return dm.heightPixels > 0 ? dm.heightPixels : 1920;
    }
}
