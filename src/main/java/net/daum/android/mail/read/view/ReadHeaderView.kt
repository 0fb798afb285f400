/*
 * Binds the read-screen header for one message: subject, star, reminder icon, sender line, receive
 * time, and a collapsible layer of From/To/Cc/Bcc address rows. bindViewModel wires the click
 * listeners and registers this view with ReminderDao's listener list. bindHeader fills the views
 * from the ReadViewModel's message, folder and profile model, then refreshes the star and
 * accessibility text. Clicks toggle the address layer, open the sender view, or open the reminder
 * dialog. An open reminder dialog is carried over a configuration change through the shared
 * companion field pendingReminder, which onConfigurationChanged fills and onStart consumes.
 */
package net.daum.android.mail.read.view

import android.util.Log
import android.content.res.Configuration
import app.ui.Logger2
import android.text.TextUtils
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import analytics.Analytics
import avatar.ProfileImageBinder
import app.dialog.AddressPopupDialog
import app.preference.PreferenceUtils
import app.update.EnvManager
import account.login.ConsumerAdapter
import io.reactivex.disposables.CompositeDisposable
import dialog.DismissActionListener
import app.read2.ReadEvent
import app.read2.EventType
import app.command.MessageCommands
import listener.StarErrorHandler
import app.ui.MessageUtils
import io.reactivex.disposables.Disposable
import io.reactivex.internal.functions.Functions
import io.reactivex.internal.observers.LambdaObserver
import app.read.listener.ReadHeaderEventHandler
import java.util.Calendar
import kotlin.Pair
import listener.ReminderTimeListener
import util.MailUtils
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R
import net.daum.android.mail.common.base.arch.mvvm.BaseView
import net.daum.android.mail.common.ui.bubble.view.BubbleView
import net.daum.android.mail.legacy.model.folder.SentFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSelfFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSentFolder
import net.daum.android.mail.legacy.widget.Star
import mail.read.ReadFragment
import mail.read.ReadViewModel
import readheader.CollapseEndCallback
import app.reminder.ReminderTimeDialog
import app.fragment.ConfigurationListener
import schedule.ReminderChangeListener
import app.dao.ReminderDao
import io.reactivex.android.schedulers.AndroidSchedulers
import app.favicon.FaviconMatcher
import mail.widget.StarListener
import mail.widget.SwitchState
import net.daum.android.mail.common.ui.bubble.view.Bubble
import app.util2.ViewUtils
import app.settings.ThemeResolver
import time.ReminderCalendar
import ui.UiHelper
import app.folder.DateFormats
import app.folder.AppExecutor
import app.folder.AppUtils
import app.view.animation.ellipsize
import app.view.animation.getThemeDrawableId
import app.view.animation.nullIfBlankTrimmed
import android.view.LayoutInflater

/**
 * Every view field is read from fragment.binding when the header is constructed, so the fragment's
 * binding must already exist at that point.
 */
