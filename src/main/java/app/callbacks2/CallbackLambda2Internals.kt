/*
 * Dispatches on caseIndex to one of several callback bodies, each casting target and argument to
 * the types its kind expects, so a wrong pairing throws ClassCastException. invoke is the entry
 * point. Its small private helpers cast input and call a shared method (drawWithContent,
 * onCompletion, placeInLayout or runOnDatabase), which branches on caseIndex again. Kinds 14 to 17
 * are written inline. Kind 14 picks fonts from a family by weight and style, loads them through a
 * cache, and either returns a result at once or starts a background load for uncached fonts. Kinds
 * 16 and 17 change paging request state.
 */
package app.callbacks2

import app.ui.Logger2
import account.AccountImageLoader
import addressbook.adapter.ComparatorAdapter
import mail.address.AddressSource
import mail.address.AddressIndexer
import alarm.DenyClick
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import app.base.AuthToastAction
import app.base.BaseSyncActivity
import dialog.DialogHelper
import app.ui.model.NotModifiedException
import app.ui.LogHelper
import addressbook.selection.AddressFragment
import dialog.showMaintenanceNoticeDialog
import helpers.SharedCalls
import net.daum.android.mail.R
import net.daum.android.mail.addressbook.model.AddressItem
import net.daum.android.mail.addressbook.model.LocalAddressItem
import net.daum.android.mail.addressbook.view.AddressIndexView
import net.daum.android.mail.command.cinnamon.model.notice.MaintenanceNoticeInfo
import net.daum.android.mail.common.provider.MailContentProvider
import net.daum.android.mail.legacy.model.Account
import org.w3c.dom.Node
import org.xml.sax.InputSource
import app.address.AddressPresenter
import app.ui.DisplayUtils
import wrappers.ConfirmClick
import java.util.Locale
import java.util.concurrent.CancellationException
import javax.xml.xpath.XPathConstants
import javax.xml.xpath.XPathExpressionException
import javax.xml.xpath.XPathFactory

/**
 * The kinds of CallbackLambda2 that nothing in the program creates: decompiled library internals
 * (Compose drawing, placement, drag and snapshot reads, the Recomposer, font resolution, paging
 * remote-mediator state, SupportSQLite statements, coroutine handler completions), kept here
 * unchanged under the same constructor shape. Kind 21 is the last branch.
 */
public class CallbackLambda2Internals(public val caseIndex: Int, public val target: Any?, public val argument: Any?) : (Any?) -> Any? {

    /**
     * Each helper casts input to the parameter type of the shared method it calls. That method
     * branches on the same caseIndex, so kind 0 here lands in drawWithContent's kind 0 branch.
     */
    private fun drawContentThenFail(input: Any?): Unit {
        drawWithContent(input as c1.f_2)
        return Unit
    }

    /**
     * Kind 1 lands in drawWithContent's else branch.
     */
    private fun drawContentThenPath(input: Any?): Unit {
        drawWithContent(input as c1.f_2)
        return Unit
    }

    /**
     * onCompletion's kind 3 branch ignores the cause. It calls l on target's a with argument.
     */
    private fun releaseOnCompletion(input: Any?): Unit {
        onCompletion(input as Throwable?)
        return Unit
    }

    /**
     * When dragLogic.b is set, the same g(-1.0f, …) is applied to the offset going into
     * dragLogic.a and to the consumed value coming out, so both ends are treated alike. When b is
     * clear, both pass through unchanged. The result is wrapped in a new z0.c_2.
     */
    private fun dragDelta(input: Any?): z0.c_2 {
        val offset = (input as z0.c_2).a
        val dragLogic = target as y.w1_2
        val consumed = dragLogic.a(argument as y.f1_2, if (dragLogic.b) z0.c_2.g(-1.0f, offset) else offset, 2)
        val adjusted = if (dragLogic.b) z0.c_2.g(-1.0f, consumed) else consumed
        return z0.c_2(adjusted)
    }

