/*
 * Builds the Daum "sent mail confirmed" notification for a batch of push messages. Most text, icon
 * and style values are computed from the message list when requested. When previews are turned
 * off, it shows only a count and the account name. The constructor maps the account's push type to
 * sound and vibration settings. Tapping the notification opens the account's sent-notification
 * folder, and dismissing it sends a delete broadcast. Both intents carry the type and ID of the
 * first message.
 */
package net.daum.android.solmail.notification.item;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.StyleSpan;

import java.util.List;

import net.daum.android.solmail.P;
import net.daum.android.solmail.R;
import net.daum.android.solmail.StartActivity;
import net.daum.android.solmail.factory.SFolderFactory;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.PushMessage;
import net.daum.android.solmail.model.folder.daum.DaumSentNotiFolder;
import net.daum.android.solmail.notification.NotificationAction;
import net.daum.android.solmail.notification.NotificationReceiver;
import net.daum.android.solmail.util.SStringUtils;

public class DaumConfirmMailNotificationItem extends NotificationItem {

    /**
     * Must hold at least one message. Content text, both intents and the style all read element 0,
     * and an empty list throws there.
     */
    private final List<PushMessage> messages;

    public DaumConfirmMailNotificationItem(Context context, Account account,
            List<PushMessage> messages) {
        this.context = context;
        this.account = account;
        this.messages = messages;

        // 0 means silent, 1 vibrate only, 2 sound only, 3 sound and vibrate. Any other value
        // leaves sound and vibration unchanged from the base class.
        switch (account.getSettings().getPushType()) {
            case 0:
                // 없음
                setSound(null);
                setVibrate(false);
                break;
            case 1:
                // 진동
                setSound(null);
                setVibrate(true);
                break;
            case 2:
                // 사운드
                setSound(account.getSettings().getPushSoundUri());
                setVibrate(false);
                break;
            case 3:
                // 사운드 and 진동
                setSound(account.getSettings().getPushSoundUri());
                setVibrate(true);
                break;
        }
    }

    @Override
    public CharSequence getContentTitle() {
        // A plural resource picks the wording for the count, for example the "one" form for 1 and
        // the "other" form for 3.
        int messageCount = messages.size();
        String format = context.getResources().getQuantityString(
                R.plurals.notification_sent_noti_count_format, messageCount);
        return String.format(format, messageCount);
    }

    @Override
    public CharSequence getContentText() {
        // preview option
        if (!isShowPreview()) {
            return account.getDisplayName();
        }

        // For several messages, the sender names are joined with ", ", so three senders give "A,
        // B, C". An empty join falls back to the account display name.
        if (messages.size() > 1) {
            String result = "";
            for (int index = 0; index < messages.size(); index++) {
                result += SStringUtils.getEmailName(messages.get(index).getAddress());
                if (index < messages.size() - 1) {
                    result += ", ";
                }
            }
            if (!result.equals("")) {
                return result;
            }
        } else {
            // For one message, a null sender name falls back to the account display name.
            String result = SStringUtils.getEmailName(messages.get(0).getAddress());
            if (result != null) {
                return result;
            }
        }

        return account.getDisplayName();
    }

    @Override
    public PendingIntent getContentIntent() {
        return makeContentIntent(context, messages.get(0));
    }

