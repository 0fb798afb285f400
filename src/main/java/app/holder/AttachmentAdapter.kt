/*
 * Binds a message's non-inline attachments into RecyclerView rows, showing either an image
 * thumbnail or a file tile with name, size and extension icon. Each row gets an
 * AttachmentClickListener in mode 0. All rows share one AttachmentDownloadListener of kind 0. When
 * a download completes or is canceled, that listener finds the row by attachment key and calls
 * notifyItemChanged, so the row is rebound from the downloader's current state. The chooser dialog
 * opened from a row is kept in dialog so the mode-1 listener can dismiss it.
 */
package app.holder

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.attachment.Attachment
import app.attachment.icon.AttachmentIcons
import app.dao.MessageDao
import app.dialog.AttachmentActionChooserDialog
import app.download.AttachmentDownloader
import app.download.DownloadRegistry
import app.download4.needsDownloadForAttachment
import app.folder.AppUtils
import app.ui.MailStringUtils
import app.mail.sync2.MailListObservedProperty
import app.view.animation.getThemeDrawableId
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import net.daum.android.mail.R
import net.daum.android.mail.databinding.ListAttachItemFileBinding
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

class AttachmentAdapter(val activity: FragmentActivity, val account: Account, _message: SMessage) :
    RecyclerView.Adapter<AttachmentViewHolder>() {
    /**
     * Read from the message passed to the constructor; findItemIndex in the shared listener looks
     * rows up by key in this list.
     */
    var items: List<Attachment> =
        MessageDao.instance.getNonInlineAttachments(activity, _message)
    private val messageDelegate = MailListObservedProperty(2, _message, this)
    var message: SMessage by messageDelegate

    /**
     * Kind 0 ties this listener to the adapter. It is registered for running downloads and passed
     * to silent downloads, so one instance serves every row.
     */
    val downloadListener = AttachmentDownloadListener(this, 0)

    var dialog: AttachmentActionChooserDialog? = null

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: AttachmentViewHolder, position: Int) {
        val item = items[position]
        val itemView = holder.itemView
        itemView.setTag(R.id.list_attachment_tag, item)
        itemView.setOnClickListener(AttachmentClickListener(this, item, 0))
        val isPreviewable = item.isPreviewable
        val context = activity
        val outlineImage = holder.attachOutlineImage
        val roundingImage = holder.attachRoundingImage
        val fileNameText = holder.fileNameText
        val fileLayout = holder.attachFileLayout
        val progress = holder.progressLayer
        val attachImage = holder.attachImage
        // Complete previewable files show a thumbnail and return early. Every branch sets all
        // views' visibility because holders are recycled.
        if (isPreviewable && AppUtils.isAttachmentComplete(context, item)) {
            fileLayout.visibility = View.GONE
            fileNameText.text = MailStringUtils.normalizeNfc(item.displayName)
            attachImage.visibility = View.VISIBLE
            // Setting the placeholder before Glide starts keeps a recycled row from briefly
            // showing the previous thumbnail.
            attachImage.setImageResource(getThemeDrawableId(context, R.drawable.blank_image))
            roundingImage.visibility = View.VISIBLE
            outlineImage.visibility = View.VISIBLE
            progress.visibility = View.GONE
            Glide.with(context)
                .load(item.getAttachDir(context))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(getThemeDrawableId(context, R.drawable.blank_image))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(attachImage)
            return
        }
        // A running download only gets the shared listener registered under item.key and a visible
        // progress layer; nothing new is started here.
        val isDownloading = AttachmentDownloader.sharedInstance.isDownloading(item)
        val listener = downloadListener
        if (isDownloading) {
            progress.visibility = View.VISIBLE
            DownloadRegistry.register(item.key, listener)
        } else {
            // Only isIncomingCinnamon accounts start a silent download at bind time, and only when
            // needsDownloadForAttachment returns true; other accounts show the tile with no
            // progress.
            if (account.isIncomingCinnamon) {
                if (needsDownloadForAttachment(context, item)) {
                    AttachmentDownloader.sharedInstance.silentDownloadAttachment(item, listener)
                    progress.visibility = View.VISIBLE
                } else {
                    progress.visibility = View.GONE
                }
            } else {
                progress.visibility = View.GONE
            }
        }
        attachImage.visibility = View.GONE
        roundingImage.visibility = View.GONE
        outlineImage.visibility = View.GONE
        fileLayout.visibility = View.VISIBLE
        fileLayout.setBackgroundResource(getThemeDrawableId(context, R.drawable.bg_thumbnail_l))
        fileNameText.text = MailStringUtils.normalizeNfc(item.displayName)
        val s = item.formattedSize
        holder.fileSizeText.text = s
        AttachmentIcons.setExtensionIcon(holder.attachIcon, item)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AttachmentViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val binding = ListAttachItemFileBinding.inflate(activity.layoutInflater, parent, false)
        return AttachmentViewHolder(binding)
    }
}
