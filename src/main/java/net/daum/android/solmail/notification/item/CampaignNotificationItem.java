/*
 * Builds a campaign notification from a CampaignNotification model and an optional icon. Its
 * getters read the model when they are called; the constructor stores the inputs and sets nothing.
 * Tapping it opens the campaign URL when there is one, otherwise the app's launcher entry. It
 * stays silent, without vibration, but uses maximum priority and heads-up display.
 */
package net.daum.android.solmail.notification.item;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import net.daum.android.solmail.R;
import net.daum.android.solmail.StartActivity;
import net.daum.android.solmail.model.CampaignNotification;
import net.daum.android.solmail.util.SStringUtils;

public class CampaignNotificationItem extends NotificationItem {
    private CampaignNotification campaign;
    /**
     * May be null; getLargeIcon then falls back to the default app bitmap.
     */
    private Bitmap icon;

    public CampaignNotificationItem(Context context, CampaignNotification campaign, Bitmap icon) {
        this.context = context;
        this.campaign = campaign;
        this.icon = icon;
    }

    @Override
    public CharSequence getContentTitle() {
        return campaign.getTitle();
    }

    @Override
    public CharSequence getContentText() {
        return campaign.getBody();
    }

    /**
     * A non-empty campaign ticker is used as given. Otherwise the title and body are joined with a
     * newline, so title "Sale" and body "Today" give "Sale\nToday".
     */
    @Override
    public CharSequence getTicker() {
        final String ticker = campaign.getTicker();
        if (!SStringUtils.isEmpty(ticker)) {
            return ticker;
        }
        return campaign.getTitle() + "\n" + campaign.getBody();
    }

    /**
     * The summary line is always the app name, not anything from the campaign.
     */
    @Override
    public NotificationCompat.Style getStyle() {
        NotificationCompat.Style style = new NotificationCompat.BigTextStyle();
        ((NotificationCompat.BigTextStyle) style).setBigContentTitle(getContentTitle());
        ((NotificationCompat.BigTextStyle) style).setSummaryText(context.getResources().getText(
                R.string.app_name));
        ((NotificationCompat.BigTextStyle) style).bigText(getContentText());
        return style;
    }

    @Override
    public Bitmap getLargeIcon() {
        if (icon != null) {
            return icon;
        }
        return getLargeIconBitmap(context);
    }

    @Override
    public int getSmallIconResourceId() {
        return R.drawable.ico_notification_small;
    }

    /**
     * Reads the clock on every call, so each build shows the moment it was built.
     */
    @Override
    public long getWhen() {
        return System.currentTimeMillis();
    }

    @Override
    public boolean isVibrate() {
        return false;
    }

    @Override
    public Uri getSound() {
        return null;
    }

    @Override
    public PendingIntent getContentIntent() {
        Intent intent;
        // The URL goes through Uri.parse into a generic VIEW intent, so the system picks the app
        // that handles it.
        if (!SStringUtils.isEmpty(campaign.getUrl())) {
            Uri uri = Uri.parse(campaign.getUrl());
            intent = new Intent(Intent.ACTION_VIEW, uri);
        } else {
            intent = new Intent(context, StartActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        // NEW_TASK is added in both branches. doNotShowSplash is also added to a URL intent,
        // although there it only matters if the receiving app reads it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("doNotShowSplash", true);

        // Request code 0 is shared by every campaign notification. With FLAG_CANCEL_CURRENT, a
        // newer campaign's intent replaces an older one's.
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public CharSequence getContentInfo() {
        return null;
    }

    @Override
    public PendingIntent getDeleteIntent() {
        return null;
    }

    @Override
    public boolean useHeadUpNotification() {
        return true;
    }

    @Override
    public int getNumber() {
        return 0;
    }

    /**
     * Maximum priority, along with useHeadUpNotification returning true, asks for the most
     * prominent display the platform allows.
     */
    @Override
    public int getPriority() {
        return NotificationCompat.PRIORITY_MAX;
    }

    @Override
    public int getProgress() {
        return 0;
    }
}
