// Stand-in for XUpdate (com.xuexiang.xupdate), written from the app's callers only.
package com.xuexiang.xupdate.proxy;

import java.io.File;
import java.util.Map;

/** The app's network access for update checks and downloads. */
public interface IUpdateHttpService {
    /** GET url with params; the answer text goes to callBack. */
    void asyncGet(String url, Map<String, Object> params, Callback callBack);

    /** POST url with params; the answer text goes to callBack. */
    void asyncPost(String url, Map<String, Object> params, Callback callBack);

    /** Downloads url into path/fileName, reporting through callback. */
    void download(String url, String path, String fileName, DownloadCallback callback);

    void cancelDownload(String url);

    interface Callback {
        void onSuccess(String result);

        void onError(Throwable throwable);
    }

    interface DownloadCallback {
        void onStart();

        void onProgress(float progress, long total);

        void onSuccess(File file);

        void onError(Throwable throwable);
    }
}
