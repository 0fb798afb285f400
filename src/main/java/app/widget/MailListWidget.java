/*
 * Renders and maintains a home-screen mail list widget. Broadcasts arrive in onReceive, which
 * first hands the intent to AppWidgetUtils.resolveIntent2 with this object as its WidgetViewSource
 * and then lets the base class dispatch to onUpdate, onDeleted and onDisabled. onUpdate calls
 * updateWidget for each id; updateWidget picks buildView or buildErrorView depending on whether
 * any account exists and pushes the result. createViews builds the same views in reloading mode
 * without pushing them. Per-widget settings come from WidgetInfoStore under type 4, and every
 * click target is a PendingIntent whose request code is derived from the widget id.
 */
package app.widget;

import android.view.View;
import android.util.Log;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import account.AccountManager2;

import app.folder2.SFolderFactory;
import app.mail.util.MailUtils;
import app.notify2.MailRepository;
import app.ui.Logger2;
import app.ui.MailStringUtils;
import app.update.EnvManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import net.daum.android.mail.R;
import net.daum.android.mail.legacy.appwidget.MailWidgetRemoteViewService;
import net.daum.android.mail.legacy.appwidget.configActivity.MailWidgetListConfigActivity;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.folder.AllFolder;
import net.daum.android.mail.legacy.model.folder.UnreadFolder;
import net.daum.android.mail.legacy.model.folder.base.SFolder;
import net.daum.android.mail.widget.model.WidgetInfo;
import net.daum.android.solmail.appwidget.MailListWidgetProviderBlack;
import net.daum.android.solmail.appwidget.MailListWidgetProviderWhite;

import widget.AppWidgetUtils;

import widgetinfo.WidgetInfoStore;

