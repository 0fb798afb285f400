package util

import android.app.Notification
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ImageSpan
import androidx.core.content.ContextCompat
import app.ui.DisplayUtils
import mail.widget.CachedDrawableSpan
import net.daum.android.mail.R
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.util.Base64
import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import app.ui.Logger2
import app.ui.Provider
import app.util3.AccessibilityUtils
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import javax.mail.Folder
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import java.security.MessageDigest
import java.util.concurrent.locks.ReentrantReadWriteLock
import net.daum.android.mail.MailApplication
import net.daum.android.mail.addressbook.dao.DaumAddressDatabase
import app.media.MailBackgroundWork
import net.daum.android.mail.command.cinnamon.model.folder.CinnamonFolderInfo
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.daum.DaumSentNotiMessage
import net.daum.android.mail.legacy.model.folder.base.SFolder

/**
 * Helpers shared by the app's workers, views and sync code. Where the work is already done by
 * another helper, the member hands over to it.
 */
object MailUtils {

    // ---- application ----

    @JvmStatic
    fun getApplicationInstance(): MailApplication = app.mail.util.MailUtils.getApplicationInstance()

    @JvmStatic
    val mailApplicationInstance: MailApplication
        get() = getApplicationInstance()

    @JvmStatic
    fun getAccountManager() = app.util3.MailUtils.getAccountManager()

    @JvmStatic
    fun refreshAccount(account: Account) = app.util.MailUtils.refreshAccount(account)

    /** The address book database of the app; null when it can't be opened. */
    @JvmStatic
    fun getDatabase(context: Context): DaumAddressDatabase? = MailBackgroundWork.getAddressDatabase(context)

    // ---- package info ----

