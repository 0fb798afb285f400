/*
 * Shows the image attachments of one mail message in a swipeable pager, starting at the attachment
 * whose id came in the launch intent. onCreate keeps only the attachments that can be previewed
 * and are already complete, and fills the adapter with that list. Because both hold the same items
 * in the same order, a pager position indexes either one. onPageSelected keeps the header's file
 * name and size in step with the page. The save icon downloads the attachment on the current page
 * behind a loading dialog, and onDestroy dismisses that dialog.
 */
package net.daum.android.mail.viewer.image

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.attachment.Attachment
import app.base.BaseSyncActivity
import app.dao.MessageDao
import app.folder.AppUtils
import app.image.viewer.ImagePagerAdapter
import app.image.viewer.ImagePreloadTask
import app.mail.ArgumentAccessor
import app.mail.util.MailUtils
import app.search.ui.ServiceLocator
import app.ui.DisplayUtils
import app.ui.FileUtils
import app.ui.MailStringUtils
import mail.sync4.MailHelper
import mail.widget.LoadingDialog
import app.download.AttachmentDownloader
import java.lang.ref.WeakReference
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.widget.ImageViewerPager

/**
 * 사진 보기.
 */
class ImageViewerActivity : BaseSyncActivity(), ViewPager.OnPageChangeListener, View.OnClickListener {
    @JvmField
    var imageViewerLayer: ViewGroup? = null
    @JvmField
    var saveIcon: ImageView? = null
    @JvmField
    var fileNameView: TextView? = null
    @JvmField
    var fileSizeView: TextView? = null
    @JvmField
    var prevIcon: ImageView? = null
    @JvmField
    var pager: ImageViewerPager? = null
    @JvmField
    var headerLayer: ViewGroup? = null
    /**
     * Index into attachments, not an attachment id. onCreate sets it once and onPageSelected
     * updates it on every swipe.
     */
    @JvmField
    var currentPosition: Int = 0
    @JvmField
    var adapter: ImagePagerAdapter? = null

    /**
     * Read from the launch intent in onCreate and used to look up the message's attachments.
     */
    @JvmField
    var message: SMessage? = null

    /**
     * The filtered list of attachments the pager can show. Its order matches the adapter items, so
     * pager positions index it directly.
     */
    val attachments: ArrayList<Attachment> = ArrayList<Attachment>()

    /**
     * The color is recomputed from isFullScreenTheme, so it follows whether the header is
     * currently shown.
     */
    override val preferredStatusBarColor: Int
        get() {
            return ServiceLocator.getInstance().getStatusBarColor(this, isFullScreenTheme())
        }

