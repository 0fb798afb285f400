/*
 * Extends WebView so it can share touch gestures with an enclosing ReadScrollView and ask for the
 * content to be resized after taps and pinches. For each event, onTouchEvent decides whether the
 * parent scroll view may intercept, based on the finger's direction, whether the parent is at its
 * top or bottom, and how far the page is zoomed. The caller can pin scale and height through
 * setScale, setFinalScale and setFinalHeight, and reads them back through getScale,
 * getRelativeScaleForScroll and getFinalHeight. The scroll view and the ReadWebViewControl are
 * both held through weak references set by setScrollView and setWebViewControl.
 */
package net.daum.android.solmail.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

import net.daum.android.solmail.AppProperties;
import net.daum.android.solmail.activity.read.module.ReadWebViewControl;
import net.daum.android.solmail.util.LogUtils;

public class CustomWebView extends WebView {

    private float pendingScale = -1f;
    /**
     * Holds the scale at the last resize request made through ReadWebViewControl, starting at 0.
     */
    private float lastScale = 0;

    private long touchDownTime;
    /**
     * The long-press timeout is read once per process. Taps shorter than it trigger a resize on
     * ACTION_UP.
     */
    private static final long longPressTimeout = ViewConfiguration.getLongPressTimeout();
    /**
     * Holds the paging touch slop in pixels, set in initView. Tripled, it is also the vertical
     * tolerance of the horizontal-drag test.
     */
    private int touchSlop = 0;

    public enum ResizeType {
        RESIZE_TYPE_LEGACY,
        RESIZE_TYPE_FIT
    }

    /**
     * LEGACY is the default. FIT enables the bottom-edge hand-off in onTouchEvent and the use of
     * finalScale in getRelativeScaleForScroll.
     */
    ResizeType resizeType = ResizeType.RESIZE_TYPE_LEGACY;

