package addressbook.selection

import android.util.Log
import account.AccountManager2
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.webkit.JsResult
import app.folder.AppUtils
import app.list.AccountListAdapter
import app.mail.util.SendMailHelper
import app.mail.util2.MailUtils
import app.preference.PreferenceUtils
import app.setting.PushSettingAdapter
import app.setting.ui.QuotaCallback
import app.setting.ui.ResultHandler
import app.setting.ui.SettingsItemAdapter
import app.ui.Logger2
import app.update.EnvManager
import app.write.address.AddressBubbleManager
import app.write.address.PendingAddressList
import net.daum.android.mail.common.ui.bubble.view.WriteBubble
import app.write.address.RecentAddressList
import app.write.address.SelectedAddressList
import app.write.callbacks.ToMeState
import app.write.callbacks.WriteViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Completable
import io.reactivex.Single
import app.folder.RxHelper
import colorspace.MultiTypeHandler
import net.daum.android.mail.legacy.model.MailCommand
import net.daum.android.mail.legacy.setting.activity.QuotaActivity
import io.reactivex.schedulers.Schedulers
import net.daum.android.mail.addressbook.model.AddressItem
import net.daum.android.mail.command.cinnamon.api.CinnamonAPI
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.WriteEntity
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.legacy.setting.activity.DaumQuotaActivity
import net.daum.android.mail.logger.test.TestActivity
import mail.attachment.SenderItem
import net.daum.android.mail.write.view.WriteSenderView

/**
 * Dialog button listener shared by many dialogs; [kind] picks the dialog, and [first] and [second]
 * are the values it captured, cast to the types that kind expects.
 */
class DialogClickListener(val kind: Int, val first: Any?, val second: Any?) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            // Delete-address confirmation of the address list.
            0 -> {
                val fragment = first as AddressFragment
                val item = second as AddressItem
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    fragment.presenter.deleteItem(fragment.presenter.addressType, item)
                }
                MailUtils.dismissSafely(dialog)
            }
            // Google re-login warning: the right button logs the account out.
            1, 15, 20 -> {
                val activity = first as Activity
                val account = second as Account
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    MailUtils.subscribeCompletableWithLog(
                        AccountManager2.instance.deleteAccount(activity, account),
                        "google relogin logout"
                    )
                }
                MailUtils.dismissSafely(dialog)
                // The Google-to-IMAP screen only hosts this dialog, so it closes with it.
                if (kind == 15) {
                    activity.finish()
                }
            }
            // Go-to-market confirmation: opens the store search for the query.
            6 -> {
                val query = first as String?
                val activity = second as Activity
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + Uri.encode(query ?: "")))
                    AppUtils.startActivitySafely(activity, intent)
                }
                MailUtils.dismissSafely(dialog)
            }
            // Empty-folders confirmation of the quota screen; the quota is reloaded afterwards.
            9 -> {
                val activity = first as DaumQuotaActivity
                val folders = (second as List<*>).filterIsInstance<SFolder>()
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    val account = activity.account!!
                    // A folder that fails is reported on its own and the others are still emptied.
                    val empties = folders.map { folder ->
                        Completable.fromAction { CinnamonAPI.Folder.empty(account, folder.folderId) }
                            .doOnError(ResultHandler(activity, folder, 0))
                            .onErrorComplete()
                    }
                    Completable.concat(empties)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { activity.loadQuota(false) }
                }
                MailUtils.dismissSafely(dialog)
            }
            // Delete-attachments confirmation of the quota screen: the stored attachment files of
            // the chosen accounts are deleted, then the quota is reloaded.
            10 -> {
                val activity = first as QuotaActivity
                val accountIds = second as MutableList<*>
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    Single.create(MailCommand(activity, ArrayList<Any>(accountIds.filterNotNull())))
                        .compose(RxHelper.applyScheudlerSingle())
                        .doOnError(MultiTypeHandler(3))
                        .subscribe(QuotaCallback(activity, 1), { })
                }
                MailUtils.dismissSafely(dialog)
            }
            // Push option chosen for a non-Cinnamon account; which is the row index.
            12 -> {
                val adapter = first as PushSettingAdapter
                if (which >= 0) {
                    adapter.account.settings.setUsePushMailStatus(which)
                    adapter.refresh()
                }
                MailUtils.dismissSafely(dialog)
            }
            // Download volume chosen; which indexes the raw volume names.
            13 -> {
                val adapter = first as SettingsItemAdapter
                @Suppress("UNCHECKED_CAST")
                val volumes = second as Array<String>
                if (which >= 0 && which < volumes.size) {
                    // The primary volume uses the default path; another volume the Downloads
                    // folder of the second external media dir (see EnvManager.getDownloadPath).
                    val path = if (volumes[which] == MediaStore.VOLUME_EXTERNAL_PRIMARY) {
                        EnvManager.defaultDownloadPath
                    } else {
                        "ExternalStorage"
                    }
                    PreferenceUtils.putString(adapter.context, "downPath", path)
                    adapter.refresh()
                }
                MailUtils.dismissSafely(dialog)
            }
            // Test page account picker.
            14 -> {
                val activity = first as TestActivity
                val adapter = second as AccountListAdapter
                MailUtils.dismissSafely(dialog)
                if (which >= 0) {
                    activity.account = adapter.getItem(which) as Account
                    activity.refreshTestState()
                } else {
                    // The page needs an account, so cancelling the picker leaves it.
                    activity.finish()
                }
            }
            // Send or save failure: the positive button sends the entity again.
            18 -> {
                val entity = first as WriteEntity
                val activity = second as Activity
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    SendMailHelper.enqueueSendMail(activity.applicationContext, entity, null)
                }
                MailUtils.dismissSafely(dialog)
            }
            // Confirmed "to me" while recipients were entered: the recipients are cleared.
            19 -> {
                val viewModel = first as WriteViewModel
                val state = second as ToMeState
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    PendingAddressList.clear()
                    SelectedAddressList.clear()
                    RecentAddressList.clear()
                    viewModel.toMeStateSubject.onNext(state)
                    viewModel.toMeState = state
                }
                MailUtils.dismissSafely(dialog)
            }
            // Close button of a write bubble's recipient popup: the recipient is removed from its
            // field (the older BubbleHandler's popup close).
            21 -> {
                val manager = first as AddressBubbleManager
                val bubble = second as WriteBubble
                manager.removeItem(bubble.item)
                MailUtils.dismissSafely(dialog)
            }
            // Sender change confirmed although big attachments are attached.
            22 -> {
                val senderView = first as WriteSenderView
                val senderItem = second as SenderItem
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    senderView.changeSender(senderItem)
                }
                MailUtils.dismissSafely(dialog)
            }
            // WebView alert OK button.
            23 -> (second as JsResult).confirm()
            // WebView prompt cancel button.
            24 -> (second as JsResult).cancel()
            else -> Logger2.printLog(Log.WARN, "DialogClickListener", "no action for kind $kind")
        }
    }
}
