/*
 * Static helpers behind the mail home-screen widgets: they resolve a widget's stored account and
 * folder ids to real objects, load the newest messages, build settings-screen previews and turn
 * widget click intents into app launches or redraws. resolveIntent is the hub. Provider broadcasts
 * arrive there and either redraw a widget through the WidgetInterface callback or set the shared
 * static MailApplication.REQUEST_PARAM and then open StartActivity. Sync requests go through
 * widgetRequestReload, and widgetUpdate rebroadcasts update intents to every registered provider
 * class. Per-widget phantom counters live in the "widgetPreference" preferences.
 */
package net.daum.android.solmail.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.P;
import net.daum.android.solmail.R;
import net.daum.android.solmail.StartActivity;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.appwidget.data.WidgetInfo;
import net.daum.android.solmail.db.AbstractMessageDAO;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.db.ThreadMessageDAO;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.log.TrackedLogManager;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.MailServiceProvider;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.folder.AllFolder;
import net.daum.android.solmail.model.folder.InboxFolder;
import net.daum.android.solmail.model.folder.UnreadFolder;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.model.folder.daum.DaumAllFolder;
import net.daum.android.solmail.model.folder.daum.DaumUnreadFolder;
import net.daum.android.solmail.service.MailJobWrapper;
import net.daum.android.solmail.uiSync.manager.UISyncManager;
import net.daum.android.solmail.util.DateUtils;
import net.daum.android.solmail.util.FontUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.PreferenceUtils;
import net.daum.android.solmail.util.SFolderUtils;
import net.daum.android.solmail.widget.MailLayoutInflater;
import net.daum.android.solmail.widget.MailToast;
import net.daum.mf.common.BuildSettings;

public class WidgetUtils {

	public static String TAG = "WidgetUtils";

	/**
	 * Provider classes that widgetUpdate(context, accountId) walks. A provider missing from this
	 * list never gets the account-wide update broadcast.
	 */
	private static ArrayList<Class<? extends AppWidgetProvider>> widgetProviderClasses = new ArrayList<Class<? extends AppWidgetProvider>>() {
		{
			add(MailWidgetProviderOneByOne.class);
			add(MailListWidgetProviderBlack.class);
			add(MailListWidgetProviderWhite.class);
			add(MailWidgetProviderWriteToMe.class);
		}
	};

	public static final int DEFAULT_ALPHA_VALUE = 15;

	/**
	 * On API 26 and above the sync goes through MailJobWrapper as a queued job. Below that it is a
	 * one-shot service PendingIntent. A negative folderId leaves out the "folderId" extra, which
	 * is how the reload path in resolveIntent asks for an account-wide sync by passing -1.
	 */
	public static void widgetRequestReload(final Context context, final long accountId, final long folderId) {
		if (Build.VERSION.SDK_INT >= 26) {
			MailJobWrapper.enqueueWidgetSync(context, accountId, folderId);
		} else {
			final Intent syncWidgetIntent = new Intent("net.daum.android.mail.service.MAIL_SYNC_WIDGET");
			syncWidgetIntent.putExtra("accountId", accountId);
			if (folderId >= 0) {
				syncWidgetIntent.putExtra("folderId", folderId);
			}
			// Each account gets its own request code, for example account 5 gives 30005. The
			// one-shot PendingIntents of different accounts then don't match and replace each
			// other.
			final int requestCode = (int) accountId + 30000;
			try {
				PendingIntent.getService(context, requestCode, syncWidgetIntent, PendingIntent.FLAG_ONE_SHOT).send();
			} catch (PendingIntent.CanceledException e) {
				LogUtils.makeCrashReport(TAG, "LIST_WIDGET_RELOAD_FAIL", e);
			}
		}
	}

