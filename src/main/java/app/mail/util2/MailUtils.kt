package app.mail.util2

import app.notify2.MailNotifier
import android.app.Activity
import okhttp3.HttpUrl.Companion.toHttpUrl
import android.app.AlertDialog
import app.mail.task.AlertModel
import app.mail.hash.MailHashUtils
import dialog.DismissActionListener
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteDatabase
import android.graphics.Paint
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import app.browser.BrowserEvent
import app.browser.BrowserUiState
import app.login.AccountError
import app.login.LoginException
import app.settings.ThemeResolver
import app.ui.Logger2
import android.text.SpannableString
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import java.util.concurrent.TimeUnit
import net.daum.android.mail.R
import net.daum.android.mail.command.cinnamon.api.NetworkInterception
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.base.SFolder
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.util.regex.Pattern
import javax.mail.Flags
import javax.mail.Folder
import mail.widget.SwitchState
import javax.mail.MessagingException
import javax.mail.Part
import javax.mail.internet.MimePart
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import net.daum.android.mail.background.work.AbsCommonCoroutineWorker
import net.daum.android.mail.legacy.model.Account

/**
 * View, dialog, Rx and MIME helpers shared by the screens and tasks.
 */
object MailUtils {
    private const val TAG = "MailUtils"

    private val CONTENT_ID_PATTERN: Pattern = Pattern.compile("<(.*)>")

    // ---- dialogs ----

    /** Dismisses the dialog; a dialog whose window is already gone is ignored. */
    @JvmStatic
    fun dismissSafely(dialog: DialogInterface?) {
        try {
            dialog?.dismiss()
        } catch (e: Exception) {
            Logger2.error(TAG, "dismissSafely", e)
        }
    }

    @JvmStatic
    fun dismissIfShowing(dialog: Dialog) = app.mail.util.MailUtils.dismissIfShowing(dialog)

    @JvmStatic
    fun showDialogSafely(dialog: Dialog, activity: Activity) = app.mail.util.MailUtils.showDialogSafely(dialog, activity)

    /** An alert dialog builder in the app's dialog theme (dark under the dark theme mode). */
    @JvmStatic
    fun createThemeContext(context: Context): androidx.appcompat.app.AlertDialog.Builder =
        androidx.appcompat.app.AlertDialog.Builder(context, ThemeResolver.getDialogThemeRes())

    /**
     * Shows the alert over the activity: its title and message, an OK button (the alert's text or
     * the default one) running onOk, a cancel button when cancelText is set running onCancel; the
     * alert's action runs when it is dismissed either way.
     */
    @JvmStatic
    fun showAlertDialog(activity: Activity, alert: AlertModel) {
        val builder = AlertDialog.Builder(activity)
        alert.title?.let { builder.setTitle(it.getString(activity)) }
        alert.message?.let { builder.setMessage(it.getString(activity)) }
        builder.setPositiveButton(alert.okText?.getString(activity) ?: activity.getString(android.R.string.ok)) { _, _ ->
            alert.onOk?.invoke()
        }
        alert.cancelText?.let {
            builder.setNegativeButton(it.getString(activity)) { _, _ -> alert.onCancel?.invoke() }
        }
        builder.setOnDismissListener(DismissActionListener(alert, 4))
        showDialogSafely(builder.create(), activity)
    }

    // ---- views ----

    @JvmStatic
    fun setTextViewBold(textView: TextView, bold: Boolean) {
        textView.setTypeface(null, if (bold) Typeface.BOLD else Typeface.NORMAL)
    }

    @JvmStatic
    fun setTextBoldStyle(textView: TextView, bold: Boolean) = setTextViewBold(textView, bold)

    @JvmStatic
    fun applyBold(textView: TextView, bold: Boolean) = setTextViewBold(textView, bold)

