/*
 * Drives the quick-reply bar at the foot of a read screen. A click expands the collapsed bar into
 * a text field with send and cancel buttons, and collapse undoes each expansion step. Expanding
 * restores a draft stored under simpleReplyBackupId, blocks scrolling, registers for keyboard
 * changes and shows the soft keyboard. Collapsing writes the current text back as that draft,
 * unregisters and hides the keyboard. The text watcher keeps replyMessage equal to the field's
 * text, which sendReply checks before building a WriteEntity from the original message and handing
 * it to MailUtils.sendMailWithChecks.
 */
package net.daum.android.mail.read.view

import android.view.inputmethod.EditorInfo
import android.graphics.Color
import android.widget.Toast
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.datastore.preferences.protobuf.CutoutUtils
import androidx.lifecycle.LifecycleOwner
import app.base.BaseAppCompatActivity
import app.dispatch3.KeyboardListener
import app.read.listener.ReadAttachmentFunction
import app.read.listener.SimpleReplyEventHandler
import app.read2.EventType
import app.read2.ReadEvent
import app.fragment.PageScrollListener
import mail.widget.LoadingDialog
import app.dao.MessageDao
import app.folder.AppExecutor
import app.folder.MultiCallback
import app.executor.ThreadPools
import mail.read.ReadFragment
import mail.read.ReadFragmentTask
import mail.read.ReadViewModel
import app.ui.model.NotModifiedException
import net.daum.android.mail.R
import net.daum.android.mail.addressbook.model.BubbleAddressItem
import net.daum.android.mail.common.base.arch.mvvm.BaseView
import net.daum.android.mail.common.view.ReadScrollView
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.WriteEntity
import app.paging.ActionLambda
import app.mail.util.MailUtils
import avatar.ProfileImageBinder
import profile.extract.ProfileExtractRequestModel
import app.write.SenderAddressLoader
import mail.attachment.SenderItem
import app.ui.Logger2
import app.ui.MailStringUtils
import app.ui.MessageUtils
import app.ui.DisplayUtils
import app.preference.PreferenceUtils
import app.result.TiaraAnalytics
import accessibility.ViewAccessibilityDelegate
import mail.sync4.MailHelper
import app.widget.filter.LimitInputFilter
import app.update.EnvManager
import java.util.concurrent.TimeUnit
import app.mail.loader.ActionConsumer
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
import io.reactivex.Single
import io.reactivex.internal.observers.LambdaObserver
import io.reactivex.disposables.Disposable

/**
 * Listens to its own views (clicks, keys, editor actions, focus, text), to keyboard height changes
 * and to page changes, and reacts to each by expanding, collapsing, sending or adjusting layout.
 */
