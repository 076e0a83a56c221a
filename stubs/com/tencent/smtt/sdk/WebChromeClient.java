// Stand-in for the X5 browser-chrome callbacks (com.tencent.smtt.sdk.WebChromeClient, from
// com.tencent.tbs:tbssdk): the project only installs plain instances, so WebView hands a plain
// platform android.webkit.WebChromeClient to its platform view. Written from the project's
// callers only.
package com.tencent.smtt.sdk;

public class WebChromeClient {
}
