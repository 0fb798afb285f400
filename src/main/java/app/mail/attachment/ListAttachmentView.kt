/*
 * Shows a mail's attachments as rows in the read screen and handles taps on them: open the file,
 * download it, or cancel a running download. It also serves as the download callback and updates
 * each row's progress and save views. Rows are found through holdersByRequest, keyed by the
 * download's unique key, and callbacks whose key has no holder change no row. Taps first confirm
 * the attachment still exists in the database, then pick an action from the id of the tapped view.
 * bindTitle formats a row's title, and showAll folds or unfolds rows past the third through the
 * shared expanded flag.
 */
package app.mail.attachment

import app.util2.ViewUtils
import app.result.TiaraAnalytics
import android.util.Log
import android.view.View
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import app.ui.MailStringUtils
import app.dao.MessageDao
import app.attachment.Attachment
import download.AttachmentCallback
import download.DownloadRequest
import app.download3.DownloadedFileInfo
import app.folder.AppUtils
import app.attachment.grid.GridDownloadFailureListener
import app.attachment.grid.GridDownloadSuccessListener
import app.ui.Logger2
import app.ui.LogHelper
import net.daum.android.mail.R
import mail.read.ReadFragment
import mail.read.ReadViewModel
import app.download.AttachmentDownloader
import mail.sync4.MailHelper
import androidx.work.WorkManager

/**
 * 첨부파일 리스트 뷰.
 *
 * 첨부파일 목록을 표시하고 다운로드/열기 기능을 제공한다.
 *
 * @param fragment 읽기 프래그먼트 참조
 * @param viewModel 읽기 뷰모델
 */
