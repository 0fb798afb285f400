/*
 * Entry activity that decides how each launch or new intent is routed: it may show a splash, runs
 * migrations, then opens home, onboarding or a deep-link target such as compose, a folder, a
 * message or a reply. onCreate and onNewIntent set the rapid and showSplash flags.
 * reverseTransition sets the layout and applyTransition starts migration; the migration callback
 * calls initialize. initialize either starts the splash for request 900, whose result calls
 * initialize again, or calls checkLogin. checkLogin reads the app state and calls navigate, which
 * hands the intent to NavigatorParser with handleNavigation as the callback.
 */
package net.daum.android.solmail;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import java.util.List;

import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.activity.NavigatorParser;
import net.daum.android.solmail.activity.migration.MigrationForLegacyThreadView;
import net.daum.android.solmail.activity.migration.MigrationManager;
import net.daum.android.solmail.activity.read.MessageSimpleInfo;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.factory.SFolderFactory;
import net.daum.android.solmail.log.TrackedLogManager;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.FileAttachInfo;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.notification.MessageNotifier;
import net.daum.android.solmail.profile.favicon.FaviconUpdater;
import net.daum.android.solmail.service.MailConnectivityManager;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MailThreadPool;
import net.daum.android.solmail.util.NetworkUtils;
import net.daum.android.solmail.util.SFolderUtils;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.android.solmail.util.SchemeActorRequest;
import net.daum.android.solmail.widget.MailToast;
import net.daum.android.solmail.widget.NewMailDialog;
import net.daum.mf.MobileLibrary;
import net.daum.mf.tiara.TiaraManager;

public class StartActivity extends TranslateBaseActivity {
	/**
	 * Used as the log tag, the connectivity manager's tag and the crash-report source.
	 */
	private static String TAG = StartActivity.class.getSimpleName();
	public static final String KEY_FROM_MAIN = "fromMainActivity";
	public static final int KEY_MESSAGE_START = 0x01;
	
	private Context context;
	
	private MailConnectivityManager connectivityManager;
	private NewMailDialog newMailDialog;
	
	/**
	 * Set in onNewIntent and cleared in onPause and updateSystemUi; updateSystemUi finishes the
	 * activity only while this is false.
	 */
	private boolean newIntentArrived;
	/**
	 * True when the start was not a plain launcher MAIN, or after any onNewIntent; a rapid start
	 * gets no layout and routes through NavigatorParser in navigate.
	 */
	private boolean rapid = false;
	/**
	 * Cleared by a restored "save" state, the doNotShowSplash extra, a scheme intent recognised in
	 * onCreate, or the splash result (request 900).
	 */
	private boolean showSplash = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtils.d(TAG,"[life] OnCreate");
		
		// Kept for the NavigatorParser calls in onCreate and navigate.
		context = this;
		
		super.onCreate(savedInstanceState);
		
		MobileLibrary.getInstance().initializeLibrary();
		TiaraManager.getInstance().initializeTiara(getApplicationContext(), true);
		
		// Created before the restored-state early return, so onDestroy can always unregister it;
		// checkLogin waits on it for connectivity.
		connectivityManager = new MailConnectivityManager(this, TAG);
		
		// A state saved by onSaveInstanceState carries "save"=true; the activity then returns here
		// with no migration, initialize or navigation, and showSplash is off.
		if (savedInstanceState != null) {
			LogUtils.d(TAG, " [onCreate] savedInstanceState   ");
			boolean save = savedInstanceState.getBoolean("save", false);
			if (save) {
				showSplash = false;
				return;
			}
		}
		
		Intent intent = getIntent();
		
