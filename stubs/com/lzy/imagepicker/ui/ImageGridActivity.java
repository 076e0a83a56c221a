// Stand-in for lzy ImagePicker (com.lzy.imagepicker.ui.ImageGridActivity), written from the
// project's callers only. There is no gallery or camera here: the picked images are the
// ImageItems given in the EXTRAS_IMAGES extra, or else the files of the folder named by the
// system property "imagepicker.dir" (sorted by name), at most ImagePicker's selectLimit of them.
// They are returned as EXTRA_RESULT_ITEMS with RESULT_CODE_ITEMS (RESULT_CANCELED if none), and
// the activity finishes. With EXTRAS_TAKE_PICKERS ("take a photo") the first one is the photo.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class ImageGridActivity extends Activity {
    public static final String EXTRAS_TAKE_PICKERS = "TAKE";
    public static final String EXTRAS_IMAGES = "IMAGES";
    public static final String DIR_PROPERTY = "imagepicker.dir";

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImagePicker picker = ImagePicker.getInstance();
        boolean take = getIntent().getBooleanExtra(EXTRAS_TAKE_PICKERS, false);
        ArrayList<ImageItem> items = (ArrayList<ImageItem>) getIntent().getSerializableExtra(EXTRAS_IMAGES);
        if (items == null) items = fromDir(System.getProperty(DIR_PROPERTY));
        int limit = take ? 1 : picker.getSelectLimit();
        if (limit > 0 && items.size() > limit) items = new ArrayList<>(items.subList(0, limit));
        if (items.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            if (take) picker.setTakeImageFile(new File(items.get(0).path));
            Intent data = new Intent();
            data.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items);
            setResult(ImagePicker.RESULT_CODE_ITEMS, data);
        }
        finish();
    }

    private static ArrayList<ImageItem> fromDir(String dir) {
        ArrayList<ImageItem> items = new ArrayList<>();
        if (dir == null || dir.isEmpty()) return items;
        File[] files = new File(dir).listFiles(File::isFile);
        if (files == null) return items;
        Arrays.sort(files, (a, b) -> a.getName().compareTo(b.getName()));
        for (File f : files) items.add(new ImageItem(f));
        return items;
    }
}
