/*
 * Builds the rows of the app-management settings screen and handles each row's click. updateItem
 * clears the adapter's shared list, gathers rows into a scratch list, appends them in one call and
 * notifies the view. Debug builds and DEV application types get extra developer rows. Each row's
 * click listener routes to a private handler here, and most handlers act on app-wide singletons
 * such as EnvManager, PreferenceUtils and AccountManager. Several handlers cast the context to
 * Activity, and the inherited dialog field keeps a second popup from opening while one is showing.
 */
package net.daum.android.solmail.activity.setting.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import net.daum.android.solmail.AppProperties;
import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.activity.setting.SettingItem;
import net.daum.android.solmail.adapter.NewPopupListAdapter;
import net.daum.android.solmail.api.CinnamonAPIManager;
import net.daum.android.solmail.cache.MemoryCache;
import net.daum.android.solmail.db.AddressDAO;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.loader.ImageLoader;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.ApplicationType;
import net.daum.android.solmail.permission.PermissionHelper;
import net.daum.android.solmail.permission.PermissionListener;
import net.daum.android.solmail.profile.AbstractProfileAPI;
import net.daum.android.solmail.profile.ProfileAPICacheDBHelper;
import net.daum.android.solmail.profile.favicon.FaviconFilterModule;
import net.daum.android.solmail.push.PushManager;
import net.daum.android.solmail.service.MailJobWrapper;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.DateUtils;
import net.daum.android.solmail.util.ExpireValidator;
import net.daum.android.solmail.util.FileLogUtil;
import net.daum.android.solmail.util.FileUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MailThreadPool;
import net.daum.android.solmail.util.PreferenceUtils;
import net.daum.android.solmail.util.UrlUtils;
import net.daum.android.solmail.widget.LoadingDialog;
import net.daum.android.solmail.widget.MailSnackbar;
import net.daum.android.solmail.widget.MailToast;
import net.daum.android.solmail.widget.NewMailDialog;
import net.daum.android.sticker.Sticker;
import net.daum.android.sticker.db.PackageDAO;
import net.daum.android.sticker.db.RecentDAO;
import net.daum.android.sticker.db.StickerDAO;
import net.daum.mf.common.BuildSettings;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ManageAppSettingAdapter extends AbstractSettingAdapter {

	public ManageAppSettingAdapter(Context context) {
		super(context);
	}

	@Override
	public void updateItem() {
		list.clear();
		// The local name shadows the field but refers to the same list, which was just cleared;
		// rows go into menuItemList first and are copied in at the end so the list changes in a
		// single addAll before notifyDataSetChanged.
		List<SettingItem> list = this.list;
		List<SettingItem> menuItemList = new ArrayList<SettingItem>();
 
		SettingItem headerBlankItem = new SettingItem();
		headerBlankItem.setType(SettingViewType.HEADER_BLANK);
		headerBlankItem.setKey("normal_blank");
		headerBlankItem.setHeight(13);
		menuItemList.add(headerBlankItem);

		SettingItem item = new SettingItem();
		item.setType(SettingViewType.TWO_LINE);
		item.setTwoLineAllow(true);
		item.setKey(getResource().getString(R.string.setting_data_download_path));
		String downLoadPath = EnvManager.getInstance().getDownloadPath();
		// The path is only shown when external write permission is granted; otherwise the row
		// shows a failure message. If the path begins with the default mount prefix string, that
		// prefix is cut off, so a path equal to the prefix followed by "/Download" displays as
		// "/Download".
		if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			if( downLoadPath.startsWith(getResource().getString(R.string.setting_file_default_mount_path)) ) {
				downLoadPath = downLoadPath.substring(getResource().getString(R.string.setting_file_default_mount_path).length(), downLoadPath.length());
			}
			item.setDesc(downLoadPath);
		} else {
			item.setDesc(getContext().getString(R.string.setting_data_usage_fail));
		}
		// Each listener is a lambda that hands the clicked view to a private handler below, and
		// some handlers read the row back from the view's tag.
		item.setOnClickListener(v -> openDownloadPathPicker(v));
		menuItemList.add(item);

		String optimizeDataTitle = getResource().getString(R.string.setting_optimize_data_title);
		SettingItem optimizeSettingItem = new SettingItem();
		optimizeSettingItem.setType(SettingViewType.ONE_LINE);
		optimizeSettingItem.setKey(optimizeDataTitle);
		optimizeSettingItem.setOnClickListener(v -> optimizeData(v));
		menuItemList.add(optimizeSettingItem);

		// The same debug-or-DEV condition guards two separate blocks: this one adds only the
		// JavaScript switch, and the next adds the remaining developer rows.
		if (BuildSettings.getInstance().isDebug() || AppProperties.getApplicationType() == ApplicationType.DEV) {
			SettingItem webViewCacheClearItem = new SettingItem();
			webViewCacheClearItem.setType(SettingViewType.SWITCH_R);
			webViewCacheClearItem.setKey(getResource().getString(R.string.setting_enable_javascript));
			// The switch state comes from the "javascript_enable_flag" preference, false when
			// unset, and toggleJavascript writes the opposite value before rebuilding the list.
			webViewCacheClearItem.setChecked(PreferenceUtils.getBooleanSharedPreference(getContext(), "javascript_enable_flag", false));
			webViewCacheClearItem.setOnClickListener(v -> toggleJavascript(v));
			menuItemList.add(webViewCacheClearItem);
		}

		if (BuildSettings.getInstance().isDebug() || AppProperties.getApplicationType() == ApplicationType.DEV) {
            SettingItem exportLogItem = new SettingItem();
            exportLogItem.setType(SettingViewType.ONE_LINE);
            exportLogItem.setKey("SDCARD 로그 저장");
            exportLogItem.setOnClickListener(v -> exportLogToSdcard(v));
            menuItemList.add(exportLogItem);
            
			SettingItem baseUrlItem = new SettingItem();
			baseUrlItem.setType(SettingViewType.TWO_LINE);
			baseUrlItem.setKey("Cinnamon BaseUrl 설정");
			// The stored index is used directly into DEV_BASE_URLS, so it must be within that
			// array's bounds or this line throws.
			int index = EnvManager.getInstance().getDevCinnamonBaseUrlIndex();
			baseUrlItem.setDesc("base url:" + CinnamonAPIManager.DEV_BASE_URLS[index]);

			// One popup adapter is built per updateItem call and captured by the click lambda;
			// showBaseUrlDialog refreshes its selected position before each use.
			NewPopupListAdapter baseUrlAdapter = new NewPopupListAdapter(getContext(), CinnamonAPIManager.DEV_BASE_URLS);
			baseUrlAdapter.setSelectedItemPosition(index);

			baseUrlItem.setOnClickListener(v -> showBaseUrlDialog(baseUrlAdapter, v));
			menuItemList.add(baseUrlItem);

			SettingItem databaseBackupItem = new SettingItem();
			databaseBackupItem.setType(SettingViewType.TWO_LINE);
			databaseBackupItem.setKey("DB backup");
			databaseBackupItem.setOnClickListener(v -> backupDatabase(v));
			menuItemList.add(databaseBackupItem);

			SettingItem cacheClearItem = new SettingItem();
			cacheClearItem.setType(SettingViewType.TWO_LINE);
			cacheClearItem.setKey("CacheClear");
			cacheClearItem.setDesc("api cache, profile, address, sticker db");
			cacheClearItem.setOnClickListener(v -> clearCaches(v));
			menuItemList.add(cacheClearItem);

			SettingItem migrationItem = new SettingItem();
			migrationItem.setType(SettingViewType.TWO_LINE);
			migrationItem.setKey("Migration Test");
			migrationItem.setDesc("test for migration");
			migrationItem.setOnClickListener(v -> runMigrationTest(v));
			menuItemList.add(migrationItem);
			
			SettingItem tooltipInitItem = new SettingItem();
			tooltipInitItem.setType(SettingViewType.ONE_LINE);
			tooltipInitItem.setKey("리마인더/목록 툴팁과 워크쓰루 초기화");
			tooltipInitItem.setOnClickListener(v -> resetTooltips(v));
			menuItemList.add(tooltipInitItem); 
			
			SettingItem snackbarItem = new SettingItem();
			snackbarItem.setType(SettingViewType.ONE_LINE);
			snackbarItem.setKey("경고 스낵바, 토스트");
			snackbarItem.setOnClickListener(v -> showTestSnackbar(v));
			menuItemList.add(snackbarItem);
			
			// The row labels and the handler names do not match; the handler wired here resets the
			// push token and then initializes push again.
			SettingItem littlePadding = new SettingItem();
			littlePadding.setType(SettingViewType.ONE_LINE);
			littlePadding.setKey("Token 등록 재시도");
			littlePadding.setShowArrow(false);
			littlePadding.setOnClickListener(v -> onHeaderBlankClick(v));
			menuItemList.add(littlePadding);

			// The handler for this row writes every live thread's stack trace to the log.
			SettingItem littlePadding1 = new SettingItem();
			littlePadding1.setType(SettingViewType.ONE_LINE);
			littlePadding1.setKey("thread all stack.");
			littlePadding1.setShowArrow(false);
			littlePadding1.setOnClickListener(v -> resetClickBlock(v));
			menuItemList.add(littlePadding1);

			// The handler for this row deletes the log file.
			SettingItem littlePadding2 = new SettingItem();
			littlePadding2.setType(SettingViewType.ONE_LINE);
			littlePadding2.setKey("로그파일 초기화");
			littlePadding2.setShowArrow(false);
			littlePadding2.setOnClickListener(v -> onPadding16Click(v));
			menuItemList.add(littlePadding2);
			
			// The handler for this row schedules an auto login job for each Daum account.
			SettingItem autoLoginItem = new SettingItem();
			autoLoginItem.setType(SettingViewType.ONE_LINE);
			autoLoginItem.setKey("자동 로그인 요청");
			autoLoginItem.setOnClickListener(v -> onPadding6Click(v));
			menuItemList.add(autoLoginItem);
		}

		// A trailing padding row always closes the list, in every build type.
		SettingItem padding16Item = new SettingItem();
		padding16Item.setType(SettingViewType.PADDING_16);
		menuItemList.add(padding16Item);

		list.addAll(menuItemList);
		notifyDataSetChanged();
	}

	/**
	 * Only an Activity context can start the file explorer, so for any other context the click
	 * does nothing. The click event is sent before the permission check, so it is recorded even if
	 * permission is then denied, in which case nothing else happens.
	 */
	private void openDownloadPathPicker(View v) {
		Context context = getContext();
		if (context instanceof Activity) {
			sendClick("editSavingFolder");
			new PermissionHelper(context)
					.addPermissionListener(new PermissionListener() {
						@Override public void onPermissionGrant() {
                            ActivityUtils.openFileExplorer((Activity) getContext(),
                                    1, 2, null);
						}
						@Override public void onPermissionDeny(List<String> deniedPermission) {}
					})
					.addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					.validate();
		}
	}

	/**
	 * The guard skips the action while an inherited dialog is showing. A throwaway WebView is
	 * created only to call clearCache(true), which also removes the WebView's disk cache files,
	 * before the optimize screen opens.
	 */
	private void optimizeData(View v) {
		if (dialog == null || !dialog.isShowing()) {
			sendClick("clearStorageSetting");
			WebView w = new WebView(getContext());
			w.clearCache(true);
			ActivityUtils.openOptimizeData((Activity) getContext());
			sendClick("optimize");
		}
	}

	/**
	 * The clicked view's tag must be its SettingItem. The preference is set to the negation of the
	 * row's current checked state, and the whole list is rebuilt so the switch reads the new
	 * value.
	 */
	private void toggleJavascript(View v) {

		SettingItem item = (SettingItem) v.getTag();

		PreferenceUtils.putSharedPreference(getContext(), "javascript_enable_flag", !item.isChecked());

		updateItem();

	}

    /**
     * The log copy runs on the mail thread pool and results come back on the main thread. The
     * loading dialog is hidden on completion and on error. Each path delivered to onNext is
     * offered to a share target with read permission granted on its URI, but only if some activity
     * resolves the intent. The toast naming the saved path appears either way.
     */
    private void exportLogToSdcard(View v) {
        if (dialog == null || !dialog.isShowing()) {
        	LoadingDialog.showLoading((Activity) getContext());
        	
        	Observable.<String>create(subscriber -> {
        		copyLogToPublicDir(subscriber);
        	})
        		.subscribeOn(Schedulers.from(MailThreadPool.getPool()))
	            .observeOn(AndroidSchedulers.mainThread())
	            .subscribe(new Subscriber<String>() {
					@Override public void onCompleted() { LoadingDialog.hideLoading(); }
					@Override public void onError(Throwable e) { LoadingDialog.hideLoading(); }
					@Override public void onNext(String filePath) {
		            	Uri uri = UrlUtils.getFileUri(getContext(), new File(filePath));
		            	Intent share = new Intent(Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        share.setType("text/plain");
                        if (getContext().getPackageManager().resolveActivity(share, 0) != null) { // safe application call
                        	getContext().startActivity(share);
                        }
                        MailToast.makeText(filePath + " 에 저장됨", Toast.LENGTH_LONG).show();
					}
				});
        }
    }
    
    //disk thread로 수행할 것
    private static void copyLogToPublicDir(Subscriber<? super String> subscriber) {
    	// The subscriber is passed straight to FileLogUtil, together with the debug flag, so
    	// FileLogUtil decides which paths reach onNext and when the stream ends.
    	FileLogUtil.getInstance().copyToPublicDir(BuildSettings.getInstance().isDebug(), subscriber);
    }

	/**
	 * The selected position is re-read from EnvManager because the adapter was built during an
	 * earlier updateItem and the stored index may have changed since. The sticker initialized flag
	 * is cleared as soon as the dialog opens, before any choice is made.
	 */
	private void showBaseUrlDialog(NewPopupListAdapter baseUrlAdapter, View v) {

		if (dialog == null || !dialog.isShowing()) {

			baseUrlAdapter.setSelectedItemPosition(EnvManager.getInstance().getDevCinnamonBaseUrlIndex());
			dialog = new NewMailDialog.Builder(getContext()).setTitle("Cinnamon BaseUrl 설정").setAdapterWithCancelButton(baseUrlAdapter, (d, i) -> onBaseUrlSelected(v, d, i)).create();
			dialog.show();
			Sticker.getInstance().setStickerInitialize(false);
		}
	}

	/**
	 * The chosen position is stored first, then the index is read back from EnvManager so the row
	 * shows the value EnvManager actually holds. After the row text is updated, the API base URL
	 * is reset and stickers are initialized again. Each account's address book sync key is then
	 * set to the same fixed timestamp string that clearCaches uses.
	 */
	private void onBaseUrlSelected(View v, DialogInterface dialogInterface, int position) {

		EnvManager.getInstance().setDevCinnamonBaseUrl(position);
		SettingItem item = (SettingItem) v.getTag();
		int index = EnvManager.getInstance().getDevCinnamonBaseUrlIndex();
		item.setDesc("base url:" + CinnamonAPIManager.DEV_BASE_URLS[index]);
		notifyDataSetChanged();
		CinnamonAPIManager.getInstance().resetBaseUrl();
		MailApplication.getInstance().initSticker();

		List<Account> accounts = AccountManager.getInstance().getAccounts();
		for (Account account : accounts) {
			account.getSettings().setLastAddressSync("addrbook", "19820822000000");
		}
	}

	private void backupDatabase(View v) {
		PermissionHelper permissionHelper = new PermissionHelper(getContext());
		// The helper's permissions are cleared before adding the storage permission, so only that
		// permission is checked.
		permissionHelper.clean(); //DB 백업을 하려면 기존 permission은 무조건 clean한다
		permissionHelper.addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		permissionHelper.addPermissionListener(new PermissionListener() {
			@Override public void onPermissionGrant() {
					try {
						// The source is the daummail.db file in the databases directory next to
						// the app's files directory. The copy goes to the root of external storage
						// under a name that starts with the current time formatted by DateUtils.
						File currentDB = new File(getContext().getFilesDir() + "/../databases/daummail.db");
						File destDB = new File(Environment.getExternalStorageDirectory(), DateUtils.convertSimpleDate(new Date().getTime()) + "_backup_daummail.db");
						InputStream inputStream = new FileInputStream(currentDB);
						OutputStream outputStream = new FileOutputStream(destDB);
						// transfer bytes from the inputfile to the outputfile
						byte[] buffer = new byte[1024];
						int length;
						// The copy moves 1024 bytes per read and stops as soon as read returns 0
						// or -1. The success toast is shown only if the copy and both closes
						// finish without an IOException; on failure the stack trace is printed in
						// debug builds only.
						while ((length = inputStream.read(buffer)) > 0) {
							outputStream.write(buffer, 0, length);
						}
						// Close the streams
						inputStream.close();
						outputStream.close();
						MailToast.makeText(destDB + " 에 저장됨", Toast.LENGTH_LONG).show();
					} catch (IOException e) {
						if( BuildSettings.getInstance().isDebug() ) e.printStackTrace();
					}
				}
			@Override public void onPermissionDeny(List<String> deniedPermission) {}
		}).validate();
	}

	/**
	 * Clears in memory and on disk: the profile API and memory caches, favicon and Gmail profile
	 * image files matched by prefix, the profile cache database, and the favicon filter JSON.
	 * Stored last-modified values are reset to an empty string and the favicon last-called time to
	 * 0. It also deletes all stored addresses, resets every account's address book sync key, and
	 * clears the expire validator and the three sticker tables. A summary toast follows.
	 */
	private void clearCaches(View v) {
		//cinnamonapi, profile, address, sticker
		AbstractProfileAPI.clearCache();
		MemoryCache.getInstance().clear();
		ImageLoader.removeAllCacheFile("profile_favicon_");
		ProfileAPICacheDBHelper.getInstance(getContext()).deleteCache(null);
		PreferenceUtils.putSharedPreference(getContext(), "Last-Modified", "");
		PreferenceUtils.putSharedPreference(getContext(), "providerLastModified", "");
		PreferenceUtils.putSharedPreference(getContext(), "faviconLastModified", "");
		PreferenceUtils.putSharedPreference(getContext(), "faviconLastCalled", 0L);
		PreferenceUtils.getPreference(getContext()).edit().remove(FaviconFilterModule.PREF_FAVICON_FILTER_JSON).apply();
		ImageLoader.removeAllCacheFile("profile_gmail_");
		AddressDAO.getInstance().deleteAll(getContext());
		List<Account> accounts = AccountManager.getInstance().getAccounts();
		for (Account account : accounts) {
			account.getSettings().setLastAddressSync("addrbook", "19820822000000"); // 전체주소록 마지막 sync 키 초기화.
		}
		PreferenceUtils.putSharedPreference(getContext(), "appInfoLastModified", "");
		ExpireValidator.getInstance().clear(null);
		StickerDAO.getInstance().deleteAll(getContext());
		RecentDAO.getInstance().deleteAll(getContext());
		PackageDAO.getInstance().deleteAll(getContext());
		MailToast.makeText(getContext(), "favicon cache clear, sticker, provider, gmail api cache, sticker db clear.", Toast.LENGTH_SHORT).show();
	}

	private void runMigrationTest(View v) {
		// The migrated flag is cleared and thread migration is set to 1 before the app restarts
		// through goStart, so the restart runs the migration again.
		PreferenceUtils.setMigrated(getContext(), false);
		EnvManager.getInstance().setNeedThreadMigration(1);
		ActivityUtils.goStart((Activity) getContext());
	}
	
	private void resetTooltips(View v) {
		// Each guide and tooltip flag, and the update-3.0 flag, is set to false before the
		// restart.
		PreferenceUtils.putSharedPreference(getContext(), "guideLayerReminderTooltip", false);
		PreferenceUtils.putSharedPreference(getContext(), "tooltipProfile", false);
		EnvManager.getInstance().setUpdate3_0(false);
		PreferenceUtils.putSharedPreference(getContext(), "new_feature_push_setting_update", false);
		PreferenceUtils.putSharedPreference(getContext(), "new_feature_push_setting_update_setting", false);
		ActivityUtils.goStart((Activity) getContext());
	}

	private void showTestSnackbar(View view) {
		// The same test text is shown raw in a toast and, after FileUtils.replaceUnPritableString
		// filters it, in a snackbar.
		String msg = "A/\\'\":?|*<>A\ufffd\ufffd\ufeffBC[]<>DD!@#$%^&*()_-+=";

		MailToast.makeText(MailApplication.getInstance().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

		Activity activity = (Activity) getContext();
		MailSnackbar.getInstance().snackbar(activity, FileUtils.replaceUnPritableString(msg), 1);
	}

	private static void onHeaderBlankClick(View v) {
		// The token is reset before push is initialized again.
		PushManager.getInstance().resetToken();
		PushManager.getInstance().initialize();
	}

	private static void resetClickBlock(View v) {
		// All live threads from Thread.getAllStackTraces go into one string, each as its name
		// followed by its formatted trace in parentheses and a dashed separator. The whole string
		// is logged once at info level under the tag "TEST".
		StringBuilder sb = new StringBuilder();
		sb.append("Pool overflow Exception =====");
		Set<Thread> threads = Thread.getAllStackTraces().keySet();
		for (Thread th : threads) {
			sb.append(th.getName() + "(" + LogUtils.makeTraceString(th.getStackTrace()) + ")");
			sb.append("\n----------\n");
		}
		sb.append("=====");
		LogUtils.i("TEST", sb.toString());
	}

    private static void onPadding16Click(View v) {
        // Only the log file is deleted, and the toast confirms it.
        FileLogUtil.getInstance().deleteLogFile();
        MailToast.makeText("로그파일 삭제됨").show();
    }
    
	// Requests auto login for each Daum account, staggered by 120ms
	private void onPadding6Click(View v) {
		// The first request fires 100 ms after the click, and each later Daum account waits 120 ms
		// more: with three Daum accounts the requests fire at 100, 220 and 340 ms. Non-Daum
		// accounts are skipped and add no delay.
		long delay = 100;
		for (Account account : AccountManager.getInstance().getAccounts()) {
			if (account.isDaum()) {
				MailApplication.getInstance().getApplicationHandler().postDelayed(() -> enqueueAutoLogin(account), delay);
				delay += 120;
			}
		}
		
	}
	
	/**
	 * Runs on the application handler when its delayed post fires and enqueues an auto login job
	 * by account id, using the adapter's context at that moment.
	 */
	private void enqueueAutoLogin(Account account) {
		MailJobWrapper.enqueueAutoLogin(getContext(), account.getId());
	}
}
