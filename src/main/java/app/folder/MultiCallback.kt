/*
 * Serves as one callback object for several screens, answering activity results, login results,
 * download starts and completion events. The kind set at construction picks the branch in every
 * method, and payload is cast to what that branch needs: an activity, a settings adapter, a latch,
 * a view or a function. A kind paired with the wrong payload type fails with ClassCastException at
 * the cast. Activity results come in through onActivityResult, which forwards to
 * onResult(ActivityResult).
 */
package app.folder

import android.app.Activity
import android.util.Log
import account.AccountManager2
import android.widget.Toast
import app.address.LocalAddressStore
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.attachment.grid.GridAttachmentAdapter
import app.login3.LoginCallback
import app.login3.LoginResultInfo
import app.mail.ui2.ActionRunnable
import app.preference.PreferenceUtils
import app.settings3.SettingsAdapter
import app.update.EnvManager
import download.PostingDownloadListener
import app.base.BaseActivity
import callback.CompletionListener
import dialog.showMessageDialog
import app.download.AttachmentDownloader
import app.download.PermissionRequester
import java.util.concurrent.CountDownLatch
import mail.widget.LoadingDialog
import app.ui.Logger
import net.daum.android.mail.R
import net.daum.android.mail.list.MailListActivity
import net.daum.android.mail.read.view.ReadAttachmentView
import net.daum.android.mail.read.view.SimpleReplyView
import net.daum.android.mail.settings.MainSettingActivity
import net.daum.android.mail.sidemenu.view.ProfileView
import net.daum.android.mail.write.view.WriteToCcBccView
import session.SessionState

