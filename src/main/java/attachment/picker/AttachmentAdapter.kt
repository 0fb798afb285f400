/*
 * Binds the view model's attachment list to picker rows. Each row shows the NFC-normalized name
 * and the formatted size joined to a long date taken from the file's modification time.
 * Previewable items get a Glide thumbnail; other items get the extension text over a generic icon.
 * onCreateViewHolder inflates the row, checks each required child view, and builds a binding. The
 * view holder receives the same list and result handler so row clicks can reach them. Both the
 * item count and binding read viewModel.attachments, which AttachmentLoader refills on the main
 * thread.
 */
package attachment.picker

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.folder.DateFormats
import app.folder.TimeZoneRefresher
import app.mail.util2.MailUtils
import app.settings.ThemeResolver
import app.ui.MailStringUtils
import app.ui.binding.FilePickerListItemBinding
import com.bumptech.glide.Glide
import java.io.File
import com.bumptech.glide.load.engine.DiskCacheStrategy
import net.daum.android.mail.R
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import v4.BaseViewHolder
import v4.BaseListAdapter
import androidx.viewbinding.ViewBindings

class AttachmentAdapter(val viewModel: AttachmentViewModel, val listener: AttachmentResultHandler) :
    BaseListAdapter() {
    override fun getItemCount(): Int {
        return viewModel.attachments.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val viewHolder = holder as AttachmentViewHolder
        // Position is stored before the item lookup, so the holder records the latest position
        // even when the lookup below returns early.
        viewHolder.position = position

        // getOrNull returns early when position lies past the end of the list, for example right
        // after the list was cleared, so the row keeps whatever it showed before instead of
        // throwing.
        val item = viewModel.attachments.getOrNull(position) ?: return
        viewHolder.titleView.text = MailStringUtils.normalizeNfc(item.displayName)

        val description = item.formattedSize
        // The date comes from the file system, not from the mail; when the path names no existing
        // file, File.lastModified returns 0L, and that value is formatted like any other.
        val lastModified = File(item.getAttachDir(holder.itemView.context).orEmpty()).lastModified()
        // The row text joins the two parts with a comma, for example a size text of "1.2 MB" gives
        // "1.2 MB, " followed by the formatted date.
        val day = "$description, ${DateFormats.formatLocked(DateFormats.longDateFormat, TimeZoneRefresher(4), lastModified)}"
        viewHolder.dayView.text = day

        // INVISIBLE rather than GONE keeps the label's space in the layout, so the row lines up
        // the same whether or not a thumbnail is shown.
        viewHolder.extView.visibility = if (item.isPreviewable) View.INVISIBLE else View.VISIBLE
        if (item.isPreviewable) {
            // Glide loads from the attachment location and caches both source and transformed
            // results on disk. It shows the theme-resolved blank image until loading ends, then
            // cross-fades to the thumbnail.
            Glide.with(holder.itemView.context)
                .load(item.getAttachDir(holder.itemView.context))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(
                    ThemeResolver.instance
                        .resolveDrawableRes(holder.itemView.context, R.drawable.blank_image)
                )
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(viewHolder.iconView)
        } else {
            viewHolder.extView.text = item.extension
            // Holders are recycled, so setting the generic icon here also replaces a thumbnail
            // that an earlier bind may have placed in the same view.
            viewHolder.iconView.setImageResource(R.drawable.icon_attachf)
        }
    }

    override fun onCreateViewHolder(parent: RecyclerView, viewType: Int): BaseViewHolder {
        val inflater = MailUtils.getLayoutInflater(parent.context)
        val view = inflater.inflate(R.layout.file_picker_list_item, parent, false)
        // Looks up each child view in turn; the id of the first missing one is reported
        var missingId = R.id.day
        val dayView = ViewBindings.findChildViewById<TextView>(view, R.id.day)
        if (dayView != null) {
            missingId = R.id.ext
            val extView = ViewBindings.findChildViewById<TextView>(view, R.id.ext)
            if (extView != null) {
                missingId = R.id.icon
                val iconView = ViewBindings.findChildViewById<ImageView>(view, R.id.icon)
                if (iconView != null) {
                    missingId = R.id.image_layer
                    if (ViewBindings.findChildViewById<FrameLayout>(view, R.id.image_layer) != null) {
                        missingId = R.id.picker_divider
                        if (ViewBindings.findChildViewById<View>(view, R.id.picker_divider) != null) {
                            missingId = R.id.title
                            val titleView = ViewBindings.findChildViewById<TextView>(view, R.id.title)
                            if (titleView != null) {
                                // The inflated root is cast to RelativeLayout, so the layout's
                                // root must be that type or this throws ClassCastException.
                                val binding = FilePickerListItemBinding(
                                    view as RelativeLayout,
                                    dayView,
                                    extView,
                                    iconView,
                                    titleView
                                )
                                // The holder is given the view model's list reference itself, the
                                // same one getItemCount and onBindViewHolder read.
                                return AttachmentViewHolder(binding, viewModel.attachments, listener)
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup failed; missingId then holds the first missing id, e.g. if
        // day and ext are found but icon is not, the message names the icon's resource.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }
}
