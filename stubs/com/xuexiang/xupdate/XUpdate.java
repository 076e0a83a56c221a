// Stand-in for XUpdate (com.xuexiang.xupdate), written from the app's callers only.
package com.xuexiang.xupdate;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.listener.OnUpdateFailureListener;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;

import java.util.LinkedHashMap;
import java.util.Map;

/** Global update settings (set once by the app) and the entry to per-screen update builders. */
public class XUpdate {
    private static XUpdate instance;

    private Application context;
    private boolean debug;
    /**
     * These flags and the params are only stored and read back, because this stub never runs an
     * update check itself. In XUpdate they decide when and how its checks run: only on wifi, by
     * GET, and in auto mode.
     */
    private boolean wifiOnly = true;
    private boolean get = false;
    private boolean autoMode = false;
    private boolean silentInstall = false;
    private final Map<String, Object> params = new LinkedHashMap<>();
    private OnUpdateFailureListener onUpdateFailureListener;
    private IUpdateHttpService updateHttpService;

    public static synchronized XUpdate get() {
        if (instance == null) instance = new XUpdate();
        return instance;
    }

    public XUpdate debug(boolean debug) { this.debug = debug; return this; }
    public XUpdate isWifiOnly(boolean wifiOnly) { this.wifiOnly = wifiOnly; return this; }
    public XUpdate isGet(boolean get) { this.get = get; return this; }
    public XUpdate isAutoMode(boolean autoMode) { this.autoMode = autoMode; return this; }
    /** A parameter sent with every update check. */
    public XUpdate param(String key, Object value) { params.put(key, value); return this; }
    public XUpdate setOnUpdateFailureListener(OnUpdateFailureListener listener) { onUpdateFailureListener = listener; return this; }
    public XUpdate supportSilentInstall(boolean silentInstall) { this.silentInstall = silentInstall; return this; }
    public XUpdate setIUpdateHttpService(IUpdateHttpService service) { updateHttpService = service; return this; }

    public void init(Application application) { context = application; }

    /** A builder for one update prompt or download, shown over this context. */
    public static UpdateManager.Builder newBuild(Context context) { return new UpdateManager.Builder(context); }

    public Application getContext() { return context; }
    public boolean isDebug() { return debug; }
    public boolean isWifiOnly() { return wifiOnly; }
    public boolean isGet() { return get; }
    public boolean isAutoMode() { return autoMode; }
    public boolean isSupportSilentInstall() { return silentInstall; }
    public Map<String, Object> getParams() { return params; }
    public IUpdateHttpService getIUpdateHttpService() { return updateHttpService; }
    public OnUpdateFailureListener getOnUpdateFailureListener() { return onUpdateFailureListener; }

    /** Reports a failure to the app's failure listener on the main thread. */
    public static void onUpdateError(int code, String detailMsg) {
        final OnUpdateFailureListener l = get().onUpdateFailureListener;
        if (l == null) return;
        final UpdateError error = new UpdateError(code, detailMsg);
        runOnMain(() -> l.onFailure(error));
    }

    static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else new Handler(Looper.getMainLooper()).post(r);
    }
}
