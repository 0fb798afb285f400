/*
 * Routes one View click to one of many unrelated actions, chosen by the integer kind. This lets a
 * single listener class serve ad views, popups, notice and update dialogs, settings screens, mail
 * reading and attachment editing. Each branch casts target and payload to the types that its kind
 * expects, then opens a web view, starts an activity, posts work to the main thread, moves a pager
 * or rewrites attachment live data. Only the call sites fix which types go with which kind, so a
 * mismatched pair fails with a ClassCastException when the view is clicked, not when the listener
 * is built.
 */
package app.ui3

import android.widget.Toast
import android.util.Log
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.SslErrorHandler
import androidx.viewpager2.widget.ViewPager2
import app.account.actions.SettingsAdapter
import app.base.BaseActivity
import app.base.BaseAppCompatActivity
import task.dispatch.DispatchRunnable
import app.download3.DownloadedFileInfo
import app.ui.Logger2
import app.folder.AppExecutor
import app.folder.AppUtils
import mail.sync4.MailHelper
import app.update.EnvManager
import app.update.UpdateManager
import app.base.ActivityResultHandler
import app.setting.AccountSettingAdapter
import app.setting.ui.NavBarIntentInitializer
import app.setting.ui.SettingsItemAdapter
import toolbar.DialogAction
import app.mail.util2.MailUtils
import com.kakao.adfit.ads.bizboard.BizBoardAdView
import dialog.CallbackLambda
import dialog.CustomDialogBuilder
import mail.attach.view.AttachmentViewHolderBase
import net.daum.android.mail.R
import net.daum.android.mail.common.base.arch.mvvm.BaseView
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.setting.activity.AccountLoginInfoSettingActivity
import net.daum.android.mail.legacy.setting.activity.AccountSettingActivity
import net.daum.android.mail.legacy.setting.activity.MailNotiSettingActivity
import net.daum.android.mail.legacy.setting.activity.SettingAccountChooseActivity
import net.daum.android.mail.list.view.MailListView
import net.daum.android.mail.read.view.ReadInformWarningView
import net.daum.android.mail.settings.MainSettingActivity
import net.daum.android.mail.viewer.eml.view.MailContentHeaderView
import net.daum.android.mail.walkthrough.WalkthroughFragment
import net.daum.android.mail.write.model.AttachmentItem
import net.daum.android.mail.write.view.WriteAttachView
import net.daum.android.mail.command.cinnamon.model.appInfo.AppInfo
import net.daum.android.mail.command.cinnamon.model.appInfo.NoticeLayerInfo
import net.daum.android.mail.command.cinnamon.model.appInfo.UpdateLayerInfo
import net.daum.android.mail.command.cinnamon.model.notice.MaintenanceNoticeInfo
import walkthrough.WalkthroughAdapter

/**
 * Click listener shared by many call sites; [kind] selects the behaviour,
 * [target] and [payload] are the values captured for it.
 */
