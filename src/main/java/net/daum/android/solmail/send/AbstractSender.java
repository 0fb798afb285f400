/*
 * Base for mail senders. Construction looks up the entity's account, clears any notification
 * already posted under the entity's notification id and posts an ongoing one; the progress methods
 * post to that same id. createSender picks CinnamonSender or SMTPSender from the entity, and for
 * CinnamonSender first fetches a cookie for the account. A sync manager is built lazily, reused
 * while the account matches and released through closeManager. stop only raises a flag, and
 * TransMimeRenderer puts a nested message header ahead of the rendered body.
 */
package net.daum.android.solmail.send;

import android.content.Context;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.command.auth.DaumLogin;
import net.daum.android.solmail.factory.SyncManagerFactory;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.WriteEntity;
import net.daum.android.solmail.notification.NotificationAction;
import net.daum.android.solmail.notification.NotificationHelper;
import net.daum.android.solmail.notification.NotificationHelperFactory;
import net.daum.android.solmail.notification.item.AttachFileProgressItem;
import net.daum.android.solmail.notification.item.SendingNotificationItem;
import net.daum.android.solmail.sync.AbstractSyncManager;
import net.daum.android.solmail.sync.imap.SyncManager;
import net.daum.android.solmail.util.LogUtils;
import net.daum.mail.IMAPMimeRenderer;
import net.daum.mail.exception.MimeRenderException;

/**
 * 메일 전송 관련 Sender 추상 클래스 - SMTP, 치노메일 전송 Sender가 구현하고 있음
 * 전송을 위한 계정 정보와, 발신 시 보인는 notification 등의 기본적인 동작 정의
 *
 */
public abstract class AbstractSender implements MailSender {
    protected WriteEntity entity;
    protected Context context;
    protected Account account;
    protected SyncManager syncManager;
    protected NotificationHelper mNotificationHelper;
    /**
     * Set only by stop and never reset here, so a stopped sender stays stopped.
     */
    boolean stoppedByUser = false;
    boolean sendingFlag = false;

    public AbstractSender(Context context, WriteEntity entity) {
        this.entity = entity;
        this.context = context;
        this.account = AccountManager.getInstance().getAccount(entity.getAccountId());
        mNotificationHelper = NotificationHelperFactory.create();
        // The cancel runs before the first post, so whatever was shown under this id is cleared
        // before status 1 appears.
        prepareKillOnGoingNotification();
        showOnGoingNotification(1);
    }

    protected void prepareKillOnGoingNotification() {
        LogUtils.v("AbstractSender", "[send noti] cancel " + entity.getNotiId());
        mNotificationHelper.cancel(context, entity.getNotiId());
    }

    protected void showOnGoingNotification(int status) {
        LogUtils.v("AbstractSender", "[send noti] status " + entity.getNotiId() + " status:" + status);
        mNotificationHelper.notifyOnGoing(context, entity.getNotiId(), new SendingNotificationItem(context, entity, status, account));
    }

    protected void showOnGoingNotificationProgress(long current, long maximus) {
        LogUtils.v("AbstractSender", "[send noti] progress smtp " + entity.getNotiId());
        mNotificationHelper.notifyOnGoing(context, entity.getNotiId(), new SendingNotificationItem(context, entity, current, maximus, account));
    }

    /**
     * Per-attachment progress: unlike the other overload, it shows the attachment uri and adds a
     * cancel action whose intent carries the uri and the notification id.
     */
    protected void showOnGoingNotificationProgress(String uri, long current, long maximus) {
        LogUtils.v("AbstractSender", "[send noti] progress cinnamon " + entity.getNotiId());
        AttachFileProgressItem item = new AttachFileProgressItem(context, uri, current, maximus);
        item.addAction(new NotificationAction(R.drawable.i_refusal, context.getResources().getString(R.string.message_list_cancel_sent), AttachFileProgressItem.getStopUploadIntent(context, uri, entity.getNotiId())));
        mNotificationHelper.notifyOnGoing(context, entity.getNotiId(), item);
    }

    protected Context getContext() {
        return context;
    }

    protected WriteEntity getEntity() {
        return entity;
    }

    protected SyncManager getSyncManager(Account account) throws MessagingException {
        // A new manager is made when there is none yet or when an AbstractSyncManager reports a
        // different account. A manager of any other type is kept whatever account is passed.
        if (syncManager == null || (syncManager instanceof AbstractSyncManager && !((AbstractSyncManager) syncManager).isSameAccount(account))) {
            syncManager = SyncManagerFactory.create(context, account);
        }
        return syncManager;
    }

    protected void closeManager() {
        if (syncManager != null) {
            // Nulling the field after destroy makes the next getSyncManager build a fresh manager
            // instead of returning the destroyed one.
            syncManager.destroy();
            syncManager = null;
        }
    }

    public void stop() {
        stoppedByUser = true;
    }

    public boolean isStoppedByUser() {
        return stoppedByUser;
    }

    public static AbstractSender createSender(Context context, WriteEntity entity) throws Exception {
        AbstractSender s;
        if (entity.isDaumEntity()) {
            Account account = AccountManager.getInstance().getAccount(entity.getAccountId());
            // With no account found the cookie step is skipped, but the CinnamonSender is still
            // built.
            if (account != null) {
                DaumLogin.getCookie(account);
            }
            s = new CinnamonSender(context, entity);
        } else {
            s = new SMTPSender(context, entity);
        }

        return s;
    }

    protected class TransMimeRenderer extends IMAPMimeRenderer {

        public TransMimeRenderer(Message message) {
            super(message);
        }

        @Override
        public void render() throws MimeRenderException {
            // flag records whether the nested header was added. If adding it throws a
            // MessagingException, the exception is swallowed and the body still renders, but the
            // closing div is then left out too.
            boolean flag = true;
            try {
                text += makeNestedMessageHeader((MimeMessage) message);
            } catch (MessagingException e) {
                flag = false;
            }
            super.render();
            if (flag) {
                text += "</div>";
            }
        }
    }
}
