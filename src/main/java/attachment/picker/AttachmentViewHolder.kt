package attachment.picker

import app.accounts.ClickActionHandler
import app.mail.util2.MailUtils
import app.ui.binding.FilePickerListItemBinding
import attachment2.Attachment
import v4.BaseViewHolder

class AttachmentViewHolder(
    binding: FilePickerListItemBinding,
    data: ArrayList<Attachment>,
    listener: AttachmentResultHandler,
) : BaseViewHolder(MailUtils.attachLayoutView(binding)) {
    val titleView = binding.title
    val iconView = binding.icon
    val dayView = binding.day
    val extView = binding.ext
    /**
     * The adapter overwrites this on every bind. Its JVM accessors are renamed, as the final
     * RecyclerView.ViewHolder.getPosition() already holds the plain getter name.
     */
    @get:JvmName("getBoundPosition")
    @set:JvmName("setBoundPosition")
    var position: Int = 0

    init {
        MailUtils.applyBold(extView, true)
        // The handler receives the shared list, so it reads the current contents at click time.
        itemView.setOnClickListener(ClickActionHandler(listener, this, data, 5))
    }

    companion object {
        const val ZERO = 0
    }
}
