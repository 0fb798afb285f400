/*
 * Drives the attachment area of the compose screen. It observes the picker's attachment list and
 * errors through the view model, shows the file count with the total size, and draws the items
 * either in a horizontal thumbnail RecyclerView (mode 11) or as rows in a LinearLayout that can
 * expand past three items (mode 12). It registers itself on the activity lifecycle: onCreate
 * builds the thumbnail adapter and applies the stored mode, and onDestroy saves the mode and
 * unregisters. updateAttachments chooses between the adapter and renderList by the current mode.
 */
package net.daum.android.mail.write.view

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.write.attach.ObserverAdapter
import app.write.attach.ThumbnailClickListener
import app.write.attach.WriteAttachViewLambda
import app.view.animation.getThemeColor
import databinding.WriteAttachListItemBinding
import databinding.WriteAttachListMoreBinding
import io.reactivex.disposables.CompositeDisposable
import app.attachment.icon.AttachmentIcons
import app.ui3.ClickDispatcher
import util.MailUtils
import net.daum.android.mail.R
import net.daum.android.mail.write.WriteActivity
import net.daum.android.mail.write.model.AttachmentItem
import app.preference.PreferenceUtils
import app.sidemenu.ClickActionListener
import app.ui.FileUtils
import app.write.callbacks.AttachmentThumbnailAdapter
import app.write.callbacks.WriteComponent
import app.write.callbacks.WriteViewModel

