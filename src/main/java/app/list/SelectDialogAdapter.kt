/*
 * Supplies the rows of a single-choice dialog, showing each SelectItem's description with a
 * visible checkbox.
 */
package app.list

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import app.base.BaseActivity
import net.daum.android.mail.R

internal class SelectDialogAdapter(
        context: BaseActivity,
        private val items: List<SelectItem>,
        private val selectedValue: Any?
) : BaseAdapter() {
    private val context: Context

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var row: View? = convertView
        val holder: SelectItemHolder

        // A row is inflated only when no recycled view is passed in. The new holder stores itself
        // as the view's tag, and the else branch reads it back.
        if (convertView == null) {
            row = View.inflate(context, R.layout.setting_detail_list_row_new, null)
            holder = SelectItemHolder(row)
        } else {
            holder = convertView.tag as SelectItemHolder
        }

        holder.textView?.text = items[position].desc

        holder.checkBox?.apply {
            visibility = View.VISIBLE
        }


        // Set on every bind because a recycled row can keep the previous item's state. Uses ==, so
        // a null selectedValue ticks items whose value is null.
        holder.checkBox?.isChecked = items[position].value == selectedValue

        return holder.root
    }

    init {
        this.context = context
    }
}
