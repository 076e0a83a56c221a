// Stand-in for Baidu OCR's camera screen. There is no camera here: the "photo" is the image
// named by the setting ocr.camera.image (copied, with its "<image>.json" recognition file, to
// the output file path the caller passed). The screen answers RESULT_OK with the caller's
// content type and output path at once.
package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class CameraActivity extends Activity {
    public static final String KEY_OUTPUT_FILE_PATH = "outputFilePath";
    public static final String KEY_CONTENT_TYPE = "contentType";
    public static final String CONTENT_TYPE_GENERAL = "general";
    public static final String CONTENT_TYPE_ID_CARD_FRONT = "IDCardFront";
    public static final String CONTENT_TYPE_ID_CARD_BACK = "IDCardBack";
    public static final String CONTENT_TYPE_BANK_CARD = "bankCard";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String output = getIntent().getStringExtra(KEY_OUTPUT_FILE_PATH);
        String contentType = getIntent().getStringExtra(KEY_CONTENT_TYPE);
        String source = System.getProperty("ocr.camera.image");
        if (output != null && source != null && new File(source).isFile()) {
            try {
                File out = new File(output);
                if (out.getParentFile() != null) {
                    out.getParentFile().mkdirs();
                }
                Files.copy(new File(source).toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
                File json = new File(source + ".json");
                File outJson = new File(output + ".json");
                if (json.isFile()) {
                    Files.copy(json.toPath(), outJson.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } else {
                    outJson.delete();
                }
            } catch (Exception e) {
                Log.e("CameraActivity", "copy " + source + " -> " + output + " failed", e);
            }
        }
        Intent result = new Intent();
        result.putExtra(KEY_CONTENT_TYPE, contentType);
        result.putExtra(KEY_OUTPUT_FILE_PATH, output);
        setResult(RESULT_OK, result);
        finish();
    }
}
