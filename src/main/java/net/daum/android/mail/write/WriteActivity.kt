/*
 * Runs the mail compose screen. onCreate inflates the layout into a ComposeBinding, gets the
 * WriteViewModel and settles the sending account. It then builds five WriteComponent views and
 * prefills them according to the intent's "mode", and only after that calls restoreState. The
 * components are bound in onPostCreate and unbound in onDestroy, in the order they were
 * registered. Typed text outlives the activity in two places: onSaveInstanceState writes it to the
 * Bundle and to a per-account WritingMailTempSaver copy, and finish clears that copy.
 * buildWriteEntity collects the screen into a WriteEntity, and sendAnalytics reports the same send
 * as tracking events.
 */
package net.daum.android.mail.write

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import app.folder.FileUtil
import app.folder.MailTextUtils
import attachment.WritingMailTempSaver
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.DragAndDropPermissions
import android.view.View
import android.webkit.WebView
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.command.MessageCommands
import app.base.BaseSyncActivity
import app.ui.Logger2
import app.ui.MailStringUtils
import app.ui.MessageUtils
import app.write.address.EmailUtils
import app.write.address.MailSendUtils
import app.write.address.PendingAddressList
import app.write.address.RecentAddressList
import app.write.address.SelectedAddressList
import g.WriteReceiver
import app.ui.binding.ComposeBinding
import app.ui.binding.ViewWrapperBinding
import app.dao.MessageDao
import app.sticker.StickerManager
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import dialog.CustomDialogBuilder
import dialog.showResourceConfirmDialog
import mail.util.MailUtils as MailUtils4
import app.mail.sync5.MailSyncHelper
import app.mail.ui2.ActionRunnable
import app.mail.ui2.FromViewViewModelFactory
import net.daum.android.mail.R
import net.daum.android.mail.addressbook.model.BubbleAddressItem
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.WriteEntity
import net.daum.android.mail.legacy.widget.ListenableScrollView
import net.daum.android.mail.legacy.widget.SubjectEditText
import net.daum.android.sticker.view.StickerView
import net.daum.android.mail.write.model.AttachmentItem
import net.daum.android.mail.write.view.WriteAttachView
import net.daum.android.mail.write.view.WriteContentView
import net.daum.android.mail.write.view.WriteSenderView
import net.daum.android.mail.write.view.WriteSubjectView
import net.daum.android.mail.write.view.WriteToCcBccView
import app.media.MailBackgroundWork
import app.mail.util.MailUtils
import app.mail.util2.MailUtils as MailUtils2
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.CompositeDisposable
import mail.sync4.MailHelper
import app.write.callbacks.ErrorLogCallback
import app.write.callbacks.FunctionConsumer
import app.write.callbacks.ToMeState
import app.write.callbacks.WriteActionClickListener
import app.write.callbacks.WriteActivityCallback
import app.write.callbacks.WriteDialogClickListener
import app.write.callbacks.WriteDragListener
import app.write.callbacks.WriteComponent
import app.write.callbacks.WriteViewModel
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import app.util3.MailUtils as MailUtils3
import app.view.animation.maskEmail
import app.view.animation.maskString
import app.write.error.MailException
import app.update.EnvManager
import app.filter2.MailBodyTask
import mail.attachment.AttachUiType
import app.result.Outcome
import app.result.TiaraPageInfo

/**
 * Besides the lifecycle code, the class satisfies Outcome through getSource and isFlagged. The two
 * static-looking text getters on WriteViewModel, together with the static address lists cleared in
 * onDestroy, are state that this screen shares beyond its own instance.
 */
class WriteActivity : BaseSyncActivity(), Outcome {

    /** The write screen's analytics page, as its attachment-size event names it (upload.MultiPartUploader). */
    override fun getSource(): TiaraPageInfo = TiaraPageInfo(null, "메일쓰기", "write")

    /**
     * Always reports false for this screen.
     */
    override fun isFlagged(): Boolean = false

    // Views and state
    lateinit var viewModel: WriteViewModel
    /**
     * Every lateinit view and helper below is assigned in onCreate, after the view model and the
     * sending account are settled. Back handling, finish and the save and restore paths read them,
     * so touching them before onCreate has run throws UninitializedPropertyAccessException.
     */
    lateinit var senderView: WriteSenderView
    lateinit var toCcBccView: WriteToCcBccView
    lateinit var subjectView: WriteSubjectView
    lateinit var attachView: WriteAttachView
    lateinit var contentView: WriteContentView
    /**
     * Created at the end of onCreate and attached to both the attachment footer and the body
     * editor, so drops on either area reach the same listener.
     */
    lateinit var dragListener: WriteDragListener
    /**
     * Holds every view looked up in onCreate. The small getters near the end of the class read
     * their editors from it.
     */
    lateinit var binding: ComposeBinding
    /**
     * Holds only the reply-all subscription to senderGroupRelay. It is disposed before a new
     * subscription replaces it and again in onDestroy.
     */
    var disposable: Disposable? = null
    var dragPermissions: DragAndDropPermissions? = null

    /**
     * Built when the activity is constructed, with the activity itself as an argument.
     * ViewModelProvider uses it in onCreate to create or reuse the WriteViewModel.
     */
    val viewModelFactory = FromViewViewModelFactory(this, 5)

    // Extension arrays
    val extensions = ArrayList<WriteComponent>()

    // IDs
    var commandMessageIds: List<Long> = ArrayList()
    /**
     * Handed to contentView.showReplyContent in the reply and single-forward paths. Nothing else
     * in this class reads it.
     */
    val replyAttachments = ArrayList<app.attachment.Attachment>()
    /**
     * Starts at 1 and is replaced by the intent's "mode" extra in onCreate. It selects the prefill
     * branch, gates restoreState, is stored in the temporary draft, and is copied into the
     * WriteEntity and its analytics type.
     */
    var commandType: Int = 1
    /**
     * Disposed in onDestroy. The extensions do not share it, because each is bound with its own
     * new CompositeDisposable.
     */
    val disposables = CompositeDisposable()
    /**
     * Registered in onCreate for a single broadcast action and unregistered in onDestroy, so its
     * lifetime matches the activity's.
     */
    val writeReceiver = WriteReceiver(this, 5)

