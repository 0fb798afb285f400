/*
 * Sets up the attachment RecyclerView from the read fragment's binding as a horizontal, fixed-size
 * list without nested scrolling, and tears the grid down again. Listeners read its adapter and
 * lastDownloadRequestAttachment: the click listener looks up tapped items through the adapter, and
 * the success listener compares finished downloads with the last requested attachment.
 */
package app.attachment.grid

import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import app.attachment.Attachment
import app.download.DownloadRegistry
import app.download4.ActionLambda
import app.ui.Logger
import app.view.animation.ensureActivity
import mail.read.ReadFragment
import mail.read.ReadViewModel
import net.daum.android.mail.common.view.InterceptDisallowRecyclerView

class GridAttachmentController(
    @JvmField val fragment: ReadFragment,
    @JvmField val viewModel: ReadViewModel
) {
    val recyclerView: InterceptDisallowRecyclerView
    @JvmField var adapter: GridAttachmentAdapter? = null
    /**
     * The attachment whose download was requested most recently. GridDownloadSuccessListener opens
     * a finished file only if it equals this one.
     */
    lateinit var lastDownloadRequestAttachment: Attachment

    init {
        val recyclerView = fragment.binding.readAttachment.attachmentGrid
        recyclerView.setHasFixedSize(true)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.layoutManager =
            LinearLayoutManager(fragment.activity, LinearLayoutManager.HORIZONTAL, false)
        fragment.ensureActivity { ActionLambda(recyclerView, 4).invoke(it) }
        this.recyclerView = recyclerView
    }

    /**
     * Returns at once if the list holds no GridAttachmentAdapter. Otherwise it stops all download
     * callbacks to the adapter before emptying its item list and maps.
     */
    fun hideGrid() {
        Logger.printLog(Log.INFO, "GridAttachmentView", "hide")
        val current = recyclerView.adapter as? GridAttachmentAdapter ?: return
        DownloadRegistry.unregisterAll(current)
        val itemList = current.itemList
        // The count is taken before clear, because the removal notice needs the old size.
        val itemCount = itemList.size
        itemList.clear()
        current.progressMap.clear()
        current.viewHolderMap.clear()
        current.notifyItemRangeRemoved(0, itemCount)
        current.itemClickListener = null
    }
}
