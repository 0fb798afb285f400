package app.animation3;

import app.folder.AppExecutor;

import android.view.animation.Animation;

import app.animation.NoOpAnimationListener;

import mail.widget.ActionDispatchHolder;

import net.daum.android.mail.list.activity.tablet.TableViewManager;

import app.paging.ActionLambda;

/**
 * Reacts only to animation end; the other callbacks come from NoOpAnimationListener.
 */
public final class TableAnimationEndListener extends NoOpAnimationListener {
    public final TableViewManager tableView;

    public TableAnimationEndListener(TableViewManager tableView) {
        this.tableView = tableView;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Order matters: attach the activity (showing any pending snackbar) first, then reset the read fragment, then hand the follow-up
        // action to AppExecutor.
        ActionDispatchHolder.dispatcher.attach(this.tableView.getMailListActivity());
        this.tableView.resetReadFragment();
        AppExecutor.post((Runnable) () -> new ActionLambda(this.tableView, 10).invoke());
    }
}
