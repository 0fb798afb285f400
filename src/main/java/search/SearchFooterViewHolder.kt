/*
 * Holds the search list footer row and exposes its searchListWebBtn layout, which the adapter
 * wires to the activity's click handling.
 */
package search

import android.widget.LinearLayout

import app.mail.util2.MailUtils

import app.ui.binding.RelativeContainerBinding

import v4.BaseViewHolder

class SearchFooterViewHolder(binding: RelativeContainerBinding) : BaseViewHolder(MailUtils.attachLayoutView(binding)) {
    val searchListWebButton: LinearLayout = binding.searchListWebBtn
}
