/*
 * RecyclerView that reports taps and long presses landing where no child view is, through
 * OnNoChildClickListener. dispatchTouchEvent feeds each event that has no child under its point to
 * a GestureDetector. The detector's single-tap-up and long-press callbacks call the listener.
 * Every event is still passed on, so normal scrolling and child handling continue.
 */
package net.daum.android.solmail.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class DetectEmptyAreaRecyclerView extends RecyclerView {

    GestureDetector gestureDetector = null;

    public DetectEmptyAreaRecyclerView(Context context) {
        super(context);
        initGestureDetector();
    }

    public DetectEmptyAreaRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetector();
    }

    public DetectEmptyAreaRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGestureDetector();
    }

    private void initGestureDetector() {
        // Without a listener the callbacks do nothing, but a single tap still reports as handled
        // to the detector.
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (noChildClickListener != null) {
                    noChildClickListener.onNoChildClick();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (noChildClickListener != null) {
                    noChildClickListener.onNoChildLongClick();
                }
                return;
            }
        });
    }

    private OnNoChildClickListener noChildClickListener;

    public void setOnNoChildClickListener(OnNoChildClickListener listener) {
        this.noChildClickListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // The test runs per event, so events over a child are not fed. A gesture that starts on a
        // child and ends in empty space is seen only in part by the detector.
        if (findChildViewUnder(e.getX(), e.getY()) == null) {
            gestureDetector.onTouchEvent(e);
        }
        return super.dispatchTouchEvent(e);
    }

    public interface OnNoChildClickListener {
        void onNoChildClick();

        void onNoChildLongClick();
    }

}