	/**
	 * Combined accounts always get the default inbox, whatever folderId they pass. 100000L and
	 * 100001L are the ids that setFolderId stores for the all and unread virtual folders, and here
	 * they map back to those folders. Any other id is loaded from FolderDAO. A null result can
	 * come back when account is null on the virtual-folder paths.
	 */
	public static SFolder getFolderForWidget(final Context context, final Account account, final long folderId) {
		SFolder folder = null;

		if (folderId == 100002L || (account != null && account.isCombined())) {
			folder = WidgetUtils.getDefaultFolder(context, account);
		} else if (folderId == 100000L) {
			// 최신 통합 메일
			folder = WidgetUtils.getAllFolder(context, account);
		} else if (folderId == 100001L) {
			// 읽지않은 메일
			folder = WidgetUtils.getUnreadFolder(context, account);
		} else {
			folder = FolderDAO.getInstance().getFolder(context, folderId);
		}

		return folder;
	}

	/**
	 * The theme comes from the layout resource the list provider reports for this widget id, not
	 * from a stored flag.
	 */
	public static boolean isBlackTheme(final Context context, final int appWidgetId) {
		return MailListWidgetProvider.getLayoutResource(AppWidgetManager.getInstance(context), appWidgetId) == R.layout.widget_mail_list_black;
	}

	/**
	 * Inflates one themed list row without attaching it, fills it, and then adds it to
	 * previewContainer itself. The caller gets back a view that is already in the container.
	 * Unread rows use bold text and separate sender and subject colours. Read rows use one shared
	 * colour for both.
	 */
	public static View makeWidgetPreviewListItemView(Context context, ViewGroup previewContainer, String sender, String receiveDate,
			String subject, boolean isBlackTheme, boolean unread) {

		View preview = null;

		int layoutId = isBlackTheme ? R.layout.widget_mail_list_item_black : R.layout.widget_mail_list_item_white;
		preview = MailLayoutInflater.inflate(context, layoutId, previewContainer, false);
		TextView senderView = (TextView) preview.findViewById(R.id.list_widget_item_sender);
		TextView subjectView = (TextView) preview.findViewById(R.id.list_widget_item_subject);
		TextView dateView = (TextView) preview.findViewById(R.id.list_widget_item_receive_date);

		senderView.setText(sender);
		subjectView.setText(subject);
		dateView.setText(receiveDate);

		if (unread) {
			senderView.setTextColor(ResourcesCompat.getColor(context.getResources(),
					isBlackTheme ? R.color.list_widget_unread_text_color_b
							: R.color.list_widget_unread_text_color_w, null));
			subjectView.setTextColor(ResourcesCompat.getColor(context.getResources(),
					isBlackTheme ? R.color.list_widget_unread_text_sub_color_b
							: R.color.list_widget_unread_text_sub_color_w, null));

			FontUtils.applyBold(senderView, true);
			FontUtils.applyBold(subjectView, true);
		} else {

			senderView.setTextColor(ResourcesCompat.getColor(context.getResources(),
					isBlackTheme ? R.color.list_widget_read_text_color_b
							: R.color.list_widget_read_text_color_w, null));
			subjectView.setTextColor(ResourcesCompat.getColor(context.getResources(),
					isBlackTheme ? R.color.list_widget_read_text_color_b
							: R.color.list_widget_read_text_color_w, null));

			FontUtils.applyBold(senderView, false);
			FontUtils.applyBold(subjectView, false);
		}

		previewContainer.addView(preview);

		return preview;
	}

	public static void addDivider(final Context context, ViewGroup previewContainer, final boolean isBlackTheme) {
		// Colours are swapped on purpose: a black theme gets the white divider and a white theme
		// gets the black one, so the line contrasts with the background.
		View divider = MailLayoutInflater.inflate(context, isBlackTheme ? R.layout.divider_white_10 : R.layout.divider_black_10, previewContainer, false);
		previewContainer.addView(divider);
	}

	/**
	 * Builds a clickable title/value row for the widget settings preview and appends it to
	 * previewContainer before returning it.
	 */
	public static View makeWidgetPreviewsettingItemView(Context context, ViewGroup previewContainer, String title,
			String text, View.OnClickListener onClickListener) {
		View dateType = MailLayoutInflater.inflate(context, R.layout.setting_widget_preview_item, previewContainer, false);
		TextView dateTypeTitleView = (TextView) dateType.findViewById(R.id.preview_item_header);
		dateTypeTitleView.setText(title);

		TextView dateTypeItemView = (TextView) dateType.findViewById(R.id.preview_item);
		dateTypeItemView.setText(text);

		dateType.setOnClickListener(onClickListener);
		previewContainer.addView(dateType);
		return dateType;
	}