		// Three cases: plain MAIN with no pending MailApplication.REQUEST_PARAM is not rapid; a
		// data URI with host "open" becomes MAIN and keeps rapid at its default false; anything
		// else is rapid. For example, a mailto intent gives rapid=true.
		if (Intent.ACTION_MAIN.equalsIgnoreCase(intent.getAction()) && MailApplication.REQUEST_PARAM == null) {
			rapid = false;
		} else if(intent.getData() != null && "open".equals(intent.getData().getHost())) {
			getIntent().setAction(Intent.ACTION_MAIN);
			LogUtils.d(TAG, "[checkIntent] re launch whyt ???");
		} else {
			rapid = true;
		}
		
		
		//기존 스플래시 거치는 스킴을 체크해서 split skip 스킴이 있으면 showSplash는 false
		boolean data = intent.getBooleanExtra("doNotShowSplash", false);
		if(data){
			showSplash = false;
		}
		
		if(showSplash){
			// The callback here only clears showSplash and returns false, so this pass performs no
			// navigation; the real routing happens later in navigate.
			NavigatorParser.processIntent(context, intent, (context, intent2, type, uri, request, extraStream) -> {
				// 스킴으로 들어왔을때는 스플래시를 보지 않도록 한다.
				StartActivity.this.showSplash = false;
				return false;
			});
		}
		LogUtils.d(TAG, "[checkIntent] showSplash"+" : "+showSplash+", data  "+": "+data);
		
		//앵커 오픈일 경우 등 새로 시작된게 아닌 경우 finish한다.
		if (!isRapid()) {
			// For a non-rapid start, the top task is checked; if its root activity is from this
			// package and it holds more than 2 activities, this instance finishes without
			// migrating. For example, a launcher tap while 3 app screens are stacked finishes
			// here.
			ActivityManager taskAc = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.RunningTaskInfo activity = taskAc.getRunningTasks(1).get(0);
			
			if (activity.baseActivity.getPackageName().equals(getPackageName()) && activity.numActivities > 2) {
				finish();
				return;
			}
		}
		// The layout is set, non-rapid only, before migration starts; initialize runs only from
		// the migration callback, never directly from onCreate.
		reverseTransition();
		applyTransition();
		LogUtils.d(TAG, "LOGIN - StartActivity onCreate isRapid : " + isRapid());
		
		// Runs after the normal flow was started, rapid or not, and also opens the account presets
		// list for a URI with host "accounts".
		if(getIntent().getData() != null && "accounts".equals(getIntent().getData().getHost())){
			ActivityUtils.goAccountPresetsList(this);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LogUtils.d(TAG, "[life] onResume");
	}
	
	@Override
	public void finish() {
		super.finish();
		LogUtils.d(TAG, "[life] finish()");
	}
	
	// 마이그레이션을 수행한 뒤 초기화한다.
	private void applyTransition(){
		// Registers a condition for MigrationForLegacyThreadView whose value is just isRapid();
		// migrate then calls onMigrationFinished when done.
		MigrationManager.getInstance().setCondition(MigrationForLegacyThreadView.class, this::setTransparentStatusBar);
		MigrationManager.getInstance().migrate(this, this::onMigrationFinished);
	}
	
	/**
	 * Returns the current rapid flag; it is read whenever MigrationManager evaluates the
	 * condition.
	 */
	private boolean setTransparentStatusBar() {
		if (isRapid()) return true;
		return false;
	}
	
	/**
	 * Success and the throwable are ignored, so initialize proceeds even after a failed migration.
	 */
	private void onMigrationFinished(boolean success, Throwable throwable) {
		initialize();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		LogUtils.d(TAG, "[life] onSaveInstanceState()");
		// Read back in onCreate to skip the whole start flow on recreation.
		outState.putBoolean("save", true);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		LogUtils.d(TAG, "[life] onNewIntent()");
		
		newIntentArrived = true;
		
		super.onNewIntent(intent);
		
		// The intent is replaced so navigate and handleNavigation read the new one; rapid is
		// forced true so no layout is set and routing goes through NavigatorParser. The migration,
		// initialize and checkLogin chain then runs again.
		setIntent(intent);
		rapid = true;
		
		reverseTransition();
		applyTransition();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		LogUtils.d(TAG, "[life] onStart()");
		
	}
	
	@Override
	public void onStop() {
		LogUtils.d(TAG, "[life] onStop()");
		
		super.onStop();
		// The dialog is dismissed once the activity stops.
		dismissDialog();
	}
	
