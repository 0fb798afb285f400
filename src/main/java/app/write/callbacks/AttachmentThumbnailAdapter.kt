/*
 * Feeds a horizontal attachment strip in which position 0 is a leading spacer, the last position
 * is a trailing spacer, and each position in between shows items[position - 1]. onCreateViewHolder
 * builds the spacers as square ImageViews. For item rows it inflates the thumbnail layout and
 * saves each row's own background, visibility and text colors as view tags. onBindViewHolder fills
 * in the name, size and icon. It then either loads an image path through Glide and restores those
 * saved styles, or clears the image and applies a flat theme style. Deletion is handed to
 * AttachmentRemoveClickListener, which receives the item index and this adapter.
 */
package app.write.callbacks

import android.util.Log
import mail.attachment.AttachmentItemCreator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ThumbnailItemBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import app.ui.DisplayUtils
import app.ui.FileUtils
import app.ui.Logger2
import app.attachment.icon.AttachmentIcons
import app.folder.AppUtils
import mail.attachment.AttachUiType
import net.daum.android.mail.R
import net.daum.android.mail.write.WriteActivity
import net.daum.android.mail.write.model.AttachmentItem
import app.write.attach.ThumbnailClickListener
import app.view.animation.getThemeColor
import app.view.animation.getThemeDrawableId
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBindings
import app.attachment.grid.GridAttachmentBlankHolder

