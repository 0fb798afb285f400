/*
 * Top-level helpers that build, show and dismiss the app's dialogs. Most of them fill a
 * CustomDialogBuilder with a title, message, button texts and one cancelClickListener, create the
 * dialog, and then hand it to BaseAppCompatActivity.showDialog when the context is one. For any
 * other context they call show() directly inside a try. Other helpers inflate a layout into a
 * themed AlertDialog.Builder, hide or fill sub-views depending on which model fields are empty,
 * dim the window to 0.4 and show it through MailUtils.showDialogSafely. Failures caught in these
 * try blocks are logged, not rethrown; NotModifiedException gets a prefixed log line instead of an
 * error entry.
 */
@file:JvmName("DialogExtensionsKt")

package dialog

import account.AccountManager2
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import app.base.BaseAppCompatActivity
import app.callbacks.CallbackDispatcher
import app.dialog3.CancelCallbackListener
import app.dialog3.MultiCancelListener
import app.folder.AppUtils
import app.list.AccountListAdapter
import app.list.BulletListAdapter
import app.layout2.AccountFilter
import app.listener.IndexedDialogListener
import app.settings.ThemeResolver
import app.sidemenu.FolderMenuStateListener
import app.ui.LogHelper
import app.ui.Logger2
import app.ui.model.NotModifiedException
import app.ui3.ClickDispatcher
import app.mail.util2.MailUtils
import kotlin.jvm.internal.Ref
import mail.widget.ActionDispatchHolder
import net.daum.android.mail.R
import net.daum.android.mail.command.cinnamon.model.appInfo.UpdateLayerInfo
import net.daum.android.mail.command.cinnamon.model.notice.MaintenanceNoticeInfo
import net.daum.android.mail.legacy.model.Account

/**
 * A null dialog or one that is not showing is left alone. Any Throwable from dismiss() is logged
 * under "tryIgnore" and swallowed.
 */
fun dismissQuietly(dialog: Dialog?) {
    if (dialog?.isShowing == true) {
        try {
            dialog.dismiss()
        } catch (e: Throwable) {
            Logger2.error("extension", "tryIgnore", e)
        }
    }
}

/**
 * Unlike dismissQuietly, this does not check isShowing: any non-null interface is dismissed, and a
 * failure is logged and swallowed.
 */
fun DialogInterface?.dismissInterfaceQuietly() {
    if (this != null) {
        try {
            dismiss()
        } catch (e: Throwable) {
            Logger2.error("extension", "tryIgnore", e)
        }
    }
}

/**
 * With exactly one account the list is skipped and the callback gets the default account at once;
 * the !! throws if that account is null. Any other count, zero included, opens the picker list.
 */
fun showAccountPicker(activity: BaseAppCompatActivity, title: String, arg: Boolean, callback: (Account) -> Unit) {
    val accountFilter = AccountFilter(arg, 1)
    if (AccountManager2.instance.getAccounts().size == 1) {
        val it = AccountManager2.instance.getDefaultAccount()!!
        callback.invoke(it)
    } else {
        val accountListAdapter = AccountListAdapter(activity, accountFilter)
        val builder = CustomDialogBuilder(activity)
        builder.title = title
        builder.setLeftButtonText(R.string.cancel)
        // The list listener is given both the callback and the same adapter that backs the list.
        builder.setList(accountListAdapter, IndexedDialogListener(8, callback, accountListAdapter))
        val dialog = builder.createAndShowSelectAccountDialog()
        // The activity's currentDialog is overwritten even when creation returned null.
        activity.currentDialog = dialog
        if (dialog != null) {
            MailUtils.showDialogSafely(dialog, activity);
        }
    }
}

fun showCreateFolderDialog(activity: BaseAppCompatActivity, account: Account, callback: CallbackDispatcher?) {
    // Shared between the text watcher and the button listener
    val folderName = Ref.ObjectRef<String>()
    // Without this the Ref element would start as null, so the listener would see null instead of
    // "" if the button is pressed before any typing.
    folderName.element = ""
    val dialogLayoutStyle = FormatCharFilter()
    val builder = CustomDialogBuilder(activity)
    builder.setTitle(R.string.setting_view_create_new_folder)
    builder.checked = true
    builder.setRightButtonText(R.string.dialog_button_ok)
    builder.setLeftButtonText(R.string.cancel)
    builder.textWatcher = TextTrimWatcher(folderName)
    // This listener holds the same folderName Ref, so it reads whatever the watcher last stored.
    builder.cancelClickListener = MultiActionClickListener(folderName, activity, account, callback, 0 )
    try {
        // If createFolderDialog returns null nothing is shown. The show listener is attached
        // before show() so it runs for this first display; any throw is logged.
        builder.createFolderDialog(dialogLayoutStyle, null, null)?.apply {
            setOnShowListener(CreateFolderShowListener(this, activity))
            show()
        }
    } catch (e: Throwable) {
        Logger2.error("extension", "tryIgnore", e)
    }
}

