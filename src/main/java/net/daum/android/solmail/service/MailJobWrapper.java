/*
 * Routes background mail work to the platform scheduler. On Android O and later, each enqueue
 * method builds a JobInfo for MailJobService with a fixed job id and a zero override deadline, so
 * the job may run right away, and passes it to one of the two _schedule helpers. Below O, most of
 * them hand an action string, and for some an account id, to ActivityUtils.startService instead.
 * Job values travel in a PersistableBundle, and methods that also need an Intent payload wrap the
 * same values in a JobWorkItem. Three methods have no pre-O path: two throw and one does nothing.
 */
package net.daum.android.solmail.service;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;
import android.support.annotation.RequiresApi;

import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.LogUtils;

public class MailJobWrapper {

    /**
     * Uses JobScheduler.schedule, which replaces any pending job with the same id, so repeated
     * calls for one job kind collapse into a single pending job instead of queueing.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void _schedule(Context context, JobInfo job) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(job);
    }

    /**
     * Uses JobScheduler.enqueue, which adds the work item to the job with the same id instead of
     * replacing it. Several items, such as pushes for two accounts, can then wait on one job id,
     * and each is delivered as its own Intent. enqueue exists only from API 26, hence the O
     * requirement.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void _schedule(Context context, JobInfo job, JobWorkItem jobWorkItem) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.enqueue(job, jobWorkItem);
    }

    /**
     * Queues push processing for one account. On O+ it is job 2, carrying the id under
     * job_push_param_account_id both in the job extras and in a MAIL_PUSH work Intent. Below O it
     * is a MAIL_PUSH service start with the id.
     */
    public static void enqueuePushWork(Context context, long accountId) {
            LogUtils.i("MailJobWrapper", "enqueuePushWork accountID:" + accountId);
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            PersistableBundle bundle = new PersistableBundle();
            bundle.putLong("job_push_param_account_id", accountId);
            _schedule(context, new JobInfo.Builder(2, new ComponentName(context, MailJobService.class))
                            .setOverrideDeadline(0)
                            .setExtras(bundle)
                            .build()
                    , new JobWorkItem(new Intent("net.daum.android.mail.service.MAIL_PUSH").putExtra("job_push_param_account_id", accountId))
            );
        }
        else {
            ActivityUtils.startService(context, "net.daum.android.mail.service.MAIL_PUSH", accountId);
        }
    }

    /**
     * The int goes into the job extras as job_push_param_init_reason on O+, while the pre-O path
     * drops it and sends only the MAIL_SERVICE action.
     */
    public static void enqueueInitService(Context context, int rescheduleOnly) {
            LogUtils.i("MailJobWrapper", "enqueueInitService reschedule:" + rescheduleOnly);
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            PersistableBundle bundle = new PersistableBundle();
            bundle.putInt("job_push_param_init_reason", rescheduleOnly);
            // Goes through the two-argument _schedule, so a second call made before job 1 runs
            // replaces the pending job instead of adding work.
            _schedule(context, new JobInfo.Builder(1, new ComponentName(context, MailJobService.class))
                            .setOverrideDeadline(0)
                            .setExtras(bundle)
                            .build()
            );
        }
        else {
            ActivityUtils.startService(context, "net.daum.android.mail.service.MAIL_SERVICE");
        }
    }

    /**
     * Job 6 carries no extras, so the receiving side can tell this request only by its job id;
     * below O the reminder-reset action is sent instead.
     */
    public static void enqueueReminderInit(Context context) {
            LogUtils.i("MailJobWrapper", "enqueueReminderInit");
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            _schedule(context, new JobInfo.Builder(6, new ComponentName(context, MailJobService.class))
                    .setOverrideDeadline(0)
                    .build()
            );
        }
        else{
            ActivityUtils.startService(context, "net.daum.android.mail.service.SERVICE_RESET_REMINDER_WHEN_BOOT");
        }
    }

    /**
     * Same shape as enqueuePushWork, but with job 3 and the MAIL_AUTOLOGIN action.
     */
    public static void enqueueAutoLogin(Context context, long accountId) {
            LogUtils.i("MailJobWrapper", "enqueueAutoLogin accountID:" + accountId);
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            PersistableBundle bundle = new PersistableBundle();
            bundle.putLong("job_push_param_account_id", accountId);
            _schedule(context, new JobInfo.Builder(3,  new ComponentName(context, MailJobService.class))
                            .setOverrideDeadline(0)
                            .setExtras(bundle)
                            .build()
                    , new JobWorkItem(new Intent("net.daum.android.mail.service.MAIL_AUTOLOGIN").putExtra("job_push_param_account_id", accountId))
            );
        }
        else {
            ActivityUtils.startService(context, "net.daum.android.mail.service.MAIL_AUTOLOGIN", accountId);
        }
    }

    /**
     * On O+, job 5 has no payload at all.
     */
    public static void enqueueAlarmHandlerTick(Context context) {
        LogUtils.i("MailJobWrapper", "enqueueAlarmHandlerTick");
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            _schedule(context, new JobInfo.Builder(5, new ComponentName(context, MailJobService.class))
                    .setOverrideDeadline(0)
                    .build()
            );
        }
        else{
            // -2 is also the value MailService uses as its default when an intent carries no
            // account id, and MailService skips the account lookup for this INTERVAL action.
            ActivityUtils.startService(context, "net.daum.android.mail.service.INTERVAL", -2L);
        }
    }

    /**
     * Job 4 is delivered as MAIL_RESCHEDULE; MailService handles that action by rescheduling the
     * account's sync and then auto-login.
     */
    public static void enqueueAccountReschedule(Context context, long accountId) {
            LogUtils.i("MailJobWrapper", "enqueueAccountReschedule accountID:" + accountId);
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            PersistableBundle bundle = new PersistableBundle();
            bundle.putLong("job_push_param_account_id", accountId);
            _schedule(context, new JobInfo.Builder(4, new ComponentName(context, MailJobService.class))
                            .setOverrideDeadline(0)
                            .setExtras(bundle)
                            .build()
                    , new JobWorkItem(new Intent("net.daum.android.mail.service.MAIL_RESCHEDULE").putExtra("job_push_param_account_id", accountId))
            );
        }
        else {
            ActivityUtils.startService(context, "net.daum.android.mail.service.MAIL_RESCHEDULE", accountId);
        }
    }

    /**
     * The reminder job uses the plain keys accountId, folderId and messageId in both the bundle
     * and the work Intent, without the job_push_param_ prefix. MailService reads the same plain
     * keys for its REMINDER action.
     */
    public static void enqueueShowReminder(Context context, long accountId, long folderId, long messageId) {
        LogUtils.i("MailJobWrapper", "enqueueShowReminder accountId:"+ accountId +" folderId:"+folderId+" messageId:"+ messageId);
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            PersistableBundle bundle = new PersistableBundle();
            bundle.putLong("accountId",accountId);
            bundle.putLong("folderId",folderId);
            bundle.putLong("messageId",messageId);

            _schedule(context, new JobInfo.Builder(7, new ComponentName(context, MailJobService.class))
                            .setOverrideDeadline(0)
                            .setExtras(bundle)
                            .build()
                    , new JobWorkItem(new Intent("net.daum.android.mail.service.REMINDER").putExtra("accountId", accountId).putExtra("folderId", folderId).putExtra("messageId", messageId))
            );
        }
        else {
             // There is no service fallback here, so below O this always throws and callers have
             // to check the SDK level themselves.
             throw new IllegalArgumentException("not support under Oreo");
        }
    }

    /**
     * Widget sync sends both the account and folder ids as job 8; like the reminder method, it has
     * no pre-O path.
     */
    public static void enqueueWidgetSync(Context context, long acctId, long folderId) {
        LogUtils.i("MailJobWrapper", "enqueueWidgetSync accountId:"+ acctId +" folderId:"+folderId);
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            PersistableBundle bundle = new PersistableBundle();
            bundle.putLong("job_push_param_account_id", acctId);
            bundle.putLong("job_push_param_folder_id", folderId);
            _schedule(context, new JobInfo.Builder(8, new ComponentName(context, MailJobService.class))
                            .setOverrideDeadline(0)
                            .setExtras(bundle)
                            .build()
                    , new JobWorkItem(new Intent("net.daum.android.mail.service.MAIL_SYNC_WIDGET")
                                    .putExtra("job_push_param_account_id", acctId)
                                    .putExtra("job_push_param_folder_id", folderId)
                            )
            );
        }
        else {
            throw new IllegalArgumentException("not support under Oreo");
        }
    }

    /**
     * Interval sync for one account, sent as job 9, or as a MAIL_SYNC service start below O.
     */
    public static void enqueueIntervalSync(Context context, long accountId) {
        LogUtils.i("MailJobWrapper", "enqueueIntervalSync accountId:"+ accountId);
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            PersistableBundle bundle = new PersistableBundle();
            bundle.putLong("job_push_param_account_id",accountId);
            _schedule(context, new JobInfo.Builder(9, new ComponentName(context, MailJobService.class))
                            .setOverrideDeadline(0)
                            .setExtras(bundle)
                            .build()
                    , new JobWorkItem(new Intent("net.daum.android.mail.service.MAIL_SYNC").putExtra("job_push_param_account_id", accountId))
            );
        }
        else {
            ActivityUtils.startService(context, "net.daum.android.mail.service.MAIL_SYNC", accountId);
        }
    }

    /**
     * On older releases this call does nothing and logs nothing.
     */
    public static void enqueueMakeAppForg(Context context) {
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            _schedule(context, new JobInfo.Builder(10, new ComponentName(context, MailJobService.class))
                    .setOverrideDeadline(0)
                    .build()
            );
        }
    }
}
