// Stand-in for CBRatingBar (com.cb.ratingbar), written from the app's callers only.
package com.cb.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of stars. It holds the star count and the progress (number of stars lit, may be
 * fractional); touching the row lights the stars up to the touched one and tells the listener.
 */
public class CBRatingBar extends View {
    /** Told the number of stars lit after a touch. */
    public interface OnStarTouchListener {
        void onStarTouch(int touchCount);
    }

    private int starCount = 5;
    private float starProgress = 0f;
    private boolean touchAble = true;
    private OnStarTouchListener onStarTouchListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CBRatingBar(Context context) { super(context); }
    public CBRatingBar(Context context, AttributeSet attrs) { super(context, attrs); }
    public CBRatingBar(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public int getStarCount() { return starCount; }

    public CBRatingBar setStarCount(int count) {
        starCount = Math.max(1, count);
        setStarProgress(starProgress);
        return this;
    }

    public float getStarProgress() { return starProgress; }

    /** Sets the stars lit, kept within 0..starCount. */
    public CBRatingBar setStarProgress(float progress) {
        starProgress = Math.max(0f, Math.min(starCount, progress));
        invalidate();
        return this;
    }

    public boolean isTouchAble() { return touchAble; }
    public CBRatingBar setTouchAble(boolean able) { touchAble = able; return this; }

    public CBRatingBar setOnStarTouchListener(OnStarTouchListener listener) {
        onStarTouchListener = listener;
        return this;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchAble || !isEnabled()) return super.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            int width = Math.max(1, getWidth());
            int count = (int) Math.ceil(Math.max(0f, Math.min(width, event.getX())) * starCount / width);
            count = Math.max(1, count);
            setStarProgress(count);
            if (action == MotionEvent.ACTION_UP) {
                performClick();
                if (onStarTouchListener != null) onStarTouchListener.onStarTouch(count);
            }
        }
        return true;
    }

    @Override
    public boolean performClick() { return super.performClick(); }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = (float) getWidth() / starCount;
        float r = Math.min(w, getHeight()) * 0.4f;
        for (int i = 0; i < starCount; i++) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(i < starProgress ? Color.rgb(255, 180, 0) : Color.LTGRAY);
            canvas.drawCircle(w * i + w / 2f, getHeight() / 2f, r, paint);
        }
    }
}
