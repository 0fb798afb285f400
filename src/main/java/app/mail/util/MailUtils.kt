package app.mail.util

import android.util.Log
import account.AccountManager2
import android.app.Dialog
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import androidx.viewbinding.ViewBinding
import app.base.BaseAppCompatActivity
import app.dao.MailDao
import app.folder2.SFolderFactory
import app.login3.LoginProvider
import app.login3.LoginResultInfo
import auth.token.TokenType
import app.maillist.row.MessageRowHolder
import avatar.ProfileImageBinder
import profile.extract.ProfileExtractRequestModel
import app.ui.Logger2
import app.uri.DaumMailUris
import callback.CompletionListener
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.WriteEntity
import net.daum.android.mail.legacy.model.folder.DraftsFolder
import net.daum.android.mail.legacy.model.folder.SentFolder
import net.daum.android.mail.legacy.model.folder.base.SFolder

/**
 * Entry points to the application object and the account manager, and small helpers around them.
 */
object MailUtils {
    private const val TAG = "MailUtils"

    /** The running application; it is set in MailApplication.onCreate before anything asks. */
    @JvmStatic
    fun getApplicationInstance(): MailApplication = checkNotNull(MailApplication.instance.get())

    /** The running application, or null once the weak reference is cleared or before start. */
    @JvmStatic
    fun getApplicationOrNull(): MailApplication? = MailApplication.instance.get()

    @JvmStatic
    val applicationInstance: MailApplication
        @JvmName("applicationInstanceProperty") get() = getApplicationInstance()

    @JvmStatic
    val application: MailApplication
        @JvmName("applicationProperty") get() = getApplicationInstance()

    @JvmStatic
    fun getApplication(): MailApplication = getApplicationInstance()

    @JvmStatic
    fun getInstance(): MailApplication = getApplicationInstance()

    @JvmStatic
    fun getMailApplication(): MailApplication = getApplicationInstance()

    @JvmStatic
    fun getContext(): Context = getApplicationInstance()

    @JvmStatic
    fun getAppContext(): Context = getApplicationInstance().applicationContext

    @JvmStatic
    fun getAccountManager(): AccountManager2 = AccountManager2.instance

    @JvmStatic
    val accountManager: AccountManager2
        @JvmName("accountManagerProperty") get() = AccountManager2.instance

    @JvmStatic
    fun getAccount2(): AccountManager2 = AccountManager2.instance

    @JvmStatic
    fun getStringResource(resId: Int): String = getApplicationInstance().getString(resId)

    /** The package name, or "" when the application is gone. */
    @JvmStatic
    fun getPackageNameSafe(): String = getApplicationOrNull()?.packageName ?: ""

    /**
     * A stored folder for a non-zero id. Id 0 stands for a virtual or combined folder, which is
     * built from its class for the account and is not stored.
     */
    @JvmStatic
    fun getFolder(context: Context, account: Account, folderId: Long, virtualOrCombinedCls: Class<out SFolder>): SFolder {
        if (folderId != 0L) {
            return MailDao.DEFAULT_INSTANCE.getFolder(context, folderId)!!
        }
        val folder = SFolderFactory.instantiate(virtualOrCombinedCls)
        folder.accountId = account.id
        return folder
    }

    /**
     * The messages whose folder allows the toolbar action (read/unread, trash, archive, spam,
     * move), in list order; a message without a folder is left out for those actions. Any other
     * action keeps every message.
     */
    @JvmStatic
    fun filterByToolbarAction(actionId: Int, messages: List<SMessage>): ArrayList<SMessage> {
        val allowed = ArrayList<SMessage>()
        for (message in messages) {
            val folder = message.folder
            val allows = when (actionId) {
                R.id.toolbar_read, R.id.toolbar_unread -> folder != null && folder.checkReadAction()
                R.id.toolbar_trash -> folder != null && folder.checkDeleteAction()
                R.id.toolbar_archive -> folder != null && folder.checkArchiveAction()
                R.id.toolbar_spam -> folder != null && folder.checkSpamAction()
                R.id.toolbar_move -> folder != null && folder.checkMoveAction()
                else -> true
            }
            if (allows) allowed.add(message)
        }
        return allowed
    }

