/*
 * Reacts to property assignments for several list and read-view owners, with the kind choosing how
 * the old value, the new value and the owner are interpreted. Each branch casts its values and the
 * owner, so a kind paired with the wrong types throws ClassCastException on the first assignment.
 * ObservableProperty stores the new value before afterChange runs, so any exception thrown here
 * leaves the new value in place.
 */
package app.mail.sync2

import app.dao.MessageDao
import app.dao.MailDao
import app.folder.AppExecutor
import app.folder.EventType
import app.holder.AttachmentAdapter
import app.holder.MailListAdapter
import mail.read.ReadViewModel
import app.mail.ui2.ActionRunnable
import app.mail.util.MailUtils
import app.mail2.SwipeActionCallback
import net.daum.android.mail.legacy.exception.NoMessageException
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.list.MailListViewModel
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * afterChange interprets the value and owner by kind. Kinds 0, 1 and 2 act only on an actual
 * change, while kinds 3 and 4 act on every assignment. (The download-request kind nothing creates
 * is in MailListObservedPropertyBranches.)
 */
class MailListObservedProperty<T> (private val kind: Int, initialValue: T, private val owner: Any) : ObservableProperty<T>(initialValue) {

    override  fun afterChange(property: KProperty<*>, oldValue: T, newValue: T) {
        when (kind) {
            0 -> {
                val n = newValue as Int
                if ((oldValue as Int) != n)  (owner as MailListViewModel).loadStateSubject.onNext(n)
            }
            1-> {
                if (oldValue as Boolean != newValue as Boolean) {
                    val adapter = owner as MailListAdapter
                    // The footer is added over the current items before a full refresh, whichever
                    // way the flag changed.
                    adapter.addFooter(adapter.items as ArrayList<SMessage>)
                    adapter.notifyDataSetChanged()
                }
            }
            2->{
                if (oldValue  as SMessage? != newValue as SMessage?) {
                    val adapter = owner as AttachmentAdapter
                    // Items are reloaded from the adapter's own message, not from newValue. The
                    // debounce key groups repeated changes, so a burst of assignments leads to
                    // fewer dataset refreshes.
                    adapter.items = MessageDao.instance.getNonInlineAttachments(adapter.activity, adapter.message)
                    AppExecutor.debounce(
                        EventType.REDUCE_TOO_MANY_NOTIFY_DATASET_CHANGED_CALL_IN_ATTACHMENT_VIEW,
                        100L,
                        500L,
                        ActionRunnable(adapter, 11)
                    )
                }
            }
            3-> {
                // True posts the owner's delayed runner after 2000 ms, and false removes it from
                // the main handler, so setting false within two seconds keeps it from running.
                if (newValue as Boolean) {
                    AppExecutor.postDelayed((owner as SwipeActionCallback).delayedRunner, 2000L)
                } else {
                    MailUtils.getApplicationInstance().mainHandler.removeCallbacks((owner as SwipeActionCallback).delayedRunner)
                }
            }
            4 -> {
                val message = newValue as SMessage
                val viewModel = owner as ReadViewModel
                // An unknown account throws before the folder lookup. With an unknown folder id,
                // the account is already updated when NoMessageException is thrown, and
                // currentFolder keeps its old value.
                viewModel.account = MailUtils.getAccountManager().getAccountById(message.accountId) ?: throw NoMessageException()
                val folder = MailDao.DEFAULT_INSTANCE.getFolder(MailUtils.getApplicationInstance(), message.folderId)
                if (message.folder == null) {
                    message.folder = folder
                }
                if (folder == null) {
                    throw NoMessageException()
                } else {
                    viewModel.currentFolder = folder
                }
            }

        }
    }
}