    @JvmStatic
    fun setPaintBold(paint: Paint, bold: Boolean) {
        paint.typeface = if (bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
    }

    @JvmStatic
    fun hideKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun showKeyboard(view: View) {
        view.requestFocus()
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    @JvmStatic
    fun attachLayoutView(binding: ViewBinding): View = binding.root

    @JvmStatic
    fun getRootView(binding: ViewBinding): View = binding.root

    @JvmStatic
    fun rootViewOf(binding: ViewBinding): View = binding.root

    @JvmStatic
    fun rootOf(binding: ViewBinding): View = binding.root

    @JvmStatic
    fun rootView(binding: ViewBinding): View = binding.root

    @JvmStatic
    fun getLayoutInflater(context: Context): LayoutInflater = LayoutInflater.from(context)

    /** Turns an expand arrow: up (180°) when expanded, down (0°) when collapsed. */
    @JvmStatic
    fun animateIconRotation(view: View, expanded: Boolean) {
        view.animate().rotation(if (expanded) 180f else 0f).setDuration(200L).start()
    }

    @JvmStatic
    fun animateIconRotationReverse(view: View, expanded: Boolean) = app.util3.MailUtils.animateIconRotationReverse(view, expanded)

    /** Fades the view's alpha from one value to another, then runs onEnd when given. */
    @JvmStatic
    fun fadeLayout(view: View, from: Float, to: Float, duration: Long, onEnd: (() -> Unit)?) {
        view.alpha = from
        view.animate().alpha(to).setDuration(duration).withEndAction { onEnd?.invoke() }.start()
    }

    /** Shows the view and fades it in; completes when the animation ends. */
    @JvmStatic
    fun fadeIn(view: View, duration: Long): Completable =
        Completable.create { emitter ->
            view.alpha = 0f
            view.visibility = View.VISIBLE
            view.animate().alpha(1f).setDuration(duration).withEndAction {
                if (!emitter.isDisposed) emitter.onComplete()
            }.start()
        }.subscribeOn(AndroidSchedulers.mainThread())

    // ---- system ----

    @JvmStatic
    fun isTouchExplorationActive(context: Context?): Boolean = app.util3.MailUtils.isTouchExplorationActive(context)

    @JvmStatic
    fun isEnableAccessibilityService(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager?
        return manager != null && manager.isEnabled
    }

    @JvmStatic
    fun getPackageInfoOrNull(packageManager: PackageManager, packageName: String, flags: Int): PackageInfo? =
        try {
            packageManager.getPackageInfo(packageName, flags)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }

    // ---- accounts ----

    @JvmStatic
    fun isMicrosoftAccount(account: Account): Boolean = app.util3.MailUtils.isMicrosoftAccount(account)

    /** The worker's account address, masked for the log, or "" when the worker has none. */
    @JvmStatic
    fun getAccountName(worker: AbsCommonCoroutineWorker): String =
        worker.account?.email?.let { Logger2.maskEmail(it) } ?: ""

    @JvmStatic
    fun isBlankOrEmpty(value: String?): Boolean = value.isNullOrBlank()

    @JvmStatic
    fun getMessageAccount(message: SMessage): Account? = app.util3.MailUtils.getMessageAccount(message)

    @JvmStatic
    fun filterByToolbarAction(actionId: Int, messages: List<SMessage>): ArrayList<SMessage> =
        app.mail.util.MailUtils.filterByToolbarAction(actionId, messages)

    /** The mail's URLs are checked for spam on the server only when it carries a spam-link hash code. */
    @JvmStatic
    fun needsSpamUrlCheck(message: SMessage): Boolean = MailHashUtils.hasHashCode(message)

    @JvmStatic
    fun getFolder(context: Context, account: Account, folderId: Long, virtualOrCombinedCls: Class<out SFolder>): SFolder =
        app.mail.util.MailUtils.getFolder(context, account, folderId, virtualOrCombinedCls)

    /** A login failure as it is, any other failure wrapped as a failed login. */
    @JvmStatic
    fun toMailException(throwable: Throwable): LoginException =
        throwable as? LoginException ?: LoginException(AccountError.FAILED, throwable.message, throwable)

    /** The text with every occurrence of the keyword (ignoring case) on the theme's highlight colour. */
    @JvmStatic
    fun highlightKeyword(context: Context, text: String?, keyword: String?): Spanned {
        val spannable = SpannableString(text ?: "")
        if (text.isNullOrEmpty() || keyword.isNullOrEmpty()) return spannable
        val color = ThemeResolver.instance.getColor(context, R.color.search_keyword_highlight_background)
        var start = text.indexOf(keyword, ignoreCase = true)
        while (start >= 0) {
            val end = start + keyword.length
            spannable.setSpan(BackgroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            start = text.indexOf(keyword, end, ignoreCase = true)
        }
        return spannable
    }

    /**
     * A client with the given timeouts (ms). appHeaders adds the app's User-Agent and Referer;
     * log adds header logging.
     */
    @JvmStatic
    fun buildHttpClient(log: Boolean, appHeaders: Boolean, connectTimeout: Long, readTimeout: Long): OkHttpClient =
        OkHttpClient.Builder().apply {
            if (appHeaders) addInterceptor(NetworkInterception())
            if (log) addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.HEADERS).apply { redactHeader("Cookie") })
            connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
            readTimeout(readTimeout, TimeUnit.MILLISECONDS)
        }.build()

    // ---- browser state ----

    @JvmStatic
    fun updateState(uiState: MutableStateFlow<BrowserUiState>, event: BrowserEvent?) {
        uiState.update { it.copy(result = event) }
    }

    @JvmStatic
    fun updateResult(uiState: MutableStateFlow<BrowserUiState>, event: BrowserEvent?) = updateState(uiState, event)

    @JvmStatic
    fun updateStateFlag(uiState: MutableStateFlow<BrowserUiState>, loadingState: Boolean) {
        uiState.update { it.copy(isLoading = loadingState) }
    }

    // ---- coroutines ----

    @JvmStatic
    suspend fun <T> withContextCompat(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T =
        withContext(context, block)

    // ---- Rx ----

    /** Disposes the subscription unless it is already disposed. */
    @JvmStatic
    fun closeIfOpen(subscription: Disposable) {
        if (!subscription.isDisposed) subscription.dispose()
    }

    @JvmStatic
    fun subscribeCompletableWithLog(completable: Completable, tag: String): Disposable =
        app.mail.util.MailUtils.subscribeCompletableWithLog(completable, tag)

    @JvmStatic
    fun subscribeCompletableDisposable(completable: Completable, tag: String): Disposable =
        subscribeCompletableWithLog(completable, tag)

    @JvmStatic
    fun subscribeWithTag(completable: Completable, tag: String): Disposable = subscribeCompletableWithLog(completable, tag)

    @JvmStatic
    fun subscribeCompletable(completable: Completable, onComplete: Action, onError: Consumer<in Throwable>): Disposable =
        completable.subscribe(onComplete, onError)

    @JvmStatic
    fun subscribeSingleWithLog(single: Single<*>, tag: String): Disposable =
        app.mail.util.MailUtils.subscribeSingleWithLog(single, tag)

    @JvmStatic
    fun subscribeSingleForName(single: Single<*>, tag: String): Disposable = subscribeSingleWithLog(single, tag)

    @JvmStatic
    fun subscribeTagged(single: Single<*>, tag: String): Disposable = subscribeSingleWithLog(single, tag)

    @JvmStatic
    fun safeDisposable(single: Single<*>, tag: String): Disposable = subscribeSingleWithLog(single, tag)

    @JvmStatic
    fun <T> subscribeSingle(single: Single<T>, onSuccess: Consumer<in T>, onError: Consumer<in Throwable>): Disposable =
        single.subscribe(onSuccess, onError)

    @JvmStatic
    fun subscribeObservableWithLog(observable: Observable<*>, tag: String): Disposable =
        observable.subscribe({ }, { Logger2.error(TAG, tag, it) }, { Logger2.verbose(TAG, "[$tag] complete") })

    /** Subscribes to items and errors; completion needs no handling. */
    @JvmStatic
    fun <T> subscribeIgnoringComplete(observable: Observable<T>, onNext: Consumer<in T>, onError: Consumer<in Throwable>): Disposable =
        observable.subscribe(onNext, onError)

    // ---- MIME and storage ----

    /** The part's Content-ID without its angle brackets; "" for none, null when it can't be read. */
    @JvmStatic
    @Throws(MessagingException::class)
    fun getContentId(part: Part): String? {
        if (part !is MimePart) return null
        val contentId = part.contentID
        if (contentId.isNullOrEmpty()) return ""
        val matcher = CONTENT_ID_PATTERN.matcher(contentId)
        return if (matcher.find()) matcher.group(1) else contentId
    }

    /** ON when the flags hold FLAGGED (a starred mail), OFF otherwise or when there are none. */
    @JvmStatic
    fun getFlagState(flags: Flags?): SwitchState =
        if (flags != null && flags.contains(Flags.Flag.FLAGGED)) SwitchState.ON else SwitchState.OFF

    /** Closes an open mail folder without expunging; an error on close is only logged. */
    @JvmStatic
    fun closeFolderSilently(folder: Folder?) {
        try {
            if (folder != null && folder.isOpen) {
                folder.close(false)
            }
        } catch (e: Exception) {
            Logger2.error(TAG, "closeFolderSilently", e)
        }
    }

    /**
     * Runs an SQL script: trimmed lines are joined, and a statement runs once a line ends in ';'.
     * Text left without a closing ';' runs as the last statement. Blank lines are skipped.
     */
    @JvmStatic
    fun executeSqlScript(db: SQLiteDatabase, stream: InputStream) {
        BufferedReader(InputStreamReader(stream)).use { reader ->
            val statement = StringBuilder()
            while (true) {
                val line = reader.readLine()?.trim() ?: break
                if (line.isEmpty()) continue
                if (statement.isNotEmpty()) statement.append(' ')
                statement.append(line)
                if (line.endsWith(";")) {
                    db.execSQL(statement.toString())
                    statement.setLength(0)
                }
            }
            if (statement.isNotEmpty()) {
                db.execSQL(statement.toString())
            }
        }
    }

    /**
     * The move-to-folder picker: loads the account's folders that take moved mail (no virtual
     * folder, none whose move action is off) off the main thread, then hands the list dialog's
     * builder (title, folders with the source folders checked, cancel) to resultListener, which
     * shows it. The chosen folder goes to folderCallback and closes the dialog (the create-folder
     * entry opens the create-folder dialog, whose new folder then goes to folderCallback); every
     * close of the dialog reports onDismiss.
     */
    @JvmStatic
    fun showMoveFolderDialog(
        accountId: Long,
        activity: app.base.BaseActivity?,
        folderIds: List<Long>,
        resultListener: app.command.ResultListener,
        folderCallback: app.command.FolderCallback
    ) {
        if (activity == null) return
        val account = app.mail.util.MailUtils.getAccountManager().getAccountById(accountId) ?: return
        Single.fromCallable {
            app.dao.MailDao.folderDao.getFolders(activity, account).filterNotNull()
                .filter { it !is net.daum.android.mail.legacy.model.folder.base.VirtualFolder && it.checkMoveAction() }
                .toMutableList()
        }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ folders ->
                val adapter = app.list.MoveFolderAdapter(activity, account, folders, folderIds.toMutableList())
                val builder = dialog.CustomDialogBuilder(activity)
                builder.setTitle(R.string.dialog_title_move)
                builder.setList(adapter, dialog.MultiActionClickListener(adapter, activity, folderCallback, account))
                builder.dialogTypeCustomDismissListener = DialogInterface.OnDismissListener { folderCallback.onDismiss() }
                resultListener.onResult(builder)
            }, { Logger2.error(TAG, "showMoveFolderDialog", it) })
    }

