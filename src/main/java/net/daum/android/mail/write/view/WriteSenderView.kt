/*
 * Runs the sender part of the write screen: the title that shows the chosen address, the drop-down
 * list of selectable senders, and switching between them. onCreate clears the stored draft for the
 * account, shows the current sender, and starts an Rx chain. That chain loads the account's
 * senders through SettingsCommand, passes each step through the view model and is composed with
 * RxHelper.fromMailPoolScheduler(). onCreate also observes viewModel.senderGroupRelay on the main
 * thread. Both subscriptions are held in fields and disposed in onDestroy. changeSender updates
 * the view model and the title, and createSenderView builds rows for the list.
 */
package net.daum.android.mail.write.view

import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.accounts.ClickActionHandler
import app.folder.RxHelper
import app.mail.util2.MailUtils
import avatar.ProfileImageBinder
import profile.extract.ProfileExtractRequestModel
import app.result.TiaraAnalytics
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.Observable
import attachment.WritingMailTempSaver
import app.account.command.SettingsCommand
import app.folder.AppExecutor
import app.preference.PreferenceUtils
import app.webview4.DeferredUiAction
import app.sidemenu.ClickActionListener
import app.sidemenu.FunctionAdapter
import app.ui.Logger2
import app.ui2.ViewTouchHandler
import app.view.animation.fadeOut
import app.view.animation.maskEmail
import app.write.attach.WriteSenderLambda
import app.write.callbacks.FunctionConsumer
import app.write.callbacks.SenderLoadAction
import app.write.callbacks.WriteComponent
import app.write.callbacks.WriteViewModel
import mail.attachment.SenderItem
import net.daum.android.mail.R
import net.daum.android.mail.write.WriteActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import android.view.LayoutInflater

