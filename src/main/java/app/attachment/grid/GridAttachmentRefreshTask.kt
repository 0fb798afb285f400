/*
 * Rebuilds the adapter's item list from the loader's visible attachments. First, each attachment
 * that still needs a download is fetched silently, with the adapter as callback. Then itemList
 * becomes a spacer, the attachments in order and another spacer, and the adapter is told that all
 * data changed. For example, three attachments give five items.
 */
package app.attachment.grid

import app.download.AttachmentDownloader
import app.download4.needsDownloadForAttachment


class GridAttachmentRefreshTask(private val adapter: GridAttachmentAdapter) : Runnable {
    private val prefetch = true

    override fun run() {
        if (prefetch) {
            for (attachment in adapter.attachments.visibleAttachments) {
                if (needsDownloadForAttachment(
                        adapter.fragment.activity,
                        attachment
                    )
                ) {
                    AttachmentDownloader.getInstance()
                        .silentDownloadAttachment(attachment, adapter)
                }
            }
        }
        val itemList = adapter.itemList
        itemList.clear()
        itemList.add(GridAttachmentItem(null))
        val attachments = adapter.attachments.visibleAttachments
        val gridItems = ArrayList<GridAttachmentItem>(attachments.size)
        for (attachment in attachments) {
            gridItems.add(GridAttachmentItem(attachment))
        }
        itemList.addAll(gridItems)
        itemList.add(GridAttachmentItem(null))
        // A full refresh is needed because the whole list is replaced.
        adapter.notifyDataSetChanged()
    }
}
