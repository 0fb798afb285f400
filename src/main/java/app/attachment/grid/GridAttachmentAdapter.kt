/*
 * Displays a message's attachments in a horizontal list with a blank spacer item at each end, and
 * tracks download progress for each attachment key. GridAttachmentRefreshTask fills itemList.
 * onCreateViewHolder picks a holder from the view type, and onBindViewHolder registers the adapter
 * with DownloadRegistry for file attachments that are not yet complete. The download callbacks
 * then feed updateProgress, which either redraws the bound holder or asks RecyclerView to rebind
 * the item. GridAttachmentController.hideGrid empties itemList, progressMap and viewHolderMap
 * together.
 */
package app.attachment.grid

import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.recyclerview.widget.RecyclerView
import app.download.AttachmentDownloader
import app.download.DownloadRegistry
import app.download3.DownloadedFileInfo
import app.folder.AppExecutor
import app.folder.AppUtils
import app.util2.ViewUtils
import app.ui.Logger
import binding.AttachGridItemBinding
import binding.AttachGridImageItemBinding
import dialog.ActionClickListener
import download.AttachmentCallback
import download.DownloadRequest
import mail.attach.view.AttachmentViewHolderBase
import mail.attach.view.FileAttachmentViewHolder
import mail.attach.view.ImageAttachmentViewHolder
import mail.read.ReadFragment
import mail.read.ReadViewModel
import mail.util.MailUtils
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R
import java.util.concurrent.CopyOnWriteArrayList

