/*
 * A scroll view for reading that watches the touch events it intercepts. It records whether the
 * last gesture moved farther than the touch slop and whether a second finger went down. It also
 * keeps a flag for whether the content is scrolled exactly to the end. The tracking only observes
 * events, and interception decisions are still left to ScrollView. isScrolled is a one-shot query
 * that clears its flag each time it is read.
 */
package net.daum.android.solmail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.ScrollView;

public class ReadScrollView extends ScrollView {
    private boolean scrolled;
    /**
     * Time in milliseconds when the last gesture longer than the slop ended.
     */
    private long lastScrollTime = 0L;
    private boolean multitouch;
    private int touchSlop;
    /**
     * Total absolute vertical travel in pixels since the last down event.
     */
    private int totalMove;
    /**
     * The most recent y position, updated on every move so that only the step since the last event
     * is added.
     */
    private int downY;
    private boolean atBottom = false;

    public ReadScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ReadScrollView(Context context) {
        super(context);
        init();
    }

    public ReadScrollView(Context context, AttributeSet attrs, int i) {
        super(context, attrs, i);
        init();
    }

    private void init() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                multitouch = false;
                totalMove = 0;
                downY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                multitouch = ev.getPointerCount() > 1;
                break;
            case MotionEvent.ACTION_MOVE: {
                // Back-and-forth travel adds up. For example, 10px down then 10px up gives 20,
                // which can exceed the slop even though the finger ends where it started.
                int moveY = Math.abs((int)(downY - ev.getY()));
                downY = (int) ev.getY();
                totalMove += moveY;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Ending a gesture, including a cancel, marks a scroll only when the total travel
                // passed the slop.
                if (totalMove > touchSlop) {
                    lastScrollTime = System.currentTimeMillis();
                    scrolled = true;
                }
                totalMove = 0;
                break;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // ignored
        }
        return super.onInterceptTouchEvent(ev);
    }
    
    @Override
    public void requestChildFocus(View child, View focused) {
        // Focus requests from a WebView child are dropped, so focusing the web content does not
        // make ScrollView jump to it.
        if (focused instanceof WebView) {
            return;
        }
        super.requestChildFocus(child, focused);
    }

    public boolean isScrolled() {
        long newScrollTime = System.currentTimeMillis();
        // True only within 400ms of the gesture ending. For example, a check 300ms after lifting
        // the finger returns true and one at 500ms returns false. The flag is cleared either way.
        boolean retVal = scrolled && (newScrollTime - lastScrollTime) < 400;
        scrolled = false;
        return retVal;
    }

    public boolean isMultitouch() {
        return multitouch;
    }
    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Uses the last child. A difference of 0 means its bottom edge lines up exactly with the
        // bottom of the visible area.
        View view = getChildAt(getChildCount()-1);
        int diff = (view.getBottom()-(getHeight()+getScrollY()));
        if(diff == 0){
            atBottom = true;
        } else {
            atBottom = false;
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }
    
    public boolean isBottom(){
        return atBottom;
    }
}