	public static List<SFolder> getWidgetSettableFolderList(Context context, Account account) {
		return getWidgetSettableFolderList(context, account, true);
	}

	/**
	 * Keeps only the folders that report isWidgetSelectable. When virtual folders are wanted,
	 * their unread counts are zeroed and they are inserted at index 0, unread first and then all.
	 * The final order is therefore all, unread, then the real folders in DAO order.
	 */
	public static List<SFolder> getWidgetSettableFolderList(Context context, Account account, boolean isIncludeVirtualFolder) {
		List<SFolder> folderList = FolderDAO.getInstance().getFolders(context, account);

		List<SFolder> list = new ArrayList<SFolder>();
		for (SFolder f : folderList) {
			if (f.isWidgetSelectable()) {
				list.add(f);
			}
		}

		if (isIncludeVirtualFolder) {
			SFolder mine = getAllFolder(context, account);
			mine.setUnreadCount(0);
			SFolder unread = getUnreadFolder(context, account);
			unread.setUnreadCount(0);

			list.add(0, unread);
			list.add(0, mine);
		}
		return list;
	}

	/**
	 * This uses exact class equality rather than instanceof. A subclass of these folder classes
	 * falls to the last branch and stores its own id instead of 100000L or 100001L.
	 */
	public static void setFolderId(final WidgetInfo widgetInfo, final SFolder sFolder) {
		if (sFolder.getClass() == UnreadFolder.class || sFolder.getClass() == DaumUnreadFolder.class) {
			widgetInfo.setFolderId(100001L);
		} else if (sFolder.getClass() == AllFolder.class || sFolder.getClass() == DaumAllFolder.class) {
			widgetInfo.setFolderId(100000L);
		} else {
			widgetInfo.setFolderId(sFolder.getId());
		}
	}

	/**
	 * Returns null, not an empty list, when any argument is null. The branch order matters: an all
	 * folder is checked before a combined account, so a combined all folder is loaded by type.
	 * Every branch asks for offset 0 and at most 20 messages.
	 */
	public static List<SMessage> getMessageList(final Context context, Account account, SFolder folder) {
		List<SMessage> result = null;
		if (null == context || null == account || null == folder) {
			return result;
		}

		// The DAO follows the current thread-view setting, so the widget list is grouped the same
		// way the app's list is.
		AbstractMessageDAO messageDao = EnvManager.getInstance().isThreadView() ? ThreadMessageDAO.getInstance() : MessageDAO.getInstance();
		if (folder instanceof AllFolder || folder instanceof DaumAllFolder) {
			result = messageDao.getMessagesByType(context, account.getId(),
					UISyncManager.getAllFolderType(), 0, 20, 0);
		} else if (account.isCombined()) {
			result = messageDao.getMessages(context, folder, 0, 20);
		} else if (folder instanceof DaumUnreadFolder || folder instanceof UnreadFolder) {
			result = messageDao.getUnreadMessages(context, account.getId(), 0, 20);
		} else {
			result = messageDao.getMessages(context, account.getId(), folder.getId(), 0, 20);
		}
		return result;
	}

	/** 최신메일 */
	public static SFolder getAllFolder(final Context context, final Account account) {
		SFolder result = null;
		if (null == context || null == account) {
			return result;
		}

		if (account.getServiceProvider() == MailServiceProvider.DAUM) {
			result = SFolderUtils.getVirtualOrCombinedFolder(context, account, DaumAllFolder.class);
		} else {
			result = SFolderUtils.getVirtualOrCombinedFolder(context, account, AllFolder.class);
		}

		return result;
	}

	/** 읽지않은 */
	public static SFolder getUnreadFolder(final Context context, final Account account) {
		SFolder result = null;
		if (null == context || null == account) {
			return result;
		}

		if (account.getServiceProvider() == MailServiceProvider.DAUM) {
			result = SFolderUtils.getVirtualOrCombinedFolder(context, account, DaumUnreadFolder.class);
		} else {
			result = SFolderUtils.getVirtualOrCombinedFolder(context, account, UnreadFolder.class);
		}

		return result;
	}

