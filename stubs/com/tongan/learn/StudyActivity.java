// Stand-in for the TongAn safety-course SDK. Its course is a remote learning page that cannot be
// reached here: the screen shows the course address it was started with ("tongan_lms_url") in a
// plain TextView, on the status colour it was given ("tongan_lms_status").
package com.tongan.learn;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

public class StudyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        String url = getIntent().getStringExtra("tongan_lms_url");
        text.setText(url == null ? "" : url);
        String status = getIntent().getStringExtra("tongan_lms_status");
        if (status != null) {
            try {
                getWindow().setStatusBarColor(Color.parseColor(status));
            } catch (IllegalArgumentException ignored) {
                // not a colour: keep the default
            }
        }
        setContentView(text);
    }
}
