/*
 * Caches one thumbnail row's child views from a ThumbnailItemBinding, so
 * AttachmentThumbnailAdapter can bind and restyle them directly. The row view handed to
 * RecyclerView comes from MailUtils.attachLayoutView.
 */
package app.write.callbacks

import android.widget.ImageView
import android.widget.TextView
import app.ui.binding.ThumbnailItemBinding
import androidx.recyclerview.widget.RecyclerView
import app.mail.util2.MailUtils

class AttachmentThumbnailViewHolder(binding: ThumbnailItemBinding) : RecyclerView.ViewHolder(MailUtils.attachLayoutView(binding)) {
    val thumbnail: ImageView = binding.thumbnail
    val thumbnailBg: ImageView = binding.thumbnailBg
    val fileName: TextView = binding.fileName
    val fileSize: TextView = binding.fileSize
    val fileSizeBig: TextView = binding.fileSizeBig
    val fileTypeIcon: ImageView = binding.fileTypeIcon
    val deleteButton: ImageView = binding.deleteButton
}
