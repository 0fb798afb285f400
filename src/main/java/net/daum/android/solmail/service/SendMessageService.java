/*
 * Sends queued mail entities (WriteEntity rows) one at a time on a background HandlerThread. Each
 * start intent either cancels the running sender (the stop-upload action) or reloads every entity
 * from WriteEntityDAO and queues one SEND message per entity. The handler thread runs
 * processMessage serially: an RxJava chain assigns a notification id, skips entities already
 * handled, sends, and marks success. Failures set status 3 and are mapped by exception type to a
 * snackbar and notifications. When no SEND remains, a delayed FINISH_SERVICE stops the service,
 * and onDestroy quits the thread, cleans the DAO and releases the wake lock. Status values are 1
 * sending, 2 sent, 3 failed and 4 no network at start.
 */
package net.daum.android.solmail.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.sun.mail.smtp.SMTPSendFailedException;
import com.sun.mail.smtp.SMTPSenderFailedException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.mail.AuthenticationFailedException;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.db.WriteEntityDAO;
import net.daum.android.solmail.exception.NetworkException;
import net.daum.android.solmail.exception.SendResultException;
import net.daum.android.solmail.log.TrackedLogManager;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.WriteEntity;
import net.daum.android.solmail.notification.NotificationHelper;
import net.daum.android.solmail.notification.NotificationHelperFactory;
import net.daum.android.solmail.notification.item.AuthFailNotificationItem;
import net.daum.android.solmail.notification.item.SendFailNotificationItem;
import net.daum.android.solmail.notification.item.SendSuccessNotificationItem;
import net.daum.android.solmail.notification.item.SenderFailNotificationItem;
import net.daum.android.solmail.notification.item.SendingNotificationItem;
import net.daum.android.solmail.send.AbstractSender;
import net.daum.android.solmail.send.AttachmentUriHelper;
import net.daum.android.solmail.util.FileLogUtil;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.PreferenceUtils;
import net.daum.android.solmail.widget.MailSnackbar;

import rx.Observable;
import rx.Subscriber;

public class SendMessageService extends Service {
    public static final String TAG = "SendMessageService";

    /**
     * Created in onCreate, which takes a timed wake lock that onDestroy releases; sendEntity also
     * uses it to wait for connectivity before each send.
     */
    MailConnectivityManager connectivityManager;
    HandlerThread handlerThread;
    ServiceHandler serviceHandler;
    NotificationHelper notificationHelper;

    /**
     * Written by sendEntity on the handler thread and read by onStartCommand on the main thread to
     * cancel an upload, so an AtomicReference gives that cross-thread read the latest sender.
     */
    AtomicReference<AbstractSender> currentSender = new AtomicReference<>();