class MultiCallback(
    val payload: Any?,
    val kind: Int,
) :
    ActivityResultCallback<ActivityResult>,
    CompletionListener, PermissionRequester, LoginCallback {

    fun onResult(activityResult: ActivityResult) {
        // Kind 0 passes the result to MailListActivity under request code 994. Kind 1 updates the
        // settings screen, kind 2 updates the password switch and kind 3 releases a latch. Any
        // other kind adds addresses to a write view.
        when (kind) {
            0 -> (this.payload as MailListActivity).handleActivityResult(
                994,
                activityResult
            )
            // Cancelled results leave the settings untouched.
            1 -> if (activityResult.resultCode == Activity.RESULT_OK) {
                val mainSettingActivity = this.payload as MainSettingActivity
                mainSettingActivity.needsRefresh = true
                // With no data the screen is still marked for refresh, but not for a restart.
                activityResult.data?.let { data ->
                    if (data.getBooleanExtra("accountChanged", false)) {
                        mainSettingActivity.needsRestart = true
                        // When the account change leaves no accounts, the settings screen finishes
                        // itself.
                        if (AccountManager2.instance.getAccounts().isEmpty()) {
                            mainSettingActivity.finish()
                        }
                    }
                }
            }
            // A cancelled set-up (back, or the screen closing before a passcode is confirmed)
            // leaves the lock as it was: no passcode is stored then.
            2 -> if (activityResult.resultCode == Activity.RESULT_OK) {
                // A missing intent or extra counts as false. For example, passwordChanged true
                // gives usePassword false: the switch is unchecked, the change item is disabled
                // and previews are left alone.
                val passwordChanged = activityResult.data?.getBooleanExtra("passwordChanged", false) ?: false
                val adapter = this.payload as SettingsAdapter
                val usePassword = !passwordChanged
                adapter.passwordItem.checked = usePassword
                val previewItem = adapter.changePasswordItem
                previewItem.enabled = usePassword
                previewItem.clickable = usePassword
                // Turning the password on switches off notification previews for every account.
                if (usePassword) {
                    for (account in AccountManager2.instance.getAccounts()) {
                        account.getSettings().setNotificationPreviewSetting(false)
                    }
                }
                // The lock is also released for this session (SessionState.active).
                PreferenceUtils.putBoolean(EnvManager.getInstance().application!!, "usePassword", usePassword)
                // Redraws the list so the toggled and disabled items show their new state.
                adapter.notifyDataSetChanged()
                SessionState.active = true
            }
            3 -> {
                Logger.log(Log.DEBUG, "AppStartModule", "[starting] countdown - ActivityResultCallback")
                (this.payload as CountDownLatch).countDown()
            }
            else -> {
                // A missing intent or extra defaults to 1, which goes to the "to" field.
                val addressItemType = activityResult.data?.getIntExtra("addressItemType", 1) ?: 1
                // Copies the store's items into a new list, so the controllers receive a snapshot
                // rather than the store's own collection.
                val list = ArrayList(LocalAddressStore.instance.items)
                val view = this.payload as WriteToCcBccView
                // 2 = cc, 3 = bcc, anything else goes to the "to" field
                when (addressItemType) {
                    2 -> view.ccController.addAll(list)
                    3 -> view.bccController.addAll(list)
                    else -> view.toController.addAll(list)
                }
            }
        }
    }

    /** The download-all of the read screen's attachments, once storage and mobile data are confirmed. */
    override fun start() {
        when (kind) {
            // Kind 0 only invokes the function passed as payload.
            0 -> (this.payload as Function0<*>).invoke()
            else -> {
                val view = this.payload as ReadAttachmentView
                Logger.log(Log.INFO, "ReadAttachmentView", "${view.fragment.logPrefix} download all")
                // Ordinal 1 downloads through the list view and ordinal 0 through the grid view;
                // any other ordinal downloads nothing.
                when (view.showMode.ordinal) {
                    1 -> {
                        val listView = view.listAttachmentView
                        Logger.log(Log.INFO, "ListAttachmentView", "download all")
                        for (attachment in listView.sharedState.visibleAttachments) {
                            // The activity is looked up for each attachment, and an attachment is
                            // skipped while the fragment has no activity.
                            val activity = listView.fragment.getActivity()
                            activity?.let {
                                Logger.log(Log.INFO, "ListAttachmentView", "download all at ${attachment.filename}")
                                // The list view serves as its own download listener.
                                AttachmentDownloader.instance.downloadAttachmentWithProgress(activity, attachment, listView, true)
                            }
                        }
                    }
                    0 -> {
                        val gridView = view.gridAttachmentView
                        Logger.log(Log.INFO, "GridAttachmentView", "download all")
                        for (attachment in gridView.viewModel.threadLoader.visibleAttachments) {
                            val activity = gridView.fragment.getActivity()
                            activity?.let {
                                Logger.log(Log.INFO, "GridAttachmentView", "download all at ${attachment.filename}")
                                // The grid wraps its adapter in a PostingDownloadListener; if the
                                // adapter is not a GridAttachmentAdapter, the listener gets null.
                                AttachmentDownloader.instance.downloadAttachmentWithProgress(
                                    activity,
                                    attachment,
                                    PostingDownloadListener(attachment, gridView.recyclerView.getAdapter() as? GridAttachmentAdapter),
                                    true
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Routes through onResult so that every activity result is dispatched by kind in one place.
     */
    override fun onActivityResult(result: ActivityResult) = this.onResult(result)

    override fun onResult(resultInfo: LoginResultInfo) {
        when (kind) {
            0 -> {
                // Kind 0 shows a short toast, then posts an ActionRunnable built with this
                // callback and 14.
                ToastNotifier(null, Toast.LENGTH_SHORT, "계정 갱신 성공").show()
                AppExecutor.post(ActionRunnable(this, 14))
            }
            // Kind 1 (the sign-in SDK's request relay) is in MultiCallbackInternals.
            1 -> Unit
            else -> {
            }
        }
    }

    /** errorType: 1 cancelled, 2 no network, 3 permission refused (PermissionCodeLambda). */
    override fun onFailed(errorType: Int) {
        when (kind) {
            0 -> {
            }
            else -> {
                // Only errorType 2 shows the network error toast; other errors, and every error
                // under kind 0, stay silent.
                if (errorType == 2) {
                    (this.payload as ReadAttachmentView).fragment.showToast(R.string.error_network)
                }
            }
        }
    }

    override fun onFailure(code: Int, errorMessage: String, loginId: String) {
        when (kind) {
            0 -> ToastNotifier(null, Toast.LENGTH_SHORT, "계정 갱신 실패 code:$code message:$errorMessage").show()
            1 -> Unit
            else -> {
                // Only code -10001 raises a dialog; its callback does nothing, so confirming just
                // closes it.
                if (code == -10001) {
                    val profileView = this.payload as ProfileView
                    showMessageDialog(
                        profileView.baseActivity,
                        profileView.baseActivity.getString(R.string.dialog_title_confirm),
                        profileView.baseActivity.getString(R.string.account_auth_fail_id_not_same),
                        callback = { _, _ -> }
                    )
                }
            }
        }
    }

    override fun onComplete(success: Boolean) {
        when (kind) {
            0 -> {
                // The loading dialog is hidden whether or not the send succeeded. The reply text
                // is cleared and that empty text is stored under the backup id, and the mail
                // reloads only on success.
                LoadingDialog.hideLoading()
                with(this.payload as SimpleReplyView) {
                    this.replyMessage = ""
                    PreferenceUtils.putString(viewModel.appContext, "simpleReply", viewModel.simpleReplyBackupId, replyMessage)
                    if (success) {
                        this.readFragment.mailLoader.load(this.readFragment, viewModel.message, false, false)
                    }
                }
            }
            else -> (this.payload as BaseActivity).finish()
        }
    }
}