    /** The name a list row shows: the recipients in sent and draft folders, the sender elsewhere. */
    @JvmStatic
    fun getDisplayName(context: Context, folder: SFolder, message: SMessage): String? =
        if (folder is SentFolder || folder is DraftsFolder) message.getDisplayTo() else message.getDisplayFrom()

    /** The folder as a log line: its display name and id. */
    @JvmStatic
    fun getDebugFolder(context: Context, account: Account?, folderId: Long, cls: Class<*>): String {
        if (account == null) return "folderId:$folderId"
        @Suppress("UNCHECKED_CAST")
        val folder = getFolder(context, account, folderId, cls as Class<out SFolder>)
        return "${folder.displayName}(${folder.id})"
    }

    @JvmStatic
    fun decrementFolderCounts(db: SQLiteDatabase, folder: SFolder?, count: Int, unread: Int) =
        app.util3.MailUtils.decrementFolderCounts(db, folder, count, unread)

    /** Fills the default incoming server of the address's domain: imap.domain or pop.domain over SSL. */
    @JvmStatic
    fun setIncomingServerDefaults(account: Account, imap: Boolean): Account {
        val email = account.email ?: return account
        val at = email.indexOf('@')
        if (at < 0 || at == email.length - 1) return account
        val domain = email.substring(at + 1)
        var type = if (imap) "imap" else "pop"
        if (domain.contains("nate")) {
            type += "3"
        }
        account.incomingHost = "$type.$domain"
        account.incomingPort = if (imap) DaumMailUris.imapPorts[1] else DaumMailUris.pop3Ports[1]
        account.incomingSecurity = "ssl"
        return account
    }

