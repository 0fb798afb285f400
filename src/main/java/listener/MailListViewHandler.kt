/*
 * Reacts to list and sync events for a mail list view through one class whose integer mode picks
 * what invoke does and how it reads its argument. The modes lock or unlock the drawer and
 * pull-to-refresh, end a refresh, hand out a copy of the shown messages, apply a new message list,
 * react to sync events and errors, and move the list to the default folder. Modes 3 and 7 share
 * onListChanged, which branches on mode again: 3 rewrites the view model's list and the adapter,
 * while 7 only switches the list mode. Most modes return Unit, mode 2 returns a list, mode 5 can
 * return null and every other mode returns a Boolean.
 */
package listener

import app.notify2.MailNotifier
import android.util.Log
import app.ui3.ClickDispatcher
import app.listener.DispatchingClickListener
import android.app.Activity
import android.view.View
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DiffUtil
import javax.mail.MessagingException
import app.holder.MessageDiffCallback
import app.ui.Logger2
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.list.MailListActivity
import net.daum.android.mail.list.view.MailListView
import mail.sync.SyncError
import mail.sync.SyncResultCode
import app.mail.sync2.SyncEvent
import app.view.animation.anyCauseMatches
import app.view.animation.ensureActivity
import app.view.animation.findCause
import mail.widget.ActionDispatchHolder
import mail.widget.LoadingDialog

/**
 * Each instance is fixed to one mode, and the caller must pass p of the type that mode casts to;
 * any other type makes the cast throw ClassCastException.
 */
