// Stand-in for XUpdate (com.xuexiang.xupdate), written from the app's callers only.
package com.xuexiang.xupdate.service;

import java.io.File;

/** Progress of a file download; onCompleted returns true to have the file installed as an APK. */
public interface OnFileDownloadListener {
    void onStart();

    void onProgress(float progress, long total);

    boolean onCompleted(File file);

    void onError(Throwable throwable);
}
