/*
 * Binds an attachment's name, size and extension icon into a grid item and draws its download
 * progress over it. bindAttachment stores the attachment in boundAttachment. drawProgress later
 * reads that field to log the name and to mark the attachment downloaded when progress falls
 * outside 1..99. Text and icon are redrawn only when a different attachment is bound, while the
 * base class refreshes the position tags on every bind.
 */
package mail.attach.view

import android.util.Log
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.attachment.Attachment
import binding.AttachGridItemBinding
import com.github.rahatarmanahmed.cpv.CircularProgressView
import app.attachment.icon.AttachmentIcons
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.Account
import app.ui.DisplayUtils
import app.ui.FileUtils
import app.ui.Logger2
import app.ui.MailStringUtils
import app.mail.util2.MailUtils
import app.util2.ViewUtils

class FileAttachmentViewHolder(binding : AttachGridItemBinding, val account : Account) : AttachmentViewHolderBase(MailUtils.rootViewOf(binding)) {
    val displayNameView : TextView = binding.attachGridItemTxt
    val sizeView : TextView = binding.attachGridItemSize
    val fileTypeBgView : TextView = binding.attachGridItemFileTypeBg
    val progressLayer: LinearLayout = binding.progressLayer
    val progressView: CircularProgressView = binding.progress

    var boundAttachment : Attachment? = null

    /**
     * progress is truncated to an int percent. 0 gives a spinner, 1..99 shows the layer, and anything
     * else marks the attachment downloaded and hides it. For example, 0.6 gives a spinner, 45.5
     * gives determinate 45.5, and 100 or -3 hides the layer.
     */
    override fun drawProgress(progress: Float) {
        if (MailApplication.debugForceLog)
            Logger2.verbose("GridItemViewAction", "[downloader] drawProgress ${boundAttachment?.displayName} progress=$progress")
        with(progressView) {
            // toInt truncates toward zero, so -0.5 becomes 0 and shows the spinner just as 0.6
            // does.
            val percent = progress.toInt()
            if (percent == 0) {
                if (progressLayer.visibility != View.VISIBLE) {
                    progressLayer.visibility = View.VISIBLE
                }
                setIndeterminate(true)
            } else if (percent in 1..99) {
                if (progressLayer.visibility != View.VISIBLE) {
                    progressLayer.visibility = View.VISIBLE
                }
                // Within 1..99, values below 10 stay indeterminate, so 5.0 keeps spinning and 10.0
                // switches to a determinate ring; setProgress gets the raw float, not the
                // truncated percent.
                if (progress < 10) {
                    if (!isIndeterminate) {
                        setIndeterminate(true)
                    }
                } else {
                    if (isIndeterminate) {
                        setIndeterminate(false)
                    }
                    setProgress(progress)
                }
            } else {
                // hide progress layout
                boundAttachment?.downloaded = true
                progressLayer.visibility = View.GONE
            }
        }
    }

    override fun bindAttachment(positoin : Int, attachment: Attachment) {
        super.bindAttachment(positoin, attachment)
        // The check uses equals, so rebinding an equal attachment keeps the current text,
        // descriptions and icon; boundAttachment starts null, so the first bind always draws.
        if (boundAttachment != attachment) {
            boundAttachment = attachment
            if (MailApplication.debugForceLog)
                Logger2.printLog(Log.VERBOSE, "GridItemViewAction", "[downloader] draw info " + attachment.displayName)

            val displayName = attachment.displayName
            val txtView = displayNameView
            val szView = sizeView
            // The name is cut in the middle so it fits 124dp, converted to pixels and measured
            // with the name view's paint, which keeps both its start and its end visible.
            val txt = TextUtils.ellipsize(displayName, txtView.paint, DisplayUtils.dpToPxFloat(itemView.context, 124f), TextUtils.TruncateAt.MIDDLE)
            val size = MailStringUtils.getTemplateSpanned(itemView.context,
                R.string.read_attachment_size_no_brace_template, FileUtils.formatSizeForAccount(attachment.size, account))
            txtView.setText(txt)
            // The accessibility descriptions put a label before the shown, possibly ellipsized,
            // name and before the formatted size.
            txtView.contentDescription = itemView.context.getString(R.string.accessibility_read_attachment) + " " + txt
            szView.setText(size)
            szView.contentDescription = itemView.context.getString(R.string.accessibility_read_attachment_size) + " " + size
            AttachmentIcons.setExtensionIcon(fileTypeBgView, attachment)
        }
    }
}