	/** 받은 메일함 */
	public static SFolder getDefaultFolder(Context context, Account account) {
		SFolder folder = null;
		if (null == context || null == account) {
			return folder;
		}

		if (account.isCombined()) {
			folder = SFolderUtils.getVirtualOrCombinedFolder(context, AccountManager.getInstance().getCombinedAccount(), InboxFolder.class);
		} else {
			folder = FolderDAO.getInstance().getFolder(context, account.getId(), InboxFolder.class);
		}
		return folder;
	}

	/**
	 * 0L means AccountManager's default account and -1L means the combined account. Any other
	 * value is looked up as a real account id.
	 */
	public static Account getAccount(long accountId) {
		Account account = null;
		if (accountId == 0L) {
			account = AccountManager.getInstance().getAccount();
		} else if (accountId == -1L) {
			account = AccountManager.getInstance().getCombinedAccount();
		} else {
			account = AccountManager.getInstance().getAccount(accountId);
		}

		return account;
	}

	/**
	 * Only providers that have at least one placed instance get a broadcast. A provider class with
	 * zero ids is skipped.
	 */
	public static void widgetUpdate(Context context, long accountId) {
		for (Class<? extends AppWidgetProvider> widgetClass : widgetProviderClasses) {
			ComponentName thisWidget = new ComponentName(context, widgetClass);
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
			if (appWidgetIds.length != 0) {
				LogUtils.i(TAG, widgetClass.getSimpleName() + " widgetUpdate:" + appWidgetIds.toString() + " len:" + appWidgetIds.length);
				widgetUpdate(context, widgetClass, appWidgetIds, accountId);
			}
		}
	}

	/**
	 * An explicit intent to the provider class, so only that provider receives it. The extra
	 * accountId travels alongside the standard widget id array.
	 */
	public static void widgetUpdate(Context context, Class<? extends AppWidgetProvider> widgetClass, int[] widgetIds, long accountId) {
		Intent intent = new Intent(context, widgetClass);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
		intent.putExtra("accountId", accountId);
		context.sendBroadcast(intent);
	}

	/**
	 * Both comparisons are strict. For example, with todayStartTime = 1000, a message sent at
	 * exactly 1000 is shown in the yesterday format rather than as a time of day, and one sent at
	 * 1001 is shown as a time.
	 */
	public static String getDisplayDate(long sentTime, long yesterdayStartTime, long todayStartTime) {
		String dateStr = "";
		if (sentTime > todayStartTime) {
			dateStr = DateUtils.convertSimpleTimeString(sentTime);
		} else if (sentTime > yesterdayStartTime) {
			// 어제
			dateStr = DateUtils.convertSimpleShortDateString(sentTime);
		} else {
			// 어제 이전인 경우
			dateStr = DateUtils.convertSimpleDateString(sentTime);
		}

		return dateStr;
	}