    /**
     * The header lines quoted above a replied mail's body (From, To, Cc when present, Date,
     * Subject), in the reply body's form; decoding an address header can throw
     * UnsupportedEncodingException.
     */
    @JvmStatic
    fun buildReplyHeader(context: Context, message: SMessage): String {
        val res = context.resources
        val sb = StringBuilder()
        if (!message.from.isNullOrEmpty()) {
            sb.append(res.getString(R.string.write_reply_header_from))
                .append(android.text.Html.escapeHtml(javax.mail.internet.MimeUtility.decodeText(message.from))).append("<br>\n")
        }
        if (!message.to.isNullOrEmpty()) {
            sb.append(res.getString(R.string.write_reply_header_to))
                .append(android.text.Html.escapeHtml(javax.mail.internet.MimeUtility.decodeText(message.to))).append("<br>\n")
        }
        if (!message.cc.isNullOrEmpty()) {
            sb.append(res.getString(R.string.write_reply_header_cc))
                .append(android.text.Html.escapeHtml(javax.mail.internet.MimeUtility.decodeText(message.cc))).append("<br>\n")
        }
        sb.append(res.getString(R.string.write_reply_header_date)).append(java.util.Date(message.sentDate)).append("<br>\n")
        sb.append(res.getString(R.string.write_reply_header_subject)).append(android.text.Html.escapeHtml(message.subject ?: "")).append("<br>\n<br>\n")
        return sb.toString()
    }