class MailListViewHandler(val listView: MailListView, val mode: Int) : Function1<Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p: Any?): Any? {
        when (mode) {
            0 -> {
                // A null state counts as non-zero, so it locks the drawer like any other non-zero
                // value.
                val state = p as Int?
                if (state != 0) {
                    val host = listView.fragment.getListHost()!!
                    // The drawer is left alone only on a tablet in landscape; everywhere else it
                    // is locked while the state is non-zero and unlocked at 0.
                    if (!host.isTabletMode || !host.isLandscapeMode()) {
                        host.setDrawerLocked(true)
                    }
                    // While the state is non-zero, pull-to-refresh is off and the list container
                    // is hidden from accessibility services; state 0 turns both back on.
                    listView.refreshLayout.isEnabled = false
                    ViewCompat.setImportantForAccessibility(
                        listView.fragment.binding!!.listContainer,
                        ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO
                    )
                } else {
                    val host = listView.fragment.getListHost()!!
                    if (!host.isTabletMode || !host.isLandscapeMode()) {
                        host.setDrawerLocked(false)
                    }
                    listView.refreshLayout.isEnabled = true
                    ViewCompat.setImportantForAccessibility(
                        listView.fragment.binding!!.listContainer,
                        ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_YES
                    )
                }
                listView.fragment.updateFab()
            }
            1 -> {
                listView.finishRefresh()
            }
            2 -> {
                // A copy of the shown list: mode 3 clears the view model's list before refilling
                // it, so handing over the list itself would leave it empty.
                return ArrayList(listView.viewModel.messageList)
            }
            3 -> {
                // Callers of mode 3 pass the new message list, which onListChanged copies into the
                // view model and the adapter.
                onListChanged(p as List<SMessage>)
            }
            4 -> {
                val event = p as SyncEvent?
                when (event) {
                    SyncEvent.SERVER_SYNC_DONE -> {
                        listView.adapter.showFooter = true
                    }
                    SyncEvent.LOCAL_SYNC_DONE -> {
                        listView.finishRefresh()
                    }
                    SyncEvent.TOOLBAR_LIST_DELETED -> {
                        Logger2.printLog(Log.VERBOSE, "MailListView", "[UISync] TOOLBAR_LIST_DELETED")

                        // Close the open read view of the deleted list
                        (listView.fragment.getListHost() as MailListActivity?)?.tableViewManager?.findReadFragment()?.finishWithResult(false, false)
                        // A payload that is an Int goes to refreshLocally, and any other payload
                        // or none gives 0; the true flag is the only difference from
                        // TOOLBAR_LIST_UPDATED below.
                        listView.fragment.mailListView.refreshLocally((event?.payload as? Int) ?: 0, true)
                    }
                    SyncEvent.TOOLBAR_LIST_UPDATED -> {
                        Logger2.printLog(Log.VERBOSE, "MailListView", "[UISync] TOOLBAR_LIST_UPDATED")
                        listView.fragment.mailListView.refreshLocally((event?.payload as? Int) ?: 0, false)
                    }
                    SyncEvent.SYNC_ERROR -> {
                        listView.finishRefresh()
                    }
                    else -> {
                    }
                }
            }
            5 -> {
                // p must be a non-null Activity. Only a MailListActivity is acted on: its intent
                // data is cleared and it opens the account's default folder, while any other
                // activity makes invoke return null.
                val activity = p as Activity
                (activity as? MailListActivity)?.intent?.data = null
                val listActivity = (activity as? MailListActivity) ?: return null
                val defaultFolder = listView.viewModel.account.settings.defaultFolder
                // A missing default folder throws here because of the non-null assertion.
                listActivity.goFolder(defaultFolder!!, false)
            }
            6 -> {
                val syncError = p as SyncError
                // Every sync error ends the refresh first, whatever its code.
                listView.finishRefresh()
                when (syncError.code) {
                    SyncResultCode.SYNC_NETWORK_ERROR_IMAP,
                    SyncResultCode.SYNC_NETWORK_ERROR -> {
                        // The cause chain is searched for a MessagingException whose message
                        // carries [ALERT]; only then does the server's own text go into the
                        // snackbar.
                        if (syncError.cause.anyCauseMatches { it is MessagingException && it.message?.contains("[ALERT]") == true }) {
                            // [ALERT]로 내려오는 메세지이면
                            // 스낵바에 링크 붙여주기
                            syncError.cause.findCause { it is MessagingException && it.message?.contains("[ALERT]") == true }?.localizedMessage?.let { localizedMessage ->
                                val originMsg = localizedMessage.substringAfter("[ALERT]")
                                val url = if (originMsg.contains("https://")) "https://" + originMsg.substringAfter("https://").substringBefore(" ")
                                else if (originMsg.contains("http://")) "http://" + originMsg.substringAfter("http://").substringBefore(" ")
                                else null
                                val title = "${listView.getStringById(R.string.sync_error_timeout)} ($originMsg)"
                                val buttonText = if (url != null) listView.baseActivity.getString(R.string.dialog_title_guide) else null
                                ActionDispatchHolder.dispatcher.showSnackbar(null, title, buttonText, MailNotifier.TYPE_CONFIRM, 1,
                                    ClickDispatcher(12, url, listView)
                                )
                            }
                        } else {
                            ActionDispatchHolder.dispatcher.showSnackbarSimple(listView.baseActivity, listView.getStringById(R.string.error_network), MailNotifier.TYPE_WARN)?.show()
                        }
                    }
                    SyncResultCode.SYNC_AUTH_ERROR,
                    SyncResultCode.SYNC_AUTH_ERROR_RESTRICED -> {
                        ActionDispatchHolder.dispatcher.showSnackbarSimple(listView.baseActivity, listView.getStringById(R.string.error_auth_account_simple_message), MailNotifier.TYPE_WARN)?.show()
                    }
                    SyncResultCode.SYNC_FOLDER_INVALID -> {
                        ActionDispatchHolder.dispatcher.showSnackbarSimple(listView.baseActivity, listView.getStringById(R.string.sync_error_invalid_folder), MailNotifier.TYPE_WARN)?.show()
                        // The mode 5 handler is handed to ensureActivity; mode 5 reads its
                        // argument as the activity and moves the list to the default folder.
                        listView.fragment.ensureActivity(MailListViewHandler(listView, 5))
                    }
                    SyncResultCode.SYNC_NOT_SUPPORT_COMMAND -> {
                        ActionDispatchHolder.dispatcher.showSnackbarSimple(listView.baseActivity, listView.getStringById(R.string.sync_error_not_supported_method), MailNotifier.TYPE_WARN)?.show()
                    }
                    // This code and the next two are only logged and show no snackbar.
                    SyncResultCode.SYNC_AUTH_ZERO_INTERVAL -> {
                        Logger2.debug("MailListView", "[UISync] zero interval error ignore")
                    }
                    SyncResultCode.SYNC_AUTH_ERROR_OF_ALREADY_INTEGRATED_ACCOUNT -> {
                        Logger2.debug("MailListView", "[UISync] SYNC_AUTH_ERROR_OF_ALREADY_INTEGRATED_ACCOUNT")
                    }
                    SyncResultCode.SYNC_AUTH_ERROR_OF_NEED_INTEGRATION_ACCOUNT -> {
                        Logger2.debug("MailListView", "[UISync] SYNC_AUTH_ERROR_OF_NEED_INTEGRATION_ACCOUNT")
                    }
                    else -> {
                        // Every other code offers a retry snackbar; its click refreshes the list
                        // again, as a pull-to-refresh does.
                        ActionDispatchHolder.dispatcher.showSnackbar(listView.baseActivity, listView.getStringById(R.string.error_temp),
                            listView.getStringById(R.string.list_sync_retry), MailNotifier.TYPE_WARN, -1,
                            DispatchingClickListener(listView, 20)
                        )
                    }
                }
            }
            7 -> {
                onListChanged(p as List<SMessage>)
            }
            else -> {
                // This branch covers every mode outside 0–7, and p must be a non-null SyncEvent.
                // Only a finished server sync and a sync error return true (the refresh is over).
                // Sync start shows the loading dialog but returns false.
                val status = p as SyncEvent
                return when (status) {
                    SyncEvent.SYNC_START -> {
                        LoadingDialog.show(listView.baseActivity)
                        false
                    }
                    SyncEvent.SERVER_SYNC_DONE,
                    SyncEvent.SYNC_ERROR -> {
                        true
                    }
                    else -> false
                }
            }
        }
        // Modes 0, 1, 3, 4, 6 and 7 reach this line, and so does mode 5 after it opens the default
        // folder.
        return Unit
    }

    /**
     * Applies a new message list to the view.
     * - mode 3: refreshes the message list, the views and the adapter
     * - other modes: updates the list mode and leaves selection mode
     */
    private fun onListChanged(list: List<SMessage>) {
        when (mode) {
            3 -> {
                // Closes the loading dialog that the SYNC_START branch of invoke opens.
                LoadingDialog.dismissSafely()
                Logger2.printLog(Log.VERBOSE, "MailListView", "refreshListDataAndView " + list.size)
                with(listView) {
                    val isListExist = list.isNotEmpty()
                    val errorLayout = errorLayout
                    val refreshLayout = refreshLayout

                    // The footer loading bar is hidden only when rows exist; an empty list leaves
                    // it as it was.
                    if (isListExist) {
                        // 목록이 표시되면서 하단 로딩바는 숨겨주기.
                        refreshLayout.visibility = View.VISIBLE
                        errorLayout.visibility = View.GONE
                        footerLoading.visibility = View.GONE
                    } else {
                        refreshLayout.visibility = View.GONE
                        errorLayout.visibility = View.VISIBLE
                    }

                    // The view model's list is cleared and refilled in place, so anyone holding
                    // that same list sees the new contents.
                    val messageList = viewModel.messageList
                    messageList.clear()
                    if (list.isNotEmpty()) {
                        messageList.addAll(list)
                    }

                    // Keep the scroll position while the adapter data is replaced
                    val recyclerView = adapter.fragment.binding!!.recyclerView
                    val layoutManager = recyclerView.layoutManager
                    // This is null when there is no layout manager, and then no state is restored
                    // afterwards.
                    val previousState = layoutManager?.onSaveInstanceState()

                    val items = adapter.buildItemList(messageList)
                    // The old list is a snapshot because the DiffResult keeps this callback and
                    // can ask it for change payloads during dispatchUpdatesTo, after adapter.items
                    // has already been replaced.
                    val diffResult = DiffUtil.calculateDiff(MessageDiffCallback(items, ArrayList(adapter.items)))

                    adapter.items.apply {
                        clear()
                        addAll(items)
                    }
                    // Dispatching after the swap means the adapter already holds the new rows at
                    // the positions the diff reports.
                    diffResult.dispatchUpdatesTo(adapter)

                    if (previousState != null) {
                        adapter.fragment.binding!!.recyclerView.layoutManager?.onRestoreInstanceState(previousState)
                    }

                    if (!hasMoreMessages()) {
                        finishRefresh()
                    }
                }
            }
            else -> {
                with(listView) {
                    if (list.isNotEmpty())
                        viewModel.apply {
                            // Here the list mode depends only on whether the list is empty; unlike
                            // mode 3, the messages are not copied into the view model.
                            currentListMode = 1
                        }
                    else
                        viewModel.apply {
                            currentListMode = 0
                        }

                    // The rows are drawn again with the selection left.
                    refreshList(false)
                }
            }
        }
    }
}
