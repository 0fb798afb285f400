/*
 * Small helpers shared across the app, mostly Kotlin extensions for strings, collections,
 * throwables, cursors, views and Rx subjects. Several share one error pattern: they catch any
 * Throwable, log NotModifiedException through LogUtils and anything else through Logger2.error,
 * then fall back to a default value. Thread choice goes through ThreadPools and AppExecutor, and
 * theme lookups through ThemeResolver. The helpers keep no state of their own.
 */
package app.view.animation

import android.app.Activity
import android.app.ActivityManager
import android.app.usage.UsageStatsManager
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Uri
import android.util.Base64
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity

import net.daum.android.mail.MailApplication
import app.executor.ThreadPools
import app.folder.AppExecutor
import app.folder.EventType
import app.update.EnvManager
import app.fragment.BaseFragment
import app.settings.ThemeResolver
import app.ui.LogUtils
import app.ui.Logger2
import app.ui.model.NotModifiedException
import io.reactivex.Scheduler
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import java.io.File
import java.net.URLEncoder

import kotlin.math.abs

import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.Account

import unnamed.CommonUtils
import io.reactivex.schedulers.Schedulers

/**
 * Uses the first startString and the first endString after it. For example "a[b]c" with "[" and
 * "]" gives "b". A null endString returns everything after startString, and a missing start or end
 * gives null.
 */
fun String.substringBetween(startString: String, endString: String?): String? {
    val indexOfStartString = indexOf(startString)
    if (indexOfStartString != -1) {
        val substring = substring(indexOfStartString + startString.length)
        return if (endString != null) {
            val indexOfEndString = substring.indexOf(endString)
            if (indexOfEndString != -1) {
                substring.substring(0, indexOfEndString)
            } else {
                null
            }
        } else {
            substring
        }
    }
    return null
}

/**
 * Drops one trailing character per pass and adds "..." after the first cut, until the padded text
 * plus 10% fits maxWidth or one character is left. For example, a measured 100 against maxWidth
 * 110 fits, since 110 <= 110. The Paint is rebuilt each pass, with the nanum_light font when
 * fontType is 1.
 */
fun String.ellipsize(textSize: Float, maxWidth: Int, padding: String) : String {
    var str = trim()
    var suffixEllipsis = ""
    while (true) {
        val paint = Paint()
        if (EnvManager.getInstance().fontType == 1) {
            paint.typeface = ResourcesCompat.getFont(MailApplication.getInstance().applicationContext, R.font.nanum_light)
        }
        paint.textSize = textSize
        // The measured width gets a 10% margin
        if ((paint.measureText(str + suffixEllipsis + padding) * 1.1).toInt() <= maxWidth || str.length <= 1) {
            return str + suffixEllipsis
        }
        str = str.substring(0, str.length - 1)
        suffixEllipsis = "..."
    }
}

/**
 * Starts [intent] from this context. A context that is not an activity has no task of its own, so
 * the intent then asks for a new one.
 */
fun Context.startActivityFromContext(intent: Intent) {
    if (this !is Activity) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    startActivity(intent)
}

@JvmName("startActivityFromContextOf")
fun startActivityFromContext(context: Context, intent: Intent) {
    context.startActivityFromContext(intent)
}

fun getThemeColor(context: Context, attr: Int): Int = ContextCompat.getColor(context, ThemeResolver.instance.resolveColorRes(context, attr))
fun getThemeDrawable(context: Context, attr: Int): Drawable = ContextCompat.getDrawable(context, ThemeResolver.instance.resolveDrawableRes(context, attr))!!
fun getThemeDrawableId(context: Context, attr: Int): Int = ThemeResolver.instance.resolveDrawableRes(context, attr)

/**
 * Builds an SQL IN-list with its arguments: [3, 7] gives "?,?" and ["3", "7"], while an empty
 * array gives "" and no arguments. The length check removes only the trailing comma.
 */
fun LongArray.placeholdersAndArgs(): Pair<String, Array<String>> {
    val stringBuilder = StringBuilder()
    val args = mutableListOf<String>()
    forEach {
        stringBuilder.append("?,")
        args.add("$it")
    }
    if (stringBuilder.length > 1) {
        stringBuilder.delete(stringBuilder.length-1, stringBuilder.length)
    }
    return stringBuilder.toString() to args.toTypedArray()
}

/**
 * A duplicate key keeps the last element, but in the slot where that key first appeared.
 */
fun <T, K> List<T>.associateByKey(
    generateKey: (T) -> K): LinkedHashMap<K, T> {
    val map = LinkedHashMap<K, T>()
    forEach {
        map[generateKey(it)] = it
    }
    return map
}

