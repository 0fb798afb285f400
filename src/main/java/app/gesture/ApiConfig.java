package app.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

import net.daum.android.mail.legacy.widget.DetectEmptyAreaRecyclerView;

/**
 * Gesture listener of DetectEmptyAreaRecyclerView, which feeds it only the touches that land on
 * empty space: a tap or a long press there goes to the view's no-child listener, if one is set.
 */
public final class ApiConfig extends GestureDetector.SimpleOnGestureListener {
    public final DetectEmptyAreaRecyclerView view;
    public final int kind;

    public ApiConfig(DetectEmptyAreaRecyclerView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Without a listener the tap is only consumed by the detector.
        if (view.noChildClickListener != null) {
            view.noChildClickListener.onNoChildClick();
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (view.noChildClickListener != null) {
            view.noChildClickListener.onNoChildLongClick();
        }
    }
}
