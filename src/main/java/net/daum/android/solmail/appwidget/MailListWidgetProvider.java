/*
 * Builds the mail list home-screen widget as RemoteViews and routes its button broadcasts back
 * into the app. In onReceive, the reload, settings and message actions read ids from the intent
 * data path, and other actions go to WidgetUtils.resolveIntent with this provider as the view
 * callback. updateAppWidget and getView choose between getViewInternal when any account exists and
 * buildErrorView when none does. getViewInternal also falls back to buildErrorView when the stored
 * account or folder is gone. A null view means no WidgetInfo is stored for the id, and
 * updateAppWidget then passes the id to WidgetUtils.deletePhantomWidget.
 */
package net.daum.android.solmail.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Arrays;
import java.util.List;

import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.appwidget.configActivity.MailListWidgetConfigActivity;
import net.daum.android.solmail.appwidget.data.WidgetInfo;
import net.daum.android.solmail.appwidget.data.WidgetPreference;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.factory.SFolderFactory;
import net.daum.android.solmail.log.TrackedLogManager;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.folder.AllFolder;
import net.daum.android.solmail.model.folder.UnreadFolder;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.NetworkUtils;
import net.daum.android.solmail.util.SStringUtils;

/**
 * Implements WidgetInterface so that WidgetUtils.resolveIntent can call back into getView with
 * this instance.
 */
public class MailListWidgetProvider extends AppWidgetProvider implements WidgetUtils.WidgetInterface {
	public static final String TAG = "MailListWidgetProvider";
	public static final String SHARED_PREF_FOR_CURRENT_ACCOUNT = "ListWidgetPref";
	public static final String SHARED_PREF_FOR_ACCOUNT_FOLDER_MAP = "ListWidgetAccountFolderMap";
	public static final String SHARED_PREF_FOR_WIDGET_ALPHA = "ListWidgetOpacityPref";


	/**
	 * The instance methods use this type to read and remove WidgetInfo entries in
	 * WidgetPreference.
	 */
	protected WidgetPreference.WidgetType getWidgetType() {
		return WidgetPreference.WidgetType.LIST;
	}

	/**
	 * Custom actions are handled first, and every broadcast then reaches super.onReceive, so the
	 * framework update, delete and enable callbacks still fire.
	 */
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final AppWidgetManager awm = AppWidgetManager.getInstance(context);

