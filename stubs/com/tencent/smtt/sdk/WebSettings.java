// Stand-in for the X5 web settings (com.tencent.smtt.sdk.WebSettings, from
// com.tencent.tbs:tbssdk): forwards the settings the project uses to the platform
// android.webkit.WebSettings. The platform (API 33+) has no application cache, so
// setAppCacheEnabled is only recorded. Written from the project's callers only.
package com.tencent.smtt.sdk;

public class WebSettings {

    private final android.webkit.WebSettings platform;
    private boolean appCacheEnabled;

    WebSettings(android.webkit.WebSettings platform) {
        this.platform = platform;
    }

    public boolean getJavaScriptEnabled() { return platform.getJavaScriptEnabled(); }

    public void setJavaScriptEnabled(boolean flag) { platform.setJavaScriptEnabled(flag); }

    public int getMixedContentMode() { return platform.getMixedContentMode(); }

    public void setMixedContentMode(int mode) { platform.setMixedContentMode(mode); }

    public boolean getAllowFileAccess() { return platform.getAllowFileAccess(); }

    public void setAllowFileAccess(boolean allow) { platform.setAllowFileAccess(allow); }

    public void setSupportZoom(boolean support) { platform.setSupportZoom(support); }

    public boolean getBuiltInZoomControls() { return platform.getBuiltInZoomControls(); }

    public void setBuiltInZoomControls(boolean enabled) { platform.setBuiltInZoomControls(enabled); }

    public boolean getUseWideViewPort() { return platform.getUseWideViewPort(); }

    public void setUseWideViewPort(boolean use) { platform.setUseWideViewPort(use); }

    public void setSupportMultipleWindows(boolean support) { platform.setSupportMultipleWindows(support); }

    public boolean getAppCacheEnabled() { return appCacheEnabled; }

    /**
     * The flag is kept only for getAppCacheEnabled, which returns false until this is called;
     * unlike the X5 class, where this setting turns the page application cache on or off, setting
     * it here changes nothing about how pages load.
     */
    public void setAppCacheEnabled(boolean flag) { appCacheEnabled = flag; }

    public String getDefaultTextEncodingName() { return platform.getDefaultTextEncodingName(); }

    public void setDefaultTextEncodingName(String encoding) { platform.setDefaultTextEncodingName(encoding); }

    public boolean getDomStorageEnabled() { return platform.getDomStorageEnabled(); }

    public void setDomStorageEnabled(boolean flag) { platform.setDomStorageEnabled(flag); }

    public boolean getLoadWithOverviewMode() { return platform.getLoadWithOverviewMode(); }

    public void setLoadWithOverviewMode(boolean overview) { platform.setLoadWithOverviewMode(overview); }

    public boolean getLoadsImagesAutomatically() { return platform.getLoadsImagesAutomatically(); }

    public void setLoadsImagesAutomatically(boolean flag) { platform.setLoadsImagesAutomatically(flag); }
}