fun showMaintenanceNoticeDialog(
    activity: BaseAppCompatActivity,
    title: String?,
    noticeInfo: MaintenanceNoticeInfo,
    notifyComplete: () -> Unit
): AlertDialog {
    val builder = AlertDialog.Builder(
        activity,
        ThemeResolver.getDialogThemeRes()
    )
    val inflate = View.inflate(activity, R.layout.mail_maintenance_notice_info, null as ViewGroup?)
    // An empty link hides both the button and its divider, so no empty divider row is left behind.
    if (noticeInfo.mwLink.isEmpty()) {
        inflate.findViewById<View>(R.id.go_notice_button).visibility = View.GONE
        inflate.findViewById<View>(R.id.go_notice_button_divider).visibility = View.GONE
    } else {
        inflate.findViewById<View>(R.id.go_notice_button)
            .setOnClickListener(ClickDispatcher(3, activity, noticeInfo))
    }
    if (noticeInfo.startTime.isEmpty()) {
        inflate.findViewById<View>(R.id.maintenance_notice_duration_layout).visibility = View.GONE
    } else {
        inflate.findViewById<View>(R.id.maintenance_notice_duration_layout).visibility = View.VISIBLE
        val textView = inflate.findViewById<TextView>(R.id.maintenance_notice_duration_txt)
        // The range and duration texts are joined with ", ", e.g. "A" and "B" give "A, B".
        textView.text = noticeInfo.rangeString.getLocaledString() + ", " + noticeInfo.durationString.getLocaledString()
    }
    when {
        // A null or empty title hides the title view; only a non-empty title is shown.
        title?.isEmpty() == false -> {
            val titleView = inflate.findViewById<TextView>(R.id.mail_dialog_title)
            titleView.visibility = View.VISIBLE
            titleView.text = title
        }
        else -> inflate.findViewById<View>(R.id.mail_dialog_title).visibility = View.GONE
    }
    builder.setView(inflate)
    // notifyComplete is handed to both the cancel and the dismiss listener.
    builder.setOnCancelListener(CancelCallbackListener(2, notifyComplete))
    builder.setOnDismissListener(DismissCallback(0, notifyComplete))
    val create = builder.create()
    create.window?.setDimAmount(0.4f)
    // Touching outside cancels the dialog, which reaches the cancel listener set above.
    create.setCanceledOnTouchOutside(true)
    MailUtils.showDialogSafely(create, activity)
    // The created dialog is returned after the show request, so the caller can dismiss it later.
    return create
}

fun showMessageDialog(
    context: Context?,
    title: String,
    message: String,
    configure: ((CustomDialogBuilder) -> Unit)? = null,
    callback: DialogInterface.OnClickListener? = null,
    buttonTitle: String = context?.getString(R.string.dialog_button_ok)
        ?: "OK"
) {
    // A null context shows nothing. The default buttonTitle falls back to "OK" only in that case,
    // where it goes unused.
    context?.let {
        val builder = CustomDialogBuilder(context).apply {
            this.title = title
            this.message = message
            this.rightButtonText = buttonTitle
            cancelClickListener = callback
        }
        // configure runs after the defaults are set, so it can override the title, message, button
        // text or listener.
        configure?.invoke(builder)

        builder.createDefaultDialog().apply {
            when (context) {
                is BaseAppCompatActivity -> {
                    context.showDialog(this)
                }
                else -> {
                    try {
                        show()
                    } catch (e: Throwable) {
                        if (e is NotModifiedException) {
                            LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
                        } else {
                            Logger2.error("extension", "tryOrNull", e)
                        }
                    }
                }
            }
        }
    }
}

/**
 * delegate receives the dialog before it is shown, so it can attach listeners. If it throws, the
 * error is logged and the dialog is still shown and returned.
 */
