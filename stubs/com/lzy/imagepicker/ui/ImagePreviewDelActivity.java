// Stand-in for lzy ImagePicker (com.lzy.imagepicker.ui.ImagePreviewDelActivity), written from the
// project's callers only: shows the image at EXTRA_SELECTED_IMAGE_POSITION of EXTRA_IMAGE_ITEMS
// with a delete button; delete removes it from the list. Back (or deleting the last one) returns
// the remaining list as EXTRA_IMAGE_ITEMS with RESULT_CODE_BACK.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.loader.ImageLoader;

import java.util.ArrayList;

public class ImagePreviewDelActivity extends Activity {
    private ArrayList<ImageItem> items;
    private int current;
    private TextView title;
    private ImageView image;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items = (ArrayList<ImageItem>) getIntent().getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
        if (items == null) items = new ArrayList<>();
        current = getIntent().getIntExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, 0);

        // Shows one image at a time with no swiping, unlike the library's preview, which pages
        // through the images.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(this);
        title.setId(View.generateViewId());
        Button delete = new Button(this);
        delete.setId(View.generateViewId());
        delete.setText("删除");
        delete.setOnClickListener(v -> deleteCurrent());
        image = new ImageView(this);
        image.setId(View.generateViewId());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(title);
        root.addView(delete);
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        showCurrent();
    }

    private void showCurrent() {
        if (items.isEmpty()) {
            finishWithResult();
            return;
        }
        current = Math.max(0, Math.min(current, items.size() - 1));
        title.setText((current + 1) + "/" + items.size());
        String path = items.get(current).path;
        ImageLoader loader = ImagePicker.getInstance().getImageLoader();
        if (loader != null) {
            loader.displayImagePreview(this, path, image, 0, 0);
        } else {
            image.setImageBitmap(BitmapFactory.decodeFile(path));
        }
    }

    /**
     * Deletes at once, without the confirmation dialog the library shows before removing an image.
     */
    private void deleteCurrent() {
        if (!items.isEmpty()) items.remove(current);
        showCurrent();
    }

    private void finishWithResult() {
        Intent data = new Intent();
        data.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, items);
        setResult(ImagePicker.RESULT_CODE_BACK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }
}
