/*
 * Builds a notification shown when an account fails authentication. Tapping it opens a screen that
 * depends on the mail provider, so the user can fix the login. The error message comes either as
 * text or as a string resource. Title, text, ticker and icons are set in the constructor. The
 * expanded style, tap intent, priority, heads-up flag and channel are worked out when they are
 * requested.
 */
package net.daum.android.solmail.notification.item;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import net.daum.android.solmail.R;
import net.daum.android.solmail.activity.account.AccountManualSettingIncomingActivity;
import net.daum.android.solmail.activity.setting.AccountSettingActivity;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.AccountSettings;
import net.daum.android.solmail.model.MailServiceProvider;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.LogUtils;

/**
 * 계정 인증 실패 알림
 */
public class AuthFailNotificationItem extends NotificationItem {
    /**
     * Built from the account in both constructors.
     */
    protected AccountSettings accountSettings;

    /**
     * Shown as the expanded body and passed to the manual-settings screen for providers other than
     * Daum and Gmail.
     */
    protected String errorMessage;

    public AuthFailNotificationItem(Context context, Account account, String errorMessage) {
        this.context = context;
        this.account = account;
        this.errorMessage = errorMessage;
        this.accountSettings = new AccountSettings(account);

        setContentTitle(context.getResources().getString(R.string.error_auth_account_title));
        setContentText(account.getDisplayName());
        setTicker(getContentTitle());

        setLargeIcon(getLargeIconBitmap(this, context, account));
        setSmallIconResourceId(R.drawable.ico_notification_small);
    }
    
    /**
     * Same as the other constructor, except that the error text is looked up from a string
     * resource ID.
     */
    public AuthFailNotificationItem(Context context, Account account, int errorMessageRes) {
        this.context = context;
        this.account = account;
        this.errorMessage = context.getResources().getString(errorMessageRes);
        this.accountSettings = new AccountSettings(account);

        setContentTitle(context.getResources().getString(R.string.error_auth_account_title));
        setContentText(account.getDisplayName());
        setTicker(getContentTitle());

        setLargeIcon(getLargeIconBitmap(this, context, account));
        setSmallIconResourceId(R.drawable.ico_notification_small);
    }

    /**
     * The collapsed text (the account display name) becomes the summary, and the error message
     * becomes the expanded body.
     */
    @Override
    public NotificationCompat.Style getStyle() {
        NotificationCompat.Style style = new NotificationCompat.BigTextStyle();
        ((NotificationCompat.BigTextStyle) style).setBigContentTitle(getContentTitle());
        ((NotificationCompat.BigTextStyle) style).setSummaryText(getContentText());
        ((NotificationCompat.BigTextStyle) style).bigText(errorMessage);
        return style;
    }

    @Override
    public PendingIntent getContentIntent() {
        LogUtils.d("AuthFailNotificationItem - AUTH: " + account.toString());
        Intent intent;
        // The screen depends on the provider. Daum opens the account settings with the
        // daumLoginInfo flag. Gmail uses the Google web-auth check intent. Any other provider
        // opens the manual incoming-server settings.
        if (MailServiceProvider.DAUM == account.getServiceProvider()) {
            intent = new Intent(context, AccountSettingActivity.class);
            intent.putExtra("accountId", account.getId());
            intent.putExtra("daumLoginInfo", true);
        } else if (MailServiceProvider.GMAIL == account.getServiceProvider()) {
            intent = ActivityUtils.makeGoogleWebAuthCheckIntent(context, account);
        } else {
            intent = new Intent(context, AccountManualSettingIncomingActivity.class);
            intent.putExtra("manualAccount", account);
            intent.putExtra("inputMode", true);
            intent.putExtra("errorMessage", errorMessage);

            // incomingType is 1 for IMAP and 2 for POP3. An account that is neither gets no
            // incomingType extra.
            if (account.isIncomingImap()) {
                intent.putExtra("incomingType", 1);
            } else if (account.isIncomingPop3()) {
                intent.putExtra("incomingType", 2);
            }
        }

        // The account ID, cast to int, is the request code, so each account gets its own
        // PendingIntent. FLAG_CANCEL_CURRENT drops any earlier one with the same code before a new
        // one is created.
        return PendingIntent.getActivity(context, (int) account.getId(), intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);

    }

    @Override
    public int getPriority() {
        return NotificationCompat.PRIORITY_HIGH;
    }

    @Override
    public boolean useHeadUpNotification() {
        return true;
    }

    /**
     * Auth-failure alerts go on a fixed warning channel instead of a per-account channel.
     */
    @Override
    public String getNotificationChannelId() {
        return "warn_mail_channel_id";
    }
}