fun showProgressDialog(activity: Activity, message: String?, delegate: (AlertDialog) -> Any?): AlertDialog {
    val builder = AlertDialog.Builder(
        activity,
        ThemeResolver.getDialogThemeRes()
    )
    val inflate = View.inflate(activity, R.layout.mail_dialog_server_progress, null as ViewGroup?)
    val progressView: View = inflate.findViewById(R.id.dialog_progress_message)
    // If the view with that id is not a TextView, the message is silently not set.
    val messageText = when (progressView) {
        is TextView -> progressView
        else -> null
    }
    // A null message falls back to the "please wait" string.
    messageText?.text = message ?: inflate.context.getString(R.string.error_please_wait)
    builder.setView(inflate)
    val create = builder.create()
    create.window?.setDimAmount(0.4f)
    // Touching outside the dialog does not cancel it.
    create.setCanceledOnTouchOutside(false)
    try {
        delegate(create)
    } catch (e: Throwable) {
        if (e is NotModifiedException) {
            LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
        } else {
            Logger2.error("extension", "tryOrNull", e)
        }
    }
    MailUtils.showDialogSafely(create, activity);
    return create
}

/**
 * Resource ids are resolved here. A null activity yields empty strings, and showOkCancelDialog
 * then returns null without showing anything.
 */
fun showResourceConfirmDialog(
    activity: Activity?,
    titleRes: Int,
    messageRes: Int,
    onShow: ((AlertDialog) -> Unit)?,
    configure: ((CustomDialogBuilder) -> Unit)?,
    callback: DialogInterface.OnClickListener
): AlertDialog? = showOkCancelDialog(
    context = activity,
    title = activity?.getString(titleRes) ?: "",
    message = activity?.getString(messageRes) ?: "",
    onShow = onShow,
    configure = configure,
    callback = callback
)

/**
 * positiveRes labels the right button and negativeRes the left one. The single callback receives
 * clicks from both.
 */
fun showTwoButtonDialog(
    context: Context,
    title: String,
    message: String,
    positiveRes: Int,
    negativeRes: Int,
    callback: DialogInterface.OnClickListener
): AlertDialog {
        val builder = CustomDialogBuilder(context).apply {
            this.title = title
            this.message = message
            setRightButtonText(positiveRes)
            setLeftButtonText(negativeRes)
            cancelClickListener = callback
        }
    val dialog = builder.createDefaultDialog()

    when (context) {
        is BaseAppCompatActivity -> context.showDialog(dialog)
        else -> try {
            dialog.show()
        } catch (e: Throwable) {
            if (e is NotModifiedException) {
                LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
            } else {
                Logger2.error("extension", "tryOrNull", e)
            }
        }
    }
    // The dialog is returned even if show() threw and was only logged.
    return dialog
}

/**
 * The order is: defaults, then configure, then create, then onShow, then show. onShow therefore
 * runs on the created dialog before it is displayed. Null is returned only for a null context.
 */
fun showOkCancelDialog(
    context: Context?,
    title: String,
    message: String,
    onShow: ((AlertDialog) -> Any?)?,
    configure: ((CustomDialogBuilder) -> Unit)?,
    callback: DialogInterface.OnClickListener
): AlertDialog? {
    context ?: return null

    val builder = CustomDialogBuilder(context).apply {
        this.title = title
        this.message = message
        setRightButtonText(R.string.dialog_button_ok)
        setLeftButtonText(R.string.cancel)
        cancelClickListener = callback
    }

    configure?.invoke(builder)

    val dialog = builder.createDefaultDialog()

    onShow?.invoke(dialog)

    when (context) {
        is BaseAppCompatActivity -> context.showDialog(dialog)
        else -> try {
            dialog.show()
        } catch (e: Throwable) {
            if (e is NotModifiedException) {
                LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
            } else {
                Logger2.error("extension", "tryOrNull", e)
            }
        }
    }
    return dialog
}

fun showResourceConfirmDialogWithDefaults(
    activity: Activity?,
    titleRes: Int,
    messageRes: Int,
    onShow: ((AlertDialog) -> Unit)? = null,
    configure: ((CustomDialogBuilder) -> Unit)? = null,
    callback: DialogInterface.OnClickListener
): AlertDialog? = showResourceConfirmDialog(activity, titleRes, messageRes, onShow, configure, callback)

/**
 * Forwards unchanged. The FolderMenuStateListener is passed as the onShow hook.
 */
fun showOkCancelDialogWithDefaults(
    context: Context?,
    title: String,
    message: String,
    onShow: FolderMenuStateListener? = null,
    configure: ((CustomDialogBuilder) -> Unit)? = null,
    callback: DialogInterface.OnClickListener
): AlertDialog? = showOkCancelDialog(context, title, message, onShow, configure, callback)