		String action = intent.getAction();
		LogUtils.d(TAG,"[list] onReceive " + action);
		try {
			// Nothing is done here, because super.onReceive at the end dispatches this action to
			// onUpdate.
			if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
				// handled by super.onReceive
			} else if ("net.daum.android.mail.appwidget.WIDGET_RELOAD".equals(action)) {
				// Reloading happens only when the device is online, and the check shows a toast
				// otherwise; the click is logged either way.
				if (NetworkUtils.checkInternetConnectionAndShowToastIfNotConnected(context)) {
					// The first three segments are read as widget id, account id and folder id,
					// the order in which getReloadPendingIntent appends them.
					List<String> path = intent.getData().getPathSegments();
					int appWidgetId = Integer.parseInt(path.get(0));
					long accountId = Long.parseLong(path.get(1));
					long folderId = Long.parseLong(path.get(2));
					
					WidgetUtils.widgetRequestReload(context, accountId, folderId);
					// Redraws with isReloading true, so the progress view replaces the refresh
					// control while the reload runs.
					updateAppWidget(context, awm, appWidgetId, getWidgetType(), true);
				}
				TrackedLogManager.sendClick("MAIN_MANGO", "WIDGETS", "reload");
			} else if ("net.daum.android.mail.appwidget.WIDGET_SETTING".equals(action)) {
				List<String> path = intent.getData().getPathSegments();
				final int appWidgetId = Integer.parseInt(path.get(0));

				Intent i = new Intent(context, MailListWidgetConfigActivity.class);
				i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				// NEW_TASK is required to start an activity from a receiver context, and CLEAR_TOP
				// reuses a config screen that is already open.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				try {
					PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_ONE_SHOT).send();
				} catch (PendingIntent.CanceledException e) {
					LogUtils.makeCrashReport(TAG, e);
				}
				TrackedLogManager.sendClick("MAIN_MANGO", "WIDGETS", "setting");
			} else if ("net.daum.android.mail.appwidget.WIDGET_MESSAGE".equals(intent.getAction())) {
				// a message path without the message part opens the folder instead
				if (intent.getData().getPathSegments().size() == 3) {
					// The action is changed on the same intent object, so super.onReceive below
					// also sees the folder action.
					intent.setAction("net.daum.android.mail.appwidget.WIDGET_FOLDER");
				}
				
				LogUtils.d(TAG,"[list] to Resolve " + action);
				WidgetUtils.resolveIntent(context, intent, awm, MailListWidgetProvider.this);
			} else {
				LogUtils.d(TAG,"[list] to Resolve " + action);
				WidgetUtils.resolveIntent(context, intent, awm, MailListWidgetProvider.this);
			}
		} catch (NumberFormatException e) {
		}

		super.onReceive(context, intent);
	}
	
	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
		// The sizes are only logged, and the layout is not rebuilt when the widget is resized.
		int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
		int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
		int maxWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
		int maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
		
		LogUtils.d(TAG,"[list] onAppWidgetOptionsChanged " + appWidgetId + " minW:" + minWidth + " minH:" + minHeight + " maxW:" + maxWidth + " maxH:" + maxHeight);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		LogUtils.d(TAG,"[list] onEnabled");
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// Each id is redrawn with isReloading false, so no progress view is shown after a system
		// update.
		for (int appWidgetId : appWidgetIds) {
			updateAppWidget(context, appWidgetManager, appWidgetId, getWidgetType(), false);
		}
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		LogUtils.d(TAG,"[list] onDisabled");
		// Called when the last widget of this provider is removed, so all stored info for this
		// widget type is cleared.
		WidgetPreference.removeAllWidgetInfo(context, getWidgetType());
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		LogUtils.d(TAG,"[list] onDeleted ids:" + Arrays.toString(appWidgetIds));
		// Only the info for the given ids is removed, and other widgets of the same type keep
		// their settings.
		WidgetPreference.removeWidgetInfo(context, getWidgetType() , appWidgetIds);
	}

	/**
	 * Static, so the caller passes the widget type itself. Without any account the view is built
	 * as NO_ERROR, which shows the login help text.
	 */
	public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, WidgetPreference.WidgetType widgetType, boolean isReloading) {
		RemoteViews rv = null;

		if (AccountManager.getInstance().hasAccount()) {
			LogUtils.d(TAG,"[list] updateAppWidget appWidgetId:" + appWidgetId + " isReloading:" + isReloading);
			rv = getViewInternal(context, appWidgetManager, appWidgetId, WidgetPreference.getWidgetInfo(context, widgetType, appWidgetId), isReloading);
		} else {
			// no account
			LogUtils.d(TAG,"[list] updateAppWidget appWidgetId:" + appWidgetId + " loginview");
			rv = getErrorView(context, appWidgetManager, appWidgetId, WidgetPreference.getWidgetInfo(context, widgetType, appWidgetId));
		}
		
		// A null view only comes from missing WidgetInfo. In that case nothing is pushed, and the
		// id is handed to phantom cleanup.
		if (rv != null) {
			WidgetUtils.clearPhantomCount(context, appWidgetId);
			appWidgetManager.updateAppWidget(appWidgetId, rv);
		} else {
			// no widget info
			WidgetUtils.deletePhantomWidget(context, appWidgetId);
		}
	}

	/**
	 * The intent targets the given provider class, and its data is only the base URL with no ids.
	 */
	private static PendingIntent getStartAppPendingIntent(Context context, int appWidgetId, Class widgetProviderClass) {
		Intent i = new Intent(context, widgetProviderClass);
		i.setAction("net.daum.android.mail.appwidget.WIDGET_START_APP");
		i.setData(Uri.parse(WidgetUtils.getUrl()));
		return WidgetUtils.getPendingIntent(context, appWidgetId, i);
	}

	private static PendingIntent getWritePendingIntent(Context context, Class widgetProviderClass, int appWidgetId, long accountId) {
		Intent i = new Intent(context, widgetProviderClass);
		i.setAction("net.daum.android.mail.appwidget.WIDGET_WRITE");
		// The data carries the widget id and the account id, so intents for different widgets or
		// accounts do not match under Intent.filterEquals.
		i.setData(Uri.parse(WidgetUtils.getUrl() + appWidgetId + "/" + accountId));
		return WidgetUtils.getPendingIntent(context, appWidgetId, i);
	}

	/**
	 * The ids are stored both as extras and in the data path, but onReceive reads them only from
	 * the path.
	 */
	private static PendingIntent getReloadPendingIntent(Context context, Class widgetProviderClass, int appWidgetId,	long accountId, long folderId) {
		Intent i = new Intent(context, widgetProviderClass);
		i.setAction("net.daum.android.mail.appwidget.WIDGET_RELOAD");
		i.putExtra("accountId", accountId);
		i.putExtra("folderId", folderId);
		i.setData(Uri.parse(WidgetUtils.getUrl() + appWidgetId + "/" + accountId + "/" + folderId));
		return WidgetUtils.getPendingIntent(context, appWidgetId, i);
	}

	private static int getWriteIconResource(Class widgetProviderClass) {
		// Only the black provider gets the dark icon, and every other class, including an
		// unresolved layout, gets the default one.
		if (widgetProviderClass == MailListWidgetProviderBlack.class) {
			return R.drawable.widget_write_b;
		} else {
			return R.drawable.widget_write;
		}
	}



	// from WidgetInterface
	@Override
	public RemoteViews getView(Context context, AppWidgetManager appWidgetManager, int appWidgetId, boolean isReloading) {
		LogUtils.d(TAG,"[list] getView appWidgetId:" + appWidgetId + " isReloading:" + isReloading);
		if (AccountManager.getInstance().hasAccount()) {
			return getViewInternal(context, appWidgetManager, appWidgetId, WidgetPreference.getWidgetInfo(context, getWidgetType(), appWidgetId), isReloading);
		} else {
			// no account
			return getErrorView(context, appWidgetManager, appWidgetId, WidgetPreference.getWidgetInfo(context, getWidgetType(), appWidgetId));
		}
	}


	/**
	 * The checks run in this order: stored info, account, folder. The view is then one of three
	 * states: a password lock, an empty folder, or the message list.
	 */
	public static RemoteViews getViewInternal(Context context, AppWidgetManager appWidgetManager, int appWidgetId, WidgetInfo info, boolean isReloading) {
		LogUtils.d(TAG,"[list] getViewInternal appWidgetId:" + appWidgetId + " isReloading:" + isReloading + " info:" + info);
		if (info == null) {
			LogUtils.e(TAG, "[list] widgetInfo is null");
			return null;
		}

		Account account = AccountManager.getInstance().getAccount(info.getAccountId());
		if (account == null) {
			LogUtils.e(TAG, "[list] account is null");
			return buildErrorView(context, appWidgetManager, appWidgetId, info, ErrorType.NO_ACCOUNT);
		}
		
		long accountId = account.getId();
		long folderId = info.getFolderId();
		SFolder folder = WidgetUtils.getFolderForWidget(context, account, folderId);
		if (folder == null) {
			LogUtils.e(TAG, "[list] folder is null");
			return buildErrorView(context, appWidgetManager, appWidgetId, info, ErrorType.NO_FOLDER);
		}
		// Comes from the installed provider info, and is -1 when the manager no longer knows the
		// id; -1 maps to the white provider class below.
		int layoutResourceId = getLayoutResource(appWidgetManager, appWidgetId); 
		Class widgetProviderClass = getListWidgetClassByResourceId(layoutResourceId);
		RemoteViews rv = new RemoteViews(context.getPackageName(), layoutResourceId);
		
		//Alpha Setting
		rv.setInt(R.id.widget_mail_list_bg_wrap, getAlphaAttributeName(), 255 - info.getAlpha());
		

		// The list is only used here to choose between the empty state and the list state. The
		// rows themselves come from MailWidgetRemoteViewService.
		List<SMessage> messageList = WidgetUtils.getMessageList(context, account, folder);

		// The password check comes first, so a locked widget never shows messages, even when the
		// folder has some.
		if (EnvManager.getInstance().usePassword() || messageList == null || messageList.size() == 0) {
			rv.setViewVisibility(R.id.list_widget_folder_unread_count, View.GONE);
			
			if (EnvManager.getInstance().usePassword()) {
				// password
				LogUtils.d(TAG,"[list] password view");
				rv.setTextViewText(R.id.list_widget_folder_name, context.getString(R.string.app_display_name));
				rv.setViewVisibility(R.id.list_widget_mail_list, View.GONE);
				rv.setViewVisibility(R.id.list_widget_mail_list_shadow, View.GONE);
				rv.setViewVisibility(R.id.list_widget_mail_refresh, View.GONE);
				rv.setViewVisibility(R.id.list_widget_mail_lock, View.VISIBLE);
				rv.setViewVisibility(R.id.list_widget_progress, View.GONE);
				rv.setViewVisibility(R.id.list_widget_refresh_icon, View.GONE);
				// The lock image and the title both open the app, which then handles the password.
				rv.setImageViewResource(R.id.list_widget_header_icon, (widgetProviderClass == MailListWidgetProviderBlack.class) ? R.drawable.widget_lock_b : R.drawable.widget_lock);
	
				PendingIntent pendingStartApp = getStartAppPendingIntent(context, appWidgetId, widgetProviderClass);
				rv.setOnClickPendingIntent(R.id.list_widget_mail_lock, pendingStartApp);
				rv.setOnClickPendingIntent(R.id.list_widget_folder_name, pendingStartApp);
				rv.setOnClickPendingIntent(R.id.list_widget_header_icon, pendingStartApp);
			} else if (messageList == null || messageList.size() == 0) {
				// no content
				LogUtils.d(TAG,"[list] no content view");
				rv.setTextViewText(R.id.list_widget_folder_name, folder.getDisplayName());
				rv.setViewVisibility(R.id.list_widget_mail_list, View.GONE);
				rv.setViewVisibility(R.id.list_widget_mail_list_shadow, View.GONE);
				rv.setViewVisibility(R.id.list_widget_mail_lock, View.GONE);
				rv.setViewVisibility(R.id.list_widget_refresh_icon, View.GONE);
	
				// While reloading, a spinner replaces the refresh button, and the refresh click is
				// wired only when no reload is running.
				if (isReloading){
					rv.setViewVisibility(R.id.list_widget_mail_refresh, View.GONE);
					rv.setViewVisibility(R.id.list_widget_progress, View.VISIBLE);
				} else {
					rv.setViewVisibility(R.id.list_widget_mail_refresh, View.VISIBLE);
					rv.setViewVisibility(R.id.list_widget_progress, View.GONE);
					rv.setOnClickPendingIntent(R.id.list_widget_mail_refresh, getReloadPendingIntent(context, widgetProviderClass, appWidgetId, accountId, folderId));
				}
				rv.setImageViewResource(R.id.list_widget_header_icon, getWriteIconResource(widgetProviderClass));
				rv.setOnClickPendingIntent(R.id.list_widget_header_icon, getWritePendingIntent(context, widgetProviderClass, appWidgetId, accountId));
			} else {
				// The outer condition ensures that one of the two branches above always matches.
				throw new RuntimeException("no condition for view");
			}
		} else {
			// list
			LogUtils.d(TAG,"[list] folder:" + folder.getDisplayName() + " account:" + account.getDisplayName());
			rv.setTextViewText(R.id.list_widget_folder_name, folder.getDisplayName());
			rv.setViewVisibility(R.id.list_widget_mail_list, View.VISIBLE);
			rv.setViewVisibility(R.id.list_widget_mail_list_shadow, View.GONE);
			rv.setViewVisibility(R.id.list_widget_mail_refresh, View.GONE);
			rv.setViewVisibility(R.id.list_widget_mail_lock, View.GONE);
			rv.setViewVisibility(R.id.list_widget_progress, View.GONE);
			
			rv.setImageViewResource(R.id.list_widget_header_icon, getWriteIconResource(widgetProviderClass));
			rv.setOnClickPendingIntent(R.id.list_widget_header_icon, getWritePendingIntent(context, widgetProviderClass, appWidgetId, accountId));

			Intent folderListIntent = new Intent(context, widgetProviderClass);
			folderListIntent.setAction("net.daum.android.mail.appwidget.WIDGET_FOLDER");
			// The folder title opens the folder. The path holds the account id, the folder id and
			// the folder type from SFolderFactory, with no widget id.
			folderListIntent.setData(Uri.parse(WidgetUtils.getUrl() + accountId + "/" + folder.getId() + "/" + SFolderFactory.getFolderType(folder)));
			rv.setOnClickPendingIntent(R.id.list_widget_folder_name, WidgetUtils.getPendingIntent(context, appWidgetId, folderListIntent));
			// The click is always wired, while the visibility of the refresh icon is decided
			// below.
			rv.setOnClickPendingIntent(R.id.list_widget_refresh_icon, getReloadPendingIntent(context, widgetProviderClass, appWidgetId, accountId, folderId));

			if (folder.getUnreadCount() > 0) {
				rv.setViewVisibility(R.id.list_widget_folder_unread_count, View.VISIBLE);
				rv.setTextViewText(R.id.list_widget_folder_unread_count, SStringUtils.getMaxCount(folder.getUnreadCount()));
			} else {
				rv.setViewVisibility(R.id.list_widget_folder_unread_count, View.GONE);
			}
			if (isReloading) {
				rv.setViewVisibility(R.id.list_widget_progress, View.VISIBLE);
				rv.setViewVisibility(R.id.list_widget_refresh_icon, View.GONE);
			} else {
				rv.setViewVisibility(R.id.list_widget_progress, View.GONE);
				// Even when not reloading, the refresh icon is shown only if isRefreshable allows
				// it for this account and folder.
				if (isRefreshable(account, folder)) {
					rv.setViewVisibility(R.id.list_widget_refresh_icon, View.VISIBLE);
				} else {
					rv.setViewVisibility(R.id.list_widget_refresh_icon, View.GONE);
				}
				rv.setOnClickPendingIntent(R.id.list_widget_mail_refresh, getReloadPendingIntent(context, widgetProviderClass, appWidgetId, accountId, folderId));
			}
			
			Intent intent = new Intent(context, MailWidgetRemoteViewService.class);
			// The content URI made from the widget id makes each widget's adapter intent distinct,
			// so RemoteViewsService creates a separate factory per widget.
			intent.setData(Uri.fromParts("content", String.valueOf(appWidgetId), null));
			rv.setRemoteAdapter(R.id.list_widget_mail_list, intent);
						
			// Template for row clicks: each row's fill-in intent is merged into this broadcast and
			// reaches onReceive as WIDGET_MESSAGE.
			Intent clickIntent = new Intent(context, widgetProviderClass);
			clickIntent.setAction("net.daum.android.mail.appwidget.WIDGET_MESSAGE");
			clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			
			// FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent with
			// the current widget id.
			PendingIntent clickPendingIntent = PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);   
			rv.setPendingIntentTemplate(R.id.list_widget_mail_list, clickPendingIntent);
			
			// Makes the collection query its factory again, so the rows match the data just
			// loaded.
			appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.list_widget_mail_list);
		}
		return rv;
	}

	public static boolean isRefreshable(Account account, SFolder folder) {
		// 제휴계정이 아니고 통합편지함이면 리프레쉬 안함
		if (!account.isDaum() && (folder.getClass() == AllFolder.class || folder.getClass() == UnreadFolder.class)) {
			return false;
		} else if (account.isCombined()) {
			return true;
		} else {
			// A plain account refreshes only the folders that its settings mark for sync.
			return account.getSettings().useSyncFolder(folder);
		}
	}
	
	/**
	 * RemoteViews.setInt calls a method by name. ImageView below API 16 takes the int alpha
	 * through setAlpha, and from 16 on through setImageAlpha.
	 */
	private static String getAlphaAttributeName() {
		if (Build.VERSION.SDK_INT < 16)
			return "setAlpha";
		else
			return "setImageAlpha";
	}

	/**
	 * Used when no account exists at all, and NO_ERROR selects the login help text.
	 */
	private static RemoteViews getErrorView(Context context, AppWidgetManager appWidgetManager, int appWidgetId, WidgetInfo info) {
		return buildErrorView(context, appWidgetManager, appWidgetId, info, ErrorType.NO_ERROR);
	}

	enum ErrorType {
		NO_ERROR, NO_ACCOUNT, NO_FOLDER;
	}

	/**
	 * Null info returns null, which makes updateAppWidget clean up the phantom. NO_FOLDER keeps
	 * the write icon wired to the stored account, while the other types hide the header icon.
	 */
	private static RemoteViews buildErrorView(Context context, AppWidgetManager appWidgetManager, int appWidgetId, WidgetInfo info, ErrorType errorType) {
		LogUtils.d(TAG,"[list] getErrorView appWidgetId:" + appWidgetId + " info:" + info);

		if (info == null) {
			LogUtils.w(TAG, "[list] getErrorView null rv.");
			return null;
		}
		int layoutResourceId = getLayoutResource(appWidgetManager, appWidgetId); 
		Class widgetProviderClass = getListWidgetClassByResourceId(layoutResourceId);
		RemoteViews rv = new RemoteViews(context.getPackageName(), layoutResourceId);
		//Alpha Setting
		rv.setInt(R.id.widget_mail_list_bg_wrap, getAlphaAttributeName(), 255 - info.getAlpha());

		if (errorType == ErrorType.NO_FOLDER) {
			rv.setTextViewText(R.id.list_widget_mail_error_desc, context.getString(R.string.widget_no_folder_exist));

			rv.setImageViewResource(R.id.list_widget_header_icon, getWriteIconResource(widgetProviderClass));
			rv.setOnClickPendingIntent(R.id.list_widget_header_icon, getWritePendingIntent(context, widgetProviderClass, appWidgetId, info.getAccountId()));
		} else {
			if (errorType == ErrorType.NO_ACCOUNT) {
				rv.setTextViewText(R.id.list_widget_mail_error_desc, context.getString(R.string.widget_fail_no_account));
			} else {
				rv.setTextViewText(R.id.list_widget_mail_error_desc, context.getString(R.string.widget_login_help_first));
			}
			// INVISIBLE rather than GONE keeps the header layout from shifting.
			rv.setViewVisibility(R.id.list_widget_header_icon, View.INVISIBLE);
		}

		rv.setTextViewText(R.id.list_widget_folder_name, context.getString(R.string.app_display_name));
		rv.setViewVisibility(R.id.list_widget_mail_empty_account, View.VISIBLE);
		rv.setViewVisibility(R.id.list_widget_folder_unread_count, View.GONE);
		rv.setViewVisibility(R.id.list_widget_mail_list, View.GONE);
		rv.setViewVisibility(R.id.list_widget_mail_list_shadow, View.GONE);
		rv.setViewVisibility(R.id.list_widget_mail_refresh, View.GONE);
		rv.setViewVisibility(R.id.list_widget_mail_lock, View.GONE);
		rv.setViewVisibility(R.id.list_widget_progress, View.GONE);
		rv.setViewVisibility(R.id.list_widget_refresh_icon, View.INVISIBLE);

		// In every error state, tapping the empty-account panel or the title opens the app.
		PendingIntent pendingStartApp = getStartAppPendingIntent(context, appWidgetId, widgetProviderClass);
		rv.setOnClickPendingIntent(R.id.list_widget_mail_empty_account, pendingStartApp);
		rv.setOnClickPendingIntent(R.id.list_widget_folder_name, pendingStartApp);

		return rv;
	}
	
	/**
	 * Returns the initialLayout of the installed provider, which tells the black and white
	 * variants apart, or -1 when no provider info exists.
	 */
	public static int getLayoutResource(AppWidgetManager appWidgetManager ,int appWidgetId){
		AppWidgetProviderInfo providerInfo = appWidgetManager.getAppWidgetInfo(appWidgetId); 
		if (providerInfo != null) {
			return providerInfo.initialLayout;
		}
		
		return -1;
	}
	
	/**
	 * Any layout other than the black list layout, including -1, resolves to the white provider.
	 */
	public static Class<?> getListWidgetClassByResourceId(int layoutResourceId){
		if(layoutResourceId == R.layout.widget_mail_list_black){
			return MailListWidgetProviderBlack.class; 
		}
		return MailListWidgetProviderWhite.class;
	}

}
