package app.attachment.grid

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Holder of the blank spacer row at both ends of the attachment grid; it shows nothing.
 */
class GridAttachmentBlankHolder(view: View) : RecyclerView.ViewHolder(view)