/**
 * This does the same as showTwoButtonDialog but takes literal button strings, accepts a null
 * context (then nothing happens) and returns nothing.
 */
fun showYesNoDialog(
    context: Context?,
    title: String,
    message: String,
    positiveButtonText: String,
    negativeButtonText: String,
    callback: DialogInterface.OnClickListener
) {
    if (context == null) return
    val builder = CustomDialogBuilder(context).apply {
        this.title = title
        this.message = message
        rightButtonText = positiveButtonText
        leftButtonText = negativeButtonText
        cancelClickListener = callback
    }
    val dialog = builder.createDefaultDialog()
    when (context) {
        is BaseAppCompatActivity -> context.showDialog(dialog)
        else -> try {
            dialog.show()
        } catch (e: Throwable) {
            if (e is NotModifiedException) {
                LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
            } else {
                Logger2.error("extension", "tryOrNull", e)
            }
        }
    }
}

fun showUpdateDialog(
    activity: BaseAppCompatActivity?,
    updateLayerInfo: UpdateLayerInfo
) {
    val baseActivity = activity ?: return
    // A finishing or destroyed activity gets no dialog.
    if (baseActivity.isFinishing || baseActivity.isDestroyed) return
    val builder = CustomDialogBuilder(baseActivity).apply {
        title = updateLayerInfo.title
        message = updateLayerInfo.content
        cancelClickListener = DialogClickListener(updateLayerInfo,0)
        dialogTypeCustomCancelListener = MultiCancelListener(1, updateLayerInfo, baseActivity)
    }
    val updateNowClickListener = ClickDispatcher(5, baseActivity, updateLayerInfo)
    val alertDialogBuilder = AlertDialog.Builder(baseActivity)
    val inflate = View.inflate(baseActivity, R.layout.mail_dialog_version_info, null as ViewGroup?)
    val titleTextView = inflate.findViewById<TextView>(R.id.mail_dialog_title)
    val contentMessageList = inflate.findViewById<ListView>(R.id.mail_dialog_list)
    val updateButton = inflate.findViewById<TextView>(R.id.update_button)
    val layoutDialogTwoButton = inflate.findViewById<LinearLayout>(R.id.layout_dialog_two_button)
    // An empty title falls back to the generic update string.
    if (!TextUtils.isEmpty(updateLayerInfo.title)) {
        titleTextView.text = updateLayerInfo.title
    } else {
        titleTextView.text = baseActivity.resources.getString(R.string.update)
    }
    // The bullet list adapter is set only when there is content. Each line becomes one item; e.g.
    // "a\nb\n\n" gives ["a", "b"].
    if (!TextUtils.isEmpty(updateLayerInfo.content)) {
        // Trailing empty lines are dropped
        val bulletListItem = updateLayerInfo.content.split("\n").dropLastWhile { it.isEmpty() }.toMutableList()
        val adapter = BulletListAdapter(baseActivity, bulletListItem)
        contentMessageList.adapter = adapter
        contentMessageList.divider = null
    }
    // The "update now" button is shown only when AppUtils.isUpdateRequired returns false.
    if (!AppUtils.isUpdateRequired(updateLayerInfo)) {
        updateButton.visibility = View.VISIBLE
        updateButton.setOnClickListener(updateNowClickListener)
    } else {
        updateButton.visibility = View.GONE
    }
    // The two-button row with "don't show" is set up unless the update is not required and
    // criticalUpdate is true.
    if (AppUtils.isUpdateRequired(updateLayerInfo) || !updateLayerInfo.criticalUpdate) {
        builder.leftButtonText = baseActivity.getString(R.string.dontshow)
        builder.setupTwoButtons(layoutDialogTwoButton)
    }
    alertDialogBuilder.setView(inflate)
    // The dialog comes from the plain AlertDialog.Builder with the inflated view. It is stored on
    // the custom builder first because the dim and listener steps below act on builder.dialog.
    builder.dialog = alertDialogBuilder.create()
    CustomDialogBuilder.dimDialog(builder.dialog)
    builder.applyListeners(builder.dialog)
    baseActivity.showDialog(builder.dialog)
}

fun showSnackbarOnDialog(activity:BaseAppCompatActivity?,dialog:Dialog? , message:String?) {
    dialog?.window?.decorView?.let{
        // A null dialog or window shows nothing. Otherwise the !! on activity and message throws
        // if either is null. The snackbar is anchored to the dialog's decor view so it appears
        // over the dialog.
        ActionDispatchHolder.dispatcher.showSnackbarOn(activity!!, it, message!!, null).show()
    }
}
