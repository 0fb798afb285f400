/*
 * Builds and fires the Intents that move between the mail app's screens, and a few system or
 * external ones. Almost every launcher fills an Intent with extras and passes it to the
 * startActivityForResult or startActivity helpers at the bottom. Those helpers ignore a null
 * activity and set MailApplication's opening-activity flag before each launch. The result comes
 * back to the caller's onActivityResult under one of the REQUEST_ constants declared first, so a
 * launcher and its result handler must use the same constant. The compose overloads all go through
 * one write method that differs only by mode number and arguments. A few helpers inspect the
 * device instead (installed packages, foreground state, current activity), and startService builds
 * service Intents bound to a package chosen by application type.
 */
package net.daum.android.solmail.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.mail.internet.InternetAddress;

import net.daum.android.solmail.AppProperties;
import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.NewMailActivity;
import net.daum.android.solmail.R;
import net.daum.android.solmail.StartActivity;
import net.daum.android.solmail.activity.FileExplorer;
import net.daum.android.solmail.activity.FingerprintActivity;
import net.daum.android.solmail.activity.NewAddressActivity;
import net.daum.android.solmail.activity.NewMediaStoreFolderActivity;
import net.daum.android.solmail.activity.NewSearchActivity;
import net.daum.android.solmail.activity.PasswordActivity;
import net.daum.android.solmail.activity.PromotionViewActivity;
import net.daum.android.solmail.activity.SearchWebViewActivity;
import net.daum.android.solmail.activity.WebViewActivity;
import net.daum.android.solmail.activity.account.AccountAutoSettingActivity;
import net.daum.android.solmail.activity.account.AccountManualSettingActivity;
import net.daum.android.solmail.activity.account.AccountManualSettingIncomingActivity;
import net.daum.android.solmail.activity.account.AccountManualSettingOutgoingActivity;
import net.daum.android.solmail.activity.account.AccountPresetsListActivity;
import net.daum.android.solmail.activity.account.GoogleLoginActivity;
import net.daum.android.solmail.activity.read.ImageViewer.ImageViewerActivity;
import net.daum.android.solmail.activity.read.MessageModel;
import net.daum.android.solmail.activity.read.MessageSimpleInfo;
import net.daum.android.solmail.activity.read.ReadActivity;
import net.daum.android.solmail.activity.read.attachment.AttachmentShareWithCopyFile;
import net.daum.android.solmail.activity.read.eml.EMLReader;
import net.daum.android.solmail.activity.setting.AboutActivity;
import net.daum.android.solmail.activity.setting.AccountSettingActivity;
import net.daum.android.solmail.activity.setting.AccountSyncFolderActivity;
import net.daum.android.solmail.activity.setting.CustomerSettingActivity;
import net.daum.android.solmail.activity.setting.DaumQuotaActivity;
import net.daum.android.solmail.activity.setting.MailNotiBlockTimeSettingActivity;
import net.daum.android.solmail.activity.setting.MailNotiDetailSettingActivity;
import net.daum.android.solmail.activity.setting.MailNotiFilterSettingActivity;
import net.daum.android.solmail.activity.setting.MailNotiKeywordFilterSettingActivity;
import net.daum.android.solmail.activity.setting.MailNotiSettingActivity;
import net.daum.android.solmail.activity.setting.ManageAppSettingActivity;
import net.daum.android.solmail.activity.setting.NormalSettingActivity;
import net.daum.android.solmail.activity.setting.NoticeActivity;
import net.daum.android.solmail.activity.setting.OpenSourceLicenseActivity;
import net.daum.android.solmail.activity.setting.PasswordSettingActivity;
import net.daum.android.solmail.activity.setting.QuotaActivity;
import net.daum.android.solmail.activity.setting.RintonePickerActivity;
import net.daum.android.solmail.activity.setting.SetPasswordActivity;
import net.daum.android.solmail.activity.setting.SettingAccountChooseActivity;
import net.daum.android.solmail.activity.setting.SettingActivity;
import net.daum.android.solmail.activity.setting.SettingEditProfileActivity;
import net.daum.android.solmail.activity.setting.SignActivity;
import net.daum.android.solmail.activity.setting.UnreadBadgeSettingActivity;
import net.daum.android.solmail.activity.walkthroughs.WalkthroughsActivity;
import net.daum.android.solmail.activity.write.NewWriteActivity;
import net.daum.android.solmail.anim.TransitionInfo;
import net.daum.android.solmail.api.SendAPI;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.exception.FileSizeExceedException;
import net.daum.android.solmail.log.TrackedLogManager;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.AccountPreset;
import net.daum.android.solmail.model.ApplicationType;
import net.daum.android.solmail.model.DAttachment;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.WriteEntity;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.model.folder.daum.DaumSelfFolder;
import net.daum.android.solmail.permission.PermissionHelper;
import net.daum.android.solmail.permission.PermissionListener;
import net.daum.android.solmail.provider.SolContentProvider;
import net.daum.android.solmail.widget.MailToast;
import net.daum.mf.common.BuildSettings;

/**
 * 
 * Activity Start Util
 * 
 */
public class ActivityUtils {
	/**
	 * Tag passed to every LogUtils call made by this class.
	 */
	private static final String logTag = "ActivityUtils";

	/**
	 * Request codes handed to startActivityForResult by the launchers below; the calling
	 * activity's onActivityResult sees the same integer and uses it to tell which screen returned.
	 */
	public static final int REQUEST_ANOTHER_APP = 1012;
	public static final int REQUEST_SPLASH = 900;
	public static final int REQUEST_START = 990;
	public static final int REQUEST_HOME = 992;
	public static final int REQUEST_SEARCH = 991;
	public static final int REQUEST_READ = 994;
	public static final int REQUEST_ADDRESS_LIST = 995;
	public static final int REQUEST_WRITE = 998;
	public static final int REQUEST_FILE_EXPLORER = 999;
	public static final int REQUEST_IMAGE_ALBUM = 996;
	
	public static final int REQUEST_CAMERA_VIDEO = 1010;
	public static final int REQUEST_RECORD_VOICE = 1011;

	public static final int REQUEST_PROMOTION = 1013;
	// account
	public static final int REQUEST_ACCOUNT_AUTO_SETTING = 1014;
	public static final int REQUEST_ACCOUNT_MANUAL_SETTING = 1015;
	public static final int REQUEST_ACCOUNT_MANUAL_INCOMING_SETTING = 1016;
	public static final int REQUEST_ACCOUNT_MANUAL_SMTP_SETTING = 1017;
	public static final int REQUEST_ACCOUNT_NAME_SETTING = 1018;
	public static final int REQUEST_WALK_THROUGHS = 1019;
	public static final int REQUEST_ACCOUNT_PRESETS_LIST = 1020;
	public static final int REQUEST_SETTING_OPENSOURCE_LICENSE = 1021;
	public static final int REQUEST_SETTING_SET_PASSWORD = 1023;
	public static final int REQUEST_SETTING_PERMISSION = 1024;
	public static final int REQUEST_ACCOUNT_MIGRATION_FROM_SOL = 1025;

	public static final int REQUEST_IMAGE_CAMERA = 997;
	public static final String REQUEST_IMAGE_CAMERA_URI = "CAMERA_URI";
	public static final String REQUEST_IMAGE_CAMERA_FROM = "FROM_CAMERA";
	public static final String REQUEST_CALL_CAMERA = "Take a Photo";

