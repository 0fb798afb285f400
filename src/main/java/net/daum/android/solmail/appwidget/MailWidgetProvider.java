package net.daum.android.solmail.appwidget;

import android.util.Log;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import java.util.Arrays;

import app.folder2.SFolderFactory;
import app.mail.util.MailUtils;
import app.notify2.MailRepository;
import app.ui.Logger2;
import app.ui.MailStringUtils;
import app.update.EnvManager;
import app.widget.WidgetViewSource;

import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.folder.base.SFolder;
import net.daum.android.mail.widget.model.WidgetInfo;

import widget.AppWidgetUtils;

import widgetinfo.WidgetInfoStore;

/**
 * Folder icon widget provider: the icon shows one folder's name and unread count and opens that
 * folder. Store key 1 names its entries; the icon type picks one of the two icon layouts.
 */
public class MailWidgetProvider extends AppWidgetProvider implements WidgetViewSource {

    public static final int WIDGET_KIND = 1;

    /**
     * Returns null only when info is null. Without an account or folder the icon shows the app
     * name and opens the app. With the password lock on it shows the app name, no count, and
     * opens the app, never the folder.
     */
    public static RemoteViews buildViews(Context context, int appWidgetId, WidgetInfo info) {
        Logger2.printLog(Log.DEBUG, "MailWidgetProvider", "[icon] buildViews appWidgetId:" + appWidgetId + " info:" + info);
        if (info == null) {
            Logger2.error("MailWidgetProvider", "[icon] widgetInfo is null");
            return null;
        }
        ComponentName provider = getProvider(context, appWidgetId);
        int layoutId = info.getIconType() == 0 ? R.layout.widget_icon_type_layout : R.layout.widget_icon_type_layout_1;
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);

        Intent appIntent = new Intent("net.daum.android.mail.appwidget.WIDGET_START_APP");
        appIntent.setComponent(provider);
        appIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        appIntent.setData(Uri.parse("daummail://widget/"));
        // Same bands as the list widget: widget 12345 gets request code 2345 here. The flags are
        // FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE.
        PendingIntent startAppIntent = PendingIntent.getBroadcast(context, appWidgetId % 1000 + 2000, appIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Account ac = MailUtils.getAccountManager().getAccountById(info.getAccountId());
        SFolder sf = ac == null ? null : MailRepository.findFolder(context, ac, info.getFolderId());
        if (sf == null || EnvManager.getInstance().isPasswordEnabled()) {
            Logger2.printLog(Log.DEBUG, "MailWidgetProvider", "[icon] app view account:" + ac + " folder:" + sf);
            views.setTextViewText(R.id.widget_icon_folder_name, context.getString(R.string.app_display_name));
            views.setTextViewText(R.id.widget_icon_folder_unread_count, "");
            views.setOnClickPendingIntent(R.id.widget_icon_folder_name, startAppIntent);
            views.setOnClickPendingIntent(R.id.widget_icon_folder_unread_count, startAppIntent);
            return views;
        }

        Intent folderIntent = new Intent("net.daum.android.mail.appwidget.WIDGET_FOLDER");
        folderIntent.setComponent(provider);
        folderIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Account, folder and folder type id in the Uri keep intents for different folders distinct.
        folderIntent.setData(Uri.parse("daummail://widget/" + ac.getId() + "/" + sf.getId() + "/" + SFolderFactory.idOf(sf.getClass())));
        PendingIntent displayIntent = PendingIntent.getBroadcast(context, appWidgetId % 1000 + 3000, folderIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        views.setTextViewText(R.id.widget_icon_folder_name, sf.getDisplayName());
        // Zero unread shows empty text instead of "0", as in the configuration preview.
        views.setTextViewText(R.id.widget_icon_folder_unread_count,
                sf.getUnreadCount() == 0 ? "" : MailStringUtils.maskLeadingChars(String.valueOf(sf.getUnreadCount()), 3));
        views.setOnClickPendingIntent(R.id.widget_icon_folder_name, displayIntent);
        views.setOnClickPendingIntent(R.id.widget_icon_folder_unread_count, displayIntent);
        return views;
    }

    /**
     * The provider the widget was placed from, so clicks come back to the same receiver.
     */
    static ComponentName getProvider(Context context, int appWidgetId) {
        AppWidgetProviderInfo awpInfo = AppWidgetManager.getInstance(context).getAppWidgetInfo(appWidgetId);
        return awpInfo != null ? awpInfo.provider : new ComponentName(context, MailWidgetProviderOneByOne.class);
    }

    @Override
    public RemoteViews createViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        return buildViews(context, appWidgetId, WidgetInfoStore.loadWidgetInfo(context, WIDGET_KIND, appWidgetId));
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            Logger2.printLog(Log.DEBUG, "MailWidgetProvider", "[icon] onUpdate id=" + appWidgetId);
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
        Logger2.printLog(Log.DEBUG, "MailWidgetProvider", "[icon] onDeleted ids:" + Arrays.toString(appWidgetIds));
        WidgetInfoStore.removeWidgetInfos(context, WIDGET_KIND, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        try {
            AppWidgetUtils.resolveIntent2(context, intent, appWidgetManager, this);
        } catch (NumberFormatException e) {
            Logger2.reportError("MailWidgetProvider", e);
        }
        try {
            super.onReceive(context, intent);
        } catch (Exception e) {
            Logger2.reportError("MailWidgetProvider", e);
        }
    }
}
