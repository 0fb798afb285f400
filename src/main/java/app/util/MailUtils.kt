/*
 * Collects static helpers, exposed to Java through @JvmStatic, for sticker storage, notifications,
 * drawable loading, byte and hex conversion, mail model mapping, HTML node walking, component
 * dependency checking and thin coroutine, Flow and RxJava wrappers. Little state is shared:
 * notificationManager caches the system service for notifyNotification and cancelNotification, and
 * useAppCompatResources lets getDrawableCompat stop trying the AppCompat path after a class is
 * found missing. Sticker packages live in the PACKAGE table, which saveStickerPackage writes and
 * loadStickerPackages and isStickerTableEmpty read. Type 2 packs take their stickers from
 * RecentStickerDao. readFully fills a growing series of buffers and hands them to combineBuffers,
 * and hexToBytes and bytesToHex convert in opposite directions.
 */
package app.util

import android.util.Log
import android.app.Notification
import android.app.NotificationManager
import android.content.ContentValues
import android.content.Context
import android.content.res.Resources
import android.database.sqlite.SQLiteConstraintException
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.Window
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.view.ContextThemeWrapper
import androidx.compose.material.FloatingActionButtonDefaults
import androidx.compose.material.FloatingActionButtonElevation
import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.autoSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.unit.dp
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.KeyEventDispatcher
import androidx.lifecycle.LifecycleCoroutineScope
import com.google.firebase.components.Component
import com.google.firebase.components.DependencyCycleException
import com.google.firebase.components.Qualified
import app.folder.DateFormats
import app.folder.TimeZoneRefresher
import kotlinx.coroutines.flow.onEach
import folderlookup.FolderLookup
import io.reactivex.Scheduler
import io.reactivex.exceptions.CompositeException
import io.reactivex.exceptions.MissingBackpressureException
import io.reactivex.exceptions.OnErrorNotImplementedException
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.internal.functions.ObjectHelper
import io.reactivex.internal.util.ExceptionHelper
import java.io.IOException
import java.io.InputStream
import java.util.ArrayDeque
import java.util.Arrays
import java.util.Collections
import java.util.Date
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import app.ui.Logger2
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R
import net.daum.android.mail.command.cinnamon.model.mail.CinnamonAddress
import net.daum.android.mail.command.cinnamon.model.mail.CinnamonMail
import net.daum.android.mail.command.cinnamon.model.mail.CinnamonMailCommonBody
import net.daum.android.mail.command.cinnamon.model.sticker.StickerPackageItem
import net.daum.android.mail.command.cinnamon.model.sticker.StickerItem
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.base.SFolder
import content.CountedItem
import content.ItemsProvider
import content.Selectable
import notification2.BaseNotification
import org.jsoup.helper.Validate
import org.jsoup.nodes.Node
import org.jsoup.select.NodeVisitor
import app.account.command.CinnamonSettingsSync
import sticker.RecentStickerDao
import sticker.StickerDao
import sticker.StickerDatabaseHelper
import app.resource.ResourceNotFoundException
import app.sticker.StickerConfig
import app.sticker.StickerManager

object MailUtils {
    /**
     * Set just before the app starts a login flow of its own (LoginInterface.startLogin*), while
     * that login screen is in front.
     */
    @JvmField
    var pendingFlag: Boolean = false

    @JvmField
    var isEnabled: Boolean = false

    @JvmField
    var isInitialized: Boolean = false

    @JvmField
    var isRegistered: Boolean = false

    @JvmField
    var names: Array<String>? = null

    /**
     * getNotificationManager fills this on first use and reuses it afterwards. Assigning null
     * makes the next call look the service up again.
     */
    @JvmField
    var notificationManager: NotificationManager? = null

    @Volatile
    @JvmField
    var useAppCompatResources: Boolean = true

    /* ==================== createRecentStickerPack ==================== */
    @JvmStatic
    fun createRecentStickerPack(context: Context): StickerPackageItem {
        // The arguments are id, pack, revision, icon and type, in the order loadStickerPackages
        // reads the columns. Type 2 is the value that makes loadStickerPackages read from
        // RecentStickerDao, and id -1 does not come from a table row.
        val item = StickerPackageItem(-1, "RECENT", 0, "", 2)
        // The sticker list is read before the icon check, so this query runs even when the method
        // ends by throwing.
        item.stickerList = RecentStickerDao.INSTANCE.getStickersByPack(context, item.pack) as List<StickerItem>
        val emptyIconResId = (StickerManager.getInstance().target as StickerConfig).menuIcon
        // Only a positive resource id is accepted. Zero or a negative value throws
        // ResourceNotFoundException rather than returning a pack without an icon.
        if (emptyIconResId > 0) {
            item.icon = "drawable://$emptyIconResId"
            return item
        }
        throw ResourceNotFoundException()
    }

    /* ==================== hexToBytes ==================== */
    @JvmStatic
    fun hexToBytes(value: String?): ByteArray? {
        // Expects an even-length string of hex digits in either case. Null passes through as null.
        if (value == null) {
            return null
        }
        val length: Int = value.length
        // Two characters make one byte, so "1aFF" gives a 2-byte array.
        val result = ByteArray(length / 2)
        var index = 0
        while (index < length) {
            // Lowercasing lets "A" to "F" match the lowercase table. The first digit of each pair
            // is the high nibble.
            val digit: Int = "0123456789abcdef".indexOf(Character.toLowerCase(value[index]))
            val digit2: Int = "0123456789abcdef".indexOf(Character.toLowerCase(value[index + 1]))
            // index shr 1 maps a character pair to its byte, so characters 2 and 3 fill byte 1.
            // Example: "1a" gives 1 shl 4 or 10 = 26, which is 0x1a.
            result[index shr 1] = ((digit shl 4) or digit2).toByte()
            index += 2
        }
        return result
    }

