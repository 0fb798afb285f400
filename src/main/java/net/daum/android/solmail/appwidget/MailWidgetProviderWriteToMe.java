package net.daum.android.solmail.appwidget;

import android.util.Log;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import java.util.Arrays;

import app.ui.Logger2;
import app.widget.WidgetViewSource;

import net.daum.android.mail.R;
import net.daum.android.mail.widget.model.WidgetInfo;

import widget.AppWidgetUtils;

import widgetinfo.WidgetInfoStore;

/**
 * Write-to-me widget provider: one button that opens a mail to oneself from the chosen account.
 * Store key 2 names its entries.
 */
public class MailWidgetProviderWriteToMe extends AppWidgetProvider implements WidgetViewSource {

    public static final int WIDGET_KIND = 2;

    /**
     * Returns null only when info is null. The click goes back to this provider as WIDGET_WRITE_TO_ME
     * with the widget and account ids in the Uri; AppWidgetUtils reads the account from the second
     * segment.
     */
    public static RemoteViews getViewInternal(Context context, AppWidgetManager appWidgetManager, int appWidgetId, WidgetInfo info) {
        Logger2.printLog(Log.DEBUG, "MailWidgetProviderWriteToMe", "[writeToMe] getViewInternal appWidgetId:" + appWidgetId + " info:" + info);
        if (info == null) {
            Logger2.error("MailWidgetProviderWriteToMe", "[writeToMe] widgetInfo is null");
            return null;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_write_to_me_layout);

        Intent writeIntent = new Intent(context, MailWidgetProviderWriteToMe.class);
        writeIntent.setPackage(context.getPackageName());
        writeIntent.setAction("net.daum.android.mail.appwidget.WIDGET_WRITE_TO_ME");
        writeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        writeIntent.setData(Uri.parse("daummail://widget/" + appWidgetId + "/" + info.getAccountId()));
        // Band 4000 as for the write intents of the list widget. The flags are FLAG_UPDATE_CURRENT |
        // FLAG_IMMUTABLE.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId % 1000 + 4000, writeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.widget_write_to_me_wrap, pendingIntent);
        return views;
    }

    @Override
    public RemoteViews createViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        return getViewInternal(context, appWidgetManager, appWidgetId, WidgetInfoStore.loadWidgetInfo(context, WIDGET_KIND, appWidgetId));
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            Logger2.printLog(Log.DEBUG, "MailWidgetProviderWriteToMe", "[writeToMe] onUpdate id=" + appWidgetId);
            RemoteViews views = createViews(context, appWidgetManager, appWidgetId);
            // A widget without stored info is still being configured; the config activity draws it.
            if (views != null) {
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        Logger2.printLog(Log.DEBUG, "MailWidgetProviderWriteToMe", "[writeToMe] onDeleted ids:" + Arrays.toString(appWidgetIds));
        WidgetInfoStore.removeWidgetInfos(context, WIDGET_KIND, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        try {
            AppWidgetUtils.resolveIntent2(context, intent, appWidgetManager, this);
        } catch (NumberFormatException e) {
            Logger2.reportError("MailWidgetProviderWriteToMe", e);
        }
        try {
            super.onReceive(context, intent);
        } catch (Exception e) {
            Logger2.reportError("MailWidgetProviderWriteToMe", e);
        }
    }
}
