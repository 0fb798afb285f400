/*
 * Builds the notification shown while a composed message is sent or saved as a draft. It takes one
 * of two forms: a stage message picked from a status code, or a byte-progress form with a
 * percentage. The write entity's draft flag switches every wording between "save" and "send". The
 * overrides supply the title, the ticker, a big-text style and a content intent from the fields
 * the constructors set. A static counter shared by all instances hands out notification ids near
 * 22000.
 */
package net.daum.android.solmail.notification.item;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.util.concurrent.atomic.AtomicInteger;

import net.daum.android.solmail.R;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.WriteEntity;
import net.daum.android.solmail.util.FileUtils;
import net.daum.android.solmail.util.SStringUtils;

import org.apache.commons.lang.math.RandomUtils;

public class SendingNotificationItem extends SendNotificationItem {
    @SuppressWarnings("unused")
    private final static String TAG = SendingNotificationItem.class.getSimpleName();

    /**
     * Stage codes. The status constructor accepts 1–4 and 6. STATUS_PROGRESS (5) is only set by
     * the byte-progress constructor.
     */
    public static final int STATUS_READY = 1;
    public static final int STATUS_DOWNLOAD_ATTACH = 2;
    public static final int STATUS_SENDING = 3;
    public static final int STATUS_SENT = 4;
    public static final int STATUS_PROGRESS = 5;
    public static final int STATUS_SAVE_SENT_FOLDER = 6;

    /**
     * One counter for all instances. It is seeded with a random value reduced modulo 1000 so ids
     * vary between process starts.
     */
    static AtomicInteger notiIdCounter = new AtomicInteger(RandomUtils.nextInt() % 1000);

    /**
     * Read by getTicker, so only the sending stage produces a ticker.
     */
    private int status = STATUS_READY;

    private boolean draft = false;

    public SendingNotificationItem(final Context context, final WriteEntity write, int status, final Account account) {
        super(context, write, account);
        this.draft = write.isDraft();
        final int strResId;
        // Picks the content-text string for the stage. Ready, sending and sent have separate save
        // and send wordings chosen by the draft flag.
        switch (status) {
            case STATUS_READY:
                strResId = this.draft ? R.string.write_status_save_ready : R.string.write_status_send_ready;
                break;
            case STATUS_DOWNLOAD_ATTACH:
                strResId = R.string.write_status_download_attach;
                break;
            case STATUS_SENDING:
                strResId = this.draft ? R.string.write_status_save_ing : R.string.write_status_send_ing;
                break;
            case STATUS_SENT:
                strResId = this.draft ? R.string.write_status_save_complete : R.string.write_status_send_complete;
                break;
            case STATUS_SAVE_SENT_FOLDER:
                strResId = R.string.write_status_save_sent_folder;
                break;
            default:
                // STATUS_PROGRESS and any unknown code end up here. Progress must be built with
                // the byte-count constructor instead.
                throw new IllegalArgumentException("check arguments, type is not allowed.");
        }

        this.setContentText(context.getString(strResId));
        this.status = status;
        // Both constructors pass 0 to setWhen and use 100 as the maximum progress, which is the
        // scale the percentage is computed on.
        this.setWhen(0);
        this.setMaxProgress(100);
    }

    public SendingNotificationItem(final Context context, final WriteEntity write, long totalBytes, long doneBytes, final Account account) {
        super(context, write, account);
        this.draft = write.isDraft();
        int current = 0;
        // A total below 1 byte leaves progress at 0, which avoids dividing by zero or by a
        // negative size.
        if (totalBytes >= 1) {
            // Clamps overshoot: 3000 done of 2000 total shows 100 rather than 150.
            if (doneBytes > totalBytes) {
                current = 100;
            } else {
                // Float division, then truncation: 512 of 2048 gives 0.25 × 100 = 25. 1 of 3 gives
                // 33.
                current = (int) (((float)doneBytes / (float) totalBytes) * 100);
            }
        }
        this.setProgress(current);
        // The text shows formatted done and total sizes. The content info shows the same
        // percentage that was passed to setProgress.
        final String text = FileUtils.getFileSize(doneBytes) + " / " + FileUtils.getFileSize(totalBytes);
        this.setContentText(text);
        this.setContentInfo(current+ "%");
        this.status = STATUS_PROGRESS;
        this.setWhen(0);
        this.setMaxProgress(100);
    }

    @Override
    protected void initialize(final Context context, final WriteEntity write) {
        // A missing or empty subject is replaced by the "no title" string before the prefix is
        // added.
        String subject = write.getSubject();
        if (SStringUtils.isEmpty(subject)) {
            subject = context.getString(R.string.no_title);
        }

        // Reads the draft flag from the write entity itself rather than from the draft field.
        if (write.isDraft()) {
            this.setContentTitle(context.getString(R.string.notification_ing_save) + subject);
        } else {
            this.setContentTitle(context.getString(R.string.notification_ing_send) + subject);
        }
    }

    @Override
    public PendingIntent getContentIntent() {
        // Before Ice Cream Sandwich, the content intent is an activity PendingIntent wrapping an
        // empty Intent. Later levels get null, so no content intent is set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            return null;
        }
    }


    public static int generateNotiId() {
        // Increments first, then maps the counter into 1000 slots above 22000. For example, a
        // counter of 1234 gives 234 + 22000 = 22234, assuming the counter is non-negative.
        return (notiIdCounter.addAndGet(1)  % 1000 + 22000 );
    }

    @Override
    public CharSequence getTicker() {
        // Only the sending stage shows a ticker. Ready, attachment download, sent,
        // saved-to-sent-folder and progress items return null.
        if (status == STATUS_SENDING) {
            return getContentText();
        } else {
            return null;
        }
    }

    @Override
    public NotificationCompat.Style getStyle() {
        // The expanded view reuses the title and text. Content info becomes the summary line,
        // which is the percentage in the progress form.
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.setBigContentTitle(this.getContentTitle());
        style.setSummaryText(getContentInfo());
        style.bigText(this.getContentText());
        return style;
    }

}
