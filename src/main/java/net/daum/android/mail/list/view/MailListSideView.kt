package net.daum.android.mail.list.view

import androidx.drawerlayout.widget.DrawerLayout
import app.callbacks.CallbackDispatcher
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import listener.ErrorHandler
import net.daum.android.mail.common.base.arch.mvvm.BaseView
import net.daum.android.mail.list.BaseMessageListFragment
import net.daum.android.mail.list.MailListActivity
import net.daum.android.mail.list.MailListViewModel

/**
 * The list screen's side menu drawer: it is locked closed while the list is in a selection mode
 * (list mode other than 0) and unlocked again in the plain list mode.
 */
class MailListSideView(
    override val fragment: BaseMessageListFragment,
    val viewModel: MailListViewModel,
) : BaseView(fragment) {
    /** The activity's drawer; null when the list is hosted by another activity. */
    val drawerLayout: DrawerLayout? = (fragment.activity as? MailListActivity)?.binding?.drawerLayout

    override fun bindViewModel() {
    }

    override fun onEvent(disposables: CompositeDisposable) {
        // loadStateSubject carries every change of currentListMode; kind 20 sets the lock mode.
        val lockMode = CallbackDispatcher(this, 20)
        disposables.add(
            viewModel.loadStateSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe({ lockMode(it) }, { ErrorHandler.sideViewError(it) })
        )
    }
}