    /**
     * Refreshes a Gmail account's OAuth access token (joined from the older account helper's
     * refreshAccessToken) and stores it as the incoming and SMTP password; true only when a new
     * token was stored. Without a stored refresh token the token comes from the device's Google
     * account (android AccountManager); with one, from the token endpoint. Outside the 5 minutes
     * before expiry nothing is refreshed unless forced (or, device path only, after one or two
     * auth failures). Must run off the main thread; failures are logged and give false.
     */
    @JvmStatic
    fun refreshTokenIfNeeded(context: Context, account: Account, force: Boolean): Boolean {
        val now = System.currentTimeMillis()
        var expireTime = account.settings.tokenExpireTime
        var refreshed = false
        if (account.token.isNullOrEmpty()) {
            account.refresh(context)
            expireTime = account.settings.tokenExpireTime
            val failCount = account.settings.authFailCount
            if (!(force || now + 5 * 60 * 1000 >= expireTime || (failCount > 0 && failCount < 3))) {
                Logger2.warn("GoogleAccountHelper", Logger2.maskEmail(account.email) + " AccessToken is not expired. failCount:" + failCount)
                return false
            }
            val accountManager = android.accounts.AccountManager.get(context)
            // The cached token is the current password; invalidated so a new one is fetched.
            accountManager.invalidateAuthToken("com.google", account.incomingPassword)
            try {
                val bundle = accountManager.getAuthToken(
                    android.accounts.Account(account.email, "com.google"),
                    "oauth2:https://mail.google.com/ email profile", null, null, null, null
                ).result
                val authToken = bundle.getString(android.accounts.AccountManager.KEY_AUTHTOKEN)
                if (!authToken.isNullOrEmpty()) {
                    account.incomingPassword = authToken
                    account.smtpPassword = authToken
                    app.mail.util.MailUtils.getAccountManager().saveAccount(account)
                    // The device token lives 55 minutes from the time taken before the request.
                    account.settings.setTokenExpireTime(now + 55 * 60 * 1000)
                    refreshed = true
                    Logger2.warn("GoogleAccountHelper", Logger2.maskEmail(account.email) + " [refresh token success]")
                }
            } catch (e: Exception) {
                Logger2.error("GoogleAccountHelper", e.message ?: "", e)
            }
        } else {
            if (!force && now + 5 * 60 * 1000 < expireTime) {
                return false
            }
            try {
                val form = okhttp3.FormBody.Builder()
                    .add("client_id", "YOUR_CLIENT_ID.apps.googleusercontent.com")
                    .add("refresh_token", account.token)
                    .add("grant_type", "refresh_token")
                    .build()
                val request = okhttp3.Request.Builder()
                    .url("https://accounts.google.com/o/oauth2/token")
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .post(form)
                    .build()
                OkHttpClient().newCall(request).execute().use { response ->
                    val body = response.body?.string() ?: ""
                    if (response.code != 200 && response.code != 304) {
                        throw android.accounts.AuthenticatorException("API call fail(result:$body)")
                    }
                    val json = org.json.JSONObject(body)
                    val accessToken = json.getString("access_token")
                    // Nothing to store when the token did not change.
                    if (accessToken != account.incomingPassword) {
                        if (accessToken.isNotEmpty()) {
                            account.incomingPassword = accessToken
                            account.smtpPassword = accessToken
                            app.mail.util.MailUtils.getAccountManager().saveAccount(account)
                            // expires_in is in seconds, counted from the time taken before the request.
                            account.settings.setTokenExpireTime(now + json.getLong("expires_in") * 1000)
                            refreshed = true
                            Logger2.warn("GoogleAccountHelper", Logger2.maskEmail(account.email) + " [refresh token success]")
                        } else {
                            Logger2.error("GoogleAccountHelper", "[refresh token fail] token is null", null)
                        }
                    }
                }
            } catch (e: Exception) {
                Logger2.error("GoogleAccountHelper", "[refresh token fail] accessToken refresh failed", e)
            }
        }
        return refreshed
    }

