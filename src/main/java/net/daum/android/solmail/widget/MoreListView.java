/*
 * Expandable list that keeps a footer for loading more mail, and starts a load from a footer click
 * or from an upward drag at the end of the list. A MoreListListener reports whether more items
 * exist and whether a load is under way, and it receives more(). The MoreListLoadManager returned
 * by setMoreListListener is the caller's handle to start a load and to stop it with a remaining
 * count. The private loading flag blocks overlapping loads: startLoading and startInitLoading set
 * it, and only endLoading, reached through stop, clears it and works out again whether the footer
 * should show. Adapter data changes also re-evaluate the footer.
 */
package net.daum.android.solmail.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import net.daum.android.solmail.R;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.UIUtils;

public class MoreListView extends ExpandableListView implements View.OnClickListener {
    
    public interface MoreListListener {
        /**
         * 아직 서버및 로컬에 메일이 남아 있는지 여부 검사
         */
        public boolean hasMoreList(int groupCount);

        /**
         * more 동작
         */
        public void more();

        public String getMoreDefaultMessage();

        public boolean isMaxEnd();

        public boolean isLoading();
    }

    /**
     * Caller-side handle; stop(count) first updates the footer count and then ends loading, and
     * stop() passes 20.
     */
    public class MoreListLoadManager {
        public void loadMore() {
            startLoading();
        }

        public void showLoadingBar() {
            if( null != footerView){
                footerView.showLoadingBar();
            }
        }

        public void stop() {
            stop(20); // default
        }

        /**
         * setMoreCount runs while loading is still true, so a count of 0 hides nothing at that
         * point because setMoreViewMode returns early; endLoading then clears the flag and
         * re-derives the footer from canLoadMore.
         */
        public void stop(int count) {
            setMoreCount(count);
            endLoading();
        }
    }

    protected MoreListListener listener;
    protected MoreListFooter footerView;
    protected MoreListLoadManager loadManager;

    private Activity activity;
    
    private float downX, downY;
    private int touchSlop;
    private int loadThreshold;
    private boolean touchStartedAtBottom;

    /**
     * Set when a load starts and cleared only in endLoading; while set, footer changes and new
     * loads are ignored.
     */
    private boolean loading;

    public MoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public MoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MoreListView(Context context) {
        this(context, null);
        init(context, null);
    }

