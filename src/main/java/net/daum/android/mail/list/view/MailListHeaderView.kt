/*
 * Ties the list screen's header views to the list fragment and its view model. Construction takes
 * the title, checked-count, toolbar and selection bar views from the fragment's binding, wires the
 * back clicks and sets the first title. bindViewModel then fills the toolbar with the actions of
 * the fragment's folder. onEvent subscribes to the view model's pending selection and message list
 * streams on the main thread and hands each emission to a MailListHeaderCallback. updateTitle and
 * updateSelection rewrite the title text and each toolbar action's visibility.
 */
package net.daum.android.mail.list.view

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.dialog2.ListActionHelper
import app.ui.MailStringUtils
import decorator.ToolbarItemDecorator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import listener.MailListHeaderCallback
import listener.MailListHeaderClickListener
import net.daum.android.mail.R
import net.daum.android.mail.common.base.arch.mvvm.BaseView
import net.daum.android.mail.common.ui.toolbar.view.CustomToolbar
import net.daum.android.mail.common.ui.toolbar.view.ToolbarItem
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.ArchiveFolder
import net.daum.android.mail.legacy.model.folder.AttachFolder
import net.daum.android.mail.legacy.model.folder.DraftsFolder
import net.daum.android.mail.legacy.model.folder.ImportantFolder
import net.daum.android.mail.legacy.model.folder.SentFolder
import net.daum.android.mail.legacy.model.folder.SpamFolder
import net.daum.android.mail.legacy.model.folder.TrashFolder
import net.daum.android.mail.legacy.model.folder.UnreadFolder
import net.daum.android.mail.legacy.model.folder.base.DefaultFolder
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumReserveFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumScrapFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSearchFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSelfFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSentNotiFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumUnreadFolder
import net.daum.android.mail.list.BaseMessageListFragment
import net.daum.android.mail.list.MailListViewModel

/**
 * The list screen's title bar: the folder title (with its unread count) in the plain mode, and in
 * the selection mode the checked-count bar with the folder's toolbar actions on the checked
 * messages.
 */
