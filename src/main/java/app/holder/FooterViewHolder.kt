/*
 * Recycler view holder for a list footer. It keeps only the footer's linear layout from the
 * binding, read once when the holder is built.
 */
package app.holder

import androidx.recyclerview.widget.RecyclerView.ViewHolder
import android.widget.LinearLayout
import app.mail.util2.MailUtils
import app.ui.binding.DualLayoutBinding

class FooterViewHolder(binding: DualLayoutBinding) : ViewHolder(MailUtils.getRootView(binding)) {
    val footerLayout: LinearLayout = binding.listFooterLayout
}
