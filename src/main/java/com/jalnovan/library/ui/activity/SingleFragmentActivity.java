/*
 * Base screen that shows one fragment under a title bar with a back icon. onCreate sets the shared
 * layout, wires the title and back handler through init, then places the subclass's fragment into
 * the content frame. Subclasses supply the fragment, the title text and the back action.
 */
package com.jalnovan.library.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalnovan.library.R;
import com.jalnovan.library.base.CBaseActivity;

public abstract class SingleFragmentActivity extends CBaseActivity {

    private TextView mTextTitle;
    private ImageView mImgBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_single_fragment);

        // Must come after setContentView, because init looks up views that exist only in that
        // layout.
        init();

        // commitAllowingStateLoss lets the replace go through even after state was saved, at the
        // cost that this change may not be restored.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_content, getContent()).commitAllowingStateLoss();
    }

    /**
     * setTitleText is read once here, so the title is fixed at creation.
     */
    public void init() {
        mTextTitle = findViewById(R.id.tv_title);
        mImgBack = findViewById(R.id.img_back);

        mTextTitle.setText(setTitleText());

        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
    }

    public abstract Fragment getContent();

    public abstract String setTitleText();

    public abstract void onBack();

}
