/*
 * Runs one fixed ReadFragment action, chosen by the index given at construction, whenever invoked.
 * Indices 0 to 6 pick loading-view, load, scroll, snackbar or attachment actions; any other value
 * zooms via the toolbar.
 */
package mail.read

import android.util.Log
import android.view.View
import app.folder.AppUtils
import app.ui.Logger2
import net.daum.android.mail.R

class ReadFragmentTask(
    private val fragment: ReadFragment,
    private val caseIndex: Int
) : () -> Unit {
    override fun invoke() {
        runCase()
    }

    private fun runCase() {
        when (caseIndex) {
            0 -> fragment.binding.loadingView.setVisibility(View.GONE)
            // Throws if the view model is still null when the task runs.
            1 -> fragment.mailLoader.loadWithTracking(fragment, fragment.viewModel!!.message)
            2 -> {
                val scrollView = fragment.scrollView!!
                val countBottom = scrollView.atBottom
                Logger2.printLog(Log.VERBOSE, "ReadFragment", "${fragment.logPrefix} scrollToBottom isBottom=$countBottom")
                val child = scrollView.getChildAt(0)
                // Distance is child height minus the child's own scrollY; a 2000-pixel child at
                // scrollY 0 scrolls by 2000.
                val value = child.height - child.scrollY
                scrollView.scrollBy(0, value)
            }
            3 -> fragment.binding.loadingView.setVisibility(View.VISIBLE)
            4 -> fragment.showSnackbar(R.string.download_fail_downloading)
            5 -> fragment.createSnackbarRes(R.string.download_start_big_download)
            6 -> {
                Logger2.printLog(Log.INFO, "ReadFragment", fragment.logPrefix + " refreshAttachmentType")
                var newShowMode = fragment.attachmentView?.let { AppUtils.getAttachViewMode(it.viewContext) }
                fragment.attachmentView?.let {
                    // Attachments are redrawn only when a non-null mode differs from the current
                    // one.
                    if (newShowMode != it.showMode)
                        newShowMode?.let {
                            attachViewMode ->
                            fragment.attachmentView?.showAttachments(attachViewMode)}
                }
            }
            else -> fragment.zoomByToolbar()
        }
    }
}