    @JvmStatic
    @Suppress("DEPRECATION")
    fun getPackageInfoCompat(packageManager: PackageManager, packageName: String, flags: Int): PackageInfo? {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
            } else {
                packageManager.getPackageInfo(packageName, flags)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    /**
     * The key hash of the package's first signing certificate: Base64 (no wrap) of its SHA-1
     * digest. Null when the package or its signature can't be read.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getAppSignatureHash(packageManager: PackageManager, packageName: String): String? {
        val signature = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getPackageInfoCompat(packageManager, packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                ?.signingInfo?.apkContentsSigners?.firstOrNull()
        } else {
            getPackageInfoCompat(packageManager, packageName, PackageManager.GET_SIGNATURES)
                ?.signatures?.firstOrNull()
        } ?: return null
        val digest = MessageDigest.getInstance("SHA-1").digest(signature.toByteArray())
        return Base64.encodeToString(digest, Base64.NO_WRAP)
    }

    // ---- notifications ----

    @JvmStatic
    fun getNotificationManager(): NotificationManager = app.util.MailUtils.getNotificationManager()

    @JvmStatic
    fun cancelNotification(id: Int) = app.util.MailUtils.cancelNotification(id)

    /**
     * [text] with the icon [iconId] in front (the RE/FW mark of related-mail rows): the icon at 90%
     * of its size, then a 4dp transparent gap. Empty text gets no icon.
     */
    @JvmStatic
    fun buildSpannedLabel(iconId: Int, context: Context, text: CharSequence?): SpannableStringBuilder {
        val builder = SpannableStringBuilder()
        builder.append(text)
        if (!TextUtils.isEmpty(text)) {
            // The placeholder character is drawn as the image span, not as text.
            builder.insert(0, "i")
            val rightMargin = DisplayUtils.dpToPxInt(context, 4)
            val icon = ContextCompat.getDrawable(context, iconId)!!
            icon.setBounds(0, 0, (icon.intrinsicWidth * 0.9).toInt(), (icon.intrinsicHeight * 0.9).toInt())
            builder.setSpan(CachedDrawableSpan(icon, 4), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Inserted after the icon span is set on 0..1; the exclusive flags keep that span from
            // growing over the new character.
            builder.insert(1, "i")
            val pixel = ContextCompat.getDrawable(context, R.drawable.empty)!!
            pixel.setBounds(0, 0, rightMargin, 1)
            builder.setSpan(ImageSpan(pixel, 4), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return builder
    }

    /** Cancels the new-mail notification of [account] (every account for the combined one). */
    @JvmStatic
    fun cancelNewMailNotification(account: Account?) = app.util3.MailUtils.cancelNewMailNotification(account)

    /**
     * Builds the notification of [item] on its own channel; [isOngoing] makes it an ongoing
     * (foreground) one that is not cancelled on tap.
     */
    @JvmStatic
    @JvmOverloads
    fun buildNotificationDefaults(item: notification2.BaseNotification, isOngoing: Boolean = false): Notification =
        app.util.MailUtils.createNotification(item, isOngoing)

    // ---- network ----

    @JvmStatic
    fun isNetworkAvailable(context: Context?): Boolean = mail.util.MailUtils.isNetworkAvailable(context)

    @JvmStatic
    fun ensureNetwork(context: Context): Boolean = mail.util.MailUtils.ensureNetwork(context)

    @JvmStatic
    fun blockingCheck(time: Long): Boolean = mail.util.MailUtils.blockingCheck(time)

    // ---- accessibility ----

    @JvmStatic
    fun isTouchExplorationEnabled(context: Context?): Boolean = AccessibilityUtils.isTouchExplorationEnabled(context)

    @JvmStatic
    fun isTouchExplorationActive(context: Context?): Boolean = AccessibilityUtils.isTouchExplorationActive(context)

    @JvmStatic
    fun requestAccessibilityFocus(view: View) = AccessibilityUtils.requestAccessibilityFocus(view)

    /** Has the accessibility service (TalkBack) speak [text], when accessibility is on. */
    @JvmStatic
    fun announceForAccessibility(context: Context, text: CharSequence?) {
        val manager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager? ?: return
        if (!manager.isEnabled || text.isNullOrEmpty()) return
        val event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT)
        event.className = MailUtils::class.java.name
        event.packageName = context.packageName
        event.text.add(text)
        manager.sendAccessibilityEvent(event)
    }

    // ---- Rx ----

    @JvmStatic
    fun closeIfOpen(subscription: Disposable) = app.mail.util2.MailUtils.closeIfOpen(subscription)

    @JvmStatic
    fun subscribeCompletableDisposable(completable: Completable, tag: String): Disposable =
        app.mail.util2.MailUtils.subscribeCompletableDisposable(completable, tag)

    @JvmStatic
    fun subscribeSingleWithLog(single: Single<*>, tag: String): Disposable =
        app.mail.util2.MailUtils.subscribeSingleWithLog(single, tag)

    // ---- locking ----

    /** Runs [work] under the write lock; without a lock it runs unlocked. */
    @JvmStatic
    fun withWriteLock(lock: ReentrantReadWriteLock?, work: Provider): Any? {
        if (lock == null) return work.get()
        lock.writeLock().lock()
        try {
            return work.get()
        } finally {
            lock.writeLock().unlock()
        }
    }

    /** The frames of [e] below the one that made it, one a line, for "caller=" log lines. */
    @JvmStatic
    fun buildStackTraceTrail(e: Throwable): String = Logger2.stackTraceToString(1, e)

    // ---- messages and folders ----

    /** The key of a message in the body cache (its mail id, or accountId_folderId_uid). */
    @JvmStatic
    fun getServerMessageId(message: SMessage): String = app.util3.MailUtils.getBodyCacheKey(message)

    /** A key that tells one message from another (the body cache key). */
    @JvmStatic
    fun getMessageKey(message: SMessage): String = getServerMessageId(message)

    @JvmStatic
    fun getSentNotiMessage(message: SMessage): DaumSentNotiMessage? = mail.util.MailUtils.getSentNotiMessage(message)

    @JvmStatic
    fun getFolder(context: Context, account: Account, folderId: Long, virtualOrCombinedCls: Class<out SFolder>): SFolder =
        app.mail.util.MailUtils.getFolder(context, account, folderId, virtualOrCombinedCls)

    /** The account's virtual folder of the given class (all mail, unread ...), which counts its own mails. */
    @JvmStatic
    fun createFolderWithCounts(context: Context, account: Account, virtualCls: Class<out SFolder>): SFolder =
        getFolder(context, account, 0L, virtualCls)

    /** Takes the server's id, name and counts of a folder the server created. */
    @JvmStatic
    fun copyFolderInfo(folder: SFolder, info: CinnamonFolderInfo?) {
        if (info == null) return
        folder.folderId = info.id
        folder.setName(info.name)
        folder.totalCount = info.mailsTotal
        folder.unreadCount = info.mailsUnread
    }

    /** Opens an IMAP folder in [mode] (Folder.READ_ONLY or Folder.READ_WRITE) unless it is open. */
    @JvmStatic
    fun openImapFolder(folder: Folder?, mode: Int) {
        if (folder != null && !folder.isOpen) {
            folder.open(mode)
        }
    }

    @JvmStatic
    fun closeFolderSilently(folder: Folder?) = app.mail.util2.MailUtils.closeFolderSilently(folder)

    /** IMAP hosts known to support the MOVE command. */
    @JvmStatic
    fun isKnownImapHost(host: String?): Boolean {
        if (host == null) return false
        return KNOWN_MOVE_HOSTS.any { it.equals(host, ignoreCase = true) }
    }

    private val KNOWN_MOVE_HOSTS = arrayOf(
        "imap.gmail.com", "imap.googlemail.com", "imap.aol.com", "imap.daum.net", "imap.hanmail.net", "imap.naver.com"
    )

    // ---- views ----

    @JvmStatic
    fun setTextViewBold(textView: TextView, bold: Boolean) = app.mail.util2.MailUtils.setTextViewBold(textView, bold)

    @JvmStatic
    fun isTalkBackOn(context: Context?): Boolean = isTouchExplorationEnabled(context)

    @JvmStatic
    fun animateIconRotationReverse(view: View, expanded: Boolean) = app.util3.MailUtils.animateIconRotationReverse(view, expanded)

    @JvmStatic
    fun attachLayoutView(binding: ViewBinding): View = binding.root

    // ---- coroutines and Rx ----

    @JvmStatic
    suspend fun <T> withContextCompat(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T =
        app.mail.util2.MailUtils.withContextCompat(context, block)

    @JvmStatic
    fun subscribeCompletableWithLog(completable: Completable, tag: String): Disposable =
        app.mail.util2.MailUtils.subscribeCompletableWithLog(completable, tag)

    @JvmStatic
    fun <T> subscribeBy(single: Single<T>, onSuccess: Consumer<in T>, onError: Consumer<in Throwable>): Disposable =
        single.subscribe(onSuccess, onError)

    // ---- IMAP ----

    /**
     * Fills the stored message from the fetched IMAP message before its body is parsed (headers,
     * dates and flags): mail.sync4.FolderSyncTask.fillMessage does that work.
     */
    @JvmStatic
    fun populateMessageFromImap(mimeMessage: javax.mail.Message, message: SMessage) =
        mail.sync4.FolderSyncTask.fillMessage(message, mimeMessage)
}
