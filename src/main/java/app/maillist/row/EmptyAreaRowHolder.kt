/*
 * Row holder that wraps a message-list binding and exposes its nested DetectEmptyAreaRecyclerView,
 * set to fixed size with nested scrolling off.
 */
package app.maillist.row

import app.ui.binding.MessageListBinding
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.legacy.widget.DetectEmptyAreaRecyclerView
import app.mail.util2.MailUtils

class EmptyAreaRowHolder(
    val binding: MessageListBinding,
    folder: SFolder
) : MessageRowHolder(MailUtils.attachLayoutView(binding), folder) {

    /**
     * The getter runs this setup on every read, so each access reapplies the same two settings.
     */
    val recyclerView: DetectEmptyAreaRecyclerView
        get() {
            val recyclerView: DetectEmptyAreaRecyclerView = binding.recyclerView
            recyclerView.setHasFixedSize(true)
            recyclerView.setNestedScrollingEnabled(false)
            return recyclerView
        }

}
