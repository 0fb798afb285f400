/*
 * Shows a one-time tooltip popup under an anchor view, and hides or re-shows it as the read screen
 * scrolls or its pager is dragged. A single TooltipState field drives it. show posts a delayed
 * showTooltip and then marks the state SHOWING, and the posted call opens the popup only if the
 * state is still SHOWING. This lets dismiss cancel a pending show just by moving to DISMISSED.
 * Once the "guideLayerReminderTooltip" preference is true, set by clear or by tapping the tooltip,
 * no further show is scheduled.
 */
package net.daum.android.solmail.activity.read.module;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import net.daum.android.solmail.R;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.PreferenceUtils;
import net.daum.android.solmail.util.UIUtils;
import net.daum.android.solmail.widget.MailLayoutInflater;
import net.daum.android.solmail.widget.ReadScrollView;
import net.daum.mf.common.BuildSettings;

public class ReminderTooltip implements ViewTreeObserver.OnScrollChangedListener {

    Context context;
    
    public ReminderTooltip(Context context, ReadScrollView scrollView, View anchorView) {
        this.context = context;
        this.scrollView = scrollView;
        this.anchorView = anchorView;
    }

    ReadScrollView scrollView;
    /**
     * -1 means no scroll position has been seen yet, so the first scroll callback never re-shows
     * the tooltip.
     */
    private int lastScrollY = -1;  
    
    View anchorView;
    PopupWindow popupWindow;
    
    /**
     * DISMISSED is closed until show is called again. HIDE is hidden by scrolling or paging and
     * may come back. SHOWING is posted but not yet on screen. SHOW is on screen.
     */
    enum TooltipState {
        DISMISSED,
        HIDE,
        SHOWING,
        SHOW
    }
    
    private TooltipState state = TooltipState.DISMISSED;
    
    public void dismiss() {
        state = TooltipState.DISMISSED;
        scrollView.getViewTreeObserver().removeOnScrollChangedListener(this);
        if(popupWindow != null && popupWindow.isShowing()) {
            LogUtils.v("ReminderTooltip", "dismiss");
            popupWindow.dismiss();
        }
    }
    
    /**
     * 리마인드 튜토리얼에서는 다시 보지 않는다
     */
    public void clear() {
       PreferenceUtils.putSharedPreference(context, "guideLayerReminderTooltip", true);
       dismiss();
    }
    
    public boolean isShowing() {
        if(popupWindow != null && popupWindow.isShowing()) {
            return true;
        } else {
            return  state == TooltipState.SHOWING;
        }
        
    }
    
    public void show() {
        // This call must come before the state becomes SHOWING, because showDelayed returns early
        // on SHOWING and would post nothing. Done in this order, the posted call runs 500 ms
        // later, finds SHOWING and opens the popup.
        showDelayed(500);
        if (!PreferenceUtils.getBooleanSharedPreference(context, "guideLayerReminderTooltip", false)) {
            state = TooltipState.SHOWING;
        }
    }
    
    private void showDelayed(int delayTime) {
        if (PreferenceUtils.getBooleanSharedPreference(context, "guideLayerReminderTooltip", false)) {
            return;
        }
        
        if (BuildSettings.getInstance().isDebug()) {
            LogUtils.d("ReminderTooltip", "show " + Log.getStackTraceString(new Exception()));
        }

        // Stops a second post while a popup is up or already pending.
        if(state == TooltipState.SHOW || state == TooltipState.SHOWING) {
            return;
        }
        
        scrollView.postDelayed(() -> ReminderTooltip.this.showTooltip(), delayTime);
    }

    private void showTooltip()  {
        // Catches a dismiss or hide that happened during the delay.
        if (state != TooltipState.SHOWING) {
            return;
        }
        try {
            
            View toolTip = MailLayoutInflater.inflate(this.context, R.layout.reminder_tooltip, null);
            
            popupWindow = new PopupWindow(toolTip, UIUtils.convertDipToPx(this.context, 253), UIUtils.convertDipToPx(this.context, 107.5f));
            popupWindow.setAnimationStyle(R.style.TooltipAnimation);
            popupWindow.showAsDropDown(anchorView, 0, 0);
            popupWindow.setOutsideTouchable(false);

            toolTip.setOnClickListener((view) -> ReminderTooltip.this.onTooltipClick(view));
            // Removing the listener first keeps a repeated show from registering it twice.
            scrollView.getViewTreeObserver().removeOnScrollChangedListener(this);
            scrollView.getViewTreeObserver().addOnScrollChangedListener(this);
            state = TooltipState.SHOW;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void onTooltipClick(View view) {
        PreferenceUtils.putSharedPreference(context, "guideLayerReminderTooltip", true);
        dismiss();
    }

    @Override
    public void onScrollChanged() {
        int[] location = new int[2];
        anchorView.getLocationInWindow(location);
        int header = context.getResources().getDimensionPixelSize(R.dimen.common_title_height);

        LogUtils.v("ReminderTooltip", "header:" + header + " current pos:" + location[1] * 0.9f);

        int scrollY = scrollView.getScrollY();
        // Hides the tooltip when the anchor nears the title bar. With a 150 px header and the
        // anchor at y 160, 160 × 0.9 = 144 is at or below 150, so it hides.
        if (header >= location[1] * 0.9f) {
            if (isShowing()) {
                LogUtils.v("ReminderTooltip", "scroll hide");
                state = TooltipState.HIDE;
                popupWindow.dismiss();
            }
    
        } else {
            // Re-shows only after a real change from a previous reading. The post comes before the
            // state change for the same reason as in show.
            if (lastScrollY != -1 && lastScrollY != scrollY) {
                if (state == TooltipState.HIDE) {
                    LogUtils.v("ReminderTooltip", "scroll show");
                    showDelayed(0);
                    state = TooltipState.SHOWING;
                }
            }
        }
        lastScrollY = scrollY;
    }

    public void toggle() {
        // Acts only when the tooltip was already cleared for good. Otherwise the state is left as
        // it is.
        if (PreferenceUtils.getBooleanSharedPreference(context, "guideLayerReminderTooltip", false)) {
            dismiss();
            return;
        } 
    }

    public void onPageScrollStateChanged(int state) {
        // 1: dragging, 0: idle
        if(state == 1) {
            if (isShowing()) {
                LogUtils.v("ReminderTooltip", "pager hide");
                this.state = TooltipState.HIDE;
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        } else if(state == 0) {
            if (this.state == TooltipState.HIDE) {
                LogUtils.v("ReminderTooltip", "pager show");
                showDelayed(0);
                this.state = TooltipState.SHOWING;
            }
        }
    }
}
