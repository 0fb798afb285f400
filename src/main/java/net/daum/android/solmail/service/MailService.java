/*
 * Runs the pre-Oreo mail background service. onCreate wires the interval processor into
 * AlarmHandler, schedules every account's sync, and starts account-change handling, push handling
 * and auto-login. onStartCommand then dispatches each incoming Intent by its action string to
 * those collaborators; the long extra accountId defaults to -2 when absent, and several branches
 * do nothing for that value. Sync results come back through performCallback, which forwards every
 * message to MailServiceConnector, and onDestroy sets a one-shot alarm that starts the service
 * again five seconds later.
 */
package net.daum.android.solmail.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.db.ReminderDAO;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.push.PushManager;
import net.daum.android.solmail.service.alarm.AlarmHandler;
import net.daum.android.solmail.service.module.AutoLogin;
import net.daum.android.solmail.service.module.MailAppNotifyAlive;
import net.daum.android.solmail.service.module.MailIntervalProcess;
import net.daum.android.solmail.service.module.PushProcesser;
import net.daum.android.solmail.service.reminder.ReminderManager;
import net.daum.android.solmail.service.reminder.ReminderModel;
import net.daum.android.solmail.uiSync.MailSyncHandler;
import net.daum.android.solmail.util.FileLogUtil;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.mf.common.BuildSettings;

public class MailService extends Service implements IMailService {
    private static String logTag = "MailService";
    /**
     * Extra holding the elapsedRealtime at which onDestroy built the restart intent;
     * onStartCommand prints it so a restart can be matched to its alarm.
     */
    private static String debugIntentTimeExtra = "debug_intent_time";
    private AutoLogin autoLogin;
    private MailAppNotifyAlive appNotifyAlive;

    /**
     * Created only below O in onCreate and cleared in onDestroy, so it is null otherwise.
     */
    private DeviceIdleObserver deviceIdleObserver = null;

    private MailServiceBinder binder = new MailServiceBinder();
    private Handler handler = new Handler();

    public class MailServiceBinder extends Binder {
    }

    private MailIntervalProcess intervalProcess;

    @Override
    public void onCreate() {
        LogUtils.w(logTag, "[Service] Mail Service onCreate()");

        // In debug builds this throws. In release builds it files a crash report and returns, so
        // none of the setup steps below are run.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (BuildSettings.getInstance().isDebug())
                throw new IllegalArgumentException("Not Support Oreo");
            else
                LogUtils.makeCrashReport("Service Run Error", new IllegalArgumentException("Not Support Oreo"));
            return;
        }

        if( Build.VERSION.SDK_INT<Build.VERSION_CODES.O) {
            deviceIdleObserver = new DeviceIdleObserver(this, this);
            deviceIdleObserver.observe();
        }

        // Must be created before the next steps, because both the listener registration and
        // scheduleAllAccountSyncs hand it out.
        intervalProcess = new MailIntervalProcess(this, this);

        AlarmHandler.getInstance().refreshInterval();
        AlarmHandler.getInstance().registerListener(intervalProcess);

        scheduleAllAccountSyncs();

        AccountManager am = AccountManager.getInstance();
        am.checkRemovedAccount(null);

        // The null handler means callbacks arrive on the main thread, and false means the listener
        // is not called right away. onDestroy removes this same listener.
        android.accounts.AccountManager.get(this).addOnAccountsUpdatedListener(
                AccountManager.getInstance().getAccountUpdateListener(), null, false);


        PushManager.getInstance().initialize();

        appNotifyAlive = new MailAppNotifyAlive(this);
        autoLogin = new AutoLogin(this);

        // autoLogin must be built before this call; appNotifyAlive is built first because
        // onStartCommand uses it on every intent.
        autoLogin.autoLoginReschedule();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Logging is wrapped so that a failure while building the message, such as reading extras,
        // cannot stop the command from being handled.
        try {
            LogUtils.i(logTag, "[MailService] onStartCommand() - "
                    + ((intent == null) ? "NO INTENT" : ("[" + intent.getLongExtra(debugIntentTimeExtra, 0) + "] " + intent.toString())));
        } catch (Exception e) {
        }