class ReadHeaderView(
    override val fragment: ReadFragment,
    val viewModel: ReadViewModel
) : BaseView(fragment), View.OnClickListener, StarListener,
    ConfigurationListener, ReminderChangeListener {
    /**
     * Holds the last dialog built by showReminderDialog; it is used to refuse a second dialog
     * while one is showing, and to read the picked time on a configuration change.
     */
    var reminderDialog: ReminderTimeDialog? = null


    //View 나열
    val profileNameView: TextView = fragment.binding.readHeaderTopGroup.readProfile
    val fromLayer: LinearLayout = fragment.binding.readHeaderTopGroup.readFromTextLayer
    val fromView: TextView = fragment.binding.readHeaderTopGroup.profileFrom
    val receiveTimeView: TextView = fragment.binding.readHeaderTopGroup.readReceiveTime
    val moreLayer: LinearLayout = fragment.binding.readHeaderTopGroup.readHeaderMore
    val moreButton: ImageView = fragment.binding.readHeaderTopGroup.readHeaderMoreBtn
    val reminderLayer: LinearLayout = fragment.binding.readHeaderTopGroup.reminder
    val reminderIcon: ImageView = fragment.binding.readHeaderTopGroup.reminderIcon
    val topLayer: RelativeLayout = fragment.binding.readHeaderTopGroup.readHeaderTopLayerWrap
    val star: Star = fragment.binding.readHeaderSubjectGroup.readStar as Star
    val subjectView: TextView = fragment.binding.readHeaderSubjectGroup.readSubject

    companion object {
        /**
         * Lives in the companion, so it outlives this instance and is shared by every header. It
         * pairs a message id with the reminder time that was being picked, and it is cleared by
         * the first header for that message to start as the current page.
         */
        @JvmField
        var pendingReminder: Pair<Long, Calendar?>? = null
    }

    override fun bindViewModel() {
        fromLayer.setOnClickListener(this)
        profileNameView.setOnClickListener(this)
        reminderLayer.setOnClickListener(this)

        val list = ReminderDao.INSTANCE.listeners
        // Removing before adding keeps one entry for this view, even when bindViewModel runs more
        // than once.
        list.remove(this)
        list.add(this)
    }

    fun addAddressRow(layout: LinearLayout, title: String, addresses: String) {
        val addressRow =
            LayoutInflater.from(fragment.activity).inflate(R.layout.read_header_item, layout, false)

        val titleView = addressRow.findViewById<TextView>(R.id.read_header_title)
        titleView.text = title

        val addressBubbleView = addressRow.findViewById<BubbleView>(R.id.read_address_bubble_view)
        // The From row is recognised by comparing its title with the read_from string, and only
        // its bubbles carry the message's SPF result.
        val isFromView = title == fragment.getString(R.string.read_from)

        val addressBubbleItems = MessageUtils.parseBubbleAddresses(addresses)
        addressBubbleItems.forEach {
            Logger2.printLog(Log.VERBOSE, "ReadHeaderView", "showAddressBubble ${it.getEmail()}")
            if (isFromView) {
                it.isSPFPassed = viewModel.message.isSPFPassed()
            }
            addressBubbleView.addItem(it)
            // The listener is set inside the loop, so when the parsed list is empty the bubble
            // view gets no click listener.
            // A tap on a bubble opens the address popup for its address with the read account.
            addressBubbleView.setOnClickListener { v ->
                baseActivity.showDialog(AddressPopupDialog(baseActivity, viewModel.account, (v as Bubble).item))
            }
        }
        // Each row is appended at the end, so rows appear in the order bindHeader adds them: From,
        // To, Cc, then Bcc.
        layout.addView(addressRow)
    }

    //예약 메일
    fun showReminderDialog(reminderTime: Calendar?) {
        val activity = fragment.activity
        val dialog: ReminderTimeDialog?
        if (activity == null) {
            dialog = null
        } else {
            val listener = ReminderTimeListener(activity, viewModel, fragment, 12)
            // A null reminderTime falls back to a calendar derived from the message. A tap passes
            // null, while onStart passes the time saved before a configuration change.
            val initDate = reminderTime ?: ReminderCalendar.getReminderCalendar(viewModel.message)
            val message = viewModel.message
            EnvManager.getInstance()
            val applicationContext = MailApplication.getInstance().applicationContext
            // Theme mode 2 selects the dark slide-animation dialog style; any other mode uses the
            // light one.
            val style = when (ThemeResolver.getThemeMode(applicationContext)) {
                2 -> R.style.DialogSlideAnimDark
                else -> R.style.DialogSlideAnim
            }
            dialog = ReminderTimeDialog(activity, style).apply {
                selectedDate = initDate
                this.message = message
                setOnDismissListener(DismissActionListener(viewModel, 3))
                parentFragment = androidx.fragment.app.ReminderResultCallback(27, fragment, listener)
            }
        }
        // Without an activity no dialog is built, and the method leaves without emitting an event
        // or touching reminderDialog.
        if (dialog == null) return

        reminderDialog?.let {
            // While the previous dialog is still showing, the new one is dropped before the opened
            // event is sent, so only one reminder dialog shows from this header.
            if (it.isShowing) {
                Logger2.printLog(Log.INFO, "ReadHeaderView", "[reminder] ${fragment.logPrefix} no dialog ${fragment.hashCode()}")
                return@showReminderDialog
            }
        }
        viewModel.eventSubject.onNext(ReadEvent(EventType.EVENT_REMINDER_DIALOG_OPENED))
        reminderDialog = dialog

        // The show is posted 200 ms later on the main thread, and it shows whatever reminderDialog
        // holds when the block runs.
        AppExecutor.runMainDelayed(200L) {
            reminderDialog?.show()
        }
    }

    // TODO : 현재 함수 초기화 시점?
    fun updateAccessibility() {
        val date = DateFormats.formatDateTimeForAccessibility(viewModel.message.receivedDateForUI)
        val text = getStringById(R.string.read_received_date_label)

        // The description ends with the action a tap will perform: collapse while the address
        // layer is visible, expand otherwise. That is why onClick calls this again after toggling
        // the layer.
        if (moreLayer.visibility == View.VISIBLE) {
            val buttonState: String = appContext.getString(R.string.accessibility_collapse_button)
            fromLayer.contentDescription = "${fromView.text}, $text $date, $buttonState"
        } else {
            val buttonState: String = appContext.getString(R.string.accessibility_expand_button)
            fromLayer.contentDescription = "${fromView.text}, $text $date, $buttonState"
        }

        // The profile description reads as the sender's email, then the profile label, then the
        // button label.
        val senderInfo = viewModel.getProfileModel()
        val profile = MailApplication.getInstance().getString(R.string.accessibility_profile)
        val button = appContext.getString(R.string.accessibility_button)
        val des = StringBuilder()
        des.append(senderInfo.email).append(", ")
            .append(profile).append(" ")
            .append(button)

        profileNameView.contentDescription = des.toString()
    }

    fun bindHeader() {
        subjectView.apply {
            // Fake bold draws the subject bold without a bold typeface. The folder's display name
            // is stored as a tag under read_folder_name.
            paint.isFakeBoldText = true
            text = viewModel.message.getDisplaySubject()
            setTag(R.id.read_folder_name, viewModel.folder.displayName)
        }
        updateReminderIcon()

        val senderInfo = viewModel.getProfileModel()
        profileNameView.apply {
            visibility = View.VISIBLE
            // The profile image is bound only while the fragment has a context; the view is made
            // visible either way.
            fragment.context?.let {
                ProfileImageBinder.bind(it, senderInfo, this)
            }
        }

        val disPlayFrom: String? = senderInfo.name
        val name = disPlayFrom ?: ""
        val from: String = senderInfo.email
        // The exact-match checks use the trimmed name. The customer-centre check uses the raw
        // name, so a trailing space makes its endsWith fail.
        val trimmedName = name.trim()

        // 다음 공식 발신자 이름이면 이메일 주소를 그대로 표시
        val isDaumName = trimmedName == "DAUM"
                || trimmedName == "다음"
                || trimmedName == "다음메일"
                || trimmedName == "다음 메일"
                || trimmedName.contains("daum.net")
                || (name.contains("DAUM") && name.endsWith("고객센터") && !FaviconMatcher.adminEmails.contains(from))

        val displayName = if (isDaumName) {
            from
        } else {
            when {
                !TextUtils.isEmpty(disPlayFrom) && senderInfo.isAdminMail -> disPlayFrom!!
                !TextUtils.isEmpty(disPlayFrom) && viewModel.folder is DaumSelfFolder -> disPlayFrom!!
                !TextUtils.isEmpty(disPlayFrom) && viewModel.folder is DaumSentFolder -> disPlayFrom!!
                !TextUtils.isEmpty(disPlayFrom) && (viewModel.folder is SentFolder || viewModel.message.originCode == "1") -> disPlayFrom!!
                !TextUtils.isEmpty(disPlayFrom) && !TextUtils.isEmpty(from) -> "$from ($disPlayFrom)"
                TextUtils.isEmpty(from) -> "invalid"
                else -> from
            }
        }

        // The text is fitted to the view's max width at its current text size.
        fromView.text = displayName.ellipsize(fromView.textSize, fromView.maxWidth, "  ")
        val date: String = DateFormats.formatDateTime(viewModel.message.receivedDateForUI)
        receiveTimeView.text = date

        val lastLayer = moreLayer
        // Rows from an earlier bind are cleared, so rebinding does not stack duplicate rows. The
        // later addView calls request the new layout.
        lastLayer.removeAllViewsInLayout()

        // A field yields a row only when nullIfBlankTrimmed returns a non-null value for it.
        val fromRows = viewModel.message.from.nullIfBlankTrimmed()
        fromRows?.let {
            val title = fragment.getString(R.string.read_from)
            addAddressRow(lastLayer, title, it)
        }

        val toRows = viewModel.message.to.nullIfBlankTrimmed()
        toRows?.let {
            val title = fragment.getString(R.string.read_to)
            addAddressRow(lastLayer, title, it)
        }

        val ccRows = viewModel.message.cc.nullIfBlankTrimmed()
        ccRows?.let {
            val title = fragment.getString(R.string.read_cc)
            addAddressRow(lastLayer, title, it)
        }

        val bccRows = viewModel.message.bcc.nullIfBlankTrimmed()
        bccRows?.let {
            val title = fragment.getString(R.string.read_bcc)
            addAddressRow(lastLayer, title, it)
        }

        // The more button is made visible even when no address row was added.
        moreButton.visibility = View.VISIBLE
        updateStar()
        updateAccessibility()
    }

    fun updateReminderIcon() {
        // The icon shows the "on" state when ReminderDao holds a reminder for this message. It is
        // mapped to the drawable for the current theme.
        val drawableSrc =
            if (ReminderDao.INSTANCE.contains2(viewModel.message)) R.drawable.btn_i_schedule_on else R.drawable.btn_i_schedule
        val drawableId = getThemeDrawableId(baseActivity, drawableSrc)
        reminderIcon.setImageResource(drawableId)

        // Content descriptions are rewritten only while TalkBack is on; otherwise the previous
        // description stays as it was.
        if (MailUtils.isTalkBackOn(appContext)) {
            if (ReminderDao.INSTANCE.contains2(viewModel.message)) {
                val date = DateFormats.formatDateTimeForAccessibility(
                    ReminderCalendar.getReminderCalendar(viewModel.message).timeInMillis
                )
                reminderLayer.contentDescription =
                    appContext.getString(R.string.accessibility_read_icon_reminder_setted, date)
            } else {
                reminderLayer.contentDescription =
                    getStringById(R.string.accessibility_read_icon_reminder)
            }
        }
    }

    fun updateStar() {
        // The star shows only when the folder allows stars and mailStatusMask lies outside
        // 0x1000..0x8000 inclusive. For example, 0x0 and 0x8001 show the star, while 0x1000,
        // 0x2000 and 0x8000 hide it.
        if (viewModel.folder.showStar()
            && (viewModel.message.mailStatusMask < 0x1000L || viewModel.message.mailStatusMask > 0x8000L)
        ) {
            star.apply {
                visibility = View.VISIBLE
                updateImage()
                setStar(if (viewModel.message.isImportant) SwitchState.ON else SwitchState.OFF)
                // The listener is attached on every bind, so later taps reach onStarChanged.
                setOnStarChangeListener(this@ReadHeaderView)
            }
        } else {
            star.visibility = View.GONE
        }
    }

    override fun onEvent(disposables: CompositeDisposable) {
        val eventRelay = viewModel.eventSubject
        // An error in the stream becomes an EVENT_NONE event; events reach the header only while
        // the fragment is added, and are handled on the main scheduler.
        val filtered = eventRelay.onErrorReturn { ReadEvent(EventType.EVENT_NONE) }
        // The same handler type serves as the filter predicate when built with 0 and as the event
        // consumer when built with 1.
        val stream = filtered.filter { ReadHeaderEventHandler(this, 0).invoke(it) as Boolean }
            .observeOn(AndroidSchedulers.mainThread())
        // Only onNext has a real handler. Errors already become EVENT_NONE upstream, after which
        // the stream ends.
        val observer = LambdaObserver<ReadEvent>(
            { ReadHeaderEventHandler(this, 1).invoke(it) },
            Functions.ON_ERROR_MISSING,
            Functions.EMPTY_ACTION,
            Functions.emptyConsumer<Disposable>()
        )
        stream.subscribe(observer)
        // Adding the observer to the caller's composite lets that composite dispose this
        // subscription.
        disposables.add(observer)
    }

    fun onStop() {
    }

    override fun onStarChanged(star: Star) {
        // Analytics fire on every toggle. The server request below is debounced per message key
        // with a 500 ms window, and star.star is read only when the request block runs.
        Analytics.tracker().sendEvent(
            fragment.activity, "중요", Analytics.paramsOf(
                Pair("중요", (star.star == SwitchState.ON).toString())
            )
        )
        AppExecutor.debounceById(
            MailUtils.getMessageKey(viewModel.message),
            500L,
        ) {
            // The star request; on failure the star goes back to its previous state.
            MessageCommands.starMessage(appContext, viewModel.message, star.star)
                .doOnError { StarErrorHandler(star, 0).invoke(it) }
                .subscribe({}, { Logger2.error("ReadHeaderView", "star|read", it) })
        }
    }

    override fun onClick(view: View?) {
        val id = view?.id
        when {
            // A tap on the sender line toggles the address layer. Collapsing runs a height
            // animation from the layer's current height together with a 450 ms fade-out, and
            // CollapseEndCallback runs at the end. Expanding restores wrap_content height and
            // fades in over 450 ms.
            id == R.id.read_from_text_layer -> {
                val lastLayer = moreLayer
                val moreBtn = moreButton
                val header = topLayer

                if (lastLayer.visibility == View.VISIBLE) {
                    val end = UiHelper.getResizeHAnim(header, lastLayer, lastLayer.height)
                    val start: Animation = AlphaAnimation(1.0f, 0.0f)
                    with(start) {
                        duration = 450
                        startOffset = 0
                    }
                    UiHelper.collapse(lastLayer, CollapseEndCallback(this, 0), end, start)
                    UiHelper.rotateMoreButton(moreBtn, false)
                } else {
                    with(lastLayer) {
                        visibility = View.VISIBLE
                        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
                        UiHelper.startAlphaAnimation(lastLayer, 0f, 1f, 450, null)
                    }
                    UiHelper.rotateMoreButton(moreBtn, true)
                }

                updateAccessibility()
            }
            id == R.id.read_profile -> {
                // With the key_from_view preference off (the default is on), a tap on the profile
                // does nothing. The `!!` throws if EnvManager has no application.
                val fromViewValue = PreferenceUtils.getBoolean(EnvManager.getInstance().application!!, "default", "key_from_view", true)
                if (fromViewValue)
                    AppUtils.openFromView(
                        baseActivity,
                        viewModel.account,
                        viewModel.message.addressFrom.orEmpty(),
                        viewModel.message.getDisplayFrom().orEmpty()
                    )
            }
            id == R.id.reminder -> {
                Analytics.tracker().sendEvent(baseActivity, "리카인더_클릭")
                // Passing null makes the dialog start from the message's own reminder calendar.
                showReminderDialog(null)
            }
        }
    }

    override fun onConfigurationChanged(configuration: Configuration) {
        val dialog = reminderDialog
        if (dialog != null && dialog.isShowing) {
            val dialogInstance = dialog as? ReminderTimeDialog
            if (dialogInstance != null) {
                // The picker's AM/PM, hour and minute are copied into selectedDate before
                // dismissal, so a time picked but not yet confirmed is kept.
                dialogInstance.selectedDate.set(Calendar.AM_PM, dialogInstance.time.amPm)
                dialogInstance.selectedDate.set(Calendar.HOUR, dialogInstance.time.hour)
                dialogInstance.selectedDate.set(Calendar.MINUTE, dialogInstance.time.minute)
                val date: Calendar? = dialogInstance.selectedDate
                if (date != null) {
                    Logger2.printLog(Log.INFO, "ReadHeaderView", "[reminder] set prev ${fragment.logPrefix} no dialog $pendingReminder")
                    // The saved time is keyed by message id, so only a header showing the same
                    // message restores the dialog.
                    pendingReminder = Pair(viewModel.message.id, date)
                }
            }

            reminderDialog?.let {
                // The dialog is dismissed here and rebuilt in onStart after the configuration
                // change.
                UiHelper.dismissDialog(it)
            }
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Unregisters from the global ReminderDao listeners so it stops holding this view after destroy.
        ReminderDao.INSTANCE.listeners.remove(this)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        // The method returns unless a pending reminder exists for this header's message.
        if (pendingReminder == null || pendingReminder!!.first != viewModel.message.id) {
            return
        }
        // A header that is not the current page leaves the pending reminder in place for the
        // header that is.
        if (!fragment.isCurrentPage()) return
        Logger2.printLog(Log.INFO, "ReadHeaderView", "[reminder] ${fragment.logPrefix} has prev dialog ${Logger2.maskString(viewModel.message.getDisplaySubject())} ${fragment.hashCode()}")
        val reminder = pendingReminder!!.second
        // The field is cleared before the delayed show, so the dialog is restored only once.
        pendingReminder = null
        // This 400 ms delay is followed by showReminderDialog's own 200 ms delay, so the dialog
        // appears about 600 ms after start.
        AppExecutor.runMainDelayed(400L) {
            showReminderDialog(reminder)
        }
    }
}