	// settign
	public static final int REQUEST_SETTING = 1000;
	public static final int REQUEST_SETTING_NORMAL = 2000;
	public static final int REQUEST_SETTING_ALRAM_CHOOSE_ACCOUNT = 2010;
	public static final int REQUEST_SETTING_ALRAM = 2011;
	public static final int REQUEST_SETTING_ALRAM_DETAIL = 2012;
	public static final int REQUEST_SETTING_ALRAM_FILTER = 2013;
	public static final int REQUEST_SETTING_ALRAM_FILTER_KEYWORD = 2014;
	public static final int REQUEST_UNREAD_BADGE = 1024;

	// password setting
	public static final int REQUEST_SETTING_PASSWORD = 2020;
	public static final int REQUEST_PASSWORD = 1067;

	public static final int REQUEST_SETTING_CUSTOMER = 2030;
	public static final int REQUEST_SETTING_ABOUT = 2040;
	public static final int REQUEST_SETTING_RINGTONE_PICKER = 2060;
	public static final int REQUEST_SETTING_SYSTEM_NOTI_CHANNEL_SETTING = 2061;
	
    public static final int REQUEST_SETTING_DETAIL = 1004;
    public static final int REQUEST_SETTING_HELP = 1002;
    public static final int REQUEST_SETTING_NOTICE = 1001;
    public static final int REQUEST_SETTING_ACCOUNT = 1006;
    public static final int REQUEST_SETTING_ACCOUNT_INFO = 10014;
    public static final int REQUEST_SETTING_SIGN = 1004;
    public static final int REQUEST_SETTING_QUOTA = 1005;
    public static final int REQUEST_SETTING_PUSH = 1007;
    public static final int REQUEST_SETTING_MANAGE_APP = 2050;

	public static final int REQUEST_CODE_DAUM_MOBILE_LOGIN = 9029;

	/**
	 * All fields and methods are static, so an instance carries no state of its own.
	 */
	public ActivityUtils() {
	}

