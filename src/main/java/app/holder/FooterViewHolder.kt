package app.holder

import adapter.BaseViewHolder
import android.widget.LinearLayout
import app.mail.util2.MailUtils
import app.ui.binding.DualLayoutBinding

/**
 * Holds only the footer layout from the dual-layout binding.
 */
class FooterViewHolder(binding: DualLayoutBinding) : BaseViewHolder(MailUtils.getRootView(binding)) {
    val footerLayout: LinearLayout = binding.listFooterLayout
}
