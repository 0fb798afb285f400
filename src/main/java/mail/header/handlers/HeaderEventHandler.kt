/*
 * Drives MailContentHeaderView from asynchronous results, with the branch fixed by kind. Kind 0
 * receives MailEvent values and, on MESSAGE_LOADED or COMPLETE, rebuilds the header from
 * headerView.viewModel.message: sender profile, address rows, subject, date, click listeners and
 * the attachment list. Kind 1 reports a finished download, and other kinds show a warning for
 * errors other than FolderException. Every branch works on the shared headerView and its views.
 * Kind 0 clears its containers before refilling them, so it can run for both events without
 * leaving duplicates.
 */
package mail.header.handlers

import android.text.Spanned
import android.view.View
import android.util.Log
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import app.attachment.icon.AttachmentIcons
import app.download3.DownloadedFileInfo
import app.eml.MailEvent
import app.error.FolderException
import app.folder.DateFormats
import app.mail.util2.MailUtils
import avatar.ProfileImageBinder
import profile.extract.ProfileExtractRequestModel
import androidx.core.content.res.ResourcesCompat
import app.settings.ThemeResolver
import app.ui.DisplayUtils
import app.ui.FileUtils
import app.ui.binding.ReadAttachmentItemBinding
import app.util2.ViewUtils
import app.view.animation.ellipsize
import app.view.animation.nullIfBlankTrimmed
import net.daum.android.mail.R
import net.daum.android.mail.viewer.eml.view.MailContentHeaderView
import app.ui.Logger2

