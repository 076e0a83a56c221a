// Stand-in for AndroidPicker (com.github.gzuliyujiang.wheelpicker), written from the app's callers only.
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.github.gzuliyujiang.wheelpicker.contract.LinkageProvider;
import com.github.gzuliyujiang.wheelpicker.contract.OnLinkageSelectedListener;

/** Three linked wheels fed by a LinkageProvider, with a loading indicator. */
public class LinkageWheelLayout extends LinearLayout {
    private final WheelView firstWheelView;
    private final WheelView secondWheelView;
    private final WheelView thirdWheelView;
    private final ProgressBar loadingView;
    private LinkageProvider provider;
    private Object[] pendingDefault;
    private OnLinkageSelectedListener onLinkageSelectedListener;

    public LinkageWheelLayout(Context context) { this(context, null); }

    public LinkageWheelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        loadingView = new ProgressBar(context);
        loadingView.setVisibility(View.GONE);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        firstWheelView = new WheelView(context);
        secondWheelView = new WheelView(context);
        thirdWheelView = new WheelView(context);
        for (WheelView w : new WheelView[]{firstWheelView, secondWheelView, thirdWheelView}) {
            addView(w, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        firstWheelView.setOnWheelSelectedListener((v, pos) -> {
            if (provider == null) return;
            secondWheelView.setData(provider.linkageSecondData(pos));
            thirdWheelView.setData(provider.linkageThirdData(pos, 0));
            notifySelected();
        });
        secondWheelView.setOnWheelSelectedListener((v, pos) -> {
            if (provider == null) return;
            thirdWheelView.setData(provider.linkageThirdData(firstWheelView.getCurrentPosition(), pos));
            notifySelected();
        });
        thirdWheelView.setOnWheelSelectedListener((v, pos) -> notifySelected());
    }

    public void showLoading() { loadingView.setVisibility(View.VISIBLE); }
    public void hideLoading() { loadingView.setVisibility(View.GONE); }
    public boolean isLoading() { return loadingView.getVisibility() == View.VISIBLE; }

    public void setData(LinkageProvider provider) {
        this.provider = provider;
        thirdWheelView.setVisibility(provider.thirdLevelVisible() ? View.VISIBLE : View.GONE);
        firstWheelView.setData(provider.provideFirstData());
        secondWheelView.setData(provider.linkageSecondData(0));
        thirdWheelView.setData(provider.linkageThirdData(0, 0));
        if (pendingDefault != null) {
            Object[] d = pendingDefault;
            pendingDefault = null;
            setDefaultValue(d[0], d[1], d[2]);
        }
    }

    /** Selects the items matching these values (items, names or codes) without reporting them. */
    public void setDefaultValue(Object first, Object second, Object third) {
        if (provider == null) {
            pendingDefault = new Object[]{first, second, third};
            return;
        }
        int i1 = provider.findFirstIndex(first);
        firstWheelView.setDefaultPosition(i1);
        secondWheelView.setData(provider.linkageSecondData(i1));
        int i2 = provider.findSecondIndex(i1, second);
        secondWheelView.setDefaultPosition(i2);
        thirdWheelView.setData(provider.linkageThirdData(i1, i2));
        thirdWheelView.setDefaultPosition(provider.findThirdIndex(i1, i2, third));
    }

    public void setOnLinkageSelectedListener(OnLinkageSelectedListener listener) { onLinkageSelectedListener = listener; }

    private void notifySelected() {
        if (onLinkageSelectedListener == null) return;
        Object third = provider != null && provider.thirdLevelVisible() ? thirdWheelView.getCurrentItem() : null;
        onLinkageSelectedListener.onLinkageSelected(firstWheelView.getCurrentItem(), secondWheelView.getCurrentItem(), third);
    }

    public WheelView getFirstWheelView() { return firstWheelView; }
    public WheelView getSecondWheelView() { return secondWheelView; }
    public WheelView getThirdWheelView() { return thirdWheelView; }
}