    /**
     * The pending value is read and d is zeroed before argument is invoked, so each amount is
     * handed over once. For example, d = 4.5 calls argument with 4.5 and leaves d at 0, and an
     * immediate second call passes 0.
     */
    private fun flushPendingDelta(input: Any?): Unit {
        (input as Number).toLong()
        val state = target as y.y2_2
        val pending = state.d
        state.d = 0.0f
        (argument as (Any?) -> Any?).invoke(pending)
        return Unit
    }

    private fun placeChildren(input: Any?): Unit {
        placeInLayout(input as n1.n0_2)
        return Unit
    }

    /**
     * The input is not used. The key in argument is removed from holder.c, and a new c0.k0_2 built
     * from 0, holder and that key is returned.
     */
    private fun registerDisposable(input: Any?): c0.k0_2 {
        val holder = target as c0.l0_2
        val keys = holder.c as MutableCollection<Any?>
        val key = argument
        keys.remove(key)
        return c0.k0_2(0, holder, key)
    }

    private fun removeAwaiterOnCompletion(input: Any?): Unit {
        onCompletion(input as Throwable?)
        return Unit
    }

    private fun shutDownOnCompletion(input: Any?): Unit {
        onCompletion(input as Throwable?)
        return Unit
    }

    /**
     * The value always reaches target.z. It is added to the read set only when argument is
     * non-null.
     */
    private fun recordReadValue(value: Any): Unit {
        (target as k0.o0_2).z(value)
        val readSet = argument as l0.e_2?
        readSet?.add(value)
        return Unit
    }

    /**
     * Kind 12 reaches placeInLayout's kind 12 branch. Kind 13, in the next helper, falls to its
     * else branch.
     */
    private fun placeWithLayer(input: Any?): Unit {
        placeInLayout(input as n1.n0_2)
        return Unit
    }

    private fun placeWithLayerBlock(input: Any?): Unit {
        placeInLayout(input as n1.n0_2)
        return Unit
    }

    public fun runOnDatabase(db: b5.b_2): Any? {
        when (this.caseIndex) {
            // Kind 18 passes target as the String and argument as the Array to D and returns null.
            18 -> {
                db.D(target as String, argument as Array<Any?>)
                return null
            }
            else -> {
                db.s(null)
                throw NullPointerException()
            }
        }
    }

    public fun drawWithContent(scope: c1.f_2) {
        when (this.caseIndex) {
            0 -> {
                (scope as p1.m0_2).a()
                SharedCalls.fail(target)
                throw NullPointerException()
            }
            else -> {
                // Every kind except 0 comes here. It calls a() on the scope, then c1.g_2.e with
                // target and argument.
                val contentScope = scope as p1.m0_2
                contentScope.a()
                c1.g_2.e(contentScope, target as a1.c0_2, argument as a1.n_2, 0.0f, null, 60)
            }
        }
    }

    public fun onCompletion(cause: Throwable?) {
        when (this.caseIndex) {
            3 -> {
                (target as y.b_2).a.l(argument as y.c_2)
            }
            // Kind 9 ignores the cause. It removes argument from clock.e while holding clock.d.
            9 -> {
                val clock = target as k0.o1_2
                val awaiter = argument as vd.g_2
                synchronized(clock.d) {
                    (clock.e as MutableList<Any?>).remove(awaiter)
                }
            }
            // Kind 10: under recomposer.b, the cause is attached as suppressed to argument only
            // when both are non-null and the cause is not a CancellationException. For example, an
            // IOException argument with an IllegalStateException cause gains that exception as
            // suppressed, while a CancellationException cause adds nothing.
            10 -> {
                val recomposer = target as k0.w2_2
                synchronized(recomposer.b) {
                    val closeCause = argument as Throwable?
                    if (closeCause != null) {
                        var suppressed = cause
                        if (suppressed != null) {
                            if (suppressed is CancellationException) {
                                suppressed = null
                            }
                            if (suppressed != null) {
                                closeCause.addSuppressed(suppressed)
                            }
                        }
                    }
                    // d takes argument even when it is null. ShutDown is passed to q.m after that,
                    // and both happen inside the lock.
                    recomposer.d = closeCause
                    recomposer.q.m(k0.o2_2.ShutDown)
                }
            }
            20 -> {
                (target as wd.d_2).c.removeCallbacks(argument as Runnable)
            }
            else -> {
                (target as de.d_2).f(argument)
            }
        }
    }

