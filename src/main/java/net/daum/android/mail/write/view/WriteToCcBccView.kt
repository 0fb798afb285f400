/*
 * Manages the To, Cc and Bcc recipient fields of the write screen, with one AddressBubbleManager
 * per field holding that field's address bubbles. The constructor hooks the top-level click
 * listeners and registers the class as a lifecycle observer. onCreate then finishes each field:
 * focus forwarding, dropdown, suggest adapter and the shared listeners. It also subscribes to the
 * view model's to-me state, and onDestroy undoes the watchers and that subscription. Typed text
 * becomes bubbles when a field loses focus. Addresses from elsewhere come in through addAddresses
 * or addBubbleItem, and currentEdit follows whichever field last gained focus.
 */
package net.daum.android.mail.write.view

import android.view.ViewGroup
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import app.ui.DisplayUtils
import app.ui.Logger2

import app.write.address.AddressBubbleManager
import app.write.address.PendingAddressList
import app.write.address.RecentAddressList
import app.write.address.SelectedAddressList

import app.write.attach.NoopBooleanLambda
import app.write.attach.WriteToCcBccClickListener

import app.actionbar.DispatchTextWatcher

import app.mail.sync5.MailSyncHelper

import app.setting.ui.EditorActionListener

import app.mail.util2.MailUtils

import account.login.PresetClickListener

import app.read.listener.AnimationEndHideListener

import app.sidemenu.FunctionAdapter

import app.view.animation.AlphaAnimationLambda
import app.view.animation.getThemeColor
import app.view.animation.getThemeDrawable

import app.write.callbacks.AddressSuggestAdapter
import app.write.callbacks.WriteComponent
import app.write.callbacks.FunctionConsumer
import app.write.callbacks.WriteViewModel

import app.write.callbacks.ToMeState

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import net.daum.android.mail.R
import net.daum.android.mail.addressbook.model.BubbleAddressItem
import net.daum.android.mail.legacy.widget.ListenableScrollView
import net.daum.android.mail.legacy.widget.SubjectEditText
import net.daum.android.mail.write.WriteActivity

import javax.mail.internet.InternetAddress
import io.reactivex.internal.functions.Functions

/**
 * 수신자(To/Cc/Bcc) 입력 및 주소 버블 관리 클래스.
 */
