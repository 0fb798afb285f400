/*
 * Builds and drives the header of the eml screen. bindViewModel measures the usable width and
 * hides header parts the eml view does not use. onEvent feeds renderEvents to a header handler on
 * the main thread, and addHeaderRow adds one titled row of address bubbles. onClick handles back,
 * expanding and collapsing the extra header, saving the whole eml, and copying one attachment.
 * Save subscriptions go to viewDisposables, but attachment copies go to copyDisposables, which
 * only onDestroy disposes.
 */
package net.daum.android.mail.viewer.eml.view

import app.notify2.MailNotifier
import android.util.Log
import app.ui3.ClickDispatcher
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.LinearLayout
import android.widget.TextView
import app.read.listener.AnimationEndHideListener
import app.attachment.Attachment
import unnamed.CommonUtils
import account.login.ConsumerAdapter
import copy.AttachmentCopyCallback
import mail.widget.ActionDispatchHolder
import io.reactivex.disposables.CompositeDisposable
import app.download3.DownloadedFileInfo
import emlview.EmlSaveHandler
import mail.header.handlers.ErrorLogger
import mail.header.handlers.HeaderEventHandler
import mail.header.handlers.MailHeaderViews
import app.eml.EmlViewerPresenter
import app.sidemenu.ClickActionListener
import app.folder.AppUtils
import ui.UiHelper
import net.daum.android.mail.R
import net.daum.android.mail.common.base.arch.mvvm.BaseView
import net.daum.android.mail.common.ui.bubble.view.BubbleView
import net.daum.android.mail.viewer.eml.EMLReaderActivity
import io.reactivex.Single
import util.MailUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import app.ui.MessageUtils
import app.ui.DisplayUtils
import app.ui.Logger2
import android.view.LayoutInflater
import androidx.lifecycle.LifecycleOwner

