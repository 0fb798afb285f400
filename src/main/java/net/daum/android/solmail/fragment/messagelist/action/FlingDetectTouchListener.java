/*
 * Detects a quick rightward fling on a view and asks the list action listener to show its menu.
 * ACTION_DOWN records the raw position and time. ACTION_MOVE tracks the largest vertical drift and
 * arms the menu once a fast, mostly horizontal swipe is seen. ACTION_UP or ACTION_CANCEL fires
 * showMenu if the menu was armed, then resets all state. Returning startOpenMenu consumes events
 * once a fling is recognised.
 */
package net.daum.android.solmail.fragment.messagelist.action;

import android.view.MotionEvent;
import android.view.View;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.fragment.messagelist.base.NewBaseMessageListFragment;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.UIUtils;

public class FlingDetectTouchListener implements View.OnTouchListener {

    /**
     * Zero in downX, downY or downTime means no down event was recorded; the move test depends on
     * that.
     */
    boolean startOpenMenu = false;
    float downX = 0;
    long downTime = 0;
    float downY = 0;
    float maxYDelta = 0;

    NewBaseMessageListFragment.ListActionListener listener;

    public FlingDetectTouchListener(NewBaseMessageListFragment.ListActionListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {


        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                downTime = event.getEventTime();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (startOpenMenu) {

                    listener.showMenu();
                    // The event is relabelled as a cancel after showMenu runs.
                    event.setAction(MotionEvent.ACTION_CANCEL);

                }

                // reset values
                downX = 0;
                downY = 0;
                maxYDelta = 0;
                downTime = 0;
                startOpenMenu = false;
                break;


            case MotionEvent.ACTION_MOVE:

                float yDelta = Math.abs(event.getRawY() - downY);


                if (downY != 0 && yDelta > maxYDelta) {
                    maxYDelta = yDelta;
                }

                // A fling needs under 100 ms since the down, less than 30dp of vertical drift and
                // more than 50dp of rightward travel. For example, if 50dp is 150px, going from
                // x=100 to x=300 within 80 ms arms the menu. A down at raw x or y exactly 0 never
                // qualifies.
                if(downY != 0 && downX != 0 && downTime != 0 && event.getEventTime() - downTime < 100 && maxYDelta < UIUtils.convertDipToPx(MailApplication.getInstance().getApplicationContext(), 30) && event.getRawX() - downX > UIUtils.convertDipToPx(MailApplication.getInstance().getApplicationContext(), 50)) {
                    startOpenMenu = true;
                    // Rewriting the move as a cancel makes later handlers of this event object
                    // treat the gesture as ended.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
        }

        LogUtils.v("FlingDetectTouchListener","x:"+event.getRawX()+" y:"+event.getRawY()+" maxYValue:"+maxYDelta+" startOpenMenu:"+startOpenMenu );

        return startOpenMenu;
    }
}
