// Stand-in for lzy ImagePicker (com.lzy.imagepicker.loader.ImageLoader): how the app shows an
// image path in an ImageView. Written from the project's callers only.
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

    default void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height) {
        displayImage(activity, path, imageView, width, height);
    }

    default void clearMemoryCache() {
    }
}