    public fun placeInLayout(scope: n1.n0_2) {
        when (this.caseIndex) {
            // Kind 6 calls b(scope) on every child except the one identical (!==) to last, keeping
            // list order, and calls last at the very end. For example, [A, B, C] with last = B
            // gives A, C, B. A null last calls every child in order and adds nothing. A last that
            // is absent from the list still runs after all the others.
            6 -> {
                val children = target as List<Any?>
                val last = argument as b0.y_2?
                val size = children.size
                for (i in 0 until size) {
                    val child = children[i] as b0.y_2
                    if (child !== last) {
                        child.b(scope)
                    }
                }
                last?.b(scope)
            }
            // Kind 12 and the else branch make the same g call with 0, 0 and 4. They differ only
            // in the value taken from argument: o of an a1.m_2 here, O of an a1.l0_2 below.
            12 -> {
                n1.n0_2.g(scope, target as n1.o0_2, 0, 0, (argument as a1.m_2).o, 4)
            }
            else -> {
                n1.n0_2.g(scope, target as n1.o0_2, 0, 0, (argument as a1.l0_2).O, 4)
            }
        }
    }

    /**
     * Any kind not listed, including 2 and 8, falls to the last branch and so to onCompletion's
     * else branch.
     */
    public override fun invoke(input: Any?): Any? {
        when (this.caseIndex) {
            0 -> return drawContentThenFail(input)
            1 -> return drawContentThenPath(input)
            3 -> return releaseOnCompletion(input)
            4 -> return dragDelta(input)
            5 -> return flushPendingDelta(input)
            6 -> return placeChildren(input)
            7 -> return registerDisposable(input)
            9 -> return removeAwaiterOnCompletion(input)
            10 -> return shutDownOnCompletion(input)
            11 -> return recordReadValue(input as Any)
            12 -> return placeWithLayer(input)
            13 -> return placeWithLayerBlock(input)
            // input is the callback passed to the background loader when some fonts must load
            // asynchronously. Fonts are tried only for an a2.v_2 family. Any other family leaves
            // result null and goes to the platform lookup further down.
            14 -> {
                val onAsyncCompletion = input as (Any?) -> Any?
                val resolver = target as a2.t_2
                val familyAdapter = resolver.d
                val typefaceRequest = argument as a2.p0_2
                val platformFontLoader = resolver.a
                val createDefaultTypeface = resolver.f
                val fontFamily = typefaceRequest.a
                var result: Any?
                if (fontFamily is a2.v_2) {
                    var fonts: List<Any?> = fontFamily.d
                    val weight = typefaceRequest.b
                    val style = typefaceRequest.c
                    // A font counts as an exact match when its b equals the requested weight and
                    // a2.z_2.a accepts its style.
                    var matched = ArrayList<Any?>(fonts.size)
                    for (i in 0 until fonts.size) {
                        val font = fonts[i]
                        val candidate = font as a2.k0_2
                        if (candidate.b == weight && a2.z_2.a(candidate.c, style)) {
                            matched.add(font)
                        }
                    }
                    if (matched.isEmpty()) {
                        val sameStyle = ArrayList<Any?>(fonts.size)
                        for (i in 0 until fonts.size) {
                            val font = fonts[i]
                            if (a2.z_2.a((font as a2.k0_2).c, style)) {
                                sameStyle.add(font)
                            }
                        }
                        // If no font shares the style, the whole list stays, so the weight search
                        // below still has candidates.
                        if (!sameStyle.isEmpty()) {
                            fonts = sameStyle
                        }
                        if (weight.a(a2.d0_2.d) < 0) {
                            // Closest lighter weight first, else the closest heavier one
                            var lighter: a2.d0_2? = null
                            var heavier: a2.d0_2? = null
                            // Each of these loops uses a's sign against the requested weight. A
                            // candidate giving 0 ends the loop with lighter and heavier both set
                            // to it. Among negatives, lighter keeps the one ranking highest by a;
                            // among positives, heavier keeps the one ranking lowest. For example,
                            // for candidates P < Q < requested < R in a's order, lighter ends as Q
                            // and heavier as R.
                            for (i in 0 until fonts.size) {
                                val fontWeight = (fonts[i] as a2.k0_2).b
                                if (fontWeight.a(weight) < 0) {
                                    if (lighter == null || fontWeight.a(lighter) > 0) {
                                        lighter = fontWeight
                                    }
                                } else {
                                    if (fontWeight.a(weight) <= 0) {
                                        lighter = fontWeight
                                        heavier = lighter
                                        break
                                    }
                                    if (heavier == null || fontWeight.a(heavier) < 0) {
                                        heavier = fontWeight
                                    }
                                }
                            }
                            // lighter falls back to heavier only when nothing ranked below. Every
                            // font whose weight equals the winner is kept, so several fonts of one
                            // weight can all be tried. An empty font list leaves matched empty.
                            if (lighter == null) {
                                lighter = heavier
                            }
                            matched = ArrayList(fonts.size)
                            for (i in 0 until fonts.size) {
                                val font = fonts[i]
                                if ((font as a2.k0_2).b == lighter) {
                                    matched.add(font)
                                }
                            }
                        } else {
                            // Weights that rank above a2.d0_2.e prefer the nearest heavier
                            // candidate.
                            val threshold = a2.d0_2.e
                            if (weight.a(threshold) > 0) {
                                // Closest heavier weight first, else the closest lighter one
                                var lighter: a2.d0_2? = null
                                var heavier: a2.d0_2? = null
                                for (i in 0 until fonts.size) {
                                    val fontWeight = (fonts[i] as a2.k0_2).b
                                    if (fontWeight.a(weight) < 0) {
                                        if (lighter == null || fontWeight.a(lighter) > 0) {
                                            lighter = fontWeight
                                        }
                                    } else {
                                        if (fontWeight.a(weight) <= 0) {
                                            lighter = fontWeight
                                            heavier = lighter
                                            break
                                        }
                                        if (heavier == null || fontWeight.a(heavier) < 0) {
                                            heavier = fontWeight
                                        }
                                    }
                                }
                                // heavier wins whenever one was found; lighter is used only when
                                // no candidate ranked at or above the requested weight.
                                if (heavier != null) {
                                    lighter = heavier
                                }
                                matched = ArrayList(fonts.size)
                                for (i in 0 until fonts.size) {
                                    val font = fonts[i]
                                    if ((font as a2.k0_2).b == lighter) {
                                        matched.add(font)
                                    }
                                }
                            } else {
                                // Weights up to the threshold are tried first, heavier ones afterwards
                                var lighter: a2.d0_2? = null
                                var heavier: a2.d0_2? = null
                                // This pass considers only fonts whose weight ranks at or below
                                // the threshold a2.d0_2.e. It again prefers heavier over lighter.
                                for (i in 0 until fonts.size) {
                                    val fontWeight = (fonts[i] as a2.k0_2).b
                                    if (fontWeight.a(threshold) <= 0) {
                                        if (fontWeight.a(weight) < 0) {
                                            if (lighter == null || fontWeight.a(lighter) > 0) {
                                                lighter = fontWeight
                                            }
                                        } else {
                                            if (fontWeight.a(weight) <= 0) {
                                                lighter = fontWeight
                                                heavier = lighter
                                                break
                                            }
                                            if (heavier == null || fontWeight.a(heavier) < 0) {
                                                heavier = fontWeight
                                            }
                                        }
                                    }
                                }
                                if (heavier != null) {
                                    lighter = heavier
                                }
                                matched = ArrayList(fonts.size)
                                for (i in 0 until fonts.size) {
                                    val font = fonts[i]
                                    if ((font as a2.k0_2).b == lighter) {
                                        matched.add(font)
                                    }
                                }
                                // If nothing at or below the threshold matched, a second pass runs
                                // over the fonts that rank at or above a2.d0_2.e, again preferring
                                // the nearest heavier weight.
                                if (matched.isEmpty()) {
                                    val minimum = a2.d0_2.e
                                    var lowerMatch: a2.d0_2? = null
                                    var upperMatch: a2.d0_2? = null
                                    for (i in 0 until fonts.size) {
                                        val fontWeight = (fonts[i] as a2.k0_2).b
                                        if (minimum == null || fontWeight.a(minimum) >= 0) {
                                            if (fontWeight.a(weight) < 0) {
                                                if (lowerMatch == null || fontWeight.a(lowerMatch) > 0) {
                                                    lowerMatch = fontWeight
                                                }
                                            } else {
                                                if (fontWeight.a(weight) <= 0) {
                                                    lowerMatch = fontWeight
                                                    upperMatch = lowerMatch
                                                    break
                                                }
                                                if (upperMatch == null || fontWeight.a(upperMatch) < 0) {
                                                    upperMatch = fontWeight
                                                }
                                            }
                                        }
                                    }
                                    if (upperMatch != null) {
                                        lowerMatch = upperMatch
                                    }
                                    matched = ArrayList(fonts.size)
                                    for (i in 0 until fonts.size) {
                                        val font = fonts[i]
                                        if ((font as a2.k0_2).b == lowerMatch) {
                                            matched.add(font)
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Walks matched in order. The first font that yields a loaded value ends the
                    // loop with its typeface. Uncached async fonts collect in pendingFonts and the
                    // walk goes on. Running past the last font ends with createDefaultTypeface
                    // instead. An empty matched list goes straight to that default.
                    val fontCache = familyAdapter.a
                    val count = matched.size
                    var index = 0
                    var pendingFonts: MutableList<Any?>? = null
                    while (true) {
                        val pair: Pair<MutableList<Any?>?, Any?>
                        if (index < count) {
                            val font = matched[index] as a2.q_2
                            val loadingStrategy = (font as a2.k0_2).e
                            if (!f9.b_2.q(loadingStrategy, 0)) {
                                if (f9.b_2.q(loadingStrategy, 1)) {
                                    // Optional font: a failed load falls through to the next candidate
                                    val cached = synchronized(fontCache.c) {
                                        val key = a2.k_2(font)
                                        (fontCache.a.a(key) as a2.j_2?) ?: (fontCache.b.a(key) as a2.j_2?)
                                    }
                                    val loaded: Any?
                                    if (cached != null) {
                                        loaded = cached.a
                                    } else {
                                        // runCatching turns any throwable from the loader into
                                        // null, so the next candidate is tried. The outcome is
                                        // still stored through a2.m_2.a, even when it is null.
                                        loaded = runCatching { platformFontLoader.b(font) }.getOrNull()
                                        a2.m_2.a(fontCache, font, platformFontLoader, loaded)
                                    }
                                    if (loaded == null) {
                                        index++
                                        continue
                                    }
                                    pair = pendingFonts to com.bumptech.glide.d_2.A0(typefaceRequest.d, loaded, font, typefaceRequest.b, typefaceRequest.c)
                                } else {
                                    // Any loading strategy other than the three checked here
                                    // throws "Unknown font type".
                                    if (!f9.b_2.q(loadingStrategy, 2)) {
                                        throw IllegalStateException("Unknown font type " + font)
                                    }
                                    // Async font: uncached ones are collected for a background load
                                    val key = a2.k_2(font)
                                    val cached = synchronized(fontCache.c) {
                                        (fontCache.a.a(key) as a2.j_2?) ?: (fontCache.b.a(key) as a2.j_2?)
                                    }
                                    // An uncached async font is not loaded here. It is only queued
                                    // for the background load, and the next candidate is tried.
                                    if (cached == null) {
                                        if (pendingFonts == null) {
                                            pendingFonts = mutableListOf<Any?>(font)
                                        } else {
                                            pendingFonts.add(font)
                                        }
                                        index++
                                        continue
                                    }
                                    val loaded = cached.a
                                    if (loaded == null) {
                                        index++
                                        continue
                                    }
                                    pair = pendingFonts to com.bumptech.glide.d_2.A0(typefaceRequest.d, loaded, font, typefaceRequest.b, typefaceRequest.c)
                                }
                            } else {
                                // Blocking font: a failed load is an error
                                val cached = synchronized(fontCache.c) {
                                    val key = a2.k_2(font)
                                    (fontCache.a.a(key) as a2.j_2?) ?: (fontCache.b.a(key) as a2.j_2?)
                                }
                                val loaded: Any?
                                if (cached != null) {
                                    loaded = cached.a
                                } else {
                                    // A loader exception is rethrown as IllegalStateException with
                                    // it as cause. A null result throws the same message with no
                                    // cause.
                                    loaded = try {
                                        platformFontLoader.b(font)
                                    } catch (e2: Exception) {
                                        throw IllegalStateException("Unable to load font " + font, e2)
                                    }
                                    a2.m_2.a(fontCache, font, platformFontLoader, loaded)
                                }
                                if (loaded == null) {
                                    throw IllegalStateException("Unable to load font " + font)
                                }
                                pair = pendingFonts to com.bumptech.glide.d_2.A0(typefaceRequest.d, loaded, font, typefaceRequest.b, typefaceRequest.c)
                            }
                        } else {
                            // No candidate loaded, so the family's default typeface is used, still
                            // paired with any fonts queued so far.
                            pair = pendingFonts to createDefaultTypeface.invoke(typefaceRequest)
                        }
                        val (pending, typeface) = pair
                        // With nothing queued, the typeface is returned at once in a2.r0_2.
                        // Otherwise the queued fonts, the typeface picked so far, the request, the
                        // cache, onAsyncCompletion and the loader build an a2.i_2. f9.b_2.E is
                        // called with familyAdapter.b and an a2.w_2 wrapping it, and a2.q0_2 of
                        // the loader is returned. For example, matched = [uncached async A,
                        // optional B that loads] gives pendingFonts = [A] with B's typeface, and
                        // returns q0_2.
                        if (pending == null) {
                            result = a2.r0_2(typeface)
                            break
                        }
                        val asyncLoader = a2.i_2(pending, typeface, typefaceRequest, familyAdapter.a, onAsyncCompletion, platformFontLoader)
                        f9.b_2.E(familyAdapter.b, null, 4, a2.w_2(asyncLoader, null), 1)
                        result = a2.q0_2(asyncLoader)
                        break
                    }
                } else {
                    result = null
                }
                // Reached only for families other than a2.v_2, because that branch always sets
                // result before breaking.
                if (result == null) {
                    val fallbackResolver = target as a2.t_2
                    val platformAdapter = fallbackResolver.e
                    val request = argument as a2.p0_2
                    val family = request.a
                    val style = request.c
                    val weight = request.b
                    // A null or a2.n_2 family is looked up with no name, and an a2.e0_2 family by
                    // its c. Any other family type gives null and ends in "Could not load font".
                    // In both lookups, an a of 0 on platformAdapter.c selects sk.f_2.d, and any
                    // other value selects sk.f_2.e.
                    val platformResult: a2.r0_2? = if (family == null || family is a2.n_2) {
                        val typeface: Typeface = when ((platformAdapter.c as sk.f_2).a) {
                            0 -> sk.f_2.d(null, weight, style)
                            else -> sk.f_2.e(null, weight, style)
                        }
                        a2.r0_2(typeface)
                    } else if (family is a2.e0_2) {
                        val typeface: Typeface = when ((platformAdapter.c as sk.f_2).a) {
                            0 -> sk.f_2.d(family.c, weight, style)
                            else -> {
                                // Tries a weight-suffixed family name before the plain one
                                var familyName = family.c
                                // Integer division buckets weight.b: 0-1 adds "-thin", 2-3 adds
                                // "-light", 5 adds "-medium", 8-10 adds "-black", and 4, 6, 7 and
                                // higher buckets add nothing. For example, b = 250 gives bucket 2,
                                // so "serif" becomes "serif-light".
                                val bucket = weight.b / 100
                                if (bucket >= 0 && bucket < 2) {
                                    familyName = familyName + "-thin"
                                } else if (2 <= bucket && bucket < 4) {
                                    familyName = familyName + "-light"
                                } else if (bucket != 4) {
                                    if (bucket == 5) {
                                        familyName = familyName + "-medium"
                                    } else if ((6 > bucket || bucket >= 8) && (8 <= bucket && bucket < 11)) {
                                        familyName = familyName + "-black"
                                    }
                                }
                                val suffixed: Typeface?
                                if (familyName.length == 0) {
                                    suffixed = null
                                } else {
                                    val candidate = sk.f_2.e(familyName, weight, style)
                                    // The suffixed candidate is dropped when it equals
                                    // Typeface.create(Typeface.DEFAULT, …) for this weight and
                                    // style, or the unnamed sk.f_2.e result. In that case the
                                    // plain family name is used instead.
                                    suffixed = if (candidate == Typeface.create(Typeface.DEFAULT, com.bumptech.glide.d_2.F(weight, style))
                                            || candidate == sk.f_2.e(null, weight, style)) null else candidate
                                }
                                suffixed ?: sk.f_2.e(family.c, weight, style)
                            }
                        }
                        a2.r0_2(typeface)
                    } else {
                        null
                    }
                    if (platformResult == null) {
                        throw IllegalStateException("Could not load font")
                    }
                    result = platformResult
                }
                return result
            }
            // Kind 15 works under requestCache.c. When finalResult.c() holds, it passes request
            // and result to d.b; otherwise it passes the request to d.c.
            15 -> {
                val finalResult = input as a2.s0_2
                val requestCache = target as jo.f_2
                val lock = requestCache.c as w8.f_2
                val request = argument as a2.p0_2
                synchronized(lock) {
                    if (finalResult.c()) {
                        (requestCache.d as z1.b_2).b(request, finalResult)
                    } else {
                        (requestCache.d as z1.b_2).c(request)
                    }
                }
                return Unit
            }
            // Kind 16 returns true only when a new request entry is added in the unblocked or
            // refresh case. A request already queued for the same loadType just has its
            // pagingState replaced and returns false.
            16 -> {
                val accessorState = input as q4.d_2
                val loadType = target as androidx.paging.LoadType
                val pagingState = argument as q4.n3_2
                val pendingRequests = accessorState.c
                val existing = pendingRequests.firstOrNull { (it as q4.b_2).a == loadType } as q4.b_2?
                val added: Boolean
                if (existing != null) {
                    existing.b = pagingState
                    added = false
                } else {
                    // A non-refresh type whose state is REQUIRES_REFRESH is still queued, but the
                    // call returns false. Any other blocked state adds nothing.
                    val blockState = accessorState.a[loadType.ordinal]
                    if (blockState == q4.a_2.REQUIRES_REFRESH && loadType != androidx.paging.LoadType.REFRESH) {
                        pendingRequests.add(q4.b_2(loadType, pagingState))
                        added = false
                    } else if (blockState == q4.a_2.UNBLOCKED || loadType == androidx.paging.LoadType.REFRESH) {
                        // For REFRESH, b[0] is the REFRESH slot, so clearing it means a REFRESH
                        // request without an existing entry is always added and returns true.
                        // Other types are added only when their slot in b is null.
                        if (loadType == androidx.paging.LoadType.REFRESH) {
                            accessorState.b[0] = null
                        }
                        val loadState = accessorState.b[loadType.ordinal]
                        added = if (loadState == null) pendingRequests.add(q4.b_2(loadType, pagingState)) else false
                    } else {
                        added = false
                    }
                }
                return added
            }
            // Kind 17 clears d before calling b, so the REFRESH request goes out once per set
            // flag, even if b triggers another call.
            17 -> {
                val accessorState = input as q4.d_2
                if (accessorState.d) {
                    accessorState.d = false
                    val mediatorAccess = target as q4.z3
                    mediatorAccess.b(mediatorAccess.c, androidx.paging.LoadType.REFRESH, argument as q4.n3_2)
                }
                return Unit
            }
            // Kinds 18 and 19 share runOnDatabase, which handles only kind 18 itself.
            18 -> return runOnDatabase(input as b5.b_2)
            19 -> return runOnDatabase(input as b5.b_2)
            20 -> {
                onCompletion(input as Throwable?)
                return Unit
            }
            // kind 21
            else -> {
                // Kind 21 and any kind not listed end here, in onCompletion's else branch, which
                // passes argument to f on target.
                onCompletion(input as Throwable?)
                return Unit
            }
        }
    }

}