	// **************************************************************************************************
	// for start the default app.
	// **************************************************************************************************
	/**
	 * default application시작
	 * 
	 * @param activity
	 */
	public static void goStart(Activity activity) {
		// Goes back to the app's entry activity without a result and without showing the splash
		// again.
		LogUtils.v(logTag, "goStart ");
		Intent intent = new Intent(activity.getApplicationContext(),
				StartActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses a StartActivity already in the task and drops every
		// activity stacked above it, instead of pushing a second copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("doNotShowSplash", true);
		startActivity(activity, intent);
	}

	/**
	 * Opens the mailbox screen, reusing the caller's intent so that data and extras received from
	 * a scheme link travel along; a null intent is replaced by an empty one first.
	 */
	public static void goHome(Activity activity, Intent intent,
			boolean isByScheme) {
		LogUtils.v(logTag, "goHome ");
		if (intent == null) {
			intent = new Intent();
		}
		// While EnvManager reports the update flag, the walkthrough screen is shown instead of the
		// mailbox, and it receives this intent's extras and the isByScheme value.
		if (EnvManager.getInstance().isUpdate3_0()) {
			startWalkthroughs(activity, true, intent, isByScheme);
			return;
		}

		// setClass only changes the target component, so the action, data and extras already in
		// the incoming intent are kept for NewMailActivity.
		intent.setClass(activity.getApplicationContext(), NewMailActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("byScheme", isByScheme);
		startActivityForResult(activity, intent, REQUEST_HOME);

	}

	/**
	 * file 선택 intent 호출
	 * 
	 * @param activity
	 * @param type
	 */
	public static void openFileExplorer(final Activity activity, int type) {
		// Shortcut that sends permission value 1 and no deny callback.
		openFileExplorer(activity, type, 1, null);
	}

	/**
	 * file 선택 intent 호출
	 *
	 * @param activity
	 * @param type
	 */
	public static void openFileExplorer(final Activity activity, final int type, final int permission, final Runnable onDeny) {
		// The listener may run after the permission dialog, so it holds the activity only through
		// a weak reference rather than capturing it strongly.
		final WeakReference<Activity> activityRef = new WeakReference<>(activity);
		PermissionHelper helper = new PermissionHelper(activity);
		helper.addPermissionListener(new PermissionListener() {
			@Override
			public void onPermissionGrant() {
				Intent intent = new Intent(activityRef.get().getApplicationContext(), FileExplorer.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// The caller's own launch extras are copied first, so the type and permission
				// values put next overwrite any copied keys with the same names.
				intent.putExtras(activityRef.get().getIntent());
				intent.putExtra("type", type);
				intent.putExtra("permission", permission);
				startActivityForResult(activityRef.get(), intent, REQUEST_FILE_EXPLORER);
			}

			@Override
			public void onPermissionDeny(List<String> deniedPermissions) {
				if(onDeny != null) onDeny.run();
			}
		}).addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).validate();
	}

	/**
	 * 커스텀 주소록 실행
	 *
	 * @param activity
	 * @param type
	 */
	public static void openAddressBook(Activity activity, int type) {
		// The addressItemType value tells the address book which kind of item to pick; the choice
		// returns under REQUEST_ADDRESS_LIST.
		Intent intent = new Intent(activity.getApplicationContext(), NewAddressActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("addressItemType", type);
		startActivityForResult(activity, intent, REQUEST_ADDRESS_LIST);
	}

	// **************************************************************************************************
	// for start setting.
	// **************************************************************************************************
	/**
	 * Settings Activity
	 *
	 * @param activity
	 */
	public static void openSetting(Activity activity) {
		// Settings root; sub-screens opened from there use their own request codes.
		Intent intent = new Intent(activity.getApplicationContext(), SettingActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(activity, intent, REQUEST_SETTING);
	}

	//프로모션 호출
	public static void promotion(Activity activity, String url,String promotionId) {
		// Passes the page URL and promotion id as extras; the result returns under
		// REQUEST_PROMOTION.
		Intent intent = new Intent(activity.getApplicationContext(),
				PromotionViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("promotion_id", promotionId);
		startActivityForResult(activity, intent, REQUEST_PROMOTION);
	}

	// **************************************************************************************************
	// for start the write app.
	// **************************************************************************************************
	/**
	 * write Activity
	 * 
	 * @param activity
	 * @param flag
	 * @param messageIds
	 * @param name
	 * @param email
	 * @param intent
	 * @param rewriteMessage
	 */
	public static void write(Activity activity, int flag, long[] messageIds, String name, String email,
			Intent intent, SMessage rewriteMessage) {

		// Without a supplied intent, a new one is built and the calling activity's launch extras
		// are copied in; with one, it is retargeted to the compose screen and keeps its extras,
		// which is how quickReply and writeByScheme pass extra data.
		if (intent == null) {
			intent = new Intent(activity.getApplicationContext(), NewWriteActivity.class);
			intent.putExtras(activity.getIntent());
		} else {
			intent.setClass(activity.getApplicationContext(), NewWriteActivity.class);
		} 
		// The compose fields are set after the copy, so they overwrite any copied keys of the same
		// names. For example, quickReply(activity, 7, "ok") ends with quickMessage "ok", mode 2
		// and messageIds {7}.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("mode", flag);
		intent.putExtra("messageIds", messageIds);
		intent.putExtra("toName", name);
		intent.putExtra("toEmail", email);
		intent.putExtra("rewriteMessage", rewriteMessage);
		startActivityForResult(activity, intent, REQUEST_WRITE);
	}

	/**
	 * 새편지 쓰기
	 * 
	 * @param activity
	 */
	public static void write(Activity activity) {
		// New mail: mode 1 with every other argument null.
		write(activity, 1, null, null, null, null, null);
	}

	/**
	 * 나에게 쓰기
	 * 
	 * @param activity
	 * @param intent
	 */
	public static void writeToMe(Activity activity, Intent intent) {
		// Same compose path as write, with mode 9 and the caller's intent.
		write(activity, 9, null, null, null, intent, null);
	}

	/**
	 * 메모 쓰기
	 * 
	 * @param activity
	 * @param intent
	 * @throws FileSizeExceedException
	 */
	public static void writeMemo(Activity activity, Intent intent) throws FileSizeExceedException {
		// Builds a ready-to-send message from the incoming intent and sends it directly without
		// opening the compose screen; a null entity shows an error toast and closes the activity.
		WriteEntity writeEntity = SendAPI.getInstance().makeMemoWriteEntity(activity, intent);

		if (writeEntity != null) {
			// Storage permission is requested only when the entity has normal or large
			// attachments; plain memos are sent immediately.
			if (writeEntity.hasAttach() || writeEntity.hasBigAttach()) {
				PermissionHelper helper = new PermissionHelper(activity);
				helper.clean();
				helper.addPermissionListener(new PermissionListener() {
					@Override
					public void onPermissionGrant() {
						// Whether or not the send succeeds, the callback closes the activity that
						// started the memo; a denied permission closes it without sending.
						SendAPI.getInstance().checkNetworkStatusAndSendMail(activity, writeEntity, (_activity, isSuccess) -> ActivityUtils.finishActivity(activity, _activity, isSuccess));
					}

					@Override
					public void onPermissionDeny(List<String> deniedPermissions) {
						activity.finish();
					}
				}).addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).validate();
			} else {
				SendAPI.getInstance().checkNetworkStatusAndSendMail(activity, writeEntity, (_activity, isSuccess) -> ActivityUtils.finishActivity(activity, _activity, isSuccess));
			}
		} else {
			MailToast.makeText(activity, R.string.error_history, Toast.LENGTH_SHORT, 1).show();
			activity.finish();
		}
	}

	/**
	 * Finishes the activity passed to writeMemo; the activity and success flag supplied by the
	 * send callback are ignored.
	 */
	private static void finishActivity(Activity activity, Activity _activity, boolean isSuccess){
		activity.finish();
	}

	/**
	 * 빠른답장
	 * 
	 * @param activity
	 * @param intent
	 * @param id
	 */
	public static void writeSimpleReply(final Activity activity, final Intent intent, final long id, @NonNull final SendAPI.IResultSend callback) {
		// The reply entity is built on an AsyncTask background thread, and the network check and
		// send begin in onPostExecute on the main thread.
		new AsyncTask<Void, Void, WriteEntity>() {
			@Override
			protected WriteEntity doInBackground(Void... params) {
				return SendAPI.getInstance().makeSimpleReplyWriteEntity(activity, intent, id);
			}

			@Override
			protected void onPostExecute(WriteEntity senttnEntity) {
				// When no entity could be built, the callback is told false before the error toast
				// is shown, so the caller always hears back once on this path.
				if (senttnEntity != null) {
					SendAPI.getInstance().checkNetworkStatusAndSendMail(activity, senttnEntity, callback);
				}else{
					callback.sendCallback(activity, false);
					// The toast uses the application context, so it can still be shown if the
					// activity is closing.
					MailToast.makeText(MailApplication.getInstance().getApplicationContext(),
							R.string.error_history, Toast.LENGTH_SHORT, 1).show();
				}
			}
		}.execute();
	}

	/**
	 * 하나 답장
	 * 
	 * @param activity
	 * @param messageId
	 */
	public static void reply(Activity activity, long messageId) {
		// Mode 2 with the single message id wrapped in a one-element array.
		write(activity, 2, new long[] { messageId }, null, null, null, null);
	}

	/**
	 * 빠른 답장
	 * 
	 * @param activity
	 * @param messageId
	 * @param content
	 */
	public static void quickReply(Activity activity, long messageId, String content) {
		// The text travels in a new intent under quickMessage; write retargets that intent and
		// keeps the extra.
		Intent intent = new Intent();
		intent.putExtra("quickMessage", content);
		write(activity, 2, new long[] { messageId }, null, null, intent, null);
	}

	/**
	 * 전체답장
	 * 
	 * @param activity
	 * @param messageId
	 */
	public static void replyAll(Activity activity, long messageId) {
		// Same as reply but with mode 4.
		write(activity, 4, new long[] { messageId }, null, null, null, null);
	}

	/**
	 * 전달
	 * 
	 * @param activity
	 * @param messageIds
	 */
	public static void transmit(Activity activity, long[] messageIds) {
		// Mode 3 with the caller's whole id array, so several messages can be forwarded at once.
		write(activity, 3, messageIds, null, null, null, null);
	}

	/**
	 * 주소록 선택 후 쓰기
	 * 
	 * @param activity
	 * @param name
	 * @param email
	 */
	public static void write(Activity activity, String name, String email) {
		// Mode 7 with only the recipient name and address filled.
		write(activity, 7, null, name, email, null, null);
	}

	/**
	 * 다른 앱 공유에서 쓰기
	 * 
	 * @param activity
	 * @param intent
	 */
	public static void writeByScheme(Activity activity, Intent intent) {
		// Sets byScheme on the caller's own intent object before write retargets it, so the
		// caller's intent is changed as well.
		intent.putExtra("byScheme", true);
		write(activity, 8, null, null, null, intent, null);
	}

	/**
	 * 다시 쓰기
	 * 
	 * @param activity
	 * @param rewriteMessage
	 */
	public static void reWrite(Activity activity, SMessage rewriteMessage) {
		// Mode 6; the message to rewrite travels as the rewriteMessage extra.
		write(activity, 6, null, null, null, null, rewriteMessage);
	}

	/**
	 * 카메라를 이용해서 사진 찍기
	 * 
	 * @param activity
	 * @param uri
	 */
	public static void requestCamera(Activity activity, Uri uri) {
		// A null target URI returns without launching. Otherwise EXTRA_OUTPUT tells the camera app
		// where to write the full image, and the result returns under REQUEST_IMAGE_CAMERA.
		if(uri == null) return;
		Intent cameraIntent = new Intent();
		cameraIntent.setAction("android.media.action.IMAGE_CAPTURE");
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(activity, cameraIntent, REQUEST_IMAGE_CAMERA);
	}

	/**
	 * 비디오 이용해서 새로 찍기
	 * 
	 * @param activity
	 */
	public static void requestVideo(Activity activity) {
		// No output URI is given here, so the capture app chooses where the video is stored.
		Intent cameraIntent = new Intent();
		cameraIntent.setAction("android.media.action.VIDEO_CAPTURE");
		startActivityForResult(activity, cameraIntent, REQUEST_CAMERA_VIDEO);
	}

	/**
	 * 녹음기 이용해서 새로 녹음 시작
	 *
	 * @param activity
	 */
	public static void requestRecorder(Activity activity) {
		// Which recorder answers this action is up to the system; isAvailableRecorder checks the
		// first match.
		Intent cameraIntent = new Intent();
		cameraIntent.setAction(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
		startActivityForResult(activity, cameraIntent, REQUEST_RECORD_VOICE);
	}

	/**
	 * GET_CONTENT with CATEGORY_OPENABLE limits the chooser to items that can be opened as a
	 * stream; the read grant flag travels with the request.
	 */
	public static Intent getContentAction() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return intent;
	}

	/**
	 * Two paths: the system content picker, which needs no permission and ignores list, or the
	 * in-app media folder screen behind the storage permission. Both return under
	 * REQUEST_IMAGE_ALBUM.
	 */
	public static void requestAlbum(Activity activity, ArrayList<String> list, boolean isUseLocationPicker, int fromActivityType) {
		if (isUseLocationPicker) {
			Intent intent = getContentAction();
			intent.setType("image/*");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(activity, intent, REQUEST_IMAGE_ALBUM);
		} else {
			final WeakReference<Activity> activityRef = new WeakReference<>(activity);
			PermissionHelper helper = new PermissionHelper(activity);
			helper.addPermissionListener(new PermissionListener() {
				@Override
				public void onPermissionGrant() {
					Intent intent = new Intent(activityRef.get(), NewMediaStoreFolderActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// The preselected file list is attached only when one was given; a null list
					// leaves the mfilelist extra absent.
					if (list != null) {
						intent.putExtra("mfilelist", list);
					}
					startActivityForResult(activityRef.get(), intent, REQUEST_IMAGE_ALBUM);
				}

				@Override
				public void onPermissionDeny(List<String> deniedPermissions) {
				}
			}).addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).validate();
		}
	}

	// **************************************************************************************************
	// for start the read mail app.
	// **************************************************************************************************

	/**
	 * Notification 발송 후 읽기.
	 * 
	 * @param activity
	 * @param folder
	 * @param uid
	 * @param mid
	 * @param toAddr
	 * @param msgId
	 * @param fn
	 */
	public static void readSentNotiMessage(Activity activity,
			SFolder folder, long uid, String mid, String toAddr, String msgId,
			char fn) {

		// Opens a message from a sent-mail notification by its identifiers rather than by a loaded
		// SMessage; fn is passed on as the checkCode extra.
		Intent intent = new Intent();
		intent.setClass(activity.getApplicationContext(), ReadActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("folder", folder);
		intent.putExtra("uid", uid);
		intent.putExtra("mid", mid);
		intent.putExtra("toAddr", toAddr);
		intent.putExtra("msgId", msgId);
		intent.putExtra("checkCode", fn);
		startActivityForResult(activity, intent, REQUEST_READ);
	}

	/**
	 * 메세지 보기 with anim info
	 * 
	 * @param activity
	 * @param info
	 * @param folder
	 * @param message
	 * @param messageInfos
	 */
	public static void readMessageFromList(Activity activity,
			TransitionInfo info, SFolder folder, SMessage message,
			final MessageSimpleInfo[] messageInfos) {
		// Always enables thread view, never scheme mode, and uses the standard CLEAR_TOP |
		// SINGLE_TOP flags.
		startReadActivity(activity, folder, message, messageInfos, false, true, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	}

	public static void readMessageFromList(Activity activity,
			SFolder folder, SMessage message,
			final MessageSimpleInfo[] messageInfos, boolean isByScheme, int flag) {
		// The caller's flags are OR-ed with CLEAR_TOP and SINGLE_TOP, so those two are always set.
		startReadActivity(activity, folder, message, messageInfos, isByScheme, true, flag | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	}

	public static void readMessageFromList(Activity activity,
			SFolder folder, SMessage message,
			final MessageSimpleInfo[] messageInfos, boolean isByScheme) {
		startReadActivity(activity, folder, message, messageInfos, isByScheme, true, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	}

	/**
	 * Read Mail Activity
	 * 
	 * @param activity
	 * @param folder
	 * @param message
	 * @param messageList
	 *            : for Next and Previous
	 */
	@Deprecated
	public static void readMessage(Activity activity, SFolder folder,
			SMessage message, ArrayList<SMessage> messageList, boolean isByScheme, boolean isEnableThread, int flag) {
		// The message list is first reduced to a MessageSimpleInfo array, the form the reader uses
		// for next and previous.
		startReadActivity(activity, folder, message, MessageUtils.getMessageIds2(messageList), isByScheme, isEnableThread, flag);
	}

	/**
	 * Starts the reader and then records read statistics; the launch happens before any tracking,
	 * so a tracking error cannot prevent the screen from opening.
	 */
	private static void startReadActivity(Activity activity,
			SFolder folder, SMessage message, MessageSimpleInfo[] messageInfos, boolean isByScheme, boolean isEnableThread, int flag) {
		Intent intent = new Intent();
		if(isByScheme) {
			// In scheme mode the activity's own launch intent object is reused, so the class,
			// flags and extras set below are also written into that intent.
			intent = activity.getIntent();
			intent.putExtras(activity.getIntent());
			intent.putExtra("byScheme", true);
		}
		intent.setClass(activity.getApplicationContext(), ReadActivity.class);
		// setFlags replaces any flags already on a reused launch intent with exactly the given
		// value.
		intent.setFlags(flag);
		Bundle bundle = new Bundle();
		bundle.putSerializable("folder", folder);
		bundle.putSerializable("message", message);
		bundle.putParcelableArray("messageIds", messageInfos);
		bundle.putBoolean("enabledThread", isEnableThread);
		// Bundle values are merged last, so folder, message, messageIds and enabledThread
		// overwrite copied extras with those names.
		intent.putExtras(bundle);
		startActivityForResult(activity, intent, REQUEST_READ);

		if (message != null) {
			try {
				// Only the first parsed sender address counts, and the events below are sent only
				// if it contains '@' after its first character. For example, "a@b" gives index 1
				// and passes, while "@b" gives 0 and is skipped.
				InternetAddress[] addrs = SStringUtils.parseAddress(message.getFrom());
				if (addrs != null && addrs.length > 0 && addrs[0] != null) {
					String from = addrs[0].getAddress();
					if (!TextUtils.isEmpty(from) && from.indexOf("@") > 0) {

						if (folder != null && message != null) {
							String folderId = MessageModel.getOriginalFolderId(folder, message.getFolderId());
							String folderName = SFolderUtils.getFolderNameForTiara(folder);
							// The label is the folder id alone when it equals the folder name;
							// otherwise it is name, underscore, id. For example, name "INBOX" with
							// id "12" gives "INBOX_12".
							if (!TextUtils.isEmpty(folderId) && !TextUtils.isEmpty(folderName)) {
								if (folderId.equals(folderName)) {
									TrackedLogManager
											.sendEvent("MAIN_MANGO",
													TrackedLogManager.EventCategory.READ,
													TrackedLogManager.EventName.READ_FOLDER_ID,
													folderId,
													null);
								} else {
									TrackedLogManager
											.sendEvent("MAIN_MANGO",
													TrackedLogManager.EventCategory.READ,
													TrackedLogManager.EventName.READ_FOLDER_ID,
													folderName + "_" + folderId,
													null);
								}
							}
						}

						// When the display subject starts with the fixed prefix literal, the event
						// value is the milliseconds since the message was received, turned into a
						// day string. Every other message is logged as "no-ad".
						if (message != null && !TextUtils.isEmpty(message.getDisplaySubject())
								&& message.getDisplaySubject().startsWith("(\uad11\uace0)")) {
							long diff = System.currentTimeMillis() - message.getReceivedDate();
							TrackedLogManager
									.sendEvent("MAIN_MANGO",
											TrackedLogManager.EventCategory.READ,
											TrackedLogManager.EventName.READ_AD_MAIL,
											TrackedLogManager.getTimeToDayString(diff),
											null);
						} else {
							TrackedLogManager
									.sendEvent("MAIN_MANGO",
											TrackedLogManager.EventCategory.READ,
											TrackedLogManager.EventName.READ_AD_MAIL,
											"no-ad",
											null);
						}
					}
				}

				// This check runs whether or not the sender test passed, and reports "read" or
				// "unread" from isSeen.
				if(folder instanceof DaumSelfFolder) {
					if(message.isSeen()) {
						TrackedLogManager
								.sendEvent("MAIN_MANGO",
										TrackedLogManager.EventCategory.READ,
										TrackedLogManager.EventName.READ_TO_ME_MAIL,
										"read",
										null);
					} else {
						TrackedLogManager
								.sendEvent("MAIN_MANGO",
										TrackedLogManager.EventCategory.READ,
										TrackedLogManager.EventName.READ_TO_ME_MAIL,
										"unread",
										null);
					}
				}
			} catch (Exception e) {
				LogUtils.exception(e);
			}
		}
	}

	/**
	 * The settings openers below each launch one screen, passing accountId when the screen is per
	 * account. Each reports back under its own REQUEST_SETTING constant.
	 */
	public static void openAbout(Activity activity) {
		Intent intent = new Intent(activity.getApplicationContext(),
				AboutActivity.class);
		startActivityForResult(activity, intent, REQUEST_SETTING_ABOUT);
	}

	public static void openNotice(Activity activity) {
		Intent intent = new Intent(activity.getApplicationContext(),
				NoticeActivity.class);
		startActivityForResult(activity, intent, REQUEST_SETTING_NOTICE);
	}

	public static void openOpenSourceLicense(Activity activity) {
		Intent intent = new Intent(activity.getApplicationContext(),
				OpenSourceLicenseActivity.class);
		startActivityForResult(activity, intent, REQUEST_SETTING_OPENSOURCE_LICENSE);
	}

	public static void openSign(Activity activity, long accountId) {
		Intent intent = new Intent(activity.getApplicationContext(),
				SignActivity.class);
		intent.putExtra("accountId", accountId);
		startActivityForResult(activity, intent, REQUEST_SETTING_SIGN);
	}

	public static void openAccountSetting(Activity activity, long accountId) {
		Intent intent = new Intent(activity.getApplicationContext(),
				AccountSettingActivity.class);
		intent.putExtra("accountId", accountId);
		startActivityForResult(activity, intent, REQUEST_SETTING_ACCOUNT);
	}

	public static void openBaseSetting(Activity activity) {
		Intent intent = new Intent(activity.getApplicationContext(),
				NormalSettingActivity.class);
		startActivityForResult(activity, intent, REQUEST_SETTING_NORMAL);
	}
	
	public static void openManagerAppActivity(Activity activity){
	    Intent intent = new Intent(activity.getApplicationContext(), ManageAppSettingActivity.class);
	    startActivityForResult(activity, intent, REQUEST_SETTING_MANAGE_APP);
	}

	/**
	 * requestType is passed on so the account chooser knows which settings flow it serves.
	 */
	public static void openAlarmAccountChooseActivity(Activity activity, int requestType) {
		Intent intent = new Intent(activity.getApplicationContext(),
				SettingAccountChooseActivity.class);
		intent.putExtra("accountChooserRequestType", requestType);
		startActivityForResult(activity, intent, REQUEST_SETTING_ALRAM_CHOOSE_ACCOUNT);
	}

	public static void openAlarmNormalActivity(Activity activity, long accountId) {
		Intent intent = new Intent(activity.getApplicationContext(),
				MailNotiSettingActivity.class);
		intent.putExtra("accountId", accountId);
		startActivityForResult(activity, intent, REQUEST_SETTING_ALRAM);
	}

	public static void openPassWordSetting(Activity activity) {
		Intent intent = new Intent(activity.getApplicationContext(),
				PasswordSettingActivity.class);
		startActivityForResult(activity, intent, REQUEST_SETTING_PASSWORD);
	}
	
	public static void openRingtonePicker(Activity activity, long accountId) {
		Intent intent = new Intent(activity.getApplicationContext(),
				RintonePickerActivity.class);
		intent.putExtra("accountId", accountId);
		startActivityForResult(activity, intent, REQUEST_SETTING_RINGTONE_PICKER);
	}
	
	/**
	 * On Android O and later this opens the system notification settings for this package. Earlier
	 * versions have no such page, so the app details page is opened from a package: URI instead.
	 * Both return under the same request code.
	 */
	@RequiresApi(api = Build.VERSION_CODES.M)
	public static void openNotificationChannelSetting(Activity activity) {
	    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
	        Intent intent = new Intent();
	        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
	        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
	        startActivityForResult(activity, intent, REQUEST_SETTING_SYSTEM_NOTI_CHANNEL_SETTING);
        } else {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
            startActivityForResult(activity, intent, REQUEST_SETTING_SYSTEM_NOTI_CHANNEL_SETTING);
        }
	}

	public static void openCustomerSetting(Activity activity) {
		Intent intent = new Intent(activity.getApplicationContext(),
				CustomerSettingActivity.class);
		startActivityForResult(activity, intent, REQUEST_SETTING_CUSTOMER);
	}

	public static void openAlarmFilterActivity(Activity activity,long accountId) {
		Intent intent = new Intent(activity.getApplicationContext(),
				MailNotiFilterSettingActivity.class);
		intent.putExtra("accountId", accountId);
		startActivityForResult(activity, intent, REQUEST_SETTING_ALRAM_FILTER);
	}

	public static void openAlarmKeywordActivity(Activity activity,long accountId) {
		Intent intent = new Intent(activity.getApplicationContext(),
				MailNotiKeywordFilterSettingActivity.class);
		intent.putExtra("accountId", accountId);
		startActivityForResult(activity, intent, REQUEST_SETTING_ALRAM_FILTER_KEYWORD);
	}

	public static void openAlarmDetailActivity(Activity activity,long accountId) {
		Intent intent = new Intent(activity.getApplicationContext(),
				MailNotiDetailSettingActivity.class);
		intent.putExtra("accountId", accountId);
		startActivityForResult(activity, intent, REQUEST_SETTING_ALRAM_DETAIL);
	}

	/**
	 * This screen returns under REQUEST_SETTING_ALRAM_DETAIL, the same code that
	 * openAlarmDetailActivity uses.
	 */
	public static void openAlarmBlockTimeActivity(Activity activity,long accountId) {
		Intent intent = new Intent(activity.getApplicationContext(),
				MailNotiBlockTimeSettingActivity.class);
		intent.putExtra("accountId", accountId);
		startActivityForResult(activity, intent, REQUEST_SETTING_ALRAM_DETAIL);
	}

	/**
	 * This screen returns under REQUEST_SETTING_ACCOUNT, the code that openAccountSetting also
	 * uses.
	 */
	public static void openSyncFolderSetting(Activity activity, long accountId) {
		Intent intent = new Intent(activity.getApplicationContext(),
				AccountSyncFolderActivity.class);
		intent.putExtra("accountId", accountId);
		startActivityForResult(activity, intent, REQUEST_SETTING_ACCOUNT);
	}

	public static void openOptimizeData(Activity activity) {
		Intent intent = new Intent(activity.getApplicationContext(),
				QuotaActivity.class);
		startActivityForResult(activity, intent, REQUEST_SETTING_QUOTA);
	}

	// daum mail search view
	public static void search(Activity activity) {
		Intent intent = new Intent(activity.getApplicationContext(),
				NewSearchActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(activity, intent, REQUEST_SEARCH);
	}

	// 보낸사람 검색
	public static void searchBySender(Activity activity, String email) {
		Intent intent = new Intent(activity.getApplicationContext(), NewSearchActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// searchOption 1 with the address as searchText opens the search screen already filled in
		// with a sender search.
		intent.putExtra("searchOption", 1);
		intent.putExtra("searchText", email);
		startActivityForResult(activity, intent, REQUEST_SEARCH);
	}

	// webview
	public static void openWeb(Activity activity, String url, boolean showTitle) {
		// The showTitle argument travels under the key "javascript". This uses plain
		// startActivity, so no result comes back.
		Intent intent = new Intent(activity.getApplicationContext(),
				WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("javascript", showTitle);
		startActivity(activity, intent);
	}

	/**
	 * Same as openWeb, but it opens the search web view and also passes the account.
	 */
	public static void openDaumWeb(Activity activity, Account account, String url, boolean showTitle) {
		Intent intent = new Intent(activity.getApplicationContext(),
				SearchWebViewActivity.class);
		intent.putExtra("account", account);
		intent.putExtra("url", url);
		intent.putExtra("javascript", showTitle);
		startActivity(activity, intent);
	}

	/**
	 * Hands the URL to whichever app handles ACTION_VIEW. If none exists, a toast is shown instead
	 * of letting ActivityNotFoundException escape. It calls the activity directly, so the opening
	 * flag is not set.
	 */
	public static void openBrowser(Activity activity, String url) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(url)));
		} catch (ActivityNotFoundException e) {
			MailToast.makeText(
					activity,
					activity.getString(R.string.no_related_apps_chooser),
					Toast.LENGTH_SHORT, 1).show();
		}
	}

	// **************************************************************************************************
	// for start account wizard app.
	// **************************************************************************************************
	/**
	 * Auto Setting
	 * 
	 * @param activity
	 * @param preset
	 */
	public static void goAccountAutoSetting(Activity activity,
			AccountPreset preset) {
		// The preset is passed as an extra, and the result returns under
		// REQUEST_ACCOUNT_AUTO_SETTING, the same code the Google auth flows below use.
		Intent intent = new Intent(activity.getApplicationContext(),
				AccountAutoSettingActivity.class);
		intent.putExtra("preset", preset);
		startActivityForResult(activity, intent, REQUEST_ACCOUNT_AUTO_SETTING);
	}

	/**
	 * Manual Setting
	 * 
	 * @param activity
	 * @param manualAccount
	 */
	public static void goAccountManualSetting(Activity activity, Account manualAccount) {
		Intent intent = new Intent(activity.getApplicationContext(),
				AccountManualSettingActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("manualAccount", manualAccount);
		startActivityForResult(activity, intent, REQUEST_ACCOUNT_MANUAL_SETTING);
	}

	/**
	 * Presets List (manual setting)
	 * 
	 * @param activity
	 */
	public static void goAccountPresetsList(Activity activity) {
		Intent intent = new Intent(activity.getApplicationContext(),
				AccountPresetsListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(activity, intent, REQUEST_ACCOUNT_PRESETS_LIST);
	}

	/**
	 * Single place that picks the authentication activity class; goGoogleWebAuth and
	 * makeGoogleWebAuthCheckIntent both build their intents from it.
	 */
	public static Class<?> getAuthActivity(){
		return GoogleLoginActivity.class;
	}

	/**
	 * Google Auth
	 * 
	 * @param activity
	 * @param preset
	 */
	public static void goGoogleWebAuth(Activity activity, AccountPreset preset) {
		Intent intent = new Intent(activity.getApplicationContext(),
				getAuthActivity());
		intent.putExtra("preset", preset);
		activity.overridePendingTransition(0, 0);
		startActivityForResult(activity, intent, REQUEST_ACCOUNT_AUTO_SETTING);
	}

	/**
	 * Google Auth check
	 * 
	 * @param activity
	 * @param account
	 */
	public static void goGoogleWebAuthCheck(Activity activity,
			Account account) {
		// Clears the stored auth-failure flag for this account before re-authenticating. The key
		// is the fixed prefix plus the account id, so id 5 gives "auth_fail_write@5".
		PreferenceUtils.putSharedPreference(activity, "auth_fail_write@" + account.getId(), false);
		startActivityForResult(activity, makeGoogleWebAuthCheckIntent(activity.getApplicationContext(), account)
				, REQUEST_ACCOUNT_AUTO_SETTING);
	}

	/**
	 * Builds the intent without starting it, so code that has only a Context can create it too.
	 */
	public static Intent makeGoogleWebAuthCheckIntent(Context context, Account account){
		Intent intent = new Intent(context, getAuthActivity());
		intent.putExtra("account", account);
		return intent;
	}

	/**
	 * IMAP Account manual Setting
	 * 
	 * @param activity
	 * @param account
	 * @param inputMode
	 */
	public static void goAccountManualIMAPSetting(Activity activity,
			Account account, boolean inputMode) {
		// The IMAP and POP3 versions share the incoming-server screen and request code. They
		// differ only in incomingType, 1 here and 2 below, and both reset the same auth-failure
		// preference first.
		PreferenceUtils.putSharedPreference(activity, "auth_fail_write@" + account.getId(), false);
		Intent intent = new Intent(activity.getApplicationContext(),
				AccountManualSettingIncomingActivity.class);
		intent.putExtra("manualAccount", account);
		intent.putExtra("inputMode", inputMode);
		intent.putExtra("incomingType", 1);
		startActivityForResult(activity, intent,
				REQUEST_ACCOUNT_MANUAL_INCOMING_SETTING);
	}

	/**
	 * POP Account manual Setting
	 * 
	 * @param activity
	 * @param account
	 * @param inputMode
	 */
	public static void goAccountManualPOP3Setting(Activity activity,
			Account account, boolean inputMode) {
		PreferenceUtils.putSharedPreference(activity, "auth_fail_write@" + account.getId(), false);
		Intent intent = new Intent(activity.getApplicationContext(),
				AccountManualSettingIncomingActivity.class);
		intent.putExtra("manualAccount", account);
		intent.putExtra("inputMode", inputMode);
		intent.putExtra("incomingType", 2);
		startActivityForResult(activity, intent,
				REQUEST_ACCOUNT_MANUAL_INCOMING_SETTING);
	}

	/**
	 * SMTP Account manual Setting
	 * 
	 * @param activity
	 * @param account
	 * @param inputMode
	 */
	public static void goAccountManualSMTPSetting(Activity activity,
			Account account, boolean inputMode) {
		// The outgoing-server screen does not reset the auth-failure preference, unlike the
		// incoming variants.
		Intent intent = new Intent(activity.getApplicationContext(),
				AccountManualSettingOutgoingActivity.class);
		intent.putExtra("manualAccount", account);
		intent.putExtra("inputMode", inputMode);
		startActivityForResult(activity, intent,
				REQUEST_ACCOUNT_MANUAL_SMTP_SETTING);
	}

	/**
	 * name
	 * 
	 */
	public static void goAccountNameSetting(Activity activity, Account account) {
		Intent intent = new Intent(activity.getApplicationContext(),
				SettingEditProfileActivity.class);
		intent.putExtra("manualAccount", account);
		startActivityForResult(activity, intent, REQUEST_ACCOUNT_NAME_SETTING);
	}

	/**
	 * Normal entry without scheme data: an empty intent and isScheme false.
	 */
	public static void goWalkthroughs(Activity activity, boolean isUpdate) {
		startWalkthroughs(activity, isUpdate, null, false);
	}

	/**
	 * Only the extras of the given intent are copied into the walkthrough intent, not its action
	 * or data. The isScheme and isUpdated3.0 flags are then added on top.
	 */
	private static void startWalkthroughs(Activity activity, boolean isUpdate, Intent intent, boolean isScheme) {
		if (intent == null) {
			intent = new Intent();
		}
		Intent i = new Intent(activity.getApplicationContext(), WalkthroughsActivity.class);
		i.putExtras(intent);
		i.putExtra("isScheme", isScheme);
		i.putExtra("isUpdated3.0", isUpdate);
		startActivityForResult(activity, i, REQUEST_WALK_THROUGHS);
	}

	/**
	 * Packages of external file explorers, tried in array order by getFileExplorerIntent.
	 */
	private static final String[] fileExplorerPackages = { 
		"com.estrongs.android.pop" 
	};

	/**
	 * 설치된 파일 탐색기 Intent 리턴
	 * 
	 * @param context
	 * @return
	 */
	public static Intent getFileExplorerIntent(Context context) {
		// Returns the launch intent of the first package in the list that is installed, or null
		// when none is installed.
		Intent returnIntent = null;
		PackageManager pm = context.getPackageManager();
		for (String packageName : fileExplorerPackages) {
			returnIntent = pm.getLaunchIntentForPackage(packageName);
			if (returnIntent != null)
				break;
		}
		return returnIntent;
	}

	/**
	 * file explorer 를 이용하여 해당 폴더 열기
	 * 
	 * @param activity
	 * @param folderPath
	 */
	public static void openFolder(Activity activity, String folderPath) {
		// Nothing happens when no listed explorer is installed. Otherwise that app's launch intent
		// is turned into a VIEW of a file: URI with a wildcard type.
		Intent intent = getFileExplorerIntent(activity);
		if (intent != null) {
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(folderPath)), "*/*");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(activity, intent);
		}
	}

	/**
	 * The string is parsed as a URI and viewed. A missing handler is logged and shown as a toast,
	 * and a null activity does nothing.
	 */
	public static void openApp(Activity activity, String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(packageName));
		try {
			if (activity != null) {
				startActivity(activity, intent);
			}
		} catch (ActivityNotFoundException e) {
			LogUtils.exception(logTag,
					"Cannot start activity : " + packageName, e);
			MailToast.makeText(R.string.toast_message_activity_not_found, Toast.LENGTH_SHORT, 1).show();

		}
	}

	/**
	 * Opens a content URI in an external viewer, in a new task, with read access granted. The
	 * ActivityNotFoundException is logged and rethrown so that callers such as openAttachment can
	 * fall back to sharing.
	 */
	public static void openApp(Activity activity, Uri uri, String contentType) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, contentType);
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
		// Reads the authority without a null check, so the URI must have one.
		if(uri.getAuthority().equals("net.daum.android.mail.fileProvider")){
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		try{
			startActivity(activity, intent);
		}catch(ActivityNotFoundException e){
			LogUtils.exception(logTag, "Cannot start activity : " + uri, e);
			throw e;
		}
	}

	/**
	 * EML files open in the app's own reader. The read grant is added when the URI comes from the
	 * app's file provider.
	 */
	public static void openEML(Activity activity, Uri emlUri) {
		Intent intent = new Intent(activity.getApplicationContext(), EMLReader.class);
		intent.setData(emlUri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if(emlUri.getAuthority().equals("net.daum.android.mail.fileProvider")){
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		startActivity(activity, intent);
	}

	/**
	 * Finds a current Activity by reading private framework fields through reflection. The path is
	 * Application.mLoadedApk, then mActivityThread, then the mActivities map, then the record's
	 * activity field.
	 */
	public static Activity getTopActivity() {
		MailApplication ctx = MailApplication.getInstance();
		if (ctx == null) {
			// This is thrown before the try block, so the catch and finally below do not turn it
			// into a null return.
			throw new IllegalStateException("Application is null");
		}
		Object activity = null;
		Object activityThread = null;
		try {
			Field f_loadedApk = Application.class.getDeclaredField("mLoadedApk");
			f_loadedApk.setAccessible(true);
			Object loadedApk = f_loadedApk.get(ctx);
			Field f_activityThread = loadedApk.getClass().getDeclaredField("mActivityThread");
			f_activityThread.setAccessible(true);
			activityThread = f_activityThread.get(loadedApk);
			Field f_activities = activityThread.getClass().getDeclaredField("mActivities");
			f_activities.setAccessible(true);
			HashMap activities = (HashMap) f_activities.get(activityThread);
			// With no activity records the method returns null; otherwise it uses the first value
			// in the map's iteration order.
			Object[] aos = activities.values().toArray();
			if(aos.length == 0) return null;
			Object activityRecord = aos[0];
			Field f_activity = activityRecord.getClass().getDeclaredField("activity");
			f_activity.setAccessible(true);
			activity = f_activity.get(activityRecord);

			return (Activity)activity;
		} catch (SecurityException e) {
			if (BuildSettings.getInstance().isDebug()) {
				LogUtils.exception(e);
			}
		} catch (NoSuchFieldException e) {
			if (BuildSettings.getInstance().isDebug()) {
				LogUtils.exception(e);
			}
		} catch (IllegalArgumentException e) {
			if (BuildSettings.getInstance().isDebug()) {
				LogUtils.exception(e);
			}
		} catch (IllegalAccessException e) {
			if (BuildSettings.getInstance().isDebug()) {
				LogUtils.exception(e);
			}
		} finally {
			if(activity instanceof Activity){
				return (Activity)activity;
			}else{
				return null;
			}
		}
	}

	/**
	 * True only when a running process named exactly as this package has foreground or visible
	 * importance. Any exception, including one caused by a null process list, gives false.
	 */
	public static boolean isAppForegroundRunning(Context ctx) {
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		try {
			for (ActivityManager.RunningAppProcessInfo runningAppProcess : am.getRunningAppProcesses()) {
				if((runningAppProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || runningAppProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) && ctx.getPackageName().equals(runningAppProcess.processName)){
					LogUtils.v(logTag, "name:" + runningAppProcess.processName + " name:" + runningAppProcess.importance);
					return true;
				}

			}
			return false;
		} catch(Exception e) {
			return false;
		}
	}
	
    /**
     * An empty action gives null. Otherwise this returns the first activity the package manager
     * resolves for that action, or null when none does.
     */
    public static ResolveInfo getAppFirst(Context context, String action){
        if(SStringUtils.isEmpty(action)){
            return null;
        }
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(new Intent(action), 0);
        if(!resolveInfos.isEmpty()){
            return resolveInfos.get(0);
        }
        return null;
    }
    
    /**
     * True only when the first resolver is one of two fixed recorder packages, and the first of
     * them also needs SDK 11 or later. Any other recorder app gives false even though
     * requestRecorder could start it.
     */
    public static boolean isAvailableRecorder(Context context) {
    	ResolveInfo resolveInfo = getAppFirst(context, MediaStore.Audio.Media.RECORD_SOUND_ACTION);
		if (resolveInfo != null && resolveInfo.activityInfo != null) {
			String packagenName = resolveInfo.activityInfo.packageName;
			if (("com.sec.android.app.voicerecorder".equals(packagenName) && (Build.VERSION.SDK_INT >= 11)) || "com.android.soundrecorder".equals(packagenName)) {
				return true;
			}
		}
		return false;
	}
    
    /**
     * Asks whether the package has a launcher activity, so an installed package without one counts
     * as not installed.
     */
    public static boolean isInstalledApplication(Context context, String packageName) {
		Intent don = new Intent(Intent.ACTION_MAIN);
		don.setPackage(packageName);
		don.addCategory(Intent.CATEGORY_LAUNCHER);
		return context.getPackageManager().resolveActivity(don, 0) != null;
	}
    
	/**
	 * Plain startActivity with CLEAR_TOP | SINGLE_TOP, so no result reaches the caller.
	 */
	public static void openDaumQuota(Activity activity, Account account) {
		Intent intent = new Intent(activity.getApplicationContext(),
				DaumQuotaActivity.class);
		intent.putExtra("account", account);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(activity, intent);
	}

	public static void openUnreadSetting(Activity activity) {
		Intent intent = new Intent(activity.getApplicationContext(),
				UnreadBadgeSettingActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(activity, intent, REQUEST_UNREAD_BADGE);
	}

	/**
	 * The fingerprint screen replaces the password screen only on Android M or later, in a debug
	 * build, with the fingerprint setting on. Otherwise the password screen opens, and both return
	 * under REQUEST_PASSWORD.
	 */
	public static void goPassword(Activity activity) {
        LogUtils.w("PASSWORD", "ActivityUtils goPassword");
		Intent intent = new Intent(activity.getApplicationContext(),
				PasswordActivity.class);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && BuildSettings.getInstance().isDebug()) {
			if(EnvManager.getInstance().useFingerPrintPassword()) {
                LogUtils.w("PASSWORD", "ActivityUtils DEBUG && FINGER on");

                LogUtils.d(logTag, "------- " + EnvManager.getInstance().useFingerPrintPassword());
                intent = new Intent(activity.getApplicationContext(),
                        FingerprintActivity.class);
            }
        }
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(activity, intent, REQUEST_PASSWORD);
	}

	/**
	 * Calls the activity's startActivityForResult directly rather than the helper, so the opening
	 * flag is not set and the activity must not be null.
	 */
	public static void goSettingPassword(Activity activity, boolean isChangePassword) {
        LogUtils.w("PASSWORD", "ActivityUtils goSettingPassword isChange: " + isChangePassword);
		Intent intent = new Intent(activity.getApplicationContext(),
				SetPasswordActivity.class);
		intent.putExtra("isChangePassword", isChangePassword);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivityForResult(intent, REQUEST_SETTING_SET_PASSWORD);
	}

    /**
     * Sends the user to the device home screen, also calling the activity directly.
     */
    public static void goLauncher(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

	// activity start corrections
	public static void startActivityForResult(Activity context, Intent intent,
			int requestCode) {
		if (context != null) {
			MailApplication.getInstance().setOpeningActivity(true);
			context.startActivityForResult(intent, requestCode);
		}
	}

	// activity start corrections
	public static void startActivity(Activity context, Intent intent) {
		if (context != null) {
			MailApplication.getInstance().setOpeningActivity(true);
			context.startActivity(intent);
		}
	}

	/**
	 * Logs the attachment extension when there is one, then opens it one of three ways: images in
	 * the in-app viewer, mail messages in the in-app EML reader, and everything else in an
	 * external app.
	 */
	public static void openAttachment(Activity activity, DAttachment attach, SMessage message) {
		if (!TextUtils.isEmpty(attach.getExt())) {
			TrackedLogManager
					.sendEvent("MAIN_MANGO",
							TrackedLogManager.EventCategory.READ,
							TrackedLogManager.EventName.READ_SHOW_ATTACHMENT,
							attach.getExt(),
							null);
		}
		if (attach.isImage()) {
			Intent intent = new Intent(activity, ImageViewerActivity.class);
			// The viewer gets the attachment id as currentIndex and the whole message, and is
			// started directly, not through the helper.
			intent.putExtra("currentIndex", attach.getId());
			intent.putExtra("currentMessage", message);
			if (activity != null) activity.startActivity(intent);
		} else if ("message/rfc822".equals(attach.getContentType()) || "eml".equals(attach.getExt())) {
			// The attachment URI is the provider's content URI plus "attachment" and the
			// attachment id. For example, id 42 gives CONTENT_URI/attachment/42.
			Uri uri = ContentUris.withAppendedId(
					Uri.withAppendedPath(SolContentProvider.CONTENT_URI, "attachment"),
					attach.getId());
			openEML(activity, uri);
		} else {
			String mimetype = FileUtils.guessContentType(attach.getFilename());
			Uri uri = ContentUris.withAppendedId(
					Uri.withAppendedPath(SolContentProvider.CONTENT_URI, "attachment")
					, attach.getId());
			try {
				// Below API 23 the x-hwp MIME type always goes to copy-and-share rather than a
				// viewer. Other types are opened through openApp.
				if(Build.VERSION.SDK_INT < 23
						&& mimetype.equals("application/x-hwp")){
					AttachmentShareWithCopyFile shareCopy = new AttachmentShareWithCopyFile(activity);
					shareCopy.execute(new Long[]{attach.getId()});
				}else {
					openApp(activity, uri, mimetype);
				}
			} catch (Exception e) {
				//뷰어 앱실행 에러 발생시 외부앱공유
				AttachmentShareWithCopyFile shareCopy = new AttachmentShareWithCopyFile(activity);
				shareCopy.execute(new Long[]{attach.getId()});
			}
		}
	}

	/**
	 * Passes an empty string as the IMAP push type.
	 */
	public static void startService(Context context, String action, long accountId) {
		startService(context, action, accountId, "");
	}

	/**
	 * Synchronized on the class, so concurrent callers build and send their service intents one at
	 * a time.
	 */
	public static synchronized void startService(Context context, String action, long accountId, String imapPushType){
		Intent intent = new Intent(action);

		intent.putExtra("accountId", accountId);
		intent.putExtra("imapPushType", imapPushType);
		// The intent is bound to the package for the current application type, so only this
		// build's own service receives the action.
		if(AppProperties.getApplicationType() == ApplicationType.SOL)
			intent.setPackage("net.daum.android.solmail");
		else if(AppProperties.getApplicationType() == ApplicationType.DEV)
			intent.setPackage("net.daum.android.maildev");
		else
			intent.setPackage("net.daum.android.mail");

		LogUtils.d(logTag, "startService: action=" + action + ", accountId=" + accountId);

		// A failure to start the service is reported as a crash report instead of being thrown to
		// the caller.
		try{
			context.startService(intent);
		}catch(Exception e){
			LogUtils.makeCrashReport("failure start service", e);
		}

	}

	/**
	 * Passes -2 as the account id.
	 */
	public static void startService(Context context, String action){
		startService(context, action, -2);
	}
}