class WriteToCcBccView(
    val activity: WriteActivity,
    private val viewModel: WriteViewModel
) : WriteComponent, DefaultLifecycleObserver {

    val context: Context = activity.applicationContext
    /**
     * Assigned only in onCreate and disposed in onDestroy, so onDestroy relies on onCreate having
     * run first; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var toMeDisposable: Disposable

    private val cancelBtn = activity.binding.writeCancelBtn
    val scrollView: ListenableScrollView = activity.binding.writeScroll
    val writeWrap: LinearLayout = activity.binding.writeWrap
    val subjectEdit: SubjectEditText = activity.binding.writeSubjectEdit
    val menuTo: RelativeLayout = activity.binding.writeMenuTo
    private val menuCc: View = activity.binding.writeMenuCc
    private val menuBcc: View = activity.binding.writeMenuBcc
    val menuCcAll: RelativeLayout = activity.binding.writeMenuCcAll
    val toEdit: AutoCompleteTextView = activity.binding.writeToEdit2
    val ccEdit: AutoCompleteTextView = activity.binding.writeCcEdit2
    val bccEdit: AutoCompleteTextView = activity.binding.writeBccEdit2
    val toAddBtn: ImageButton = activity.binding.writeToAddBtn
    val ccAddBtn: ImageButton = activity.binding.writeCcAddBtn
    val bccAddBtn: ImageButton = activity.binding.writeBccAddBtn

    val ccMenuLayout: RelativeLayout = activity.binding.writeMenuCcLayout
    val toEditLayout: RelativeLayout = activity.binding.writeToEditLayout
    val ccEditLayout: RelativeLayout = activity.binding.writeCcEditLayout
    val bccEditLayout: RelativeLayout = activity.binding.writeBccEditLayout
    val writeContainer: LinearLayout = activity.binding.writeContainer
    private val ccMenuToggleBtn: ImageView = activity.binding.writeCcMenuToggleBtn
    private val toTouchLayout: LinearLayout = activity.binding.writeToTouchLayout
    private val contentEdit = activity.binding.writeContentEdit

    private val toMeBtn: TextView = activity.binding.writeToMeBtn
    private val toMeBtnOn: TextView = activity.binding.writeToMeBtnOn

    private val subjectDivider: View = activity.binding.writeMenuSubjectDivider.root

    /**
     * Starts as toEdit in init and is replaced by the focus listener each time a recipient field
     * gains focus; losing focus leaves it unchanged.
     */
    lateinit var currentEdit: AutoCompleteTextView
    /**
     * One manager per field, each bound to its own layout and edit; the boolean is true only for
     * To, and each gets a different list object as its last argument.
     */
    val toController = AddressBubbleManager(context, activity, toEditLayout, toEdit, true, PendingAddressList)
    val ccController = AddressBubbleManager(context, activity, ccEditLayout, ccEdit, false, SelectedAddressList)
    val bccController = AddressBubbleManager(context, activity, bccEditLayout, bccEdit, false, RecentAddressList)

    /**
     * Both are empty; all wiring is done in init and onCreate instead.
     */
    override fun bind(disposables: CompositeDisposable) {
    }

    override fun unbind() {
    }

    /**
     * Kotlin runs initializers in declaration order, so the listener properties declared after
     * this block are still unassigned here; only listeners built inline are hooked in this block,
     * and the rest are attached in onCreate.
     */
    init {
        currentEdit = toEdit
        cancelBtn.setOnClickListener(WriteToCcBccClickListener(this, 2))
        menuTo.setOnClickListener(WriteToCcBccClickListener(this, 3))
        menuCc.setOnClickListener(WriteToCcBccClickListener(this, 4))
        menuBcc.setOnClickListener(WriteToCcBccClickListener(this, 5))

        activity.lifecycle.addObserver(this)
        // The body, not a recipient field, starts with focus, so no recipient field begins as the
        // focused one.
        contentEdit.requestFocus()
    }

    /**
     * A single watcher instance is shared by all three edits, which lets onDestroy remove the same
     * object from each.
     */
    private val textWatcher = DispatchTextWatcher(this, 10)
    private val addClickListener = WriteToCcBccClickListener(this, 6)
    private val itemClickListener = PresetClickListener(this, 2)
    private val editorActionListener = EditorActionListener(this, 4)
    private val editClickListener = WriteToCcBccClickListener(this, 7)
    /**
     * A recipient field taking focus becomes the current one and shows its own add button (To's
     * shows otherwise); leaving it turns its typed text into bubbles.
     */
    private val focusListener = View.OnFocusChangeListener { v, hasFocus ->
        val edit = v as AutoCompleteTextView
        // All three buttons are reset first, so only one add button shows at a time. For example,
        // focusing ccEdit ends with To's button gone and Cc's visible, while any field losing
        // focus leaves only To's button visible.
        toAddBtn.visibility = View.VISIBLE
        ccAddBtn.visibility = View.GONE
        bccAddBtn.visibility = View.GONE
        if (hasFocus) {
            if (edit == ccEdit || edit == bccEdit) {
                toAddBtn.visibility = View.GONE
                (if (edit == ccEdit) ccAddBtn else bccAddBtn).visibility = View.VISIBLE
            }
            currentEdit = edit
            activity.contentView.hideStickerView()
        } else {
            // Whatever text is still typed in the field that lost focus is turned into bubbles and
            // the field is emptied.
            flushBubbles(edit)
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        // Set up edit focus listeners
        // A field's layout passes the focus on to its edit.
        toEditLayout.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) toEdit.requestFocus() }
        ccEditLayout.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) ccEdit.requestFocus() }
        bccEditLayout.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) bccEdit.requestFocus() }

        // Set up dropdown for each edit
        setupDropdown(toEdit)
        // These run before bindEdit, so the text cleared in setupDropdown is cleared before the
        // shared text watcher is attached.
        setupDropdown(ccEdit)
        setupDropdown(bccEdit)

        // Bind edit views
        bindEdit(toEdit, toController)
        // Each edit gets the key listener of its own manager but shares the other listener
        // instances.
        bindEdit(ccEdit, ccController)
        bindEdit(bccEdit, bccController)

        // To touch area
        val toTouchClick = WriteToCcBccClickListener(this, 0)
        toTouchLayout.setOnClickListener(toTouchClick)
        // Cc toggle button
        val toggleClick = WriteToCcBccClickListener(this, 1)
        ccMenuToggleBtn.setOnClickListener(toggleClick)
        // "나에게" 버튼 테마 설정
        applyToMeBtnTheme()
        // 연락처 권한 요청
        MailSyncHelper.checkPermission(
            "android.permission.READ_CONTACTS",
            NoopBooleanLambda,
            activity
        )
        // "나에게" 상태 구독
        toMeDisposable = viewModel.toMeStateSubject
            .subscribe(
                { showToMeState(it) },
                { Logger2.error("WriteToCcBccView", "toMeState", it) }
            )
    }

    /**
     * To-me hides the recipient fields and sends to the current sender; any other state shows
     * them again. (The recipient lists were cleared by the view model before the state came.)
     */
    fun showToMeState(state: ToMeState) {
        // Only SELECTED counts as to-me; every other ToMeState shows the recipient views again.
        val toMe = state == ToMeState.SELECTED
        val recipientVisibility = if (toMe) View.GONE else View.VISIBLE
        toMeBtnOn.visibility = if (toMe) View.VISIBLE else View.GONE
        subjectDivider.visibility = recipientVisibility
        menuTo.visibility = recipientVisibility
        toAddBtn.visibility = recipientVisibility
        menuCcAll.visibility = recipientVisibility
        // The sender's own address is added as the recipient when the mail is built
        // (WriteActivity.buildWriteEntity).
        if (toMe) {
            // The Cc/Bcc section is only hidden here and never reshown by this method, so leaving
            // to-me shows the Cc/Bcc header but keeps the section collapsed until toggleCcMenu
            // opens it.
            ccMenuLayout.visibility = View.GONE
            // The bubbles go with the cleared lists, as the older write screen removed them.
            toController.reset()
            ccController.reset()
            bccController.reset()
        }
    }

    /** "나에게" 버튼 배경/텍스트 색상을 테마에 맞게 설정한다. */
    private fun applyToMeBtnTheme() {
        val c = this.context
        // Only toMeBtn gets the themed text color; toMeBtnOn only gets its background.
        val textColor = getThemeColor(c, R.color.write_tome_text_color)
        toMeBtn.setTextColor(textColor)
        toMeBtn.setBackground(
            getThemeDrawable(c, R.drawable.selector_write_btn_tome)
        )
        toMeBtnOn.setBackground(
            getThemeDrawable(c, R.drawable.selector_write_btn_tome_on)
        )
    }

    /**
     * Add address(es) as bubbles to target field.
     * @param target 1=To, 2=Cc, 3=Bcc
     * @param addresses comma-separated email addresses
     */
    fun addAddresses(target: Int, addresses: String) {
        val bubbles = java.util.ArrayList<BubbleAddressItem>()
        try {
            for (addr in InternetAddress.parse(addresses, false)) {
                bubbles.add(BubbleAddressItem(addr.personal, addr.address))
            }
        } catch (e: Exception) {
            Logger2.error("MessageUtils", "makeBubbleAddressItem", e)
        }
        // Any target other than 2 or 3, such as 0 or 4, falls back to To.
        val controller = when (target) {
            1 -> toController
            2 -> ccController
            3 -> bccController
            else -> toController
        }
        controller.addAll(bubbles)
    }

    /**
     * Same mapping as addAddresses: 2 is Cc, 3 is Bcc, and everything else, 1 included, goes to
     * To.
     */
    fun addBubbleItem(target: Int, item: BubbleAddressItem) {
        when (target) {
            1 -> toController.addItem(item)
            2 -> ccController.addItem(item)
            3 -> bccController.addItem(item)
            else -> toController.addItem(item)
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        activity.lifecycle.removeObserver(this)
        toEdit.removeTextChangedListener(textWatcher)
        ccEdit.removeTextChangedListener(textWatcher)
        bccEdit.removeTextChangedListener(textWatcher)
        // Disposing stops the view model's subject from calling showToMeState after the views are
        // gone.
        toMeDisposable.dispose()
    }

    fun flushBubbles(form: AutoCompleteTextView) {
        val editable = form.getText()
        // Null or empty text returns early, so nothing is parsed and the field is left untouched.
        if (editable == null || editable.length <= 0) return

        val controller = controllerFor(form)
        val addresses = AddressBubbleManager.parseAddresses(form)
        for (addr in addresses) {
            controller.addItem(addr)
        }
        // Clearing with setText also reaches the shared text watcher, since it is a text change
        // like any other.
        form.setText("")
    }

    /** Get the AddressBubbleManager for the given edit. */
    fun controllerFor(edit: AutoCompleteTextView): AddressBubbleManager = when (edit) {
        toEdit -> toController
        ccEdit -> ccController
        bccEdit -> bccController
        else -> toController
    }

    /** Set up full-width dropdown for autocomplete. */
    private fun setupDropdown(edit: AutoCompleteTextView) {
        val c = this.context
        // The dropdown spans the full screen width in pixels and sits 16dp below the field; at a
        // density of 3 that is 48 pixels.
        val screenWidth = DisplayUtils.getScreenSize(c).x
        val margin = DisplayUtils.dpToPxInt(c, 16)
        edit.setDropDownWidth(screenWidth)
        edit.setDropDownVerticalOffset(margin)
        val res = edit.getResources()
        edit.setDropDownBackgroundDrawable(
            ColorDrawable(androidx.core.content.res.ResourcesCompat.getColor(res, R.color.white, null))
        )
        // AutoCompleteTextView raises a threshold of 0 to 1, so suggestions start from the first
        // typed character.
        edit.setThreshold(0)
        edit.getText().clear()
    }

    fun toggleCcMenu() {
        val ccSection = ccMenuLayout
        val isVisible = ccSection.visibility == View.VISIBLE
        val c = context
        val iconView = ccMenuToggleBtn

        if (isVisible) {
            // The collapse animates the section from its current measured height down to nothing,
            // alongside a 450 ms fade-out.
            val slideAnim = ui.UiHelper.getResizeHAnim(
                writeContainer, ccSection, ccSection.height
            )
            ui.UiHelper.collapse(
                ccSection, AnimationEndHideListener(this, 3), slideAnim
            )

            // 구독 시 페이드아웃 애니메이션을 실행하는 Completable
            val subject = io.reactivex.subjects.CompletableSubject.create()
            val fadeOut = AlphaAnimationLambda(ccSection, 450L, subject, 1)
            val completable = subject.doOnSubscribe(FunctionAdapter(24, fadeOut))
            MailUtils.subscribeCompletableWithLog(completable, "anim fade-out")

            MailUtils.animateIconRotation(iconView, false)
            // After collapsing, the icon's description offers expanding; the other branch sets the
            // collapse text, so the description always names the next action.
            iconView.setContentDescription(c.getString(R.string.accessibility_write_cc_expand_button))
        } else {
            // Showing it first and resetting the height lets a section left at a collapsed height
            // grow back before the 450 ms fade-in runs.
            ccSection.setVisibility(View.VISIBLE)
            val lp = ccSection.getLayoutParams()
            // The reopened section sizes to its content.
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            ccSection.requestLayout()

            val fadeInAnim = MailUtils.fadeIn(ccSection, 450L)
            MailUtils.subscribeCompletableWithLog(fadeInAnim, "anim fade-in")

            // The outer wrap is re-laid out so the views below move to make room for the reopened
            // section.
            writeWrap.requestLayout()
            MailUtils.animateIconRotation(iconView, true)
            iconView.setContentDescription(c.getString(R.string.accessibility_write_cc_collapse_button))
        }
    }

    fun addCcBubble(item: BubbleAddressItem) {
        ccController.removeItem(item)
    }

    /** Bind an edit view with controller, suggest adapter, and action listeners. */
    private fun bindEdit(edit: AutoCompleteTextView, controller: AddressBubbleManager) {
        // Each edit gets its own suggest adapter, and these setters replace any listener set
        // earlier on the same edit.
        edit.setAdapter(AddressSuggestAdapter(activity))
        edit.setOnEditorActionListener(editorActionListener)
        edit.setOnItemClickListener(itemClickListener)
        edit.setOnKeyListener(controller.keyListener)
        edit.setOnFocusChangeListener(focusListener)
        edit.addTextChangedListener(textWatcher)
        edit.setOnClickListener(editClickListener)
        // The add buttons are set again on every call, each time to the same shared listener
        // instance, so repeating this three times leaves one listener per button.
        toAddBtn.setOnClickListener(addClickListener)
        ccAddBtn.setOnClickListener(addClickListener)
        bccAddBtn.setOnClickListener(addClickListener)
    }
}