	/**
	 * The path segments are read by position, and each action has its own layout. Navigate and
	 * reload carry widget id, account id and layout id. Folder carries account id, folder id and
	 * layout id. Message carries account id, message index, page index and local id. A segment
	 * that is not a number throws NumberFormatException to the caller.
	 */
	static public void resolveIntent(Context context, Intent intent, AppWidgetManager appWidgetManager, WidgetInterface callback)
			throws NumberFormatException {
		String action = intent.getAction();
		LogUtils.d(TAG, "Widget Action:" + action);
		if ("net.daum.android.mail.appwidget.WIDGET_NAVIGATE".equals(action)) {
			List<String> segments = intent.getData().getPathSegments();

			int widgetId = Integer.parseInt(segments.get(0));

			@SuppressWarnings("unused")
			long accountId = Long.parseLong(segments.get(1));

			@SuppressWarnings("unused")
			int layoutId = Integer.parseInt(segments.get(2));

			// Navigate only redraws the widget with isLoading false. The parsed account and layout
			// values play no part in it.
			RemoteViews updateViews = callback.getView(context, appWidgetManager, widgetId, false);

			if (updateViews != null) {
				appWidgetManager.updateAppWidget(widgetId, updateViews);
			}

			TrackedLogManager.sendClick("MAIN_MANGO", "WIDGETS", "navigate");

		} else if ("net.daum.android.mail.appwidget.WIDGET_RELOAD".equals(action)) {
			List<String> segments = intent.getData().getPathSegments();

			int widgetId = Integer.parseInt(segments.get(0));
			long accountId = Long.parseLong(segments.get(1));
			@SuppressWarnings("unused")
			int layoutId = Integer.parseInt(segments.get(2));

			// The sync is requested first with folder -1, meaning no folder extra. The widget is
			// then redrawn with isLoading true, so it can show a loading state while the sync
			// runs.
			WidgetUtils.widgetRequestReload(context, accountId, -1);

			RemoteViews updateViews = callback.getView(context, appWidgetManager, widgetId, true);

			if (updateViews != null) {
				appWidgetManager.updateAppWidget(widgetId, updateViews);
			}

			TrackedLogManager.sendClick("MAIN_MANGO", "WIDGETS", "reload");

		} else if ("net.daum.android.mail.appwidget.WIDGET_WRITE_TO_ME".equals(action)) {
			List<String> segments = intent.getData().getPathSegments();

			// This falls back to the start URI when the data has no segments. Otherwise segment 1
			// is taken as the account, which also becomes the default display account.
			MailApplication.REQUEST_PARAM = P.getStartUri();
			if (segments.size() > 0) {
				long accountId = Long.parseLong(segments.get(1));
				MailApplication.REQUEST_PARAM = P.getWriteToMeUri(accountId);
				EnvManager.getInstance().setDefaultDisplayAccountID(accountId);
			}

			launchStartActivity(context, MailApplication.REQUEST_PARAM);

			TrackedLogManager.sendClick("MAIN_MANGO", "WIDGETS", "write_to_me");

		} else if ("net.daum.android.mail.appwidget.WIDGET_WRITE".equals(action)) {
			// Nothing is launched when the intent carries no data, but the click is still logged.
			if (null != intent && null != intent.getData()) {

				List<String> segments = intent.getData().getPathSegments();

				if (segments.size() > 0) {
					long accountId = Long.parseLong(segments.get(1));
					MailApplication.REQUEST_PARAM = P.getWriteUri();
					EnvManager.getInstance().setDefaultDisplayAccountID(accountId);
				} else {
					MailApplication.REQUEST_PARAM = P.getStartUri();
				}

				launchStartActivity(context, MailApplication.REQUEST_PARAM);
			}

			TrackedLogManager.sendClick("MAIN_MANGO", "WIDGETS", "write");

		} else if ("net.daum.android.mail.appwidget.WIDGET_FOLDER".equals(action)) {
			List<String> segments = intent.getData().getPathSegments();

			long accountId = Long.parseLong(segments.get(0));
			long folderId = Integer.parseInt(segments.get(1));
			int layoutId = Integer.parseInt(segments.get(2));

			// With no accounts set up, the folder link would point nowhere. The app therefore
			// opens at its start screen and resets the default account instead.
			if (!AccountManager.getInstance().hasAccount()) {
				MailApplication.REQUEST_PARAM = P.getStartUri();
				EnvManager.getInstance().resetDefaultAccount();
			} else {
				MailApplication.REQUEST_PARAM = P.getFolderUri(accountId, folderId, layoutId);
				EnvManager.getInstance().setDefaultDisplayAccountID(accountId);
			}

			launchStartActivity(context, MailApplication.REQUEST_PARAM);

			TrackedLogManager.sendClick("MAIN_MANGO", "WIDGETS", "folder");

		} else if ("net.daum.android.mail.appwidget.WIDGET_MESSAGE".equals(action)) {
			List<String> segments = intent.getData().getPathSegments();

			long accountId = Long.parseLong(segments.get(0));

			int messageIndex = Integer.parseInt(segments.get(1));
			int pageIndex = Integer.parseInt(segments.get(2));
			long localId = Long.parseLong(segments.get(3));

			MailApplication.REQUEST_PARAM = P.getMessageUri(accountId, messageIndex, pageIndex, localId);
			EnvManager.getInstance().setDefaultDisplayAccountID(accountId);

			launchStartActivity(context, MailApplication.REQUEST_PARAM);

			TrackedLogManager.sendClick("MAIN_MANGO", "WIDGETS", "message");

		} else if ("net.daum.android.mail.appwidget.WIDGET_START_APP".equals(action)) {
			MailApplication.REQUEST_PARAM = P.getStartUri();
			startApp(context);

			TrackedLogManager.sendClick("MAIN_MANGO", "WIDGETS", "startapp");

		} else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
			int[] widgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
			// A missing id array becomes empty, so the loop below simply does nothing.
			if (widgetIds == null) {
				widgetIds = new int[0];
			}

			int N = widgetIds.length;
			for (int i = 0; i < N; i++) {
				int appWidgetId = widgetIds[i];
				RemoteViews updateViews = callback.getView(context, appWidgetManager, appWidgetId, false);
				if (updateViews != null) {
					appWidgetManager.updateAppWidget(appWidgetId, updateViews);
				}
			}
		}
	}

	/**
	 * The first launch goes through a one-shot activity PendingIntent with request code 0. If that
	 * intent has been cancelled, the fallback calls startActivity directly and adds
	 * FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity from a non-activity
	 * context such as a receiver.
	 */
	private static void launchStartActivity(Context context, Uri PARAM) {
		// Activity를 시작한다.
		Intent intent = new Intent(context, StartActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("doNotShowSplash", true);

		// A null PARAM, as from startApp, sends the launch intent with no data URI.
		if (null != PARAM) {
			intent.setData(PARAM);
		}

		PendingIntent marsStartAppIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		try {
			marsStartAppIntent.send();
		} catch (PendingIntent.CanceledException e) {
			LogUtils.w(TAG, "MailWidgetUtils ############## startApp " + intent);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			context.startActivity(intent);
		}
	}

	static public void startApp(Context context) {
		launchStartActivity(context, null);
	}

	/**
	 * The widget id doubles as the request code, so each widget instance keeps its own broadcast
	 * PendingIntent. FLAG_UPDATE_CURRENT swaps in the newest extras when the same id and intent
	 * are reused.
	 */
	public static PendingIntent getPendingIntent(Context context, int appWidgetId, Intent intent) {
		return PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/*
	 * phantom 위젯이 감지된 횟수를 기록한다.
	 */
	static public void deletePhantomWidget(Context context, int appWidgetId) {
		LogUtils.w(TAG, "delete phantom widget");
		// The counter key is "phantom" plus the widget id, so every widget id is counted
		// separately.
		String widgetId = "phantom" + appWidgetId;
		int count = 0;
		SharedPreferences pref = PreferenceUtils.getPreference(context, "widgetPreference");
		count = pref.getInt(widgetId, 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(widgetId, ++count);
		editor.commit();
		// The counter keeps growing and is never reset here. The sixth call and each call after it
		// asks AppWidgetHost with host id 0 to delete the id, until clearPhantomCount removes the
		// key.
		if (count > 5) {
			AppWidgetHost mAppWidgetHost = new AppWidgetHost(context, 0);
			mAppWidgetHost.deleteAppWidgetId(appWidgetId);
			if (BuildSettings.getInstance().isDebug()) {
				MailToast.makeText(
						context,
						"Zombie widget instance 삭제, 발생하면 알려주세요 id:" + appWidgetId,
						0, 1).show();
			}
		}
	}

	/**
	 * Removes the counter key, so the next deletePhantomWidget call for this id starts counting
	 * again at 1.
	 */
	public static void clearPhantomCount(Context context, int appWidgetId) {
		String widgetId = "phantom" + appWidgetId;
		SharedPreferences pref = PreferenceUtils.getPreference(context, "widgetPreference");
		SharedPreferences.Editor editor = pref.edit();
		editor.remove(widgetId);
		editor.commit();
	}

	/**
	 * 앱 실행을 위한 URI 정보
	 */
	static public String getUrl() {
		return "daummail://widget/";
	}

	/**
	 * Implemented by each provider to build its RemoteViews. Returning null makes resolveIntent
	 * skip the update, and isLoading is true only on the reload path.
	 */
	public interface WidgetInterface {
		RemoteViews getView(Context context, AppWidgetManager appWidgetManager, int appWidgetId, boolean isLoading);
	}
}
