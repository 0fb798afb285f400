/*
 * Drives the app-rating prompt. workConditionExecute counts app launches toward a threshold of 30,
 * and isEnableEvaluate reports when that count is reached and no choice has been recorded. work
 * applies the user's dialog choice: rating or declining ends the prompt for good, while the
 * neutral choice restarts the count. The count and the worked flag live in EnvManager; only the
 * last count time is kept in memory.
 */
package net.daum.android.solmail.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.log.TrackedLogManager;

public class EvaluateUtils {
    /**
     * Launch count at which the prompt becomes eligible; the count stops growing once it reaches
     * this.
     */
    public static final int CONDITION_EXECUTE_CNT = 30;

    /**
     * Zero at process start, so the first call in a process always passes the 3-second gate.
     */
    static long lastWorkTimeMillis;

    public static void workConditionExecute() {
        // Counts only while no choice has been recorded and an account exists, and at most once
        // per 3 seconds, so quick repeated calls add one.
        if (!EnvManager.getInstance().isEvaluateWorked() && AccountManager.getInstance().hasAccount()
                //실행후 3초지나서 cnt 증가시킴
                && System.currentTimeMillis() - lastWorkTimeMillis > 3000) {
            int evaluateExecuteCount = EnvManager.getInstance().getEvaluateExecuteCount();
            if(evaluateExecuteCount < CONDITION_EXECUTE_CNT) {
                EnvManager.getInstance().setEvaluateExecuteCount(++evaluateExecuteCount);
            }

            // The timestamp moves even when the count is already capped, so the log then shows the
            // unchanged value.
            lastWorkTimeMillis = System.currentTimeMillis();
            LogUtils.v("EvaluateUtils", "[evaluation] cnt:" + evaluateExecuteCount);
        } else {
            LogUtils.v("EvaluateUtils", "[evaluation] already processed");
        }
    }

    public static void work(Activity activity, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                markWorked();

                Intent intent = new Intent(Intent.ACTION_VIEW);
                String pkgString = activity.getPackageName();
                //market
                intent.setData(Uri.parse("market://details?id="+ pkgString));
                if(! startIntent(activity, intent)) {
                    //play store
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?reviewId=0&id=" + pkgString));
                    startIntent(activity, intent);
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                markWorked();
                break;
            case DialogInterface.BUTTON_NEUTRAL:
            {
                LogUtils.v("EvaluateUtils", "[evaluation] resetCondition");
                // After a reset to zero, 30 more counted launches are needed before the prompt
                // shows again; the worked flag stays false.
                EnvManager.getInstance().setEvaluateExecuteCount(0);
            }
                break;
        }

        if (which == DialogInterface.BUTTON_POSITIVE) {
            TrackedLogManager.sendEvent("MAIN_MANGO", TrackedLogManager.EventCategory.GENERAL, TrackedLogManager.EventName.EVALUATION, "yes", null);
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            TrackedLogManager.sendEvent("MAIN_MANGO", TrackedLogManager.EventCategory.GENERAL, TrackedLogManager.EventName.EVALUATION, "no", null);
        }  else {
            TrackedLogManager.sendEvent("MAIN_MANGO", TrackedLogManager.EventCategory.GENERAL, TrackedLogManager.EventName.EVALUATION, "again", null);
        }
    }

    public static boolean isEnableEvaluate() {
        if (!EnvManager.getInstance().isEvaluateWorked()) {
            int evaluateExecuteCount = EnvManager.getInstance().getEvaluateExecuteCount();
            LogUtils.v("EvaluateUtils", "[evaluation] check count:" + evaluateExecuteCount);
            // With 29 counts this is false. The 30th counted launch makes it true until a choice
            // is recorded.
            if (evaluateExecuteCount >= EvaluateUtils.CONDITION_EXECUTE_CNT) {
                return true;
            }
        }
        return false;
    }

    public static String getMessage(Context context) {
        return context.getString(R.string.evaluate_start_app);
    }

    private static void markWorked() {
        LogUtils.v("EvaluateUtils", "[evaluation] setWorked");
        EnvManager.getInstance().setEvaluateWorked(true);
    }

    /**
     * Returns false only when no activity can handle the intent; other exceptions propagate.
     */
    private static boolean startIntent(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
