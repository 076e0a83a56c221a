// Stand-in for AMap's navigation SDK: the optional callback of a navigation page (the app passes
// none).
package com.amap.api.navi;

public interface INaviInfoCallback {
}