    public CustomWebView(Context context) {
        super(context);
        initView();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Every constructor goes through here to turn off the scroll bars and create the double-tap
     * detector.
     */
    private void initView() {
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledPagingTouchSlop();
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        GestureDoubleTap tap = new GestureDoubleTap();
        gestureDetector = new GestureDetector(getContext(), tap);
    }

    /**
     * Reads the decor view's private mActionMode field by reflection and returns true when that
     * action mode has menu items. Any failure, including a missing field or a null mode, gives
     * false, and so does a non-Activity context.
     */
    public boolean isSelectionMode() {
        if (getContext() instanceof Activity) {
            View decorView = ((Activity) getContext()).getWindow().getDecorView();
            try {
                Field mActionMode = decorView.getClass().getDeclaredField("mActionMode");
                mActionMode.setAccessible(true);
                ActionMode actionMode = (ActionMode) mActionMode.get(decorView);
                Menu menu = actionMode.getMenu();
                if (menu.size() > 0) {
                    return true;
                }
            } catch (Throwable e) {
            }

        }
        return false;
    }

    public boolean needScrollBar() {
        // Compares the scaled content height with the view height. Content of 1000 at scale 1.5 is
        // 1500 px, so a 1200 px view needs a scroll bar.
        int newContentHeight = (int) Math.floor(getContentHeight() * getScale());
        if (getHeight() < newContentHeight) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Needs layout params to be set already. It writes and reapplies them only when the height
     * actually differs, which avoids a layout pass for the same value.
     */
    public void setCustomLayoutHeight(int newContentHeight) {
        ViewGroup.LayoutParams webLp = this.getLayoutParams();
        if (webLp.height != newContentHeight) {
            LogUtils.v("CustomWebview", "webview newHeight:" + newContentHeight + " oldHeight:" + webLp.height);
            webLp.height = newContentHeight;
            this.setLayoutParams(webLp);
        }
    }

    /**
     * Pins the value that getScale returns on API 17 and above, and lowers maxScale when the new
     * scale is below it.
     */
    public void setScale(float scale) {
        this.scale = scale;

        if (maxScale > this.scale) {
            maxScale = this.scale;
        }
    }

    @Override
    public float getScale() {

        // A scale of -1 means nothing is pinned, so the platform value is used. Below API 17 the
        // pinned value is ignored.
        if (scale != -1 && Build.VERSION.SDK_INT >= 17) {
            return scale;
        }

        return super.getScale();
    }

    public void setResizeType(ResizeType resizeType) {
        this.resizeType = resizeType;
    }

    public void setFinalScale() {
        finalScale = getScale();
    }

    /**
     * In FIT mode this returns finalScale unless it is -1. finalScale starts at 1, so FIT yields 1
     * until setFinalScale runs. LEGACY always uses the current scale.
     */
    public float getRelativeScaleForScroll() {
        if (resizeType.equals(ResizeType.RESIZE_TYPE_FIT)) {
            if (finalScale != -1) {
                return finalScale;
            }
            return getScale();
        } else {
            return getScale();
        }
    }

    /**
     * Captures the content height. When the page reports 0, the computed vertical scroll range is
     * stored instead.
     */
    public void setFinalHeight() {
        finalHeight = getContentHeight();
        if (finalHeight == 0) {
            finalHeight = getVerticalScrollRange();
        }
    }

    /**
     * A value of -1 means the height was never captured, so the live content height is returned.
     */
    public int getFinalHeight() {
        if (finalHeight == -1) {
            return getContentHeight();
        } else {
            return finalHeight;
        }
    }

    /**
     * lastTouchY, initialTouchX and initialTouchY use 0 to mean "no sample yet" and are cleared on
     * each ACTION_DOWN.
     */
    float lastTouchY = 0;
    float initialTouchY = 0;
    float initialTouchX = 0;
    /**
     * Holds the smallest scale seen so far. It starts at Float.MAX_VALUE and is only ever lowered,
     * by setScale and by onTouchEvent.
     */
    float maxScale = Float.MAX_VALUE;
    float scale = -1f;
    float finalScale = 1;
    int finalHeight = -1;

    /**
     * After deciding parent interception, this cancels the parent's gesture on multi-touch and
     * requests resizes when a tap or pinch ends. It then returns WebView's own handling of the
     * event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchY = 0;
            initialTouchX = 0;
            initialTouchY = 0;
        }

        if (maxScale > getScale()) {
            maxScale = getScale();
        }

        // upFlag is true when the finger moved up since the previous sample.
        boolean upFlag = (event.getRawY() - lastTouchY < 0) ? true : false;
        if (scrollViewRef != null && scrollViewRef.get() != null) {
            // When the parent is at its bottom and the finger moves up, the web view keeps the
            // gesture only for a single pointer in FIT mode. Otherwise the parent's earlier
            // disallow setting is left as it was.
            if (lastTouchY != 0 && upFlag && scrollViewRef.get().isBottom()) {
                if (event.getPointerCount() == 1 && resizeType.equals(ResizeType.RESIZE_TYPE_FIT)) {
                    LogUtils.v("CustomWebview", "webview control bottom to down");
                    scrollViewRef.get().requestDisallowInterceptTouchEvent(true);

                }
            } else if (lastTouchY != 0 && !upFlag && scrollViewRef.get().getScrollY() == 0) {
                // When the finger moves down while the parent is scrolled to its top, the web view
                // keeps the gesture.
                LogUtils.v("CustomWebview", "webview control top to up scaledTouchSlop");
                scrollViewRef.get().requestDisallowInterceptTouchEvent(true);
            } else if (initialTouchX != 0
                    && Math.abs(maxScale - getScale()) > 0.1
                    && Math.abs(initialTouchX - event.getRawX()) > touchSlop
                    && Math.abs(initialTouchY - event.getRawY()) < touchSlop * 3) {
                // scroll to horizontal
                LogUtils.v("CustomWebview", "webview control scroll to horizontal scaledTouchSlop:" + touchSlop);
                // Horizontal test: the page is zoomed more than 0.1 away from the smallest scale,
                // has moved beyond touchSlop horizontally, and has moved less than three times
                // touchSlop vertically. With touchSlop 24, dx 30 and dy 50 pass, since 30 > 24 and
                // 50 < 72.
                scrollViewRef.get().requestDisallowInterceptTouchEvent(true);
            } else {
                LogUtils.v("CustomWebview", "webview control else scaledTouchSlop:" + touchSlop + " X:" + Math.abs(initialTouchX - event.getRawX())
                        + " Y:" + Math.abs(initialTouchY - event.getRawY()));
                // Any other movement lets the parent intercept again.
                scrollViewRef.get().requestDisallowInterceptTouchEvent(false);
            }
        }

        // Samples are taken after the checks, so each event is compared with the one before it.
        // The initial point is the first event after ACTION_DOWN.
        lastTouchY = event.getRawY();
        if (initialTouchX == 0) {
            initialTouchX = event.getRawX();
        }

        if (initialTouchY == 0) {
            initialTouchY = event.getRawY();
        }

        // With two or more pointers, the parent is locked out and sent a cancel copy of this
        // event, so its own drag stops while the page is pinched.
        if (event.getPointerCount() > 1 && scrollViewRef != null && scrollViewRef.get() != null) {
            scrollViewRef.get().requestDisallowInterceptTouchEvent(true);
            MotionEvent cancelEvent = MotionEvent.obtain(event);
            cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
            scrollViewRef.get().onTouchEvent(cancelEvent);
        }

        // Resize calls and the gesture detector run only after setScrollView, so without a scroll
        // view, double taps are not watched.
        if (scrollViewRef != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownTime = System.currentTimeMillis();
                    break;

                case MotionEvent.ACTION_UP:
                    long eventDuration = System.currentTimeMillis() - touchDownTime;
                    // A short tap outside text selection triggers a resize; a press longer than
                    // the long-press timeout does not.
                    if (eventDuration < longPressTimeout && !isSelectionMode()) {
                        callInnerHeight();
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // A finger leaving a multi-touch gesture, such as the end of a pinch, triggers
                    // a resize unless text is selected.
                    if (!isSelectionMode()) {
                        callInnerHeight();
                    }
                    break;
            }

            gestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * With JavaScript enabled, this calls the page's resize() through a javascript: URL. Otherwise
     * it asks ReadWebViewControl for a resize with argument 200, but only when the scale moved
     * more than 0.02 since the last request: from 1.0, a scale of 1.01 is skipped and 1.05 is sent
     * and recorded.
     */
    public void callInnerHeight() {
        if (AppProperties.isEnableJavaScript()) {
            loadUrl("javascript:resize();");
        } else {
            if (webViewControl != null) {
                if (webViewControl.get() != null) {
                    float step = Math.abs(getScale() - lastScale);

                    if (step > 0.02f) {
                        webViewControl.get().requestResize(200);
                        lastScale = getScale();
                    }
                }
            }
        }
    }

    private WeakReference<ReadWebViewControl> webViewControl;

    public void setScrollView(ReadScrollView readScrollView) {
        this.scrollViewRef = new WeakReference<ReadScrollView>(readScrollView);
    }

    public void setWebViewControl(ReadWebViewControl readWebViewControl) {
        this.webViewControl = new WeakReference<>(readWebViewControl);
    }

    private boolean atBottom;

    private GestureDetector gestureDetector;
    private WeakReference<ReadScrollView> scrollViewRef;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The view counts as at the bottom within 20 px. With content 2000, height 700 and scroll
        // 1300, 1300 + 720 >= 2000, so atBottom is true.
        int newContentHeight = (int) Math.floor(getContentHeight() * getScale());
        int bottomDif = 20;
        int scroolToDestination = getMeasuredHeight() + bottomDif;
        if (getScrollY() + scroolToDestination >= newContentHeight) {
            atBottom = true;
        } else {
            atBottom = false;
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }

    public int getVerticalScrollRange() {
        int scroll = computeVerticalScrollRange();
        LogUtils.v("CustomWebview", "webview getVerticalScroll:" + scroll);
        return scroll;
    }

    public class GestureDoubleTap extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Acts only in JavaScript mode, where the resize runs 500 ms later through a Handler
            // on the current thread's looper. Returning false leaves the double tap unconsumed.
            if (AppProperties.isEnableJavaScript()) {
                Handler handler = new Handler();
                handler.postDelayed(() -> {
                    callResize();
                }, 500);
            }

            return false;
        }

        private void callResize() {

            callInnerHeight();
        }
    }

}
