// Stand-in for AMap's map SDK: a marker animation.
package com.amap.api.maps.model.animation;

import android.view.animation.Interpolator;

public abstract class Animation {
    private long duration = 250;
    private Interpolator interpolator;

    public void setDuration(long duration) { this.duration = duration; }
    public long getDuration() { return duration; }
    /**
     * Stored but never applied, unlike in AMap.
     */
    public void setInterpolator(Interpolator interpolator) { this.interpolator = interpolator; }

    public interface AnimationListener {
        void onAnimationStart();

        void onAnimationEnd();
    }
}
