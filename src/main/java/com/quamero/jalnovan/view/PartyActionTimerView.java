/*
 * Shows a draggable badge, pinned to the top-right corner, whose text counts down the seconds
 * until points are granted. startTimer writes the starting text and subscribes a once-per-second
 * interval. Each tick rewrites the text, and the final tick notifies the listener and then clears
 * the subscription through stopTimer. Dragging is split between onInterceptTouchEvent and
 * onTouchEvent, which share the down point, last point and dragging flag. Both move the badge
 * through a ViewOffsetHelper, which onLayout informs after each layout.
 */
package com.quamero.jalnovan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quamero.jalnovan.R;
import com.quamero.jalnovan.utils.DisplayHelper;
import com.quamero.jalnovan.utils.ViewOffsetHelper;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * 党建活动 定时器组件
 */

public class PartyActionTimerView extends FrameLayout {

    /**
     * Holds the interval subscription. stopTimer uses clear rather than dispose, which keeps the
     * container usable so startTimer can run again.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private Long SPLASH_DELAY_SECONDS = 60L;
    private int score = 0;
    /**
     * Countdown length in seconds, 60 unless the three-argument constructor sets it. It is read
     * only when startTimer runs, so it must be set before that call.
     */
    private long duration = SPLASH_DELAY_SECONDS;
    private TextView mTextTips;
    private OnComplateListener listener;

    private View rootView;
    private int btnSize;
    private int touchSlop;
    /**
     * Set once a gesture that began on the badge has moved farther than touchSlop, and cleared on
     * up or cancel.
     */
    private boolean isDragging;
    private ViewOffsetHelper viewOffsetHelper;
    private float touchDownX = 0.0F,touchDownY = 0.0F;
    private float lastTouchX = 0.0F,lastTouchY = 0.0F;
    private boolean isTouchDownInGlobalBtn = false;

    public PartyActionTimerView(Context context, int score, long duration) {
        this(context,null);
        // init has already run through the chained constructor, so these assignments only replace
        // the defaults before any timer starts.
        this.duration = duration;
        this.score = score;
    }

    public PartyActionTimerView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public PartyActionTimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public interface OnComplateListener{
        void onComplate();
    }
    