    /* ==================== isJobActive ==================== */
    @JvmStatic
    fun isJobActive(coroutineContext: CoroutineContext): Boolean {
        // A context without a Job counts as active, so code running outside any job is never
        // treated as cancelled here.
        val job = coroutineContext[Job]
        return job?.isActive ?: true
    }

    /* ==================== isStickerTableEmpty ==================== */
    @JvmStatic
    fun isStickerTableEmpty(context: Context): Boolean {
        // Counts the rows of the PACKAGE table that saveStickerPackage fills.
        val cursor = StickerDatabaseHelper.getInstance(context).readableDatabase
            .rawQuery("select count(*) from PACKAGE", null)
        val count = cursor?.use {
            // A null cursor or one with no row counts as zero rows, so both cases report the table
            // as empty.
            if (it.count == 0 || !it.moveToFirst()) 0L else it.getLong(0)
        } ?: 0L
        return count == 0L
    }

    /* ==================== launchInScope ==================== */
    @JvmStatic
    fun launchInScope(
        scope: CoroutineScope,
        context: CoroutineContext = EmptyCoroutineContext,
        start: CoroutineStart = CoroutineStart.DEFAULT,
        block: suspend CoroutineScope.() -> Unit
    ): Job {
        // Forwards to CoroutineScope.launch so Java callers get the Kotlin defaults: no extra
        // context elements and immediate scheduling.
        return scope.launch(context, start, block)
    }

    /* ==================== launchCollect ==================== */
    @JvmStatic
    fun launchCollect(flow: Flow<*>, scope: LifecycleCoroutineScope) {
        // Collects only for the flow's side effects, such as those added with operatorFlow. Values
        // are discarded, and collection stops when the lifecycle scope is cancelled.
        launchInScope(scope) { flow.collect() }
    }

    /* ==================== loadDrawableWithAppCompat ==================== */
    @JvmStatic
    fun loadDrawableWithAppCompat(context: Context, id: Int, theme: Resources.Theme?): Drawable? {
        var resourceContext = context
        // Without a theme the given context is used unchanged.
        if (theme != null) {
            val wrapper = ContextThemeWrapper(context, theme)
            // The override configuration must be applied before the wrapper's resources are first
            // touched, or AppCompat's ContextThemeWrapper throws IllegalStateException.
            // getDrawableCompat catches that exception.
            wrapper.applyOverrideConfiguration(theme.resources.configuration)
            resourceContext = wrapper
        }
        return AppCompatResources.getDrawable(resourceContext, id)
    }

