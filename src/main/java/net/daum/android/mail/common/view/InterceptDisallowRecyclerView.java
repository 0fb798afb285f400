package net.daum.android.mail.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list nested in a scrolling parent (the read screen's attachment lists): while disallowIntercept
 * is set, a touch that starts on it asks the parent not to intercept, so the list's own scrolling
 * gets the gesture.
 */
public class InterceptDisallowRecyclerView extends RecyclerView {

    private boolean disallowIntercept = false;

    public InterceptDisallowRecyclerView(Context context) {
        super(context);
    }

    public InterceptDisallowRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptDisallowRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDisallowIntercept(boolean disallowIntercept) {
        this.disallowIntercept = disallowIntercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (disallowIntercept && e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.onInterceptTouchEvent(e);
    }
}