    private void doInterval(){
        // interval emits 0, 1, 2 and so on, the first after one second, and take(duration) stops
        // after duration values. Ticks are produced on the io scheduler but handled on the main
        // thread, so the text can be set directly.
        Disposable disposable = Observable.interval(1, 1, TimeUnit.SECONDS)
                .take(duration)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long aLong) throws Throwable {
                        // Turns tick indices 0..duration-1 into remaining counts duration..1. With
                        // duration 60, the ticks show 60, 59 and so on down to 1 at the sixtieth
                        // second.
                        return duration - aLong;
                    }
                }).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Throwable {
                        // The value 1 arrives on the last tick that take lets through, so this
                        // branch is where the listener fires. With duration 0, take emits nothing
                        // and it never fires.
                        if (aLong == 1){
                            mTextTips.setText("积分已经获得");
                            if(listener != null) listener.onComplate();
                            // Disposes the very subscription running this callback, so no further
                            // tick follows.
                            stopTimer();
                        }else{
                            String tips = aLong + "秒后\n获得积分";
                            mTextTips.setText(tips);
                        }
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    private void init(Context context){
        // Inflating with a null parent ignores layout params from the XML root. The params built
        // below place the badge top-right, with a 24dp top margin and a 16dp right margin.
        this.rootView = LayoutInflater.from(context).inflate(R.layout.layout_party_action_timer, null);
        mTextTips = rootView.findViewById(R.id.txt_tips);
        btnSize = DisplayHelper.INSTANCE.dp2px(context, 58);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        params.topMargin = DisplayHelper.INSTANCE.dp2px(context, 24);
        params.rightMargin = DisplayHelper.INSTANCE.dp2px(context, 16);
        addView(rootView, params);
        viewOffsetHelper = new ViewOffsetHelper(rootView);
        // The platform's minimum movement, in pixels, before a touch counts as a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private boolean isDownInGlobalBtn(float x, float y){
        // Uses strict comparisons in this view's coordinates, so a touch exactly on the badge's
        // edge counts as outside.
        if(rootView.getLeft() < x && rootView.getRight() > x && rootView.getTop() < y && rootView.getBottom() > y)
            return true;
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float curTouchX = ev.getX();
        float curTouchY = ev.getY();
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN){
            isTouchDownInGlobalBtn = isDownInGlobalBtn(curTouchX, curTouchY);
            touchDownX = curTouchX;
            lastTouchX = curTouchX;
            touchDownY = curTouchY;
            lastTouchY = curTouchY;
        }else if (action == MotionEvent.ACTION_MOVE){
            // A drag starts only for gestures that went down on the badge, and only once the
            // straight-line distance from the down point exceeds touchSlop. For example, a down at
            // (100,100) and a move to (103,104) give 5 pixels, which is under a slop of 8.
            if(!isDragging && isTouchDownInGlobalBtn){
                int dx = (int) (curTouchX - touchDownX);
                int dy = (int) (curTouchY - touchDownY);
                isDragging = Math.sqrt(dx * dx + dy * dy) > touchSlop;
            }
            if(isDragging){
                // Deltas are taken from the previous event rather than the down point, because
                // each step is added to the accumulated offsets.
                int dx = (int) (curTouchX - lastTouchX);
                int dy = (int) (curTouchY - lastTouchY);
                int left = rootView.getLeft();
                int top = rootView.getTop();
                int width = rootView.getWidth();
                int parentWidth = getWidth();
                int height = rootView.getHeight();
                int parentHeight = getHeight();
                // Clamps the step so the badge stays inside this view. For example, with left 10
                // and dx -30, dx becomes -10 and left lands on 0. With parentWidth 1080, width
                // 200, left 870 and dx 20, dx becomes 10.
                if(left + dx < 0){
                    dx = -left;
                }
                else if((left + dx + width) > parentWidth){
                    dx = parentWidth - width - left;
                }
                if(top + dy < 0){
                    dy = -top;
                }
                else if((top + dy + height) > parentHeight){
                    dy = parentHeight - height - top;
                }
                viewOffsetHelper.setLeftAndRightOffset(viewOffsetHelper.getLeftAndRightOffset() + dx);
                viewOffsetHelper.setTopAndBottomOffset(viewOffsetHelper.getTopAndBottomOffset() + dy);
            }
            // Updated on every move, whether dragging or not, so the first drag step is measured
            // from the latest event.
            lastTouchX = curTouchX;
            lastTouchY = curTouchY;
        }else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP){
            isDragging = false;
            isTouchDownInGlobalBtn = false;
        }
        // Returning true once dragging takes the rest of the gesture away from the badge's
        // children and routes it to onTouchEvent.
        return isDragging;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after FrameLayout has positioned the child, so the helper works from the child's
        // current layout position.
        viewOffsetHelper.onViewLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Repeats the interception logic for events that reach this view directly, keeping the
        // shared drag fields in step.
        float curTouchX = event.getX();
        float curTouchY = event.getY();
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN){
            isTouchDownInGlobalBtn = isDownInGlobalBtn(curTouchX, curTouchY);
            touchDownX = curTouchX;
            lastTouchX = curTouchX;
            touchDownY = curTouchY;
            lastTouchY = curTouchY;
        }else if (action == MotionEvent.ACTION_MOVE){
            if(!isDragging && isTouchDownInGlobalBtn){
                int dx = (int) (curTouchX - touchDownX);
                int dy = (int) (curTouchY - touchDownY);
                isDragging = Math.sqrt(dx * dx + dy * dy) > touchSlop;
            }
            if(isDragging){
                int dx = (int) (curTouchX - lastTouchX);
                int dy = (int) (curTouchY - lastTouchY);
                int left = rootView.getLeft();
                int top = rootView.getTop();
                int width = rootView.getWidth();
                int parentWidth = getWidth();
                int height = rootView.getHeight();
                int parentHeight = getHeight();
                if(left + dx < 0){
                    dx = -left;
                }
                else if((left + dx + width) > parentWidth){
                    dx = parentWidth - width - left;
                }
                if(top + dy < 0){
                    dy = -top;
                }
                else if((top + dy + height) > parentHeight){
                    dy = parentHeight - height - top;
                }
                viewOffsetHelper.setLeftAndRightOffset(viewOffsetHelper.getLeftAndRightOffset() + dx);
                viewOffsetHelper.setTopAndBottomOffset(viewOffsetHelper.getTopAndBottomOffset() + dy);
            }
            lastTouchX = curTouchX;
            lastTouchY = curTouchY;
        }else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP){
            isDragging = false;
            isTouchDownInGlobalBtn = false;
        }
        // On ACTION_DOWN isDragging is false, so the result comes from super. If that is false,
        // Android delivers no further events of that gesture here.
        if (isDragging || super.onTouchEvent(event)) {
            return true;
        }
        return false;
    }

    public void setOnComplateListener(OnComplateListener listener) {
        this.listener = listener;
    }

    public void setTipsText(String tipsText){
        // Overwritten by the next countdown tick while the timer is running.
        mTextTips.setText(tipsText);
    }


    public void startTimer(){
        String tips = duration + "秒后\n获得积分";
        mTextTips.setText(tips);
        // Each call adds another subscription. An earlier one keeps ticking until stopTimer clears
        // them all.
        doInterval();
    }

    public void stopTimer(){
        // Disposes every running interval but leaves the container reusable for a later
        // startTimer.
        mCompositeDisposable.clear();
    }

}
