/*
 * Wraps an expandable list's child rows in ContextualUndoView containers so that a swiped message
 * row shows an undo view instead of vanishing at once. Only one row is pending at a time:
 * currentView and removedItemId record it. A later swipe, a list scroll or forceDeleteImmediately
 * commits that row by animating its height down and storing the animator in pendingAnimations.
 * getChildView matches rows by message id, so the pending row keeps its undo state across
 * recycling and state restore. Swiping works only after setListView has installed the touch,
 * scroll and recycler listeners.
 */
package com.haarman.listviewanimations.itemmanipulation.contextualundo;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;

import com.haarman.listviewanimations.BaseExpandableAdapterDecorator;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.model.SMessage;

public class ExpandableContextualUndoAdapter extends BaseExpandableAdapterDecorator implements ContextualUndoListViewTouchListener.Callback {

    /**
     * In milliseconds, as ValueAnimator durations are.
     */
    private final int animationDuration = 250;

    private final int undoLayoutId;

    private final int undoButtonId;

    private ContextualUndoView currentView;

    /**
     * -1 means no row is pending; otherwise it is the id of the message showing undo.
     */
    private long removedItemId;

    ContextualUndoListViewTouchListener touchListener;
    Map<View, Animator> pendingAnimations = new ConcurrentHashMap<View, Animator>();

    DeleteItemCallback deleteItemCallback;

    private int maxItemHeight = 0;

    private final boolean undoEnabled;

    public ExpandableContextualUndoAdapter(ExpandableListAdapter baseAdapter, int undoLayoutId, int undoButtonId, boolean undoEnabled) {
        super(baseAdapter);
        this.undoLayoutId = undoLayoutId;
        this.undoButtonId = undoButtonId;
        this.removedItemId = -1;
        this.undoEnabled = undoEnabled;
    }

    @Override
    public View getChildView(final int position, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // convertView must be a ContextualUndoView made here; any other view fails the cast.
        ContextualUndoView contextualUndoView = (ContextualUndoView) convertView;

        if (contextualUndoView == null) {
            contextualUndoView = new ContextualUndoView(parent.getContext(), undoLayoutId);
            contextualUndoView.findViewById(undoButtonId).setOnClickListener(new UndoClickListener(this, contextualUndoView));
            contextualUndoView.setListView(getListView());
        } else {
            // 재사용되는 뷰의 최대 높이를 기록
            final int convertViewHeight = contextualUndoView.getHeight();
            if(maxItemHeight < convertViewHeight) {
                maxItemHeight = convertViewHeight;
            }
        }

        contextualUndoView.resetPositionCloseImage();
        contextualUndoView.setVisibility(View.VISIBLE);

        // The wrapper's content view is offered to the decorated adapter as its convertView so the
        // inner row can be reused.
        View childView = super.getChildView(position, childPosition, isLastChild, contextualUndoView.getContentView(), parent);
        // Every child must be an SMessage; its account id picks the row colour.
        SMessage message = (SMessage)mDecoratedBaseAdapter.getChild(position, childPosition);

        int accountColor = AccountManager.getInstance().getColor(message.getAccountId());

        contextualUndoView.setMessage(message);
        contextualUndoView.updateContentView(childView, accountColor, undoEnabled);
        final long mItemId = message.getId();
        // A row whose message id matches the pending id is shown in undo state and relinked as
        // currentView, which restores the pending delete after recycling or restore.
        if (mItemId == removedItemId) {
            contextualUndoView.displayUndo(false);
            currentView = contextualUndoView;

        } else {
            // Necessary if view happens to be cached
            contextualUndoView.displayContentView();
        }
        // This line is necessary so that the view knows what it is
        // Allows us to perform an action based on itemId rather than position
        contextualUndoView.setItemId(mItemId);
        return contextualUndoView;
    }

    @Override
    public void setListView(ListView listView) {
        super.setListView(listView);
        touchListener = new ContextualUndoListViewTouchListener(listView, this);
        listView.setOnTouchListener(touchListener);
        listView.setOnScrollListener(touchListener.makeScrollListener());
        listView.setRecyclerListener(new RecyclerListener(this));
    }

    @Override
    public void onViewSwiped(ContextualUndoView view, int position) {
        // Swiping a content row makes it the pending row and commits any previous pending row
        // first. animateDeletion runs before setCurrentView so it acts on the old view. Swiping a
        // row already in undo state just commits what is pending.
        if (view.isContentDisplayed()) {
            resetTranslation(view);
            view.displayUndo();
            if (currentView != null) {
                animateDeletion();
            }
            setCurrentView(view);
        } else if (currentView != null) {
            animateDeletion();
        }

    }

    public void setEnabled(boolean enabled) {
        // touchListener stays null until setListView, so earlier calls do nothing.
        if (touchListener != null) {
            touchListener.setEnabled(enabled);
        }
    }

    static void resetTranslation(ContextualUndoView view) {
        ViewHelper.setTranslationX(view.getContentView(), 0f);
    }

    private void commitPendingDelete() {
        if (currentView != null) {
            animateDeletion();
        }
    }

    private void setCurrentView(ContextualUndoView view) {
        currentView = view;
        removedItemId = view.getItemId();
    }

    /**
     * Forgets the current undo view and the removed item id.
     */
    final void clearCurrent() {
        currentView = null;
        removedItemId = -1;
    }

    @Override
    public void onListScrolled() {
        if (currentView != null) {
            animateDeletion();
        }
    }


    private void animateDeletion() {
        // Callers ensure currentView is non-null. The height shrinks to 1, not 0, over 250 ms.
        // Both listeners hold the view itself, so clearCurrent can drop the reference.
        ValueAnimator animator = ValueAnimator.ofInt(currentView.getHeight(), 1)
                .setDuration(animationDuration);
        animator.addListener(new DeleteAnimatorListener(this, currentView));
        animator.addUpdateListener(new HeightUpdateListener(this, currentView));
        animator.start();
        pendingAnimations.put(currentView, animator);
        clearCurrent();
    }

    /**
     * Sets a callback for being notified when an item is manually deleted by
     * the user (and not because of system events)
     */
    public
    void
    setDeleteItemCallback(DeleteItemCallback deleteItemCallback) {
        this.deleteItemCallback = deleteItemCallback;
    }

    /**
     * A callback interface that receives notifications when events occur
     */
    public interface DeleteItemCallback {
        public
        void
        deleteItem(int index);
    }


    private static final String INSTANCE_KEY_CURRENT_REMOVED_ID = "mCurrentRemovedId";

    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putLong(INSTANCE_KEY_CURRENT_REMOVED_ID, removedItemId);
        return bundle;
    }

    public void onRestoreInstanceState(Parcelable savedState) {
        Bundle bundle = (Bundle) savedState;
        // Only the id comes back; currentView is relinked when getChildView next renders that
        // message. savedState must be the Bundle from onSaveInstanceState.
        removedItemId = bundle.getLong(INSTANCE_KEY_CURRENT_REMOVED_ID, -1);
    }

    @Override
    public void onSwipe(float alpha) {
        if (currentView != null) {
            // Applies the alpha to the pending row's undo view; nothing happens when no row is
            // pending.
            ViewHelper.setAlpha(currentView.getUndoView(), alpha);
        }
    }

    public void forceDeleteImmediately(){
        if (currentView != null) {
            animateDeletion();
        }
    }
}