class HeaderEventHandler(val headerView: MailContentHeaderView, val kind: Int) : Function1<Any?, Any?> {
    override operator fun invoke(value: Any?): Any? {
        when (this.kind) {
            0 -> {
                // The value is a nullable MailEvent. A null or any other event only logs and
                // returns Unit.
                val event = value as MailEvent?
                Logger2.printLog(Log.DEBUG, "MailContentHeaderView", "[eml] event $event")
                when (event) {
                    MailEvent.MESSAGE_LOADED, MailEvent.COMPLETE -> {
                        Logger2.printLog(Log.DEBUG, "MailContentHeaderView", "[eml] updateUI")
                        val presenter = this.headerView.viewModel
                        val message = presenter.message
                        // With no message, a placeholder model with email "unknown" is used, so
                        // the label below still gets text.
                        val from = if (message != null) ProfileExtractRequestModel(message) else ProfileExtractRequestModel(email = "unknown")
                        val views = this.headerView.views
                        val profileName = views.profileName
                        profileName.visibility = View.VISIBLE
                        val activity = headerView.activity
                        ProfileImageBinder.bind(activity, from, profileName)
                        val displayText = from.name
                        val profileFrom = views.profileFrom
                        // The label falls back from the sender name to the email, then to the
                        // literal "none". Either text is ellipsized to profileFrom's maxWidth at
                        // its textSize.
                        if (!TextUtils.isEmpty(displayText)) {
                            profileFrom.text = displayText!!.ellipsize(profileFrom.textSize, profileFrom.maxWidth, "  ")
                        } else {
                            val email = from.email
                            if (!TextUtils.isEmpty(email)) {
                                profileFrom.text = email.ellipsize(profileFrom.textSize, profileFrom.maxWidth, "  ")
                            } else {
                                profileFrom.text = "none"
                            }
                        }
                        val headerMore = views.headerMore
                        // Clearing first lets a COMPLETE event that follows MESSAGE_LOADED rebuild
                        // the rows instead of appending a second set.
                        headerMore.removeAllViewsInLayout()

                        // Each address row is added only when nullIfBlankTrimmed returns non-null.
                        // Rows appear in From, To, Cc, Bcc order, and a missing field leaves no
                        // empty row.
                        val fromText = (presenter.message?.from).nullIfBlankTrimmed()
                        if (fromText != null) {
                            val s = activity.getString(R.string.read_from)
                            this.headerView.addHeaderRow(headerMore, s, fromText)
                        }

                        val toText = (presenter.message?.to).nullIfBlankTrimmed()
                        if (toText != null) {
                            val toLabel = activity.getString(R.string.read_to)
                            this.headerView.addHeaderRow(headerMore, toLabel, toText)
                        }

                        val ccText = (presenter.message?.cc).nullIfBlankTrimmed()
                        if (ccText != null) {
                            val ccLabel = activity.getString(R.string.read_cc)
                            this.headerView.addHeaderRow(headerMore, ccLabel, ccText)
                        }

                        val bccText = (presenter.message?.bcc).nullIfBlankTrimmed()
                        if (bccText != null) {
                            val bccLabel = activity.getString(R.string.read_bcc)
                            this.headerView.addHeaderRow(headerMore, bccLabel, bccText)
                        }

                        views.headerMoreBtn.visibility = View.VISIBLE
                        val readSubject = views.readSubject
                        readSubject.paint.setFakeBoldText(true)
                        val displaySubject = presenter.message?.getDisplaySubject()
                        readSubject.text = displaySubject ?: ""
                        // Without a message, 0L is passed to the date formatter.
                        val formattedDate = DateFormats.formatDateTime(presenter.message?.receivedDateForUI ?: 0L)
                        val receiveTime = views.receiveTime
                        receiveTime.text = formattedDate
                        val actionIcon = views.actionIcon
                        actionIcon.visibility = View.VISIBLE
                        // headerView is the one click listener for these views and for every
                        // attachment row, so its handler must tell them apart by the clicked view.
                        actionIcon.setOnClickListener(this.headerView)
                        views.prevIcon.setOnClickListener(this.headerView)
                        views.headerLayer.setOnClickListener(this.headerView)
                        // filterItems(false) is called again for the count, the size total and the
                        // loop. All three match only if the list does not change between calls.
                        val hasAttachments = presenter.filterItems(false).isNotEmpty()
                        val attachListLayer = views.attachListLayer
                        val attachWrap = views.attachWrap
                        if (hasAttachments) {
                            attachWrap.visibility = View.VISIBLE
                            views.attachToggleDivider.visibility = View.GONE
                            views.attachToggleBtn.visibility = View.GONE
                            val count = presenter.filterItems(false).size.toString()
                            // reduce needs at least one element, which hasAttachments ensures. For
                            // example, sizes 100 and 250 give 350 for formatSize.
                            val totalSize = presenter.filterItems(false).map { it.size }.reduce { sum, size -> sum + size }
                            val headerText = activity.getString(R.string.read_attachment_normal_template, count, FileUtils.formatSize(totalSize))
                            views.attachHeaderText.text = headerText
                            attachListLayer.visibility = View.VISIBLE
                            // Removing old rows keeps a second event from duplicating attachments.
                            attachListLayer.removeAllViewsInLayout()
                            val iterator = presenter.filterItems(false).iterator()
                            while (iterator.hasNext()) {
                                val attachment = iterator.next()
                                val binding = ReadAttachmentItemBinding.inflate(activity.layoutInflater, attachListLayer)
                                val thumbnailView = binding.thumbnailView
                                AttachmentIcons.setExtensionIcon(thumbnailView, attachment)
                                val titleView = binding.titleView
                                val sizeText = activity.getString(R.string.read_attachment_size_no_brace_template, FileUtils.formatSize(attachment.size))
                                // The name is ellipsized against headerView.contentWidth, with the
                                // separator plus size text as the extra argument. It is then
                                // rejoined to that same separator and size.
                                val ellipsized = attachment.displayName.ellipsize(titleView.textSize, headerView.contentWidth, "  " + sizeText)
                                val titleWithSize = ViewUtils.concat3(ellipsized, "  ", sizeText)
                                val builder = SpannableStringBuilder(titleWithSize)
                                val resources = activity.resources
                                val colorRes = ThemeResolver.lazyInstance.value.resolveColorRes(activity, R.color.read_attach_size_text_color)
                                // Example: an ellipsized name of 10 characters starts the coloured
                                // span at index 12 and ends it at the end of titleWithSize.
                                val color = ResourcesCompat.getColor(resources, colorRes, null)
                                // Colour only the size suffix that follows the two separator spaces
                                builder.setSpan(ForegroundColorSpan(color), ellipsized.length + 2, titleWithSize.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                titleView.text = builder
                                // The text is already shortened above, so the TextView's own
                                // ellipsizing is switched off.
                                titleView.ellipsize = null
                                // The spoken description prefixes the accessibility label to the
                                // full title, including the size.
                                titleView.contentDescription = activity.getString(R.string.accessibility_read_attachment) + " " + titleView.text
                                MailUtils.setTextViewBold(titleView, false)
                                val itemLayer = binding.itemLayer
                                DisplayUtils.applyRippleForeground(activity, itemLayer)
                                // Both the row and its download button carry the attachment as a
                                // tag, so the shared listener can read it from whichever view was
                                // clicked.
                                itemLayer.tag = attachment
                                itemLayer.setOnClickListener(headerView)
                                val downloadPhoneLayer = binding.downloadPhoneLayer
                                downloadPhoneLayer.tag = attachment
                                downloadPhoneLayer.visibility = View.VISIBLE
                                downloadPhoneLayer.setOnClickListener(headerView)
                                // Each new row starts with the download button shown and the
                                // progress layer hidden.
                                binding.downloadProgressLayer.visibility = View.GONE
                                Logger2.printLog(Log.DEBUG, "MailContentHeaderView", "addAttachmentView " + attachment.displayName)
                                attachListLayer.addView(MailUtils.attachLayoutView(binding))
                            }
                        } else {
                            // With no attachments, both the wrapper and the list are hidden.
                            attachWrap.visibility = View.GONE
                            attachListLayer.visibility = View.GONE
                        }
                    }
                    else -> {}
                }
                return Unit
            }
            1 -> {
                val emlAttachInfo = value as DownloadedFileInfo
                // The value is a DownloadedFileInfo, and displaying it is left to
                // MailContentHeaderView.showDownloadSuccess.
                MailContentHeaderView.showDownloadSuccess(this.headerView, emlAttachInfo)
                return Unit
            }
            else -> {
                val error = value as Throwable
                // FolderException is ignored. Other errors show the fixed dialog_message_view_file
                // text, which, unlike the save-failure warning, carries no file name.
                if (error !is FolderException) {
                    val activity = this.headerView.activity
                    val s = activity.getString(R.string.dialog_message_view_file)
                    activity.showWarnSnackbar(s, null, null)
                }
                return Unit
            }
        }
    }
}
