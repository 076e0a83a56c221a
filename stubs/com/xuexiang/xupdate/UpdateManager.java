// Stand-in for XUpdate (com.xuexiang.xupdate), written from the app's callers only.
package com.xuexiang.xupdate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;

import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;
import com.xuexiang.xupdate.service.OnFileDownloadListener;

import java.io.File;

/**
 * One update: update(entity) shows a plain prompt (AlertDialog with the version and notes) when
 * the entity has an update, else reports error 2004; "升级" downloads the APK through the app's
 * IUpdateHttpService and opens it for install. download(url, listener) only downloads.
 */
public class UpdateManager {
    private final Builder b;
    private AlertDialog promptDialog;
    private AlertDialog progressDialog;

    private UpdateManager(Builder builder) { b = builder; }

    public static class Builder {
        final Context context;
        boolean supportBackgroundUpdate;
        int themeColor = -1;
        int buttonTextColor = -1;
        /**
         * Stored but never read. The prompt here is a plain AlertDialog with no top image, whereas
         * XUpdate's own prompt draws its header from promptTopResId.
         */
        int topResId;
        String apkCacheDir;

        Builder(Context context) { this.context = context; }

        public Builder supportBackgroundUpdate(boolean support) { supportBackgroundUpdate = support; return this; }
        public Builder promptThemeColor(int color) { themeColor = color; return this; }
        public Builder promptButtonTextColor(int color) { buttonTextColor = color; return this; }
        public Builder promptTopResId(int resId) { topResId = resId; return this; }
        /** Folder downloads are saved in. */
        public Builder apkCacheDir(String dir) { apkCacheDir = dir; return this; }

        public UpdateManager build() { return new UpdateManager(this); }
    }

    public void update(final UpdateEntity entity) {
        if (entity == null || !entity.isHasUpdate()) {
            XUpdate.onUpdateError(UpdateError.CHECK_NO_NEW_VERSION, "已经是最新版本");
            return;
        }
        String message = (entity.getUpdateContent() == null ? "" : entity.getUpdateContent())
                + (entity.getSize() > 0 ? "\n新版本大小：" + entity.getSize() + "KB" : "");
        AlertDialog.Builder builder = new AlertDialog.Builder(b.context)
                .setTitle("是否升级到" + entity.getVersionName() + "版本？")
                .setMessage(message)
                .setCancelable(!entity.isForce())
                .setPositiveButton("升级", (d, w) -> startUpdate(entity));
        if (!entity.isForce()) {
            builder.setNegativeButton("取消", null);
            // Here this button only closes the dialog. XUpdate also records the ignored version so
            // that later checks do not offer it again, and nothing here does that.
            if (entity.isIgnorable()) builder.setNeutralButton("忽略此版本", null);
        }
        promptDialog = builder.show();
        Button upgrade = promptDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (upgrade != null) {
            if (b.themeColor != -1) upgrade.setBackgroundColor(b.themeColor);
            if (b.buttonTextColor != -1) upgrade.setTextColor(b.buttonTextColor);
        }
    }

    /** The update prompt, once update() showed it. */
    public AlertDialog getPromptDialog() { return promptDialog; }

    private void startUpdate(UpdateEntity entity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(b.context)
                .setTitle("正在下载 " + entity.getVersionName())
                .setMessage("0%")
                .setCancelable(false);
        // Here this button only closes the progress dialog. The download goes on with no
        // notification. In XUpdate, a background update keeps reporting its progress in a
        // notification.
        if (b.supportBackgroundUpdate) builder.setPositiveButton("后台更新", null);
        progressDialog = builder.show();
        download(entity.getDownloadUrl(), new OnFileDownloadListener() {
            @Override public void onStart() { }

            @Override public void onProgress(float progress, long total) {
                if (progressDialog.isShowing()) progressDialog.setMessage(Math.round(progress * 100) + "%");
            }

            @Override public boolean onCompleted(File file) {
                progressDialog.dismiss();
                return true;
            }

            @Override public void onError(Throwable throwable) {
                progressDialog.dismiss();
                XUpdate.onUpdateError(UpdateError.DOWNLOAD_FAILED, String.valueOf(throwable.getMessage()));
            }
        });
    }

    /** Downloads url into the cache folder through the app's IUpdateHttpService. */
    public void download(String url, final OnFileDownloadListener listener) {
        IUpdateHttpService service = XUpdate.get().getIUpdateHttpService();
        if (service == null) {
            listener.onError(new UpdateError(UpdateError.NO_HTTP_SERVICE, "IUpdateHttpService is not set"));
            return;
        }
        File dir = new File(b.apkCacheDir != null ? b.apkCacheDir : defaultDir());
        dir.mkdirs();
        service.download(url, dir.getPath(), fileName(url), new IUpdateHttpService.DownloadCallback() {
            @Override public void onStart() { XUpdate.runOnMain(listener::onStart); }

            @Override public void onProgress(final float progress, final long total) {
                XUpdate.runOnMain(() -> listener.onProgress(progress, total));
            }

            @Override public void onSuccess(final File file) {
                XUpdate.runOnMain(() -> {
                    if (listener.onCompleted(file)) install(file);
                });
            }

            @Override public void onError(final Throwable throwable) {
                XUpdate.runOnMain(() -> listener.onError(throwable));
            }
        });
    }

    private String defaultDir() {
        File base = b.context.getExternalCacheDir();
        if (base == null) base = b.context.getCacheDir();
        return new File(base, "xupdate").getPath();
    }

    private static String fileName(String url) {
        String path = url == null ? "" : url.replaceAll("[?#].*$", "");
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.isEmpty() ? "update.apk" : name;
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            b.context.startActivity(intent);
        } catch (RuntimeException e) {
            XUpdate.onUpdateError(UpdateError.INSTALL_FAILED, String.valueOf(e.getMessage()));
        }
    }
}
