/*
 * Groups static helpers for the mail app, plus a login callback whose two methods only write
 * masked log lines. The toast factories all funnel into createToast, which uses the application
 * context when none is given. Sync results travel as Android Message objects and Bundles keyed by
 * "syncType", "accountId", "folderId" and so on. The remaining helpers pick the login provider and
 * server settings for an account, cache message bodies, compute triangle geometry, hand out
 * request codes, build read-pager arguments and turn int constants back into names through
 * reflection.
 */
package mail.sync4

import auth.token.TokenType
import app.result.TiaraAnalytics
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.os.Parcelable
import android.widget.Toast
import app.filter2.BodyCache
import app.delegate.ConnectManager
import download.DownloadRequest
import app.ui.model.NotModifiedException
import app.cinnamon.inline.SyncHandlerParam
import app.image.ImageLoader
import app.imap.ProviderImapClient
import java.lang.reflect.Modifier
import app.ui.LogHelper
import app.ui.Logger2
import app.login3.LoginCallback
import app.login3.LoginProvider
import app.login3.LoginResultInfo
import net.daum.android.mail.MailApplication
import net.daum.android.mail.legacy.exception.HistoryException
import net.daum.android.mail.legacy.exception.HistoryRemoveException
import net.daum.android.mail.legacy.exception.HistoryStatusException
import net.daum.android.mail.legacy.exception.MoveHistoryException
import net.daum.android.mail.legacy.exception.SpamHistoryException
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.daum.DaumSentNotiMessage
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.read.model.ReadMailItemInfo
import read.pager.ReadPagerFragment
import app.pop3.Pop3Config
import app.view.animation.maskEmail
import mail.sync.SyncError
import mail.sync.SyncResultCode
import app.folder.ToastNotifier
import app.util3.MailUtils

open class MailHelper() : LoginCallback {

    /**
     * A successful login only logs the account email, masked, at verbose level; nothing else
     * happens.
     */
    override fun onResult(resultInfo : LoginResultInfo) {
        Logger2.verbose("UILoginCallbackSilentProxy", "onLoginSuccess resultInfo=${resultInfo.email.maskEmail()}")
    }

    /**
     * Failures are only logged, with the login id masked before it reaches the log.
     */
    override fun onFailure(errorCode : Int, errorMessage : String, loginId : String) {
        Logger2.warn("UILoginCallbackSilentProxy", "onLoginFail errorCode=$errorCode errorMessage:$errorMessage loginId:${Logger2.maskString(loginId)}")
    }

    /**
     * The base implementation ignores both sizes and returns 1; subclasses can override it.
     */
    open fun getScaleFactor(width : Float, height : Float) : Float {
        return 1f
    }