class SimpleReplyView(fragment: ReadFragment, viewModel: ReadViewModel) : BaseView(fragment),
    TextWatcher, TextView.OnEditorActionListener, View.OnFocusChangeListener, View.OnClickListener,
    KeyboardListener, PageScrollListener, View.OnKeyListener {

    val readFragment: ReadFragment = fragment
    val viewModel: ReadViewModel
    val simpleReplyLayer: RelativeLayout
    val titleView: TextView
    val iconView: TextView
    val editText: EditText
    val buttonLayer: LinearLayout
    val sendView: TextView
    val cancelView: TextView
    val bottomKeyboardPadding: View
    val scrollView: ReadScrollView
    val buttonLayerDivider: View
    val bottomDivider: View
    /**
     * True from an expanding click until the next collapse; onClick expands only while it is false
     * and collapse does its work only while it is true, so a second call of either does nothing.
     */
    var expanded = false
    /**
     * Holds the field's hint while the field has focus, because onFocusChange blanks the hint and
     * must put it back.
     */
    var savedHint = ""
    /**
     * Mirrors the field via afterTextChanged; collapse stores it as the draft and sendReply
     * rejects it when blank.
     */
    var replyMessage = ""
    var isPending = false
    /**
     * Spoken description of the bar while collapsed, built once with the sender's first name;
     * layerDescription replaces it while expanded.
     */
    val collapsedDescription: String =
        baseActivity.getString(R.string.accessibility_simple_reply_layer_collapsed,
            MailStringUtils.getFirstName(viewModel.message.from))
    val layerDescription: String =
        baseActivity.getString(R.string.accessibility_simple_reply_layer)

    /**
     * Every view comes from the fragment's binding: all but scrollView belong to the simple reply
     * group, and scrollView is the read screen's scroll view.
     */
    init {
        this.viewModel = viewModel
        simpleReplyLayer = fragment.binding.simpleReplyGroup.simpleReplyLayer as RelativeLayout
        titleView = fragment.binding.simpleReplyGroup.simpleReplyTitle as TextView
        iconView = fragment.binding.simpleReplyGroup.simpleReplyIcon as TextView
        editText = fragment.binding.simpleReplyGroup.simpleReplyEdittext as EditText
        buttonLayer = fragment.binding.simpleReplyGroup.simpleReplyBtnLayer
        sendView = fragment.binding.simpleReplyGroup.send
        cancelView = fragment.binding.simpleReplyGroup.cancel
        bottomKeyboardPadding = fragment.binding.simpleReplyGroup.simpleBottomKeyboardPadding
        scrollView = fragment.binding.readScroll
        buttonLayerDivider = fragment.binding.simpleReplyGroup.simpleReplyBtnLayerDivider
        bottomDivider = fragment.binding.simpleReplyGroup.simpleBottomDivider
    }

    /**
     * Wires all listeners once; the layer's click listener and description are removed on expand
     * and restored by collapse.
     */
    override fun bindViewModel() {

        simpleReplyLayer.setOnClickListener(this)
        simpleReplyLayer.contentDescription = collapsedDescription
        sendView.setOnClickListener(this)
        cancelView.setOnClickListener(this)
        editText.setOnKeyListener(this)
        editText.setOnEditorActionListener(this)
        editText.addTextChangedListener(this)
        editText.onFocusChangeListener = this

        // LengthFilter truncates input at 1000 characters, so afterTextChanged's check of 1000 or
        // more fires exactly when the cap is reached: pasting 1200 characters keeps 1000 and shows
        // the limit snackbar.
        editText.filters = arrayOf<InputFilter>(
            InputFilter.LengthFilter(1000),
            LimitInputFilter(editText, ActionLambda(this, 26))
        )
        androidx.core.view.ViewCompat.setAccessibilityDelegate(editText, ViewAccessibilityDelegate(2))
    }

    /**
     * Undoes expansion step by step, then always hides the two dividers, even when already
     * collapsed.
     */
    fun collapse() {

        if (expanded) {
            scrollView.scrollBlocked = false
            // Must come before setText("") below: clearing the field runs afterTextChanged, which
            // sets replyMessage to empty, so saving later would store an empty draft.
            PreferenceUtils.putString(viewModel.appContext, "simpleReply",
                viewModel.simpleReplyBackupId, replyMessage)
            Logger2.verbose("BaseView",
                "[read|simpleReply] " + readFragment.logPrefix + " collapse")
            expanded = false
            buttonLayer.visibility = View.GONE
            editText.visibility = View.GONE
            editText.clearComposingText()
            editText.setText("")
            titleView.text = readFragment.formatReplyTo(
                MailStringUtils.getFirstName(viewModel.message.from)) ?: ""
            bottomKeyboardPadding.visibility = View.GONE
            // The height is set to 1 rather than 0, and the same params object is assigned back so
            // the view requests a new layout and the new height takes effect.
            bottomKeyboardPadding.layoutParams.height = 1
            bottomKeyboardPadding.layoutParams = bottomKeyboardPadding.layoutParams
            // Queues ReadFragmentTask(readFragment, 2) on the main thread 300 ms later;
            // onKeyboardChanged and onTextChanged queue the same task.
            AppExecutor.runMainDelayed(
                300L,
                ReadFragmentTask(
                    readFragment, 2
                )
            )
            // Expansion removed the click listener and made the background transparent, so both
            // are restored here, with the ripple reapplied.
            simpleReplyLayer.isClickable = true
            simpleReplyLayer.setOnClickListener(this)
            simpleReplyLayer.contentDescription = collapsedDescription
            DisplayUtils.applyRippleForeground(readFragment.activity, simpleReplyLayer)
            // The !! throws NullPointerException if the view has no activity at this point.
            val baseActivity = baseActivity!!
            // Stop listening for keyboard changes; the detector is released once no listener is left
            val keyboardDetector = baseActivity.layoutListener
            if (keyboardDetector != null) {
                val listeners = keyboardDetector.listeners
                listeners.remove(this)
                if (listeners.size == 0) {
                    val detector = baseActivity.layoutListener
                    if (detector != null) {
                        detector.rootView.viewTreeObserver.removeOnGlobalLayoutListener(detector)
                        detector.listeners.clear()
                    }
                    baseActivity.layoutListener = null
                }
            }
            // Clearing focus runs onFocusChange, which restores the hint and centres the text
            // vertically.
            editText.clearFocus()
            (baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                editText.windowToken,
                0
            )
        }

        buttonLayerDivider.visibility = View.GONE
        bottomDivider.visibility = View.GONE
    }

    /**
     * Returns false without sending and stays expanded when the text is blank or whitespace only,
     * or when the original has no sender address; otherwise it shows a loading dialog, sends when
     * the activity is present, collapses and returns true.
     */
    private fun sendReply(): Boolean {
        if (replyMessage.trim().length == 0) {
            readFragment.createSnackbarRes(R.string.simple_reply_no_message)
            return false
        }
        if (viewModel.message.addressFrom.isNullOrEmpty()) {
            readFragment.createSnackbarRes(R.string.simple_reply_no_address)
            return false
        }
        LoadingDialog.show(readFragment.activity)
        val body = editText.text
        val sentCallback = MultiCallback(this, 0)
        val fragmentActivity = readFragment.activity
        if (fragmentActivity != null) {
            MailHelper.getTaskManager().sendEvent(fragmentActivity, "간편답장_발송")

            // The intent is never started; it only carries the subject and body, which are read
            // back from its extras below.
            val intent = Intent()
            intent.putExtra("simple_reply_to_address", viewModel.message.addressFrom)
            intent.putExtra(Intent.EXTRA_SUBJECT, viewModel.message.subject)
            intent.putExtra(Intent.EXTRA_TEXT, body)
            val writeActivity: BaseAppCompatActivity = fragmentActivity as BaseAppCompatActivity
            val originalMessageId = viewModel.message.id
            val appContext = writeActivity.applicationContext
            var writeEntity: WriteEntity? = null
            val message = MessageDao.instance.getMessageById(appContext, originalMessageId)
            if (message != null) {
                // The account is the original message's own, else the default one; a combined
                // account is swapped for the default send account, and if that lookup finds
                // nothing, writeEntity stays null and the error toast follows.
                val originalAccountKey = message.accountId
                var account =
                    MailUtils.getAccountManager().getAccountById(originalAccountKey)
                if (account == null) {
                    account = MailUtils.getAccountManager().getDefaultAccount()
                }
                if (account != null && account.isCombined) {
                    account =
                        MailUtils.getAccountManager().getAccountById(EnvManager.getInstance().defaultSendAccountId)
                }
                if (account != null) {
                    writeEntity = WriteEntity()
                    val senderItem = SenderItem(account, account.name, account.email)
                    // The sender address lookup is given up after 3 seconds
                    var pair: Pair<*, *>? = try {
                        val senderLoader = SenderAddressLoader(account, message, 1)
                        val single = Single.create(senderLoader)
                        // blockingGet holds the calling thread, here the one handling the click or
                        // editor action, until the loader answers or the timeout throws; any
                        // throwable becomes null below.
                        single.subscribeOn(Schedulers.from(ThreadPools.commonPool)).timeout(3L, TimeUnit.SECONDS).blockingGet() as Pair<*, *>?
                    } catch (e: Throwable) {
                        // NotModifiedException is only logged as a warning and any other throwable
                        // as an error; both leave the lookup result null.
                        if (e is NotModifiedException) {
                            Logger2.warn("extension", "tryOrNull " + e.localizedMessage)
                        } else {
                            Logger2.error("extension", "tryOrNull", e)
                        }
                        null
                    }
                    if (pair == null) {
                        pair = Pair(null, null)
                    }
                    writeEntity.setAccountId(senderItem.account.id)
                    // For isIncomingCinnamon accounts the address is the pair's first value, then
                    // its second, then the formatted sender item; a pair of (null, "b") gives "b".
                    // Other accounts always use the sender item.
                    val from: String? = if (account.isIncomingCinnamon) {
                        (pair.first as String?) ?: ((pair.second as String?) ?: senderItem.formatAddress())
                    } else {
                        senderItem.formatAddress()
                    }
                    writeEntity.setFrom(from)
                    writeEntity.setCommandType(10)
                    writeEntity.setCc("")
                    writeEntity.setBcc("")
                    val subject = intent.extras?.getCharSequence(Intent.EXTRA_SUBJECT)
                    val text = intent.extras?.getCharSequence(Intent.EXTRA_TEXT)
                    val messageKey = util.MailUtils.getMessageKey(message)
                    val replyPrefix = appContext.getString(R.string.write_subject_reply_prefix)
                    // The signature is built first and the reply text is inserted at its start, so
                    // the body reads text then signature, wrapped in a div with fixed font
                    // styling; empty text leaves the content unset.
                    if (!text.isNullOrEmpty()) {
                        val builder = MessageUtils.buildSignature(appContext, account)
                        builder.insert(0, text.toString())
                        writeEntity.setContent("<div style=\"font-size:11pt; font-family:Baekmuk Dotum,Undotum,Apple Gothic,Latin font,sans-serif;line-height:1.5;\">"
                            + MailStringUtils.toHtmlBody(builder) + "</div>")
                    }
                    // A non-empty original subject gets the reply prefix prepended; with no
                    // subject, the text is used instead.
                    if (!subject.isNullOrEmpty()) {
                        writeEntity.setSubject(replyPrefix + subject)
                    } else if (TextUtils.isEmpty(subject) && !text.isNullOrEmpty()) {
                        // With no subject, the reply text supplies it, never more than 50
                        // characters. "Hi" gives "Hi" and an 80-character text gives its first 50.
                        writeEntity.setSubject(replyPrefix
                            + text.subSequence(0, 50.coerceAtMost(text.length)))
                    }
                    // The original's attachments (inline parts, and any not yet downloaded) are taken
                    // by the send path through attachMessageId below.
                    val commandMessageIds = ArrayList<Long>()
                    // The list holds only the original message's id, and the attachment source is
                    // that same id.
                    commandMessageIds.add(originalMessageId)
                    writeEntity.setCommandMessageIds(commandMessageIds)
                    writeEntity.setAttachMessageId(commandMessageIds[0])
                    // The reply goes to the original sender, using its display name and address.
                    writeEntity.setTo(BubbleAddressItem(message.getDisplayFrom(), message.addressFrom.orEmpty()).toFormattedString())
                }
            }
            // writeEntity is null here when the original message is not in the database or no
            // account was resolved; the callback is then told the send failed.
            if (writeEntity == null) {
                MailHelper.makeToastFromContext(writeActivity,
                    R.string.error_history, Toast.LENGTH_SHORT, 1).showToast()
                sentCallback.onComplete(false)
            } else {
                MailUtils.sendMailWithChecks(
                    writeActivity,
                    writeEntity, sentCallback)
            }
        }
        // Runs even when the activity was null and nothing was sent.
        collapse()
        return true
    }

    /**
     * Two SimpleReplyEventHandler instances split the work: the one built with 0 decides which
     * events pass, and the one built with 1 handles them on the main thread. The observer goes
     * into disposables so disposing that container ends the subscription.
     */
    override fun onEvent(disposables: io.reactivex.disposables.CompositeDisposable) {
        val eventSubject = viewModel.eventSubject
        // An error in the stream becomes an EVENT_NONE event; events pass only while the fragment
        // is added.
        val filtered = eventSubject.onErrorReturn { ReadEvent(EventType.EVENT_NONE) }
        val handled = filtered.filter { SimpleReplyEventHandler(this, 0).invoke(it) as Boolean }
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        val observer = LambdaObserver<ReadEvent>({ SimpleReplyEventHandler(this, 1).invoke(it) }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer<Disposable>())
        handled.subscribe(observer)

        disposables.add(observer)
    }

    /**
     * Each edit that leaves 1000 or more characters shows the limit snackbar again.
     */
    override fun afterTextChanged(editable: Editable) {
        replyMessage = editable.toString()
        if (replyMessage.length >= 1000) {
            readFragment.createSnackbarRes(R.string.simple_reply_max_limit_message)
        }
    }

    override fun onRelease() {}

    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

    /**
     * Switching pages collapses the bar, which also saves the draft.
     */
    override fun onPageSelected() {
        collapse()
    }

    /**
     * Pausing collapses, so an unsent reply is stored as the draft before the screen goes away.
     */
    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        collapse()
    }

    /**
     * When the keyboard shows, the padding view takes the keyboard's height only if the activity
     * is laid out under the status bar, and the read view scrolls to the bottom by 1.5 times that
     * height, for example 800 px giving 1200. When it hides, the padding shrinks back to 1 px.
     */
    override fun onKeyboardChanged(offset: Int, height: Int, rootView: View?, keyboardShown: Boolean) {
        val view: View = bottomKeyboardPadding
        if (keyboardShown) {
            if (CutoutUtils.isLaidOutUnderStatusBar(baseActivity)) {
                view.visibility = View.VISIBLE
                view.layoutParams.height = height
                view.layoutParams = view.layoutParams
            }
            val yButton = 1.5f
            readFragment.scrollToBottom((height.toFloat() * yButton).toInt())
        } else {
            view.visibility = View.GONE
            view.layoutParams.height = 1
            view.layoutParams = view.layoutParams
            AppExecutor.runMainDelayed(
                300L,
                ReadFragmentTask(
                    readFragment, 2
                )
            )
        }
    }

    /**
     * Clicks on the layer or group expand; the send and cancel buttons, identified by id, send or
     * discard. Any other id, or a null view, does nothing.
     */
    override fun onClick(view: View?) {
        val id = view?.id
        if (id == null || id != R.id.simple_reply_layer && id != R.id.simple_reply_group) {
            if (id != null && id == R.id.send) {
                sendReply()
            } else if (id != null && id == R.id.cancel) {
                // Cancel empties the field and replyMessage and removes the stored draft before
                // collapsing.
                editText.clearComposingText()
                editText.setText("")
                replyMessage = ""
                PreferenceUtils.remove(viewModel.appContext, "simpleReply",
                    viewModel.simpleReplyBackupId)
                collapse()
            }
        } else if (!expanded) {
            scrollView.scrollBlocked = true
            Logger2.verbose("BaseView",
                "[read|simpleReply] " + readFragment.logPrefix + " expand")
            expanded = true

            MailHelper.getTaskManager().sendEvent(baseActivity, "간편답장")

            buttonLayer.visibility = View.VISIBLE
            editText.visibility = View.VISIBLE
            // Fragment.getString throws when the fragment has no context; the title then falls
            // back to an empty string.
            val description: String? = try {
                readFragment.getString(R.string.simple_reply_desc)
            } catch (e: Throwable) {
                if (e is NotModifiedException) {
                    Logger2.warn("extension", "tryOrNull " + e.localizedMessage)
                } else {
                    Logger2.error("extension", "tryOrNull", e)
                }
                null
            }
            titleView.text = description ?: ""
            // The stored draft defaults to an empty string. When
            // ReadAttachmentFunction.INSTANCE_12 returns true for it, nothing is restored;
            // otherwise setText also updates replyMessage through the watcher and the cursor goes
            // to the end.
            var savedReplyMessage: String? = PreferenceUtils.getString(viewModel.appContext,
                "simpleReply",
                viewModel.simpleReplyBackupId, "")
            if (ReadAttachmentFunction.INSTANCE_12.invoke(savedReplyMessage) as Boolean) {
                savedReplyMessage = null
            }
            if (savedReplyMessage != null) {
                editText.setText(savedReplyMessage)
                editText.setSelection(savedReplyMessage.length)
            }
            // While expanded, the layer takes no clicks, so taps inside the field cannot expand
            // again.
            simpleReplyLayer.setOnClickListener(null)
            simpleReplyLayer.isClickable = false
            simpleReplyLayer.contentDescription = layerDescription
            simpleReplyLayer.setBackgroundColor(Color.TRANSPARENT)
            // Scrolls the read view to the bottom by 300 dp so the field and buttons come into
            // view.
            readFragment.scrollToBottom(
                DisplayUtils.dpToPxInt(
                    baseActivity,
                    300
                )
            )
            // Registers for keyboard changes on the read_wrap view; collapse removes this listener
            // again.
            baseActivity!!.addLayoutListener(baseActivity!!.findViewById(R.id.read_wrap), this)
            editText.requestFocus()
            (baseActivity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(
                editText, 1
            )
            buttonLayerDivider.visibility = View.VISIBLE
            bottomDivider.visibility = View.VISIBLE
        }
    }

    /**
     * Removes only the text watcher; the other listeners stay attached to their views.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        editText.removeTextChangedListener(this)
    }

    /**
     * Returning false for other actions lets the editor apply its default handling.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        return when (actionId) {
            // The keyboard's send key sends the reply
            // like the send button does.
            EditorInfo.IME_ACTION_SEND -> sendReply()
            else -> false
        }
    }

    /**
     * While focused, the hint is blanked and the text aligned to the top; losing focus puts the
     * saved hint back and centres the text.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            savedHint = editText.hint.toString()
            editText.hint = ""
            editText.gravity = Gravity.TOP
        } else {
            editText.hint = savedHint
            editText.gravity = Gravity.CENTER_VERTICAL
        }
    }

    /**
     * Reads the fragment's current simpleReplyView rather than this instance. Back arrives for key
     * down and key up: the first collapses and is consumed, and the second sees expanded false and
     * returns false.
     */
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            val simpleReplyView = readFragment.simpleReplyView
            if (simpleReplyView?.simpleReplyLayer?.visibility == View.VISIBLE && simpleReplyView.expanded) {
                readFragment.simpleReplyView?.collapse()
                true
            } else {
                false
            }
        } else false
    }

    override fun onPageScrollStateChanged(state: Int) {}

    /**
     * Every text change queues the same delayed fragment task as collapse.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        AppExecutor.runMainDelayed(
            300L,
            ReadFragmentTask(readFragment, 2))
    }

    override fun onPageReset() {}

    companion object {
        @JvmStatic
        fun hideLayer(view: SimpleReplyView) {
            Logger2.verbose("BaseView",
                "[read|simpleReply] " + view.readFragment.logPrefix + " hide")
            view.collapse()
            view.simpleReplyLayer.visibility = View.GONE
        }

        @JvmStatic
        fun showLayer(view: SimpleReplyView) {
            val simpleReplyLayer = view.simpleReplyLayer
            if (simpleReplyLayer.visibility != View.VISIBLE) {
                Logger2.verbose("BaseView",
                    "[read|simpleReply] " + view.readFragment.logPrefix + " show")
                simpleReplyLayer.visibility = View.VISIBLE
                view.readFragment.binding.bottomLayer.visibility =
                    View.VISIBLE
                view.titleView.text = view.readFragment.formatReplyTo(
                    MailStringUtils.getFirstName(view.viewModel.message.from)) ?: ""
                view.collapse()
                val account: Account? = view.viewModel.account
                // The sender's own profile: the account's initial on its account colour.
                ProfileImageBinder.bind(
                    view.baseActivity,
                    ProfileExtractRequestModel(account?.email ?: "", account?.name, null, false, false),
                    view.iconView
                )
            }
        }
    }
}