    /* ==================== createNotification ==================== */
    @JvmStatic
    @JvmOverloads
    fun createNotification(
        item: BaseNotification,
        isOngoing: Boolean = false,
        useDefaultChannel: Boolean = false,
        timeoutAfterMs: Long = 0L
    ): Notification {
        // Built from the application context, so it does not depend on any activity being alive.
        val applicationContext = MailApplication.getInstance().applicationContext
        // Debug-only trace of the values the notification is built from. It has no effect on the
        // result.
        if (MailApplication.debugForceLog) {
            val simpleName = item.javaClass.simpleName
            val id: Any = item.account?.id ?: "nil"
            val title = item.getDescription()
            val text = item.getSubtitle()
            val priority = item.getPriority()
            val channelId = item.getChannelId()
            val isAction = item is ItemsProvider
            val groupName = (item as? Selectable)?.label ?: "none"
            val isRepresent = (item as? Selectable)?.isEnabled ?: false
            val sound = item.getSound()
            Logger2.printLog(
                Log.VERBOSE, "MailNotification",
                "[notification] create $simpleName id=$id title=$title text=$text pri=$priority channel=$channelId" +
                    " isAction=$isAction groupName=$groupName isRepresent=$isRepresent sound=$sound"
            )
        }
        // The description is the content title, the subtitle the content text and the title the
        // ticker (see BaseNotification).
        val builder = NotificationCompat.Builder(applicationContext, item.getChannelId())
        builder.setContentTitle(item.getDescription())
        builder.setContentText(item.getSubtitle())
        val subText = item.getSubText()
        if (subText != null) {
            builder.setSubText(subText)
        }
        // A null title becomes an empty ticker instead of being skipped.
        builder.setTicker(item.getTitle() ?: "")
        val largeIcon = item.getLargeIcon()
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon)
        }
        builder.setSmallIcon(R.drawable.ic_noti_small)
        builder.setStyle(item.getTarget())
        builder.setWhen(item.getWhen())
        // getDefaults() fills the badge number, not the builder's defaults flags.
        builder.setNumber(item.getDefaults())
        val contentIntent = item.getContentIntent()
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent)
        }
        val deleteIntent = item.getDeleteIntent()
        if (deleteIntent != null) {
            builder.setDeleteIntent(deleteIntent)
        }
        if (item is CountedItem) {
            val progress = item.count
            // A negative count means no progress bar. Otherwise the bar runs to 100, and 0 or 100
            // makes it indeterminate. A count of 40 shows 40 percent, while 0 or 100 shows an
            // animated bar.
            if (progress >= 0) {
                val indeterminate = progress == 0 || progress == 100
                builder.setProgress(100, progress, indeterminate)
            }
        }
        if (item is ItemsProvider) {
            for (action in item.items) {
                // Each item is cast to NotificationCompat.Action, and an item of another type
                // throws ClassCastException here.
                builder.addAction(action as NotificationCompat.Action)
            }
        }
        if (item is Selectable) {
            // An enabled Selectable becomes the summary of its group. An empty label leaves the
            // notification ungrouped.
            if (item.isEnabled) {
                builder.setGroupSummary(true)
            }
            if (item.label.length > 0) {
                builder.setGroup(item.label)
            }
        }
        builder.setColor(ResourcesCompat.getColor(applicationContext.resources, R.color.mail_noti_color_blue, null))
        // Overrides the channel passed to the builder constructor. With the flag set, the item's
        // own channel is ignored.
        if (useDefaultChannel) {
            builder.setChannelId("default_channel_id")
        } else {
            builder.setChannelId(item.getChannelId())
        }
        builder.setOngoing(isOngoing)
        // Ongoing notifications stay after being tapped, and all others dismiss themselves on tap.
        if (!isOngoing) {
            builder.setAutoCancel(true)
        }
        // The default 0 matches the builder's own default, so no timeout is set unless the caller
        // passes one.
        builder.setTimeoutAfter(timeoutAfterMs)
        return builder.build()
    }

    /* ==================== notifyNotification ==================== */
    @JvmStatic
    fun notifyNotification(id: Int, notification: Notification?) {
        if (MailApplication.debugForceLog) {
            Logger2.printLog(Log.VERBOSE, "MailNotification", "[notification] notify $id")
        }
        // A null notification is logged as a warning and nothing is posted, so callers may pass a
        // failed build result directly.
        if (notification != null) {
            getNotificationManager().notify(id, notification)
        } else {
            Logger2.printLog(Log.WARN, "MailNotification", "[notification] notify fail notification is null $id")
        }
    }

    /* ==================== operatorFlow ==================== */
    @JvmStatic
    fun <T> operatorFlow(action: suspend (T) -> Unit, flow: Flow<T>): Flow<T> {
        // The action comes first in the parameter list so Java callers can pass a lambda before
        // the flow. It runs for each value before that value reaches the downstream collector.
        return flow.onEach(action)
    }

    /* ==================== reportUncaughtError ==================== */
    @JvmStatic
    fun reportUncaughtError(error: Throwable?) {
        var e = error
        // A null error becomes a NullPointerException with an explanatory message, so the handler
        // always receives a throwable.
        if (e == null) {
            e = NullPointerException("onError called with null. Null values are generally not allowed in 2.x operators and sources.")
        } else if (!(e is OnErrorNotImplementedException || e is MissingBackpressureException ||
                e is IllegalStateException || e is NullPointerException ||
                e is IllegalArgumentException || e is CompositeException)
        ) {
            // Only the listed kinds are reported unchanged. Any other error, such as an
            // IOException, reaches the handler wrapped in UndeliverableException with the original
            // as its cause.
            e = UndeliverableException(e)
        }
        e.printStackTrace()
        val thread = Thread.currentThread()
        // The error is handed to the current thread's handler instead of being thrown, so this
        // call returns normally if the handler does.
        thread.uncaughtExceptionHandler.uncaughtException(thread, e)
    }

    /* ==================== rememberSaveableValue ==================== */
    @JvmStatic
    @Composable
    fun <T : Any> rememberSaveableValue(
        vararg inputs: Any?,
        saver: Saver<T, out Any> = autoSaver(),
        init: () -> T
    ): T {
        // Delegates to rememberSaveable. The value survives recomposition and saved-state
        // restoration, and init recreates it when any of inputs changes.
        return rememberSaveable(*inputs, saver = saver, init = init)
    }

    /* ==================== blockingRun ==================== */
    @JvmStatic
    @Throws(InterruptedException::class)
    fun <T> blockingRun(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T {
        // Blocks the calling thread until block and all its children finish. An interrupt of that
        // thread surfaces as InterruptedException.
        return runBlocking(context, block)
    }

    /* ==================== blockingRunDefault ==================== */
    @JvmStatic
    @Throws(InterruptedException::class)
    fun <T> blockingRunDefault(block: suspend CoroutineScope.() -> T): T {
        // Runs with no extra context, so runBlocking's own event loop on the calling thread
        // executes the block.
        return blockingRun(EmptyCoroutineContext, block)
    }

    /* ==================== saveStickerPackage ==================== */
    @JvmStatic
    fun saveStickerPackage(context: Context, item: StickerPackageItem) {
        // Inserts or updates one package row keyed by pack, the row that loadStickerPackages later
        // reads.
        val writableDatabase = StickerDatabaseHelper.getInstance(context).writableDatabase
        val values = ContentValues()
        values.put("pack", item.pack)
        values.put("revision", item.revision)
        values.put("icon", item.icon)
        values.put("type", item.type)
        try {
            // insertOrThrow makes a constraint violation raise an exception, which selects the
            // update path. Any constraint violation ends in the update, not only a duplicate pack.
            writableDatabase.insertOrThrow("PACKAGE", null, values)
        } catch (e: SQLiteConstraintException) {
            // the package already exists
            writableDatabase.update("PACKAGE", values, "pack=?", arrayOf(item.pack))
        }
    }

    /* ==================== awaitSingle ==================== */
    @JvmStatic
    suspend fun <T> awaitSingle(flow: Flow<T>): T {
        // Completes only when the flow emits exactly one value. An empty flow throws
        // NoSuchElementException, and a second value throws IllegalArgumentException.
        return flow.single()
    }

    /* ==================== readFully ==================== */
    @JvmStatic
    @Throws(IOException::class)
    fun readFully(input: InputStream): ByteArray {
        val buffers = ArrayDeque<ByteArray>(20)
        // highestOneBit(0) is 0, so the first buffer is clamped up to 128 bytes.
        var bufferSize = Math.min(8192, Math.max(128, Integer.highestOneBit(0) * 2))
        var totalLength = 0
        // 2147483639 is the largest array size the VM reliably allows
        while (totalLength < 2147483639) {
            // Shrinks the last chunk so the total never passes the cap.
            val chunkSize = Math.min(bufferSize, 2147483639 - totalLength)
            val buffer = ByteArray(chunkSize)
            // Buffers are kept in read order, which combineBuffers relies on.
            buffers.add(buffer)
            var offset = 0
            // Each buffer is filled completely before a new one is allocated, because read may
            // return fewer bytes than asked.
            while (offset < chunkSize) {
                val read = input.read(buffer, offset, chunkSize - offset)
                if (read == -1) {
                    // At end of stream the filled buffers are joined. For a 1000-byte stream the
                    // buffers are 128, 512 and 2048 bytes, with 360 bytes in the last, and
                    // combineBuffers joins 1000 bytes from them.
                    return combineBuffers(buffers, totalLength)
                }
                offset += read
                totalLength += read
            }
            // Sizes grow 128, 512, 2048, 8192 and then double. The product is computed as a Long
            // so it cannot overflow before the clamp below.
            val grown = bufferSize.toLong() * (if (bufferSize < 4096) 4 else 2)
            bufferSize = if (grown > Int.MAX_VALUE) {
                Int.MAX_VALUE
            } else if (grown < Int.MIN_VALUE) {
                Int.MIN_VALUE
            } else {
                grown.toInt()
            }
        }
        // At the cap, one extra read decides the outcome. A further byte means the data cannot fit
        // in one array, while end of stream returns the capped total.
        if (input.read() != -1) {
            throw OutOfMemoryError("input is too large to fit in a byte array")
        }
        return combineBuffers(buffers, 2147483639)
    }

    /* ==================== bytesToHex ==================== */
    @JvmStatic
    fun bytesToHex(bytes: ByteArray?): String? {
        // Null in gives null out.
        if (bytes == null) {
            return null
        }
        // Any throwable raised inside, including a failure to allocate the char array, yields null
        // instead of propagating.
        return runCatching {
            val chars = CharArray(bytes.size * 2)
            for (i in bytes.indices) {
                val value = bytes[i].toInt()
                val position = i * 2
                // Masking with 0xff turns a negative byte into 0 to 255 before the high nibble is
                // taken, so byte -1 gives "ff" and byte 26 gives "1a". The output is always
                // lowercase, so bytesToHex(hexToBytes("1A")) is "1a".
                chars[position] = "0123456789abcdef"[(value and 0xff) ushr 4]
                chars[position + 1] = "0123456789abcdef"[value and 0xf]
            }
            String(chars)
        }.getOrNull()
    }

    /* ==================== convertCinnamonMails ==================== */
    @JvmStatic
    fun convertCinnamonMails(context: Context, account: Account, folder: SFolder, cinnamonMailCommonList: List<CinnamonMailCommonBody>): ArrayList<SMessage> {
        // One SMessage is built per body, in input order, before the final sort.
        val messages: ArrayList<SMessage> = ArrayList<SMessage>(cinnamonMailCommonList.size)
        for (mailbody in cinnamonMailCommonList) {
            val item = SMessage()
            item.mailId = mailbody.mailId
            item.setUid(mailbody.uid.toLong())
            item.subject = mailbody.subject
            var recv: Date? = mailbody.recvDate
            // A missing received date becomes 0, which sorts that message last.
            item.setReceivedDate((if (recv != null) recv.getTime() else 0L))
            item.mailStatusMask = mailbody.mailStatus()
            // bit 0x100 marks a forged sender
            item.mailStatusMask = if (mailbody.isForged) (item.mailStatusMask or 0x100L) else (item.mailStatusMask and 0x100L.inv())
            if (mailbody.from != null) {
                item.from = (mailbody.from.toString())
            }
            if (mailbody.to != null) {
                item.to = (mailbody.to.toString())
            }
            // Only a yes or no is known here, so attachmentCount is 1 or 0 rather than the real
            // number of attachments.
            item.attachmentCount = (if (mailbody.hasAttachment()) 1 else 0)
            // Header-based fields start as empty strings. updateMessageFromCinnamon is the method
            // in this object that sets them from mail headers.
            item.setMsgId((""))
            item.inReplyTo = ("")
            item.references = ("")
            item.originCode = (mailbody.originCode)
            item.whySpam = mailbody.whySpam
            item.size = mailbody.size
            item.accountId = account.id
            // Resolves each message's folder id separately. When no folder is found, folderId and
            // folder keep the values a new SMessage starts with.
            val sFolder: SFolder? = FolderLookup.findFolder(context, account, folder, mailbody.folderId)
            if (sFolder != null){
                item.folderId = sFolder.getId()
                item.folder = sFolder
            }
            messages.add(item)
        }
        // Sorts newest received first. Collections.sort is stable, so messages with equal dates
        // keep their input order.
        Collections.sort(messages) { first, second -> second.getReceivedDate().compareTo(first.getReceivedDate()) }
        return messages
    }

    /* ==================== modeName ==================== */
    @JvmStatic
    fun modeName(value: Int): String {
        // Example: 1 gives "Optional" and 5 gives "Invalid(value=5)".
        return if (isSameValue(value, 0)) "Blocking"
        else if (isSameValue(value, 1)) "Optional"
        else if (isSameValue(value, 2)) "Async"
        else "Invalid(value=$value)"
    }

    /* ==================== traverse ==================== */
    @JvmStatic
    fun traverse(visitor: NodeVisitor, root: Node) {
        // Walks root's subtree depth first without recursion, calling head when a node is entered
        // and tail when it is left. Depth is 0 at root.
        Validate.notNull(root)
        var node: Node? = root
        var depth = 0
        while (node != null) {
            // Parent, child count and next sibling are captured before head runs, because head may
            // remove or replace node and these values are the only way to continue afterwards.
            val parent: Node? = node.parentNode()
            val originalSize = if (parent != null) parent.childNodeSize() else 0
            val next: Node? = node.nextSibling()
            visitor.head(node, depth)
            // The node is detached after head. A changed child count means it was removed, and an
            // unchanged count means it was replaced.
            if (parent != null && node.parentNode() == null) {
                // the visitor removed or replaced the node
                if (originalSize != parent.childNodeSize()) {
                    // A removed node gets no tail call. The walk moves to the saved next sibling,
                    // or back up to the parent when the node was the last child.
                    if (next == null) {
                        depth--
                        node = parent
                        continue
                    }
                    node = next
                    continue
                }
                // The detached node still holds its old sibling index, which now points at the
                // replacement, so the walk continues with it.
                node = parent.childNode(node.siblingIndex())
            }
            // The walk descends into the first child before any tail call, so each tail runs after
            // all of that node's descendants.
            if (node!!.childNodeSize() > 0) {
                node = node.childNode(0)
                depth++
                continue
            }
            // Climbs while the node is a last child, calling tail on each level it leaves. The
            // depth > 0 test keeps the climb inside root.
            while (node!!.nextSibling() == null && depth > 0) {
                visitor.tail(node, depth)
                node = node.parentNode()
                depth--
            }
            visitor.tail(node, depth)
            // Stops at root so that root's own siblings are never visited.
            if (node === root) {
                break
            }
            node = node.nextSibling()
        }
    }

    /* ==================== refreshAccount ==================== */
    @JvmStatic
    fun refreshAccount(account: Account) {
        // Launched in the application-wide scope so the sync is not tied to any screen. The Job is
        // discarded, so callers cannot wait for or cancel it.
        launchInScope(MailApplication.appScope) { account.CinnamonSettingsSync() }
    }

    /* ==================== switchContext ==================== */
    @JvmStatic
    suspend fun <T> switchContext(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T {
        // Suspends until block finishes in the given context and returns its result. The caller
        // then resumes in its own context.
        return withContext(context, block)
    }

    /* ==================== createChannel ==================== */
    @JvmStatic
    fun <E> createChannel(capacity: Int = Channel.RENDEZVOUS, onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND): Channel<E> {
        // The defaults give a rendezvous channel, where each send suspends until a receiver takes
        // the element.
        return Channel(capacity, onBufferOverflow)
    }

    /* ==================== createJob ==================== */
    @JvmStatic
    fun createJob(): CompletableJob {
        // The job has no parent, so no scope cancels it, and it stays active until it is completed
        // or cancelled explicitly.
        return Job()
    }

    /* ==================== asyncInScope ==================== */
    @JvmStatic
    fun <T> asyncInScope(
        scope: CoroutineScope,
        context: CoroutineContext = EmptyCoroutineContext,
        block: suspend CoroutineScope.() -> T
    ): Deferred<T> {
        // Uses the default start, so the block is scheduled at once. A failure surfaces from await
        // and, in a scope with an ordinary Job, also cancels that scope.
        return scope.async(context, block = block)
    }

    /* ==================== bufferFlow ==================== */
    @JvmStatic
    fun <T> bufferFlow(flow: Flow<T>, capacity: Int): Flow<T> {
        // Lets the flow run ahead of a slow collector by up to capacity values, with the upstream
        // moved to a separate coroutine.
        return flow.buffer(capacity)
    }

    /* ==================== requireScheduler ==================== */
    @JvmStatic
    fun requireScheduler(callable: Callable<Scheduler>): Scheduler {
        try {
            // A null result becomes a NullPointerException with this message, which the catch
            // below passes through wrapOrThrow.
            return ObjectHelper.requireNonNull(callable.call(), "Scheduler Callable result can't be null")
        } catch (e: Throwable) {
            // wrapOrThrow rethrows Errors, returns RuntimeExceptions unchanged for this throw and
            // wraps checked exceptions in a RuntimeException, so callers only see unchecked
            // throwables.
            throw ExceptionHelper.wrapOrThrow(e)
        }
    }

    /* ==================== cancelNotification ==================== */
    @JvmStatic
    fun cancelNotification(id: Int) {
        // -1 is treated as no notification and ignored.
        if (id != -1) {
            if (MailApplication.debugForceLog) {
                Logger2.printLog(Log.VERBOSE, "MailNotification", "[notification] cancel $id")
            }
            getNotificationManager().cancel(id)
        }
    }

    /* ==================== catchFlowException ==================== */
    /**
     * Collects [flow] into [collector] and returns the upstream exception, or null when collection completed.
     * Exceptions thrown downstream or caused by cancellation of the current job are rethrown.
     */
    @OptIn(InternalCoroutinesApi::class)
    @JvmStatic
    suspend fun <T> catchFlowException(flow: Flow<T>, collector: FlowCollector<T>): Throwable? {
        // Records the exception thrown by collector so it can be told apart from one raised by the
        // upstream flow.
        var fromDownstream: Throwable? = null
        try {
            flow.collect { value ->
                try {
                    collector.emit(value)
                } catch (e: Throwable) {
                    fromDownstream = e
                    // Rethrown so the upstream sees the failure and stops emitting.
                    throw e
                }
            }
        } catch (e: Throwable) {
            val downstreamError = fromDownstream
            // The exception that arrived here is the collector's own, so it is not an upstream
            // error.
            if (downstreamError != null && downstreamError == e) {
                throw e
            }
            val job = currentCoroutineContext()[Job]
            // Cancellation of the current job is propagated rather than reported as an upstream
            // error.
            if (job != null && job.isCancelled && job.getCancellationException() == e) {
                throw e
            }
            if (downstreamError == null) {
                // A pure upstream failure is returned instead of thrown.
                return e
            }
            // Here the upstream replaced the collector's error with its own. An upstream
            // CancellationException yields the collector's error with the cancellation suppressed,
            // and any other upstream exception is thrown with the collector's error suppressed.
            // Example: the collector throws IOException X, the upstream catches it and throws
            // IllegalStateException Y, so Y is thrown carrying X.
            if (e is CancellationException) {
                downstreamError.addSuppressed(e)
                throw downstreamError
            }
            e.addSuppressed(downstreamError)
            throw e
        }
        return null
    }

    /* ==================== collectLatestValues ==================== */
    @JvmStatic
    suspend fun <T> collectLatestValues(flow: Flow<T>, action: suspend (T) -> Unit) {
        // A new value cancels the action still running for the previous one, so only the latest
        // value's action is sure to finish.
        flow.collectLatest(action)
    }

    /* ==================== combineBuffers ==================== */
    @JvmStatic
    fun combineBuffers(buffers: ArrayDeque<ByteArray>, totalLength: Int): ByteArray {
        // Consumes the deque. The buffers must be in order and together hold at least totalLength
        // bytes.
        if (buffers.isEmpty()) {
            return ByteArray(0)
        }
        val first = buffers.remove()
        // A single buffer filled exactly is returned without copying.
        if (first.size == totalLength) {
            return first
        }
        var remaining = totalLength - first.size
        // copyOf copies the first buffer and extends it to totalLength. Each following buffer
        // fills the next gap, and the last one is copied only in part when it was not full.
        val result = Arrays.copyOf(first, totalLength)
        while (remaining > 0) {
            val buffer = buffers.remove()
            val count = Math.min(remaining, buffer.size)
            System.arraycopy(buffer, 0, result, totalLength - remaining, count)
            remaining -= count
        }
        return result
    }

    /* ==================== channelAsFlow ==================== */
    @JvmStatic
    fun <T> channelAsFlow(channel: ReceiveChannel<T>): Flow<T> {
        // The resulting flow can be collected only once and cancels the channel when collection
        // ends. A second collect throws IllegalStateException.
        return channel.consumeAsFlow()
    }

    /* ==================== resolveComponentGraph ==================== */
    /**
     * Throws [DependencyCycleException] when the direct dependencies between the components form a cycle.
     */
    @JvmStatic
    fun ArrayList<Component<*>>.resolveComponentGraph() {
        // provided interface and whether it is a set contribution, mapped to the providing components
        val index = HashMap<Pair<Qualified<*>, Boolean>, MutableSet<Component<*>>>(this.size)
        // The index is built first so that dependencies can later be resolved to their providers.
        for (component in this) {
            for (providedInterface in component.providedInterfaces) {
                val isSet = !component.isValue
                val key = Pair<Qualified<*>, Boolean>(providedInterface, isSet)
                if (!index.containsKey(key)) {
                    index[key] = HashSet()
                }
                val providers = index[key]!!
                // Set keys may collect many providers. A non-set key that already has a provider
                // throws IllegalArgumentException.
                if (providers.isNotEmpty() && !isSet) {
                    throw IllegalArgumentException(String.format("Multiple components provide %s.", providedInterface))
                }
                providers.add(component)
            }
        }
        val dependencies = HashMap<Component<*>, MutableSet<Component<*>>>()
        val dependents = HashMap<Component<*>, MutableSet<Component<*>>>()
        for (providers in index.values) {
            for (component in providers) {
                for (dependency in component.dependencies) {
                    // Only direct-injection dependencies become edges. A dependency without any
                    // provider in the index is skipped rather than reported.
                    if (dependency.isDirectInjection) {
                        val isSet = dependency.isSet
                        val dependencyProviders = index[Pair<Qualified<*>, Boolean>(dependency.getInterface(), isSet)] ?: continue
                        for (provider in dependencyProviders) {
                            // Each edge is stored in both directions, so every provider listed in
                            // dependencies also has a dependents entry for getValue below.
                            dependencies.getOrPut(component) { HashSet() }.add(provider)
                            dependents.getOrPut(provider) { HashSet() }.add(component)
                        }
                    }
                }
            }
        }
        val nodes = HashSet<Component<*>>()
        for (providers in index.values) {
            nodes.addAll(providers)
        }
        val rootNodes = HashSet<Component<*>>()
        for (node in nodes) {
            // Roots are components that nothing else depends on.
            if (dependents[node].isNullOrEmpty()) {
                rootNodes.add(node)
            }
        }
        var visitedNodes = 0
        // A root is taken out, and each of its dependencies that loses its last dependent becomes
        // a root in turn. Components on a cycle never become roots.
        while (rootNodes.isNotEmpty()) {
            val node = rootNodes.iterator().next()
            rootNodes.remove(node)
            ++visitedNodes
            for (dependency in dependencies[node].orEmpty()) {
                // The dependents sets are emptied as the walk proceeds, so they only hold
                // meaningful values inside this call.
                val remainingDependents = dependents.getValue(dependency)
                remainingDependents.remove(node)
                if (remainingDependents.isEmpty()) {
                    rootNodes.add(dependency)
                }
            }
        }
        // Compares the number of components freed against the size of the list.
        if (visitedNodes == this.size) {
            return
        }
        val componentsInCycle = ArrayList<Component<*>>()
        for (node in nodes) {
            // Nodes left with both dependents and dependencies are reported. If A depends on B and
            // B on A, neither becomes a root, 0 of 2 are visited, and both are listed.
            if (!dependents[node].isNullOrEmpty() && !dependencies[node].isNullOrEmpty()) {
                componentsInCycle.add(node)
            }
        }
        throw DependencyCycleException(componentsInCycle)
    }

    /* ==================== dispatchBeforeHierarchy ==================== */
    @JvmStatic
    fun dispatchBeforeHierarchy(view: View, event: KeyEvent): Boolean {
        // Delegates to androidx KeyEventDispatcher with the same arguments.
        return KeyEventDispatcher.dispatchBeforeHierarchy(view, event)
    }

    /* ==================== dispatchKeyEvent ==================== */
    @JvmStatic
    fun dispatchKeyEvent(component: KeyEventDispatcher.Component, root: View?, callback: Window.Callback?, event: KeyEvent): Boolean {
        return KeyEventDispatcher.dispatchKeyEvent(component, root, callback, event)
    }

    /* ==================== distinctFlow ==================== */
    @JvmStatic
    fun <T> distinctFlow(flow: Flow<T>): Flow<T> {
        // Drops a value only when it equals the value just before it. Equal values that are not
        // adjacent still pass.
        return flow.distinctUntilChanged()
    }

    /* ==================== fabElevation ==================== */
    @JvmStatic
    @Composable
    fun fabElevation(): FloatingActionButtonElevation {
        // The arguments are default, pressed, hovered and focused elevation, in that order.
        return FloatingActionButtonDefaults.elevation(6.dp, 12.dp, 8.dp, 8.dp)
    }

    /* ==================== checkActive ==================== */
    @OptIn(InternalCoroutinesApi::class)
    @JvmStatic
    fun checkActive(coroutineContext: CoroutineContext) {
        val job = coroutineContext[Job]
        // Throws the job's CancellationException once the job is no longer active, whether it was
        // cancelled or has completed. A context without a Job never throws.
        if (job != null && !job.isActive) {
            throw job.getCancellationException()
        }
    }

    /* ==================== isSameValue ==================== */
    @JvmStatic
    fun isSameValue(value: Int, other: Int): Boolean {
        return value == other
    }

    /* ==================== updateMessageFromCinnamon ==================== */
    @JvmStatic
    fun updateMessageFromCinnamon(message: SMessage, cinnamonMail: CinnamonMail) {
        val subject = cinnamonMail.subject
        // The server subject is taken when the current subject is empty or equals this one fixed
        // string. Otherwise the length rule below decides.
        if (!TextUtils.isEmpty(message.subject) && message.subject != "\uc81c\ubaa9\uc5c6\uc74c") {
            val currentSubject = message.subject!!
            // keep the current subject unless its length differs by more than 3 characters
            if (Math.abs(currentSubject.length - subject.length) > 3) {
                message.subject = cinnamonMail.subject
            }
        } else {
            message.subject = cinnamonMail.subject
        }
        val from: CinnamonAddress? = cinnamonMail.from
        // A missing sender becomes an empty string.
        message.from = from?.formattingString() ?: ""
        // Falls back from the sent date to the received date, then to time 0.
        val sentDate = cinnamonMail.sentDate ?: cinnamonMail.recvDate ?: Date(0L)
        message.sentDate = sentDate.time
        val recvDate = cinnamonMail.recvDate
        message.setReceivedDate((recvDate ?: Date(0L)).time)
        message.to = cinnamonMail.toListStr
        message.cc = cinnamonMail.ccListStr
        message.bcc = cinnamonMail.bccListStr
        message.replyTo = cinnamonMail.replyToListStr
        message.isPretend = cinnamonMail.isPretend
        message.updateMask(true, cinnamonMail.mailStatus())
        message.inReplyTo = cinnamonMail.getHeader("In-Reply-To")
        message.references = cinnamonMail.getHeader("References")
        message.setMsgId(cinnamonMail.getHeader("Message-Id"))
        message.setReceivedSpf(cinnamonMail.getHeader("Received-SPF"))
        val header = cinnamonMail.getHeader("X-Hera-Urls")
        // An empty header is stored as "none".
        message.setSpamLinkHashCode(if (header.length == 0) "none" else header)
        val dateHeader = cinnamonMail.getHeader("Date")
        // This check must run after setReceivedDate above, because the missing-header branch
        // copies the received date just set.
        if (!TextUtils.isEmpty(dateHeader)) {
            val date = DateFormats.parseOrNull(DateFormats.rfc822Format, TimeZoneRefresher(13), dateHeader)
            // An unparseable Date header stores 0.
            message.setReceivedDateFromHeader((date ?: Date(0L)).time)
        } else {
            message.setReceivedDateFromHeader(message.getReceivedDate())
        }
    }

    /* ==================== awaitFirst ==================== */
    @JvmStatic
    suspend fun <T> awaitFirst(flow: Flow<T>): T {
        // An empty flow throws NoSuchElementException. Collection is cancelled after the first
        // value.
        return flow.first()
    }

    /* ==================== awaitFirstMatching ==================== */
    @JvmStatic
    suspend fun <T> awaitFirstMatching(flow: Flow<T>, predicate: suspend (T) -> Boolean): T {
        // Throws NoSuchElementException when no value matches before the flow completes.
        return flow.first(predicate)
    }

    /* ==================== awaitFirstOrNull ==================== */
    @JvmStatic
    suspend fun <T> awaitFirstOrNull(flow: Flow<T>, predicate: suspend (T) -> Boolean): T? {
        // Returns null when nothing matches, including for an empty flow.
        return flow.firstOrNull(predicate)
    }

    /* ==================== getDrawableCompat ==================== */
    @JvmStatic
    fun getDrawableCompat(ourContext: Context, targetContext: Context, id: Int, theme: Resources.Theme?): Drawable? {
        try {
            // When the flag is off this try does nothing, and the framework loader below is used.
            if (useAppCompatResources) {
                // A null result from AppCompat is returned as it is, without trying the fallback.
                return loadDrawableWithAppCompat(targetContext, id, theme)
            }
        } catch (e: NoClassDefFoundError) {
            // A missing class stays missing for the whole process, so the flag is turned off for
            // good.
            useAppCompatResources = false
        } catch (e: IllegalStateException) {
            // Rethrown for the app's own package. For another package, the drawable is loaded
            // without the theme.
            if (ourContext.packageName == targetContext.packageName) {
                throw e
            }
            return ContextCompat.getDrawable(targetContext, id)
        } catch (e: Resources.NotFoundException) {
            // fall back to the framework loader below
        }
        // Fallback for a turned-off flag, a missing class or a missing resource. With no theme
        // given, the target context's theme is used.
        val resolvedTheme = theme ?: targetContext.theme
        return ResourcesCompat.getDrawable(targetContext.resources, id, resolvedTheme)
    }

    /* ==================== requireJob ==================== */
    @JvmStatic
    fun requireJob(coroutineContext: CoroutineContext): Job {
        // Throws instead of returning null, so callers can use the job without a null check.
        return coroutineContext[Job]
            ?: throw IllegalStateException("Current context doesn't contain Job in it: $coroutineContext")
    }

    /* ==================== getNotificationManager ==================== */
    @JvmStatic
    fun getNotificationManager(): NotificationManager {
        // The first call looks up the notification system service, and later calls reuse
        // notificationManager.
        var manager = notificationManager
        if (manager == null) {
            manager = MailApplication.getInstance().getSystemService("notification") as NotificationManager
            notificationManager = manager
        }
        return manager
    }

    /* ==================== loadStickerPackages ==================== */
    @JvmStatic
    fun loadStickerPackages(context: Context): ArrayList<StickerPackageItem> {
        val readableDatabase = StickerDatabaseHelper.getInstance(context).readableDatabase
        val list = ArrayList<StickerPackageItem>()
        // type DESC puts higher types first, so a type 2 pack comes before types 1 and 0 when
        // those exist. Ascending _id breaks ties.
        val cursor = readableDatabase.rawQuery(
            "SELECT _id, pack, revision, icon, type FROM PACKAGE ORDER BY type DESC, _id ASC",
            null
        )
        // use closes the cursor even when a DAO call throws.
        cursor.use {
            if (it.moveToFirst()) {
                do {
                    val item = StickerPackageItem(it.getInt(0), it.getString(1), it.getInt(2), it.getString(3), it.getInt(4))
                    // Type 2 packs get their stickers from RecentStickerDao, the same source
                    // createRecentStickerPack uses. All other types use StickerDao.
                    if (item.type == 2) {
                        item.stickerList = RecentStickerDao.INSTANCE.getStickersByPack(context, item.pack) as List<StickerItem>
                    } else {
                        item.stickerList = StickerDao.INSTANCE.getStickersByPack(context, item.pack) as List<StickerItem>
                    }
                    list.add(item)
                } while (it.moveToNext())
            }
        }
        // An empty table gives an empty list.
        return list
    }
}