    companion object {
        /**
         * As a const in the companion object, this becomes a public static int field of
         * MailHelper, so findConstantName(0) can return "NONE" in debug logging mode.
         */
        const val NONE = 0

        @JvmStatic
        fun getTaskManager() : TiaraAnalytics {
            return TiaraAnalytics.shared.value
        }

        @JvmStatic
        @Suppress("EXPOSED_PROPERTY_TYPE")
        val mailboxManager : ImageLoader
            get() {
                // The unchecked cast throws ClassCastException if the stored value is not an
                // ImageLoader.
                return ImageLoader.imageLoaderLazy.value as ImageLoader
            }

        /**
         * Create [ToastNotifier] instance
         * @param resId - String resource id
         * @param duration - Toast.LENGTH_SHORT or Toast.LENGTH_LONG
         * @return ToastNotifier made by parameters
         */
        @JvmStatic
        fun makeToastWithFlags(resId : Int, duration : Int, flag : Int) : ToastNotifier {
            // Uses the application context, so a toast can be made without an Activity at hand.
            return makeToastFromContext(MailApplication.getInstance().applicationContext, resId, duration, flag)
        }

        @JvmStatic
        fun makeToastFromResId(resId : Int) : ToastNotifier {
            return makeToastFromContext(MailApplication.getInstance().applicationContext, resId, Toast.LENGTH_SHORT, 0)
        }

        @JvmStatic
        fun makeToastFromContext(context : Context, resId : Int, duration : Int, flag : Int) : ToastNotifier {
            // The string is resolved through the given context; an unknown resId makes getString
            // throw Resources.NotFoundException.
            return createToast(context, duration, flag, context.getString(resId))
        }

        @JvmStatic
        fun makeToast(msg : String?) : ToastNotifier {
            return createToast(MailApplication.getInstance().applicationContext, Toast.LENGTH_SHORT, 0, msg)
        }

        @JvmStatic
        fun makeLongToast(msg : String?) : ToastNotifier {
            return createToast(MailApplication.getInstance().applicationContext, Toast.LENGTH_LONG, 0, msg)
        }

        @JvmStatic
        fun createToast(context : Context?, duration : Int, flag : Int, msg : String?) : ToastNotifier {
            // A null message becomes an empty string, so ToastNotifier always gets non-null text.
            return ToastNotifier(context, duration, msg ?: "")
        }

        /**
         * Create [Message] by params
         * @param what - task Id
         * @param param - SyncHandlerParam holding the message data
         * @return Message created by parameter
         */
        @JvmStatic
        fun createMessage(what : Int, param : SyncHandlerParam) : Message {
            return param.run {
                Message.obtain().apply {
                    this.what = what
                    data = this@run.param
                }
            }
        }

        @JvmStatic
        fun createSyncFailMessage(param : SyncHandlerParam, error : SyncError) : Message {
            // Every failure message uses what = 515; only history failures add extra keys before
            // the bundle is attached.
            return Message.obtain().also { msg ->
                msg.what = 515
                // For history failures, error.data must be a Long and error.cause a
                // HistoryException, otherwise the casts below throw.
                if (SyncResultCode.SYNC_HISTORY_FAIL_ERROR == error.code) {
                    param.param.run {
                        putInt("syncType", 16)
                        val session = error.data as Long
                        putLong("folderId", session)

                        val ex = error.cause as HistoryException
                        // The first matching branch wins, e.g. a MoveHistoryException gives
                        // keyNotiId 1 and any other HistoryException gives -1.
                        putInt("keyNotiId", when (ex) {
                                                is MoveHistoryException -> 1
                                                is HistoryRemoveException -> 2
                                                is SpamHistoryException -> 8
                                                is HistoryStatusException -> 7
                                                else -> -1
                                            })
                    }

                }
                // The caller's Bundle is changed in place and attached, so the keys added above
                // are also visible through param; obj carries the SyncError itself.
                msg.data = param.param
                msg.obj = error
            }
        }

        @JvmStatic
        fun cacheMessageBody(message : SMessage, body : String) {
            val account = MailUtils.getMessageAccount(message)
            // Bodies are cached only when the account is unknown or not POP3, and only when
            // non-empty.
            if ((account == null || !account.isIncomingPop3) && body.isNotEmpty()) {
                val cache = BodyCache.instance.value
                val key = MailUtils.getBodyCacheKey(message)
                // bodies of 10 MB or more are not cached
                if (body.length < 10485760) {
                    cache.put(key, body)
                }
            }
        }

        @JvmStatic
        fun resolveLoginType(account : Account) : LoginProvider {
            // Any token type other than the two Daum cookies or the Kakao token throws.
            return when (account.accountType) {
                // Both Daum cookie types map to the Daum provider.
                TokenType.DAUM_COOKIE, TokenType.DAUM_COMBINED_COOKIE -> LoginProvider.DAUM
                // A Kakao token still resolves to DAUM unless the incoming side is flagged as
                // Kakao Cinnamon.
                TokenType.KAKAO_OAUTH_TOKEN -> {
                    // check social type in incoming
                    if (!account.isIncomingKakaoCinnamon) LoginProvider.DAUM else LoginProvider.KAKAO
                }
                else -> throw RuntimeException("not support login type")
            }
        }

        @JvmStatic
        fun createServerSettings(account : Account, connectionSecurity : Int, authType : Int) : ConnectManager {
            // POP3 is checked first, so an account flagged as both POP3 and IMAP gets a
            // Pop3Config.
            return when {
                account.isIncomingPop3 -> {
                    val host = account.incomingHost ?: ""
                    val username = account.incomingUserid ?: ""
                    val password = account.incomingPassword
                    // The port is passed on as a decimal string, e.g. 995 becomes "995".
                    val port = account.incomingPort.toString()
                    val security = mail.util.MailUtils.parseSecurityType(account.incomingSecurity)

                    // Pop3Config receives the negation of isDeleteEmailServer; connectionSecurity
                    // and authType are passed through unchanged.
                    Pop3Config(host, username, password, port, security, !account.isDeleteEmailServer, connectionSecurity, authType)
                }
                account.isIncomingImap -> {
                    val host = account.incomingHost ?: ""
                    val username = account.incomingUserid ?: ""
                    val password = account.incomingPassword
                    val port = account.incomingPort.toString()
                    val security = mail.util.MailUtils.parseSecurityType(account.incomingSecurity)

                    ProviderImapClient(host, username, password, port, security, connectionSecurity, authType)
                }
                else -> {
                    // Accounts that are neither POP3 nor IMAP throw, so callers must check the
                    // account type first.
                    throw IllegalArgumentException("not support type ${account.type}")
                }
            }
        }

        @JvmStatic
        fun createFragment(args : Bundle?) : ReadPagerFragment? {
            // Without arguments, no fragment is created at all.
            if (args == null) {
                return null
            }
            val fragment = ReadPagerFragment()
            try {
                // Bundle.clone is a shallow copy, so adding or removing top-level keys in the
                // caller's bundle later does not affect the fragment; if cloning throws, the
                // fragment is still returned, but without arguments.
                fragment.arguments = args.clone() as Bundle
            } catch (e : Throwable) {
                // NotModifiedException is logged through the prefix helper; any other Throwable is
                // logged as an error.
                if (e is NotModifiedException) {
                    LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
                } else {
                    Logger2.error("extension", "tryOrNull", e)
                }
            }
            return fragment
        }

        @JvmStatic
        fun triangleArea(a : FloatArray) : Float {
            // Shoelace formula with a laid out as x1, y1, x2, y2, x3, y3; for (0,0), (2,0), (0,2)
            // the sum is 2*2 = 4 and the area is 4 * 0.5 = 2.
            var area = (a[0] * a[3] + a[1] * a[4] + a[2] * a[5] - a[3] * a[4] - a[1] * a[2] - a[0] * a[5]) * 0.5f
            // The sign depends on vertex order (clockwise gives a negative value), so it is
            // dropped to return a plain area.
            if (area < 0.0f)  area = -area

            return area
        }

        @JvmStatic
        fun crossProduct(x1 : Float, y1 : Float, x2 : Float, y2 : Float) : Float {
            // This is the z component of the 2D cross product; (1,0) and (0,1) give 1, and
            // swapping the two vectors gives -1.
            return x1 * y2 - y1 * x2
        }

        @JvmStatic
        val requestCodeAndIncrement : Int
            get() = DownloadRequest.counter.addAndGet(1) % 5000 + 10000

        @JvmStatic
        fun accountSyncBundle(accountId : Long) : Bundle {
            // syncType tells the shapes apart: 2 for the account bundle, 11 for folder, 12 for
            // folder counts and 13 for message ids.
            return Bundle().apply {
                putLong("accountId", accountId)
                putInt("syncType", 2)
            }
        }

        @JvmStatic
        fun folderSyncBundle(folderType : Int, accountId : Long, folderId : Long) : Bundle {
            return Bundle().apply {
                putLong("accountId", accountId)
                putInt("syncType", 11)
                putLong("folderId", folderId)
                putInt("folderType", folderType)
            }
        }

        @JvmStatic
        fun folderCountBundle(folderType : Int, totalCount : Int, accountId : Long, folderId : Long, unreadCount : Int) : Bundle {
            // Starts from the folder bundle and overwrites its syncType of 11 with 12, keeping
            // accountId, folderId and folderType.
            return folderSyncBundle(folderType, accountId, folderId).apply {
                putInt("syncType", 12)
                putInt("totalCount", totalCount)
                putInt("unreadCount", unreadCount)
            }
        }

        @JvmStatic
        fun messageIdsBundle(accountId : Long, folderId : Long, folderType : Int, messageIds : LongArray) : Bundle {
            return Bundle().apply {
                putLong("accountId", accountId)
                putInt("syncType", 13)
                putLong("folderId", folderId)
                putInt("folderType", folderType)
                putLongArray("messageIds", messageIds)
            }
        }

        /**
         * Looks up the name of the public static int constant with the given value (debug builds only).
         */
        @JvmStatic
        fun findConstantName(value : Int) : String {

            // Outside debug logging mode the reflection is skipped and the raw code is returned.
            if (!MailApplication.debugForceLog) {
                return "code:$value"
            }

            // getFields returns only public fields, including inherited ones.
            val fields = MailHelper::class.java.fields
            val instance = MailHelper()
            for (f in fields) {
                try {
                    if (!Modifier.isStatic(f.modifiers)) {
                        continue
                    }
                    if (!Integer.TYPE.equals(f.type)) {
                        continue
                    }
                    // For a static field, Field.getInt ignores the instance argument.
                    val v = f.getInt(instance)

                    if (v == value) {
                        // The first field with a matching value wins; getFields does not promise
                        // any particular order, so duplicate values may resolve to either name.
                        return f.name
                    }
                } catch (e : IllegalArgumentException) {
                    Logger2.error("AppMessage", "IllegalArgumentException", e)
                } catch (e : IllegalAccessException) {
                    Logger2.error("AppMessage", "IllegalAccessException", e)
                }
            }

            // No static int field matched, so the caller gets the same fallback text as in
            // non-debug mode.
            return "code:$value"
        }

        @JvmStatic
        fun messageBundle(folder : SFolder, message : SMessage, messageList : List<SMessage>, threadable : Boolean, transaction : ((bundle : Bundle) -> Unit)) {
            // Each message is wrapped in a ReadMailItemInfo, keeping the list order.
            val messageIds = messageList.map { ReadMailItemInfo(it) }

            transactMessage(folder, message, messageIds.toTypedArray(), threadable, transaction)
        }

        @JvmStatic
        fun transactMessage(folder : SFolder, message : SMessage, messageIds : Array<ReadMailItemInfo>, threadable : Boolean, transaction : ((bundle : Bundle) -> Unit)) {
            val args = Bundle()
            // Daum sent notification
            if (message is DaumSentNotiMessage) {

                args.putSerializable("folder", folder)
                args.putLong("uid", message.getUid())
                args.putString("mid", message.mailId)
                args.putString("toAddr", message.toAddr)
                args.putString("id", message.msgId)
                args.putChar("checkCode", message.checkCode)
                args.putBoolean("cancelable", message.isCancelable)
                args.putBoolean("enabledThread", false)
            } else {
                args.putSerializable("folder", folder)
                args.putLong("messageId", message.id)
                // JVM arrays are covariant, so the cast passes the same array object without
                // copying it.
                args.putParcelableArray("messageIds", messageIds as Array<Parcelable>)
                args.putBoolean("enabledThread", threadable)
            }
            // The callback receives the finished Bundle synchronously, exactly once.
            transaction.invoke(args)
        }

        @JvmStatic
        val isQOrLater : Boolean get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

        @JvmStatic
        fun <K, V> buildLinkedMap(vararg pairs : Pair<K, V>) : LinkedHashMap<K, V> = LinkedHashMap<K, V>().apply { for ((k, v) in pairs) { put(k, v) } }
    }
}