    /**
     * The Google profile (name, email) of an OAuth access token, from the userinfo endpoint (joined
     * from the older account helper's getGoogleInfoWithApi). A status other than 200/304 throws with
     * the response body; a reply missing either field throws. Runs on the caller's thread. The
     * customGoogleApiUrl setting (a base URL) names another userinfo server, such as one on this machine.
     */
    @JvmStatic
    fun toApiConfig(token: String): Pair<String, String> {
        val base = app.update.EnvManager.getInstance().application
            ?.let { app.preference.PreferenceUtils.getString(it, "default", "customGoogleApiUrl", "") }
            ?.takeIf { it.isNotBlank() } ?: "https://www.googleapis.com"
        val url = base.toHttpUrl().newBuilder()
            .addPathSegments("oauth2/v2/userinfo")
            .addQueryParameter("access_token", token)
            .addQueryParameter("fields", "email,name")
            .build()
        OkHttpClient().newCall(okhttp3.Request.Builder().url(url).get().build()).execute().use { response ->
            val body = response.body?.string() ?: ""
            if (response.code != 200 && response.code != 304) {
                throw Exception("API call fail(result:$body)")
            }
            val json = org.json.JSONObject(body)
            val email = json.getString("email")
            val name = json.getString("name")
            return Pair(name, email)
        }
    }