    /**
     * The screen is not rebuilt when the theme changes. The user only sees a notice dialog, whose
     * cancel action is the WriteDialogClickListener variant built with code 0.
     */
    override fun recreateForTheme() {
        Logger2.printLog(Log.INFO, "WriteActivity", "[onConfigurationChanged] onUpdateTheme at writeActivity")
        val builder = CustomDialogBuilder(this)
        builder.setTitle(R.string.notice)
        builder.setMessage(R.string.write_dialog_draft_changing_theme)
        builder.setRightButtonText(R.string.dialog_button_ok)
        builder.cancelClickListener = WriteDialogClickListener(this, 0)
        showDialog(builder.createDefaultDialog())
    }

    /**
     * Leaving asks to save a draft when there is recipient text or an attachment, or subject or
     * body text (the view model's isLoadingSenders and isSending flags, set by the text watchers).
     */
    fun confirmExit() {
        // The checks run in order and the first true one wins. For example, with empty recipient
        // fields and one attachment picked, the second check sets hasInput to true.
        val hasInput: Boolean
        if (WriteViewModel.getToText().isNotEmpty() || WriteViewModel.getCcText().isNotEmpty() || WriteViewModel.getBccText().isNotEmpty()) {
            hasInput = true
        } else if (viewModel.attachmentPicker.getAttachments().isNotEmpty()) {
            hasInput = true
        } else if (viewModel.isSending || viewModel.isLoadingSenders) {
            hasInput = true
        } else {
            hasInput = false
        }

        // With nothing entered, the screen simply finishes, and finish also clears the per-account
        // temporary draft.
        if (hasInput) {
            showDraftDialog()
            return
        } else {
            finish()
        }
    }