infix fun Any?.toPairOrNull(that: Any?): Pair<Any, Any>? {
    return when{
        this == null || that == null -> null
        else -> this to that
    }
}

/**
 * The test trims, but the result is the original untrimmed string.
 */
fun String?.nullIfBlankTrimmed(): String? {
    return if (this?.trim().isNullOrEmpty()) null else this
}

fun Context.getActivityManager(): ActivityManager? {
    return getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
}

/**
 * The tolerance is 2% of the receiver. For example, 100f and 101.5f differ by 1.5, which is below
 * 2, so this is true. A zero or negative receiver gives a bound that is not positive, so the
 * result is false.
 */
infix fun Float.isAlmostEqual(that: Float) : Boolean {
    return abs(this - that) < this * 0.02f
}

/**
 * A null account runs on the common pool and any other account on its own account pool.
 */
fun Account?.toScheduler(): Scheduler {
    return if(this == null) {
        Schedulers.from(ThreadPools.commonPool)
    } else {
        Schedulers.from(ThreadPools.getAccountPool(this))
    }
}

fun UsageStatsManager.getStandbyBucketName(): String {
    // The suffix comes from whether this app's own package is inactive, so a result reads like
    // "FREQUENT_ACTIVE".
    val postfix = if (isAppInactive("net.daum.android.mail")) {
        "INACTIVE"
    } else {
        "ACTIVE"
    }
    return when(getAppStandbyBucket()) {
        UsageStatsManager.STANDBY_BUCKET_ACTIVE -> "ACTIVE_${postfix}"
        // Exempted bucket
        5 -> "STANDBY_BUCKET_EXEMPTED_${postfix}"
        UsageStatsManager.STANDBY_BUCKET_WORKING_SET -> "WORKING_SET_${postfix}"
        UsageStatsManager.STANDBY_BUCKET_FREQUENT -> "FREQUENT_${postfix}"
        UsageStatsManager.STANDBY_BUCKET_RARE -> "RARE_${postfix}"
        UsageStatsManager.STANDBY_BUCKET_RESTRICTED -> "RESTRICTED_${postfix}"
        // Never bucket
        50 -> "STANDBY_BUCKET_NEVER_${postfix}"
        else -> "unknown(${appStandbyBucket})_${postfix}"
    }
}

fun Context.getConnectivityManager(): ConnectivityManager? {
    return getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
}

/**
 * Walks the cause chain from this throwable outward and stops at the first match or at a null
 * cause.
 */
fun Throwable.anyCauseMatches(condition: (Throwable) -> Boolean): Boolean {
    if (condition(this)) return true
    val nextCause = this.cause ?: return false
    return nextCause.anyCauseMatches(condition)
}

inline fun File.deleteIfExists(): Boolean {
    return exists() && delete()
}

/**
 * For ["a", "b"] this gives "[0]=a, [1]=b", and a null mapping shows as "null". An empty list, or
 * any exception from map, gives "empty".
 */
inline fun <T> List<T>.mapJoinOrEmpty(map: (T) -> String?): String {
    val joined = try {
        nullIfEmpty()?.map(map)?.mapIndexed { index, suffix -> "[${index}]=${suffix}" }?.joinToString(", ")
    } catch (e: Throwable) {
        if (e is NotModifiedException) {
            LogUtils.log("tryOrNull ", e.localizedMessage, "extension")
        } else {
            Logger2.error("extension", "tryOrNull", e)
        }
        null
    }
    return joined ?: "empty"
}

inline fun <T> Array<T>.mapJoinArrayOrEmpty(map: (T) -> String?): String {
    val joined = try {
        takeIf { it.isNotEmpty() }?.map(map)?.mapIndexed { index, suffix -> "[${index}]=${suffix}" }?.joinToString(", ")
    } catch (e: Throwable) {
        if (e is NotModifiedException) {
            LogUtils.log("tryOrNull ", e.localizedMessage, "extension")
        } else {
            Logger2.error("extension", "tryOrNull", e)
        }
        null
    }
    return joined ?: "empty"
}

/**
 * Returns ensure's non-null result straight from this function. A missing activity, a null result
 * or an exception all fall through to the warning and return null.
 */
inline fun <T> BaseFragment.ensureActivity(ensure: (FragmentActivity) -> T?): T? {
    activity?.let {
        try {
            ensure(it)?.let { return it }
        } catch (e: Exception) {
            Logger2.error("extension", "ensureActivity", e)
        }
    }
    Logger2.warn("[ensureActivity] no activity")
    return null
}

