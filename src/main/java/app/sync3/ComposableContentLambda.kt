/*
 * Serves as a three-argument composable callback whose mode picks the body, and the four
 * constructor values take different types in each mode. Modes 0 and 2 read the composer and
 * changed flags from the second and third arguments and skip to V() when the flags and C() allow.
 * Otherwise they set up a layout around the shared modifier. Mode 0 first builds two animatables
 * kept in composer slots and applies their values as a layer before calling the content from the
 * first argument. Mode 2 pads the modifier and passes the option picked by an index to
 * MailUtils.invokePreviewComposable. Mode 1 runs f3_2.a with a writer from a state's table and the
 * slots, then restores the slot position.
 */
package app.sync3

import app.mail.sync3.b3_2
import app.mail.sync3.f3_2
import app.mail.sync3.h3_2
import app.mail.sync3.l3_2
import kotlin.jvm.internal.Intrinsics
import k9.MailUtils

class ComposableContentLambda(
    private val mode: Int,
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?
) : (Any?, Any?, Any?) -> Any {
    override fun invoke(o: Any?, o2: Any?, o3: Any?): Any {
        val alignment = v0.a_2.a
        val modifier = v0.l_2.c
        when (mode) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val content = o as Function2<Any?, Any?, Any?>
                val composer = o2 as k0.n_2
                val changedFlags = (o3 as Number).toInt()
                // When no bits under 0xe are set, 4 is added if i(content) returns true and 2
                // otherwise; bits already set are kept as they are. Example: flags 0 with a true
                // result give changed 4.
                val changed = if ((changedFlags and 0xe) == 0) {
                    changedFlags or (if ((composer as k0.i0_2).i(content)) 4 else 2)
                } else {
                    changedFlags
                }
                // The body is replaced by V() only when changed masked with 0x5b equals 18 and C()
                // is true; changed 18 passes that test (18 and 0x5b is 18), while changed 4 fails
                // it (4 and 0x5b is 0).
                if ((changed and 0x5b) == 18 && (composer as k0.i0_2).C()) {
                    (composer as k0.i0_2).V()
                } else {
                    k0.j0_2.a
                    unnamed.a_2.t(first)
                    unnamed.a_2.t(second)
                    val isCurrent = null == null
                    // With isCurrent true, both specs use duration 150 and delay 75. The delay
                    // drops to 0 only when what kotlin.collections.k makes from third has exactly
                    // one element, so third must be a List.
                    val duration = if (isCurrent) 150 else 75
                    val delay = if (isCurrent && kotlin.collections.k(third as List<*>).size != 1) 75 else 0
                    val fadeEasing = w.v_2.b
                    val fadeSpec = w.r0_2(duration, delay, fadeEasing)
                    unnamed.a_2.t(first)
                    val fadeState = fourth as FadeState
                    val onFinished = c0.d0_2(5, null, fadeState)
                    val composerImpl = composer as k0.i0_2
                    composerImpl.a0(1016418159)
                    composerImpl.a0(-492369756)
                    // A new animatable is built and passed to m0 only when F() yields the empty
                    // marker k0.m_2.a; otherwise the object F() yields is reused, so the initial
                    // value below takes effect only on that first build.
                    var alphaValue = composerImpl.F()
                    val empty = k0.m_2.a
                    val fullScale = 1.0f
                    if (alphaValue == empty) {
                        // Alpha starts at 0.0 when isCurrent is true and at 1.0 otherwise.
                        alphaValue = mn.d_2.a(if (!isCurrent) 1.0f else 0.0f)
                        composerImpl.m0(alphaValue)
                    }
                    composerImpl.u(false)
                    val alphaAnimatable = alphaValue as w.d_2
                    k0.h1_2.b(isCurrent, AlphaAnimationLambda(alphaAnimatable, isCurrent, fadeSpec, onFinished, null), composerImpl)
                    val alpha = alphaAnimatable.c
                    composerImpl.u(false)
                    val scaleEasing = w.v_2.a
                    val scaleSpec = w.r0_2(duration, delay, scaleEasing)
                    composerImpl.a0(2003504988)
                    composerImpl.a0(-492369756)
                    var scaleValue = composerImpl.F()
                    if (scaleValue == empty) {
                        // Scale starts at 0.8 when isCurrent is true, else at fullScale, and
                        // repeats the alpha steps with easing w.v_2.a instead of w.v_2.b.
                        scaleValue = mn.d_2.a(if (isCurrent) 0.8f else fullScale)
                        composerImpl.m0(scaleValue)
                    }
                    composerImpl.u(false)
                    val scaleAnimatable = scaleValue as w.d_2
                    k0.h1_2.b(isCurrent, ScaleAnimationLambda(scaleAnimatable, isCurrent, scaleSpec, null), composerImpl)
                    val scale = scaleAnimatable.c
                    composerImpl.u(false)
                    val layerModifier = androidx.compose.ui.graphics.a_2.h(
                        modifier,
                        (scale.c.getValue() as Number).toFloat(),
                        (scale.c.getValue() as Number).toFloat(),
                        (alpha.c.getValue() as Number).toFloat(),
                        null,
                        false,
                        131064
                    )
                    unnamed.a_2.t(first)
                    val semanticsModifier = t1.m_2.a(layerModifier, false, SemanticsLambda(0))
                    composerImpl.a0(733328855)
                    val measurePolicy = a0.p_2.c(alignment, false, composer)
                    composerImpl.a0(-1323940314)
                    val keyHash = com.bumptech.glide.d_2.G(composer)
                    val localMap = composerImpl.p()
                    val nodeFactory = p1.m_2.b
                    val skippableContent = androidx.compose.ui.layout.a_2.j(semanticsModifier)
                    // If composerImpl.a is not a k0.e_2, d_2.T() is called and a
                    // NullPointerException is thrown before any of the steps below, so they run
                    // only with that type.
                    if (composerImpl.a !is k0.e_2) {
                        com.bumptech.glide.d_2.T()
                        throw NullPointerException()
                    }
                    composerImpl.d0()
                    if (composerImpl.M) {
                        composerImpl.o(nodeFactory)
                    } else {
                        composerImpl.o0()
                    }
                    com.bumptech.glide.d_2.r0(composer, measurePolicy, p1.m_2.e)
                    com.bumptech.glide.d_2.r0(composer, localMap, p1.m_2.d)
                    val setKeyHash = p1.m_2.f
                    // r2.c_2.t is skipped only when M is false and F() already equals keyHash.
                    if (composerImpl.M || composerImpl.F() != keyHash) {
                        r2.c_2.t(keyHash, composerImpl, keyHash, setKeyHash)
                    }
                    skippableContent.invoke(b3_2(composer), composer, 0)
                    composerImpl.a0(2058660585)
                    // Content receives only the bits of changed under 0xe, e.g. changed 4 gives 4
                    // and changed 18 gives 2.
                    content.invoke(composer, changed and 0xe)
                    composerImpl.u(false)
                    composerImpl.u(true)
                    composerImpl.u(false)
                    composerImpl.u(false)
                }
            }
            1 -> {
                val slots = o2 as h3_2
                var state = first as k0.u1_2?
                if (state == null) {
                    // When first is null, the state comes from second's b.i(third); a null result
                    // there calls k0.j0_2.c with a message and then throws a NullPointerException.
                    state = (second as k0.i0_2).b.i(third as k0.v1_2)
                    if (state == null) {
                        k0.j0_2.c("Could not resolve state for movable content")
                        throw NullPointerException()
                    }
                }
                val table = state.a
                k0.j0_2.f(slots.m <= 0 && slots.q(slots.r + 1) == 1)
                // The group r and the slot range h to i are captured here and written back after
                // the copy, so the moves made by a(1), J(), e(), k() and j() do not leave slots at
                // a new position.
                val currentGroup = slots.r
                val currentSlot = slots.h
                val currentSlotEnd = slots.i
                slots.a(1)
                slots.J()
                slots.e()
                val tableWriter = table.i()
                val anchors: List<*>
                try {
                    anchors = f3_2.a(tableWriter, 2, slots, false, true, true)
                } finally {
                    // f() on the writer sits in finally, so it is called even when f3_2.a throws.
                    tableWriter.f()
                }
                slots.k()
                slots.j()
                slots.r = currentGroup
                slots.h = currentSlot
                slots.i = currentSlotEnd
                fourth as k0.v1_2
                // The owner is always null here, so this check throws.
                Intrinsics.checkNotNull(null, "null cannot be cast to non-null type androidx.compose.runtime.RecomposeScopeOwner")
                w8.f_2.b(slots, anchors, null)
            }
            else -> {
                val padding = o as a0.g0_2
                val composer = o2 as k0.n_2
                val changedFlags = (o3 as Number).toInt()
                val changed = if ((changedFlags and 0xe) == 0) {
                    // Same flag rule as mode 0, with g(padding) deciding between 4 and 2.
                    changedFlags or (if ((composer as k0.i0_2).g(padding)) 4 else 2)
                } else {
                    changedFlags
                }
                if ((changed and 0x5b) == 18 && (composer as k0.i0_2).C()) {
                    (composer as k0.i0_2).V()
                } else {
                    k0.j0_2.a
                    val paddedModifier = androidx.compose.foundation.layout.a_2.c(modifier, padding)
                    val firstText = first as String
                    val secondText = second as String
                    val options = third as Array<Any?>
                    val selectionState = fourth as k0.x1
                    val composerImpl = composer as k0.i0_2
                    composerImpl.a0(733328855)
                    val measurePolicy = a0.p_2.c(alignment, false, composer)
                    composerImpl.a0(-1323940314)
                    val keyHash = com.bumptech.glide.d_2.G(composer)
                    val localMap = composerImpl.p()
                    val nodeFactory = p1.m_2.b
                    val skippableContent = androidx.compose.ui.layout.a_2.j(paddedModifier)
                    if (composerImpl.a !is k0.e_2) {
                        com.bumptech.glide.d_2.T()
                        throw NullPointerException()
                    }
                    composerImpl.d0()
                    if (composerImpl.M) {
                        composerImpl.o(nodeFactory)
                    } else {
                        composerImpl.o0()
                    }
                    com.bumptech.glide.d_2.r0(composer, measurePolicy, p1.m_2.e)
                    com.bumptech.glide.d_2.r0(composer, localMap, p1.m_2.d)
                    val setKeyHash = p1.m_2.f
                    if (composerImpl.M || composerImpl.F() != keyHash) {
                        r2.c_2.t(keyHash, composerImpl, keyHash, setKeyHash)
                    }
                    skippableContent.invoke(b3_2(composer), composer, 0)
                    composerImpl.a0(2058660585)
                    // e() on the selection state indexes options, so it must lie within the array
                    // or an ArrayIndexOutOfBoundsException is thrown.
                    MailUtils.invokePreviewComposable(
                        firstText,
                        secondText,
                        composer,
                        options[(selectionState as l3_2).e()]
                    )
                    // Passes the same booleans false, true, false, false that mode 0 passes to its
                    // four u calls after its content.
                    unnamed.a_2.w(composerImpl, false, true, false, false)
                }
            }
        }
        // Unit is returned for every mode that completes, including the skip path through V().
        return Unit
    }
}
