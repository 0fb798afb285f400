/*
 * Adapts a list of mail messages to a RecyclerView and mixes in two kinds of marker rows: a
 * message with id -1 stands for a top ad banner, and one with id -2 stands for a loading footer.
 * buildItemList and addFooter insert these markers into items. getItemViewType tells the markers
 * apart by id and picks a layout for real messages from the folder type and the preview setting.
 * onCreateViewHolder inflates and checks that layout and copies the current listener properties
 * into the new holder. onBindViewHolder fills it from items. toggledPositions and items together
 * decide each row's stable id.
 */
package app.holder

import android.util.Log
import account.AccountManager2
import app.util3.AccessibilityUtils
import app.callbacks.CallbackDispatcher
import app.folder.AppExecutor
import app.folder.DateFormats
import app.media.MailBackgroundWork
import app.mail.ui.DeferredAction
import app.mail.util.MailUtils
import app.util2.ViewUtils
import app.ui.Logger2
import app.update.EnvManager
import app.view.animation.getThemeColor
import app.view.animation.getThemeDrawableId
import app.view.animation.maskString
import app.mail.sync2.MailListObservedProperty
import app.ui.binding.AdBinding
import app.ui.binding.DualLayoutBinding
import app.ui.binding.MessageListBinding
import app.ui.binding.MessageRowBinding
import app.maillist.row.EmptyAreaRowHolder
import app.maillist.row.MessageRowHolder
import app.uri.MailStrings
import net.daum.android.mail.list.adapter.AdViewObserver
import mail.widget.SwitchState
import mail.widget.StarListener
import app.maillist.row.StatusRowHolder
import app.maillist.row.FolderRowHolder
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.kakao.adfit.ads.bizboard.BizBoardAdView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import java.util.ArrayList
import app.dialog2.SelectedMessages
import kotlin.math.abs
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R
import net.daum.android.mail.command.cinnamon.model.appInfo.AppInfo
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.AttachFolder
import net.daum.android.mail.legacy.model.folder.SentFolder
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumAttachFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumReserveFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSentNotiFolder
import net.daum.android.mail.legacy.widget.DetectEmptyAreaRecyclerView
import net.daum.android.mail.legacy.widget.MessageLinearLayout
import net.daum.android.mail.legacy.widget.Star
import net.daum.android.mail.list.BaseMessageListFragment
import net.daum.android.mail.list.view.MailListAddressView
import androidx.viewbinding.ViewBindings

/**
 * Takes the initial messages in the constructor and copies them, with marker rows added, into
 * items; the folder decides the row layout and the ad banner.
 */
