/*
 * Receives values delivered to the mail list header and routes them by clickListenerId. Id 1
 * treats the value as a Throwable and logs it, while 0 and any other id treat it as a list. For id
 * 0 the list drives the view model's list mode and either updates the header's selection or hides
 * the mail list; for other ids only the size is logged and the header title is refreshed from the
 * fragment's folder.
 */
package listener

import android.util.Log
import android.view.View
import unnamed.CommonUtils
import app.ui.Logger2
import net.daum.android.mail.list.view.MailListHeaderView

class MailListHeaderCallback(
    private val mailListHeaderView: MailListHeaderView,
    private val clickListenerId: Int
) : Function1<Any?, Unit> {
    override fun invoke(value: Any?) {
        when (this.clickListenerId) {
            0 -> {
                this.deliverList(value as List<*>)
            }
            1 -> {
                Logger2.error(mailListHeaderView.logTag, "MailListHeaderView#bindViewModel", value as Throwable)
            }
            else -> {
                this.deliverList(value as List<*>)
            }
        }
    }

    private fun deliverList(value: List<*>) {
        // An empty list forces mode 0, while a non-empty list moves mode 0 to 1 and leaves any
        // other mode alone.
        if (this.clickListenerId == 0) {
            val listViewModel = mailListHeaderView.viewModel
            if (value.isEmpty()) {
                listViewModel.currentListMode = 0
            } else {
                if (listViewModel.currentListMode == 0) {
                    listViewModel.currentListMode = 1
                }
            }
            if (value.isEmpty() && !mailListHeaderView.viewModel.isCurrentListMode()) {
                mailListHeaderView.mailListView.setVisibility(View.GONE)
                return
            }
            mailListHeaderView.updateSelection(value)
            return
        }

        val tag: String = mailListHeaderView.logTag
        CommonUtils.logWithIds("[HEADER] listDataDeliver    size  : ", value.size, Log.INFO, tag)
        mailListHeaderView.updateTitle(mailListHeaderView.listFragment.folder)
    }
}
