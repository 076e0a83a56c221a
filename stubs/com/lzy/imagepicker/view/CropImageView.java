// Stand-in for lzy ImagePicker (com.lzy.imagepicker.view.CropImageView): only the crop Style the
// project sets. Written from the project's callers only.
package com.lzy.imagepicker.view;

public class CropImageView {
    public enum Style {
        RECTANGLE
    }
}
