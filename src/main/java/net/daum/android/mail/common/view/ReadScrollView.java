/*
 * A scroll view that reports touches to a delegate, tracks whether it has reached the bottom, and
 * can refuse scrolls that leave the vertical position unchanged. Every intercepted event goes to
 * the delegate's onTouchDown and every handled event to its onTouchUp, whatever the action. The
 * delegate, atBottom and scrollBlocked are public fields that callers set or read directly.
 */
package net.daum.android.mail.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.ScrollView;

import app.webview4.TouchEventListener;

/** WebView와 scroll 동기화를 담당한다. */
public class ReadScrollView extends ScrollView {
    public TouchEventListener scrollDelegate = null;
    /**
     * Refreshed on each scroll change; true only when the last child's bottom exactly meets the
     * visible bottom.
     */
    public boolean atBottom = false;
    public boolean scrollBlocked = false;

    public ReadScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configure();
    }
    public ReadScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure();
    }
    public ReadScrollView(Context context) {
        super(context);
        configure();
    }

    private void configure() {
        ViewConfiguration.get(getContext());
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        TouchEventListener delegate = scrollDelegate;
        if(delegate != null) {
            delegate.onTouchDown(event);
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        TouchEventListener delegate = scrollDelegate;
        if(delegate != null) {
            delegate.onTouchUp(event);
        }
        return super.onTouchEvent(event);
    }

    public void setWebViewScrollDelegate(TouchEventListener listener) {
        scrollDelegate = listener;
    }

    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        View view = getChildAt(getChildCount() - 1);
        // Measures how far the last child's bottom lies below the viewport's bottom. For example,
        // child bottom 2000, height 800 and scrollY 1200 give 0, which marks the bottom.
        int diff = (view.getBottom() - (getHeight() + getScrollY()));

        if(diff == 0) {
            atBottom = true;
        } else {
            atBottom = false;
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public final void scrollTo(int x, int y) {
        // While blocked, a call that keeps the current y is dropped entirely, including any
        // horizontal change. Calls that change y still scroll.
        if(scrollBlocked && y == getScrollY()) {
            return;
        } else {
            super.scrollTo(x, y);
        }
    }

    @Override
    public final void requestChildFocus(View child, View focused) {
        //스크롤 동작 시 자식의 포커스 값을 받아 자동으로 스크롤 되는 현상 방지.
        //특정 child 뷰 포커스에 관해 처리가 필요한 경우 추가 수정 필요.
        if(focused instanceof WebView){
            return;
        }
        super.requestChildFocus(child, focused);
    }
}
