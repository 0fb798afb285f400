package fromview

import app.mail.ui2.PagingViewModel

/**
 * Refresh of the sender screen, by kind. Kind 0 reloads the paged message list the screen shows
 * (a mail of the sender was added, moved or changed).
 */
class FromViewRefreshAction(private val viewModel: PagingViewModel, private val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            0 -> viewModel.session?.refresh()
        }
    }
}
