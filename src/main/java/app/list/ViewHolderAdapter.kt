/*
 * Base list adapter that wraps the given list in an ObservableList and recycles rows through
 * ViewHolder objects stored in each row view's tag. getView reuses or creates a holder, sets its
 * position and calls bind. Subclasses therefore only supply createViewHolder and their holder's
 * bind.
 */
package app.list

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import app.callbacks.CallbackDispatcher
import app.queue2.ObservableList

abstract class ViewHolderAdapter(
    @JvmField val context: Context,
    innerList: List<Any?>,
) : BaseAdapter() {
    @Suppress("UNCHECKED_CAST")
    val dataSet: ObservableList = ObservableList(innerList as MutableList<Any?>, CallbackDispatcher(this, 17))

    override fun getCount(): Int = dataSet.list.size
    override fun getItem(position: Int): Any? = dataSet.list[position]
    override fun getItemId(position: Int): Long = position.toLong()

    abstract fun createViewHolder(parent: ViewGroup?): ViewHolder

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Reuse the holder stored in the recycled view's tag, or create a new one
        val holder = convertView?.tag as? ViewHolder ?: createViewHolder(parent).also {
            it.root.tag = it
        }
        holder.position = position
        holder.bind()
        return holder.root
    }
}
