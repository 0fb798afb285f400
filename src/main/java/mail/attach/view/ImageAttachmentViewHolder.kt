/*
 * Binds an image attachment into a grid item: it draws the ellipsized name and the formatted size
 * as the file holder does, then loads a thumbnail with Glide from the attachment's local file.
 * Unlike the file holder, it redraws on every bind. It resets the thumbnail to the themed blank
 * image and hides the shadow, and ImageLoadListener makes the shadow visible again when the load
 * ends.
 */
package mail.attach.view

import android.text.TextUtils
import app.settings.ThemeResolver
import android.widget.ImageView
import android.widget.TextView
import app.attachment.Attachment
import binding.AttachGridImageItemBinding
import com.bumptech.glide.Glide
import app.ui.FileUris
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import java.io.File
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.Account
import app.ui.DisplayUtils
import app.ui.FileUtils
import app.ui.MailStringUtils
import app.mail.util2.MailUtils
import app.util2.ViewUtils

class ImageAttachmentViewHolder(binding : AttachGridImageItemBinding, val account : Account) : AttachmentViewHolderBase(MailUtils.rootViewOf(binding)) {
    val nameView: TextView = binding.attachGridItemTxt
    val sizeView: TextView = binding.attachGridItemSize
    val thumbnailView : ImageView = binding.attachGridItemImg
    val shadowView : ImageView = binding.attachGridItemShadow

    override fun bindAttachment(positoin : Int, attachment: Attachment) {
        super.bindAttachment(positoin, attachment)
        val displayName = attachment.displayName
        val txtView = nameView
        val szView = sizeView
        val txt = TextUtils.ellipsize(displayName, txtView.paint, DisplayUtils.dpToPxFloat(itemView.context, 124f), TextUtils.TruncateAt.MIDDLE)
        val size = MailStringUtils.getTemplateSpanned(itemView.context,
            R.string.read_attachment_size_no_brace_template, FileUtils.formatSizeForAccount(attachment.size, account))
        txtView.setText(txt)
        txtView.contentDescription = itemView.context.getString(R.string.accessibility_read_attachment) + " " + txt
        szView.setText(size)
        szView.contentDescription = itemView.context.getString(R.string.accessibility_read_attachment_size) + " " + size

        val blankImageId = ThemeResolver.instance.resolveDrawableRes(itemView.context, R.drawable.blank_image)

        val defaultImgView = thumbnailView
        defaultImgView.setImageResource(blankImageId)
        // Alpha 0 keeps the shadow off while only the blank image is showing; the listener passed
        // to Glide below sets it back to 1.
        shadowView.setAlpha(0.0f)

        // The source is a file URI built from the attachment's attach directory path, with
        // AUTOMATIC disk caching and a cross-fade; the same themed blank drawable serves as the
        // placeholder while loading.
        Glide.with(itemView)
            .load(FileUris.getFileUri(itemView.context, File(attachment.getAttachDir(itemView.context))))
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .placeholder(ThemeResolver.instance.resolveDrawableRes(itemView.context, R.drawable.blank_image))
            .transition(DrawableTransitionOptions.withCrossFade())
            .listener(ImageLoadListener(this))
            .into(defaultImgView)
    }
}