class GridAttachmentAdapter(
    @JvmField val fragment: ReadFragment,
    @JvmField val viewModel: ReadViewModel
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), AttachmentCallback {
    /**
     * Copied into each holder when it is created, so a later change reaches only holders created
     * afterwards.
     */
    var itemClickListener: AdapterView.OnItemClickListener? = null
    /**
     * Last accepted progress for each key, from 0 to 100. It outlives rebinding, so a rebound
     * holder redraws the current value. Only hideGrid removes entries.
     */
    @JvmField val progressMap = LinkedHashMap<String?, Float?>()
    /**
     * A null attachment marks a spacer, which sits at the first and last index once the refresh
     * task has run.
     */
    @JvmField val itemList = CopyOnWriteArrayList<GridAttachmentItem>()
    /**
     * The refresh task reads visibleAttachments from this loader, both to prefetch and to build
     * itemList.
     */
    @JvmField val attachments = viewModel.threadLoader
    /**
     * The holder last bound for each key; a rebound holder leaves its old key. hideGrid clears the map.
     */
    @JvmField val viewHolderMap = LinkedHashMap<String?, AttachmentViewHolderBase?>()

    /**
     * The attachments are (re)loading: the grid is emptied on the main thread until
     * GridAttachmentRefreshTask fills it again from the loaded attachments.
     */
    fun showLoading() {
        AppExecutor.runOnMain {
            itemList.clear()
            notifyDataSetChanged()
        }
    }

    fun getItem(index: Int): GridAttachmentItem {
        return itemList[index]
    }

    /**
     * Missing earlier progress counts as 0. A step is kept only if it rises more than 5 points, or
     * if it is exactly 0 or 100. For example, with 10 stored, 14 is dropped and 16 is stored. Any
     * decrease is dropped unless it is 0. When notify is set, the item is rebound so its view type
     * is chosen again. Otherwise the holder draws the value directly, or nothing is drawn if no
     * holder is mapped, and the stored value is used at the next bind.
     */
    private fun updateProgress(key: String?, progress: Float, notify: Boolean) {
        val previous = this.progressMap[key]
        // Skip small steps to limit redraws
        if (progress - (previous ?: 0.0f) > 5.0f || progress == 0.0f || progress == 100.0f) {
            if (MailApplication.debugForceLog) {
                Logger.printLog(
                    Log.VERBOSE,
                    "GridAttachmentAdapter",
                    "[downloader] grid " + key + " progress " + progress + " dataChanged=" + notify
                )
            }
            this.progressMap[key] = progress
            if (notify) {
                val holder = this.viewHolderMap[key]
                Logger.printLog(
                    Log.VERBOSE,
                    "GridAttachmentAdapter",
                    "[downloader] grid absoluteAdapterPosition=${holder?.absoluteAdapterPosition}/${holder?.bindingAdapterPosition}"
                )
                // No holder, or no valid position, means nothing is notified.
                holder?.absoluteAdapterPosition?.takeIf { it != RecyclerView.NO_POSITION }?.let(::notifyItemChanged)
                return
            }
            this.viewHolderMap[key]?.drawProgress(progress)
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * Type 2 is a spacer, type 0 is a previewable attachment already complete on the device (image
     * holder), and type 1 is everything else (file holder). The type depends on completion, so a
     * finished viewable download must be rebound to switch holders.
     */
    override fun getItemViewType(position: Int): Int {
        val attachment = this.getItem(position).attachment
        return if (attachment == null) {
            2
        } else if (attachment.isPreviewable && AppUtils.isAttachmentComplete(fragment.requireContext(), attachment)) {
            0
        } else {
            1
        }
    }

    /**
     * For a file, the holder is moved to the new key and the adapter is unregistered for that key.
     * It is registered again only if the file is not complete: it then draws the stored progress
     * (or 0) while downloading, and 100 otherwise. For an image, the key is only unregistered and
     * the holder is bound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val attachmentHolder = holder as AttachmentViewHolderBase
        if (attachmentHolder is FileAttachmentViewHolder) {
            var item = this.getItem(position).attachment
            if (item != null) {
                ViewUtils.logConcatenated(
                    "[downloader] onBindViewHolder file ",
                    item.displayName,
                    " start",
                    Log.VERBOSE,
                    "GridAttachmentAdapter"
                )
                val key = item.key
                // A recycled holder may still be mapped under the key it showed before. Removing
                // it by identity stops progress for that key from drawing on a view that now shows
                // another attachment.
                this.viewHolderMap.values.removeAll { it === attachmentHolder }
                this.viewHolderMap[key] = attachmentHolder
                DownloadRegistry.unregister(key, this)
                attachmentHolder.bindAttachment(position, item)
                // A complete file needs no more progress callbacks, so it stays unregistered.
                if (AppUtils.isAttachmentComplete(attachmentHolder.itemView.context, item)) {
                    attachmentHolder.drawProgress(100.0f)
                    return
                }
                DownloadRegistry.register(key, this)
                if (AttachmentDownloader.getInstance().isDownloading(item)) {
                    var progress = this.progressMap[key]
                    if (progress == null) {
                        progress = 0.0f
                    }
                    attachmentHolder.drawProgress(progress)
                    return
                }
                attachmentHolder.drawProgress(100.0f)
            }
        } else if (attachmentHolder is ImageAttachmentViewHolder) {
            var item = this.getItem(position).attachment
            if (item != null) {
                ViewUtils.logConcatenated(
                    "[downloader] onBindViewHolder image ",
                    item.displayName,
                    " start",
                    Log.VERBOSE,
                    "GridAttachmentAdapter"
                )
                DownloadRegistry.unregister(item.key, this)
                attachmentHolder.bindAttachment(position, item)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == 0) {
            val binding = AttachGridImageItemBinding.bind(
                LayoutInflater.from(fragment.requireContext()).inflate(
                    R.layout.read_attachment_grid_item_picture,
                    parent,
                    false
                )
            )
            holder = ImageAttachmentViewHolder(binding, viewModel.account)
            // Each holder keeps the listener set at this moment.
            holder.onItemClickListener = this.itemClickListener
        } else if (viewType == 1) {
            val binding = AttachGridItemBinding.bind(
                LayoutInflater.from(fragment.requireContext()).inflate(
                    R.layout.read_attachment_grid_item_file,
                    parent,
                    false
                )
            )
            holder = FileAttachmentViewHolder(binding, viewModel.account)
            holder.onItemClickListener = this.itemClickListener
        } else {
            // Blank spacer at both ends of the grid
            val view = View(fragment.activity)
            // Width comes from the left-padding dimension.
            view.layoutParams = ViewGroup.LayoutParams(
                fragment.resources.getDimension(R.dimen.read_left_padding_for_gridview).toInt(),
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            view.setOnClickListener(ActionClickListener(1))
            view.setBackgroundColor(Color.TRANSPARENT)
            // Screen readers skip the spacer.
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO)
            holder = GridAttachmentBlankHolder(view)
        }
        Logger.printLog(Log.VERBOSE, "GridAttachmentAdapter", "[downloader] onCreateViewHolder $holder start")
        return holder
    }

    /**
     * Only a viewable result forces a rebind. getItemViewType then sees the completed previewable
     * file and switches it to the image holder.
     */
    override fun onFinished(request: DownloadRequest, downloadedFileInfo: DownloadedFileInfo) {
        Logger.info("GridAttachmentAdapter", "[downloader] grid ${request.getFileName()} onFinish")
        this.updateProgress(request.getUniqueKey(), 100.0f, downloadedFileInfo.viewable)
    }

    /**
     * A canceled download is drawn as full progress, without a rebind.
     */
    override fun onCanceled(request: DownloadRequest) {
        ViewUtils.logConcatenated("[downloader] grid ", request.getFileName(), " onCanceled", Log.WARN, "GridAttachmentAdapter")
        this.updateProgress(request.getUniqueKey(), 100.0f, false)
    }

    /**
     * Progress is computed as a percentage in double precision, so 512 of 2048 bytes gives 25.0. A
     * zero totalSize gives NaN or Infinity rather than throwing.
     */
    override fun onProgress(request: DownloadRequest, downloadedSize: Long, totalSize: Long) {
        val progress = ((downloadedSize * 100.0) / totalSize).toFloat()
        if (MailApplication.debugForceLog) {
            Logger.printLog(Log.VERBOSE, "GridAttachmentAdapter", "[downloader] grid ${request.getFileName()} progress $progress")
        }
        this.updateProgress(request.getUniqueKey(), progress, false)
    }

    override fun onStart(request: DownloadRequest) {
        ViewUtils.logConcatenated("[downloader] grid ", request.getFileName(), " start", Log.INFO, "GridAttachmentAdapter")
        // The value 0 always passes the step filter, so a restarted download resets the stored
        // progress.
        this.updateProgress(request.getUniqueKey(), 0.0f, false)
    }

    /**
     * Copy and queue events change nothing in the grid.
     */
    override fun onCopied(request: DownloadRequest, downloadedFileInfo: DownloadedFileInfo) {
    }

    /**
     * Completion only logs. The visible change comes from onFinished.
     */
    override fun onComplete(request: DownloadRequest) {
        if (MailApplication.debugForceLog) {
            Logger.warn("GridAttachmentAdapter", "[downloader] grid ${request.getFileName()} onComplete")
        }
    }

    /**
     * An error is drawn as full progress, like a cancel.
     */
    override fun onError(request: DownloadRequest, exception: Exception) {
        Logger.error("GridAttachmentAdapter", "[downloader] grid ${request.getFileName()} onFail", exception)
        this.updateProgress(request.getUniqueKey(), 100.0f, false)
    }

    override fun onQueued(request: DownloadRequest) {
    }
}
