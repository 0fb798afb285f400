/*
 * Flags mail bodies that use vh height units. acceptsKey regex-matches "height:" followed by
 * digits and "vh" in the raw body. accepts leaves the document untouched, sets the view model's
 * loading flag and shows a toast when forced debug logging is on.
 */
package app.filter

import android.util.Log
import app.ui.Logger2
import mail.sync4.MailHelper
import net.daum.android.mail.MailApplication
import read.pager.BaseReadViewModel
import org.jsoup.nodes.Document

class DetectVhFilter(val viewModel: BaseReadViewModel) : FilterRule {

    override fun accepts(document: Document): Boolean {
        if (MailApplication.debugForceLog) {
            MailHelper.makeToast("Filter_DetectVhFilter mail has vh unit").show()
        }
        Logger2.printLog(Log.DEBUG, label, "vh filter applied")
        viewModel.loading = true
        // Returns false because the document is not modified.
        return false
    }

    override fun acceptsKey(body: String): Boolean {
        return Regex("height:\\s*\\d+vh").containsMatchIn(body)
    }

    override fun rejects(document: Document): Boolean {
        return false
    }

    override fun getLabel(): String =
            "Filter_DetectVhFilter"
}
