/*
 * Waits in the background for the application to hold its AppInfo, then acts on it on the UI
 * thread. In order, it kills the process on a shutdown request, stops during maintenance, checks
 * campaigns, then tries an update popup, else a notice popup, else the promotion check. Flags on
 * MailApplication (1 for the update layer, 2 for the notice) stop a popup from reappearing, and a
 * per-notice preference remembers a refusal. Each dialog shown is handed to the IDialog holder,
 * and the activity is held only weakly.
 */
package net.daum.android.solmail.command;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Process;
import android.view.View;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

import net.daum.android.solmail.BaseFragmentActivity;
import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.log.TrackedLogManager;
import net.daum.android.solmail.model.appinfo.AppInfo;
import net.daum.android.solmail.model.appinfo.NoticeVersionInfo;
import net.daum.android.solmail.model.appinfo.VersionInfo;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.CampaignUtils;
import net.daum.android.solmail.util.CommonUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.PreferenceUtils;
import net.daum.android.solmail.util.SolBrandingUtils;
import net.daum.android.solmail.widget.NewMailDialog;

public class CheckAppInfoCommand extends AsyncTask<Void, Void, Void> {
	
	static final String tag = CheckAppInfoCommand.class.getSimpleName();
	/**
	 * Counts failed reads of AppInfo; with maxRetryCount at 10 the loop reads up to 12 times and
	 * sleeps 11 times, about 5.5 seconds.
	 */
	private int retryCount = 0;
	private final int maxRetryCount = 10;
	private final int retryDelayMillis = 500;
	
	/**
	 * Weak, so a pending task does not keep the activity from being collected.
	 */
	WeakReference<BaseFragmentActivity> activityRef;
	IDialog dialogHolder;

	public interface IDialog {
		void setDialog(Dialog dialog);
	}

