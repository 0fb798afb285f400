/*
 * Collects static helpers for the mail app, all reached through the companion object as JVM
 * statics: certificate pin hashing, blocking sign-in refresh and network checks, address-book
 * updates, attachment naming, request body building, intent and URL builders, and a binary trie
 * encoder. An instance of the class also serves as a Glide bitmap pool that keeps nothing, a cache
 * key updater that adds nothing, and a list converter that returns its input. isNetworkAvailable
 * sits under the other network helpers: isWifiConnected, confirmMobileData, ensureNetwork and
 * blockingCheck all call it. fetchLoginAccount and blockingCheck wait on RxJava Singles, so they
 * stall the calling thread for as long as they wait.
 */
package mail.util

import app.notify2.MailNotifier
import android.widget.Toast
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import account.login.toKakaoPhase
import app.address.AddressManager
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.webkit.MimeTypeMap
import androidx.cardview.widget.CardView
import com.bumptech.glide.load.Option
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import app.dialog3.ResultClickListener
import app.download.AttachmentDownloader
import app.folder.FunctionAdapter
import app.folder.MultiPredicate
import app.folder.ResultCode
import app.read2.SentNotiReadModel
import app.services.StartupTasks
import app.ui.Logger2
import account.AccountManager2
import app.view.animation.getConnectivityManager
import app.view.animation.maskEmail
import com.kakao.sdk.partner.model.KakaoPhase
import dialog.showOkCancelDialogWithDefaults
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.cert.X509Certificate
import java.text.BreakIterator
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.ceil
import listener.ListConverter
import login.LoginInterface
import mail.address.AddressSource
import mail.login.MailLoginSdk
import mail.security.SecurityType
import mail.sync4.MailHelper
import mail.widget.ActionDispatchHolder
import app.error2.NoNetworkException
import net.daum.android.mail.R
import net.daum.android.mail.addressbook.model.DaumAddressItem
import net.daum.android.mail.addressbook.model.RecentAddressItem
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.daum.DaumSentNotiMessage
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.list.BaseMessageListFragment
import net.daum.mf.login.model.MailLoginAccount
import net.daum.mf.login.ui.browser.BrowserActivity
import io.reactivex.schedulers.Schedulers
import io.reactivex.Single

/**
 * The interface methods below hold no state. With a maximum size of 0, the pool caches nothing,
 * and every get or getDirty allocates a fresh bitmap.
 */
open class MailUtils : Option.CacheKeyUpdater<Any?>, BitmapPool, ListConverter {

    constructor()

    /**
     * Locks on this instance, so two calls on the same MailUtils never run the join at the same
     * time. Cookies are joined with a bare ";" and no space, so "a=1" and "b=2" give "a=1;b=2".
     */
    @Synchronized
    fun buildCookieHeader(mailLoginAccount: MailLoginAccount): String {
        return TextUtils.join(";", MailLoginSdk.getCookies(mailLoginAccount))
    }

    override fun getMaxSize(): Long = 0L

    override fun setSizeMultiplier(sizeMultiplier: Float) {}

    /**
     * Nothing is pooled, so a returned bitmap is recycled at once and must not be drawn again by
     * the caller.
     */
    override fun put(bitmap: Bitmap) {
        bitmap.recycle()
    }

    override fun get(width: Int, height: Int, config: Bitmap.Config): Bitmap {
        return Bitmap.createBitmap(width, height, config)
    }

    /**
     * Writes nothing into the digest, so the option's value never changes a Glide cache key.
     */
    override fun update(bytes: ByteArray, value: Any, digest: MessageDigest) {}

    override fun getDirty(width: Int, height: Int, config: Bitmap.Config): Bitmap {
        return Bitmap.createBitmap(width, height, config)
    }

    /**
     * Returns the same list object, not a copy.
     */
    override fun convert(list: List<Any?>): List<Any?> {
        return list
    }

    override fun trimMemory(level: Int) {}

    override fun clearMemory() {}

