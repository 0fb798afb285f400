/*
 * Serves both as an Rx completion Action and as a result Consumer for account setting work on an
 * AccountSettingAdapter, with kind choosing what each entry point does. In accept, kinds 1 and 3
 * receive a folder count and start a folder sync when it is positive. That sync is subscribed with
 * a new instance of this class as its completion action, so a later run with kind 1 or 2 posts a
 * DeferredAction to the main thread. accept kind 0 shows a loading dialog, while kind 2 and the
 * default show warning snackbars for failures.
 */
package app.setting;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import app.base.ActivityState;
import app.base.BaseAppCompatActivity;
import app.folder.AppExecutor;
import app.folder.RxHelper;
import app.mail.sync5.MailSyncHelper;
import app.mail.util.MailUtils;
import app.notify2.MailNotifier;
import app.services.StartupTasks;
import app.ui.Logger2;
import colorspace.MultiTypeHandler;
import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import mail.widget.ActionDispatchHolder;
import mail.widget.LoadingDialog;

import net.daum.android.mail.MailApplication;
import net.daum.android.mail.R;

public final class AccountSettingCallback implements Action, Consumer<Object> {
    public final AccountSettingAdapter adapter;
    public final int kind;

    public AccountSettingCallback(AccountSettingAdapter adapter, int type) {
        this.kind = type;
        this.adapter = adapter;
    }

    /**
     * Completion side. Kind 0 posts DeferredAction kind 0 only while the context is a
     * BaseAppCompatActivity in the RESUMED state. Kind 1 posts DeferredAction kind 2, and any
     * other kind posts DeferredAction kind 1, both with no lifecycle check.
     */
    public final void run() {
        AccountSettingAdapter adapter;
        switch (this.kind) {
            case 0:
                adapter = this.adapter;
                // When the screen is not resumed the post is skipped rather than queued, so
                // nothing from this call runs when the screen resumes later.
                if ((adapter.context instanceof BaseAppCompatActivity) && ((BaseAppCompatActivity) adapter.context).getLifecycleState() == ActivityState.RESUMED) {
                    WeakReference instanceRef = MailApplication.instance;
                    MailUtils.getApplicationInstance().mainHandler.post(new DeferredAction(adapter, 0));
                    return;
                }
                return;
            case 1:
                adapter = this.adapter;
                AppExecutor.postToMainHandler(new DeferredAction(adapter, 2));
                return;
            default:
                adapter = this.adapter;
                AppExecutor.postToMainHandler(new DeferredAction(adapter, 1));
                return;
        }
    }

    /**
     * The argument is cast according to kind: kinds 1 and 3 expect an Integer and kind 2 a
     * Throwable, so any other type throws ClassCastException. Kind 0 and the default ignore the
     * argument.
     */
    public final void accept(Object result) {
        AccountSettingAdapter adapter;
        MailNotifier notifier;
        switch (this.kind) {
            case 0:
                LoadingDialog.show(this.adapter.context);
                return;
            case 1:
                int val = ((Integer) result).intValue();
                adapter = this.adapter;
                // Zero or a negative count ends here with no sync. A count of 3, for example,
                // schedules a sync for adapter.account whose completion runs kind 1 of run.
                if (val > 0) {
                    RxHelper.INSTANCE.subscribeCompletable(MailSyncHelper.scheduleFolderSync(adapter.account), new AccountSettingCallback(adapter, 1), new MultiTypeHandler(6));
                    return;
                }
                return;
            case 2:
                adapter = this.adapter;
                Throwable th = (Throwable) result;
                // The error is logged with its message before the snackbar appears. The context is
                // cast to Activity, so here it must be one.
                Logger2.error("AccountSettingAdapter", "trashUnreadSelectedFolder " + th.getLocalizedMessage() + " fail", th);
                notifier = ActionDispatchHolder.dispatcher;
                // TYPE_WARN, the type FolderSeenCallback also passes for failure messages.
                notifier.showSnackbar((Activity) adapter.context, adapter.context.getString(R.string.setting_folder_trash_unread_fail), null, MailNotifier.TYPE_WARN, -1, null);
                return;
            case 3:
                int val2 = ((Integer) result).intValue();
                adapter = this.adapter;
                if (val2 > 0) {
                    Completable job = MailSyncHelper.scheduleFolderSync(adapter.account);
                    // Unlike kind 1, the sync completes one second later on
                    // StartupTasks.secondaryTask (as the older adapter waited 1000 ms before its
                    // summary), and its completion runs kind 2.
                    TimeUnit unit = TimeUnit.SECONDS;
                    Scheduler scheduler = StartupTasks.secondaryTask;
                    // unit is a local that was just assigned, so it is never null here. scheduler
                    // is a shared static read once, so a null value fails before anything is
                    // subscribed.
                    if (unit == null) {
                        throw new NullPointerException("unit is null");
                    }
                    if (scheduler == null) {
                        throw new NullPointerException("scheduler is null");
                    }
                    // Kind 2 as the completion reaches the default branch of run, which posts
                    // DeferredAction kind 1.
                    RxHelper.INSTANCE.subscribeCompletable(job.delay(1, unit, scheduler), new AccountSettingCallback(adapter, 2), new MultiTypeHandler(7));
                    return;
                }
                return;
            // Covers kind 4 and up as well as negative kinds, and shows the unread failure warning
            // without looking at the argument.
            default:
                adapter = this.adapter;
                notifier = ActionDispatchHolder.dispatcher;
                notifier.showSnackbar((Activity) adapter.context, adapter.context.getString(R.string.setting_folder_unread_fail), null, MailNotifier.TYPE_WARN, -1, null);
                return;
        }
    }
}
