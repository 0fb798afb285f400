package v4

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Base of the app's RecyclerView adapters over [BaseViewHolder] rows. Subclasses create their rows
 * from the RecyclerView that hosts them.
 */
abstract class BaseListAdapter : RecyclerView.Adapter<BaseViewHolder>() {

    abstract fun onCreateViewHolder(parent: RecyclerView, viewType: Int): BaseViewHolder

    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        onCreateViewHolder(parent as RecyclerView, viewType)

    /** Rows keep their ids across updates (see getItemId of the subclasses). */
    fun enableStableIds() {
        setHasStableIds(true)
    }
}
