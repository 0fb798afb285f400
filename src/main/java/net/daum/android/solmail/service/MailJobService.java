/*
 * Runs the mail app's background work as JobScheduler jobs, choosing by job id what onStartJob
 * does: push handling, auto login, sync scheduling, interval ticks, reminders and widget or full
 * sync. Jobs that carry queued work items go through processWorkItems, which counts each item up
 * in a shared finishCount. Each item counts down once through postFinishCheck, either right away
 * when its handler returns true or later from its own completion callback. When
 * checkProcessingFinished brings the count to zero, it sends a message whose what is the event id
 * to MessageHandler, which calls finishJob and so jobFinished. onStopJob cancels that message
 * using the event id stored in the job extras.
 */
package net.daum.android.solmail.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.app.job.JobWorkItem;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.db.ReminderDAO;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.push.PushManager;
import net.daum.android.solmail.service.alarm.AlarmHandler;
import net.daum.android.solmail.service.module.AutoLogin;
import net.daum.android.solmail.service.module.ICompleteCallback;
import net.daum.android.solmail.service.module.MailAppNotifyAlive;
import net.daum.android.solmail.service.module.MailIntervalProcess;
import net.daum.android.solmail.service.module.PushProcesser;
import net.daum.android.solmail.service.reminder.ReminderManager;
import net.daum.android.solmail.service.reminder.ReminderModel;
import net.daum.android.solmail.uiSync.MailSyncHandler;
import net.daum.android.solmail.util.FileLogUtil;
import net.daum.android.solmail.util.LogUtils;
import net.daum.mf.common.BuildSettings;

/*
 * JobScheduler 기반 메일 서비스.
 * job id 별로 push, auto login, 동기화, reminder 등의 작업을 처리하고
 * 작업이 끝나면 handler 를 통해 jobFinished 를 호출한다.
 */
@TargetApi(21)
public class MailJobService extends JobService implements IMailService
{
    ArrayList<IMailCallback> callbacks = new ArrayList<>();
    /**
     * Created in onCreate on the thread that runs the service callbacks. It queues both the
     * delayed finish checks and the finish messages, keyed by event id.
     */
    MessageHandler handler;

    /**
     * Intent extra keys read from each JobWorkItem; an account id of -2 means the extra was
     * absent.
     */
    public static final String JOB_PUSH_PARAM_ACCOUND_ID = "job_push_param_account_id";
    public static final String JOB_PUSH_PARAM_FOLDER_ID = "job_push_param_folder_id";

    /**
     * Extra read by job 1; reason 0 (boot) also initializes push, and reason 1 (Wi-Fi) is passed
     * on to each account's sync scheduling.
     */
    public static final String JOB_PUSH_PARAM_INIT_REASON = "job_push_param_init_reason";
    public static final int SERVICE_INIT_REASON_WIFI = 1;
    public static final int SERVICE_INIT_REASON_BOOT = 0;

    /**
     * Maps job ids to names used only in log lines; an id outside 1..10 logs as null and is
     * rejected by onStartJob.
     */
    static final HashMap jobNames = new HashMap<Integer, String>();

    static
    {
        jobNames.put(1, "JOB_INIT");
        jobNames.put(2, "JOB_PUSH");
        jobNames.put(3, "JOB_AUTOLOGIN");
        jobNames.put(4, "JOB_ACCOUNT_SYNC_SCHEDULE");
        jobNames.put(5, "JOB_COMMON_INTERVAL");
        jobNames.put(6, "JOB_REMINDER_INIT");
        jobNames.put(7, "JOB_SHOW_REMINDER");
        jobNames.put(8, "JOB_SYNC_WIDGET");
        jobNames.put(9, "JOB_INTERVAL_SYNC");
        jobNames.put(10, "JOB_APP_MAKE_FOREGROUND_STATUS");
    }

    AutoLogin autoLogin;
    MailAppNotifyAlive mailAppNotifyAlive;

    /**
     * Shared across instances, and incrementAndGet means the first event id handed out is 2. Event
     * ids become Message.what values, so -1 is used only in logs for jobs that finish without the
     * handler.
     */
    static AtomicInteger eventIdCounter = new AtomicInteger(1);