    @Override
    public void onCreate() {
        super.onCreate();
        notificationHelper = NotificationHelperFactory.create();

        // The thread must be started before getLooper(), which waits for the looper to be ready;
        // the handler built on that looper is what serialises all sends.
        handlerThread = new HandlerThread("SendMessage Service Handler");
        handlerThread.start();
        Looper serviceLooper = handlerThread.getLooper();
        serviceHandler = new ServiceHandler(serviceLooper);

        connectivityManager = new MailConnectivityManager(this, TAG);
        connectivityManager.timedWakeLock();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The language is applied before any work, so strings built later for snackbars and
        // notifications use it.
        MailApplication.getInstance().changeLanguage(getApplicationContext());

        // The cancel path needs both a current sender and a keyNotiId extra; with the default of
        // -1, nothing is cancelled or stopped.
        if ("net.daum.android.mail.notification.MAIL_NOTIFICATION_ACTION_STOP_UPLOAD".equals(intent.getAction())) {
            if (currentSender.get() != null) {
                LogUtils.i(TAG, "cancel uploading");
                int keyNotiId = intent.getIntExtra("keyNotiId", -1);
                if (keyNotiId != -1) {
                    LogUtils.v(TAG, "[Send] cancel noti " + keyNotiId + " currentSender stop " + String.valueOf(currentSender.get()));
                    NotificationManager notiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notiManager.cancel(keyNotiId);
                    currentSender.get().stop();
                }
            }
        } else {
            // Every other intent re-queues all stored entities; ones already sending, sent or
            // failed are dropped later by shouldProcessEntity, which checks their status.
            List<WriteEntity> writeEntities = WriteEntityDAO.getInstance().getWriteEntities(getApplicationContext());
            for (WriteEntity writeEntity : writeEntities) {
                LogUtils.i(TAG, "[send] insertQueue id:" + writeEntity.getId() + " status:" + writeEntity.getStatus() + " name:" + writeEntity.getSubject());
                // Removing a pending FINISH_SERVICE keeps the service alive when new work arrives
                // inside the one-second finish delay.
                serviceHandler.removeMessages(ServiceHandler.FINISH_SERVICE);
                // startId goes into arg1 and arg2, but processMessage reads only obj.
                Message msg = serviceHandler.obtainMessage(ServiceHandler.SEND, startId, startId, writeEntity);
                serviceHandler.sendMessage(msg);
            }
        }
        // If we get killed, after returning from here, restart
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Only the foreground state and its notification are dropped here; the service itself is
        // not stopped.
        stopForeground(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.i(TAG, "[send] onDestroy");

        stopForeground(true);

        // quitSafely (API 18+) lets messages already due finish, while quit on older versions
        // drops all pending messages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            handlerThread.quitSafely();
        } else {
            try {
                handlerThread.quit();
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }

        AttachmentUriHelper.clearInputStreamCache(this, null);
        FileLogUtil.getInstance().flush();

        WriteEntityDAO.getInstance().deleteSuccess(this);
        WriteEntityDAO.getInstance().deleteOldSending(this);

        // The wake lock is released only after the cache, log and DAO cleanup above, so the device
        // stays awake through that work.
        connectivityManager.releaseTimedWakeLock();
        connectivityManager.unregister();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs on the application handler; the entity's notiId is the foreground id, so
     * stopForegroundNotification must cancel that same id.
     */
    private void startForegroundNotification(WriteEntity we){
        LogUtils.i(TAG, "[send] START-FORGROUND id:" + we.getId() + " notiId:" + we.getNotiId());
        Notification ongoingNotification = notificationHelper.getNotifyOngoing(this,
                new SendingNotificationItem(this, we, 1, AccountManager.getInstance().getAccount(we.getAccountId())));

        startForeground(we.getNotiId(), ongoingNotification);
    }

    private void stopForegroundNotification(WriteEntity we){
        LogUtils.i(TAG, "[send] STOP-FORGROUND id:" + we.getId() + " notiId:" + we.getNotiId());
        stopForeground(true);
        notificationHelper.cancel(getApplicationContext(), we.getNotiId());
    }


    /**
     * Status 1 is persisted before the sender is built, so a redelivered or repeated intent sees
     * status 1 and skips this entity while it is in flight.
     */
    private WriteEntity sendEntity(WriteEntity we) throws Exception {
        try {
            // status 1: sending in progress
            we.setStatus(1);
            we.updateToDB(getApplicationContext());
            currentSender.set(AbstractSender.createSender(this, we));
            LogUtils.i(TAG, "[send] send method:" + currentSender.get().getClass().getSimpleName());

            // A 2000 ms value is passed with a null second argument; what happens on timeout is
            // decided inside MailConnectivityManager.
            connectivityManager.waitForConnectivity(2000L, null);
            currentSender.get().send();

            TrackedLogManager.sendEvent("MAIN_MANGO", TrackedLogManager.EventCategory.WRITE, TrackedLogManager.EventName.SEND_TYPE, we.getSentTypeString(), null);

            // Worked case: hasAttach true and hasBigAttach false gives "normal", both true gives
            // "all", and neither gives "none".
            String sendOptionType = "none";
            if (we.hasAttach() && we.hasBigAttach()) {
                sendOptionType = "all";
            } else if(we.hasAttach()) {
                sendOptionType = "normal";
            } else if(we.hasBigAttach()) {
                sendOptionType = "big";
            }

            if (we.isDaumEntity()) {
                TrackedLogManager.sendEvent("MAIN_MANGO", TrackedLogManager.EventCategory.WRITE, TrackedLogManager.EventName.SEND_BY_CINNAMON, sendOptionType, null);

                if (we.isToMe()) {
                    TrackedLogManager.sendEvent("MAIN_MANGO", TrackedLogManager.EventCategory.WRITE, TrackedLogManager.EventName.SEND_TOME, sendOptionType, null);
                }
            } else {
                TrackedLogManager.sendEvent("MAIN_MANGO", TrackedLogManager.EventCategory.WRITE, TrackedLogManager.EventName.SEND_BY_SMTP, sendOptionType, null);
            }

        } catch (Exception e) {
            // A stop requested by the user turns whatever send() threw into a SendResultException
            // with code -2 and the localized cancel text, which processMessage then shows as the
            // snackbar message.
            if (currentSender.get() != null && currentSender.get().isStoppedByUser()) {
                throw new SendResultException(-2, e.getMessage(),
                        getString(R.string.cancel_mail_sending), e);
            } else {
                throw e;
            }
        }
        return we;
    }

    /**
     * The notification id is accountId + 20000 (account 5 gives 20005), so a second success on the
     * same account replaces the first.
     */
    private void showSendSuccess(int message, WriteEntity writeEntity) {
        MailSnackbar.getInstance().snackbar(null, this.getString(message), null, 0, 3000, null);

        SendSuccessNotificationItem sendSuccessNotificationItem = new SendSuccessNotificationItem(getApplicationContext(), writeEntity, AccountManager.getInstance().getAccount(writeEntity.getAccountId()));
        notificationHelper.notify(this, (int)writeEntity.getAccountId() + 20000, sendSuccessNotificationItem);
    }

    /**
     * Posted 2000 ms after a success, so the success notification is shown only briefly.
     */
    private void cancelSendSuccess(WriteEntity writeEntity) {
        notificationHelper.cancel(this, (int) writeEntity.getAccountId() + 20000);
    }
    
    /**
     * Status 2 is persisted first; drafts get the "save complete" text and other mail gets "send
     * complete".
     */
    private void markSendComplete(WriteEntity we) {
        // status 2: sent successfully
        we.setStatus(2);
        we.updateToDB(getApplicationContext());
        LogUtils.i(TAG, "[send] complete id:" + we.getId());

        int message = we.isDraft() ? R.string.write_status_save_complete : R.string.write_status_send_complete;
        MailApplication.getInstance().runWithUIThread(() -> showSendSuccess(message, we));
        MailApplication.getInstance().getApplicationHandler().postDelayed(() -> cancelSendSuccess(we), 2000);
    }

    /**
     * A fresh id is made on every pass, even for entities the next filter drops; those still get a
     * foreground notification, which processMessage removes at its end.
     */
    private void assignNotiIdAndStart(WriteEntity we) {
        we.setNotiId(SendingNotificationItem.generateNotiId());
        // Both this post and the stop post in processMessage go to the same application handler,
        // so start always runs before stop.
        MailApplication.getInstance().getApplicationHandler().post(() -> startForegroundNotification(we));
    }

    final class ServiceHandler extends Handler {
        public static final int SEND = 1;
        public static final int FINISH_SERVICE = 2;


        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            if (msg.what == SEND) {
                processMessage(msg);

                // The finish message is scheduled only once the queue holds no further SEND, one
                // second later; onStartCommand removes it if more work arrives.
                if (!hasMessages(SEND)) {
                    sendEmptyMessageDelayed(FINISH_SERVICE, 1000);
                }
            } else if(msg.what == FINISH_SERVICE) {
                // stopSelf is posted to the application handler instead of being called on this
                // worker thread.
                MailApplication.getInstance().getApplicationHandler().post(() -> stopOwnerService());
            }
        }

        private void stopOwnerService() {
            SendMessageService.this.stopSelf();
        }
    }

    /**
     * The entity is looked up again through the DAO using the queued object, so the status checks
     * below see the stored state rather than the state at enqueue time.
     */
    private synchronized void processMessage(Message msg) {
        final WriteEntity we = WriteEntityDAO.getInstance().get(getApplicationContext(), (WriteEntity) msg.obj);

        try {
            // @formatter:off
            Observable.just(we)
                .doOnSubscribe(() -> logProcessMessage(we))
                .doOnNext(this::assignNotiIdAndStart)
                .filter(this::shouldProcessEntity)
                .concatMap(this::createSendObservable)
                .doOnNext(this::markSendComplete)
                .doOnCompleted(SendMessageService::logDoOnComplete)
                .doOnTerminate(() -> recordSendAttempt(we))
                .toBlocking().singleOrDefault(null);
            // @formatter:on
        } catch (Exception e) {
            // toBlocking() rethrows a checked exception (an auth or SMTP failure) wrapped in a plain
            // RuntimeException, so the branches below test its cause.
            if (e.getClass() == RuntimeException.class && e.getCause() instanceof Exception) {
                e = (Exception) e.getCause();
            }
            LogUtils.exception(TAG, "[send] fail id:" + we.getId(), e);
            // status 3: sending failed
            we.setStatus(3);
            we.updateToDB(getApplicationContext());
            LogUtils.i(TAG, "[send] fail id:" + we.getId() + ", e :" + e.getLocalizedMessage());

            String errorMessage;
            // An auth failure posts to id accountId + 20100 and stores a flag under a per-account
            // key; account 5 gives "auth_fail_write@5".
            if (e instanceof AuthenticationFailedException) {
                errorMessage = e.getMessage();
                LogUtils.d(TAG, "AuthenticationFailedException     errorMessage : " + errorMessage);
                notificationHelper.notify(getApplicationContext(), (int) we.getAccountId() + 20100,
                        new AuthFailNotificationItem(getApplicationContext(),
                                AccountManager.getInstance().getAccount(we.getAccountId()), errorMessage));
                MailSnackbar.getInstance().snackbar(null, errorMessage, null, 1, null);
                LogUtils.d(TAG, "[WRITE_AUTH] PUT    entity.getAccountId() : " + we.getAccountId());
                PreferenceUtils.putSharedPreference(getApplicationContext(), "auth_fail_write@" + we.getAccountId(), true);
            } else if (e instanceof SendResultException) {
                errorMessage = ((SendResultException) e).getMailMessage();
                // URLDecoder also turns '+' into a space; if UTF-8 were unsupported, the undecoded
                // text would be shown.
                try {
                    errorMessage = URLDecoder.decode(errorMessage, "UTF-8");
                } catch (UnsupportedEncodingException uee) {
                    uee.printStackTrace();
                }
                MailSnackbar.getInstance().snackbar(null, errorMessage, null, 1, null);
            } else if (e instanceof SMTPSendFailedException) {
                // The snackbar pairs the generic failure text with the server message; a
                // sender-failed cause reuses id accountId + 20100, the same id as the auth notice,
                // so each replaces the other.
                errorMessage = e.getMessage();
                String snackbarMessage = String.format("%s (%s)", getResources().getString(R.string.error_send_fail), errorMessage);
                MailSnackbar.getInstance().snackbar(null, snackbarMessage, null, 1, null);
                if (e.getCause() != null && e.getCause() instanceof SMTPSenderFailedException) {
                    notificationHelper.notify(getApplicationContext(), (int) we.getAccountId() + 20100,
                            new SenderFailNotificationItem(getApplicationContext(),
                                    AccountManager.getInstance().getAccount(we.getAccountId()), e.getCause().getMessage()));
                }
                Account account = AccountManager.getInstance().getAccount(we.getAccountId());
                // A crash report is made only when the server text contains this exact phrase.
                if (errorMessage != null && errorMessage.contains("Server load too high, ")) {
                    LogUtils.makeCrashReport("host:" + (account == null ? "null" : account.getIncomingHost()), e);
                }
            } else if (e instanceof NetworkException) {
                errorMessage = null;
                try {
                    errorMessage = e.getMessage();
                    errorMessage = URLDecoder.decode(errorMessage, "UTF-8");
                } catch (UnsupportedEncodingException uee) {
                    uee.printStackTrace();
                }
                // A null message falls back to the generic send-failure string.
                if (errorMessage != null) {
                    MailSnackbar.getInstance().snackbar(null, errorMessage, null, 1, null);
                } else {
                    MailSnackbar.getInstance().snackbar(null, R.string.error_send_fail, null, 1, null);
                }
            } else {
                errorMessage = e.getMessage();
                // Unclassified exceptions always show the generic text and produce a crash report.
                MailSnackbar.getInstance().snackbar(null, R.string.error_send_fail, null, 1, null);
                LogUtils.makeCrashReport("", e);
            }

            // The failure id is derived from the entity's notiId: a notiId of 22005 gives 22005 -
            // 22000 + 20200 = 20205.
            notificationHelper.notify(getApplicationContext(), we.getNotiId() - 22000 + 20200,
                    new SendFailNotificationItem(getApplicationContext(), we, errorMessage,
                            AccountManager.getInstance().getAccount(we.getAccountId())));
        }

        // This post runs after both success and failure, removing the foreground notification that
        // assignNotiIdAndStart posted.
        MailApplication.getInstance().getApplicationHandler().post(() -> stopForegroundNotification(we));
    }

    private static void logProcessMessage(WriteEntity we) {
        LogUtils.i(TAG, "[send] processMessage id:" + we.getId() + " status:" + we.getStatus());
    }

    private static void logDoOnComplete() {
        LogUtils.v(TAG, "[send] doOnComplete");
    }

    /**
     * Only statuses other than 1, 2 and 3 pass; status 4 passes on purpose so sendToSubscriber can
     * report it as a network error.
     */
    private Boolean shouldProcessEntity(WriteEntity we) {
        // already sending, sent or failed
        boolean isEntityProcessed = we.getStatus() == 1 || we.getStatus() == 2 || we.getStatus() == 3;

        if(isEntityProcessed) {
            LogUtils.w(TAG, "[send] isEntityProcessed ignore id:" + we.getId() + " status:" + we.getStatus());
        }
        return !isEntityProcessed;
    }

    private Observable<WriteEntity> createSendObservable(WriteEntity we) {
        // Observable.create defers the send until concatMap subscribes, so it runs on the handler
        // thread inside the blocking call.
        return Observable.create(sub -> sendToSubscriber(we, sub));
    }

    private void sendToSubscriber(WriteEntity we, Subscriber<? super WriteEntity> subscriber) {
        // A status 4 entity fails with a NetworkException without any send attempt.
        if (we.getStatus() == 4) { // 발송 시작시점에 이미 네트워크 연결되어있지 않을 때
            subscriber.onError(new NetworkException(getString(R.string.error_network)));
            subscriber.onCompleted();
            return;
        }

        try {
            // onNext fires only after send() returns, which lets markSendComplete run; any
            // exception travels through onError and is thrown by toBlocking in processMessage.
            sendEntity(we);
            subscriber.onNext(we);
        } catch (Exception e) {
            subscriber.onError(e);
        } finally {
            subscriber.onCompleted();
        }
    }

    /**
     * Runs from doOnTerminate, which fires on both completion and error; the incremented
     * attemptCnt is persisted at once.
     */
    private void recordSendAttempt(WriteEntity we) {
        LogUtils.i(TAG, "[send] send complete ");
        we.setAttemptCnt(we.getAttemptCnt() + 1);
        we.updateToDB(getApplicationContext());
    }
}