public abstract class MailListWidget
    extends AppWidgetProvider
    implements WidgetViewSource {

  public static final int listType = 0;

  /**
   * Pushes freshly built views for one widget in non-reloading mode; without any account it shows
   * the login-help error view, typeParam 1, instead.
   */
  public static void updateWidget(Context paramContext, AppWidgetManager paramAppWidgetManager, int appWidgetId){
    Pattern pattern = AccountManager2.EMAIL_PLUS_PATTERN;
    RemoteViews views;
    if (MailUtils.getAccountManager().hasAccounts())
    {
      Logger2.printLog(Log.DEBUG, "MailListWidgetProvider", "[list] list appWidget update appWidgetId:" + appWidgetId + " isReloading:false");
      views = buildView(paramContext, paramAppWidgetManager, appWidgetId, WidgetInfoStore.loadWidgetInfo(paramContext, 4, appWidgetId), false);
    }
    else
    {
      Logger2.printLog(Log.DEBUG, "MailListWidgetProvider", "[list] list appWidget update appWidgetId:" + appWidgetId + " loginview");
      views = buildErrorView(paramContext, paramAppWidgetManager, appWidgetId, WidgetInfoStore.loadWidgetInfo(paramContext, 4, appWidgetId), 1);
    }
    // Both builders return null only when no WidgetInfo is stored for the id; in that case the
    // repository state for the widget is removed instead of cleared and nothing is pushed.
    if (views != null)
    {
      MailRepository.clearWidgetState(paramContext, appWidgetId);
      paramAppWidgetManager.updateAppWidget(appWidgetId, views);
      return;
    }
    MailRepository.removeWidgetState(paramContext, appWidgetId);
  }

  /**
   * Builds the same views as updateWidget but with reloading set to true, so the progress
   * indicator shows; the caller decides whether to push them, and null means no WidgetInfo is
   * stored.
   */
  @Override
  public final RemoteViews createViews(Context paramContext, AppWidgetManager paramAppWidgetManager, int appWidgetId)
  {
    RemoteViews localObject;

    Logger2.printLog(Log.DEBUG, "MailListWidgetProvider", "[list] getView appWidgetId:" + appWidgetId + " isReloading:true");
    Pattern pattern = AccountManager2.EMAIL_PLUS_PATTERN;
    if (MailUtils.getAccountManager().hasAccounts())
    {
      WidgetInfo info = WidgetInfoStore.loadWidgetInfo(paramContext, 4, appWidgetId);
      localObject = buildView(paramContext, paramAppWidgetManager, appWidgetId, info, true);
    }
    else
    {
      WidgetInfo info = WidgetInfoStore.loadWidgetInfo(paramContext, 4, appWidgetId);
      localObject = buildErrorView(paramContext, paramAppWidgetManager, appWidgetId, info, 1);
    }
    return localObject;
  }

  /**
   * Falls back to buildErrorView with type 2 when the stored account no longer exists and with
   * type 3 when its folder cannot be found; the reloading flag only swaps the refresh controls for
   * the progress indicator.
   */
  public static RemoteViews buildView(Context context, AppWidgetManager wgm, int wid, WidgetInfo info, boolean reloading){
    Logger2.printLog(Log.DEBUG, "MailListWidgetProvider", "[list] getViewInternal appWidgetId:" + wid + " isReloading:" + reloading + " info:" + info);
    if (info == null)
    {
      Logger2.error("MailListWidgetProvider", "[list] widgetInfo is null");
      return null;
    }
    Pattern pattern = AccountManager2.EMAIL_PLUS_PATTERN;
    Account ac = MailUtils.getAccountManager().getAccountById(info.getAccountId());
    if (ac == null)
    {
      Logger2.error("MailListWidgetProvider", "[list] account is null");

      return buildErrorView(context, wgm, wid, info, 2);
    }
    long acId = ac.getId();
    long fId = info.getFolderId();
    SFolder sf = MailRepository.findFolder(context, ac, fId);
    if (sf == null)
    {
      Logger2.error("MailListWidgetProvider", "[list] folder is null");
      return buildErrorView(context, wgm, wid, info, 3);
    }

    AppWidgetProviderInfo awpInfo = wgm.getAppWidgetInfo(wid);
    // Without provider info the layout is -1, which never equals the black layout, so the white
    // provider is chosen.
    int layoutId = awpInfo != null ? awpInfo.initialLayout : -1;

    // The provider class decides which receiver gets every click broadcast and whether the black
    // icon set (suffix _b) or the plain one is used.
    Class providerClass = layoutId == R.layout.widget_mail_list_black ? MailListWidgetProviderBlack.class : MailListWidgetProviderWhite.class;

    RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
    // The stored value is inverted into image alpha: a stored 55 becomes 200, and a stored 0 gives
    // a fully opaque background.
    int alpha = 255 - info.getAlpha();
    views.setInt(R.id.widget_mail_list_bg_wrap, "setImageAlpha", alpha);
    // The error text and the empty-account panel belong to the error state of the same layout, so
    // they are reset here.
    views.setTextViewText(R.id.list_widget_mail_error_desc, "");
    views.setViewVisibility(R.id.list_widget_mail_empty_account, View.GONE);

    List messages = MailRepository.findMessages(context, ac, sf);

    Intent appIntent = new Intent(context, providerClass);
    appIntent.setAction("net.daum.android.mail.appwidget.WIDGET_START_APP");
    appIntent.setPackage(context.getPackageName());
    appIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    appIntent.setData(Uri.parse("daummail://widget/"));
    // Each request code is the widget id modulo 1000 plus a per-action offset (1000 config, 2000
    // start, 3000 folder, 4000 write, 5000 reload, 6000 open); widget 1234 gets 2234 here.
    PendingIntent startAppIntent = PendingIntent.getBroadcast(context, wid % 1000 + 2000, appIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    Intent initFolder = new Intent(context, providerClass);
    initFolder.setPackage(context.getPackageName());
    initFolder.setAction("net.daum.android.mail.appwidget.WIDGET_FOLDER");
    initFolder.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    long sfId = sf.getId();
    HashMap typeMap = SFolderFactory.typeIds;
    // The data URI carries account id, folder id and the SFolderFactory id of the folder's class,
    // in that order; because intents with different data are not equal, each folder gets its own
    // PendingIntent.
    initFolder.setData(Uri.parse("daummail://widget/" + acId + "/" + sfId + "/" + SFolderFactory.idOf(sf.getClass())));
    PendingIntent displayIntent = PendingIntent.getBroadcast(context, wid % 1000 + 3000, initFolder, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    // With a password lock on, the folder name shows the app name, and tapping it starts the app
    // instead of opening the folder.
    views.setTextViewText(R.id.list_widget_folder_name, EnvManager.getInstance().isPasswordEnabled() ? context.getString(R.string.app_display_name) : sf.getDisplayName());
    views.setOnClickPendingIntent(R.id.list_widget_folder_name, EnvManager.getInstance().isPasswordEnabled() ? startAppIntent : displayIntent);
    // The list is shown only when the widget is unlocked and the folder returned at least one
    // message.
    views.setViewVisibility(R.id.list_widget_mail_list, !EnvManager.getInstance().isPasswordEnabled() && messages != null && messages.size() != 0 ? View.VISIBLE : View.GONE);
    views.setViewVisibility(R.id.list_widget_mail_list_shadow, View.GONE);
    if (EnvManager.getInstance().isPasswordEnabled())
    {
    	views.setViewVisibility(R.id.list_widget_mail_lock, View.VISIBLE);
    	views.setOnClickPendingIntent(R.id.list_widget_mail_lock, startAppIntent);
   	    views.setViewVisibility(R.id.list_widget_header_icon, View.VISIBLE);
   	    views.setImageViewResource(R.id.list_widget_header_icon, providerClass == MailListWidgetProviderBlack.class ? R.drawable.widget_lock_b : R.drawable.widget_lock);
   	    views.setOnClickPendingIntent(R.id.list_widget_header_icon, startAppIntent);
    } else {
    	views.setViewVisibility(R.id.list_widget_mail_lock, View.GONE);

    	views.setViewVisibility(R.id.list_widget_header_icon, View.VISIBLE);
    	views.setImageViewResource(R.id.list_widget_header_icon, providerClass == MailListWidgetProviderBlack.class ? R.drawable.widget_write_b : R.drawable.widget_write);
    	views.setOnClickPendingIntent(R.id.list_widget_header_icon, buildWriteIntent(context, providerClass, wid, acId));
    }
    // A locked widget returns here without refresh, progress or retry controls, and without the
    // list adapter.
    if (EnvManager.getInstance().isPasswordEnabled())
    {
      Logger2.printLog(Log.DEBUG, "MailListWidgetProvider", "[list] password view");
      views.setViewVisibility(R.id.list_widget_refresh_icon, View.GONE);
      views.setViewVisibility(R.id.list_widget_progress, View.GONE);
      views.setViewVisibility(R.id.list_widget_mail_refresh, View.GONE);
      return views;
    }
    // An empty or null message list shows a retry button, or the progress indicator while
    // reloading, in place of the list.
    if ((messages == null) || (messages.size() == 0))
    {
      Logger2.printLog(Log.DEBUG, "MailListWidgetProvider", "[list] no content view folder:" + sf.getDisplayName() + " account:" + ac.getDisplayName());
      views.setViewVisibility(R.id.list_widget_refresh_icon, View.GONE);
      views.setViewVisibility(R.id.list_widget_progress, reloading ? View.VISIBLE : View.GONE);
      views.setViewVisibility(R.id.list_widget_mail_refresh, reloading ? View.GONE : View.VISIBLE);
      views.setOnClickPendingIntent(R.id.list_widget_mail_refresh, buildReloadIntent(context, providerClass, wid, acId, fId));
      return views;
    }
    Logger2.printLog(Log.DEBUG, "MailListWidgetProvider", "[list] content view folder:" + sf.getDisplayName() + " account:" + ac.getDisplayName());
    // Refresh shows only when not reloading, when the folder is neither All nor Unread unless
    // ac.isIncomingCinnamon() holds, and when the account is combined or syncs this folder.
    views.setViewVisibility(R.id.list_widget_refresh_icon, (!reloading) && ((ac.isIncomingCinnamon()) || ((sf.getClass() != AllFolder.class) && (sf.getClass() != UnreadFolder.class))) && ((ac.isCombined()) || (ac.getSettings().isSyncFolder(sf))) ? View.VISIBLE : View.GONE);
    views.setOnClickPendingIntent(R.id.list_widget_refresh_icon, buildReloadIntent(context, providerClass, wid, acId, fId));
    views.setViewVisibility(R.id.list_widget_progress, reloading ? View.VISIBLE : View.GONE);
    views.setViewVisibility(R.id.list_widget_mail_refresh, View.GONE);
    // The badge text comes from MailStringUtils.maskNumber.
    if (sf.getUnreadCount() > 0)
    {
      views.setViewVisibility(R.id.list_widget_folder_unread_count, View.VISIBLE);
      views.setTextViewText(R.id.list_widget_folder_unread_count, MailStringUtils.maskNumber(sf.getUnreadCount()));
    }
    else
    {
      views.setViewVisibility(R.id.list_widget_folder_unread_count, View.GONE);
    }
    Intent messageIntent = new Intent(context, MailWidgetRemoteViewService.class);
    messageIntent.setPackage(context.getPackageName());
    messageIntent.putExtra("appWidgetId", wid);
    // Extras are ignored when intents are compared, so the widget id is also put in the data URI
    // to keep a separate list adapter for each widget.
    messageIntent.setData(Uri.fromParts("content", String.valueOf(wid), null));

    Intent openIntent = new Intent(context, providerClass);
    openIntent.setPackage(context.getPackageName());
    openIntent.setAction("net.daum.android.mail.appwidget.WIDGET_MESSAGE");
    openIntent.putExtra("appWidgetId", wid);
    // the template must stay mutable on Android 12+ so list items can fill it in
    PendingIntent openPendingIntent = PendingIntent.getBroadcast(context, wid % 1000 + 6000, openIntent, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0) | PendingIntent.FLAG_UPDATE_CURRENT);

    // List rows fill in this template, so tapping a row sends a broadcast to the provider carrying
    // the widget id.
    views.setPendingIntentTemplate(R.id.list_widget_mail_list, openPendingIntent);
    views.setRemoteAdapter(R.id.list_widget_mail_list, messageIntent);
    // Makes the list reload its rows after the adapter is attached or reused.
    wgm.notifyAppWidgetViewDataChanged(wid, R.id.list_widget_mail_list);
    return views;
  }

  /**
   * typeParam 3 means the folder is missing and keeps a write shortcut for the stored account, 2
   * means the account is missing, and any other value shows the login help; in every case, taps on
   * the panel and on the folder name open the configuration activity.
   */
  public static RemoteViews buildErrorView(Context context, AppWidgetManager wgm, int wid, WidgetInfo info, int typeParam) {
    Logger2.printLog(Log.DEBUG, "MailListWidgetProvider", "[list] getErrorView appWidgetId:" + wid + " info:" + info);

    if (info == null) {
      Logger2.printLog(Log.WARN, "MailListWidgetProvider", "[list] getErrorView null rv.");

      return null;
    }

    AppWidgetProviderInfo awpInfo = wgm.getAppWidgetInfo(wid);
    int layoutId = awpInfo != null ? awpInfo.initialLayout : -1;
    Class providerClass = layoutId == R.layout.widget_mail_list_black ? MailListWidgetProviderBlack.class : MailListWidgetProviderWhite.class;

    RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);

    views.setInt(R.id.widget_mail_list_bg_wrap, "setImageAlpha", 255 - info.getAlpha());

    if (typeParam == 3) {
      views.setTextViewText(R.id.list_widget_mail_error_desc, context.getString(R.string.widget_no_folder_exist));
      views.setImageViewResource(R.id.list_widget_header_icon, providerClass == MailListWidgetProviderBlack.class ? R.drawable.widget_write_b : R.drawable.widget_write);
      views.setOnClickPendingIntent(R.id.list_widget_header_icon, buildWriteIntent(context, providerClass, wid, info.getAccountId()));
    } else if (typeParam == 2) {
      views.setTextViewText(R.id.list_widget_mail_error_desc, context.getString(R.string.widget_fail_no_account));
      views.setViewVisibility(R.id.list_widget_header_icon, View.INVISIBLE);
    } else {
      views.setTextViewText(R.id.list_widget_mail_error_desc, context.getString(R.string.widget_login_help_first));
      views.setViewVisibility(R.id.list_widget_header_icon, View.INVISIBLE);
    }

    views.setTextViewText(R.id.list_widget_folder_name, context.getString(R.string.app_display_name));
    views.setViewVisibility(R.id.list_widget_mail_empty_account, View.VISIBLE);
    views.setViewVisibility(R.id.list_widget_folder_unread_count, View.GONE);
    views.setViewVisibility(R.id.list_widget_mail_list, View.GONE);
    views.setViewVisibility(R.id.list_widget_mail_list_shadow, View.GONE);
    views.setViewVisibility(R.id.list_widget_mail_refresh, View.GONE);
    views.setViewVisibility(R.id.list_widget_mail_lock, View.GONE);
    views.setViewVisibility(R.id.list_widget_progress, View.GONE);
    views.setViewVisibility(R.id.list_widget_refresh_icon, View.INVISIBLE);

    Intent configIntent = new Intent(context, MailWidgetListConfigActivity.class);
    configIntent.setAction("android.intent.action.VIEW");
    configIntent.setPackage(context.getPackageName());
    configIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    configIntent.putExtra("appWidgetId", wid);

    // This target starts an activity directly rather than sending a broadcast; widget 1234 gets
    // request code 234 + 1000 = 1234.
    PendingIntent configPendingIntent = PendingIntent.getActivity(context, wid % 1000 + 1000, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    views.setOnClickPendingIntent(R.id.list_widget_mail_empty_account, configPendingIntent);
    views.setOnClickPendingIntent(R.id.list_widget_folder_name, configPendingIntent);

    return views;
  }

  @Override
  public final void onAppWidgetOptionsChanged(Context paramContext, AppWidgetManager paramAppWidgetManager, int appWidgetId, Bundle paramBundle)
  {
    super.onAppWidgetOptionsChanged(paramContext, paramAppWidgetManager, appWidgetId, paramBundle);

    // Keys missing from the bundle read as 0, and the sizes are only logged.
    int minWidth = paramBundle.getInt("appWidgetMinWidth");
    int maxWidth = paramBundle.getInt("appWidgetMaxWidth");
    int minHeight = paramBundle.getInt("appWidgetMinHeight");
    int maxHeight = paramBundle.getInt("appWidgetMaxHeight");

    Logger2.debug("MailListWidgetProvider", "[list] onAppWidgetOptionsChanged " + appWidgetId + " minW:" + minWidth + " minH:" + minHeight + " maxW:" + maxWidth + " maxH:" + maxHeight);
  }

  @Override
  public final void onDeleted(Context paramContext, int[] paramArrayOfInt)
  {
    super.onDeleted(paramContext, paramArrayOfInt);

    Logger2.printLog(Log.DEBUG, "MailListWidgetProvider", "[list] onDeleted ids:" + Arrays.toString(paramArrayOfInt));
    // Drops the stored settings for the removed ids under list type 4.
    WidgetInfoStore.removeWidgetInfos(paramContext, 4, paramArrayOfInt);
  }

  @Override
  public final void onDisabled(Context paramContext)
  {
    super.onDisabled(paramContext);

    Logger2.printLog(Log.DEBUG, "MailListWidgetProvider", "[list] onDisabled");
    // The platform calls this after the last instance is removed, so every stored list-widget
    // setting is cleared.
    WidgetInfoStore.clearWidgetInfos(paramContext, 4);
  }

  @Override
  public final void onEnabled(Context context)
  {
    super.onEnabled(context);

    Logger2.debug("MailListWidgetProvider", "[list] onEnabled");
  }

  @Override
  public final void onReceive(Context paramContext, Intent paramIntent)
  {
    // The app's own widget actions are resolved first, with this provider as the view source; a
    // NumberFormatException from that step is reported and does not stop the base dispatch below.
    AppWidgetManager paramAppWidgetManager = AppWidgetManager.getInstance(paramContext);
    try
    {
      AppWidgetUtils.resolveIntent2(paramContext, paramIntent, paramAppWidgetManager, this);
    }
    catch (NumberFormatException paramIntent2)
    {
      Logger2.reportError("MailListWidgetProvider", paramIntent2);
    }
    try
    {
      // The base class routes standard widget broadcasts to onUpdate, onDeleted, onEnabled,
      // onDisabled and onAppWidgetOptionsChanged; any exception they throw is reported and
      // swallowed.
      super.onReceive(paramContext, paramIntent);
      return;
    }
    catch (Exception e)
    {
      Logger2.reportError("MailListWidgetProvider", e);
    }
  }

  @Override
  public final void onUpdate(Context paramContext, AppWidgetManager paramAppWidgetManager, int[] widgetsToUpdate)
  {
    super.onUpdate(paramContext, paramAppWidgetManager, widgetsToUpdate);
    int i = 0;
    int widgetCount = widgetsToUpdate.length;
    // Each id is rebuilt and pushed on its own through updateWidget.
    while (i < widgetCount)
    {

      int uid = widgetsToUpdate[i];
      Logger2.printLog(Log.DEBUG, "MailListWidgetProvider", "[list] onUpdate id=" + uid);
      updateWidget(paramContext, paramAppWidgetManager, uid);
      i += 1;
    }
  }

  /**
   * Puts the account and folder ids in extras; the data URI adds the widget id, so the reload
   * targets of different widgets stay distinct.
   */
  public static PendingIntent buildReloadIntent(Context paramContext, Class paramContext2, int paramInt, long paramLong1, long paramLong2)
  {
	Intent localIntent = new Intent(paramContext, paramContext2);
	localIntent.setPackage(paramContext.getPackageName());
	localIntent.setAction("net.daum.android.mail.appwidget.WIDGET_RELOAD");
	localIntent.putExtra("accountId", paramLong1);
	localIntent.putExtra("folderId", paramLong2);
	localIntent.setData(Uri.parse("daummail://widget/" + paramInt + "/" + paramLong1 + "/" + paramLong2));
	  return PendingIntent.getBroadcast(paramContext, paramInt % 1000 + 5000, localIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Builds the compose broadcast for one account; the data URI holds the widget id and the
	 * account id.
	 */
	public static PendingIntent buildWriteIntent(Context paramContext, Class paramContext2, int paramInt, long paramLong)
	{
	Intent localIntent = new Intent(paramContext, paramContext2);
	localIntent.setPackage(paramContext.getPackageName());
    localIntent.setAction("net.daum.android.mail.appwidget.WIDGET_WRITE");
    localIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    localIntent.setData(Uri.parse("daummail://widget/" + paramInt + "/" + paramLong));
    return PendingIntent.getBroadcast(paramContext, paramInt % 1000 + 4000, localIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }
}
