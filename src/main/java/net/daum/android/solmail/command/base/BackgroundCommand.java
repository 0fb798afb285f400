/*
 * Runs a command's action or undoAction off the main thread and reports the outcome to callbacks
 * on the main thread. An execute or undo call sets isUndo, then subscribeCommand runs
 * preProcessJob and loadInBackground on the mail thread pool. loadInBackground turns any thrown
 * error into a CommandResult holding a MailException or CinnamonException. onLoadFinished then
 * picks the normal or undo callback by isUndo, calls success or failure, shows a maintenance
 * dialog or a snackbar when needed, and calls finish on every path. Set callbacks and params
 * before execute, because the worker reads mParams and onLoadFinished reads the callbacks when
 * they run.
 */
package net.daum.android.solmail.command.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import java.io.IOException;
import java.lang.ref.WeakReference;

import javax.mail.MessagingException;

import net.daum.android.solmail.BaseFragmentActivity;
import net.daum.android.solmail.R;
import net.daum.android.solmail.exception.CinnamonException;
import net.daum.android.solmail.exception.MailException;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MailThreadPool;
import net.daum.android.solmail.util.SerializedUtils;
import net.daum.android.solmail.widget.MailSnackbar;
import net.daum.android.solmail.widget.NewMailDialog;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public abstract class BackgroundCommand<T> implements Command<T> {
    protected final String TAG = "BackgroundCommand";
    /**
     * Chooses between action and undoAction in loadInBackground, and between mCallback and
     * mUndoCallback in onLoadFinished; execute and undo set it just before the job starts.
     */
    protected boolean isUndo = false;
    /**
     * Weak so a running job does not keep the starting activity alive; only getCurrentActivity
     * reads it, for the maintenance dialog.
     */
    private WeakReference<Activity> activityRef = null;

    public BackgroundCommand<T> setCallback(CommandCallback<T> c) {
        mCallback = c;
        return this;
    }

    public BackgroundCommand<T> setUndoCallback(CommandCallback<T> c) {
        mUndoCallback = c;
        return this;
    }

    public BackgroundCommand<T> setParams(Bundle b) {
        mParams = b;
        return this;
    }

    public BackgroundCommand(Context context) {
        this.context = context;
    }

    /**
     * Remembers the activity for dialogs; the loader manager is passed along, but the base
     * execute(LoaderManager) ignores it.
     */
    public void execute(FragmentActivity fa) {
        activityRef = new WeakReference<Activity>(fa);
        execute(fa.getSupportLoaderManager());
    }

    public void execute(Fragment f) {
        if (f.getActivity() != null) {
            activityRef = new WeakReference<Activity>(f.getActivity());
        }
        // Starting the job is wrapped so an IllegalStateException is logged and reported instead
        // of reaching the caller.
        try {
            execute((LoaderManager) null);
        } catch (IllegalStateException e) {
            LogUtils.exception(e);
            LogUtils.makeCrashReport(TAG, "execute error:" + e, e);
        }
    }

    public void execute() {
        execute((LoaderManager) null);
    }

    /**
     * lm is not used; the work always goes through subscribeCommand. DaumAPICommand overrides this
     * to check its account first.
     */
    protected void execute(LoaderManager lm) {
        isUndo = false;
        subscribeCommand();
    }

    public void undo(FragmentActivity fa, CommandCallback<T> c) {
        undo(fa.getSupportLoaderManager(), c);
    }

    public void undo(Fragment f, CommandCallback<T> c) {
        undo(f.getLoaderManager(), c);
    }

    /**
     * A null c keeps the undo callback set earlier.
     */
    protected void undo(LoaderManager lm, CommandCallback<T> c) {
        LogUtils.d(TAG, "undo");
        if (c != null) {
            mUndoCallback = c;
        }
        isUndo = true;
        subscribeCommand();
    }

    // region Rx
    private void subscribeCommand() {
        // The work runs on the mail thread pool, and results are observed on the main thread so
        // callbacks can touch the UI.
        Single.<CommandResult<T>>create(this::runJob)
                .subscribeOn(Schedulers.from(MailThreadPool.getPool()))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnUnsubscribe(this::logUnsubscribe)
                .subscribe(this::handleResult, this::handleFailure);
    }

    /**
     * loadInBackground catches every Throwable itself, so onError is reached mainly by exceptions
     * from preProcessJob.
     */
    private void runJob(SingleSubscriber subscriber) {
        try {
            preProcessJob();
            subscriber.onSuccess(loadInBackground());
        } catch (Exception e) {
            subscriber.onError(e);
        }
    }

    private void logUnsubscribe() {
        LogUtils.v(TAG, "[background command] unsubscribe:" + getClass().getSimpleName());
    }

    private void handleResult(CommandResult<T> result) {
        LogUtils.v(TAG, "[background command] success:" + getClass().getSimpleName());
        onLoadFinished(null, result);
    }

    private void handleFailure(Throwable e) {
        LogUtils.v(TAG, "[background command] error:" + e.getLocalizedMessage() + " "+ getClass().getSimpleName());
        LogUtils.exception(getClass().getSimpleName(), e);
        // Failures outside loadInBackground are wrapped with status 0, so onLoadFinished treats
        // them like any other error result.
        onLoadFinished(null, new CommandResult<T>(null, new MailException(0, e)));
    }
    // endregion

    public CommandResult<T> loadInBackground() {
        try {
            T data = null;
            if (!isUndo) {
                data = action(context, mParams);
            } else {
                data = undoAction(context, mParams);
            }
            return new CommandResult<T>(data, null);
        } catch (Throwable e) {
            // Maps the throwable to an exception with a status: an IOException becomes
            // MailException(999, e), and an OutOfMemoryError becomes status 2001. MailException
            // and CinnamonException pass through unchanged, and anything else gets status 0.
            Exception ret;
            if (e instanceof IOException) {
                ret = new MailException(999, e);
            }
            else if (e instanceof OutOfMemoryError) {
                ret = new MailException(2001, e);
            }
            else if (e instanceof MailException || e instanceof CinnamonException) {
                ret = (Exception) e;
            } else {
                ret = new MailException(0, e);
            }
            return new CommandResult<T>(null, ret);
        }
    }

    /**
     * loader is always null when called from handleResult or handleFailure; only result is read.
     */
    public void onLoadFinished(Loader<CommandResult<T>> loader, CommandResult<T> result) {
        LogUtils.v(TAG, "onLoadFinished:" + result.toString());
        T data = result.getData();
        Exception err = result.getException();
        CommandCallback<T> cb = mCallback;
        // The same isUndo flag that chose undoAction now routes the result to the undo callback.
        if(isUndo)
            cb = mUndoCallback;

        if (err == null) {
            cb.success(data);
        } else {
            // An IOException is replaced by a bare MailException(999), dropping the original cause
            // and message.
            if(err instanceof IOException){
                err = new MailException(999);
            }
            MailException ee = null;
            // For exceptions that are neither MailException nor CinnamonException, status stays 0
            // and ee stays null, so the generic error text is used.
            int status = 0;
            if (err instanceof MailException) {
                ee = (MailException) err;
                status = ee.getStatus();
            } else if (err instanceof CinnamonException) {
                // A CinnamonException is wrapped so its error code becomes the status and
                // getMailMessage can supply the text.
                ee = new MailException(((CinnamonException)err).getErrorCode(), err.getMessage(), err);
                status = ee.getStatus();
            }

            /**
             * 메일 서버 점검 중인 경우
             */
            if(status == 531) {
                // Status 531 skips cb.failure entirely; when no activity is found, nothing is
                // shown and only finish runs.
                if(getCurrentActivity() instanceof Activity) {
                    Activity activity = getCurrentActivity();
                    AlertDialog alert = new NewMailDialog.Builder(activity)
                            .setTitle(R.string.dialog_maintenance_title)
                            .setMessage(R.string.dialog_maintenance_message)
                            .setSubMessage(ee.getMailMessage())
                            .setPositiveButton()
                            .setOnButtonClickListener((dialog, which) -> {
                                dialog.dismiss();
                            })
                            .create();
                    // Only BaseFragmentActivity hosts get the dialog passed to setDialog.
                    if(activity instanceof BaseFragmentActivity) {
                        ((BaseFragmentActivity) (getCurrentActivity())).setDialog(alert);
                    }
                    alert.show();
                }

            } else if (!cb.failure(err)) {
                // Reached when the callback's failure returns false, as the default callbacks do;
                // ee's message is used in place of the generic text when there is one.
                final String PREBUILT_STR = context.getString(R.string.error_temp);
                String msg = PREBUILT_STR;
                if (ee != null) {
                    msg = ee.getMailMessage();
                }

                MailSnackbar.getInstance().snackbar(null, msg, null, 1, null);
            }
        }
        // finish runs on every path, including the maintenance dialog path.
        cb.finish();
        // A forward run is recorded even when the action failed; an undo run is never recorded.
        if (!isUndo && canUndo()) {
            CommandManager.getInstance().setLastCommand(this);
        }
    }

    @Override
    public String getScheme() {
        // Builds a URI from the class name and the serialized params as a query value.
        String param = SerializedUtils.serializeBundle(mParams);
        return "daummail://daum.net/" + getCommandName() + "?param=" + param;
    }

    @Override
    public String getCommandName() {
        return this.getClass().getSimpleName();
    }

    /**
     * Hook that runs on the worker thread before action or undoAction; an exception thrown here
     * goes to handleFailure.
     */
    protected void preProcessJob() throws MessagingException {

    }
    @Override
    public boolean canUndo() {
        return false;
    }

    @Override
    public boolean needProceduralExecution() {
        return false;
    }

    @Override
    public T undoAction(Context context, Bundle params) {
        return null;
    }

    private Activity getCurrentActivity() {
        // instanceof is false for a cleared weak reference, so a collected activity falls back to
        // ActivityUtils.getTopActivity().
        if(activityRef != null && activityRef.get() instanceof Activity) {
           return activityRef.get();
        }
        return ActivityUtils.getTopActivity();
    }


    /**
     * Default callbacks ignore success and inherit a failure that returns false, so an unhandled
     * error still shows a snackbar.
     */
    protected CommandCallback<T> mCallback = new CommandCallback<T>() {
        @Override
        public final void success(T result) {
        }
    };
    protected CommandCallback<T> mUndoCallback = new CommandCallback<T>() {
        @Override
        public final void success(T result) {
        }
    };
    protected Bundle mParams = null;
    private Context context = null;

    protected Context getContext() {
        return context;
    }

}
