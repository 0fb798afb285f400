/*
 * Adapter for a single-choice list of text items, where selectedPosition marks the checked row and
 * -1 means none is checked. The secondary constructor accepts a String array, and
 * SingleChoiceViewHolder binds each row.
 */
package app.list

import android.content.Context
import android.view.ViewGroup
import net.daum.android.mail.R
import android.view.LayoutInflater

class SingleChoiceAdapter(context: Context, items: List<Any?>) : ViewHolderAdapter(context, items.toMutableList()) {
    var selectedPosition: Int = -1
    constructor(context: Context, items: Array<String>) : this(context, items.toList())

    override fun createViewHolder(parent: ViewGroup?): ViewHolder = SingleChoiceViewHolder(this, LayoutInflater.from(context).inflate(R.layout.setting_detail_list_row_new, parent, false))
}
