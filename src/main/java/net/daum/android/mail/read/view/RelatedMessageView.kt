/*
 * Fills two LinearLayouts with the messages related to the one being read: older ones in the top
 * wrapper and newer ones in the bottom. Each MessageListUpdatedEvent is cached in
 * lastRelatedMessages and rendered on the main thread. A list of more than two messages collapses
 * to its first row plus a count of the rest until isExpanded is set. Tapping a row or the count
 * calls openRelatedMessage. It sets isExpanded, then either re-renders the cached lists in full
 * (count, no tag) or makes the tagged message current and loads it through the fragment's
 * mailLoader.
 */
package net.daum.android.mail.read.view

import app.result.TiaraAnalytics
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.isVisible
import avatar.ProfileImageBinder
import app.ui.binding.RelativeLayoutBinding
import app.ui.binding.TextLayoutBinding
import app.ui.DisplayUtils
import app.ui.Logger2
import app.folder.DateFormats
import java.util.Locale
import java.util.regex.Pattern
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R
import net.daum.android.mail.common.base.arch.mvvm.BaseView
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.SentFolder
import profile.extract.ProfileExtractRequestModel
import io.reactivex.disposables.CompositeDisposable
import mail.read.ReadFragment
import mail.read.ReadViewModel
import app.read2.MessageWithFolders
import app.read2.MessageListUpdatedEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import util.MailUtils
import app.view.animation.ellipsize
import app.view.animation.getThemeDrawableId

class RelatedMessageView(override val fragment: ReadFragment, val viewModel: ReadViewModel): BaseView(fragment) {

    /**
     * Both casts throw ClassCastException if the included layouts' roots are not LinearLayouts.
     */
    val olderMessagesLayout = fragment.binding.readRelatedWrapTop.root as LinearLayout
    val newerMessagesLayout = fragment.binding.readRelatedWrapBottom.root as LinearLayout

    var isExpanded: Boolean = false

    /**
     * first holds the older list and second the newer list; the cache lets the count tap re-render
     * without waiting for a new event.
     */
    private var lastRelatedMessages: Pair<List<SMessage>, List<SMessage>>? = null

    override fun bindViewModel() {
    }

    override fun onEvent(disposables: CompositeDisposable) {
        disposables.add(
            viewModel.eventSubject
                .filter { it is MessageListUpdatedEvent }
                .map {
                    // The cast does not check element types at runtime, so a list of another type
                    // would only fail when an element is read as SMessage.
                    @Suppress("UNCHECKED_CAST")
                    ((it as MessageListUpdatedEvent).messageListPair as Pair<List<SMessage>, List<SMessage>>)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    onRelatedMessagesUpdated(it)
                }
        )
    }

    fun onRelatedMessagesUpdated(pair: Pair<List<SMessage>, List<SMessage>>) {
        lastRelatedMessages = pair
        val older = pair.first
        val newer = pair.second
        Logger2.printLog(Log.INFO, "RelatedMessageView", "[read|threadview] ${fragment.logPrefix} event EVENT_RELATED_MESSAGE_UPDATED older:${older.size} newer:${newer.size}")

        showRelatedMessages(olderMessagesLayout, older)
        showRelatedMessages(newerMessagesLayout, newer)
    }

    override fun run() {

    }

    fun showRelatedMessages(parent: LinearLayout, relatedMessageList: List<SMessage>) {
        // An empty list or a detached fragment only hides the layout; its old children stay until
        // the next render.
        if (relatedMessageList.isEmpty() || !fragment.isAdded) {
            parent.isVisible = false
            return
        }

        parent.isVisible = true
        // removeAllViewsInLayout does not request a layout pass itself; the addView calls below
        // do.
        parent.removeAllViewsInLayout()
        val size = relatedMessageList.size

        val folder = viewModel.folder
        // Example: 5 messages while not expanded give the first message's row plus a count showing
        // 4; 2 messages always show both rows.
        if (size > 2 && !isExpanded) {
            val firstMessage = relatedMessageList[0]
            val firstView = createMessageItem(parent, MessageWithFolders(firstMessage, folder), View.OnClickListener { openRelatedMessage(it) })
            // The collapsed row has no divider line.
            firstView.findViewById<View>(R.id.divider)?.isVisible = false
            parent.addView(firstView)

            TextLayoutBinding.inflate(fragment.requireActivity().layoutInflater, parent, false).let { binding ->
                DisplayUtils.applyTextPadding(binding.count)
                // The count is the number of hidden messages, everything after the first.
                binding.count.text = (size - 1).toString()
                // The count view carries no tag. openRelatedMessage therefore rebuilds both lists
                // expanded from the last related-messages event and returns.
                binding.count.setOnClickListener { openRelatedMessage(it) }
                parent.addView(binding.root)
            }
        } else {
            val relatedMessageFolderList = relatedMessageList.map {
                MessageWithFolders(it, folder)
            }

            relatedMessageFolderList.forEach {
                parent.addView(createMessageItem(parent, it, View.OnClickListener { view -> openRelatedMessage(view) }))
            }
        }

    }