	public CheckAppInfoCommand(BaseFragmentActivity activity, IDialog holder) {
		activityRef = new WeakReference<BaseFragmentActivity>(activity);
		dialogHolder = holder;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		LogUtils.i(tag, "CheckAppInfoTask.doInBackground()");

		while(true) {
			LogUtils.i(tag, "retryCount=" + retryCount);
			AppInfo appInfo = MailApplication.getInstance().getAppInfo();
			// retryCount is compared before it is incremented: reads at counts 0 through 10 sleep
			// and retry, and the read at count 11 ends the loop even if AppInfo is still null.
			if (appInfo != null || retryCount++ > maxRetryCount) {
				break;
			}

			try {
				Thread.sleep(retryDelayMillis);
			} catch (InterruptedException e) {
				// An interrupt only cuts the current sleep short; the loop keeps going.
				e.printStackTrace();
			}
		}

		// The result is always null; onPostExecute reads AppInfo again itself.
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		AppInfo appInfo = MailApplication.getInstance().getAppInfo();
		
		if (appInfo != null) {
			if (appInfo.isNeedShutdown()) {
				LogUtils.e(tag, "[APPINFO]" + " shutdown");
				
				Process.killProcess(Process.myPid());
			}
			
			// During maintenance nothing further runs: no campaign check, version popup or
			// promotion.
			if (appInfo.getMaintenance() != null) {
				if (appInfo.getMaintenance().isEnable()) {
					LogUtils.d(tag, "[APPINFO] 장애 상황 no popup ");
					return;
				}
			}
			
			if (AccountManager.getInstance().getAccounts().size() > 0) {
				// 장애 상황이 아닐때만 수신 계정이 있으면 쫑긋 요청
				LogUtils.d(tag, "[APPINFO] checkCampaignList()");
				CampaignUtils.checkCampaignList();
			}
			
			LogUtils.d(tag, "[APPINFO] checkVersion()");
			// Set true only once a popup counts as handled; while it stays false, the notice check
			// and then the promotion check run.
			boolean bVersionInfoProcessed = false;
			if (appInfo != null && !SolBrandingUtils.isFotaUpdate(activityRef.get())) {
				VersionInfo[] vinfos = appInfo.getVersionInfo();

				if (vinfos == null) {
					LogUtils.i(tag, "[APPINFO][updatelayer] no version info");
					bVersionInfoProcessed = false;
				} else if (activityRef.get() == null) {
					LogUtils.i(tag, "[APPINFO][updatelayer] activity null");
					bVersionInfoProcessed = false;
				} else if (MailApplication.getInstance().isSetAppInfoFlag(1L)) {
					LogUtils.i(tag, "[APPINFO][updatelayer] temporary already shown");
					bVersionInfoProcessed = false;
				} else {
					// Only the first entry whose shouldShowUpdateLayer is true is used; the loop
					// breaks after it.
					for(VersionInfo vinfo : vinfos) {
						boolean showUpdateLayer = vinfo.shouldShowUpdateLayer();
						LogUtils.i(tag, "[APPINFO][updatelayer] new app in market showUpdateLayer:" + showUpdateLayer);
						if (showUpdateLayer) {
							View.OnClickListener goStoreClickListener = v->openMarketPage(v);

							// The dialog is shown only while the activity is started or resumed,
							// yet the entry still counts as processed, so the notice and promotion
							// checks are skipped.
							if (activityRef.get()!=null && (activityRef.get().getActivityState() == BaseFragmentActivity.ActivityState.RESUMED || activityRef.get().getActivityState() == BaseFragmentActivity.ActivityState.STARTED)) {
								Dialog dialog = new NewMailDialog.Builder(activityRef.get())
										.setTitle(vinfo.getUpdateTitle())
										.setMessage(vinfo.getUpdateList())
										.setOnCancelListener(dialog1 -> onUpdateLayerCancel(vinfo, dialog1))
										.setOnButtonClickListener((dialog12, which) -> onUpdateLayerButtonClick(vinfo, dialog12, which))
										.createVersionInfoPopup(vinfo, goStoreClickListener);
								dialog.show();
								dialogHolder.setDialog(dialog);
							}

							LogUtils.i(tag, "[APPINFO][updatelayer] show updateLayer");

							bVersionInfoProcessed = true;
							break;
						} else {
							LogUtils.i(tag, "[APPINFO][updatelayer] ignore case (already shown)");
							bVersionInfoProcessed = false;
						}
					}
				}
			} else {
				LogUtils.i(tag, "[APPINFO][updatelayer] no app info");
				bVersionInfoProcessed = false;
			}

			if (bVersionInfoProcessed == false) {
				LogUtils.d(tag, "[APPINFO] checkNoticeVersionInfo()");
				if (appInfo != null && !SolBrandingUtils.isFotaUpdate(activityRef.get())) {
					NoticeVersionInfo[] noticeVersionInfo = appInfo.getNoticeVersionInfo();

					if (noticeVersionInfo == null) {
						LogUtils.i(tag, "[APPINFO][notice] no version info");
						bVersionInfoProcessed = false;
					} else if (activityRef.get() == null) {
						bVersionInfoProcessed = false;
					} else {
						// Flag 2 is set by onNoticeButtonClick, whichever button is pressed.
						if (MailApplication.getInstance().isSetAppInfoFlag(2L)) {
							LogUtils.i(tag, "[APPINFO][notice] temporary already shown");
							bVersionInfoProcessed = false;
						} else {
							for (NoticeVersionInfo vinfo : noticeVersionInfo) {
								boolean showNoticeLayer = vinfo.shouldShowNoticeUpdateLayer();
								if (showNoticeLayer) {
									// One key per notice id, set true when the user presses the
									// negative button, so a refused notice stays hidden across
									// launches while other notices can still show.
									String saveKey = "do_not_show_notice_version_info" + vinfo.getNoticeId();
									boolean doNotShowNoticeVersionInfo = PreferenceUtils.getBooleanSharedPreference(activityRef.get(), saveKey, false);
									LogUtils.d(tag, "[APPINFO][notice] doNotShowNoticeVersionInfo : " + doNotShowNoticeVersionInfo);

									if (doNotShowNoticeVersionInfo == false) {
										LinearLayout contentView = new LinearLayout(activityRef.get());
										contentView.setOrientation(LinearLayout.HORIZONTAL);
										LinearLayout.LayoutParams llp = new 
										        LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);											
										contentView.setLayoutParams(llp);


										// Left null when the notice has no URL, so the popup gets
										// no link action.
										View.OnClickListener noticeGoClickListener = null;
										if (vinfo.getNoticeUpdateUrl() != null) {
											noticeGoClickListener = v->onNoticeLinkClick(vinfo, v);
										}

										Dialog dialog = new NewMailDialog.Builder(activityRef.get())
												.setTitle(vinfo.getNoticeTitle())
												.setMessage(vinfo.getNoticeList())
												.setOnCancelListener(CheckAppInfoCommand::onNoticeCancel)
												.setOnButtonClickListener((dialog1, which) -> onNoticeButtonClick(saveKey, dialog1, which))
												.createNoticeVersionInfoPopup(vinfo, noticeGoClickListener);

										dialog.show();
										dialogHolder.setDialog(dialog);

										LogUtils.i(tag, "[APPINFO][notice] show NoticeVersionInfo");

										bVersionInfoProcessed = true;//showed
										break;
									}
								}

								// Reached for each entry that was not shown, so the loop moves on
								// to the next notice.
								LogUtils.i(tag, "[APPINFO][updatelayer] already shown ignore");
								bVersionInfoProcessed = false;
							}
						}
					}
				} else {
					LogUtils.i(tag, "[APPINFO][notice] no app info");
					bVersionInfoProcessed = false;
				}

				if (bVersionInfoProcessed == false) {
					LogUtils.d(tag, "[APPINFO] checkPromotion()");
					// appInfo is non-null in this branch, so only the promotion info needs a
					// check.
					if (appInfo.getPromotionInfo() != null) {
						appInfo.getPromotionInfo().checkPromotion(activityRef.get());
					}
				}
			}
		} else {
			LogUtils.e(tag, "CheckAppInfoTask.onPostExecute() - failure");
		}
	}

	/**
	 * Either button sets flag 1. The negative button stores status 2 when
	 * CommonUtils.isSameVersion holds, else 1. For a critical update while the app is not at the
	 * current version, the flag is cleared so the layer can show again and the store page opens
	 * before the dialog closes.
	 */
	private void onUpdateLayerButtonClick(VersionInfo vinfo, DialogInterface dialog, int which) {
		MailApplication.getInstance().setAppInfoFlag(1L);

		if (which == Dialog.BUTTON_NEGATIVE) {
			// Don't show this version anymore!. Pop up only if app is updated.
			TrackedLogManager.sendEvent("MAIN_MANGO", TrackedLogManager.EventCategory.GENERAL, TrackedLogManager.EventName.UPDATE_LAYER, "dontshow", null);
			if (CommonUtils.isSameVersion(vinfo)) {
				vinfo.setUpdateLayerStatus(2);
			} else {
				vinfo.setUpdateLayerStatus(1);
			}
		} else {
			TrackedLogManager.sendEvent("MAIN_MANGO", TrackedLogManager.EventCategory.GENERAL, TrackedLogManager.EventName.UPDATE_LAYER, "ok", null);
		}
		
		if (vinfo.isCriticalUpdate()) {
			if(!CommonUtils.isCurrentVersion(vinfo)){
				MailApplication.getInstance().unsetAppInfoFlag(1L);

				ActivityUtils.openApp(activityRef.get(), "market://details?id="+ activityRef.get().getPackageName());
			}
		}
		
		dialog.dismiss();
	}

	/**
	 * Cancelling a notice sets no flag and no preference, so it can show again on the next check.
	 */
	private static void onNoticeCancel(DialogInterface dialog) {
	}

	/**
	 * Only the negative button saves the do-not-show preference; every button sets flag 2.
	 */
	private void onNoticeButtonClick(String saveKey, DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_NEGATIVE) {
			PreferenceUtils.putSharedPreference(activityRef.get(), saveKey, true);
		}
		MailApplication.getInstance().setAppInfoFlag(2L);
		dialog.dismiss();
	}

	private void onNoticeLinkClick(NoticeVersionInfo vinfo, View view) {
		ActivityUtils.openApp(activityRef.get(), vinfo.getNoticeUpdateUrl());
	}

	/**
	 * Logs the store click and opens the store page built from this app's package name.
	 */
	private void openMarketPage(View v) {
		TrackedLogManager.sendEvent("MAIN_MANGO", TrackedLogManager.EventCategory.GENERAL, TrackedLogManager.EventName.UPDATE_LAYER, "market", null);
		ActivityUtils.openApp(activityRef.get(), "market://details?id="+ activityRef.get().getPackageName());
	}

	/**
	 * Cancel does not set flag 1, so the layer may show on a later check; for a critical update
	 * while not current, the flag is cleared anyway and the store opens.
	 */
	private void onUpdateLayerCancel(VersionInfo vinfo, DialogInterface dialog1) {
		TrackedLogManager.sendEvent("MAIN_MANGO", TrackedLogManager.EventCategory.GENERAL, TrackedLogManager.EventName.UPDATE_LAYER, "cancel", null);

		if (vinfo.isCriticalUpdate()) {
			if (CommonUtils.isCurrentVersion(vinfo) == false) {
				MailApplication.getInstance().unsetAppInfoFlag(1L);

				ActivityUtils.openApp(activityRef.get(), "market://details?id="+ activityRef.get().getPackageName());
			}
		}
	}
}
