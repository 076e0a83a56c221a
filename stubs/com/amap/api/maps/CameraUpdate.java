// Stand-in for AMap's map SDK: a camera change, worked out against the map's current camera and
// view size when it is applied.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {
    abstract CameraPosition apply(CameraPosition current, int width, int height);
}