    /**
     * The viewer is in its full-screen state while the header is hidden.
     */
    fun isFullScreenTheme(): Boolean = headerLayer?.let { it.visibility != View.VISIBLE } ?: false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_image_viewer)

        imageViewerLayer = findViewById<View>(R.id.image_viewer_layer) as ViewGroup
        saveIcon = findViewById<View>(R.id.icon_save) as ImageView
        fileNameView = findViewById<View>(R.id.file_name) as TextView
        fileSizeView = findViewById<View>(R.id.file_size) as TextView
        prevIcon = findViewById<View>(R.id.icon_prev) as ImageView
        pager = findViewById<View>(R.id.pager) as ImageViewerPager

        headerLayer = findViewById<View>(R.id.header_layer) as ViewGroup

        // With no intent there is nothing to show, so the activity finishes.
        val intent = getIntent()
        if (intent != null) {
            // From Android 13 the message is read through ArgumentAccessor. Older releases use
            // getSerializableExtra with the "currentMessage" key.
            message = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ArgumentAccessor.getCurrentMessageExtra(intent) as SMessage? else intent.getSerializableExtra(
                "currentMessage"
            ) as SMessage?
            val orgAttachments: ArrayList<Attachment> =
                MessageDao.instance.getAttachments(this, message)
            // Read as a Long with a default of 0 and narrowed to Int before it is compared with
            // each attachment id.
            val currentAttachmentId = intent.getLongExtra("currentIndex", 0L).toInt()
            // 전달받은 첨부파일 항목은 인덱스가 아닌 AttachmentId이기 때문에
            // 현재 이미지를 감상할 수 있는 attachments를 새롭게 만들며 현재 위치를 찾는 작업.
            var _id = 0
            // Example: A (id 5, previewable), B (id 7, not complete) and C (id 9, previewable)
            // with a requested id of 9 give [A, C] and currentPosition 1. If no id matches,
            // currentPosition stays 0.
            for (attachment in orgAttachments) {
                if (attachment.isPreviewable
                    && AppUtils.isAttachmentComplete(this, attachment)
                ) {
                    attachments.add(attachment)
                    if (attachment.attachmentId.toLong() == currentAttachmentId.toLong()) currentPosition =
                        _id
                    _id++
                }
            }
            // An empty filtered list would leave the pager with no page, so the activity finishes
            // instead.
            if (attachments.isNotEmpty()) {
                val pagerAdapter = ImagePagerAdapter()
                pagerAdapter.items = ArrayList<Any?>()
                pagerAdapter.holders = HashMap<Any?, Any?>()
                pagerAdapter.contextRef = WeakReference(this)
                pagerAdapter.items.addAll(attachments)
                // Target decode size of 1.2 times the safe screen width. For example, a width of
                // 1080 gives 1296.
                pagerAdapter.imageSize = (AppUtils.getSafeScreenWidth(this) * 1.2f).toInt()
                DisplayUtils.getDrawableSafe(
                    MailUtils.getApplication().applicationContext,
                    R.drawable.ic_broken_image_black
                )
                adapter = pagerAdapter
                pager!!.setAdapter(adapter)
                pager!!.setPageTransformer(true, DepthPageTransformer())
                pager!!.addOnPageChangeListener(this)
                // The header is filled here directly for the starting page instead of waiting for
                // a page-change callback.
                fileNameView!!.setText(attachments.get(currentPosition).displayName)
                fileSizeView!!.setText(
                    MailStringUtils.formatHtml(
                        resources.getString(R.string.image_viewer_size_template),
                        FileUtils.formatSizeForAccount(
                            attachments.get(currentPosition).size,
                            getCurrentAccount()
                        )
                    )
                )

                // Click listeners are attached only when there is at least one image.
                saveIcon!!.setOnClickListener(this)
                prevIcon!!.setOnClickListener(this)

                // The adapter is set above, before this call, so currentPosition refers to an
                // existing page.
                pager!!.setCurrentItem(currentPosition)

                adapter!!.tapListener = ImageTapListener(this)
            } else {
                finish()
            }
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the dialog that a save click showed, so it does not outlive the activity.
        LoadingDialog.dismissSafely()
    }

    /**
     * Required by OnPageChangeListener and left empty.
     */
    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    /**
     * The position is an index into both attachments and the adapter items, which hold the same
     * elements.
     */
    override fun onPageSelected(position: Int) {
        currentPosition = position
        fileNameView!!.setText(attachments.get(position).displayName)
        fileSizeView!!.setText(
            MailStringUtils.formatHtml(
                resources.getString(R.string.image_viewer_size_template),
                FileUtils.formatSizeForAccount(
                    attachments.get(
                        currentPosition
                    ).size, getCurrentAccount()
                )
            )
        )
    }


    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onClick(v: View) {
        // Logs a tracking event with the current file's extension before the download starts.
        if (v == saveIcon) {
            MailHelper.getTaskManager()
                .trackEvent(
                    this,
                    "첨부_다운로드",
                    MailHelper.buildLinkedMap(
                        Pair(
                            "동작",
                            "save"
                        ), Pair(
                            "확장자",
                            (adapter!!.items.get(pager!!.currentItem) as Attachment).extension
                        )
                    )
                )

            // The index is captured once so that the attachment and ImagePreloadTask refer to the
            // same page even if the user swipes during the download.
            val downloadPosition = pager!!.currentItem
            LoadingDialog.show(this)

            AttachmentDownloader.getInstance()
                .downloadAttachmentWithProgress(
                    this,
                    adapter!!.items.get(downloadPosition) as Attachment,
                    ImagePreloadTask(this, downloadPosition),
                    false
                )
        } else if (v == prevIcon) {
            // The back arrow in the header behaves like a back press.
            handleOnBackPress()
        }
    }
}
