package v4

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Base of the app's list row holders (search results, picked attachments, login rows).
 */
abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