    /**
     * Restores the screen only for mode 1 or a failed-send relaunch, because the other modes have
     * already been prefilled from their source message in onCreate. It runs at the end of
     * onCreate, so restored values are added on top of whatever the mode branch filled in.
     */
    fun restoreState(savedInstanceState: Bundle?) {
        if (commandType == 1 || intent.getBooleanExtra(
                "writeFail",
                false
            )
        ) {
            Logger2.printLog(Log.INFO, "WriteActivity", "recovered " + commandType + " WRITE_KEY_WRITE_FAIL:" + intent.getBooleanExtra(
                "writeFail",
                false
            ))
            // A Bundle is present when the system recreates the activity. It takes precedence over
            // the SharedPreferences copy, and that copy is then deleted for the current account.
            if (savedInstanceState != null) {
                Logger2.printLog(Log.INFO, "WriteActivity", "recovered savedInstanceState")
                // the saved state is used, so the temporary copy is dropped
                val id = viewModel.account.id
                WritingMailTempSaver.clearDraft(this, id)

                // The field codes 1, 2 and 3 route the saved to, cc and bcc strings into their
                // matching recipient fields. Each key is optional, and a missing key leaves its
                // field untouched.
                val toText = savedInstanceState.getString("saveTo")
                if (toText != null) {
                    toCcBccView.addAddresses(
                        1,
                        toText
                    )
                }

                val ccText = savedInstanceState.getString("saveCc")
                if (ccText != null) {
                    toCcBccView.addAddresses(
                        2,
                        ccText
                    )
                }

                val bccText =
                    savedInstanceState.getString("saveBcc")
                if (bccText != null) {
                    toCcBccView.addAddresses(
                        3,
                        bccText
                    )
                }

                val subject =
                    savedInstanceState.getString("saveSubject")
                if (subject != null) {
                    subjectView.setSubject(subject)
                }

                val content =
                    savedInstanceState.getString("saveContent")
                if (content != null) {
                    contentView.setBody(content)
                }

                // From API 34 the typed Bundle lookup is used; older releases use the
                // untyped Bundle getter.
                val attachFiles = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        // The attachment list exists only in the Bundle, because the temporary
                        // SharedPreferences copy never stores attachments.
                        savedInstanceState.getParcelableArrayList("saveAttach", AttachmentItem::class.java)
                    } else {
                        savedInstanceState.getParcelableArrayList<AttachmentItem>("saveAttach")
                }
                if (attachFiles != null) {
                    // Each saved attachment is re-added under the sender current at restore time.
                    // A MailException on one item shows an error, and the loop continues with the
                    // remaining items.
                    for (attachment in attachFiles) {
                        try {
                            val email = viewModel.getCurrentSender()
                            viewModel.attachmentPicker.addAttachment(
                                email,
                                attachment,
                                true
                            )
                        } catch (e: MailException) {
                            MailUtils2.showAttachError(e, this)
                        }
                    }
                }
            } else {
                // Without a Bundle, the per-account preferences file written by
                // onSaveInstanceState is read instead. The file name carries the account id
                // settled in onCreate, so only that account's draft can come back.
                Logger2.printLog(Log.INFO, "WriteActivity", "recovered restoreWriteInfo")
                val id = viewModel.account.id
                val callback = WriteActivityCallback(this, 0)
                // the temporary copy written by onSaveInstanceState
                val sharedPreferences: SharedPreferences? = getSharedPreferences("WritingMailTempSaver_$id", Context.MODE_PRIVATE)
                // The draft is restored when at least one key exists, and a stored "mode" alone is
                // enough. If none is present, nothing is restored.
                if (sharedPreferences != null && (sharedPreferences.contains("saveTo")
                            || sharedPreferences.contains("saveCc") || sharedPreferences.contains("saveBcc")
                            || sharedPreferences.contains("saveSubject") || sharedPreferences.contains("saveContent")
                            || sharedPreferences.contains("mode"))
                ) {
                    val entity = WriteEntity()
                    // A missing stored mode falls back to 1, the same default onCreate uses for
                    // the intent.
                    entity.setCommandType(sharedPreferences.getInt("mode", 1))
                    sharedPreferences.getString("saveTo", null)?.let {
                        // Recipients and the subject are logged only in masked form, and the body
                        // is not logged at all.
                        Logger2.printLog(Log.VERBOSE, "WritingMailTempSaver", "[" + id + "] restore to " + Logger2.maskEmail(it))
                        entity.setTo(it)
                    }
                    sharedPreferences.getString("saveCc", null)?.let {
                        Logger2.printLog(Log.VERBOSE, "WritingMailTempSaver", "[" + id + "] restore cc " + Logger2.maskEmail(it))
                        entity.setCc(it)
                    }
                    sharedPreferences.getString("saveBcc", null)?.let {
                        Logger2.printLog(Log.VERBOSE, "WritingMailTempSaver", "[" + id + "] restore bcc " + Logger2.maskEmail(it))
                        entity.setBcc(it)
                    }
                    sharedPreferences.getString("saveSubject", null)?.let {
                        Logger2.printLog(Log.VERBOSE, "WritingMailTempSaver", "[" + id + "] restore subject " + Logger2.maskString(it))
                        entity.setSubject(it)
                    }
                    sharedPreferences.getString("saveContent", null)?.let {
                        Logger2.printLog(Log.VERBOSE, "WritingMailTempSaver", "[" + id + "] restore content")
                        entity.setContent(it)
                    }
                    // Fields whose key was absent keep their WriteEntity defaults. The assembled
                    // entity goes to the WriteActivityCallback built with code 0 above.
                    callback.invoke(entity)
                }
            }
        }
    }

    /**
     * Every normal finish, including leaving through confirmExit, deletes the account's temporary
     * draft. That draft therefore survives only when the activity is torn down without finishing.
     * The caller always receives RESULT_OK with an empty Intent.
     */
    override fun finish() {
        val id = viewModel.account.id
        WritingMailTempSaver.clearDraft(this, id)
        setResult(RESULT_OK, Intent())
        super.finish()
    }

    /**
     * The order of steps matters. The view model comes before the account lookup, the account
     * before the component views, the views before the mode prefill, and the prefill before
     * restoreState. Moving restoreState earlier would let prefill overwrite or duplicate the
     * restored data.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the layout is inflated, and that layout contains a StickerView.
        StickerManager.init(this)

        // Inflated without a parent, then installed as the content view through setBindingContent
        // further down.
        val view = layoutInflater.inflate(R.layout.activity_write, null, false)

        // Every listed view must exist in the layout, otherwise inflating the screen fails
        fun <T : View> requireView(id: Int): T =
            view.findViewById<T>(id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // Lookups whose result is discarded only check that the view exists. A missing id throws
        // with the resource name, so a layout change fails at startup rather than later.
        requireView<View>(R.id.cutout_area_padding)
        val reserveButton = requireView<ImageButton>(R.id.reserve_button)
        requireView<LinearLayout>(R.id.scroll_shadow_layout)
        val sticker = requireView<StickerView>(R.id.sticker)
        val attachBottomDivider = ViewWrapperBinding(2, requireView<View>(R.id.write_attach_bottom_divider))
        val attachBtn = requireView<ImageButton>(R.id.write_attach_btn)
        val attachFileNumber = requireView<TextView>(R.id.write_attach_file_number)
        requireView<LinearLayout>(R.id.write_attach_header)
        val attachList = requireView<LinearLayout>(R.id.write_attach_listview_list)
        val attachListLayout = requireView<LinearLayout>(R.id.write_attach_listview_list_layout)
        val attachThumbnail = requireView<RecyclerView>(R.id.write_attach_listview_thumbnail)
        val attachSelect = requireView<TextView>(R.id.write_attach_select)
        val bccAddBtn = requireView<ImageButton>(R.id.write_bcc_add_btn)
        val bccEdit = requireView<AutoCompleteTextView>(R.id.write_bcc_edit2)
        val bccEditLayout = requireView<RelativeLayout>(R.id.write_bcc_edit_layout)
        requireView<TextView>(R.id.write_bcc_title)
        val cancelBtn = requireView<ImageView>(R.id.write_cancel_btn)
        val ccAddBtn = requireView<ImageButton>(R.id.write_cc_add_btn)
        val ccEdit = requireView<AutoCompleteTextView>(R.id.write_cc_edit2)
        val ccEditLayout = requireView<RelativeLayout>(R.id.write_cc_edit_layout)
        val ccMenuToggleBtn = requireView<ImageView>(R.id.write_cc_menu_toggle_btn)
        requireView<TextView>(R.id.write_cc_title)
        val container = requireView<LinearLayout>(R.id.write_container)
        val contentBuffer = requireView<EditText>(R.id.write_content_buffer)
        val contentEdit = requireView<EditText>(R.id.write_content_edit)
        val imageBtn = requireView<ImageButton>(R.id.write_image_btn)
        val menuAttach = requireView<LinearLayout>(R.id.write_menu_attach)
        val menuBcc = requireView<RelativeLayout>(R.id.write_menu_bcc)
        val menuCc = requireView<RelativeLayout>(R.id.write_menu_cc)
        val menuCcAll = requireView<RelativeLayout>(R.id.write_menu_cc_all)
        val menuCcLayout = requireView<RelativeLayout>(R.id.write_menu_cc_layout)
        requireView<RelativeLayout>(R.id.write_menu_content)
        requireView<RelativeLayout>(R.id.write_menu_subject)
        val menuSubjectDivider = ViewWrapperBinding(2, requireView<View>(R.id.write_menu_subject_divider))
        val menuTo = requireView<RelativeLayout>(R.id.write_menu_to)
        val reply = requireView<RelativeLayout>(R.id.write_reply)
        val replyAddReceivedMail = requireView<CheckBox>(R.id.write_reply_add_received_mail)
        val replyReceivedMail = requireView<WebView>(R.id.write_reply_received_mail)
        val scroll = requireView<ListenableScrollView>(R.id.write_scroll)
        val sendBtn = requireView<ImageButton>(R.id.write_send_btn)
        val senderArrow = requireView<ImageView>(R.id.write_sender_arraw)
        val senderChangeLayout = requireView<ScrollView>(R.id.write_sender_change_layout)
        val senderChangeList = requireView<LinearLayout>(R.id.write_sender_change_list)
        val stickerBtn = requireView<ImageButton>(R.id.write_sticker_btn)
        val subjectEdit = requireView<SubjectEditText>(R.id.write_subject_edit)
        val subjectHint = requireView<TextView>(R.id.write_subject_hint)
        val titleTextDomain = requireView<TextView>(R.id.write_title_text_domain)
        val titleTextLayout = requireView<LinearLayout>(R.id.write_title_text_layout)
        val titleTextName = requireView<TextView>(R.id.write_title_text_name)
        val toAddBtn = requireView<ImageButton>(R.id.write_to_add_btn)
        val toEdit = requireView<AutoCompleteTextView>(R.id.write_to_edit2)
        val toEditLayout = requireView<RelativeLayout>(R.id.write_to_edit_layout)
        val toMeBtn = requireView<TextView>(R.id.write_to_me_btn)
        val toMeBtnOn = requireView<TextView>(R.id.write_to_me_btn_on)
        requireView<TextView>(R.id.write_to_title)
        val toTouchLayout = requireView<LinearLayout>(R.id.write_to_touch_layout)
        requireView<RelativeLayout>(R.id.write_toolbar_layout)
        requireView<RelativeLayout>(R.id.write_transmit)
        requireView<ListView>(R.id.write_transmit_listview)

        // The layout root must be a LinearLayout, or the cast throws ClassCastException. The same
        // root is passed to ComposeBinding as both its first and its last argument.
        val root = view as LinearLayout
        binding = ComposeBinding(
            root,
            reserveButton,
            sticker,
            attachBottomDivider,
            attachBtn,
            attachFileNumber,
            attachList,
            attachListLayout,
            attachThumbnail,
            attachSelect,
            bccAddBtn,
            bccEdit,
            bccEditLayout,
            cancelBtn,
            ccAddBtn,
            ccEdit,
            ccEditLayout,
            ccMenuToggleBtn,
            container,
            contentBuffer,
            contentEdit,
            imageBtn,
            menuAttach,
            menuBcc,
            menuCc,
            menuCcAll,
            menuCcLayout,
            menuSubjectDivider,
            menuTo,
            reply,
            replyAddReceivedMail,
            replyReceivedMail,
            scroll,
            sendBtn,
            senderArrow,
            senderChangeLayout,
            senderChangeList,
            stickerBtn,
            subjectEdit,
            subjectHint,
            titleTextDomain,
            titleTextLayout,
            titleTextName,
            toAddBtn,
            toEdit,
            toEditLayout,
            toMeBtn,
            toMeBtnOn,
            toTouchLayout,
            root
        )
        setBindingContent(binding)
        val contentRoot = binding.writeWrap
        // Applies cutout padding to the binding's writeWrap view, with null as the second
        // argument.
        applyCutoutPadding(contentRoot, null)

        // From intent
        val startMode = intent?.extras?.getInt("mode", 1) ?: 1
        // A missing extra, or an intent with no extras, leaves the mode at 1.
        commandType = startMode
        // Without a "messageIds" extra the list is empty, and the code below treats that like
        // having no source message.
        commandMessageIds = intent?.extras?.getLongArray("messageIds")?.toMutableList()
            ?: mutableListOf()
        // ViewModelProvider hands back the same WriteViewModel across configuration changes, so
        // its state and senders outlive a rotation.
        viewModel = ViewModelProvider(this, viewModelFactory)[WriteViewModel::class.java]

        // The sending account comes from the source message, otherwise from the default sender
        val mode = viewModel.mode
        val defaultAccountID: Long
        // "&&" binds tighter than "||", so a source message is used only when the view model's
        // mode is 2, 3 or 4 and at least one id was passed. For example, mode 3 with ids [42]
        // takes the account of message 42, while mode 9 or an empty id list takes the default
        // branch. The test reads viewModel.mode, whereas the later branch reads commandType.
        if (mode != 2 && mode != 4 && mode != 3 || commandMessageIds.isEmpty()) {
            // Requires an account for the default send account id; if there is none, the !! throws
            // NullPointerException. The email is used only for the masked log line.
            val email = MailUtils.getAccountManager().getAccountById(EnvManager.getInstance().defaultSendAccountId)!!.email
            Logger2.printLog(
                Log.INFO,
                "WriteViewModel",
                "[write] initSenderAddress defaultSendAccountID=" + Logger2.maskEmail(email)
            )
            // A combined account cannot be the sender, so it is replaced by the default send
            // account. Any other account is kept as is.
            defaultAccountID = if (viewModel.account.isCombined) EnvManager.getInstance().defaultSendAccountId else viewModel.account.id
        } else {
            // Only the first id decides the account, even when several messages are passed.
            val message = MessageDao.getInstance().getMessageById(this, commandMessageIds[0])
            if (message != null) {
                defaultAccountID = message.accountId
                viewModel.sourceMessage = message
                Logger2.printLog(Log.INFO, "WriteViewModel", "mode=" + mode)
            } else {
                // A source message that cannot be found yields id 0. If no account has that id,
                // the view model keeps the account it already had.
                defaultAccountID = 0L
            }
        }
        val account = MailUtils.getAccountManager().getAccountById(defaultAccountID)
        // When the account exists, it becomes the view model's account, and its sender group, if
        // the manager finds one, is pushed to senderGroupRelay for subscribers.
        if (account != null) {
            viewModel.account = account
            viewModel.senderItemManager.find(account.id)?.let { viewModel.senderGroupRelay.onNext(it) }
            Logger2.printLog(
                Log.INFO,
                "WriteViewModel",
                "[write] current_account=" + Logger2.maskEmail(viewModel.account.email)
            )
        }
        // Initialize view components
        senderView = WriteSenderView(this, viewModel)
        toCcBccView = WriteToCcBccView(this, viewModel)
        subjectView = WriteSubjectView(this, viewModel)
        attachView = WriteAttachView(this, viewModel)
        contentView = WriteContentView(this, viewModel)

        // Register extensions
        extensions.add(senderView)
        // The list order is the order in which onPostCreate binds and onDestroy unbinds the
        // components.
        extensions.add(toCcBccView)
        extensions.add(subjectView)
        extensions.add(attachView)
        extensions.add(contentView)

        // Set up click listeners
        binding.writeSendBtn.setOnClickListener(
            WriteActionClickListener(
                this,
                0
            )
        )
        // All four buttons use one listener class, and the integer code passed with each button
        // tells them apart.
        binding.writeCancelBtn.setOnClickListener(
            WriteActionClickListener(
                this,
                1
            )
        )
        binding.writeToMeBtn.setOnClickListener(
            WriteActionClickListener(
                this,
                2
            )
        )
        binding.writeToMeBtnOn.setOnClickListener(
            WriteActionClickListener(
                this,
                3
            )
        )

        // The filter holds a single custom action. Broadcasts of that action reach writeReceiver
        // while the screen exists.
        val intentFilter = IntentFilter().apply {
            addAction("net.daum.android.mail.activity.finish.write")
        }

        // From API 33 the receiver is registered as not exported, so broadcasts sent by other apps
        // do not reach it. Older releases use the plain registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(writeReceiver, intentFilter, RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(writeReceiver, intentFilter)
        }

        // Handle different modes
        val extras = getIntent().extras
        // Prefill is chosen by commandType, which comes from the intent, while the account choice
        // above used viewModel.mode.
        when (commandType) {
            // reply
            2 -> {
                fillReplyInfo()
            }

            // reply all
            4 -> {
                // Reply-all first does everything a plain reply does, which puts the sender in To.
                // It then copies both the original To list and the original Cc list into the Cc
                // field, code 2. For example, an original with To A, B and Cc C ends up with Cc A,
                // B, C.
                fillReplyInfo()
                // need to add original message's to and cc
                val message = viewModel.sourceMessage
                if (message != null) {
                    message.to?.let { to ->
                        val toList = MessageUtils.parseBubbleAddresses(to)
                        for (address in toList) {
                            toCcBccView.addBubbleItem(
                                2,
                                address
                            )
                        }
                    }
                }

                val sourceMessage = viewModel.sourceMessage
                if (sourceMessage != null) {
                    sourceMessage.cc?.let { cc ->
                        val ccList = MessageUtils.parseBubbleAddresses(cc)
                        for (address in ccList) {
                            toCcBccView.addBubbleItem(
                                2,
                                address
                            )
                        }
                    }
                }

                // Any earlier subscription is dropped first, so only one sender-group observer is
                // active. Updates arrive on the main thread and go to the callback built with code
                // 2.
                disposable?.dispose()
                disposable = viewModel.senderGroupRelay
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        FunctionConsumer(
                            0,
                            WriteActivityCallback(this, 2)
                        ),
                        FunctionConsumer(
                            1,
                            ErrorLogCallback.senderGroupErrorFunction
                        )
                    )
            }

            // forward
            3 -> {

                // Forwarding several messages attaches each one as an .eml file instead of quoting
                // its body. A message is skipped silently if it is missing, if its account is not
                // isIncomingCinnamon, or if it has no mailId.
                if (commandMessageIds.size > 1) {
                    // 복수 전달
                    val sender = viewModel.getCurrentSender()
                    val emlAttachments = ArrayList<AttachmentItem>()
                    for (messageId in commandMessageIds) {
                        val message = MessageDao.getInstance().getMessageById(this, messageId)
                        var attach: AttachmentItem? = null
                        if (message != null) {
                            val account = MailUtils3.getMessageAccount(message)
                            if (account != null && account.isIncomingCinnamon == true && message.mailId != null) {
                                val displayName = message.getDisplaySubject() + ".eml"
                                var displaySubject = message.getDisplaySubject()
                                val mailId = message.mailId!!
                                if (displaySubject == null) displaySubject = ""

                                var encodedName = ""
                                try {
                                    // The upload path carries the URL-encoded subject. For
                                    // example, mailId 77 with subject "Hi there" gives
                                    // "/v2/mails/77/raw?Hi+there.eml", since URLEncoder turns a
                                    // space into "+".
                                    encodedName = URLEncoder.encode(displaySubject, "UTF-8")
                                } catch (e: UnsupportedEncodingException) {
                                    e.printStackTrace()
                                }

                                val uploadingPath = "/v2/mails/" + mailId + "/raw?" + encodedName + ".eml"
                                // The attachment size is the message size reported by the message
                                // itself, not the size of a downloaded file.
                                val fileSize = message.size

                                attach = AttachmentItem(
                                        AttachUiType.ATTACH_UI_TYPE_FORWARD_EML,
                                        displayName,
                                        uploadingPath,
                                        fileSize,
                                        false
                                )

                                Logger2.printLog(Log.DEBUG, "UIAttachmentUseCase", "[write/attachment] addEmlAttachments $attach")
                            }
                        }
                        if (attach != null) {
                            emlAttachments.add(attach)
                        }
                    }
                    // All collected .eml items are added in one call under the sender current at
                    // that moment. An empty list adds nothing.
                    viewModel.attachmentPicker.addAttachments(sender, emlAttachments)

                    val prefix = viewModel.getAppContext().getString(R.string.write_subject_transmit_prefix)
                    // The subject is set only when the picker holds a forward .eml attachment.
                    val itemName = viewModel.attachmentPicker.getAttachments().firstOrNull { it.type == AttachUiType.ATTACH_UI_TYPE_FORWARD_EML }?.name
                    val exceptText = viewModel.getAppContext().getString(R.string.write_subject_transmit_except)
                    // The count is the number of passed ids minus one, not the number of .eml
                    // items actually created. For example, three ids with "Report.eml" first give
                    // prefix + "Report.eml" + the except text + " 2" + the count suffix.
                    val remainingCount = (commandMessageIds.size - 1).toString()
                    val countSuffix = viewModel.getAppContext().getString(R.string.write_subject_transmit_count)
                    if (itemName != null) subjectView.setSubject(buildString { append(prefix).append(itemName).append(exceptText).append(" ").append(remainingCount).append(countSuffix) })

                } else if (commandMessageIds.size != 0) {
                    // 단일 전달 1개인 경우

                    val message = MessageDao.getInstance().getMessageById(this, commandMessageIds[0])
                    // A single forward quotes the original body and reuses its attachments,
                    // instead of attaching the whole message as .eml.
                    if (message != null) {
                        val bodyTask = MailBodyTask(message, null)
                        val messageBodyFileSize = bodyTask.getSize(true)
                        val totalAttachmentSize = bodyTask.getSize(false)

                        // An empty or null subject is replaced by the "no title" string after the
                        // forward prefix.
                        subjectView.setSubject(getString(R.string.write_subject_transmit_prefix) + (message.subject?.takeIf { it.isNotEmpty() } ?: getString(R.string.no_title)))
                        contentView.showReplyContent(this, message, viewModel.account, replyAttachments)

                        // For a non-isIncomingCinnamon account, a body size above the current
                        // sender's limit only shows a warning, and no attachments are copied.
                        // Otherwise the original attachments are copied whenever the message has
                        // any.
                        if (!viewModel.account.isIncomingCinnamon &&
                                messageBodyFileSize > MailSendUtils.sizeLimitBytes(viewModel.getCurrentSender().email)) {
                            val subject = getString(R.string.write_toast_exceed_attach_size_message)
                            showWarnSnackbar(subject, null, null)
                        } else if (message.attachmentCount > 0) {
                            // 첨부파일 추가
                            viewModel.addAttachmentsFromMessage(this, message)
                        }
                    }
                }
                // A forward has no recipients yet, so focus starts in the To field.
                getToEdit().requestFocus()
            }

            // to me
            9 -> {
                // The "accountId" extra arrives as a string and is parsed with toLong, so a
                // non-numeric value throws NumberFormatException. The sender switches only when
                // its email differs, ignoring case, and a matching sender item exists.
                if (extras != null) {
                    val accountId = extras.getString("accountId")
                    if (accountId != null) {
                        val manager = MailUtils.getAccountManager()
                        val defaultEmail = manager.getAccountEmail(accountId.toLong())
                        if (!viewModel.getCurrentSender().email.equals(defaultEmail, ignoreCase = true)) {
                            val senderItem = viewModel.findSenderByEmail(defaultEmail)
                            if (senderItem != null) {
                                senderView.changeSender(senderItem)
                            }
                        }
                    }
                }

                // Marks the mail as to-me. buildWriteEntity later reads this state, and
                // sendAnalytics reports it as "writeToMe".
                viewModel.setToMeState(this, ToMeState.SELECTED)
                getSubjectEdit().requestFocus()
            }

            // mailto
            7 -> {
                if (extras != null) {
                    val toEmail = extras.getString("toEmail")
                    if (toEmail != null) {
                        val toName = extras.getString("toName")
                        // When no name is given, the email address is shown as the bubble's
                        // display name.
                        val displayName = toName ?: toEmail
                        val address = BubbleAddressItem(displayName, toEmail)
                        toCcBccView.addBubbleItem(
                            1,
                            address
                        )
                    }
                }
                getSubjectEdit().requestFocus()
            }

            // Focus goes to the To field, and a storage-permission check runs with the callback
            // built with code 6.
            8 -> {
                getToEdit().requestFocus()
                MailSyncHelper.checkStoragePermission(this, WriteActivityCallback(this, 6))
            }

            // rewrite
            6 -> {
                if (extras != null) {
                    // From API 33 the typed getSerializable is used. Older releases cast the
                    // untyped result, and a wrong type becomes null, which skips the rewrite.
                    val rewriteMessage: SMessage? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            extras.getSerializable("rewriteMessage", SMessage::class.java)
                        } else {
                            @Suppress("DEPRECATION")
                            extras.getSerializable("rewriteMessage") as? SMessage
                    }

                    if (rewriteMessage != null) {
                        // The stored address strings are split into the To, Cc and Bcc fields by
                        // codes 1, 2 and 3.
                        rewriteMessage.to?.let { to ->
                            toCcBccView.addAddresses(
                                    1,
                                    to
                                )
                        }

                        rewriteMessage.cc?.let { cc ->
                            toCcBccView.addAddresses(
                                    2,
                                    cc
                                )
                        }

                        rewriteMessage.bcc?.let { bcc ->
                            toCcBccView.addAddresses(
                                    3,
                                    bcc
                                )
                        }

                        subjectView.setSubject(if (rewriteMessage.subject.isNullOrEmpty()) getString(R.string.no_title) else rewriteMessage.subject!!)

                        // Images whose src starts with the server prefix are taken out of the
                        // selection and therefore stay in the body. Every other selected image,
                        // along with all style and script elements, is deleted from the parsed
                        // document. For example, one server image and one local image leave the
                        // server image in place, delete the local one and trigger the dialog.
                        val body = Jsoup.parse(MessageUtils.loadMessageBody(rewriteMessage))
                        val inlineImages = body.select(getString(R.string.image_tag))
                        val removedImages: MutableList<Element> = ArrayList()
                        for (img in inlineImages) {
                            val src = img.attr("src")
                            if (src.startsWith("http://i1.mailcdn.example")) {
                                // 서버에서 가져온 inline image
                                removedImages += img
                            }
                        }

                        for (img in removedImages) {
                            // This only drops the element from the Elements list. The DOM is
                            // changed by the bulk remove() on the next line.
                            inlineImages.remove(img)
                        }

                        inlineImages.remove()
                        body.select("style").remove()
                        body.select("script").remove()
                        // The confirm dialog appears only when at least one non-server image was
                        // deleted.
                        if (!inlineImages.isEmpty()) {
                            // inline image confirm 창 노출
                            showResourceConfirmDialog(
                                this,
                                R.string.write_dialog_rewrite_img_title, R.string.write_dialog_rewrite_img_message, null, null,
                                WriteDialogClickListener(
                                    this,
                                    2
                                )
                            )
                        }

                        // The cleaned HTML is converted to styled text off the main thread by the
                        // shared scheduler helper. The result goes to the callback built with code
                        // 5, and errors are only logged.
                        io.reactivex.Single.fromCallable { app.folder.AppUtils.fromHtml(body.body().toString()) }
                            .compose(app.folder.RxHelper.applyScheudlerSingle<android.text.Spanned>()).subscribe(
                            FunctionConsumer(
                                2,
                                WriteActivityCallback(
                                    this,
                                    5
                                )
                            ),
                            FunctionConsumer(
                                3,
                                ErrorLogCallback.htmlErrorFunction
                            )
                        )

                        // Attachments are taken from the rewritten message itself. The
                        // loadMessages call after it is fired with logging only, and its result is
                        // not used here.
                        viewModel.addAttachmentsFromMessage(this, rewriteMessage)

                        MailUtils2.subscribeSingleWithLog(
                            MessageCommands.loadMessages(
                                this, listOf(rewriteMessage), true, false
                            ),
                            "noname"
                        )
                    }
                }
            }

            else -> getToEdit().requestFocus()
        }

        // The mode branches have finished prefilling by this point. For mode 1 nothing was
        // prefilled, so restored values form the whole draft.
        restoreState(savedInstanceState)

        // Only when the network is up: the shared address manager's disposables are recreated if
        // an earlier dispose closed them, and addresses are then synced for every
        // isIncomingCinnamon account.
        if (MailUtils4.isNetworkAvailable(this)) {
            val m = MailBackgroundWork.getAddressManager()
            if (m.disposables.isDisposed()) {
                m.disposables = m.createDisposables()
            }

            val manager = MailUtils.getAccountManager()
            for (account in manager
                .getAccounts().filter { it.isIncomingCinnamon == true }) {
                    m.syncAddresses(account)
                }
        }

        dragListener = WriteDragListener(this)
        val footer = binding.writeMenuAttach
        footer.setOnDragListener(dragListener)
        val bodyEdit = binding.writeContentEdit
        bodyEdit.setOnDragListener(dragListener)
    }

    /**
     * The three address lists are shared beyond this instance, so clearing them makes the next
     * compose screen start empty. Each extension is unbound inside its own try block, so one
     * throwing extension does not stop the others from being unbound or the disposables from being
     * disposed.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
        PendingAddressList.clear()
        SelectedAddressList.clear()
        RecentAddressList.clear()

        unregisterReceiver(writeReceiver)
        // Clean up extensions
        for (extension in extensions) {
            try {
                extension.unbind()
            } catch (t: Throwable) {
                Logger2.error("extension", "tryIgnore", t)
            }
        }

        disposables.dispose()
    }

    /**
     * Hides the keyboard through the body editor, whichever view currently has focus.
     */
    override fun onPause() {
        super.onPause()
        MailUtils2.hideKeyboard(getContentEdit())
    }

    /**
     * Extensions are initialised here, after onCreate has filled the views. Each gets its own new
     * CompositeDisposable, separate from the disposables disposed in onDestroy.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        // Each extension gets a separate CompositeDisposable. A failure while binding one is
        // logged, and the remaining extensions are still bound.
        super.onPostCreate(savedInstanceState)

        // Initialize extensions
        for (extension in extensions) {
            try {
                extension.bind(CompositeDisposable())
            } catch (t: Throwable) {
                Logger2.error("extension", "tryIgnore", t)
            }
        }
    }

    /**
     * The same keys are read back by restoreState. Besides the Bundle, text fields and the mode
     * are also written per account to WritingMailTempSaver, so they can be restored even when no
     * Bundle comes back. The body is stored as HTML produced by MailStringUtils.toHtmlBody.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("saveTo", WriteViewModel.getToText())
        outState.putString("saveCc", WriteViewModel.getCcText())
        outState.putString("saveBcc", WriteViewModel.getBccText())
        outState.putString("saveSubject", getSubjectEdit().text.toString())

        val body = MailStringUtils.toHtmlBody(getContentEdit().text)
        outState.putString("saveContent", body)
        // "saveAttach" is written only when attachments exist, and restoreState treats a missing
        // list as having no attachments.
        if (viewModel.attachmentPicker.getAttachments().isNotEmpty()) {
            val attachments: List<AttachmentItem> = viewModel.attachmentPicker.getAttachments()
            outState.putParcelableArrayList("saveAttach", ArrayList<AttachmentItem>(attachments))
        }
        val saver = WritingMailTempSaver.instance
        val id = viewModel.account.id
        // The temporary copy gets the same strings as the Bundle, except that the body is
        // converted again from the current editor text. Attachments are not stored here.
        WritingMailTempSaver.saveDraft(
            this, id, commandType,
            outState.getString("saveTo"),
            outState.getString(
                "saveCc"
            ),
            outState.getString("saveBcc"),
            outState.getString(
                "saveSubject"
            ),
            MailStringUtils.toHtmlBody(getContentEdit().text)
        )

        super.onSaveInstanceState(outState)
    }

    /**
     * Back closes the innermost open element first: an open sender list, then a visible sticker
     * panel, and only then the exit check.
     */
    override fun handleOnBackPress() {
        if (senderView.senderChangeScrollView.visibility == View.VISIBLE) {
            senderView.hideSenderList()
        } else if (contentView.stickerShown) {
            contentView.hideStickerView()
        } else {
            confirmExit()
        }
    }

    /**
     * The keyboard is hidden first so it does not cover the dialog. The title-only dialog offers
     * save on the right and don't-save on the left, and its cancel action is the
     * WriteDialogClickListener variant with code 1.
     */
    fun showDraftDialog() {
        MailUtils2.hideKeyboard(getContentEdit())
            val builder: CustomDialogBuilder = CustomDialogBuilder(this)
            builder.title = getString(R.string.write_dialog_draft_title_with_no_message)
            builder.setRightButtonText(R.string.popup_btn_save)
            builder.setLeftButtonText(R.string.popup_btn_cancel_save)
            builder.cancelClickListener = WriteDialogClickListener(
                this,
                1
            )
            showDialog(builder.createAndShowTitleOnlyDialog())
    }

    /**
     * Hides the keyboard from the focused view when there is one, and otherwise from the body
     * editor.
     */
    fun hideKeyboard() {
        val currentFocus = getCurrentFocus()
        if (currentFocus != null) {
            MailUtils2.hideKeyboard(currentFocus)
        } else {
            MailUtils2.hideKeyboard(getContentEdit())
        }
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        MailUtils2.hideKeyboard(getContentEdit())
        // One second after the change, the ActionRunnable built with code 25 is posted through the
        // body editor.
        getContentEdit().postDelayed(ActionRunnable(this, 25), 1000)

        // The To, Cc and Bcc controllers are each refreshed after every configuration change.
        toCcBccView.toController.refresh()
        toCcBccView.ccController.refresh()
        toCcBccView.bccController.refresh()
    }

    /**
     * The three accessors read from binding, so they are usable only after onCreate has assigned
     * it.
     */
    fun getContentEdit(): EditText {
        return binding.writeContentEdit
    }

    fun getToEdit(): AutoCompleteTextView {
        return binding.writeToEdit2
    }

    fun getSubjectEdit(): SubjectEditText {
        return binding.writeSubjectEdit
    }

    /**
     * Reads the whole screen into a new WriteEntity and changes nothing on screen. It does,
     * however, add to the shared PendingAddressList when to-me is selected.
     */
    fun buildWriteEntity(): WriteEntity {
        val toMe: Boolean
        val writeEntity = WriteEntity()

        val sender = viewModel.getCurrentSender()
        writeEntity.setAccountId(sender.account.id)
        writeEntity.setFrom(sender.formatAddress())
        toMe = viewModel.toMeState == ToMeState.SELECTED
        writeEntity.setToMe(toMe)

        // In to-me mode the current sender is added to PendingAddressList, not to the To text.
        // That list is cleared again in onDestroy.
        if (writeEntity.isToMe()) {
            val currentSender = viewModel.getCurrentSender()
            PendingAddressList.add(
                BubbleAddressItem(
                    currentSender.name,
                    currentSender.email
                )
            )
        }

        writeEntity.setTo(WriteViewModel.getToText())
        writeEntity.setCc(WriteViewModel.getCcText())
        writeEntity.setBcc(WriteViewModel.getBccText())

        writeEntity.setReservationTime(viewModel.dateTime)

        writeEntity.setSubject(getSubjectEdit().text.toString())

        val body = getContentEdit()
        writeEntity.setContent(MailStringUtils.toHtmlBody(body.getText()))

        val addReceivedMail: CompoundButton = binding.writeReplyAddReceivedMail
        // The original message is attached only when the checkbox is ticked and a source id
        // exists. For example, replying to id 42 with the box ticked gives 42, and an unticked box
        // gives 0. Only the first id is used.
        writeEntity.setAttachMessageId(
            if (addReceivedMail.isChecked && !commandMessageIds.isEmpty()) commandMessageIds[0] else 0L
        )

        writeEntity.setCommandType(commandType)
        writeEntity.setCommandMessageIds(commandMessageIds)
        // The picker's current attachment list is stored as returned, with no copy made here.
        writeEntity.setAttachFiles(viewModel.attachmentPicker.getAttachments())

        return writeEntity
    }

    /**
     * 전송 이벤트를 기록한다.
     */
    fun sendAnalytics(writeEntity: WriteEntity) {
        // A selected to-me state overrides the command type. For example, a reply with to-me on is
        // reported as "writeToMe". Types with no case, such as 4, 6, 7 and 8, are reported as
        // "normal".
        val toOption = viewModel.toMeState == ToMeState.SELECTED

        val writeType =
            if (toOption) "writeToMe" else when (writeEntity.getCommandType()) {
                2 -> "normal_reply"
                3 -> "normal_fw"
                5 -> "draft"
                9 -> "writeToMe"
                11 -> "memo"
                else -> "normal"
            }

        MailHelper.getTaskManager().trackEvent(
            this,
            "발송_버튼",
            null
        )

        // Cc and Bcc presence are sent as the strings "true" or "false", and text that is only
        // whitespace counts as absent.
        MailHelper.getTaskManager().trackEvent(
            this,
            "쓰기_참조_여부",
            MailHelper.buildLinkedMap(
                "여부" to (if (WriteViewModel.getCcText().isBlank()) "false" else "true")
            )
        )

        MailHelper.getTaskManager().trackEvent(
            this,
            "쓰기_숨은참조_여부",
            MailHelper.buildLinkedMap(
                "여부" to (if (WriteViewModel.getBccText().isBlank()) "false" else "true")
            )
        )

        MailHelper.getTaskManager().trackEvent(
            this,
            "쓰기_내게쓰기_여부",
            MailHelper.buildLinkedMap(
                "여부" to (if (toOption) "true" else "false")
            )
        )

        // The send-type event carries the type together with the number of attachments, which is 0
        // when none are picked.
        MailHelper.getTaskManager().trackEvent(
            this,
            "발송_타입",
            MailHelper.buildLinkedMap(
                "타입" to writeType,
                "개수" to viewModel.attachmentPicker.getAttachments().size
            )
        )

        // With at least one attachment, one count event is sent at index 0, followed by one
        // extension event for each attachment. For example, three attachments produce one count
        // event and three extension events, and no attachments produce neither.
        viewModel.attachmentPicker.getAttachments().forEachIndexed { index, item ->
            if (index == 0) {
                MailHelper.getTaskManager().trackEvent(
                    this,
                    "쓰기_첨부_개수",
                    MailHelper.buildLinkedMap("개수" to viewModel.attachmentPicker.getAttachments().size)
                )
            }

            MailHelper.getTaskManager().trackEvent(
                this,
                "쓰기_첨부_확장자",
                MailHelper.buildLinkedMap("확장자" to FileUtil.fileExtension(item.name))
            )
        }
    }

    /**
     * Focus goes to the body first. A non-empty Reply-To header takes precedence over the From
     * address for both the bubble's name and its address, and only the first id in
     * commandMessageIds is used.
     */
    fun fillReplyInfo() {
        val edit = getContentEdit()
        edit.requestFocus()

        if (commandMessageIds.size > 0) {
            val mid = commandMessageIds[0]

            val message = MessageDao.getInstance().getMessageById(this, mid)
            if (message != null) {
                val displayFrom =
                    if (message.replyTo == null || message.replyTo!!.length == 0) message.getDisplayFrom() else MailStringUtils.getFirstName(
                        message.replyTo
                    )
                val addressFrom =
                    if (message.replyTo == null || message.replyTo!!.length == 0) message.addressFrom else MailStringUtils.getFirstAddress(
                        message.replyTo
                    )

                // An invalid address stops the reply setup: a warning is shown and focus moves to
                // To. In that case neither the subject nor the body is filled, and sourceMessage
                // is not set here.
                if (!EmailUtils.isValidEmail(addressFrom)) {
                    var subject = getString(R.string.error_email_form)
                    showWarnSnackbar(subject, null, null)
                    getToEdit().requestFocus()
                    return
                }

                val address = BubbleAddressItem(displayFrom, addressFrom!!)
                toCcBccView.addBubbleItem(1, address)

                // 제목 작성하기
                var subject = getString(R.string.write_subject_reply_prefix)
                // A null or empty original subject is replaced by the "no title" string after the
                // reply prefix.
                if (message.subject == null || message.subject!!.length == 0) subject += getString(
                    R.string.no_title
                )
                else subject += message.subject
                subjectView.setSubject(subject)

                // 본문 작성하기
                contentView.showReplyContent(this, message, viewModel.account, replyAttachments)

                // Set last, so a reply-all that follows can read the original To and Cc from it.
                viewModel.sourceMessage = message
            }
        }
    }

    companion object {
        const val DEFAULT_INDEX: Int = 0
    }
}