class MailListAdapter(
    val fragment: BaseMessageListFragment,
    list: List<SMessage>,
    val folder: SFolder
) : RecyclerView.Adapter<ViewHolder>() {

    /**
     * Listener properties are read only when a holder is created, so they must be set before the
     * first layout; holders that already exist keep the listener they were given.
     */
    var onRowClickListener: View.OnClickListener? = null
    var onRowLongClickListener: View.OnLongClickListener? = null
    var onAttachClickListener: View.OnClickListener? = null
    var starListener: StarListener? = null
    var onMoreClickListener: View.OnClickListener? = null

    /**
     * Read once at construction, so the fragment must already be attached when the adapter is
     * built.
     */
    private val context: Context = fragment.requireContext()
    /**
     * Backs every position the RecyclerView sees, including the ad marker at index 0 and the
     * footer marker at the end when they are present.
     */
    val items = mutableListOf<SMessage>()
    /**
     * Holds adapter positions, not message ids; a position in here gets a different stable id from
     * getItemId.
     */
    val toggledPositions = mutableSetOf<Int>()

    /**
     * Read by addFooter when the item list is rebuilt and by the footer branch of
     * onBindViewHolder.
     */
    var showFooter: Boolean by MailListObservedProperty(1, false, this)

    /**
     * Worked out once while the adapter is built; buildItemList reads it to decide whether the -1
     * marker goes first, and the ad holder's bind branch reads it to show or hide the banner.
     */
    var showTopBanner = shouldShowTopBanner()

    /**
     * Attachment folders always use the attachment row layout, whatever showPreview says.
     */
    private val showAttach = folder is DaumAttachFolder || folder is AttachFolder
    /**
     * Reserve and sent-notice folders always count as preview mode, even when the user has preview
     * display turned off.
     */
    var showPreview = EnvManager.getInstance().isDisplayPreview() ||
        folder is DaumReserveFolder || folder is DaumSentNotiFolder

    /**
     * Null until a TYPE_AD holder is created; after that it refers to the ad view of the most
     * recently created ad holder.
     */
    var adView: BizBoardAdView? = null

    init {
        AccessibilityUtils.isTouchExplorationActive(fragment.requireContext())
        // getItemId gives stable ids (sentinels, toggled rows); they must be on before any observer.
        setHasStableIds(true)
        // buildItemList reads showTopBanner and showFooter. Kotlin runs initializers in the order
        // they are declared, so those properties must stay above this block.
        items.addAll(buildItemList(list))
    }

    private val adLifecycleObserver = AdViewObserver(this)

    /**
     * Counts the marker rows as well as the messages.
     */
    override fun getItemCount(): Int = items.size

    /**
     * Works out a stable id for each row. The ad and footer markers keep their own negative ids,
     * and real rows use the message id unless their position is toggled.
     */
    override fun getItemId(position: Int): Long {
        return when (getItemViewType(position)) {
            TYPE_AD, TYPE_FOOTER -> items[position].id.toLong()
            else -> {
                val item = items[position]
                // Marker rows were handled by the branch above, so a negative id here belongs to a
                // real message and is logged as invalid.
                var id = if ((Long.MIN_VALUE..-1L).contains(item.id)) {
                    Logger2.error(
                        TAG,
                        "invalidID ${item.id} ${Logger2.maskString(item.getDisplaySubject())}"
                    )
                    // Fallback id for negative ids (not a stored row). A null mailId
                    // gives 0. The hash is widened to Long before abs(), so Int.MIN_VALUE becomes
                    // 2147483648 instead of staying negative.
                    abs((item.mailId?.hashCode() ?: 0).toLong())
                } else {
                    item.id.toLong()
                }
                // Toggled rows map id to -id - 100. For example, id 5 becomes -105 and a fallback
                // id of 0 becomes -100, so they can never clash with the -1 and -2 marker ids or
                // with any untoggled non-negative id.
                if (position in toggledPositions) {
                    id = -1 * id + -100
                }
                id
            }
        }
    }

    /**
     * The order of checks matters. The marker ids are tested before the folder checks, so an ad or
     * footer marker inside an attachment folder still gets its own type. showPreview is read on
     * every call, so changing it changes the type of rows that are already shown.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return when {
            item.id == -1L -> TYPE_AD
            item.id == -2L -> TYPE_FOOTER
            showAttach -> TYPE_ATTACH_ROW
            !showPreview -> TYPE_PLAIN_ROW
            else -> TYPE_THREAD_ROW
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (MailApplication.debugForceLog) {
            Logger2.printLog(
                Log.VERBOSE, TAG,
                "[list] bindview position=$position holder:${holder::class.simpleName} showFooter:$showFooter subject:${if (holder is FooterViewHolder || holder is AdViewHolder) "" else items[position].getDisplaySubject()}"
            )
        }

        // Read for every holder type, including the marker rows, where it is just the placeholder
        // SMessage.
        val message = items[position]

        when (holder) {
            is EmptyAreaRowHolder -> {
                holder.bindItem(
                    context,
                    holder,
                    message,
                    folder
                )
                // Reads the global preview setting, not showPreview, so reserve and sent-notice
                // folders follow the setting here.
                val isThreaded = EnvManager.getInstance().isDisplayPreview()
                val bgResId = getThemeDrawableId(context, R.drawable.show_folder_bg_rect)
                val folderNameView = holder.folderText
                folderNameView.setBackgroundResource(bgResId)
                folderNameView.setTextColor(getThemeColor(context, R.color.message_list_row_text_folder_name))
                holder.star.setVisibility(if (folder.showStar()) View.VISIBLE else View.GONE)
                folderNameView.setVisibility(if (folder.showFolderName()) View.VISIBLE else View.GONE)

                val sender = MailUtils.getDisplayName(context, folder, message)
                // Sets all the fields first and calls invalidate once, so the custom address view
                // redraws with the new values.
                holder.addressView.apply {
                    from = sender ?: ""
                    dateString = DateFormats.formatMailDate(message.getReceivedDate())
                    hasAttach = message.hasAttachment()
                    unread = !message.isSeen
                    invalidate()
                }

                holder.star.apply {
                    // The star carries the message as its tag, so the star listener can find out
                    // which message was toggled.
                    initClickListener()
                    tag = message
                    star = if (message.isImportant) SwitchState.ON else SwitchState.OFF
                }

                // In folders that hold mail from other folders, the message's own folder name
                // wins; the adapter's folder is the fallback.
                folderNameView.text =
                    message.folder?.displayName ?: folder.displayName

                val recyclerView = holder.recyclerView
                // A new horizontal layout manager is set on every bind, which replaces the one the
                // recycled holder had before.
                val layoutManager = LinearLayoutManager(context).apply {
                    orientation = LinearLayoutManager.HORIZONTAL
                }
                recyclerView.setLayoutManager(layoutManager)

                val contentView = holder.contentText
                val subjectView = holder.subjectText
                val recyclerViewSetup = holder.recyclerView

                // Subject styling (new vs seen)
                if (isThreaded) {
                    contentView.setVisibility(View.VISIBLE)
                    app.mail.util2.MailUtils.setTextViewBold(contentView, !message.isSeen)
                    app.mail.util2.MailUtils.setTextViewBold(subjectView, !message.isSeen)
                    subjectView.setTextColor(
                        getThemeColor(
                            context,
                            R.color.message_list_row_text_date
                        )
                    )
                } else {
                    contentView.setVisibility(View.GONE)
                    subjectView.text = message.getDisplaySubject()
                    app.mail.util2.MailUtils.setTextViewBold(subjectView, !message.isSeen)
                    // Seen mail uses the read colour and unread mail uses the subject colour,
                    // matching the bold flag set just above.
                    val colorRes = if (message.isSeen)
                        R.color.mail_text_normal_read
                    else
                        R.color.message_list_row_text_subject
                    subjectView.setTextColor(getThemeColor(context, colorRes))
                }

                // Attachment recycler setup
                if (recyclerViewSetup.getAdapter() == null) {
                    val adapter = AttachmentAdapter(
                        fragment.requireActivity(),
                        fragment.viewModel.account,
                        message
                    )
                    recyclerViewSetup.setAdapter(adapter)
                    // Taps on the empty area of the attachment strip go to a callback built from
                    // this adapter and this holder.
                    recyclerViewSetup.setOnNoChildClickListener(MailBridgeCallback(this, holder))
                } else {
                    val adapter = recyclerViewSetup.getAdapter() as AttachmentAdapter
                    adapter.message = message
                }

                // The last argument is true when at least one message is selected anywhere, not
                // only when this row is selected.
                MailUtils.bindMessageRow(
                    context,
                    message,
                    holder,
                    folder,
                    SelectedMessages.holder.value.selected.size > 0
                )
            }

            is StatusRowHolder -> {
                holder.bindStatusRow(
                    context,
                    holder,
                    position,
                    message,
                    folder
                )
                MailUtils.bindMessageRow(
                    context,
                    message,
                    holder,
                    folder,
                    SelectedMessages.holder.value.selected.size > 0
                )

                // In the combined inbox, each row gets a colour bar picked from its account id, so
                // mail from different accounts can be told apart.
                if (fragment.viewModel.account.isCombined) {
                    val colorIndex = MailBackgroundWork.getColorIndexByAccountId(message.accountId)
                    holder.messageLayout.enableColorBar(colorIndex)
                }
            }

            is FolderRowHolder -> {
                holder.bindFolderRow(
                    context,
                    holder,
                    position,
                    message,
                    folder
                )
                MailUtils.bindMessageRow(
                    context,
                    message,
                    holder,
                    folder,
                    SelectedMessages.holder.value.selected.size > 0
                )

                // Same colour-bar rule as the plain row branch, for the threaded row layout.
                if (fragment.viewModel.account.isCombined) {
                    val colorIndex = MailBackgroundWork.getColorIndexByAccountId(message.accountId)
                    holder.messageLayout.enableColorBar(colorIndex)
                }
            }

            is FooterViewHolder -> {
                // Visibility is only changed when it differs from the wanted state, so rebinding
                // an unchanged footer does not touch the view.
                if (showFooter) {
                    if (holder.footerLayout.visibility != View.VISIBLE) {
                        holder.footerLayout.visibility = View.VISIBLE
                    }
                } else if (holder.footerLayout.visibility != View.GONE) {
                    holder.footerLayout.visibility = View.GONE
                }
            }

            is AdViewHolder -> {
                // Hides the banner view rather than removing the row, so the -1 marker keeps
                // position 0 even when no ad is shown.
                holder.adView.visibility = if (showTopBanner) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Inflates the layout for a view type. It throws if the type is unknown or a required child
     * view is missing from the layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        Logger2.printLog(
            Log.DEBUG, TAG,
            "[onCreateViewHolder] showAttach : $showAttach, showPreview : $showPreview viewType=$viewType"
        )
        val inflater = android.view.LayoutInflater.from(context)
        return when (viewType) {
            TYPE_AD -> {
                val root = inflater.inflate(R.layout.fragment_message_list_row_header, parent, false)
                val bizBoardAdView = ViewBindings.findChildViewById<View>(root, R.id.bizBoardAdView) as BizBoardAdView?
                    ?: throw NullPointerException(
                        "Missing required view with ID: ${root.resources.getResourceName(R.id.bizBoardAdView)}"
                    )
                val binding = AdBinding(root as FrameLayout, bizBoardAdView)
                val adHolder = AdViewHolder(binding)
                val holderAdView = adHolder.adView
                // Only the newest ad view is kept in the field; an earlier ad holder's view is no
                // longer reachable through it.
                adView = holderAdView
                holderAdView.setAdUnitId(context.getString(MailStrings.titleResource))
                holderAdView.setOnAdLoadListener(CallbackDispatcher(adHolder, 19))
                Logger2.debug(TAG, "[ad] request load")
                // The ad load starts as soon as the holder is created, before the row is ever
                // bound.
                adView?.loadAd()
                adHolder
            }

            TYPE_FOOTER -> {
                val root = inflater.inflate(R.layout.fragment_message_list_row_footer, parent, false)
                val layout = root as LinearLayout
                // Only checks that the loading view exists; the binding is built from the root
                // layout, which is passed as both of its views.
                if (ViewBindings.findChildViewById<View>(root, R.id.list_footer_loading) as LinearLayout? == null) {
                    throw NullPointerException(
                        "Missing required view with ID: ${root.resources.getResourceName(R.id.list_footer_loading)}"
                    )
                }
                val binding = DualLayoutBinding(layout, layout)
                FooterViewHolder(binding)
            }

            TYPE_ATTACH_ROW -> {
                val root = inflater.inflate(R.layout.fragment_message_list_row_attach, parent, false)
                // Every child of the row layout must exist; the first missing one is reported.
                var missingId = R.id.list_item_row
                // Each nested check moves missingId on to the next child before testing it. If,
                // say, the star is missing, missingId is already message_list_row_star when the
                // code falls through to the throw.
                if (ViewBindings.findChildViewById<View>(root, R.id.list_item_row) as LinearLayout? != null) {
                    missingId = R.id.message_list_address_view
                    if (ViewBindings.findChildViewById<View>(root, R.id.message_list_address_view) as MailListAddressView? != null) {
                        missingId = R.id.message_list_info_layer
                        if (ViewBindings.findChildViewById<View>(root, R.id.message_list_info_layer) as RelativeLayout? != null) {
                            missingId = R.id.message_list_row_content
                            if (ViewBindings.findChildViewById<View>(root, R.id.message_list_row_content) as TextView? != null) {
                                missingId = R.id.message_list_row_folder
                                if (ViewBindings.findChildViewById<View>(root, R.id.message_list_row_folder) as TextView? != null) {
                                    missingId = R.id.message_list_row_profile_divider
                                    if (ViewBindings.findChildViewById<View>(root, R.id.message_list_row_profile_divider) != null) {
                                        missingId = R.id.message_list_row_profile_tag
                                        if (ViewBindings.findChildViewById<View>(root, R.id.message_list_row_profile_tag) != null) {
                                            missingId = R.id.message_list_row_star
                                            if (ViewBindings.findChildViewById<View>(root, R.id.message_list_row_star) as Star? != null) {
                                                missingId = R.id.message_list_row_subject
                                                if (ViewBindings.findChildViewById<View>(root, R.id.message_list_row_subject) as TextView? != null) {
                                                    missingId = R.id.recyclerView
                                                    val recyclerView =
                                                        ViewBindings.findChildViewById<View>(root, R.id.recyclerView) as DetectEmptyAreaRecyclerView?
                                                    if (recyclerView != null) {
                                                        val binding = MessageListBinding(
                                                            root as MessageLinearLayout,
                                                            recyclerView
                                                        )
                                                        val rowHolder = EmptyAreaRowHolder(binding, folder)
                                                        // Listeners are attached here, once per holder, not
                                                        // on each bind.
                                                        setRowListeners(rowHolder)
                                                        return rowHolder
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                throw NullPointerException(
                    "Missing required view with ID: ${root.resources.getResourceName(missingId)}"
                )
            }

            TYPE_THREAD_ROW -> {
                // Threaded and plain rows share one binding class and differ only in the holder
                // type that wraps it.
                val binding = MessageRowBinding.inflate(inflater, parent as RecyclerView)
                FolderRowHolder(binding, folder).apply {
                    setRowListeners(this)
                    // The cancel-sent text uses the same listener as the "more" action.
                    cancelSentText.setOnClickListener(onMoreClickListener)
                }
            }

            TYPE_PLAIN_ROW -> {
                val binding = MessageRowBinding.inflate(inflater, parent as RecyclerView)
                StatusRowHolder(binding, folder).apply {
                    setRowListeners(this)
                    cancelSentText.setOnClickListener(onMoreClickListener)
                }
            }

            else -> throw IllegalArgumentException("invalid viewType")
        }
    }

    /**
     * Removing the observer here clears any registration left from an earlier RecyclerView before
     * views attach to this one.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        fragment.lifecycle.removeObserver(adLifecycleObserver)
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        // Runs each time any holder is attached. Adding an observer that is already registered has
        // no effect on an androidx LifecycleRegistry, so only one registration is kept.
        fragment.lifecycle.addObserver(adLifecycleObserver)
    }

    /**
     * Stops the observer when the adapter leaves its RecyclerView, so it no longer follows the
     * fragment's lifecycle.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        fragment.lifecycle.removeObserver(adLifecycleObserver)
    }

    /**
     * Ensures the footer entry is either appended or removed based on [showFooter].
     */
    fun addFooter(results: ArrayList<SMessage>) {
        // Removing an existing trailing marker first makes the call safe to repeat. For a list [a,
        // b, footer], calling with showFooter true gives [a, b, footer] again, and calling with it
        // false gives [a, b].
        if (results.lastOrNull()?.id == -2L) {
            results.removeLast()
        }
        if (showFooter) {
            // The footer marker is a bare SMessage whose only meaningful field is id -2;
            // getItemViewType and getItemId rely on that value.
            results.add(SMessage().apply { id = -2L })
        }
    }

    /**
     * Marks a position as toggled, which changes the stable id getItemId reports for it, and then
     * refreshes that one row. A follow-up action for the same position is scheduled 100 ms later
     * on the main thread.
     */
    fun markItemExpanded(position: Int) {
        toggledPositions.add(position)
        // A null payload asks for a full rebind of the row rather than a partial update.
        notifyItemRangeChanged(position, 1, null)
        AppExecutor.runMainDelayed(100L, DeferredAction(this, position, 1))
    }

    /**
     * Wires the adapter's current listener properties into a row holder. The profile area and the
     * checkbox share the attach listener.
     */
    fun setRowListeners(holder: MessageRowHolder) {
        holder.messageLayout.setOnClickListener(onRowClickListener)
        holder.messageLayout.setOnLongClickListener(onRowLongClickListener)
        holder.profileLayout.setOnClickListener(onAttachClickListener)
        holder.checkBox.setOnClickListener(onAttachClickListener)
        holder.star.setOnStarChangeListener(starListener)
    }

    /**
     * Builds a new list in the order: ad marker (when showTopBanner is true), the input messages,
     * then the footer marker (when showFooter is true). The input list is not changed. For
     * example, two messages with both flags on give four entries, with ids -1, the two message
     * ids, and -2.
     */
    fun buildItemList(input: List<SMessage>): ArrayList<SMessage> {
        val result = ArrayList<SMessage>()
        if (result.firstOrNull()?.id == -1L) {
            result.removeFirst()
        }
        if (showTopBanner) {
            result.add(SMessage().apply { id = -1L })
        }
        result.addAll(input)
        addFooter(result)
        return result
    }

    /**
     * True only when ads are allowed for the account and the remote showAdfit flag is on and the
     * folder is either a sent folder or has the same name as the account's default folder. For
     * example, a non-premium single account viewing its sent folder with showAdfit on gets a
     * banner.
     */
    fun shouldShowTopBanner(): Boolean {
        val ad = AppInfo.appInfo.showAdfit
        val defaultFolder = fragment.viewModel.account.settings.defaultFolder
        Logger2.debug(
            TAG,
            "[shouldShowListTopBanner] AppInfo.appInfo.showAdfit : $ad, folder : $folder, defaultFolder : $defaultFolder"
        )
        Logger2.debug(
            TAG,
            "[shouldShowListTopBanner] folder is SentFolder : ${folder is SentFolder}, folder is defaultFolder : ${folder.name == fragment.viewModel.account.settings.defaultFolder?.name}"
        )
        Logger2.debug(
            TAG,
            "[shouldShowListTopBanner] ${fragment.viewModel.account.email} is Premium : ${fragment.viewModel.account.settings.getIsPremiumUser()}, showAd() : ${shouldShowAd()}"
        )
        // The default-folder check compares names only, so any folder with the same name as the
        // default folder passes.
        return shouldShowAd() && (AppInfo.appInfo.showAdfit && folder is SentFolder ||
            AppInfo.appInfo.showAdfit && folder.name == fragment.viewModel.account.settings.defaultFolder?.name)
    }

    /**
     * In the combined view, ads show if any registered account is not premium, so one free account
     * enables them for all. With no accounts at all, any() returns false and no ad is shown.
     */
    fun shouldShowAd(): Boolean {
        val account = fragment.viewModel.account
        return if (account.isCombined) {
            AccountManager2.instance.getAccounts().any { !it.settings.getIsPremiumUser() }
        } else {
            !account.settings.getIsPremiumUser()
        }
    }

    /**
     * View type values returned by getItemViewType and accepted by onCreateViewHolder; any other
     * value makes onCreateViewHolder throw.
     */
    companion object {
        const val TYPE_AD = 1
        const val TYPE_FOOTER = 2
        const val TYPE_ATTACH_ROW = 3
        const val TYPE_PLAIN_ROW = 4
        const val TYPE_THREAD_ROW = 5

        private const val TAG = "MailListAdapter"
    }
}