    /**
     * Carries the event id into an anonymous completion callback so onComplete can pass it to
     * finishJob.
     */
    abstract class EventCompleteCallback implements ICompleteCallback
    {
        protected int eventId;

        public EventCompleteCallback(int eventId)
        {
            this.eventId = eventId;
        }

    }

    /**
     * Receives the finish message sent by checkProcessingFinished: what is the event id and obj is
     * the JobParameters to finish.
     */
    final class MessageHandler extends Handler
    {
        @Override
        public final void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Messages without JobParameters, including any other message sent to this handler,
            // are ignored and finish nothing.
            if (msg.obj == null || !(msg.obj instanceof JobParameters)) return;

            // Moves the alive notifier back to background before the job ends, undoing the
            // checkAlive calls made by jobs 9 and 10.
            mailAppNotifyAlive.goBackground();
            finishJob((JobParameters)msg.obj, msg.what);
        }
    }


    @Override
    public void onCreate()
    {
        super.onCreate();
        // Below API 26 the work-item jobs cannot run. Debug builds crash here, while release
        // builds only file a crash report and continue creating the service.
        if (Build.VERSION.SDK_INT < 26)
        {
            if (BuildSettings.getInstance().isDebug()) throw new IllegalArgumentException("Not Support Oreo");
            LogUtils.makeCrashReport("Service Run Error", new IllegalArgumentException("Not Support Oreo"));
        }

        LogUtils.i("MailJobService", "[jobService] onCreate");
        // Must exist before any job starts, since postFinishCheck and onStopJob use it.
        handler = new MailJobService.MessageHandler();

        AlarmHandler.getInstance().refreshInterval();
        mailAppNotifyAlive = new MailAppNotifyAlive(this);
        autoLogin = new AutoLogin(this);

        AccountManager.getInstance().checkRemovedAccount(null);
        // Paired with the removal in onDestroy, using the same listener instance returned by
        // AccountManager.
        android.accounts.AccountManager.get(this).addOnAccountsUpdatedListener(AccountManager.getInstance().getAccountUpdateListener(), null, false);
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();

        LogUtils.i("MailJobService", "[jobService] onDestroy");
        callbacks.clear();

        mailAppNotifyAlive.goBackground();
        FileLogUtil.getInstance().flush();
        android.accounts.AccountManager.get(this).removeOnAccountsUpdatedListener(AccountManager.getInstance().getAccountUpdateListener());
    }

    /**
     * 후처리에 따라 reschedule 호출한다.
     */
    private void finishJob(JobParameters jobParams, int eventId)
    {
        // The API level is checked first so dequeueWork is never called below 26. If another work
        // item can be dequeued, it is taken from the queue here, and finishing asks the scheduler
        // to reschedule.
        boolean isWorkItemExist = (Build.VERSION.SDK_INT >= 26 && dequeueWorkItem(jobParams) != null);
        if (isWorkItemExist)
            LogUtils.i("MailJobService", "[jobService] " + jobNames.get(jobParams.getJobId()) + " finishJob called reschedule eventID:" + eventId);
        else
            LogUtils.i("MailJobService", "[jobService] " + jobNames.get(jobParams.getJobId()) + " finishJob called  eventID:" + eventId);

        // The second argument is wantsReschedule, true only when an extra work item was found
        // above.
        jobFinished(jobParams, isWorkItemExist);
    }

    /**
     * Any exception from dequeueWork is logged and turned into null, so callers treat it as an
     * empty queue and stop looping.
     */
    @TargetApi(26)
    private static JobWorkItem dequeueWorkItem(JobParameters jobParams)
    {
        JobWorkItem item = null;
        try
        {
            item = jobParams.dequeueWork();
        }
        catch (Exception e)
        {
            LogUtils.exception(e);
        }
        return item;
    }

    /**
     * Handles one work item: return true when the item is fully handled before returning, or false
     * when its own callback will later call postFinishCheck exactly once.
     */
    interface IProcessWorkItem
    {
        boolean processJob(int eventId, AtomicInteger finishCount, JobWorkItem workItem);
    }


    @RequiresApi(api = Build.VERSION_CODES.O)
    private boolean processWorkItems(JobParameters parameters, @NonNull IProcessWorkItem processFunction)
    {
        // param 에 callback 을 파라미터로 받아서 호출하므로 반듯이 개수가 일치해야 한다.
        // 이 개수를 처리완료후 processingFinish 에서 처리한다.
        AtomicInteger finishCount = new AtomicInteger(0);

        // All items dequeued in this call share one event id and one finishCount, so the job
        // finishes only after every item counted up below has counted down again.
        JobWorkItem item = dequeueWorkItem(parameters);
        int eventId = eventIdCounter.incrementAndGet();

        // Stays true only if every item finished synchronously; an empty queue returns true.
        boolean isJobCompleted = true;

        while (item != null)
        {
            boolean hasProcess = false;
            try
            {
                // A thrown exception counts as handled, so the item still counts down and cannot
                // hold the job open.
                hasProcess = processFunction.processJob(eventId, finishCount, item);
            }
            catch (Throwable w)
            {
                hasProcess = true;
                LogUtils.exception(w);
            }
            finally
            {
                // Counts up once per item. The matching count-down happens in
                // checkProcessingFinished, which is reached through postFinishCheck.
                finishCount.incrementAndGet();

                // The check is posted with a delay on the handler's thread, so while this loop is
                // on that thread the count keeps rising before anything counts down. For example,
                // with two synchronous items the count goes to 2, then the two checks bring it to
                // 1 and then 0.
                if (hasProcess)
                    postFinishCheck(finishCount, eventId, parameters, item);

                isJobCompleted &= hasProcess;
            }

            // Keeps draining the queue, so items enqueued while the job runs are picked up here as
            // well.
            item = dequeueWorkItem(parameters);
        }

        return isJobCompleted;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void postFinishCheck(AtomicInteger finishCount, int eventId, JobParameters parameters, JobWorkItem item)
    {
        // Stores the latest event id in the job extras so onStopJob can remove the pending finish
        // message for this job.
        if (parameters.getExtras() != null) parameters.getExtras().putInt("jobscheduler_finish_event_id", eventId);
        // The 100 ms delay lets the dequeue loop finish counting up before this check counts down.
        handler.postDelayed(() -> checkProcessingFinished(finishCount, eventId, parameters, item), 100);
    }


    /**
     * Every handled case returns true, meaning the job stays running until jobFinished is called.
     * The case order does not matter because each case ends in a break or a throw.
     */
    @Override
    public boolean onStartJob(JobParameters jobParams)
    {
        boolean retVal = false;

        LogUtils.i("MailJobService", "========== [jobService] " + jobNames.get(jobParams.getJobId()) + " start");
        switch (jobParams.getJobId())
        {
            case 10:
                mailAppNotifyAlive.checkAlive();
                // Finishes after 2 seconds through the application handler rather than this
                // service's handler, so onStopJob's removeMessages does not cancel it.
                MailApplication.getInstance().getApplicationHandler().postDelayed(() -> finishPendingJob(jobParams), 2000);
                retVal = true;
                break;

            case 6:
                LogUtils.i("MailJobService", "[jobService] " + jobNames.get(jobParams.getJobId()));
                ReminderManager.getInstance().initReminder(this);
                // Reminder setup runs inline, so the job is finished before returning; -1 is only
                // logged.
                finishJob(jobParams, -1);
                retVal = true;
                break;

            case 7:
                if (Build.VERSION.SDK_INT < 26)
                    throw new IllegalArgumentException("[jobService] not support version job:" + jobNames.get(jobParams.getJobId()));

                // Several cases repeat this pattern, wrapping a per-item handler as an
                // IProcessWorkItem. The boolean result is not used, because finishing is driven by
                // the posted checks.
                processWorkItems(jobParams, (eventId, finishCount, item) -> showReminderJob(jobParams, eventId, finishCount, item));
                retVal = true;
                break;

            case 1:
                // getExtras is used without a null check here; a missing key gives -1, which
                // matches neither boot nor Wi-Fi.
                int reason = jobParams.getExtras().getInt(JOB_PUSH_PARAM_INIT_REASON, -1);
                LogUtils.i("MailJobService", "[jobService] " + jobNames.get(jobParams.getJobId()) + " reason:" + reason);
                if (reason == SERVICE_INIT_REASON_BOOT)
                {
                    PushManager.getInstance().initialize();
                }

                AlarmHandler.getInstance().refreshInterval();
                autoLogin.autoLoginReschedule();

                for (Account account : AccountManager.getInstance().getAccounts())
                {
                    // The third argument is true only when the init was triggered by Wi-Fi.
                    account.scheduleSyncInterval(this, null, reason == SERVICE_INIT_REASON_WIFI);
                }

                finishJob(jobParams, -1);
                retVal = true;
                break;

            case 8:
                if (Build.VERSION.SDK_INT < 26)
                    throw new IllegalArgumentException("[jobService] not support version job:" + jobNames.get(jobParams.getJobId()));

                processWorkItems(jobParams, (eventId, finishCount, item) -> widgetSyncJob(jobParams, eventId, finishCount, item));
                retVal = true;
                break;


            case 4:
                if (Build.VERSION.SDK_INT < 26)
                    throw new IllegalArgumentException("[jobService] not support version job:" + jobNames.get(jobParams.getJobId()));

                processWorkItems(jobParams, (eventId, finishCount, item) -> syncAccountIntervalJob(jobParams, eventId, finishCount, item));
                retVal = true;
                break;

            case 9:
                if (Build.VERSION.SDK_INT < 26)
                    throw new IllegalArgumentException("[jobService] not support version job:" + jobNames.get(jobParams.getJobId()));

                mailAppNotifyAlive.checkAlive();
                processWorkItems(jobParams, (eventId, finishCount, item) -> allSyncJob(jobParams, eventId, finishCount, item));
                retVal = true;
                break;

            case 2:
                if (Build.VERSION.SDK_INT < 26)
                    throw new IllegalArgumentException("[jobService] not support version job:" + jobNames.get(jobParams.getJobId()));

                processWorkItems(jobParams, (eventId, finishCount, item) -> processPushJob(jobParams, eventId, finishCount, item) );
                retVal = true;
                break;

            case 5:
                int eventId = eventIdCounter.incrementAndGet();
                LogUtils.i("MailJobService", "[jobService] " + jobNames.get(jobParams.getJobId()) + " eventID:" + eventId);
                mailAppNotifyAlive.checkAlive();
                // The tick runs the interval process with this service as the callback target, and
                // the job finishes only when onComplete fires.
                AlarmHandler.getInstance().tick(new MailIntervalProcess(this, this), new EventCompleteCallback(eventId)
                {
                    @Override
                    public final void onComplete()
                    {
                        finishJob(jobParams, eventId);
                    }
                });

                retVal = true;
                break;

            case 3:
                if (Build.VERSION.SDK_INT < 26)
                    throw new IllegalArgumentException("[jobService] not support version job:" + jobNames.get(jobParams.getJobId()));

                processWorkItems(jobParams, (id, finishCount, item) -> processAutoLoginJob(jobParams, id, finishCount, item) );
                retVal = true;
                break;

            // An unknown job id crashes the service start instead of returning false.
            default:
                throw new IllegalArgumentException("missing job id:" + jobParams.getJobId());
        }

        return retVal;
    }

    /**
     * support version : 26
     */
    @TargetApi(26)
    private boolean processPushJob(JobParameters jobParams, int eventId, AtomicInteger finishCount, JobWorkItem item)
    {
        // -2 is the missing-extra sentinel; a missing or unknown account returns true so the item
        // counts down immediately.
        long accountId = item.getIntent().getLongExtra(JOB_PUSH_PARAM_ACCOUND_ID, -2);
        LogUtils.i("MailJobService", "[jobService] " + jobNames.get(jobParams.getJobId()) + " accountId:" + accountId);

        if (accountId == -2 || AccountManager.getInstance().getAccount(accountId) == null) return true;

        // Returns false because the push result arrives later; the callback then posts this item's
        // finish check.
        PushProcesser.getInstance().processPush(accountId, MailJobService.this, () -> onPushProcessed(finishCount, eventId, jobParams, item));
        return false;
    }

    private void onPushProcessed(AtomicInteger finishCount, int eventId, JobParameters jobParams, JobWorkItem item)
    {
        postFinishCheck(finishCount, eventId, jobParams, item);
    }

    /**
     * support version : 26
     */
    @TargetApi(26)
    private boolean processAutoLoginJob(JobParameters jobParams, int eventId, AtomicInteger finishCount, JobWorkItem item)
    {
        long accountId = item.getIntent().getLongExtra(JOB_PUSH_PARAM_ACCOUND_ID, -2);
        LogUtils.i("MailJobService", "[jobService] " + jobNames.get(jobParams.getJobId()) + " accountId:" + accountId);

        // The account may have been removed since the alarm was set. In that case its auto-login
        // alarm is cancelled and the remaining schedule rebuilt, and the item counts as done.
        if (accountId == -2) return true;

        Account account = AccountManager.getInstance().getAccount(accountId);
        if (account == null)
        {
            autoLogin.cancelAutoLoginAlram(accountId);
            autoLogin.autoLoginReschedule();
            return true;
        }

        autoLogin.processAutoLogin(account, () -> onAutoLoginProcessed(finishCount, eventId, jobParams, item));
        return false;
    }

    private void onAutoLoginProcessed(AtomicInteger finishCount, int eventId, JobParameters jobParams, JobWorkItem item)
    {
        postFinishCheck(finishCount, eventId, jobParams, item);
    }

    /**
     * support version : 26
     */
    @TargetApi(26)
    private boolean syncAccountIntervalJob(JobParameters jobParams, int eventId, AtomicInteger finishCount, JobWorkItem item)
    {
        long accountId = item.getIntent().getLongExtra(JOB_PUSH_PARAM_ACCOUND_ID, -2);
        LogUtils.i("MailJobService", "[jobService] " + jobNames.get(jobParams.getJobId()) + " accountId:" + accountId);

        // Only reschedules and does no network work, so every path returns true.
        if (accountId == -2) return true;
        Account account = AccountManager.getInstance().getAccount(accountId);
        if (account != null)
        {
            account.scheduleSyncInterval(this, null);
            autoLogin.autoLoginReschedule(account);
        }
        return true;
    }

    /**
     * support version : 26
     */
    @TargetApi(26)
    private boolean showReminderJob(JobParameters jobParams, int eventId, AtomicInteger finishCount, JobWorkItem item)
    {
        // Uses different extra keys from the other jobs; the DAO gets -2/-1 defaults when extras
        // are missing, and a null model simply shows nothing.
        long accountId = item.getIntent().getLongExtra("accountId", -2);
        long folderId = item.getIntent().getLongExtra("folderId", -1);
        long messageId = item.getIntent().getLongExtra("messageId", -1);

        ReminderModel model = ReminderDAO.getInstance().getCurrentModel(this, accountId, folderId, messageId);
        LogUtils.i("MailJobService", "[jobService] " + jobNames.get(jobParams.getJobId()) + " accoundID:" + accountId + " msgID:" + messageId + " model:" + model);

        if (model != null)
            ReminderManager.getInstance().showReminder(this, model);
        return true;
    }


    /**
     * support version : 26
     */
    @TargetApi(26)
    private boolean widgetSyncJob(JobParameters jobParams, int eventId, AtomicInteger finishCount, JobWorkItem item)
    {
        long accountId = item.getIntent().getLongExtra(JOB_PUSH_PARAM_ACCOUND_ID, -2);
        long folderId = item.getIntent().getLongExtra(JOB_PUSH_PARAM_FOLDER_ID, -1);
        LogUtils.i("MailJobService", "[jobService] " + jobNames.get(jobParams.getJobId()) + " accountId:" + accountId + " folderId:" + folderId);

        // Unknown accounts finish the item at once. Otherwise the sync callback below may be
        // called with several messages, and only what == 2 completes the item.
        if (accountId == -2 || AccountManager.getInstance().getAccount(accountId) == null) return true;

        MailSyncHandler.getInstance().requestWidgetSync(accountId, folderId, this, (msg) -> onWidgetSyncMessage(finishCount, eventId, jobParams, item, msg));
        return false;
    }

    private void onWidgetSyncMessage(AtomicInteger finishCount, int eventId, JobParameters jobParams, JobWorkItem item, Message msg)
    {
        // Other message codes from the sync are progress and do not count down.
        switch (msg.what)
        {
            case 2:
                postFinishCheck(finishCount, eventId, jobParams, item);
                break;
        }
    }


    /**
     * support version : 26
     */
    @TargetApi(26)
    private boolean allSyncJob(JobParameters jobParams, int eventId, AtomicInteger finishCount, JobWorkItem item)
    {
        long accountId = item.getIntent().getLongExtra(JOB_PUSH_PARAM_ACCOUND_ID, -2);
        LogUtils.i("MailJobService", "[jobService] " + jobNames.get(jobParams.getJobId())  + " accountId:" + accountId + " eventId:" + eventId + " workItemCount:" + item.getDeliveryCount());

        // Returns true when there is no id or no account, and false only when a sync was actually
        // requested.
        if (accountId != -2)
        {
            Account account = AccountManager.getInstance().getAccount(accountId);
            if (account != null)
            {
                MailSyncHandler.getInstance().requestAllSync(account, this, (msg) -> onAllSyncMessage(finishCount, eventId, jobParams, item, msg));
                return false;
            }
        }
        return true;
    }

    private void onAllSyncMessage(AtomicInteger finishCount, int eventId, JobParameters jobParams, JobWorkItem item, Message msg)
    {
        switch (msg.what)
        {
            case 2:
                postFinishCheck(finishCount, eventId, jobParams, item);
                break;
        }
    }


    private void finishPendingJob(JobParameters jobParams)
    {
        finishJob(jobParams, -1);
    }

    /**
     * Returning true asks the scheduler to retry the job. A missing extra reads as 0, so
     * removeMessages(0) matches no event id from eventIdCounter.
     */
    @Override
    public boolean onStopJob(JobParameters jobParams)
    {
        LogUtils.i("MailJobService", "onStopJob " + jobNames.get(jobParams.getJobId()));
        if (jobParams != null && jobParams.getExtras() != null)
        {
            int finishEventId = jobParams.getExtras().getInt("jobscheduler_finish_event_id");
            LogUtils.i("MailJobService", "onStopJob remove event:" + finishEventId);
            handler.removeMessages(finishEventId);
        }
        return true;
    }


    /**
     * message handler
     */
    @Override
    public void performCallback(Message msg)
    {
        // These codes only add a warning log; every message, logged or not, is then forwarded to
        // the global mail service listeners.
        switch (msg.what)
        {
            case 2:
            case 205:
            case 513:
            case 515:
            case 520:
                LogUtils.w("MailSyncHandler", "sync over accountID:" + msg.getData().get("accountId") + " what:" + msg.what);
                break;
        }


        // 처리 완료후 mailService 에 broadcast 한다.
        MailApplication.getInstance().getMailServiceConnector().propagateGlobalEvent(msg);
    }

    /**
     * Runs once per work item on the handler's thread and counts that item down.
     */
    private void checkProcessingFinished(AtomicInteger finishCount, int eventId, JobParameters jobParams, JobWorkItem workItem)
    {
        finishCount.decrementAndGet();
        // A zero count sends the finish message at once. Any earlier 30-second fallback for the
        // same event is removed first, so only one finish message stays queued.
        if (finishCount.get() == 0)
        {
            LogUtils.i("MailJobService", "[jobService] " + jobNames.get(jobParams.getJobId()) + " processingFinish eventID:" + eventId + " finishCount " + finishCount.get());
            handler.removeMessages(eventId);
            handler.sendMessage(handler.obtainMessage(eventId, jobParams));
        }
        else
        {
            LogUtils.i("MailJobService", "[jobService] " + jobNames.get(jobParams.getJobId()) + " processingFinish eventID:" + eventId + " finishCount delayed " + finishCount.get());
            // Replaces the previous fallback, so the 30-second wait restarts with each item that
            // completes.
            handler.removeMessages(eventId);
            // 남은 작업이 30초 내에 끝나지 않으면 이 메시지로 finishJob 을 호출한다.
            handler.sendMessageDelayed(handler.obtainMessage(eventId, jobParams), 30000L);
        }

        try
        {
            // Marks this item complete with the scheduler whether or not the whole job has
            // finished; failures are only logged.
            jobParams.completeWork(workItem);
        }
        catch (Exception e)
        {
            LogUtils.exception("processingFinish workItem:" + workItem, e);
        }
    }

}