    private fun createMessageItem(parent: LinearLayout, info: MessageWithFolders, listener: View.OnClickListener): View {
        return RelativeLayoutBinding.inflate(fragment.requireActivity().layoutInflater, parent, false).also { binding ->

            binding.root.setOnClickListener(listener)
            // openRelatedMessage reads this tag to know which message to load.
            binding.root.tag = info

            // In a sent folder the row shows recipients and the recipient's profile; elsewhere it
            // shows the sender.
            val isSent = info.folder is SentFolder
            val message = info.message
            binding.sender.text = if (isSent) message.getDisplayTo() else message.getDisplayFrom()

            val dateString = DateFormats.formatMailDate(message.receivedDateForUI)
            binding.date.text = dateString

            // A message body not yet downloaded has no preview text, so its subject is shown
            // instead.
            val preview = if (message.isDownloaded) message.previewTextWithDefault
                else message.getDisplaySubject()

            val subject = message.subject

            var tag = ""

            if (!TextUtils.isEmpty(subject)) {
                val charSequence = String(subject!!.toCharArray())
                // Matches subjects starting with re, fw or fwd, optional spaces, then a colon, in
                // any case; "Fwd: plan" gives group 2 "Fwd", then "FWD", then "FW". "Re : x"
                // matches, while "Reply: x" does not. Locale.ENGLISH keeps uppercasing free of
                // locale rules such as the Turkish dotted i.
                val pattern = Pattern.compile("(^(re|fw|fwd)\\s*):.*", Pattern.CASE_INSENSITIVE)
                val matcher = pattern.matcher(charSequence)
                if (matcher.matches()) {
                    tag = matcher.group(2).uppercase(Locale.ENGLISH)
                    if (TextUtils.equals("FWD", tag)) {
                        tag = "FW"
                    }
                }
            }

            // RE and FW subjects get a themed icon label before the preview; all others show the
            // plain preview.
            val previewBuilder = if (TextUtils.equals("RE", tag)) {
                val iconId = getThemeDrawableId(MailApplication.getInstance().applicationContext, R.drawable.i_re)
                MailUtils.buildSpannedLabel(iconId, MailApplication.getInstance().applicationContext, preview)
            } else if (TextUtils.equals("FW", tag)) {
                val iconId = getThemeDrawableId(MailApplication.getInstance().applicationContext, R.drawable.i_fw)
                MailUtils.buildSpannedLabel(iconId, MailApplication.getInstance().applicationContext, preview)
            } else {
                SpannableStringBuilder()
                    .append(preview)

            }
            binding.preview.text = previewBuilder


            // Unread messages get a bold sender and date.
            if (message.isSeen) {
                MailUtils.setTextViewBold(binding.sender, false)
                MailUtils.setTextViewBold(binding.date, false)
            } else {
                MailUtils.setTextViewBold(binding.sender, true)
                MailUtils.setTextViewBold(binding.date, true)
            }

            binding.attachmentIcon.isVisible = message.hasAttachment()

            // A folder label appears only when the message's folder differs from parentFolder; a
            // null folder also yields no label.
            val folderName = if (info.parentFolder.id == info.folder?.id) null
            else info.folder?.displayName

            if (folderName != null) {
                binding.folder.let {
                    it.isVisible = true
                    it.ellipsize = TextUtils.TruncateAt.END
                    val maxWidth = baseActivity.resources.getDimensionPixelOffset(R.dimen.list_row_folder_max_width)
                    // The name is cut with an ellipsis to fit the list_row_folder_max_width
                    // dimension at the label's text size.
                    it.text = folderName.ellipsize(it.textSize, maxWidth, " ")
                }
            } else {
                binding.folder.isVisible = false
            }

            MailUtils.setTextViewBold(binding.preview, false)
            MailUtils.setTextViewBold(binding.profile, false)
            // For sent mail the profile is built from emailAddressTo, or an empty address when
            // that is null; the inner isSent check is always true here.
            ProfileImageBinder.bind(appContext, if (isSent) ProfileExtractRequestModel((if (isSent) message.emailAddressTo else message.addressFrom) ?: "", null, null, false, false) else ProfileExtractRequestModel(message), binding.profile)

        }.root
    }

    fun openRelatedMessage(view: View?) {
        // The analytics event is sent for every tap, whether on a row or on the count.
        TiaraAnalytics.shared.value.sendEvent(baseActivity, "모아보기_선택")

        // Setting isExpanded first makes the showRelatedMessages calls below take the full-list
        // branch.
        isExpanded = true
        olderMessagesLayout.removeAllViewsInLayout()
        newerMessagesLayout.removeAllViewsInLayout()

        // Layout is requested by hand because removeAllViewsInLayout does not request it.
        olderMessagesLayout.requestLayout()
        newerMessagesLayout.requestLayout()

        // If no event has been cached yet, both layouts stay empty.
        val messageWithFolders = view?.tag as? MessageWithFolders ?: run {
            lastRelatedMessages?.let {
                showRelatedMessages(olderMessagesLayout, it.first)
                showRelatedMessages(newerMessagesLayout, it.second)
            }
            return
        }

        Logger2.printLog(Log.INFO, "ReadViewModel", "change message ${messageWithFolders.message.mailId}")
        // The tapped message becomes the view model's current message before the loader fetches
        // it.
        viewModel.message = messageWithFolders.message
        fragment.mailLoader.loadWithTracking(fragment, messageWithFolders.message)
    }

}