    protected void init(Context context, AttributeSet attrs) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Minimum upward drag that triggers a load, 170 dp, for example 340 px at density 2.
        loadThreshold = UIUtils.convertDipToPx(context, 170);
        loading = false;
        loadManager = new MoreListLoadManager();
        if (attrs != null) {
            TypedArray typed = context.obtainStyledAttributes(attrs, R.styleable.MoreView);
            // Index 0 of the MoreView styleable holds the footer layout; it is -1 when absent,
            // which the > 0 check skips.
            int footerResId = typed.getResourceId(0, -1);
            typed.recycle();
            if (footerResId > 0) {
                setFooterView((MoreListFooter) MailLayoutInflater.inflate(getContext(), footerResId, null));
            }
        }

    }

    protected void setFooterView(MoreListFooter view) {
        footerView = view;
        footerView.setOnclickListener(this);
        // Added as a non-selectable footer with no data object.
        addFooterView((View) footerView, null, false);
    }

    /**
     * The adapter must be non-null because an observer is registered on it; each call adds another
     * observer, and every change or invalidation re-evaluates the footer.
     */
    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        adapter.registerDataSetObserver(new DataSetObserver() {

            @Override
            public final void onChanged() {
                super.onChanged();
                setMoreViewMode();
            }

            @Override
            public final void onInvalidated() {
                super.onInvalidated();
                setMoreViewMode();
            }
        });
        setMoreViewMode();
    }

    public MoreListLoadManager setMoreListListener(MoreListListener listener) {
        this.listener = listener;
        return loadManager;
    }

    /**
     * 나머지 메일 개수 업데이트
     */
    public void setMoreCount(int count) {
        if (count == 0) { // 아직 로드되지 않은 목록이 없음.
            setMoreViewMode(false);
        } else if (footerView != null) {
            footerView.setCount(count);
        }
    }
    
    /**
     * True only with both a listener and an adapter, and only when the listener reports more items
     * for the adapter's current count.
     */
    private boolean canLoadMore() {
        return listener != null && getAdapter() != null && listener.hasMoreList(getAdapter().getCount());
    }

    public void setMoreViewMode() {

        // Does nothing without a listener, and does nothing while the listener reports a load in
        // progress.
        if (listener != null) {
            if (listener.isLoading()) { // loading 중이면 무시
                return;
            }
            setMoreViewMode(canLoadMore());
        }
    }

    /**
     * true shows the more view and adds the footer if the list has no footer at all; false clears
     * the message and removes the footer. getFooterViewsCount counts every footer, not only this
     * one, and the whole call is ignored without a footer or while loading.
     */
    protected void setMoreViewMode(boolean mode) {

        if (footerView != null) {

            if (loading) { // loading 중이면 무시
                return;
            }

            if (mode) {
                if (getFooterViewsCount() == 0) {
                    addFooterView((View) footerView);
                }
                footerView.showMoreView();
            } else {
                footerView.showDefaultMessage("");

                if (getFooterViewsCount() > 0) {
                    try {
                        // A failed removal is only logged, which leaves the footer in place.
                        removeFooterView((View) footerView);
                    } catch (Exception e) {
                        LogUtils.exception(e);    
                    }
                }
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        // The more button starts a load; the top and end buttons both jump to position 0.
        int id = v.getId();
        if(id == R.id.list_footer_more_btn_wrap){
            this.startLoading();
        }else if(id == R.id.list_footer_top_btn){
            setSelection(0);
        }else if(id == R.id.list_footer_end_wrap){
            setSelection(0);
        }
    }

    /**
     * loading is set before the listener checks, so with no listener or a listener already
     * loading, more() is not called, yet the flag stays set until stop clears it.
     */
    protected void startLoading() {
        LogUtils.i("UISyncManager", " startLoading isLoading:" + loading);
        if (!loading) {
            loading = true;
            if (listener != null) {
                if (listener.isLoading())
                    return;

                if (footerView != null) {
                    if (getFooterViewsCount() == 0) {
                        addFooterView((View) footerView);
                    }
                    footerView.showLoadingBar();
                }
                listener.more();
            }
        }
    }

    /**
     * 목록 최초로딩
     */
    public void startInitLoading() {
        // Shows the loading bar for the first load without calling more(); the caller does the
        // loading and then calls stop, which clears the flag.
        loading = true;
        if (listener != null) {
            if (listener.isLoading()) {
                return;
            }
            if (footerView != null) {
                if (getFooterViewsCount() == 0) {
                    addFooterView((View) footerView);
                }
                footerView.showLoadingBar();
            }
        }
    }
    
    protected void endLoading() {
        loading = false;
        setMoreViewMode();
    }

    public void scrollToBottom() {
        // Acts only for more than one item, and the selection is posted so it runs from the view's
        // message queue after the current call returns.
        if (getAdapter() != null && getAdapter().getCount() > 1) {
            post(new Runnable() {
                @Override
                public void run() {
                    scrollToLastItem();
                }
            });
        }
    }
    
    private void scrollToLastItem() {
        setSelection(getAdapter().getCount() - 1);
    }
    
    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    private boolean isLastItemVisible() {
        if (this.getAdapter() == null)
            return false;

        // True when the last visible position is the adapter's last index, for example a count of
        // 25 and a last visible position of 24.
        if (this.getLastVisiblePosition() == this.getAdapter().getCount() - 1)
            return true;

        return false;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The start point is recorded only when the drag begins with the last item
                // visible.
                if (isLastItemVisible()) {
                    touchStartedAtBottom = true;
                    downX = ev.getX();
                    downY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                float currentX = ev.getX();
                float currentY = ev.getY();
                float deltaX = currentX - downX;
                float deltaY = currentY - downY;
                float absDeltaY = Math.abs(deltaY);
                if (canLoadMore()) {
                    // Loads on an upward drag that began at the bottom, moved more vertically than
                    // horizontally, and exceeded both touchSlop and loadThreshold. At density 2,
                    // moving y from 900 to 500 while x moves 50 gives |dy| 400 > 340 and a ratio
                    // of 0.125, so it loads if the last item is still visible.
                    if (touchStartedAtBottom && deltaY < 0 && absDeltaY > touchSlop && (Math.abs(deltaX)/ absDeltaY < 1) && absDeltaY > loadThreshold) {
                        if (isLastItemVisible()) {
                            this.startLoading();
                        }
                    }
                    // The bottom-start flag is cleared only here, after any release while more can
                    // be loaded.
                    touchStartedAtBottom = false;
                } else if (isLastItemVisible() && deltaY < 0 && absDeltaY > touchSlop && !loading ) {
                    //모두 내려왔는지 여부 - lastVisiblePosition이 -1인 경우는 발생하지 않으나 UISync 상태 변화에 따라 발생할 수도 있어서 체크함.
                    int lastChildPos = getLastVisiblePosition() - getFirstVisiblePosition();
                    // The message is skipped when the last child's bottom lies above the view's
                    // bottom edge; a negative index or a missing child counts as not reached, so
                    // the message shows.
                    boolean isBottomReached = (lastChildPos >= 0 && getChildAt(lastChildPos) != null) && (getChildAt(lastChildPos).getBottom() < getHeight());
                    if (!isBottomReached) {
                        int resId = R.string.error_no_more_mails;
                        // If the listener reports isMaxEnd, the max-limit message is used instead
                        // of the plain no-more message.
                        if(listener != null && listener.isMaxEnd()){
                            resId = R.string.error_no_more_mails_causeby_max;
                        }
                        // Uses a snackbar when setActivity supplied an activity, and a short
                        // MailToast otherwise.
                        if (activity != null) {
                            MailSnackbar.getInstance().snackbar(activity, this.getContext().getString(resId), null, 0, null);
                        } else {
                            MailToast.makeText(this.getContext(), getContext().getString(resId), MailToast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