class AttachmentThumbnailAdapter(_context: WriteActivity, _itemList: List<AttachmentItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var clickListener: ThumbnailClickListener? = null
    val logTag: String = "WriteAttachmentThumbnailHorizontalAdapter"
    val context: Context = _context
    /**
     * getItemCount reads this list on every call, so after it is reassigned the RecyclerView needs
     * a notify call to pick up the new count.
     */
    var items = _itemList
    /**
     * The leading spacer uses the literal view type 0 in both getItemViewType and
     * onCreateViewHolder, so these two values must stay different from 0 and from each other.
     */
    val footerViewType = 1
    val itemViewType = 5

    /**
     * Two extra positions hold the spacers, so an empty list still gives 2 rows and shows just the
     * two spacers.
     */
    override fun getItemCount(): Int {
        return items.size + 2
    }

    /**
     * With 3 items there are positions 0 to 4: position 0 gives 0, position 4 (items.size + 1)
     * gives footerViewType, and positions 1 to 3 give itemViewType.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return 0
        } else if (position == items.size + 1) {
            return footerViewType
        }
        return itemViewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Spacer holders have nothing to bind, so only thumbnail rows reach this block.
        if (holder is AttachmentThumbnailViewHolder) {
            // Shifts past the leading spacer; position 1 maps to items[0].
            val itemIndex = position - 1
            val itemModel = items[itemIndex]
            val size = FileUtils.formatSize(itemModel.size)

            // TEXT_VIEW: set file name
            val fileNm = itemModel.name
            holder.fileName.text = fileNm

            // BTN: delete
            holder.deleteButton.setOnClickListener(AttachmentRemoveClickListener(itemIndex, this, itemModel))

            // TEXT_VIEW: set file size
            holder.fileSize.text = if (itemModel.isBig) size + ", " else {
                if (itemModel.size < 0) context.getString(R.string.error_unknown) else size
            }
            holder.fileSizeBig.visibility = if (itemModel.isBig) View.VISIBLE else View.GONE

            // IMG_VIEW: file type icon
            holder.fileTypeIcon.visibility = if (AppUtils.isImageFileName(fileNm)) View.GONE else View.VISIBLE
            AttachmentIcons.setAttachmentIcon(holder.fileTypeIcon, itemModel)

            Logger2.printLog(
                Log.INFO, logTag,
                "[onBindViewHolder] name : " + fileNm + ", path : " + itemModel.path + ", uri : " + itemModel.path
            )

            // A cached thumbnail path (the item's label) wins. Otherwise only image files get a
            // path. A local attachment uses its own path. A forwarded one resolves its attachment
            // URI to a directory and caches it, so later binds skip the parse.
            var photoPath: String? = itemModel.label
            if (photoPath == null) {
                if (AppUtils.isImageFileName(fileNm)) {
                    if (itemModel.type != AttachUiType.ATTACH_UI_TYPE_FORWARD) {
                        photoPath = itemModel.path
                    } else {
                        val attachItem = AttachmentItemCreator.parseAttachmentUri(
                            context,
                            itemModel.path
                        )
                        // When parsing fails, no label is cached, so the row gets the plain style
                        // and the parse is tried again on the next bind.
                        if (attachItem != null) {
                            photoPath = attachItem.second.getAttachDir(context)
                            itemModel.label = photoPath
                        }
                    }
                }
            }
            if (photoPath != null) {
                // Failed loads fall back to the theme's blank image, and DiskCacheStrategy.ALL
                // keeps both the original and the resized image on disk.
                Glide.with(context)
                    .load(photoPath)
                    .error(getThemeDrawableId(context, R.drawable.blank_image))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.thumbnail)
                // Restores the layout's own styling in case this row was recycled from a
                // non-image attachment.
                holder.thumbnail.background = holder.thumbnail.getTag(R.id.thumbnail) as Drawable?
                holder.thumbnailBg.visibility = holder.thumbnailBg.getTag(R.id.thumbnail_bg) as Int
                holder.fileName.setTextColor(holder.fileName.getTag(R.id.file_name) as ColorStateList)
                holder.fileSize.setTextColor(holder.fileSize.getTag(R.id.file_size) as ColorStateList)
            } else {
                // Clears any bitmap left from a recycled row so an old thumbnail cannot show
                // through the flat background.
                holder.thumbnail.setImageBitmap(null)
                holder.thumbnail.setBackgroundColor(
                    getThemeColor(
                        context,
                        R.color.write_attach_thumbnail_bg
                    )
                )
                holder.thumbnailBg.visibility = View.GONE
                holder.fileName.setTextColor(getThemeColor(context, R.color.mail_text_normal))
                holder.fileSize.setTextColor(-0x5f5f60)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                // The leading spacer is 16dp and the trailing spacer is 11.5dp; both are square.
                createSpacerViewHolder(16.0f)
            }
            footerViewType -> {
                createSpacerViewHolder(11.5f)
            }
            else -> {
                // Inflated without attaching, so the RecyclerView adds the view itself.
                val v = LayoutInflater.from(context).inflate(R.layout.write_attach_thumbnail_item, parent, false)
                // Look up every child view of the item layout; the first missing one is reported
                var missingId = R.id.delete_button
                val deleteButton = ViewBindings.findChildViewById<View>(v, R.id.delete_button) as ImageView?
                if (deleteButton != null) {
                    missingId = R.id.file_name
                    val fileName = ViewBindings.findChildViewById<View>(v, R.id.file_name) as TextView?
                    if (fileName != null) {
                        missingId = R.id.file_size
                        val fileSize = ViewBindings.findChildViewById<View>(v, R.id.file_size) as TextView?
                        if (fileSize != null) {
                            missingId = R.id.file_size_big
                            val fileSizeBig = ViewBindings.findChildViewById<View>(v, R.id.file_size_big) as TextView?
                            if (fileSizeBig != null) {
                                missingId = R.id.file_type_icon
                                val fileTypeIcon = ViewBindings.findChildViewById<View>(v, R.id.file_type_icon) as ImageView?
                                if (fileTypeIcon != null) {
                                    missingId = R.id.thumbnail
                                    val thumbnail = ViewBindings.findChildViewById<View>(v, R.id.thumbnail) as ImageView?
                                    if (thumbnail != null) {
                                        missingId = R.id.thumbnail_bg
                                        val thumbnailBg = ViewBindings.findChildViewById<View>(v, R.id.thumbnail_bg) as ImageView?
                                        if (thumbnailBg != null) {
                                            missingId = R.id.thumbnail_bg_gradation
                                            // The gradation and default views are only checked for
                                            // presence; they are not kept in the binding.
                                            if ((ViewBindings.findChildViewById<View>(v, R.id.thumbnail_bg_gradation) as ImageView?) != null) {
                                                missingId = R.id.thumbnail_default
                                                if ((ViewBindings.findChildViewById<View>(v, R.id.thumbnail_default) as ImageView?) != null) {
                                                    // Saves the layout's original styling before any
                                                    // bind changes it; onBindViewHolder reads these tags
                                                    // back when restoring an image row.
                                                    thumbnail.setTag(R.id.thumbnail, thumbnail.background)
                                                    thumbnailBg.setTag(R.id.thumbnail_bg, thumbnailBg.visibility)
                                                    fileName.setTag(R.id.file_name, fileName.textColors)
                                                    fileSize.setTag(R.id.file_size, fileSize.textColors)
                                                    val binding = ThumbnailItemBinding(
                                                        v as FrameLayout, deleteButton, fileName, fileSize,
                                                        fileSizeBig, fileTypeIcon, thumbnail, thumbnailBg
                                                    )
                                                    return AttachmentThumbnailViewHolder(binding)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                throw NullPointerException("Missing required view with ID: " + v.resources.getResourceName(missingId))
            }
        }
    }

    /**
     * Returns a holder whose view is a blank square ImageView, with each side converted from dp to
     * pixels by DisplayUtils.dpToPx.
     */
    fun createSpacerViewHolder(_dp: Float): GridAttachmentBlankHolder {
        val spacerSize = DisplayUtils.dpToPx(context, _dp)
        val view = ImageView(context)
        view.layoutParams = RecyclerView.LayoutParams(spacerSize, spacerSize)
        val vh = GridAttachmentBlankHolder(view)
        return vh
    }
}
