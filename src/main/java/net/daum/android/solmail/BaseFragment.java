/*
 * Common base for the app's support fragments. In debug builds each lifecycle callback logs the
 * concrete subclass name, a configuration change re-applies the app language, and a single
 * optional dialog held in a field is dismissed in onStop. It also provides a getContext that falls
 * back to the application instance when the fragment is detached, click tracking that reports its
 * own failures instead of throwing them, and snackbar shortcuts routed through MailSnackbar.
 */
package net.daum.android.solmail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.daum.android.solmail.log.TrackedLogManager;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.widget.MailSnackbar;
import net.daum.mf.common.BuildSettings;

public abstract class BaseFragment extends Fragment {
    private static final String TAG = BaseFragment.class.getSimpleName();
    /**
     * Read once when the class loads, so lifecycle logging cannot be switched on or off at
     * runtime.
     */
    private static final boolean DEBUG = BuildSettings.getInstance().isDebug();
    /**
     * Subclasses assign the dialog, showDialog shows it and dismissDialog clears it, so the
     * fragment tracks one dialog at a time.
     */
    public Dialog dialog;

    /**
     * Uses the runtime class, so the logs name the concrete subclass rather than BaseFragment.
     */
    protected void logLifeCycle(String methodName) {
        if (DEBUG) {
            LogUtils.v(TAG, "LifeCycle [" + getClass().getSimpleName() + "] " + methodName );
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 설정이 바뀌면 언어 정보를 다시 적용한다.
        MailApplication.getInstance().changeLanguage(getContext());

        super.onConfigurationChanged(newConfig);
    }



    /**
     * Dismissal runs after super.onStop so the tracked dialog does not stay open while the
     * fragment is stopped. Once it is cleared, a later showDialog does nothing until a new dialog
     * is assigned.
     */
    @Override
    public void onStop() {
        logLifeCycle("onStop");
        super.onStop();
        dismissDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logLifeCycle("onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logLifeCycle("onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        logLifeCycle("onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        logLifeCycle("onPause");
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        logLifeCycle("onAttach");
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        logLifeCycle("onDetach");
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        logLifeCycle("onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        logLifeCycle("onDestroy");
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        logLifeCycle("onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Always returns an application context rather than the activity: the activity's when the
     * fragment is attached, the application singleton's otherwise.
     */
    @Override
    public Context getContext() {
        return (getActivity() != null) ? getActivity().getApplicationContext() : MailApplication.getInstance().getApplicationContext();
    }

    protected void showDialog() {
        if (dialog != null)
            dialog.show();
    }

    /**
     * The field is cleared only when the dialog was showing, so a dialog that is assigned but
     * hidden stays in place for a later showDialog.
     */
    protected void dismissDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (IllegalArgumentException e) {
            // the dialog's window is already detached; nothing to dismiss
        }
    }

    /**
     * Does nothing while the fragment is detached. Any exception from tracking is logged as a
     * crash report instead of reaching the caller.
     */
    public void sendClick(String click) {

        try {
            if (null != getActivity()) {
                TrackedLogManager.sendClick("MAIN_MANGO", getActivity().getClass().getSimpleName(), click);
            }
        } catch (Exception e) {
            LogUtils.makeCrashReport(TAG, "Tiara_sendClick", e);
        }
    }

    /**
     * Warn variants pass duration 1 and confirm variants pass 0, each with no action label or
     * listener; MailSnackbar decides what those values mean.
     */
    public Snackbar snackbarWarn(int resId){
        return snackbar(getString(resId),null,  1, null);
    }

    public Snackbar snackbarWarn(String text){
        return snackbar(text,null,  1, null);
    }

    /**
     * Spanned overloads pass text.toString(), so any styling spans are dropped.
     */
    public Snackbar snackbarWarn(Spanned text){
        return snackbar(text.toString(),null,  1, null);
    }

    public Snackbar snackbarConfirm(int resId){
        return snackbar(getString(resId),null, 0, null);
    }

    public Snackbar snackbarConfirm(String text){
        return snackbar(text,null, 0, null);
    }

    public Snackbar snackbarConfirm(Spanned text){
        return snackbar(text.toString(),null, 0, null);
    }

    public Snackbar snackbar(Spanned text, String actionLabel, int duration, View.OnClickListener listener){
        return snackbar(text.toString(),actionLabel, duration, listener);
    }
    /**
     * getActivity() is passed on unchanged and is null while the fragment is detached.
     */
    public Snackbar snackbar(String text, String actionLabel, int duration, View.OnClickListener listener){
        return MailSnackbar.getInstance().snackbar(getActivity(), text, actionLabel, duration, listener);
    }
}