    /** Subject or sender text for a list row: bold while the mail is unread. */
    @JvmStatic
    fun createBoldText(text: CharSequence?, isSeen: Boolean): CharSequence {
        val value = text ?: ""
        if (isSeen) return value
        val spannable = SpannableString(value)
        spannable.setSpan(StyleSpan(Typeface.BOLD), 0, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    @JvmStatic
    fun getRootView(binding: ViewBinding): View = binding.root

    @JvmStatic
    fun dismissIfShowing(dialog: Dialog) {
        if (dialog.isShowing) {
            try {
                dialog.dismiss()
            } catch (e: Exception) {
                Logger2.error(TAG, "dismissIfShowing", e)
            }
        }
    }

    /** Shows the dialog only while its activity is alive. */
    @JvmStatic
    fun showDialogSafely(dialog: Dialog, activity: android.app.Activity) {
        if (!activity.isFinishing && !activity.isDestroyed) {
            dialog.show()
        }
    }

    @JvmStatic
    fun sendMailWithChecks(activity: BaseAppCompatActivity, entity: WriteEntity, callback: CompletionListener?) =
        SendMailHelper.sendMailWithChecks(activity, entity, callback)

    @JvmStatic
    fun ensureNetwork(context: Context): Boolean = mail.util.MailUtils.ensureNetwork(context)

    @JvmStatic
    fun buildHttpClient(log: Boolean, appHeaders: Boolean, connectTimeout: Long, readTimeout: Long) =
        app.mail.util2.MailUtils.buildHttpClient(log, appHeaders, connectTimeout, readTimeout)

    @JvmStatic
    fun isNetworkAvailable(context: Context?): Boolean = mail.util.MailUtils.isNetworkAvailable(context)

    /** Blocks the calling thread until the block completes in the given context. */
    @JvmStatic
    fun <T> runBlockingCompat(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T =
        runBlocking(context, block)

    /** Subscribes, logging an error under the tag instead of passing it on. */
    @JvmStatic
    fun subscribeCompletableWithLog(completable: Completable, tag: String): Disposable =
        completable.subscribe({ Logger2.verbose(TAG, "[$tag] complete") }, { Logger2.error(TAG, tag, it) })

    @JvmStatic
    fun subscribeSingleWithLog(single: Single<*>, tag: String): Disposable =
        single.subscribe({ Logger2.verbose(TAG, "[$tag] success") }, { Logger2.error(TAG, tag, it) })

    @JvmStatic
    fun <T> subscribeSingle(single: Single<T>, onSuccess: Consumer<in T>, onError: Consumer<in Throwable>): Disposable =
        single.subscribe(onSuccess, onError)

    @JvmStatic
    fun <T> subscribeSingle(single: Single<T>, onSuccess: (T) -> Unit, onError: (Throwable) -> Unit): Disposable =
        single.subscribe({ onSuccess(it) }, { onError(it) })

    /**
     * Binds the profile/check part of a message row: the sender's initial on its colour circle
     * (in sent and draft folders the recipient's), and, while a selection is being made, the row's
     * check box in place of the profile.
     */
    @JvmStatic
    fun bindMessageRow(context: Context, message: SMessage, holder: MessageRowHolder, folder: SFolder, editMode: Boolean) {
        val rowFolder = message.folder ?: folder
        val model = if (rowFolder is SentFolder || rowFolder is DraftsFolder) {
            ProfileExtractRequestModel(message.emailAddressTo ?: "", null, null, false, false)
        } else {
            ProfileExtractRequestModel(message)
        }
        ProfileImageBinder.bind(context, model, holder.profileText)
        holder.profileText.visibility = if (editMode) View.GONE else View.VISIBLE
        holder.checkBox.visibility = if (editMode) View.VISIBLE else View.GONE
        holder.profileDivider.visibility = if (editMode) View.GONE else View.VISIBLE
        holder.profileLayout.tag = message
    }

    /**
     * Stores the mail account of a successful portal login: the account of the same login id (by
     * the login's incoming type) gets the new token and ids, otherwise a new account is made from
     * the login (the inverse of LoginResultInfo(account, token)); the first account becomes the
     * default sender, and its cookies count as updated now. The callback gets whether the account
     * is stored.
     */
    @JvmStatic
    fun makeCinnamonAccount(context: Context, status: LoginResultInfo, newAccount: Boolean, callback: (Boolean) -> Unit) {
        val manager = getAccountManager()
        val account = status.daumId.takeIf { it.isNotEmpty() }?.let { manager.getAccountByUserid(status.getAuthType(), it) }
            ?: manager.getAccountByLoginId(status.getAuthType(), status.loginId)
            ?: Account().apply {
                email = status.email
                userid = status.daumId
                // As the older account builder: the user id is the name until the profile gives one.
                name = status.daumId
                incomingType = status.getAuthType()
                isDefaultSend = !manager.hasAccounts()
            }
        Logger2.printLog(Log.INFO, TAG, "makeCinnamonAccount new=$newAccount stored=${account.id > 0} type=${status.loginType}")
        account.incomingUserid = status.loginId
        account.token = status.token
        account.daumUserId = status.daumUserId
        account.kakaoAccountId = status.kakaoAccountId
        account.accountType = when {
            status.loginType != LoginProvider.DAUM -> TokenType.KAKAO_OAUTH_TOKEN
            status.integrated -> TokenType.DAUM_COMBINED_COOKIE
            else -> TokenType.DAUM_COOKIE
        }
        val id = manager.saveAccount(account)
        if (id > 0) {
            account.id = id
            // The login has just stored the account's cookies (as the older account link did).
            account.settings.setLastCookieUpdateTime(System.currentTimeMillis())
        }
        callback(id > 0)
    }

    /**
     * Records that the account's portal login was integrated: its token type becomes the
     * integrated cookie, its portal id userId and its login id loginId, and it is stored. An
     * account already recorded so, or a login that is not integrated, is left as it is.
     */
    @JvmStatic
    fun updateIntegratedAccountIfNeeded(account: Account, integrated: Boolean, userId: String, loginId: String) {
        if (!integrated || account.accountType == TokenType.DAUM_COMBINED_COOKIE) {
            return
        }
        Logger2.printLog(Log.INFO, TAG, "updateIntegratedAccount ${Logger2.maskEmail(account.email)}")
        account.accountType = TokenType.DAUM_COMBINED_COOKIE
        account.userid = userId
        account.incomingUserid = loginId
        getAccountManager().updateAccount(account)
    }

    /**
     * Puts the message into its thread (joined from the older ThreadUtils.findThread): the
     * account's messages whose Message-ID or References hold its In-Reply-To, and those of the
     * same subject without reply/forward prefixes from the last 60 days that share its From or Cc
     * address. When more than one is found, all of them take the thread id of the oldest.
     */
    @JvmStatic
    fun linkThreadMessages(context: Context, account: Account, message: SMessage) {
        val dao = app.dao.MessageDao.instance
        val db = dao.getReadableDatabase(context)
        val related = ArrayList<SMessage>()
        val inReplyTo = message.inReplyTo
        if (!inReplyTo.isNullOrEmpty()) {
            dao.query(db, "MESSAGE", app.dao.MessageDao.messageColumns, "account_id=? and (msg_id=? or message_references like ?)",
                arrayOf(account.id.toString(), inReplyTo, "%$inReplyTo%"), "received_date asc").use { cursor ->
                while (cursor.moveToNext()) related.add(app.dao.MessageDao.cursorToMessage(cursor))
            }
        }
        val subject = message.subject
        if (!subject.isNullOrEmpty()) {
            val original = stripReplyPrefix(subject)
            val seenSubjects = HashSet<String>()
            dao.query(db, "MESSAGE", app.dao.MessageDao.messageColumns, "account_id=? and received_date > ? and subject like ?",
                arrayOf(account.id.toString(), (message.getReceivedDate() - 5184000000L).toString(), "%$original"), "received_date asc").use { cursor ->
                while (cursor.moveToNext()) {
                    val candidate = app.dao.MessageDao.cursorToMessage(cursor)
                    val candidateSubject = candidate.subject?.trim() ?: ""
                    val candidateOriginal = stripReplyPrefix(candidateSubject)
                    if (original != candidateOriginal) continue
                    // A reply shares the message's From or Cc address in its To, From or Cc.
                    val shared = listOf(message.from, message.cc).any { address ->
                        listOf(candidate.to, candidate.from, candidate.cc).any { containsAddress(it, address) }
                    }
                    if (!shared) continue
                    if (seenSubjects.add(candidateSubject) || candidateSubject.length != candidateOriginal.length) {
                        related.add(candidate)
                    }
                }
            }
        }
        if (related.size > 1) {
            // Newest first, then by mail id (or uid), so the last one is the oldest.
            related.sortWith { x, y ->
                val byDate = y.getReceivedDate().compareTo(x.getReceivedDate())
                when {
                    byDate != 0 -> byDate
                    x.mailId != null && y.mailId != null -> y.mailId!!.compareTo(x.mailId!!)
                    else -> y.getUid().compareTo(x.getUid())
                }
            }
            val threadId = related.last().getThreadId()
            val writable = dao.getWritableDatabase(context)
            for (msg in related) {
                if (msg.getThreadId() != threadId) {
                    msg.setThreadId(threadId)
                    dao.updateThreadId(writable, msg)
                }
            }
        }
    }

    /** The subject without its leading Re:/Fw:/Fwd: prefixes (any case), trimmed. */
    private fun stripReplyPrefix(subject: String): String {
        val pattern = java.util.regex.Pattern.compile("(^(re|fw|fwd):\\s*).*", java.util.regex.Pattern.CASE_INSENSITIVE)
        var rest = subject
        var matcher = pattern.matcher(rest)
        while (matcher.matches()) {
            rest = rest.substring(matcher.group(1)!!.length)
            matcher = pattern.matcher(rest)
        }
        return rest.trim()
    }

    /** Whether any address of child is one of parent's addresses. */
    private fun containsAddress(parent: String?, child: String?): Boolean {
        if (parent == null || child == null) return false
        val parents = app.ui.MailStringUtils.parseAddresses(parent).map { it.address }
        return app.ui.MailStringUtils.parseAddresses(child).any { it.address in parents }
    }
}
