/*
 * Fixed notification shown while mail sync runs in the foreground. The title and text come from
 * string resources through the application instance, so no Context is stored. It uses the default
 * channel at default priority, without heads-up display.
 */
package net.daum.android.solmail.notification.item;

import android.support.v4.app.NotificationCompat;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;

public class GoForegroundNotificationItem extends NotificationItem {

    @Override
    public CharSequence getContentTitle() {
        return MailApplication.getInstance().getString(R.string.service_sync_notification_title);
    }

    @Override
    public CharSequence getContentText() {
        return MailApplication.getInstance().getString(R.string.service_sync_notification_submessage);
    }

    @Override
    public int getSmallIconResourceId() {
        return R.drawable.ico_notification_small;
    }

    @Override
    public String getNotificationChannelId() {
        return "default_mail_channel_id";
    }

    @Override
    public boolean useHeadUpNotification() {
        return false;
    }

    @Override
    public int getPriority() {
        return NotificationCompat.PRIORITY_DEFAULT;
    }

}
