/*
 * A ViewPager for reading that can be locked against swiping. It can also leave touches alone when
 * they land on a chosen child view of the current page. The adapter must be a ReadFragmentAdapter,
 * which supplies the current page's view and its cached fragment.
 */
package net.daum.android.solmail.widget;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import net.daum.android.solmail.activity.read.ReadFragmentAdapter;

public class ReadViewPager extends ViewPager {
    /**
     * When true, the pager never intercepts touches, so the pages cannot be swiped.
     */
    boolean mLock = false;
    /**
     * Id of the view on the current page whose touches the pager leaves alone; only positive ids
     * are checked.
     */
    int mChildId = -1;
    
    public ReadViewPager(Context context) {
        super(context);
    }
    
    public ReadViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (Build.VERSION.SDK_INT >= 11) {
            if (mChildId > 0) {
                View view = ((ReadFragmentAdapter)getAdapter()).getItemView(getCurrentItem());
                if (view != null) {
                    View v = view.findViewById(mChildId);
                    // Raw coordinates are screen coordinates, which match the getLocationOnScreen
                    // values used in isTouchInside.
                    if (v != null && v.getVisibility() == View.VISIBLE && isTouchInside(v, (int)ev.getRawX(), (int)ev.getRawY())) {
                        return false;
                    }
                }
            }
        } else {
            // API 11 미만 버전은 지원하지 않음.
            return false;
        }
        if (mLock) return false;
        return super.onInterceptTouchEvent(ev);
    }
    
    public void setLock(boolean b) {
        this.mLock = b;
    }
    
    public void setChildId(int id) {
        mChildId = id;
    }
    
    /**
     * Checks only the vertical band, so x is ignored. For example, a view with top 300 and height
     * 100 matches any y from 300 to 400 inclusive, across the whole screen width.
     */
    public boolean isTouchInside(View v, int x, int y) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int top = location[1];
        int bottom = top + v.getHeight();
        if(y > bottom || y < top){
            return false;
        }
        return true;
    }
    
    public interface PageSelectable {
        void onPageSelected();
        void onPageUnSelected();
        void onPageScrollStateChanged(int state);
    }
    
    /**
     * Returns null on any failure, such as an adapter of another type.
     */
    public Fragment getCurrentFragment() {
        try {
            return ((ReadFragmentAdapter)getAdapter()).getCachedItem(getCurrentItem());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