	/**
	 * An IllegalArgumentException from dismiss is swallowed; the reference is cleared only after a
	 * dismiss that did not throw.
	 */
	protected void dismissDialog() {
		try {
			if (newMailDialog != null && newMailDialog.isShowing()) {
				newMailDialog.dismiss();
				newMailDialog = null;
			}
		} catch (IllegalArgumentException e) {
			// nop.
		}
	}
	
	private void reverseTransition() {
		LogUtils.d(TAG, "LOGIN - prepare isRapid : " + isRapid());
		
		if (!isRapid()) {
			// Only non-rapid launches get the layout; rapid launches navigate away without one.
			setContentView(R.layout.activity_main_rapid);
		}
	}
	
	protected void initialize() {
		
		// Defaults to true, so a failure reading app info still allows the splash.
		boolean showFromAppInfo = true;
		
		try {
			
			showFromAppInfo = MailApplication.getInstance().getAppInfo().showSplash();
			LogUtils.d(TAG, "[initialize]" + ("   showSplash : " + showSplash + ", showFromAppInfo : " + showFromAppInfo));
		} catch (Exception e) {
			showFromAppInfo = true;
		}
		
		// The splash needs all three: the local flag, the app-info flag and no password lock.
		// Example: on a first launch the splash starts for 900; its result clears showSplash and
		// calls initialize again. That pass takes the else branch, refreshes favicons and app info
		// when online, and reaches checkLogin.
		if (showSplash && showFromAppInfo && !EnvManager.getInstance().usePassword()) {
			Intent intent = new Intent(this, SplashActivity.class);
			startActivityForResult(intent, 900);
			return;
		} else {
			if(NetworkUtils.checkInternetConnection(this)){
				// The favicon update runs on the shared thread pool; it and the app-info refresh
				// are skipped when offline.
				MailThreadPool.getPool().execute(new FaviconUpdater(MailApplication.getInstance().getApplicationContext()));
				
				MailApplication.getInstance().updateAppInfo();
			}
		}
		checkLogin();
	}
	
	public boolean isRapid() {
		return rapid;
	}
	
	private void readMessageDelayed(SFolder folder, final SMessage message) {
		// A folder derived from the message wins over the passed one; the passed folder is kept
		// only when that lookup gives null.
		SFolder folder2 = SFolderUtils.getFolderFromMessageForNoti(this, message);
		if (folder2 != null) {
			folder = folder2;
		}
		
		final MessageSimpleInfo[] simpleInfoList = new MessageSimpleInfo[1];
		simpleInfoList[0] = new MessageSimpleInfo(message);
		final SFolder _folder = folder;
		
		// The read is deferred 500 ms on the application handler with a one-element info list
		// holding just this message.
		MailApplication.getInstance().getApplicationHandler().postDelayed(() -> readMessage(_folder, message, simpleInfoList), 500);
	}
	
	private void readMessage(SFolder folder, SMessage message, final MessageSimpleInfo[] simpleInfoList) {
		ActivityUtils.readMessageFromList(StartActivity.this, folder, message, simpleInfoList, true);
		sendClick("action message");
	}
	
	public void navigate() {
		if (isRapid()) {
			
			// A rapid start is routed through handleNavigation; when processIntent returns false,
			// home opens with flag true and logs "action home2". A non-rapid start opens home with
			// flag false.
			if (!NavigatorParser.processIntent(context, getIntent(), (context, intent, type, uri, request, extraStream) -> handleNavigation(context, intent, type, uri, request, extraStream))) {
				ActivityUtils.goHome(this, getIntent(), true);
				sendClick("action home2");
			}
		}else{
			ActivityUtils.goHome(this, getIntent(), false);
			sendClick("action home");
		}
	}
	
