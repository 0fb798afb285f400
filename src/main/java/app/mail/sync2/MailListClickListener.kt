/*
 * Click listener for the message list fragment. Type 0 opens system notification settings on any
 * click. Other types dispatch on the view id to refresh, open the side drawer, open search, enter
 * edit mode or scroll to the top. Most of these actions then send a named event through the task
 * manager.
 */
package app.mail.sync2

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.core.view.GravityCompat
import app.folder.ActivityResultCallback
import app.folder.AppUtils
import app.folder.FunctionAdapter
import kotlin.jvm.internal.Ref
import listener.MailListViewHandler
import mail.sync4.MailHelper
import net.daum.android.mail.R
import app.base.BaseAppCompatActivity
import net.daum.android.mail.list.BaseMessageListFragment
import net.daum.android.mail.search.SearchActivity
import io.reactivex.internal.functions.Functions
import io.reactivex.internal.observers.LambdaObserver
import io.reactivex.disposables.Disposable

class MailListClickListener(
    val fragment: BaseMessageListFragment,
    val type: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (type) {
            0 -> {
                // The cast throws if the fragment has no activity.
                val ctx = fragment.activity as Activity
                AppUtils.openSystemNotificationSettings(ctx)
            }
            else -> {
                when (view.id) {
                    R.id.message_list_refresh -> {
                        val mailListView = fragment.mailListView
                        val callback = MailListViewHandler(mailListView, 8)
                        val viewModel = mailListView.viewModel
                        // Holds the subscription so the result callback can reach it
                        val disposableRef = Ref.ObjectRef<Any?>()
                        val source = viewModel.syncRequests.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        // Each emitted value passes through FunctionAdapter into
                        // RefreshResultCallback, which holds the shared ref. Errors use RxJava's
                        // missing-handler default.
                        val observer = LambdaObserver(FunctionAdapter(28, RefreshResultCallback(disposableRef, callback)), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer<Disposable>())
                        source.subscribe(observer)
                        // The observer is its own Disposable. It is stored before the sync below
                        // starts, so the callback can reach it when results arrive on the main
                        // thread.
                        disposableRef.element = observer
                        val listFragment = mailListView.fragment
                        mailListView.viewModel.syncAllMessages(listFragment, listFragment.folder, 0, 20, false)
                        val activity = fragment.activity
                        val taskManager = MailHelper.getTaskManager()
                        taskManager.sendEvent(activity, "목록_새로고침")
                    }
                    R.id.menu_btn -> {
                        val sideView = fragment.sideView
                        // `!= true` treats a missing drawer layout as closed, but the `?.` call
                        // then skips openDrawer.
                        if (sideView.drawerLayout?.isDrawerOpen(GravityCompat.START) != true) {
                            sideView.drawerLayout?.openDrawer(GravityCompat.START)
                        }
                    }
                    R.id.search_btn -> {
                        val ctx = fragment.activity as BaseAppCompatActivity
                        val intent = Intent(ctx.applicationContext, SearchActivity::class.java)
                        // These flags reuse an existing SearchActivity on the back stack instead
                        // of stacking a new one. The result goes to ActivityResultCallback type 1.
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                        ctx.launchForResult(intent, ActivityResultCallback(ctx, 1))
                        val activity = fragment.activity
                        val taskManager = MailHelper.getTaskManager()
                        taskManager.sendEvent(activity, "검색_버튼")
                    }
                    R.id.edit_btn -> {
                        // An empty list shows a snackbar and returns before the mode changes or
                        // any event is sent.
                        if (fragment.viewModel.messageList.isEmpty()) {
                            fragment.showSnackbar(R.string.nodata_mail)
                            return
                        }
                        fragment.viewModel.currentListMode = 2
                        fragment.mailListView.refreshList(false)
                        // Header selection is reset to an empty list after the list redraws in the
                        // new mode.
                        fragment.headerView.updateSelection(ArrayList<Any?>())
                        val activity = fragment.activity
                        val taskManager = MailHelper.getTaskManager()
                        taskManager.sendEvent(activity, "목록_편집_진입", mapOf("편집진입" to "툴바"))
                    }
                    R.id.list_top -> {
                        fragment.mailListView.messageListView.scrollToPosition(0)
                        // The scroll-to-top control hides itself after jumping to the first row.
                        view.visibility = View.GONE
                        val activity = fragment.activity
                        val taskManager = MailHelper.getTaskManager()
                        taskManager.sendEvent(activity, "맨위로_버튼")
                    }
                }
            }
        }
    }

}
