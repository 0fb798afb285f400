/*
 * Recycler view holder that keeps the views of an attachment item from its binding. These are an
 * image with rounding and outline overlays, a file layout with an icon, name and size text, and a
 * progress layer. Every reference is read once when the holder is built.
 */
package app.holder

import androidx.recyclerview.widget.RecyclerView.ViewHolder
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.mail.util2.MailUtils
import net.daum.android.mail.databinding.ListAttachItemFileBinding

class AttachmentViewHolder(binding: ListAttachItemFileBinding) : ViewHolder(MailUtils.getRootView(binding)) {
    val attachImage: ImageView = binding.attachLayoutImage
    val attachRoundingImage: ImageView = binding.attachLayoutImageRounding
    val attachOutlineImage: ImageView = binding.attachLayoutImageOutline
    val attachFileLayout: RelativeLayout = binding.attachLayoutFile
    val attachIcon: ImageView = binding.attachIcon
    val fileNameText: TextView = binding.listAttachFileName
    val fileSizeText: TextView = binding.listAttachFileSize
    val progressLayer: RelativeLayout = binding.progressLayer
}