class ListAttachmentView(
    val fragment: ReadFragment,
    val viewModel: ReadViewModel
) : View.OnClickListener, AttachmentCallback {

    /** 아이템 레이어 */
    val itemLayer = fragment.binding.readAttachmentGroup.readAttachmentListItemLayer
    /** 확장 텍스트 */
    val expandText = fragment.binding.readAttachmentGroup.attachExpandTxt
    /** 확장 이미지 */
    val expandImage = fragment.binding.readAttachmentGroup.attachExpandImg
    /** 확장 버튼 */
    val expandButton = fragment.binding.readAttachmentGroup.attachExpandBtn
    /** 확장 여부 */
    var expanded = true

    val sharedState = viewModel.threadLoader
    /** 대기 중인 첨부파일 */
    var pendingAttachment: Attachment? = null
    /** 다운로드 요청 키 → 홀더 맵 */
    val holdersByRequest = LinkedHashMap<String, AttachmentHolder>()

    /**
     * 다운로드 대기 큐 등록 시 콜백.
     */
    override fun onQueued(request: DownloadRequest) {}

    /**
     * 다운로드 취소 시 콜백.
     */
    override fun onCanceled(request: DownloadRequest) {
        Logger2.warn(
            "ListAttachmentView",
            "[downloder][read/list] ${request.getFileName()} canceled"
        )
    }

    /**
     * 다운로드 파일 준비 완료 시 콜백.
     */
    override fun onCopied(
        request: DownloadRequest,
        downloadedFileInfo: DownloadedFileInfo
    ) {}

    /**
     * 다운로드 진행 상황 업데이트.
     *
     * @param downloadedBytes 다운로드된 바이트 수
     * @param totalBytes 전체 바이트 수
     */
    override fun onProgress(
        request: DownloadRequest,
        downloadedBytes: Long,
        totalBytes: Long
    ) {
        // Only rows registered under the request's unique key react to progress, so updates for
        // downloads started elsewhere are dropped.
        val holder = holdersByRequest[request.getUniqueKey()]
        // 홀더가 있는 경우 진행 상황 업데이트
        if (holder != null) {
            // Percent done, for example 512 of 2048 bytes gives 25.0. When totalBytes is 0, the
            // double division yields NaN or Infinity, which fails the range check below and leaves
            // the bar indeterminate.
            val progress = (downloadedBytes * 100.0 / totalBytes).toFloat()
            val binding = holder.binding
            // 진행률이 0.1% 이상 99.9% 이하인 경우 실제 진행률 표시
            if (progress.toDouble() >= 0.1 && progress.toDouble() <= 99.9) {
                // Determinate mode is switched on only once, on the first in-range update, and
                // later updates just move the bar.
                if (binding.downloadProgress.isIndeterminate) {
                    binding.downloadProgress.isIndeterminate = false
                }
                binding.downloadProgress.setProgress(progress)
            } else {
                // Used at the very start (under 0.1%), near the end (over 99.9%, e.g. 99.95) and
                // for NaN. The bar spins and is reset to 0 so a stale value is not shown.
                binding.downloadProgress.isIndeterminate = true
                binding.downloadProgress.setProgress(0.0f)
            }
        }
    }

    /**
     * 다운로드 완료 시 첨부파일 상태 업데이트.
     */
    override fun onFinished(
        request: DownloadRequest,
        downloadedFileInfo: DownloadedFileInfo
    ) {
        // Only the model is changed here. The row's views are put back in onComplete.
        val holder = holdersByRequest[request.getUniqueKey()]
        if (holder != null) {
            ViewUtils.logConcatenated(
                "[downloder][read/list] ",
                request.getFileName(),
                " finish",
                Log.INFO,
                "ListAttachmentView"
            )
            // Marks the shared Attachment object so later taps can treat it as downloaded.
            holder.attachment.downloaded = true
        }
    }

    /**
     * Only logs the failure. The row's progress views are not reset on this path.
     */
    override fun onError(request: DownloadRequest, e: Exception) {
        Logger2.error(
            "ListAttachmentView",
            "[downloder][read/list] ${request.getFileName()} fail",
            e
        )
    }

    /**
     * 다운로드 시작 시 UI 업데이트.
     */
    override fun onStart(request: DownloadRequest) {
        // Changes the row only when a holder is registered for this request.
        val holder = holdersByRequest[request.getUniqueKey()]
        // 홀더가 있는 경우 다운로드 UI 표시
        if (holder != null) {
            ViewUtils.logConcatenated(
                "[downloder][read/list] ",
                request.getFileName(),
                " start",
                Log.INFO,
                "ListAttachmentView"
            )
            val binding = holder.binding
            // The progress layer replaces the save button while the download runs. onComplete and
            // the cancel branch of onClick swap these back.
            binding.downloadProgressLayer.visibility = View.VISIBLE
            binding.downloadPhoneLayer.visibility = View.GONE
            binding.downloadProgress.apply {
                visibility = View.VISIBLE
                isIndeterminate = true
                // The bar starts as a spinner at 0 until onProgress reports a value inside
                // 0.1–99.9%.
                setProgress(0.0f)
            }
        }
    }

    /**
     * 다운로드 완료 시 UI 업데이트.
     */
    override fun onComplete(request: DownloadRequest) {
        // Logged for every request, even one without a registered row.
        ViewUtils.logConcatenated(
            "[downloder][read/list] ",
            request.getFileName(),
            " complete",
            Log.WARN,
            "ListAttachmentView"
        )
        val holder = holdersByRequest[request.getUniqueKey()]
        if (holder != null) {
            val binding = holder.binding
            // Puts back the idle row state: progress hidden, save button shown. The cancel branch
            // of onClick sets the same state.
            binding.downloadProgressLayer.visibility = View.GONE
            binding.downloadPhoneLayer.visibility = View.VISIBLE
            binding.downloadProgress.visibility = View.GONE
        }
    }

    /**
     * 첨부파일 클릭 처리.
     */
    override fun onClick(view: View?) {
        // Each clickable row view carries its Attachment as a tag. A view without one falls to the
        // final else branch and shows the refresh snackbar.
        val attachment = view?.tag as? Attachment
        // 첨부파일 태그가 있는 경우 클릭 처리
        if (attachment != null) {
            // The database row is used only to check that the attachment still exists. Every
            // action below uses the tagged object.
            val dbAttachment = MessageDao.instance.getAttachment(
                fragment.requireActivity(), attachment.attachmentId
            )
            // DB에 존재하는지 확인
            if (dbAttachment == null) {
                Logger2.printLog(
                    Log.WARN,
                    "ListAttachmentView",
                    "${fragment.logPrefix} not exist in database ${attachment.filename}"
                )
                fragment.showSnackbar(R.string.read_attachment_exist_fail_refresh)
            } else {
                // When the fragment has no activity, the tap is ignored without a message.
                val activity = fragment.activity
                // 액티비티가 없는 경우 종료
                if (activity != null) {
                    // view cannot be null here, because the tag cast above succeeded. Ids other
                    // than the three listed do nothing.
                    when (view!!.id) {
                        // 다운로드(저장) 버튼 클릭
                        R.id.read_attachment_download_phone_layer -> {
                            Logger2.printLog(
                                Log.INFO,
                                "ListAttachmentView",
                                "${fragment.logPrefix} click/download/save ${attachment.filename}"
                            )
                            // 다운로드 중이 아닌 경우 새로 다운로드
                            if (!AttachmentDownloader.getInstance().isDownloading(attachment)) {
                                // A tap while the file is already downloading does nothing, so
                                // repeated taps never start a second download. Only a new download
                                // is counted in the event.
                                MailHelper.getTaskManager().sendEvent(activity, "첨부_다운로드", mapOf(
                                        "동작" to "save",
                                        "확장자" to attachment.extension
                                    ))
                                AttachmentDownloader.getInstance()
                                    .downloadAttachmentWithProgress(
                                        activity,
                                        attachment,
                                        GridDownloadFailureListener(attachment, this),
                                        false
                                    )
                            }
                        }
                        // 파일 아이템 클릭
                        R.id.read_attachment_item_layer -> {
                            // The order of cases matters. An attachment that is downloading is
                            // never opened or queued again, and only a complete file is opened.
                            when {
                                // 다운로드 중인 경우 무시
                                AttachmentDownloader.getInstance().isDownloading(attachment) -> {
                                    Logger2.printLog(
                                        Log.INFO,
                                        "ListAttachmentView",
                                        "${fragment.logPrefix} click/already downloading ${attachment.filename}"
                                    )
                                }
                                // 완료된 첨부파일인 경우 열기
                                AppUtils.isAttachmentComplete(activity, attachment) -> {
                                    Logger2.printLog(
                                        Log.INFO,
                                        "ListAttachmentView",
                                        "${fragment.logPrefix} click/open ${attachment.filename}"
                                    )
                                    MailHelper.getTaskManager().sendEvent(activity, "첨부_다운로드", mapOf(
                                            "동작" to "open",
                                            "확장자" to attachment.extension
                                        ))
                                    AppUtils.openAttachment(
                                        activity, attachment, viewModel.message
                                    )
                                }
                                // 그 외의 경우 다운로드
                                else -> {
                                    // The attachment is stored in pendingAttachment before its
                                    // download starts. Here the success listener is used instead
                                    // of the progress variant with a failure listener that the
                                    // save button uses.
                                    pendingAttachment = attachment
                                    AttachmentDownloader.getInstance()
                                        .downloadAttachment(
                                            activity,
                                            attachment,
                                            GridDownloadSuccessListener(attachment, this, activity)
                                        )
                                }
                            }
                        }
                        // 다운로드 진행 레이어 클릭 시 다운로드 취소
                        R.id.read_attachment_download_progress_layer -> {
                            Logger2.printLog(
                                Log.INFO,
                                "ListAttachmentView",
                                "${fragment.logPrefix} click/cancel ${attachment.filename}"
                            )
                            MailHelper.getTaskManager().sendEvent(activity, "첨부_다운로드_취소", mapOf("확장자" to attachment.extension))
                            AttachmentDownloader.getInstance()
                            // The work name is built from this key's hashCode. It has to match the
                            // name the download was enqueued under, or the cancel has no effect.
                            val key = attachment.key
                            Logger2.printLog(
                                Log.DEBUG,
                                "MailBackgroundWork",
                                "[MailWork] cancelDownloadWork downloadRequestId=$key "
                            )
                            // If no unique work has this name, the cancel call changes nothing.
                            WorkManager.getInstance(activity)
                                .cancelUniqueWork("onetime_download_attachment_id_${key.hashCode()}")
                            // 홀더가 있는 경우 UI 복원
                            val holder = holdersByRequest[attachment.key]
                            // The row is reset at once, without waiting for a callback. This
                            // lookup uses attachment.key, so it finds the row only if that equals
                            // the request's unique key.
                            if (holder != null) {
                                val binding = holder.binding
                                binding.downloadProgressLayer.visibility = View.GONE
                                binding.downloadPhoneLayer.visibility = View.VISIBLE
                                binding.downloadProgress.visibility = View.GONE
                            }
                        }
                    }
                }
            }
        } else {
            // 태그가 없는 경우 에러 처리
            Logger2.printLog(
                Log.WARN,
                "ListAttachmentView",
                "${fragment.logPrefix} attachment tag is null"
            )
            // Same message as for an attachment missing from the database.
            fragment.showSnackbar(R.string.read_attachment_exist_fail_refresh)
        }
    }

    /**
     * The row title: the file name (NFC), two spaces, then the size in the smaller size-coloured
     * text; the TextView keeps no ellipsis of its own so the size is never cut.
     */
    fun bindTitle(titleView: TextView, attachment: Attachment) {
        val context = titleView.context
        // The span offsets below are measured on this normalized string, so the same string must
        // be used to build the title.
        val filename = MailStringUtils.normalizeNfc(attachment.filename)
        val sizeString = MailStringUtils.getTemplateSpanned(
            context, R.string.read_attachment_size_no_brace_template, attachment.formattedSize
        ).toString()
        // Example: "a.pdf" with size "1.2 MB" gives sizeStart 5 + 2 = 7 and sizeEnd 7 + 6 = 13.
        val title = SpannableStringBuilder(filename + "  " + sizeString)
        val sizeStart = filename.length + "  ".length
        val sizeEnd = sizeStart + sizeString.length
        title.setSpan(
            ForegroundColorSpan(ResourcesCompat.getColor(context.resources, R.color.read_attach_size_text_color, null)),
            sizeStart, sizeEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // AbsoluteSizeSpan takes pixels, so 12 dp is converted first.
        val sizePx = (12 * context.resources.displayMetrics.density).toInt()
        // For example, a density of 2.0 gives 24 px. Exclusive-exclusive spans keep text placed at
        // either edge from taking on the size style.
        title.setSpan(AbsoluteSizeSpan(sizePx), sizeStart, sizeEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without ellipsizing, a long name wraps instead of cutting off the trailing size.
        titleView.ellipsize = null
        titleView.text = title
        // Screen readers hear the accessibility prefix followed by the full name and size.
        titleView.contentDescription = context.getString(R.string.accessibility_read_attachment) + " " + titleView.text
    }

    /**
     * The more button: expands the list (every folded row fades in) or folds it again (rows past
     * the third fade out), and the button's text and arrow follow.
     */
    fun showAll() {
        // expanded starts as true, so the first tap folds the list.
        expanded = !expanded
        Logger2.printLog(Log.INFO, "ListAttachmentView", "${fragment.logPrefix} expand/collapse attachment expanded:$expanded")
        if (expanded) {
            for (i in 0 until itemLayer.childCount) {
                val v = itemLayer.getChildAt(i)
                // A row that is still fading out (animation not null) is also restored. Its
                // fade-out end handler then sees expanded true and leaves it visible.
                if (v != null && (v.visibility == View.GONE || v.animation != null)) {
                    v.visibility = View.VISIBLE
                    v.startAnimation(AnimationUtils.loadAnimation(fragment.requireContext(), android.R.anim.fade_in))
                }
            }
            expandText.setText(R.string.attach_list_collapse_btn_text)
        } else {
            // the first three rows always stay visible
            for (i in 3 until itemLayer.childCount) {
                val v = itemLayer.getChildAt(i) ?: continue
                val anim = AnimationUtils.loadAnimation(fragment.requireContext(), android.R.anim.fade_out)
                // The fade-out is set to 200 ms.
                anim.duration = 200
                anim.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationRepeat(animation: Animation) {}
                    override fun onAnimationEnd(animation: Animation) {
                        // expanded is checked again when the fade ends. If the list was expanded
                        // again during the fade, the row stays visible.
                        if (!expanded) v.visibility = View.GONE
                    }
                })
                v.startAnimation(anim)
            }
            expandText.setText(R.string.attach_list_expand_btn_text)
        }
        // The arrow icon turns to match the new expanded state.
        app.mail.util2.MailUtils.animateIconRotationReverse(expandImage, expanded)
    }
}