infix fun <T> T?.takeIfMatch(filter: (T?) -> Boolean): T? {
    return if (filter(this)) this else null
}

/**
 * Items without a URI are skipped, and the result is null rather than an empty list.
 */
fun ClipData.getUris(): List<Uri>? {
    val uris = mutableListOf<Uri>()
    for (i in 0 until itemCount) {
        getItemAt(i)?.uri?.let {
            uris.add(it)
        }
    }
    return uris.nullIfEmpty()
}

/**
 * Same walk as anyCauseMatches, but returns the first matching throwable.
 */
fun Throwable.findCause(condition: (Throwable) -> Boolean): Throwable? {
    if(condition(this)) return this
    val nextCause = this.cause ?: return null
    return nextCause.findCause(condition)
}

/**
 * Starts at the first row whatever the current position, and leaves the cursor past the last row
 * without closing it.
 */
fun Cursor.forEachRow(callback: (cursor: Cursor) -> Unit) {
    if(moveToFirst()) {
        do {
            callback(this)
        }while(moveToNext())
    }
}

inline fun String.toBase64Line(): ByteArray {
    // NO_WRAP keeps the Base64 on one line, so the only newline is the one appended.
    return "${Base64.encode(toByteArray(), Base64.NO_WRAP).toString(Charsets.UTF_8)}\n".toByteArray()
}

/**
 * Throws if Logger2.maskString returns null.
 */
inline fun String.maskString(): String = Logger2.maskString(this)!!

inline fun CharSequence.maskEmailOrEmpty(): String {
    val text = try {
        toString()
    } catch (e: Throwable) {
        if (e is NotModifiedException) {
            LogUtils.log("tryOrNull ", e.localizedMessage, "extension")
        } else {
            Logger2.error("extension", "tryOrNull", e)
        }
        null
    }
    // A failing toString masks an empty string instead.
    return Logger2.maskEmail(text ?: "")!!
}

inline fun String.maskEmail(): String = Logger2.maskEmail(this)!!

inline fun String.urlEncode(): String {
    // URLEncoder uses form encoding, so "a b&c" becomes "a+b%26c". On failure the original string
    // is returned.
    val encoded = try {
        URLEncoder.encode(this, "UTF-8")
    } catch (e: Throwable) {
        if (e is NotModifiedException) {
            LogUtils.log("tryOrNull ", e.localizedMessage, "extension")
        } else {
            Logger2.error("extension", "tryOrNull", e)
        }
        null
    }
    return encoded ?: this
}

fun String.nullIfBlank(): String? {
    return if (isBlank() && trim().isEmpty()) null else this
}

fun <T> List<T>.nullIfEmpty(): List<T>? {
    return if (this.isEmpty()) {
        null
    } else this
}

inline fun <T : Any> BehaviorSubject<T>.reportProgress(t: T) {
    // Every subject shares the REDUCE_TOO_MANY_PROGRESS_EVENT id, so progress from different
    // subjects goes through the same debounce.
    AppExecutor.debounceByIdWithLimit(
        EventType.REDUCE_TOO_MANY_PROGRESS_EVENT,
        300L,
        600L
    ) { onNext(t) }
}

/**
 * onNext is handed to AppExecutor.runMainPosted rather than called on the caller's thread.
 */
inline fun <T : Any> PublishSubject<T>.postEvent(t: T){ AppExecutor.runMainPosted{ onNext(t) } }

fun View.findRootViewGroup(rootCondition: (View) -> Boolean): ViewGroup? {
    var parentVg = parent as? ViewGroup
    var currentLoopCount = 0
    // Checks parents from the direct parent upward, at most nine climbs. The result is null when
    // the hierarchy ends, and the last ancestor reached when the limit stops the loop.
    while (++currentLoopCount < 10 && parentVg != null && !rootCondition(parentVg)) {
        parentVg = parentVg.parent as? ViewGroup
    }
    return parentVg
}

/**
 * Unlike startActivityFromContext, these add no FLAG_ACTIVITY_NEW_TASK.
 */
inline fun Intent.startActivityFrom(activity: Activity) = activity.startActivity(this)
inline fun Intent.startActivityFrom(context: Context) = context.startActivity(this)

/**
 * Fades the scroll view out when the returned Completable is subscribed; it completes when the
 * fade ends, and endAction runs right after.
 */
fun android.widget.ScrollView.fadeOut(endAction: () -> Unit): io.reactivex.Completable {
    val subject = io.reactivex.subjects.CompletableSubject.create()
    return subject.doOnSubscribe(app.sidemenu.FunctionAdapter(24, FadeOutLambda(this, subject, Runnable(endAction))))
}
