// Stand-in for the X5 page-load callbacks (com.tencent.smtt.sdk.WebViewClient, from
// com.tencent.tbs:tbssdk): the callbacks the project overrides, called by WebView from the
// platform client it installs. Written from the project's callers only.
package com.tencent.smtt.sdk;

public class WebViewClient {

    /** false: the web view loads the url itself. */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageFinished(WebView view, String url) {
    }
}
