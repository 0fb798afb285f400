/*
 * Reacts to the buttons of one account's folder selection dialog. On the positive button with at
 * least one folder, it turns each folder into a Single through AccountAddressMapper and folds the
 * results into one Int starting from 0. The outcome goes to AccountSettingCallback and
 * FolderSeenCallback, and the dialog is closed. With no folders, the dialog stays open and a
 * message is shown over it, while any other button only dismisses. The stream keeps running after
 * the dialog is gone, since dismissal happens right after subscribing.
 */
package app.setting

import app.notify2.MailNotifier
import android.app.Activity
import android.content.DialogInterface
import android.widget.Toast
import addressbook.AccountAddressMapper
import app.command.CountAccumulator
import app.folder.BinaryPredicateAdapter
import app.folder.FunctionAdapter
import app.folder.RxHelper
import dialog.dismissInterfaceQuietly
import mail.sync4.MailHelper
import mail.widget.ActionDispatchHolder
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.folder.base.SFolder

/**
 * Dialog button handler for a folder selection. Mode 0 maps folders with mapper code 1, sums them
 * with ADD_FIRST and logs one analytics event per folder. Any other mode uses mapper code 2
 * and ADD_SECOND, with no analytics.
 */
class FolderSelectClickListener(
    private val owner: AccountSettingAdapter,
    private val folders: List<SFolder>,
    private val mode: Int
) : DialogInterface.OnClickListener {

    /**
     * which is a DialogInterface button constant; only BUTTON_POSITIVE starts work, while
     * negative, neutral or any other value just dismisses.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (mode) {
            0 -> {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    val selectedFolders = folders
                    val folderCount = selectedFolders.size
                    // An empty selection never dismisses: it falls to the snackbar or toast below,
                    // so the user can pick again.
                    if (folderCount > 0) {
                        // The copy fixes the folder list that both the stream and
                        // FolderSeenCallback work on.
                        val unreadSummary = ArrayList<SFolder>(selectedFolders)
                        if (unreadSummary.isEmpty()) {
                            ActionDispatchHolder.dispatcher.showSnackbar(
                                owner.context as Activity,
                                owner.context.getString(R.string.setting_select_mailbox_none),
                                null, MailNotifier.TYPE_CONFIRM, -1, null
                            )
                        } else {
                            // One event per folder, each carrying that folder's id, all sent
                            // before the stream is built; three folders give three events even if
                            // the later work fails.
                            for (folder in unreadSummary) {
                                MailHelper.getTaskManager().sendContextEvent(
                                    owner.context,
                                    "계정_폴더모두읽음",
                                    MailHelper.buildLinkedMap(Pair("폴더ID", folder.folderId))
                                )
                            }

                            // one count per folder, summed up
                            val folderSource = io.reactivex.Observable.fromIterable(unreadSummary)
                            // The adapter hands back the mapper's Single<Any?> typed as Any?.
                            val perFolder = folderSource.flatMapSingle(FunctionAdapter(15, AccountAddressMapper(owner.account, 1)) as io.reactivex.functions.Function<Any?, io.reactivex.SingleSource<Any?>>)
                            // Seed 0 is where reduce starts; each per-folder value is combined
                            // into it, and the Single succeeds once every inner Single has
                            // succeeded. An error from any folder ends the whole Single with that
                            // error.
                            val seed: Int? = 0
                            if (seed == null) {
                                throw NullPointerException("seed is null")
                            }
                            // doOnSuccess runs AccountSettingCallback mode 3 on the folded total
                            // before it reaches downstream; FolderSeenCallback is given the same
                            // folder list the stream used.
                            val markAsReadObservable = perFolder.reduce(seed, BinaryPredicateAdapter(2, CountAccumulator.ADD_FIRST as (Any?, Any?) -> Any?) as io.reactivex.functions.BiFunction<Int, Any?, Int>).compose(RxHelper.fromContext(owner.context))
                            RxHelper.subscribeSingle(
                                markAsReadObservable.doOnSuccess(AccountSettingCallback(owner, 3)),
                                FolderSeenCallback(owner, unreadSummary, 1),
                                AccountSettingCallback(owner, 4)
                            )
                        }
                        // Dismissed right after subscribing rather than on completion, so the
                        // result callbacks run with the dialog already closed.
                        dialog.dismissInterfaceQuietly()
                    } else if (owner.dialog?.window != null) {
                        ActionDispatchHolder.dispatcher.makeSnackbar(
                            owner.context,
                            owner.dialog!!.window!!.decorView,
                            owner.context.getString(R.string.setting_select_mailbox_none),
                            null, MailNotifier.TYPE_CONFIRM, null
                        )?.show()
                    } else {
                        Toast.makeText(owner.context, R.string.setting_select_mailbox_none, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    dialog.dismissInterfaceQuietly()
                }
            }
            else -> {
                // Every mode other than 0 lands here: the same steps and empty-selection handling,
                // but with no per-folder events, AccountSettingCallback modes 1 and 2, and
                // FolderSeenCallback mode 0.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    val selectedFolders = folders
                    val folderCount = selectedFolders.size
                    if (folderCount > 0) {
                        // This local folders shadows the constructor property from here on; it is
                        // the copy that the stream and FolderSeenCallback share.
                        val folders = ArrayList<SFolder>(selectedFolders)
                        if (folders.isEmpty()) {
                            ActionDispatchHolder.dispatcher.showSnackbar(
                                owner.context as Activity,
                                owner.context.getString(R.string.setting_select_mailbox_none),
                                null, MailNotifier.TYPE_CONFIRM, -1, null
                            )
                        } else {
                            // one count per folder, summed up
                            val folderSource = io.reactivex.Observable.fromIterable(folders)
                            // The adapter hands back the mapper's Single<Any?> typed as Any?.
                            val perFolder = folderSource.flatMapSingle(FunctionAdapter(14, AccountAddressMapper(owner.account, 2)) as io.reactivex.functions.Function<Any?, io.reactivex.SingleSource<Any?>>)
                            val seed: Int? = 0
                            if (seed == null) {
                                throw NullPointerException("seed is null")
                            }
                            // Results again arrive in completion order; reduce folds them from
                            // seed 0 and fails on the first folder error.
                            val markAsReadObservable = perFolder.reduce(seed, BinaryPredicateAdapter(1, CountAccumulator.ADD_SECOND as (Any?, Any?) -> Any?) as io.reactivex.functions.BiFunction<Int, Any?, Int>).compose(RxHelper.fromContext(owner.context))
                            RxHelper.subscribeSingle(
                                markAsReadObservable.doOnSuccess(AccountSettingCallback(owner, 1)),
                                FolderSeenCallback(owner, folders, 0),
                                AccountSettingCallback(owner, 2)
                            )
                        }
                        // As in mode 0, dismissal does not wait for the stream.
                        dialog.dismissInterfaceQuietly()
                    } else if (owner.dialog?.window != null) {
                        ActionDispatchHolder.dispatcher.makeSnackbar(
                            owner.context,
                            owner.dialog!!.window!!.decorView,
                            owner.context.getString(R.string.setting_select_mailbox_none),
                            null, MailNotifier.TYPE_CONFIRM, null
                        )?.show()
                    } else {
                        Toast.makeText(owner.context, R.string.setting_select_mailbox_none, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    // Any non-positive button closes the dialog without touching the folders.
                    dialog.dismissInterfaceQuietly()
                }
            }
        }
    }
}