class MailContentHeaderView(
    val activity: EMLReaderActivity,
    val viewModel: EmlViewerPresenter,
) : BaseView(activity), View.OnClickListener {

    override fun run() {

    }

    /**
     * Built from activity.binding during construction, so the activity must set binding before it
     * creates this view.
     */
    internal val views = MailHeaderViews(activity.binding)
    // Attachment copies are kept past onStop, which clears viewDisposables, and end with the view.
    private val copyDisposables = CompositeDisposable()
    /**
     * Screen width minus 108 dp; for example, a 1080 px screen at density 3 gives about 1080 − 324
     * = 756 px.
     */
    var contentWidth = 0

    override fun bindViewModel() {
        Logger2.debug("MailContentHeaderView", "prepareView")

        contentWidth = AppUtils.getSafeScreenWidth(activity) - DisplayUtils.dpToPxInt(activity, 108)

        views.extraInfoView.visibility = View.GONE
        views.labelView.visibility = View.GONE
        views.detailView.visibility = View.GONE
        views.headerMoreBtn.visibility = View.GONE
        // INVISIBLE keeps the action space's room in the layout, while the GONE views above give
        // theirs up.
        views.actionSpaceView.visibility = View.INVISIBLE
    }

    fun addHeaderRow(container: LinearLayout, title: String?, value: String?) {
        val row = LayoutInflater.from(activity).inflate(R.layout.read_header_item, container, false)
        row.findViewById<TextView>(R.id.read_header_title).text = title

        val bubbleView = row.findViewById<View>(R.id.read_address_bubble_view) as BubbleView
        // A null value is parsed as an empty string; if no items come back, the row still shows
        // its title with no bubbles.
        val items = MessageUtils.parseBubbleAddresses(value ?: "")

        for (item in items) {
            Logger2.printLog(Log.VERBOSE, "MailContentHeaderView", "showAddressBubble " + item.getEmail())
            bubbleView.addItem(item)
            // The same listener is set again for each item, so it is set only when there is at
            // least one address.
            bubbleView.setOnClickListener(ClickActionListener(this, 2))
        }

        container.addView(row)
    }

    override fun onEvent(disposables: CompositeDisposable) {
        disposables.add(
            viewModel.renderEvents
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    ConsumerAdapter(25, HeaderEventHandler(this, 0)),
                    ConsumerAdapter(26, ErrorLogger.HEADER_ERROR)
                )
        )
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.prev_icon -> {
                activity.handleOnBackPress()
            }

            // Either header area toggles the extra-info panel between shown and hidden.
            R.id.read_header_top_group, R.id.read_header_top_layer_wrap -> {
                val p = views.headerMore
                val expandIcon = views.headerMoreBtn
                if (p.visibility == View.VISIBLE) {
                    // The collapse resizes from the panel's current height while it fades out over
                    // 450 ms.
                    val animations = UiHelper.getResizeHAnim(views.headerLayer, p, p.height)
                    val fadeOut = AlphaAnimation(1f, 0f).apply {
                        this.duration = 450
                        this.startOffset = 0
                    }
                    UiHelper.collapse(p, AnimationEndHideListener(p, 2), animations, fadeOut)
                    UiHelper.rotateMoreButton(expandIcon, false)
                } else {
                    p.visibility = View.VISIBLE
                    // WRAP_CONTENT restores the panel's natural height, which a collapse may have
                    // changed.
                    p.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    UiHelper.startAlphaAnimation(p, 0f, 1f, 450, null)
                    UiHelper.rotateMoreButton(expandIcon, true)
                }
            }

            R.id.action_icon -> {
                // For example, the subject "Report" gives "Report.eml", and a null message gives
                // just ".eml".
                val subject = (viewModel.message?.getDisplaySubject() ?: "") + ".eml"
                @Suppress("UNCHECKED_CAST")
                val prepared = viewModel.source.createSource()
                    .flatMap { EmlSaveHandler(this, subject, 0).invoke(it) as Single<Any> }
                val notified = prepared.doOnSuccess(ConsumerAdapter(21, HeaderEventHandler(this, 1)))
                val saved = notified.doOnError(ConsumerAdapter(22, EmlSaveHandler(this, subject, 1)))
                val subscription = MailUtils.subscribeSingleWithLog(saved, "save emlfile")
                // Added to viewDisposables, so a save that is still running ends when the view
                // stops.
                viewDisposables.add(subscription)
            }

            R.id.read_attachment_item_layer, R.id.read_attachment_download_phone_layer -> {
                // A click returns early if the view is null, the tag is not an Attachment, or the
                // source has no part for that attachment.
                val clicked = view ?: return
                val attachment = clicked.tag as? Attachment ?: return
                val inputStream = viewModel.source.attachmentParts[attachment]?.inputStream ?: return
                // The item layer copies privately; the phone-download layer copies with isPrivate
                // false.
                val isPrivate = clicked.id != R.id.read_attachment_download_phone_layer
                val copied = EmlViewerPresenter.copyAt(activity, inputStream, attachment.filename, isPrivate)
                    .doOnSuccess(ConsumerAdapter(23, AttachmentCopyCallback(6, clicked, this)))
                val finished = copied.doOnError(ConsumerAdapter(24, HeaderEventHandler(this, 2)))
                // Kept in copyDisposables so that a copy outlives onStop.
                copyDisposables.add(MailUtils.subscribeSingleWithLog(finished, "copy at eml stream"))
            }
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Ends any copy still running when the owner is destroyed, before the base cleanup runs.
        copyDisposables.dispose()
        super.onDestroy(owner)
    }

    companion object {

        @JvmStatic
        fun showDownloadSuccess(view: MailContentHeaderView, downloadedFileInfo: DownloadedFileInfo) {
            val activity = view.activity
            val message = activity.getString(
                R.string.download_success_template,
                "\"${downloadedFileInfo.filename}\""
            )
            val action = activity.getString(R.string.read_attachment_download_share)

            ActionDispatchHolder.dispatcher.show(
                activity,
                message,
                action,
                MailNotifier.TYPE_CONFIRM,
                -1,
                ClickDispatcher(17, view, downloadedFileInfo)
            )
        }
    }
}