class MailListHeaderView(
    val listFragment: BaseMessageListFragment,
    val viewModel: MailListViewModel,
) : BaseView(listFragment) {
    val logTag = "MailListHeaderView"
    /**
     * Read once, when the header is built; updateSelection uses only its isDaum flag, to decide
     * the forward action.
     */
    val account: Account = viewModel.account
    val toolbarController = ListActionHelper(baseActivity, viewModel, listFragment.folder)

    val toolbar: CustomToolbar
    val titleView: TextView
    val checkedNumber: TextView

    /** The selection-mode bar (back icon, checked count and toolbar). */
    val mailListView: LinearLayout

    /**
     * Runs after the property initializers above, in declaration order, so account and
     * toolbarController already exist. The view fields must be assigned before updateTitle, which
     * writes titleView.
     */
    init {
        // Built while the fragment's view exists (onViewCreated).
        val binding = listFragment.binding!!
        toolbar = binding.fragmentListToolbar
        titleView = binding.messageListTitle
        checkedNumber = binding.messageListCheckedNumber
        mailListView = binding.fragmentListTitleChecked
        // The back icon and the checked count share one listener kind, so a tap on either does the
        // same thing.
        binding.messageListBackIcon.setOnClickListener(MailListHeaderClickListener(this, 1))
        checkedNumber.setOnClickListener(MailListHeaderClickListener(this, 1))
        toolbar.setAnchor(binding.anchorView)
        // Sets the first title before either stream has emitted.
        updateTitle(listFragment.folder)
    }

    /**
     * Builds one toolbar item per action id of the current folder, in the order getToolbarIds
     * lists them; a TrashFolder, for example, gets three items: check-all, move and delete.
     * allItems is replaced before rebuildLayout, so the toolbar lays out the new set.
     */
    override fun bindViewModel() {
        val itemList = ArrayList<ToolbarItem>()
        for (item in getToolbarIds(listFragment.folder)) {
            // Inflated without a parent; the layout's root must be a ToolbarItem, or the cast
            // throws.
            val toolbarItem = View.inflate(baseActivity, R.layout.toolbar_item, null) as ToolbarItem
            ToolbarItemDecorator.decorateToolbarItem(baseActivity, item, toolbarItem)
            itemList.add(toolbarItem)
        }
        toolbar.allItems = itemList
        toolbar.rebuildLayout()
        // One click listener for the whole toolbar, kind 0, separate from the kind 1 listener of
        // the back icon and count.
        toolbar.setOnClickListener(MailListHeaderClickListener(this, 0))
    }

    /**
     * Both subscriptions go into the caller's CompositeDisposable, so they end when it is disposed
     * or cleared. observeOn moves delivery to the main thread, where the handlers may touch views,
     * and both streams share one error handler.
     */
    override fun onEvent(disposables: CompositeDisposable) {
        val onError = MailListHeaderCallback(this, 1)
        // The checked messages, as the list publishes them after each check change.
        val selection = MailListHeaderCallback(this, 0)
        disposables.add(
            viewModel.pendingMessageList.observeOn(AndroidSchedulers.mainThread())
                .subscribe({ selection(it) }, { onError(it) })
        )
        // Each delivered message list refreshes the title (unread count).
        val delivered = MailListHeaderCallback(this, 2)
        disposables.add(
            viewModel.messageListState.observeOn(AndroidSchedulers.mainThread())
                .subscribe({ delivered(it) }, { onError(it) })
        )
    }

    /** The folder name, followed by its unread count where the folder shows one. */
    fun updateTitle(folder: SFolder) {
        val count = folder.unreadCount
        // A count of zero, or a folder that hides its count, leaves only the display name. With 12
        // unread and the count shown, the template gets the name and the masked 12.
        if (folder.showUnreadCount() && count > 0) {
            titleView.text = MailStringUtils.getTemplateSpanned(baseActivity, R.string.message_list_title, folder.displayName, MailStringUtils.maskNumber(count))
        } else {
            titleView.text = folder.displayName
        }
    }

    /**
     * Shows the selection bar with the checked count, and the toolbar actions that fit the checked
     * messages: mark-unread when any is read, mark-read when any is unread, rewrite for one
     * message, forward for Daum accounts only.
     */
    fun updateSelection(value: List<*>) {
        // Elements that are not SMessage, nulls included, are dropped before counting, so the size
        // and the read tally cover only messages.
        val messages = value.filterIsInstance<SMessage>()
        // The bar is made visible on every emission, an empty selection included; nothing in this
        // method hides it again.
        mailListView.visibility = View.VISIBLE
        // An empty selection shows an empty count rather than 0.
        checkedNumber.text = if (messages.isNotEmpty()) messages.size.toString() else ""
        // Three checked messages with one seen give readCount 1, so mark-unread shows, mark-read
        // shows since 1 < 3, and rewrite hides since the size is 3. With all three seen, mark-read
        // hides; with none checked, both read actions hide.
        val readCount = messages.count { it.isSeen }
        toolbar.setVisibility(R.id.toolbar_unread, if (readCount > 0) View.VISIBLE else View.GONE)
        toolbar.setVisibility(R.id.toolbar_read, if (readCount < messages.size) View.VISIBLE else View.GONE)
        // Rewrite stays visible for zero or one checked message and hides from two up.
        toolbar.setVisibility(R.id.toolbar_rewrite, if (messages.size >= 2) View.GONE else View.VISIBLE)
        // Depends only on the account, not on which messages are checked.
        toolbar.setVisibility(R.id.toolbar_transmit, if (account.isDaum) View.VISIBLE else View.GONE)
    }

    /**
     * The toolbar actions of each folder kind. The first matching type wins, so a subclass is
     * tested before its parent and DefaultFolder comes near the end.
     */
    private fun getToolbarIds(folder: SFolder): IntArray = when (folder) {
        is DaumSelfFolder -> intArrayOf(R.id.toolbar_check_all, R.id.toolbar_trash, R.id.toolbar_move, R.id.toolbar_archive, R.id.toolbar_transmit, R.id.toolbar_read, R.id.toolbar_unread)
        is DaumReserveFolder -> intArrayOf(R.id.toolbar_check_all, R.id.toolbar_delete)
        is DaumSentNotiFolder -> intArrayOf(R.id.toolbar_check_all, R.id.toolbar_delete_sent, R.id.toolbar_cancel_sent)
        is DaumScrapFolder -> intArrayOf(R.id.toolbar_check_all, R.id.toolbar_read, R.id.toolbar_unread, R.id.toolbar_delete)
        is DaumSearchFolder -> intArrayOf(R.id.toolbar_check_all, R.id.toolbar_trash, R.id.toolbar_spam, R.id.toolbar_move, R.id.toolbar_archive, R.id.toolbar_read, R.id.toolbar_unread)
        is DaumUnreadFolder -> intArrayOf(R.id.toolbar_check_all, R.id.toolbar_trash, R.id.toolbar_spam, R.id.toolbar_move, R.id.toolbar_archive, R.id.toolbar_read, R.id.toolbar_transmit)
        is ImportantFolder -> intArrayOf(R.id.toolbar_check_all, R.id.toolbar_trash, R.id.toolbar_spam, R.id.toolbar_move, R.id.toolbar_archive, R.id.toolbar_transmit, R.id.toolbar_read, R.id.toolbar_unread)
        is UnreadFolder -> intArrayOf(R.id.toolbar_check_all, R.id.toolbar_trash, R.id.toolbar_spam, R.id.toolbar_move, R.id.toolbar_archive, R.id.toolbar_transmit, R.id.toolbar_read)
        is DraftsFolder -> intArrayOf(R.id.toolbar_check_all, R.id.toolbar_delete, R.id.toolbar_rewrite)
        is AttachFolder -> intArrayOf(R.id.toolbar_check_all, R.id.toolbar_trash, R.id.toolbar_spam, R.id.toolbar_move, R.id.toolbar_archive, R.id.toolbar_transmit, R.id.toolbar_read, R.id.toolbar_unread)
        is SentFolder -> intArrayOf(R.id.toolbar_check_all, R.id.toolbar_trash, R.id.toolbar_move, R.id.toolbar_transmit, R.id.toolbar_rewrite)
        is TrashFolder -> intArrayOf(R.id.toolbar_check_all, R.id.toolbar_move, R.id.toolbar_delete)
        is ArchiveFolder -> intArrayOf(R.id.toolbar_check_all, R.id.toolbar_trash, R.id.toolbar_spam, R.id.toolbar_move, R.id.toolbar_read, R.id.toolbar_unread, R.id.toolbar_transmit)
        is SpamFolder -> intArrayOf(R.id.toolbar_check_all, R.id.toolbar_delete, R.id.toolbar_cancel_spam)
        is DefaultFolder -> intArrayOf(R.id.toolbar_check_all, R.id.toolbar_trash, R.id.toolbar_spam, R.id.toolbar_move, R.id.toolbar_archive, R.id.toolbar_transmit, R.id.toolbar_read, R.id.toolbar_unread)
        else -> intArrayOf(R.id.toolbar_check_all, R.id.toolbar_trash, R.id.toolbar_move, R.id.toolbar_read, R.id.toolbar_unread)
    }
}