    protected PendingIntent makeContentIntent(Context context, PushMessage pushMessage) {
        Intent intent = new Intent(context, StartActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        // Opens the sent-notification folder of this account through the folder URI. The folder
        // type is resolved from the DaumSentNotiFolder class, and 0L is passed as the folder ID
        // argument.
        intent.setData(P.getFolderUri(account.getId(), 0L,
                SFolderFactory.getFolderType(DaumSentNotiFolder.class)));
        intent.putExtra("type", pushMessage.getType());
        intent.putExtra("maxId", pushMessage.getId());
        intent.putExtra("doNotShowSplash", true);
        // SINGLE_TOP with CLEAR_TOP reuses an existing StartActivity instance instead of stacking
        // a new one on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The account ID is the request code, so each account keeps its own tap intent.
        // FLAG_UPDATE_CURRENT replaces its extras with the latest message's values.
        return PendingIntent.getActivity(context, (int) account.getId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public PendingIntent getDeleteIntent() {
        Context context = this.context;
        PushMessage lastMessage = this.messages.get(0);
        // The delete broadcast carries the same type and maxId extras as the tap intent. It is a
        // broadcast PendingIntent, not an activity one, so it does not clash with the tap intent
        // despite the shared account ID code.
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.setAction("net.daum.android.mail.notification.MAIL_NOTIFICATION_DELETE");
        intent.putExtra("type", lastMessage.getType());
        intent.putExtra("maxId", lastMessage.getId());
        PendingIntent contentIntent = PendingIntent.getBroadcast(context,
                (int) account.getId(), intent, PendingIntent.FLAG_CANCEL_CURRENT
                        | PendingIntent.FLAG_UPDATE_CURRENT);
        return contentIntent;
    }

    @SuppressLint("SpannableStringInternal")
    @SuppressWarnings("deprecation")
    @Override
    public NotificationCompat.Style getStyle() {
        // preview option
        if (!isShowPreview()) {
            return null;
        }

        // Several messages use InboxStyle with one line per message, capped at 10. For example, 14
        // messages show the title "14" but list only the first 10 lines.
        if (messages.size() > 1) {
            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
            style.setBigContentTitle(getContentTitle());
            style.setSummaryText(account.getEmail());

            SpannableString styledLine;
            for (int index = 0; index < Math.min(messages.size(), 10); index++) {
                styledLine = buildStyledLine(messages.get(index));
                style.addLine(styledLine);
            }

            return style;
        } else {
            PushMessage message = messages.get(0);
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.setBigContentTitle(getContentTitle());
            style.setSummaryText(account.getEmail());
            SpannableString styledLine = buildStyledLine(message);
            // For a single message, the styled line is wrapped in a SpannedString so that the bold
            // name survives as the expanded text.
            style.bigText(new SpannedString(styledLine));
            return style;

        }
    }

    /**
     * Builds "name subject" with the sender name in bold. For example, "Kim" and "Hello" give "Kim
     * Hello", with bold over characters 0–3. A missing name gives a zero-length bold span and a
     * leading space. A blank subject is replaced by the no-title string.
     */
    private SpannableString buildStyledLine(PushMessage message) {
        String contactName = SStringUtils.getEmailName(message.getAddress());
        if (contactName == null) {
            contactName = "";
        }
        String subject = message.getSubject();
        if (SStringUtils.isEmpty(subject)) {
            subject = context.getResources().getString(R.string.no_title);
        }

        String lineText = contactName + " " + subject;
        SpannableString styledLine = new SpannableString(lineText);

        int start = 0;
        int end = contactName.length();

        StyleSpan nameStyle = new StyleSpan(android.graphics.Typeface.BOLD);
        styledLine.setSpan(nameStyle, start, end, 0);

        return styledLine;
    }

    @Override
    public Bitmap getLargeIcon() {
        return getLargeIconBitmap(this, context, account);
    }

    /**
     * The badge number is the full message count, not the number of lines shown.
     */
    @Override
    public int getNumber() {
        return messages.size();
    }

    @Override
    public CharSequence getTicker() {
        return getContentTitle();
    }

    @Override
    public long getWhen() {
        return System.currentTimeMillis();
    }

    @Override
    public int getPriority() {
        return NotificationCompat.PRIORITY_HIGH;
    }

    @Override
    public boolean useHeadUpNotification() {
        // Heads-up follows the per-account setting. A null account gives false instead of
        // throwing.
        return account != null && account.getSettings().isShowHeadsUpNotification();
    }

    @Override
    public String getNotificationChannelId() {
        // Each account has its own new-mail channel, keyed by its channel group prefix.
        return account.getChannelGroupPrefix() + "_new_mail_channel_id";
    }

    /**
     * Returns null, so no action buttons are offered.
     */
    @Override
    public List<NotificationAction> getActions() {
        return null;
    }

    @Override
    public int getProgress() {
        return 0;
    }

    @Override
    public int getSmallIconResourceId() {
        return R.drawable.ico_notification_small;
    }
}