class WriteAttachView(
    val activity: WriteActivity,
    val viewModel: WriteViewModel
) : WriteComponent, DefaultLifecycleObserver {

    private val context: Context = activity.applicationContext

    private val menuAttach: LinearLayout = activity.binding.writeMenuAttach
    private val attachSelect: TextView = activity.binding.writeAttachSelect
    private val thumbnailList: RecyclerView = activity.binding.writeAttachListviewThumbnail

    private val listLayout: LinearLayout = activity.binding.writeAttachListviewListLayout
    private val attachViewList: LinearLayout = activity.binding.writeAttachListviewList

    private val bottomDivider: View = activity.binding.writeAttachBottomDivider.root
    private val fileNumber: TextView = activity.binding.writeAttachFileNumber

    init {
        activity.lifecycle.addObserver(this)
    }

    /**
     * Read from preferences with 12 as the default, and saved back under the same key in
     * onDestroy.
     */
    var viewMode = PreferenceUtils.getInt(context, 12, "attch_view_mode_write")
    /**
     * Assigned in onCreate(). updateAttachments in list mode reads it, so calling that earlier throws.
     */
    lateinit var horizontalAdapter: AttachmentThumbnailAdapter
    var expanded = false

    override fun bind(disposables: CompositeDisposable) {
        // Both observers are tied to the activity, and unbind removes them.
        viewModel.attachmentPicker.attachmentsLiveData.observe(activity, ObserverAdapter(WriteAttachViewLambda(this, 0)))
        viewModel.attachmentPicker.errorLiveData.observe(activity, ObserverAdapter(WriteAttachViewLambda(this, 1)))
    }

    override fun unbind() {
        viewModel.attachmentPicker.attachmentsLiveData.removeObservers(activity)
        viewModel.attachmentPicker.errorLiveData.removeObservers(activity)
    }

    /**
     * Clears and rebuilds all rows. With five items collapsed it adds rows 0 to 2 and a "more"
     * row; once expanded it adds all five rows plus the same row showing the collapse text.
     */
    fun renderList(list: List<AttachmentItem>) {

        attachViewList.removeAllViewsInLayout()
        list.withIndex().forEach { (i, item) ->
            // Only the first three items are shown unless the list is expanded
            if (i < 3 || expanded) {
                val binding = WriteAttachListItemBinding.inflate(activity.layoutInflater, attachViewList, false)
                binding.let {
                    it.attachListFileName.text = item.name

                    // A negative size shows the unknown-error text instead of a formatted size.
                    it.attachListFileSize.text = if (item.size >= 0) FileUtils.formatSize(item.size)
                    else context.getText(R.string.error_unknown)

                    it.attachListFileSize.setTextColor(getThemeColor(context, R.color.write_attach_file_size_color))
                    it.deleteButton.setOnClickListener(ClickDispatcher(19, this, item))

                    AttachmentIcons.setAttachmentIcon(it.attachListIcon, item)

                    it.root.isClickable = true
                    // The divider is hidden only under the last row, and only when there are at
                    // most three items; with more items the more row follows, so every divider
                    // stays.
                    it.attachListDivider.visibility = if (list.size <= 3 && i == list.size - 1) View.GONE else View.VISIBLE
                    it.attachListDivider.setBackgroundColor(getThemeColor(context, R.color.write_attach_list_view_divider_color))
                }
                attachViewList.addView(MailUtils.attachLayoutView(binding))
            }
        }

        // The more row appears only when there are over three items, the case where rows can be
        // hidden or shown again.
        if (list.size > 3 && list.size >= 3) {
            WriteAttachListMoreBinding.inflate(activity.layoutInflater, attachViewList, false)
                .let { binding ->

                    binding.root.setOnClickListener(ClickDispatcher(20, this, list))

                    binding.moreText.text = context.getText(
                        if (expanded) R.string.attach_list_collapse_btn_text
                        else R.string.attach_list_expand_btn_text
                    )

                    MailUtils.animateIconRotationReverse(
                        binding.expandButton,
                        expanded
                    )

                    attachViewList.addView(MailUtils.attachLayoutView(binding))
                }
        }
    }

    override fun onCreate(owner: LifecycleOwner) {

        // Built before the mode is applied, because updateAttachments in mode 11 writes to this
        // adapter.
        horizontalAdapter = AttachmentThumbnailAdapter(activity, viewModel.attachmentPicker.getAttachments())
            .also { adapter ->
                adapter.clickListener = ThumbnailClickListener(this)
                thumbnailList.adapter = adapter
            }

        if (viewMode == ATTCH_VIEW_MODE_LIST) showListMode()
        else showGridMode()

        attachSelect.setOnClickListener(ClickActionListener(this, 4))
    }

    /**
     * Shows the vertical row layout and hides the thumbnail strip and the bottom divider.
     */
    fun showGridMode() {
        viewMode = ATTCH_VIEW_MODE_GRID
        attachSelect.run {
            // The qualified context is needed because inside run a bare context would resolve to
            // the TextView's own context.
            val string = this@WriteAttachView.context.getString(R.string.attach_mode_toggle_grid)
            text = string

            contentDescription = this@WriteAttachView.context.getString(R.string.accessibility_write_attach_mode_toggle_grid)
        }
        thumbnailList.visibility = View.GONE
        listLayout.visibility = View.VISIBLE
        bottomDivider.visibility = View.GONE
    }

    fun showListMode() {
        viewMode = ATTCH_VIEW_MODE_LIST
        attachSelect.run {
            val string = this@WriteAttachView.context.getString(R.string.attach_mode_toggle_list)
            text = string

            contentDescription = this@WriteAttachView.context.getString(R.string.accessibility_write_attach_mode_toggle_list)
        }
        thumbnailList.run {
            visibility = View.VISIBLE
            listLayout.visibility = View.GONE
            bottomDivider.visibility = View.VISIBLE
            // Here the bare context is the RecyclerView's context, not the application context. A
            // new layout manager is set on each call.
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }
    }

    /**
     * The count comes from list, but the total is summed from the picker's current attachments and
     * skips sizes of zero or below: sizes 1000, -1 and 500 give 1500. An empty list hides the menu
     * but still reaches the adapter or renderList, so old rows are cleared.
     */
    fun updateAttachments(list: List<AttachmentItem>) {

        var attachmentSize: String = ""
        if (list.isNotEmpty()) {
            menuAttach.visibility = View.VISIBLE

            val countStringFormat = context.getString(R.string.write_attach_count)
            val countString = String.format(countStringFormat, list.size)

            var total = 0L
            viewModel.attachmentPicker.getAttachments()
                .filter { it.size > 0 }
                .forEach { total += it.size }

            attachmentSize = FileUtils.formatSize(total)

            fileNumber.text = "$countString($attachmentSize)"
            fileNumber.contentDescription =
                context.getString(R.string.accessibility_write_attach_file_count) + fileNumber.text
        } else
            menuAttach.visibility = View.GONE

        if (viewMode == ATTCH_VIEW_MODE_LIST)
            horizontalAdapter.run {
                this.items = list
                notifyDataSetChanged()
            }
        else
            renderList(list)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        activity.lifecycle.removeObserver(this)
        PreferenceUtils.putInt(context, viewMode, "attch_view_mode_write")
    }

    companion object {
        /**
         * 11 shows the horizontal thumbnail strip; 12, the default, shows the vertical rows.
         */
        private const val ATTCH_VIEW_MODE_LIST = 11
        private const val ATTCH_VIEW_MODE_GRID = 12
    }
}