class ClickDispatcher(
    val kind: Int,
    val target: Any?,
    val payload: Any?,
) : View.OnClickListener {

    /**
     * Only kinds 0, 2 and 7 read the clicked view v; every other branch works from target and
     * payload alone.
     */
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                // The stored listener, the ad view and the clicked view are passed together to the
                // static helper b.
                val l = target as BizBoardAdView.OnAdHideButtonClickListener
                val bizBoardAdView = payload as BizBoardAdView
                BizBoardAdView.b(l, bizBoardAdView, v)
            }
            2 -> {
                val oCL = target as DialogAction
                val userOCL = payload as View.OnClickListener
                val view = v
                // The caller's listener runs first with the same view, and the popup is dismissed
                // only after it returns, so an exception there leaves the popup open.
                userOCL.onClick(view)
                oCL.popupWindow.dismiss()
            }
            3 -> {
                val activity = target as BaseAppCompatActivity
                val noticeInfo = payload as MaintenanceNoticeInfo
                // Whatever the navigation-bar extra callback returns is cast to Intent, so it must
                // produce an Intent or the click fails.
                AppUtils.openWebView(activity, noticeInfo.mwLink, true) { CallbackLambda.NAVIGATION_BAR_EXTRA.invoke(it) as Intent }
            }
            4 -> {
                val activity = target as BaseAppCompatActivity
                val builder = payload as CustomDialogBuilder
                // The support address is read from the global app info when the view is clicked,
                // not when the listener is created.
                val unsupportedAttachmentCsUrl = AppInfo.appInfo.unsupportedAttachmentCsUrl
                AppUtils.openWebView(activity, unsupportedAttachmentCsUrl, false, null)
                val dialog = builder.dialog
                // The web view opens in either case; the dialog is dismissed only if the builder
                // still holds one.
                if (dialog != null) {
                    MailUtils.dismissSafely(dialog)
                }
            }
            5 -> {
                val activity = target as BaseAppCompatActivity
                val updateLayerInfo = payload as UpdateLayerInfo
                // The current dialog is closed before update info is requested, and openMarketPage
                // is handed to UpdateManager as the callback along with the layer's critical flag.
                activity.dismissDialog()
                val criticalUpdate = updateLayerInfo.criticalUpdate
                UpdateManager.requestUpdateInfo2(activity, criticalUpdate, UpdateManager::openMarketPage)
            }
            6 -> {
                val adapter = target as SettingsItemAdapter
                val activity = payload as AccountLoginInfoSettingActivity
                val context = adapter.context
                // The withdrawal page needs a BaseActivity to host it; if the adapter's context is
                // any other kind of Context, the click does nothing.
                val baseActivity = if (context is BaseActivity) context else null
                if (baseActivity != null) {
                    val settingAccount = activity.account
                    // Opens the withdrawal page for the account being edited, and passes a second
                    // address and an ActivityResultHandler of kind 1 that holds both activities.
                    AppUtils.openWebViewWithOptions(
                        baseActivity,
                        "https://member.mailservice.example/m/withdraw",
                        true,
                        settingAccount,
                        "https://mail.mailservice.example/unregister_done",
                        ActivityResultHandler(1, baseActivity, activity),
                        NavBarIntentInitializer.withNavBar
                    )
                }
            }
            7 -> {
                val activity = target as SettingAccountChooseActivity
                val account = payload as Account
                var taggedAccount: Account? = null
                // The account for send-default mode comes from the clicked row's tag, not from
                // payload; a missing or non-Account tag leaves it null.
                if (v.tag != null && v.tag is Account) {
                    taggedAccount = v.tag as Account
                }
                val chooseMode = activity.requestType
                // requestType 1 opens notification settings for the payload account. requestType 2
                // stores the tagged account as the default sender, returns its id under
                // "account_id" with RESULT_OK and finishes. Any other value does nothing.
                if (chooseMode != 1) {
                    if (chooseMode == 2) {
                        EnvManager.getInstance().setDefaultSendAccountId(taggedAccount!!.id)
                        val intent = Intent()
                        intent.putExtra("account_id", taggedAccount.id)
                        activity.setResult(Activity.RESULT_OK, intent)
                        activity.finish()
                    }
                } else {
                    val id = account.id
                    val applicationContext = activity.applicationContext
                    // The intent is built from the application context but started through the
                    // activity.
                    val intent = Intent(applicationContext, MailNotiSettingActivity::class.java)
                    intent.putExtra("accountId", id)
                    AppUtils.startActivitySafely(activity, intent)
                }
            }
            8 -> {
                val adapter = target as AccountSettingAdapter
                val account = payload as Account
                val activity = adapter.context as Activity
                val intent = Intent(activity, AccountLoginInfoSettingActivity::class.java)
                intent.putExtra("accountId", account.id)
                // SINGLE_TOP with CLEAR_TOP reuses a login-info screen already on the back stack
                // and removes the screens above it, so no second copy is stacked.
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
                AppUtils.startActivitySafely(activity, intent)
            }
            9 -> {
                val adapter = target as SettingsItemAdapter
                val set = payload as Set<*>
                // Work is posted only when the adapter lives in an Activity and the set has two or
                // more entries; with zero or one entry the click is ignored. Posting to the main
                // handler runs the action after the current click dispatch returns.
                if (adapter.context is Activity && set.size > 1) {
                    AppExecutor.postToMainHandler(DispatchRunnable(9, adapter, set))
                }
            }
            11 -> {
                val noticeLayerInfo = target as NoticeLayerInfo
                val activity = payload as BaseAppCompatActivity
                // An empty notice URL skips the web view entirely.
                if (noticeLayerInfo.noticeUrl.length > 0) {
                    AppUtils.openWebView(activity, noticeLayerInfo.noticeUrl, false, null)
                }
            }
            12 -> {
                val url = target as String
                // The view is held as BaseView to reach baseActivity, whose application context is
                // used for the launch below.
                val mailListView: BaseView = payload as MailListView
                Logger2.printLog(Log.VERBOSE, "MailListViewModel", "open url=$url")
                val applicationContext = mailListView.baseActivity.applicationContext
                try {
                    val uri = Uri.parse(url)
                    // Starting an activity from a non-activity context requires
                    // FLAG_ACTIVITY_NEW_TASK, so the flag is added before the launch.
                    val intent = Intent("android.intent.action.VIEW", uri)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    applicationContext.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    MailHelper.createToast(
                        applicationContext, Toast.LENGTH_SHORT, 1,
                        applicationContext.getString(R.string.no_related_apps_chooser)
                    ).show()
                } catch (e: Exception) {
                    MailHelper.createToast(
                        applicationContext, Toast.LENGTH_SHORT, 1,
                        applicationContext.getString(R.string.toast_common_fail)
                    ).show()
                }
            }

            13 -> {
                val handler = target as SslErrorHandler?
                val warningView = payload as ReadInformWarningView
                // The pending SSL error is allowed only when a handler was captured. With a null
                // handler the page is still reloaded, and the fragment's content view is asserted
                // non-null.
                handler?.proceed()
                val readContentView = warningView.fragment.contentView!!
                readContentView.helper.webView.reload()
            }
            14 -> {
                val holder = target as AttachmentViewHolderBase
                val itemView = payload as View
                // bindingAdapterPosition is -1 while the holder is unbound or being removed, and
                // clicks then are dropped. Otherwise the listener gets a null parent, the payload
                // view as the item and -1 as the id.
                val position = holder.bindingAdapterPosition
                if (position != -1) {
                    val listener = holder.onItemClickListener
                    listener?.onItemClick(null, itemView, position, -1L)
                }
            }
            15 -> {
                val activity: BaseAppCompatActivity = target as MainSettingActivity
                val account = payload as Account
                val id = account.id
                val intent = Intent(activity, AccountSettingActivity::class.java)
                intent.putExtra("accountId", id)
                // Launches account settings for a result, with a handler of kind 3 and no second
                // activity.
                activity.launchForResult(intent, ActivityResultHandler(3, activity, null))
            }
            16 -> {
                val adapter = target as SettingsAdapter
                val noticeLayerInfo = payload as NoticeLayerInfo
                val context = adapter.context
                // Unlike kind 11, an empty notice URL is not checked here, and the adapter's
                // context must be a BaseActivity or the cast fails.
                AppUtils.openWebView(context as BaseActivity, noticeLayerInfo.noticeUrl, false, null)
            }
            17 -> {
                val headerView = target as MailContentHeaderView
                val downloadedFileInfo = payload as DownloadedFileInfo
                // Any Throwable from opening the downloaded file is logged and swallowed, so this
                // click never crashes the screen.
                try {
                    AppUtils.openFileWithApp(
                        headerView.activity,
                        downloadedFileInfo.toUri(),
                        downloadedFileInfo.getContentType()
                    )
                } catch (e: Throwable) {
                    Logger2.error("extension", "tryIgnore", e)
                }
            }
            18 -> {
                val fragment = target as WalkthroughFragment
                val adapter = payload as WalkthroughAdapter
                val viewPager = fragment.viewBinding.viewPager as ViewPager2
                val length = adapter.items.size
                // Advances one page with a smooth scroll. With 3 items and page 2 current, the
                // next item would be 3, which is not below 3, so nothing moves. With zero or one
                // item the click also does nothing.
                if (length > 1) {
                    val nextItem = viewPager.currentItem + 1
                    if (nextItem < length) {
                        viewPager.setCurrentItem(nextItem, true)
                    }
                }
            }
            19 -> {
                val attachView = target as WriteAttachView
                val item = payload as AttachmentItem
                val viewModel = attachView.viewModel
                val attachmentUseCase = viewModel.attachmentPicker
                val attachmentsData = attachmentUseCase.attachmentsLiveData
                // A copy of the current attachments is taken, the first entry equal to item is
                // removed, and the new list is published. If item is absent, an unchanged copy is
                // published.
                val list = attachmentUseCase.getAttachments().toMutableList()
                list.remove(item)
                attachmentsData.value = list
            }
            else -> {
                val attachView = target as WriteAttachView
                @Suppress("UNCHECKED_CAST")
                val attachments = payload as List<AttachmentItem>
                // The flag is flipped before renderList runs, so rendering sees the new state; a
                // second click restores the previous one. Any kind not matched above lands in this
                // branch.
                attachView.expanded = !attachView.expanded
                attachView.renderList(attachments)
            }
        }
    }
}