    /**
     * Tells the user why an attachment was refused, by the error's kind: an unsupported type gets
     * the guide dialog naming the type, an empty file or one of 4 GB or more a snackbar, any other
     * attachment error its own message (a duplicate, a failed pick).
     */
    @JvmStatic
    fun showAttachError(e: app.write.error.MailException, activity: app.base.BaseActivity) {
        val message: String? = when (e) {
            is app.write.error.GuessTypeException -> {
                dialog.showMessageDialog(
                    activity,
                    activity.getString(R.string.dialog_title_guide),
                    activity.getString(R.string.write_dialog_unsupported_file_type_message, e.type),
                    callback = { d, _ -> d.dismiss() }
                )
                return
            }
            is app.write.error.EmptyFileError -> activity.getString(R.string.write_toast_empty_attach_file_message)
            is app.write.error.ExceedBigSizeError -> activity.getString(R.string.write_toast_exceed_attach_size_message)
            else -> e.message
        }
        if (!message.isNullOrEmpty()) {
            mail.widget.ActionDispatchHolder.dispatcher.showSnackbarSimple(activity, message, MailNotifier.TYPE_WARN)?.show()
        }
    }

    /**
     * The account's folders as the mail API lists them (joined from the older
     * convertCinnamonFoldersToSFolderList): virtual folders (ALL, STAR, UNREAD, ...) are left out,
     * the type comes from the folder id first and then its name, a second folder of one type is
     * kept as a user folder, and each carries its name, server id, counts and uidNext, sorted in
     * the server's order.
     */
    @JvmStatic
    fun createFoldersFromInfo(account: Account, infos: Array<net.daum.android.mail.command.cinnamon.model.folder.CinnamonFolderInfo>): List<SFolder> {
        val folders = ArrayList<SFolder>()
        var sort = 0
        for (info in infos) {
            if (app.folder.FolderTypes.isSystemFolderId(info.id)) continue
            val folderType = listOf(info.id, info.name)
                .map { app.folder.FolderTypes.resolveFolderType(account, it) }
                .firstOrNull { it != 11 } ?: 11
            var folder = app.folder2.SFolderFactory.createFolder(folderType)
            if (folderType != 11 && folders.any { it.javaClass == folder.javaClass }) {
                folder = app.folder2.SFolderFactory.createFolder(11)
            }
            folder.name = info.name
            folder.lastUpdatedAt = System.currentTimeMillis()
            folder.totalCount = info.mailsTotal
            folder.unreadCount = info.mailsUnread
            folder.uidNext = info.uidNext.toLong()
            folder.folderId = info.id
            folder.accountId = account.id
            folder.sort = sort++
            folders.add(folder)
        }
        return folders
    }
}
