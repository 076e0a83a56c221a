// Stand-in for lzy ImagePicker (com.lzy.imagepicker.bean.ImageItem): one picked image file.
// Written from the project's callers only.
package com.lzy.imagepicker.bean;

import java.io.File;
import java.io.Serializable;

public class ImageItem implements Serializable {
    public String name;
    public String path;
    public long size;
    public long addTime;

    public ImageItem() {
    }

    public ImageItem(File file) {
        this.name = file.getName();
        this.path = file.getAbsolutePath();
        this.size = file.length();
        this.addTime = file.lastModified();
    }
}
