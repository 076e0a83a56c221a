// Stand-in for AMap's navigation SDK: start, way points, end and options of a route page.
package com.amap.api.navi;

import com.amap.api.maps.model.Poi;

import java.util.List;

public class AmapNaviParams {
    private final Poi start;
    private final List<Poi> ways;
    private final Poi end;
    private final AmapNaviType naviType;
    private boolean useInnerVoice;
    private boolean needDestroyDriveManagerInstanceWhenNaviExit = true;

    public AmapNaviParams(Poi start, List<Poi> ways, Poi end, AmapNaviType naviType) {
        this.start = start;
        this.ways = ways;
        this.end = end;
        this.naviType = naviType;
    }

    public Poi getStart() { return start; }
    public List<Poi> getWays() { return ways; }
    public Poi getEnd() { return end; }
    public AmapNaviType getNaviType() { return naviType; }
    public boolean isUseInnerVoice() { return useInnerVoice; }
    public void setUseInnerVoice(boolean useInnerVoice) { this.useInnerVoice = useInnerVoice; }
    public boolean isNeedDestroyDriveManagerInstanceWhenNaviExit() { return needDestroyDriveManagerInstanceWhenNaviExit; }
    public void setNeedDestroyDriveManagerInstanceWhenNaviExit(boolean b) { this.needDestroyDriveManagerInstanceWhenNaviExit = b; }

    @Override
    public String toString() {
        return "AmapNaviParams[start=" + start + ",end=" + end + ",type=" + naviType + ",innerVoice=" + useInnerVoice + "]";
    }
}
