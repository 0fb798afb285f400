/*
 * Builds the upload-progress notification for a single attachment, with everything fixed once in
 * the constructor: a title naming the file, a 0–100 progress value, an "uploaded / total" size
 * line and a percentage. The static getStopUploadIntent builds the separate service intent that
 * stops one upload. getStyle builds an expanded view from the item's title, content info and
 * content text getters.
 */
package net.daum.android.solmail.notification.item;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import net.daum.android.solmail.R;
import net.daum.android.solmail.service.SendMessageService;
import net.daum.android.solmail.util.FileUtils;
import net.daum.android.solmail.util.SStringUtils;

/**
 * 파일 첨부 프로그래스 알림 아이템
 */
public class AttachFileProgressItem extends NotificationItem {

    public AttachFileProgressItem(Context context, String fileName, long totalSize, long uploadedSize) {
        this.context = context;

        setLargeIcon(getLargeIconBitmap(context));
        setSmallIconResourceId(R.drawable.ico_notification_small);
        setWhen(System.currentTimeMillis());

        setContentTitle(SStringUtils.getTemplateMessage(context, R.string.write_attach_upload, fileName));

        int maxProgress = 100;
        setMaxProgress(maxProgress);

        // Progress starts at the maximum, so an uploadedSize larger than totalSize shows 100. A
        // totalSize below 1 shows 0, which also avoids dividing by zero. Otherwise it is truncated
        // to an integer: for example, 512 of 1024 bytes gives 50, and 1023 of 1024 gives 99.
        int progress = maxProgress;
        if (totalSize < 1) {
            progress = 0;
        } else if (uploadedSize <= totalSize) {
            progress = (int) ((float) uploadedSize / totalSize * 100f);
        }
        setProgress(progress);

        setContentText(getContentText(uploadedSize, totalSize));
        setContentInfo(progress + "%");

        // A content intent wrapping an empty Intent is attached only below API 14. On later
        // versions this constructor sets none.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            setContentIntent(PendingIntent.getActivity(this.context, 0, new Intent(),
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    /**
     * Both sizes go through FileUtils.getFileSize, so they show in whatever human-readable units
     * it chooses.
     */
    protected String getContentText(long uploadedSize, long totalSize) {
        return FileUtils.getFileSize(uploadedSize) + " / " + FileUtils.getFileSize(totalSize);
    }

    /**
     * The noti id is the request code, so each upload gets its own stop-upload PendingIntent.
     * FLAG_UPDATE_CURRENT refreshes that upload's extras.
     */
    public static PendingIntent getStopUploadIntent(Context context, String keyFilename, int notiId) {
        Intent intent = new Intent(context, SendMessageService.class);
        intent.setAction("net.daum.android.mail.notification.MAIL_NOTIFICATION_ACTION_STOP_UPLOAD");
        intent.putExtra("keyFilename", keyFilename);
        intent.putExtra("keyNotiId", notiId);
        return PendingIntent.getService(context, notiId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public NotificationCompat.Style getStyle() {
        NotificationCompat.Style style = new NotificationCompat.BigTextStyle();
        ((NotificationCompat.BigTextStyle) style).setBigContentTitle(getContentTitle());
        ((NotificationCompat.BigTextStyle) style).setSummaryText(getContentInfo());
        ((NotificationCompat.BigTextStyle) style).bigText(getContentText());
        return style;
    }
}
