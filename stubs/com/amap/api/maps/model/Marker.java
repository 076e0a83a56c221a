// Stand-in for AMap's map SDK: a marker kept by its map (position, icon, attached object,
// info window state, animation).
package com.amap.api.maps.model;

import android.graphics.Point;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.amap.api.stub.AMapStub;

import java.util.ArrayList;
import java.util.List;

public final class Marker {
    private final AMap map;
    private LatLng position;
    private final String title;
    private final String snippet;
    private final List<BitmapDescriptor> icons;
    private Object object;
    private float rotateAngle;
    private boolean infoWindowShown;
    private Point pixelPosition;
    private Animation animation;
    private Animation.AnimationListener animationListener;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icons = new ArrayList<>(options.icons);
    }

    public LatLng getPosition() {
        if (pixelPosition != null) {
            return map.getProjection().fromScreenLocation(pixelPosition);
        }
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        this.pixelPosition = null;
    }

    /** Pins the marker to a screen pixel, so it stays there when the camera moves. */
    public void setPositionByPixels(int x, int y) {
        this.pixelPosition = new Point(x, y);
    }

    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
    public Object getObject() { return object; }
    public void setObject(Object object) { this.object = object; }
    public void setRotateAngle(float angle) { this.rotateAngle = angle; }
    public float getRotateAngle() { return rotateAngle; }

    public void setIcon(BitmapDescriptor icon) {
        icons.clear();
        if (icon != null) {
            icons.add(icon);
        }
    }

    /**
     * Only sets a flag here; unlike AMap, no info window is drawn.
     */
    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        map.removeMarker(this);
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public void setAnimationListener(Animation.AnimationListener listener) {
        this.animationListener = listener;
    }

    /** Runs the set animation: a translate moves the marker to its target when it ends. */
    public boolean startAnimation() {
        final Animation a = animation;
        if (a == null) {
            return false;
        }
        if (animationListener != null) {
            animationListener.onAnimationStart();
        }
        // Unlike AMap, which moves the marker gradually, this stub leaves it in place for the
        // duration and then sets it to the target in one step; the interpolator is not used.
        AMapStub.post(new Runnable() {
            @Override
            public void run() {
                if (a instanceof TranslateAnimation && ((TranslateAnimation) a).getTarget() != null
                        && pixelPosition == null) {
                    position = ((TranslateAnimation) a).getTarget();
                }
                if (animationListener != null) {
                    animationListener.onAnimationEnd();
                }
            }
        }, Math.max(0, a.getDuration()));
        return true;
    }
}