        if (intent != null) {
            /**
             *  accountId 가 넘어오지 않은 것은 -2 디폴트값으로 처리한다.
             */
            String action = intent.getAction();
            // -2 means no account was given. For example, a MAIL_SYNC intent without the extra
            // reaches its branch below with -2 and is skipped there.
            long accountId = intent.getLongExtra("accountId", -2);
            if( !"net.daum.android.mail.service.MAIL_IMAP_PUSH".equals(action) && !"net.daum.android.mail.service.INTERVAL".equals(action) ) {
                Account account = AccountManager.getInstance().getAccount(accountId);
                LogUtils.i("[MailService] action : " + action + " account:" + accountId+":" + LogUtils.getMaskedEmail(account!=null ? account.getEmail(): "null"));
            }

            // Runs for every non-null intent before the action dispatch, including intents with an
            // empty action.
            appNotifyAlive.checkAlive();
            if (!SStringUtils.isEmpty(action)) {
                if (action.equals("net.daum.android.mail.service.MAIL_SYNC")) {
                    LogUtils.i("MESSAGE_SYNC","#MailService onStartCommand: MailProperties.SERVICE_SYNC account:"+accountId);
                    if (accountId != -2) {
                        intervalProcess.onInterval(action, accountId, null);
                    }

                } else if (action.equals("net.daum.android.mail.service.MAIL_RESCHEDULE")) {
                    if (accountId != -2) {
                        Account account = AccountManager.getInstance().getAccount(accountId);
                        if (account != null) {
                            account.scheduleSyncInterval(this, null);
                        }
                    }
                    // Auto-login is rescheduled even when no account id was given or the account
                    // was not found.
                    autoLogin.autoLoginReschedule();
                } else if (action.equals("net.daum.android.mail.service.MAIL_SYNC_WIDGET")) {
                    // The folder defaults to -1, while the account id here may still be -2; both
                    // are passed on as they are.
                    long folderId = intent.getLongExtra("folderId", -1);
                    MailSyncHandler.getInstance().requestWidgetSync(accountId, folderId, this, null);

                } else if (action.equals("net.daum.android.mail.service.DEVICE_STORAGE_LOW")) {
                    MailSyncHandler.getInstance().cancelAllSync();

                } else if (action.equals("net.daum.android.mail.service.MAIL_IMAP_PUSH")) {
                    String type = intent.getStringExtra("imapPushType");
                    // A resync request is handled at once under the separate MAIL_IMAP_PUSH_RESYNC
                    // action; any other type, including a missing one, goes through the 10-second
                    // delay.
                    if ("resync".equals(type)) {
                        intervalProcess.onInterval("net.daum.android.mail.service.MAIL_IMAP_PUSH_RESYNC", accountId, null);

                    } else {
                        // 10초 후에 처리한다.
                        handler.postDelayed(() -> onIntervalSafely(action, accountId), 10000L);

                    }

                } else if (action.equals("net.daum.android.mail.service.MAIL_IMAP_PUSH_STOP")) {
                    LogUtils.d("IMAP_PUSH", "[IMAP-PUSH] stop imap push");

                    AlarmHandler.getInstance().removeInterval(accountId, "net.daum.android.mail.service.MAIL_IMAP_PUSH");
                    MailSyncHandler.getInstance().stopIMAPPush(accountId);

                } else if( action.equals("net.daum.android.mail.service.MAIL_PUSH")) {
                    PushProcesser.getInstance().processPush(accountId, this, null);

                } else if (action.equals("net.daum.android.mail.service.MAIL_AUTOLOGIN")) {
                    Account account = AccountManager.getInstance().getAccount(accountId);
                    // The account may have been deleted while its auto-login alarm remained, so
                    // the alarm is cancelled by id and the remaining schedule is rebuilt.
                    if( account == null) {
                        LogUtils.i(logTag, "account was deleted, autoLoginReschedule");
                        autoLogin.cancelAutoLoginAlram(accountId);
                        autoLogin.autoLoginReschedule();
                    } else {
                        autoLogin.processAutoLogin(account, null);
                    }
                } else if (action.equals("net.daum.android.mail.service.INTERVAL")) {
                    AlarmHandler.getInstance().tick();
                } else if (action.equals("net.daum.android.mail.service.REMINDER")) {
                    // Unlike the read at the top of the method, these reads default to -1.
                    long acctId = intent.getLongExtra("accountId", -1);
                    long folderId = intent.getLongExtra("folderId",-1);
                    long msgId = intent.getLongExtra("messageId",-1);
                    ReminderModel modle = ReminderDAO.getInstance().getCurrentModel(this, acctId, folderId, msgId);

                    ReminderManager.getInstance().showReminder(this, modle);
                } else if (action.equals("net.daum.android.mail.service.SERVICE_RESET_REMINDER_WHEN_BOOT")) {
                    ReminderManager.getInstance().initReminder(this);
                }

            }
        }
        // Returns the base Service result, normally START_STICKY, so the system may restart the
        // service with a null intent; the null check above covers that case.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Wraps the delayed IMAP push handling. Exceptions are logged here because the call runs later
     * from the handler, where nothing else would catch them.
     */
    private void onIntervalSafely(String action, long accountId) {
        try {
            intervalProcess.onInterval(action, accountId, null);

        } catch(Exception e) {
            LogUtils.exception(e);

        }
    }