	//날라온 파라미터를 여기서만 처리한다.
	private boolean handleNavigation(Context context, Intent intent, NavigatorParser.NavigateType type, Uri uri, SchemeActorRequest request, List<?> extraStream) {
		LogUtils.i(TAG, "navigate to type:" + type.toString() + " uri:" + uri);
		Intent write = new Intent("net.daum.android.solmail.activity.finish.write");
		
		switch (type) {
			case SENDTO:
				context.sendBroadcast(write);
				if (uri != null) {
					if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
						FileAttachInfo.parseUriForAttachmentAndSetUriMap(this, uri);
					}
				} else if (extraStream != null) {
					for (Object obj : extraStream) {
						if ((obj instanceof Uri)) {
							Uri attachmentUri = (Uri) obj;
							if (ContentResolver.SCHEME_CONTENT.equals(attachmentUri.getScheme())) {
								FileAttachInfo.parseUriForAttachmentAndSetUriMap(this, attachmentUri);
							}
						}
					}
				}
				MailApplication.getInstance().getApplicationHandler().postDelayed(() -> writeFromSend(intent), 500);
				return true;
			case FOLDER_EX:
				try {
					// A bad accountId or any Throwable is reported and falls to break. A null
					// folder also breaks, which leads to home via navigate.
					long accountId = Long.parseLong(request.getParam("accountId"));
					String interfaceId = request.getParam("folderId");
					String folderName = request.getParam("folderName");
					Account account = AccountManager.getInstance().getAccount(accountId);
					
					SFolder folder = SFolderUtils.getFolderForDaumInterface(this, account, interfaceId, folderName);
					if (folder == null) {
					} else {
						// The default display account changes only for a real, non-combined
						// account whose id differs from the current default.
						if (account != null && !account.isCombined() && EnvManager.getInstance().getDefaultDisplayAccountID() != account.getId()) {
							EnvManager.getInstance().setDefaultDisplayAccountID(account.getId());
						}
						ActivityUtils.goHome(this, intent, true);
						sendClick("action exFolder");
						return true;
					}
				} catch (Throwable e) {
					LogUtils.makeCrashReport(" daum interface fail uri:" + uri.toString(), e);
				}
				break;
			case FOLDER:
				try {
					// The folder is not resolved here; folderId and folderType must both be
					// non-empty, then the account may be switched and home opens with the same
					// intent.
					long accountId = Long.parseLong(request.getParam("accountId"));
					String folderId = request.getParam("folderId");
					String folderType = request.getParam("folderType");
					if (SStringUtils.isEmpty(folderId) || SStringUtils.isEmpty(folderType)) {
					} else {
						Account account = AccountManager.getInstance().getAccount(accountId);
						if (account != null && !account.isCombined() && EnvManager.getInstance().getDefaultDisplayAccountID() != account.getId()) {
							EnvManager.getInstance().setDefaultDisplayAccountID(account.getId());
						}
						ActivityUtils.goHome(this, intent, true);
						sendClick("action folder");
						return true;
					}
				} catch (Exception e) {
					LogUtils.makeCrashReport(TAG, e.getMessage(), e);
				}
				break;
			case MESSAGE_EX:
				try {
					context.sendBroadcast(write);
					long accountId = Long.parseLong(request.getParam("accountId"));
					String interfaceId = request.getParam("folderId");
					String folderName = request.getParam("folderName");
					String messageId = request.getParam("messageId");
					Account account = AccountManager.getInstance().getAccount(accountId);

					SFolder folder = SFolderUtils.getFolderForDaumInterface(this, account, interfaceId, folderName);
					
					if(folder == null){
					} else {
						if (account != null && !account.isCombined() && EnvManager.getInstance().getDefaultDisplayAccountID() != account.getId()) {
							EnvManager.getInstance().setDefaultDisplayAccountID(account.getId());
						}

						// The message is looked up by its MID inside the resolved folder; when it
						// is missing, a toast is shown and the case breaks to home.
						SMessage msg = MessageDAO.getInstance().getMessageByMID(getApplicationContext(), accountId, folder.getId(), messageId);
						if(msg != null){
							final SFolder folder2 = folder;
							final SMessage message2 = msg;
							final MessageSimpleInfo[] simpleInfoList = {new MessageSimpleInfo(message2)};
							MailApplication.getInstance().getApplicationHandler().postDelayed(() -> readExMessage(folder2, message2, simpleInfoList), 500);
							return true;
						} else {
							MailToast.makeText(R.string.list_interface_error_no_message).show();
						}
					}
				} catch (Throwable e) {
					LogUtils.makeCrashReport(" daum interface fail uri:" + uri.toString(), e);
				}
				break;
			
			case MESSAGE:
				
				try {
					context.sendBroadcast(write);
					SMessage msg = null;
					
					String accountId = request.getParam("accountId");
					//-1 이면 통합
					String folderId = request.getParam("folderId");
					String folderType = request.getParam("folderType");
					String messageId = request.getParam("messageId");
					String mailId = request.getParam("mailId");
					
					if (SStringUtils.isEmpty(folderId) || SStringUtils.isEmpty(folderType)) {
						LogUtils.e(TAG, "folderId or folderType is empty");
					} else {
						Account account = null;
						SFolder folder = null;
						// An accountId of "-1" selects the combined account, and folderId is then
						// an int folder id with a class from folderType. Otherwise folderId is a
						// database id and the account comes from the folder. Example: accountId
						// "-1", folderId "3" resolves folder 3 of the combined account.
						if (Long.toString(-1L).equals(accountId)) {
							account = AccountManager.getInstance().getCombinedAccount();
							folder = SFolderUtils.getFolder(getApplicationContext(), account, Integer.parseInt(folderId), SFolderFactory.getFolderClass(Integer.parseInt(folderType)));
						} else {
							folder = FolderDAO.getInstance().getFolder(this, Long.parseLong(folderId));
							if (folder != null) {
								account = AccountManager.getInstance().getAccount(folder.getAccountId());
							}
						}
						
						// Fallback when neither was resolved but a messageId exists: load the
						// message, take its account, then rebuild the folder from folderId and
						// folderType on that account.
						if (account == null && folder == null && !SStringUtils.isEmpty(messageId)) {
							msg = MessageDAO.getInstance().getMessage(getApplicationContext(), Long.parseLong(messageId));
							if(msg != null){
								account = AccountManager.getInstance().getAccount(msg.getAccountId());
								if (account != null) {
									folder = SFolderUtils.getFolder(getApplicationContext(), account, Integer.parseInt(folderId), SFolderFactory.getFolderClass(Integer.parseInt(folderType)));
								}
							}
						}
						
						if (account != null && !account.isCombined() && EnvManager.getInstance().getDefaultDisplayAccountID() != account.getId()) {
							EnvManager.getInstance().setDefaultDisplayAccountID(account.getId());
						}
						
						if (folder != null) {
							// An empty messageId throws NumberFormatException here, which the
							// catch below turns into break.
							msg = MessageDAO.getInstance().getMessage(getApplicationContext(), Long.parseLong(messageId));
							
							if (msg != null) {
								readMessageDelayed(folder, msg);
								return true;
							} else {
								// Only Daum accounts with a non-empty mailId retry the lookup by
								// MID; all other misses show the no-message toast.
								if(account != null && account.isDaum() && !TextUtils.isEmpty(mailId)){
									SMessage message2 = MessageDAO.getInstance().getMessageByMID(getApplicationContext(), Long.parseLong(accountId), mailId);
									if(message2 != null){
										readMessageDelayed(folder, message2);
										return true;
									}
									LogUtils.i(TAG,  "retry no message exist messageId:"+messageId+" mailId:"+mailId);
									MailToast.makeText(R.string.list_interface_error_no_message).show();
								}
								else {
									LogUtils.i(TAG,  "no message exist messageId:"+messageId);
									MailToast.makeText(R.string.list_interface_error_no_message).show();
								}
							}
						} else {
							LogUtils.e(TAG, "folder is null");
						}
					}
					
				} catch (NumberFormatException e) {
					LogUtils.e(TAG, "navigate > " + e.toString());
				}
				break;
			case WRITE:
				context.sendBroadcast(write);
				MailApplication.getInstance().getApplicationHandler().postDelayed(() -> writeFromScheme(request, intent), 500);
				return true;
			case WRITE_TO_ME:
				context.sendBroadcast(write);
				MailApplication.getInstance().getApplicationHandler().postDelayed(() -> writeToMe(intent), 500);
				return true;
			case WRITE_REPLY:
				context.sendBroadcast(write);
				// An empty messageId breaks to home, and an unparsable one breaks after logging.
				// Notifications for the message's account are cancelled, and the reply is posted
				// even when the message is not found locally.
				String paramMessageId = request.getParam("messageId");
				if (!TextUtils.isEmpty(paramMessageId)) {
					final long msgId;
					try {
						msgId = Long.parseLong(paramMessageId);
					} catch (NumberFormatException e) {
						LogUtils.e(TAG, "navigate > " + e.toString());
						break;
					}

					SMessage message2 = MessageDAO.getInstance().getMessage(getApplicationContext(), msgId);

					// replay 버튼을 눌렀으므로 표시된 Noti 는 사라지도록 한다.
					if (message2 != null) {
						MessageNotifier.cancel(getApplicationContext(), message2.getAccountId());
					}

					MailApplication.getInstance().getApplicationHandler().postDelayed(() -> replyMessage(msgId), 500);
					return true;
				}
				break;
			case MAIL_TO:
				context.sendBroadcast(write);
				MailApplication.getInstance().getApplicationHandler().postDelayed(() -> writeMailTo(intent), 500);
				return true;
			default:
				
		}
		return false;
	}
	
	private void writeFromSend(Intent intent) {
		// Compose opens first, then the click is logged under a label picked from the intent
		// action.
		ActivityUtils.writeByScheme(this, intent);
		
		if (Intent.ACTION_SENDTO.equals(intent.getAction())) {
			sendClick("action sendto");
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
			sendClick("action sendMulti");
		} else {
			sendClick("action send");
		}
	}
	
	private void readExMessage(SFolder folder, SMessage message, MessageSimpleInfo[] simpleInfoList) {
		ActivityUtils.readMessageFromList(StartActivity.this, folder, message, simpleInfoList, true);
		sendClick("action exMessage");
	}
	
	/**
	 * Each non-empty query parameter is copied onto the same intent as the matching standard extra
	 * before compose opens.
	 */
	private void writeFromScheme(SchemeActorRequest request, Intent intent) {
		String to = request.getParam("to");
		String cc = request.getParam("cc");
		String bcc = request.getParam("bcc");
		String subject = request.getParam("subject");
		String text = request.getParam("body");
		
		if (!TextUtils.isEmpty(to)) {
			intent.putExtra(Intent.EXTRA_EMAIL, to);
		}
		if (!TextUtils.isEmpty(cc)) {
			intent.putExtra(Intent.EXTRA_CC, cc);
		}
		if (!TextUtils.isEmpty(bcc)) {
			intent.putExtra(Intent.EXTRA_BCC, bcc);
		}
		if (!TextUtils.isEmpty(subject)) {
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		if (!TextUtils.isEmpty(text)) {
			intent.putExtra(Intent.EXTRA_TEXT, text);
		}
		ActivityUtils.writeByScheme(this, intent);
		sendClick("action write");
	}
	
	private void writeToMe(Intent intent) {
		ActivityUtils.writeToMe(this, intent);
		sendClick("action write_to_me");
	}
	
	private void replyMessage(long msgId) {
		ActivityUtils.reply(this, msgId);
		sendClick("action write");
	}
	
	private void writeMailTo(Intent intent) {
		ActivityUtils.writeByScheme(this, intent);
		sendClick("action mailto");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		LogUtils.d(TAG, "[life] onActivityResult()");
		LogUtils.d(TAG, "StartActivity onActivityResult requestCode=" + requestCode + ", resultCode=" + resultCode + ",data=" + data + " :: " + getLocalClassName());
		// Request 900 is the splash returning: showSplash is cleared and initialize runs again.
		// Other codes in the listed set post updateSystemUi on RESULT_OK, and on any other result
		// rerun initialize, except 994, which stops. Every other request code is ignored.
		if (900 == requestCode) {
			showSplash = false;
		} else if (998 == requestCode
				|| 994 == requestCode
				|| 992 == requestCode
				|| 1014 == requestCode
				|| 1019 == requestCode
				|| 1020 == requestCode
		) {
			if (resultCode == Activity.RESULT_OK) {
				
				LogUtils.d(TAG, "LOGIN - killProcess");
				// Deferred to the next main-loop turn, so newIntentArrived reflects an intent
				// delivered before it runs.
				new Handler().post(this::updateSystemUi);
				return;
			} else {
				if (requestCode == 994) return;
			}
		} else {
			return;
		}
		
		initialize();
	}
	
	@Override
	public void onPause() {
		LogUtils.d(TAG, "[life] onPause()");
		newIntentArrived = false;
		super.onPause();
	}
	
	/**
	 * Finishes unless a new intent arrived in the meantime, and always resets the flag for the
	 * next result.
	 */
	private void updateSystemUi(){
		// StartActivity 가 화면에 보여질때는 NewIntent 가 따로 없으면 그냥 종료한다.
		if(!newIntentArrived){
			finish();
		}
		
		newIntentArrived = false;
	}
	
	protected void checkLogin() {
		LogUtils.d(TAG, "checkLogin");
		
		try {
			// Blocks up to 2000 ms for connectivity; any exception is reported and the check
			// continues.
			connectivityManager.waitForConnectivity(2000, null);
		} catch (Exception e) {
			LogUtils.makeCrashReport(TAG, "CheckLogin but startActivity finished ", e);// 혹시 어플이 종료된 상황에서 checkLogin이 임의로 호출되는 경우가 발생할 수 있으므로 exception을 catch!
		}

		// Defaults to 100, so a failure reading the state still leads to navigate.
		int appState = 100;
		try {
			appState = MailApplication.getInstance().getAppState();
		} catch (Throwable e1) {
			LogUtils.exception(TAG, e1.toString(), e1);
		}
		
		// States 100 and 101 navigate. State 102 goes to onboarding: walkthroughs(false) on first
		// run, walkthroughs(true) after the 3.0 update, otherwise the account presets list. Any
		// other value does nothing.
		switch (appState) {
			case 100:
			case 101:
				navigate();
				return;
			case 102:
				MailApplication.getInstance().updateCount();
				MailApplication.getInstance().updateCount();
				
				if (EnvManager.getInstance().isFirstRunning()) {
					ActivityUtils.goWalkthroughs(this, false);
				}else if (EnvManager.getInstance().isUpdate3_0()) {
					ActivityUtils.goWalkthroughs(this, true);
				} else {
					ActivityUtils.goAccountPresetsList(this);
				}
				
				break;
			
			default:
				break;
		}
	}
	
	@Override
	public void onDestroy() {
		LogUtils.d(TAG, "[life] onDestroy()");
		
		// Pairs with the manager created in onCreate.
		connectivityManager.unregister();
		super.onDestroy();
	}
	
	@Override
	protected int[] getTranslate() {
		// No animation on either side of the transition.
		return new int[] { R.anim.none, R.anim.none };
	}
	
	/**
	 * Uses the default page code "MAIN_MANGO".
	 */
	protected void sendClick(String reqUrl) {
		sendClick("MAIN_MANGO", reqUrl);
	}
	
	protected void sendClick(String pc, String reqUrl) {
		try {
			// Sends with the page id and raw click coordinates held by the base activity; failures
			// are reported, never thrown.
			TrackedLogManager.sendClick(pc, getClass().getSimpleName(), reqUrl, pageUniqueId, clickRawPosX, clickRawPosY);
		} catch (Exception e) {
			LogUtils.makeCrashReport(TAG, "SEND_CLICK_TIARA_ERROR", e);
		}
	}
}