    companion object {
        /**
         * The prefix OkHttp's CertificatePinner expects in front of a base64 SHA-256 pin.
         */
        private const val DIGEST_PREFIX = "sha256/"

        /**
         * Hashes the DER-encoded public key, not the whole certificate, so a renewed certificate
         * with the same key keeps the same pin.
         */
        @JvmStatic
        @Throws(NoSuchAlgorithmException::class)
        fun sha256Pin(certificate: X509Certificate): String {
            require(certificate is X509Certificate) { "Certificate pinning requires X509 certificates" }
            val encoded = certificate.publicKey.encoded
            val length = encoded.size
            // Wraps a full-length copy of the encoded key bytes; the digest below reads all of
            // them.
            val byteString = okio.ByteString.of(*encoded.copyOfRange(0, length))
            val digest = MessageDigest.getInstance("SHA-256")
            digest.update(byteString.toByteArray(), 0, byteString.size)
            val digestBytes = digest.digest()
            return DIGEST_PREFIX + okio.ByteString.of(*digestBytes).base64()
        }

        /**
         * !blocking
         */
        @JvmStatic
        fun fetchLoginAccount(loginAccount: MailLoginAccount): MailLoginAccount {
            // Blocks the caller until StartupTasks.primaryTask yields a result, with a 5-second
            // limit.
            // The sign-in SDK refreshes the account; its answer (or failure) ends the wait.
            val result = Single.create<MailLoginAccount> { emitter ->
                MailLoginSdk.refreshAccounts(
                    listOf(loginAccount),
                    { _, refreshed -> emitter.onSuccess(refreshed) },
                    { _, error -> emitter.tryOnError(error) },
                    {}
                )
            }
                .subscribeOn(StartupTasks.primaryTask)
                .timeout(5L, TimeUnit.SECONDS)
                .blockingGet()
            // blockingGet rethrows the SDK's error, or a TimeoutException after 5 seconds. The
            // completion callback does nothing, so a refresh that finishes without success ends
            // only by the timeout.
            return result as MailLoginAccount
        }

        /**
         * Returns true as soon as one attempt sees a usable network. Retries resubscribe
         * immediately, with no delay between attempts.
         */
        @JvmStatic
        fun blockingCheck(time: Long): Boolean {
            var result: Boolean? = null
            try {
                // The network check: no network is an error, which is retried up to time times.
                result = Single.create<Boolean> { emitter ->
                    if (isNetworkAvailable(app.mail.util.MailUtils.getApplicationInstance().applicationContext)) {
                        emitter.onSuccess(true)
                    } else {
                        emitter.onError(NoNetworkException("network not available"))
                    }
                }
                    .retry(time, FunctionAdapter(11, MultiPredicate.alwaysTruePredicate))
                    .blockingGet()
            } catch (ignore: Throwable) {
            }
            // When every attempt fails, the final error is swallowed above, so result stays null
            // and the method answers false instead of throwing.
            return result ?: false
        }

        /**
         * Only the email shown in the log is masked.
         */
        @JvmStatic
        fun addRecentAddress(account: Account, name: String, email: String) {
            val maskedEmail = email.maskEmail()
            val accountEmail = account.email
            Logger2.printLog(Log.INFO, "AddressUseCase", "[send] add address to recent (" + name + " <" + maskedEmail + ">) from " + accountEmail)
            val manager = AddressManager.instance
            val type = AddressSource.RECENT_ADDRESS
            // The entry gets id 0 and is stamped with the current time in epoch milliseconds.
            val item = RecentAddressItem(account.id, 0L, name, email, regDate = Date().time)
            manager.addAddresses(type, listOf(item))
        }

        /**
         * Only accounts with isDaum set are handled; for any other account the call does nothing.
         */
        @JvmStatic
        fun addContactAddress(account: Account, name: String, email: String) {
            if (account.isDaum) {
                val manager = AddressManager.instance
                val type = AddressSource.DAUM_ADDRESS
                val accountId = account.id
                val cache = manager.sources[type]
                // Adds the address if no cache exists for this source yet. When a cache exists, an
                // address it already holds for this account is skipped, so repeated sends add no
                // duplicates.
                if (cache == null || !cache.hasItem(accountId, email)) {
                    val maskedEmail = email.maskEmail()
                    Logger2.printLog(Log.INFO, "AddressUseCase", "[send] add address to Mail-Contact: (" + name + " <" + maskedEmail + ">)")
                    AddressManager.instance.addAddresses(type, listOf(DaumAddressItem(account, name, email)))
                }
            }
        }

        /**
         * Adds an extension only when the name has none. For example, "report" with
         * "application/pdf" becomes "report.pdf".
         */
        @JvmStatic
        fun appendExtension(filename: String, mimeType: String?): String {
            var filename = filename
            // Index 0 counts as no extension, so ".profile" also gets one, while "a.b" is left as
            // it is. If the lookup yields null or empty, the name is returned unchanged.
            if (filename.indexOf(".") <= 0) {
                val extensionFromMimeType = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
                if (!extensionFromMimeType.isNullOrEmpty()) {
                    filename = filename + "." + extensionFromMimeType
                }
            }
            return filename
        }

        /**
         * Encodes keys[start_index until end_index] as a trie of 4-byte big-endian ints appended
         * to result. Positions are counted in words from the start of the whole stream, and base
         * is the word position where result itself begins. A child slot holds either a leaf value
         * or the child's position negated. For example, keys "ab" and "ac" with values 5 and 6 at
         * depth 0 give a chain node [-1, -1, 97, -(base+4)] followed by a branch node [2, -1, 98,
         * 99, 5, 6].
         */
        @JvmStatic
        fun create_trie(base: Long, result: okio.Buffer, depth: Int, keys: List<okio.ByteString>, start_index: Int, end_index: Int, values: List<Int>) {
            // The range must hold at least one key, and every key must be at least depth bytes
            // long.
            require(start_index < end_index)

            for (i in start_index until end_index) {
                require(keys[i].size >= depth)
            }

            // If the key size is equal to the given depth, it should be processed first
            // in a sorted order.
            var start = start_index
            var first = keys[start]
            val last = keys[end_index - 1]
            var item = -1

            // A key that ends exactly at this depth becomes the node's item (it is -1 otherwise)
            // and is dropped from the range. Such a key must come first in the range, and at least
            // one key must follow it.
            if (depth == first.size) {
                item = values[start]
                first = keys[++start]
            }

            // When the first and last keys share the byte at depth, the whole range shares it. The
            // node then becomes a chain whose header stores the shared run length, negated.
            if (first[depth] == last[depth]) {
                val min_key_size = minOf(first.size, last.size)
                var common_size = 0
                for (i in depth until min_key_size) {
                    if (first[i] != last[i]) break
                    common_size++
                }

                // Position just past this node: base plus result.size / 4, plus 2 header words,
                // common_size byte words and one child slot. For example, base 10, result.c 8 and
                // common_size 3 give 10 + 2 + 2 + 3 + 1 = 18.
                val stream_pos = result.size / 4 + base + 2 + common_size + 1
                result.writeInt(-common_size)
                result.writeInt(item)

                for (i in depth until depth + common_size) {
                    result.writeInt((keys[start][i].toInt() and 0xff))
                }

                // With a single key left, that key must end right after the shared run, and its
                // value is written in place of a child pointer.
                if (start + 1 == end_index) {
                    if (depth + common_size != keys[start].size) throw IllegalStateException("Check failed.")
                    result.writeInt(values[start])
                } else {
                    val sub = okio.Buffer()
                    // The child's position is reserved before the recursion, and its words are
                    // appended after this node's slot.
                    result.writeInt(((sub.size / 4 + stream_pos).toInt() * -1))
                    create_trie(stream_pos, sub, depth + common_size, keys, start, end_index, values)
                    result.writeAll(sub)
                }
            } else {
                // Find out how many kinds of the next byte, so the offsets are already known
                // before writing.
                var next_size = 1

                // Counts the distinct bytes at depth. This assumes keys sharing a byte are next to
                // each other; a byte that appears in two separate runs would be counted twice.
                for (i in start + 1 until end_index) {
                    if (keys[i - 1][depth] != keys[i][depth]) {
                        next_size++
                    }
                }

                // A branch node takes 2 header words plus one label word and one child slot for
                // each distinct byte. With next_size 3, the children start at base + result.size / 4
                // + 8.
                val stream_pos = result.size / 4 + base + 2 + next_size * 2
                result.writeInt(next_size)
                result.writeInt(item)

                // Writes one label per distinct byte, in key order. The child slots below follow
                // the same order.
                for (i in start until end_index) {
                    if (i == start || keys[i][depth] != keys[i - 1][depth]) {
                        result.writeInt((keys[i][depth].toInt() and 0xff))
                    }
                }

                val sub = okio.Buffer()

                var i = start
                while (i < end_index) {
                    val c = keys[i][depth]
                    var e = end_index

                    for (j in i + 1 until end_index) {
                        if (c != keys[j][depth]) {
                            e = j
                            break
                        }
                    }

                    // A group of one key that ends after this byte stores its value directly. Any
                    // other group gets a sub-trie one byte deeper, stacked in sub at the next free
                    // position.
                    if (i + 1 == e && depth + 1 == keys[i].size) {
                        result.writeInt(values[i])
                    } else {
                        result.writeInt(((sub.size / 4 + stream_pos).toInt() * -1))
                        create_trie(stream_pos, sub, depth + 1, keys, i, e, values)
                    }
                    i = e
                }

                // All sub-tries are appended only after the slots, which matches the stream_pos
                // computed before the header was written.
                result.writeAll(sub)
            }
        }

        /**
         * 네트워크가 없으면 NO_NETWORK, 모바일 데이터가 아니면 SUCCESS를 전달하고, 그 외에는 다운로드 확인 다이얼로그를 띄운다.
         */
        @JvmStatic
        fun confirmMobileData(context: Context, callback: (ResultCode) -> Unit) {
            if (!isNetworkAvailable(context)) {
                callback.invoke(ResultCode.NO_NETWORK)
            } else if (!isWifiConnected(context)) {
                callback.invoke(ResultCode.SUCCESS)
            } else {
                // Reached only when a dialog is needed, and the cast throws ClassCastException if
                // the context is not an Activity. On this path the callback goes to the dialog
                // listener and is not invoked before the method returns.
                val activity = context as Activity
                val title = context.getString(R.string.read_attachment_mobile_data_title)
                showOkCancelDialogWithDefaults(
                    activity,
                    title,
                    context.getString(R.string.read_attachment_mobile_data_message_download) + "\n" + context.getString(R.string.read_attachment_download_message),
                    callback = ResultClickListener(1, callback as (Any) -> Unit)
                )
            }
        }

        // Wi-Fi/이더넷이거나 종량제가 아닌 VPN이면 false, 그 외 연결(모바일 데이터 등)이면 true.
        @JvmStatic
        fun isWifiConnected(context: Context?): Boolean {
            // No usable network gives false, so confirmMobileData takes its NO_NETWORK branch
            // before asking this method.
            if (!isNetworkAvailable(context)) return false

            val c = context?.getConnectivityManager()
            // Transport 1 is NetworkCapabilities.TRANSPORT_WIFI.
            val transports = listOf(1, NetworkCapabilities.TRANSPORT_ETHERNET)
            if (c != null) {
                val cap = c.getNetworkCapabilities(c.activeNetwork)
                if (cap != null) {
                    Logger2.printLog(Log.VERBOSE, "NetworkUtils", "isWifiConnected network capability:$cap - ${c.isActiveNetworkMetered}")
                    if (transports.any { cap.hasTransport(it) }) {
                        return false
                    }
                    // A VPN counts like Wi-Fi only while the active network is not metered; a
                    // metered VPN falls through to true.
                    if (cap.hasTransport(NetworkCapabilities.TRANSPORT_VPN) && !c.isActiveNetworkMetered) {
                        return false
                    }
                }
            }

            return true
        }

        /**
         * A null context, no active network, or missing capabilities all give false.
         */
        @JvmStatic
        fun isNetworkAvailable(context: Context?): Boolean {
            val c = context?.getConnectivityManager()
            val transports = listOf(0, 1, 2, 3, 4) // CELLULAR, WIFI, BLUETOOTH, ETHERNET, VPN

            val active = c?.activeNetwork
            val cap = c?.getNetworkCapabilities(active)

            // The network must carry at least one of the listed transports. A network with only
            // another transport yields false, and its capabilities are logged.
            return if (cap != null) {
                transports.any { cap.hasTransport(it) }.also {
                    if (!it)
                        Logger2.printLog(Log.INFO, "NetworkUtils", "network disallowed capability:$cap")
                }
            } else {
                false
            }
        }

        /**
         * On failure, an Activity gets a warning snackbar and any other context gets a short
         * toast. In both cases the same boolean is returned.
         */
        @JvmStatic
        fun ensureNetwork(context: Context): Boolean {
            val connected = isNetworkAvailable(context)
            if (!connected) {
                if (context is Activity) {
                    ActionDispatchHolder.dispatcher.showSnackbarSimple(context, context.getString(R.string.error_network), MailNotifier.TYPE_WARN)
                } else {
                    MailHelper.createToast(context, Toast.LENGTH_SHORT, 1, context.getString(R.string.error_network)).show()
                }
            }
            return connected
        }

        /**
         * Follows OkHttp's rule for string bodies. A declared charset is kept and used for
         * encoding. Otherwise "; charset=utf-8" is added and UTF-8 is used, so "text/plain"
         * becomes "text/plain; charset=utf-8". A null type gives UTF-8 bytes with no content type.
         */
        @JvmStatic
        fun createBody(content: String, contentType: okhttp3.MediaType?): okhttp3.RequestBody {
            var charset: Charset = Charsets.UTF_8
            var mediaType = contentType
            if (mediaType != null) {
                val resolvedCharset = mediaType.charset(null)
                // toMediaTypeOrNull can return null, in which case the body is built without a
                // media type.
                if (resolvedCharset == null) {
                    mediaType = "$mediaType; charset=utf-8".toMediaTypeOrNull()
                } else {
                    charset = resolvedCharset
                }
            }
            val buffer = okio.Buffer()
            buffer.writeString(content, 0, content.length, charset)
            // The string is encoded into the buffer first, and the bytes are then read back as one
            // ByteString for the body.
            return buffer.readByteString().toRequestBody(mediaType)
        }

        @JvmStatic
        fun buildTokenLoginUrl(url: String): String {
            val domain = when (LoginInterface.loginHelper.phase.toKakaoPhase()) {
                KakaoPhase.PRODUCTION -> ""
                KakaoPhase.CBT -> "beta-"
                KakaoPhase.SANDBOX -> "sandbox-"
                else -> "alpha-"
            }
            // The phase picks the host prefix: production uses none, and any phase not listed
            // falls back to "alpha-". Uri.encode escapes the target, so its own "?" and "&" stay
            // inside the continue parameter.
            return "https://${domain}accounts.login.example/weblogin/token_login" + "?token_type=api&continue=" + Uri.encode(url)
        }

        /**
         * A plain, case-sensitive substring test, so a marker counts anywhere in the string.
         */
        @JvmStatic
        fun isBigFileUrl(url: String): Boolean {
            return url.contains("attach.mail.example/bigfile") || url.contains("beta-files.mail.example/bigfile") || url.contains("attach.mail2.example/bigfile")
        }

        /**
         * The downloader is created on first access and shared on every later call.
         */
        @JvmStatic
        fun getDefaultInstance(): AttachmentDownloader {
            return AttachmentDownloader.instanceLazy.value
        }

        @JvmStatic
        fun getSentNotiMessage(message: SMessage): DaumSentNotiMessage? {
            // The cache key is the account id and mail id joined by "_", so account 7 and mail
            // "abc" give "7_abc".
            return SentNotiReadModel.sentMessageCache[message.accountId.toString() + "_" + message.mailId]
        }

        /**
         * Uses android.util.Log levels. 3 (DEBUG) logs through Log.d and 2 (VERBOSE) through
         * Log.v; any other level throws IllegalArgumentException.
         */
        @JvmStatic
        fun pagingLog(level: Int, message: String) {
            if (level == 3) {
                Log.d("Paging", message)
            } else {
                if (level != 2) {
                    throw IllegalArgumentException("debug level " + level + " is requested but Paging only supports default logging for level 2 (DEBUG) or level 3 (VERBOSE)")
                }
                Log.v("Paging", message)
            }
        }

        @JvmStatic
        fun newMessageListFragment(folder: SFolder): BaseMessageListFragment {
            // An unknown account id gives a null account, and the log line then shows "null".
            val account = AccountManager2.instance.getAccountById(folder.accountId)
            val email = account?.email
            val maskedEmail = email?.maskEmail()
            Logger2.printLog(Log.VERBOSE, "BaseMessageListFragment", "[BaseMessageListFragment] newInstance " + maskedEmail + "/" + folder.folderId)
            val fragment = BaseMessageListFragment()
            // Reuses any existing arguments bundle, and the folder travels under "key_folder", so
            // SFolder must be serializable.
            val arguments = fragment.arguments ?: Bundle()
            arguments.putSerializable("key_folder", folder)
            fragment.arguments = arguments
            return fragment
        }

        @JvmStatic
        fun createBrowserIntent(context: Context, url: String): Intent {
            // An explicit intent for the in-app browser with the page under the "url" extra. The
            // caller must start it.
            val intent = Intent(context, BrowserActivity::class.java)
            intent.putExtra("url", url)
            return intent
        }

        /**
         * Matching is exact and case-sensitive, so "SSL", null or any unknown string all map to
         * NORMAL.
         */
        @JvmStatic
        fun parseSecurityType(value: String?): SecurityType {
            return when (value) {
                "ssl" -> SecurityType.SSL
                "tls" -> SecurityType.TLS
                "oauth2" -> SecurityType.OAUTH2
                else -> SecurityType.NORMAL
            }
        }
    }
}