    @Override
    public void onDestroy() {
        LogUtils.i(logTag, "Mail Service onDestroy()");

        Intent intent = new Intent();
        intent.setClass(this, MailService.class);
        intent.setAction("net.daum.android.mail.service.MAIL_SERVICE");
        intent.putExtra(debugIntentTimeExtra, SystemClock.elapsedRealtime());
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        // Sets a wake-up alarm on the elapsed clock five seconds ahead. If the service is
        // destroyed at elapsedRealtime 100000 ms, the MAIL_SERVICE start fires at 105000 ms, even
        // while the device sleeps.
        long after = SystemClock.elapsedRealtime() + (1000 * 5);
        AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, after, pendingIntent);

        if (deviceIdleObserver != null) {
            deviceIdleObserver.stop();
            deviceIdleObserver = null;
        }
        FileLogUtil.getInstance().flush();

        AlarmHandler.getInstance().stop();
        android.accounts.AccountManager.get(this).removeOnAccountsUpdatedListener(
                AccountManager.getInstance().getAccountUpdateListener());
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The binder has no methods, so binding keeps the service running rather than giving
        // clients anything to call.
        return binder;
    }

    /**
     * Passes intervalProcess as the second argument, whereas the reschedule action passes null.
     */
    private void scheduleAllAccountSyncs() {
        for (Account account : AccountManager.getInstance().getAccounts()) {
            account.scheduleSyncInterval(this, intervalProcess);
        }
    }

    @Override
    public void performCallback(Message msg) {

        // For the listed message codes, the service logs the finished sync and tells
        // appNotifyAlive to go to the background. All codes, listed or not, then continue to the
        // connector.
        switch (msg.what) {
            case 2:
            case 205:
            case 513:
            case 515:
            case 520:
                LogUtils.w("MailSyncHandler", "sync over accountID:" + msg.getData().get("accountId")+" what:"+msg.what);

                appNotifyAlive.goBackground();
                break;
        }

        // propagateGlobalEvent posts to the connector's handler, so listeners run on that
        // handler's thread whatever thread called this method.
        MailServiceConnector connector = MailApplication.getInstance().getMailServiceConnector();
        connector.propagateGlobalEvent(msg);
    }
}
