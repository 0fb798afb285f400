/*
 * Runs one action from the test screen, chosen by step. Step 0 queues a full sync and step 2
 * reschedules interval sync with replace, each for the selected account or, when none is selected,
 * for every account. Steps 1 and 3 walk the log file through LogFileWriter.lock.forEachLine, hand
 * the gathered results to the main thread and dismiss the LoadingDialog. Step 4 starts a login
 * data request and posts a new task with step 5, and any other step refreshes the activity's
 * state.
 */
package app.testlog;

import account.AccountManager2;

import app.folder.AppExecutor;
import app.folder.AppUtils;
import app.log.LogFileWriter;
import app.mail.util.MailUtils;
import app.media.MailBackgroundWork;

import mail.sync4.MailHelper;
import mail.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.logger.test.TestActivity;

import task.dispatch.DispatchRunnable;

/**
 * Runs one of the test screen's sync and log-analysis actions, selected by step.
 */
public final class IntervalSyncTask implements Runnable
{
    public final TestActivity activity;

    /**
     * Values 0 to 4 pick a branch in run; 5, as posted by step 4, and any other value fall through
     * to refreshTestState.
     */
    public final int step;

    public IntervalSyncTask(TestActivity activity, int step)
    {
        this.step = step;
        this.activity = activity;
    }
    @Override
    public void run()
    {
        int step = this.step;
        TestActivity activity = this.activity;
        if (step != 0) {
            if (step != 1) {
                if (step != 2) {
                    if (step != 3) {
                        if (step != 4) {
                            int defaultIndex = TestActivity.DEFAULT_INDEX;
                            activity.refreshTestState();
                        }
                        else {
                            int defaultIndex2 = TestActivity.DEFAULT_INDEX;
                            activity.getClass();
                            // The login request goes to AppExecutor wrapped by
                            // AppUtils.runIgnoringException. The follow-up below is posted right
                            // after it is queued; this code does not wait for the request first.
                            AppExecutor.execute((Runnable) () -> AppUtils.runIgnoringException(new SyncStartRunnable(activity)));
                            AppExecutor.postToMainHandler(new IntervalSyncTask(activity, 5));
                        }
                    }
                    else {
                        int defaultIndex3 = TestActivity.DEFAULT_INDEX;
                        activity.getClass();
                        // ViolationCounter fills this tag-to-timestamps map while the log is read,
                        // then DispatchRunnable with code 16 carries it to the main thread.
                        HashMap timestampsByTag = new HashMap();
                        ViolationCounter lambda = new ViolationCounter(timestampsByTag);
                        LogFileWriter.lock.forEachLine(true, lambda);
                        AppExecutor.runOnMainThread(new DispatchRunnable(16, activity, timestampsByTag));
                        // Dismissed after the hand-off, whatever the scan found.
                        LoadingDialog.dismissSafely();
                    }
                }
                else {
                    int defaultIndex4 = TestActivity.DEFAULT_INDEX;
                    MailHelper.makeToast("3초 뒤 scheduleIntervalSync " + activity.getAccount() + " replace 호출").show();
                    // A selected account is rescheduled alone. Otherwise each account gets its own
                    // toast and reschedule, so an empty account list shows nothing beyond the
                    // first toast.
                    if (activity.getAccount() != null) {
                        MailHelper.makeToast("RE scheduleIntervalSync " + activity.getAccount().getDisplayName() + " replace 호출").show();
                        MailBackgroundWork.scheduleIntervalSync(activity.getAccount(), true);
                    }
                    else {
                        Pattern pattern1 = AccountManager2.EMAIL_PLUS_PATTERN;
                        Iterator iterator = MailUtils.getAccountManager().getAccounts().iterator();
                        while (iterator.hasNext()) {
                            Account account = (Account)iterator.next();
                            MailHelper.makeToast("RE scheduleIntervalSync (전체계정) replace 호출").show();
                            MailBackgroundWork.scheduleIntervalSync(account, true);
                        }
                    }
                }
            }
            else {
                int defaultIndex5 = TestActivity.DEFAULT_INDEX;
                activity.getClass();
                Pattern pattern2 = AccountManager2.EMAIL_PLUS_PATTERN;
                List accounts = MailUtils.getAccountManager().getAccounts();
                HashMap timestampsByTag2 = new HashMap();
                ArrayList mailCrashLogs = new ArrayList();
                ArrayList delayedLogs = new ArrayList();
                ArrayList accountLogs = new ArrayList();
                // Every counter starts at zero so the report reflects only this pass over the log.
                PushStats pushStats = new PushStats();
                pushStats.gcmCount = 0;
                pushStats.pushedCount = 0;
                pushStats.ignoreKeywordCount = 0;
                pushStats.ignoreFolderCount = 0;
                pushStats.confirmPushCount = 0;
                pushStats.newMailCount = 0;
                pushStats.duplicationCount = 0;
                pushStats.badUserCount = 0;
                pushStats.newTokenCount = 0;
                // The analyzer adds to these lists, the map and pushStats for each log line. After
                // forEachLine returns, PushReportTask receives all of them on the main thread.
                SyncLogAnalyzer analyzer = new SyncLogAnalyzer(activity, accounts, timestampsByTag2, accountLogs, mailCrashLogs, delayedLogs, pushStats);
                LogFileWriter.lock.forEachLine(true, analyzer);
                AppExecutor.runOnMainThread(new PushReportTask(activity, pushStats, timestampsByTag2, delayedLogs, accountLogs, mailCrashLogs));
                LoadingDialog.dismissSafely();
            }
        }
        else if (activity.getAccount() != null) {
            MailHelper.makeToast("Interval 동기화 시작 account:" + activity.getAccount().getDisplayName()).show();
            MailBackgroundWork.enqueueAllSync(activity.getAccount(), true);
        }
        else {
            MailHelper.makeToast("Interval 동기화 시작 전체계정").show();
            Pattern pattern2 = AccountManager2.EMAIL_PLUS_PATTERN;
            Iterator iterator2 = MailUtils.getAccountManager().getAccounts().iterator();
            while (iterator2.hasNext()) {
                Account account3 = (Account)iterator2.next();
                MailBackgroundWork.enqueueAllSync(account3, true);
            }
        }
    }
}