class WriteSenderView(
    val activity: WriteActivity,
    val viewModel: WriteViewModel
) : WriteComponent, DefaultLifecycleObserver {

    val context = activity.applicationContext

    val senderChangeScrollView = activity.binding.writeSenderChangeLayout
    val senderChangeList = activity.binding.writeSenderChangeList
    val arrowView = activity.binding.writeSenderArraw
    val titleLayout = activity.binding.writeTitleTextLayout
    val nameView = activity.binding.writeTitleTextName
    val domainView = activity.binding.writeTitleTextDomain

    /**
     * Assigned in onCreate; onDestroy disposes it without a null check, so it depends on onCreate
     * having run.
     */
    lateinit var loadDisposable: Disposable
    /**
     * Nullable, so onDestroy disposes it with a safe call.
     */
    var senderListDisposable: Disposable? = null

    init {
        activity.lifecycle.addObserver(this)
    }

    override fun bind(disposables: CompositeDisposable) {}
    override fun unbind() {}

    //──────────────────────────────────────────────────────────────
    // 초기화 및 리소스 처리
    //──────────────────────────────────────────────────────────────

    override fun onCreate(owner: LifecycleOwner) {
        // The saved draft for the current account id is cleared each time this view is created.
        WritingMailTempSaver.clearDraft(activity, viewModel.account.id)

        setSenderText(viewModel.getCurrentSender().email)

        // Sender loading chain for the current account
        val account = viewModel.account
        // One (account, senders) pair per Cinnamon account.
        val senders = Observable.create(SettingsCommand(account, 0))
        // doOnNext hands each emitted item to the view model, and toList gathers them into a
        // single list only when the source completes; a source that never completes never reaches
        // the map step.
        val loadedSenders = senders.doOnNext(FunctionConsumer(6, SenderLoadAction(viewModel, 0)))
        val senderList = loadedSenders.toList()
        val mapped = senderList.map(FunctionAdapter(13, SenderLoadAction(viewModel, 1)))
        val updated = mapped.doOnSuccess(FunctionConsumer(7, SenderLoadAction(viewModel, 2)))
        // A sender account whose sending failed on authentication asks for a new login first
        // (the flag AppUtils.openAuthFailLogin clears).
        val result = updated.doOnSuccess { sender ->
            val senderAccount = (sender as SenderItem).account
            // The preference key is built per sender account id, so each account keeps its own
            // flag.
            if (PreferenceUtils.getBoolean(activity, "auth_fail_write@${senderAccount.id}", false)) {
                // Posted to the main thread because this callback can run on another thread.
                AppExecutor.runMainPosted(DeferredUiAction(3, viewModel, activity))
            }
        }
            .compose(RxHelper.fromMailPoolScheduler())
        loadDisposable = result.subscribe(
            FunctionConsumer(20, WriteSenderLambda(this, 2)),
            FunctionConsumer(21, WriteSenderLambda(this, 3))
        )

        titleLayout.setOnClickListener(ClickActionListener(this, 5))

        // observeOn moves both consumers to the main thread, so they can touch the list views.
        senderListDisposable = viewModel.senderGroupRelay
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                FunctionConsumer(18, WriteSenderLambda(this, 0)),
                FunctionConsumer(19, WriteSenderLambda(this, 1))
            )

        senderChangeScrollView.setOnTouchListener(ViewTouchHandler(this, 2))
    }

    override fun onDestroy(owner: LifecycleOwner) {
        activity.lifecycle.removeObserver(this)
        loadDisposable.dispose()
        senderListDisposable?.dispose()
    }

    //──────────────────────────────────────────────────────────────
    // 동작 메서드
    //──────────────────────────────────────────────────────────────

    fun changeSender(item: SenderItem) {
        val account = item.account.email
        val email = item.email
        Logger2.printLog(
            Log.INFO,
            "WriteSenderView",
            "[write][senderview] change item account = $account email = ${Logger2.maskEmail(email)}"
        )

        val senderAccount = item.account
        // Switching to an account without Cinnamon incoming drops every attachment with
        // isBig (big attachments need Cinnamon); switching back does not restore them.
        if (!senderAccount.isIncomingCinnamon()) {
            // Accounts without Cinnamon incoming keep only attachments not flagged for it
            val attachmentStore = viewModel.attachmentPicker
            // filter builds a new list that replaces the LiveData value; LiveData.setValue throws
            // if it is not called on the main thread.
            attachmentStore.attachmentsLiveData.value = attachmentStore.getAttachments().filter { !it.isBig }
        }
        // Attachments are filtered before the current sender and account change, and both view
        // model fields change together.
        viewModel.senderItemManager.currentSender = item
        viewModel.account = senderAccount

        setSenderText(email)

        // The list is closed only if it is open, so a change made while it is hidden plays no
        // fade-out.
        if (senderChangeScrollView.visibility == View.VISIBLE) {
            hideSenderList()
        }

        TiaraAnalytics.shared.value.sendEvent(
            activity,
            "\uc4f0\uae30_\ubc1c\uc1a1\uc8fc\uc18c_\ubcc0\uacbd"
        )
    }

    /**
     * Fades the list out and sets it to GONE when the animation completes, then rotates the arrow
     * icon.
     */
    fun hideSenderList() {
        MailUtils.subscribeCompletableWithLog(
            senderChangeScrollView.fadeOut { senderChangeScrollView.visibility = View.GONE },
            "fade_out_simple_subscribe"
        )
        MailUtils.animateIconRotation(arrowView, true)
    }

    /**
     * Base senders use the full row layout with a profile image, and other senders use the sub-row
     * layout without one. The row's text is bold when the sender equals the current sender.
     */
    fun createSenderView(sender: SenderItem, isBase: Boolean, isMain: Boolean): View {
        val current = viewModel.getCurrentSender()
        val view: View
        if (isBase) {
            view = LayoutInflater.from(activity).inflate(R.layout.write_sender_list_item, senderChangeList, false)
            ProfileImageBinder.bind(
                context,
                ProfileExtractRequestModel(sender.account.email ?: "", sender.account.name),
                view.findViewById(R.id.write_sender_profile)
            )
        } else {
            view = LayoutInflater.from(activity).inflate(R.layout.write_sender_list_item_sub, senderChangeList, false)
        }

        view.findViewById<TextView>(R.id.write_sender_name).apply {
            text = sender.email
            MailUtils.setTextViewBold(this, current == sender)
        }

        view.setOnClickListener(ClickActionHandler(current, sender, this, 6))
        view.tag = "senderItemTag"
        // This method does not add the row, so childCount counts the rows already in the list. The
        // first row, built while the list is empty, gets no divider, and each later row shows one.
        view.findViewById<View>(R.id.write_sender_divider).visibility =
            if (senderChangeList.childCount == 0) View.GONE else View.VISIBLE

        return view
    }

    /**
     * Splits the address at its first "@". For "a@b" the name is "a" and the domain is "b ".
     * Without any "@", both substringBefore and substringAfter return the whole string, so it
     * shows in both views.
     */
    fun setSenderText(email: String) {
        val localPart = email.substringBefore("@")
        val domain = email.substringAfter("@")

        arrowView.visibility = View.VISIBLE
        nameView.text = localPart
        domainView.text = "$domain "

        // The accessibility description reads the full address followed by a button label.
        titleLayout.contentDescription =
            "$email, ${activity.getString(R.string.accessibility_button)}"
    }
}
