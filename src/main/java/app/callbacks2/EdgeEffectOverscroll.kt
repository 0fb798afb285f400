/*
 * Turns scroll and fling input into stretches of four platform EdgeEffect objects, one per side,
 * and reports how much of each delta the edges and the content used. Scroll deltas go through a():
 * stretched edges take their share first, performScroll gets the rest, and a drag's leftover
 * stretches an edge. Flings go through c() in the same order with performFling, then every edge is
 * released. The draw helpers, d() and release() all read the same four edges and size, and each
 * visible change goes through invalidate(). edgeStarted is set by the first scroll and cleared
 * only by a fling.
 */
package app.callbacks2

import android.content.Context
import android.graphics.Canvas
import android.widget.EdgeEffect
import androidx.compose.runtime.ParcelableSnapshotMutableState
import kotlin.math.roundToInt

// Overscroll that stretches a platform EdgeEffect on each side of the content.
class EdgeEffectOverscroll(
    context: Context,
    config: x.y1_2,
) : x.a2_2 {
    val config: x.y1_2 = config

    /**
     * Pull point for a(); when null, a() uses the middle of size instead.
     */
    var pendingOffset: z0.c_2? = null
    /**
     * Set once a() has pulled the leftover stretches at the start of a gesture; cleared at the end
     * of c(), so the next gesture repeats that pull.
     */
    var edgeStarted = false
    var scrollNode: k1.r_2? = null

    val topEffect: EdgeEffect = ne.g_2.C(context)
    val bottomEffect: EdgeEffect = ne.g_2.C(context)
    val leftEffect: EdgeEffect = ne.g_2.C(context)
    val rightEffect: EdgeEffect = ne.g_2.C(context)

    /**
     * Left, top, right, bottom: the four that get the config colour, that d() checks and that
     * release() lets go.
     */
    val edgeEffects: List<EdgeEffect> = listOf(
        leftEffect,
        topEffect,
        rightEffect,
        bottomEffect,
    )

    val startEffect: EdgeEffect = ne.g_2.C(context)
    val endEffect: EdgeEffect = ne.g_2.C(context)
    val spareEffect: EdgeEffect = ne.g_2.C(context)
    val spareEffect2: EdgeEffect = ne.g_2.C(context)

    init {
        edgeEffects.forEach { it.color = androidx.compose.ui.graphics.a_2.l(config.a) }
    }

    /**
     * invalidate() writes Unit here; whether writing the same Unit again counts as a change
     * depends on the policy k0.z1_2.a.
     */
    val invalidationState: ParcelableSnapshotMutableState<Unit> = vd.k0_2.u(Unit, k0.z1_2.a)
    /**
     * Always true here, so invalidate() always writes.
     */
    val invalidateOnChange: Boolean = true

    /**
     * Read by every edge and draw method; when z0.f_2.e(size) holds, a() and c() hand input
     * straight on without touching the edges.
     */
    var size: Long = z0.f_2.b

    val modifier: v0.o_2

    /**
     * Built once, after the edges and state exist, because each piece holds this; b() returns this
     * same instance.
     */
    init {
        val inspectorInfo: androidx.compose.ui.platform.q_2 = androidx.compose.ui.platform.m1_2.a
        modifier = k1.a0_2.a(x.o_2.a, Unit, x.j_2(this, null))
            .e(n1.k0_2(x.k_2(this), inspectorInfo))
            .e(x.q0_2(this, inspectorInfo))
    }

    fun invalidate() {
        if (invalidateOnChange) {
            invalidationState.value = Unit
        }
    }

    /**
     * Pulls the top edge with the pointer's c part over size's d part (300 of 600 gives 0.5) and
     * the delta's d part over size's b part, then scales Z's result by size's b part. If L of the
     * edge is still non-zero afterwards, the whole delta component counts as taken; otherwise only
     * the scaled result does.
     */
    fun consumeTopEdge(
        scrollDelta: Long,
        pointerPosition: Long,
    ): Float {
        val x = z0.c_2.c(pointerPosition) / z0.f_2.d(size)
        val y = z0.c_2.d(scrollDelta) / z0.f_2.b(size)
        val result = ne.g_2.Z(topEffect, y, x)
        val remainingOffset = z0.f_2.b(size) * result
        return if (ne.g_2.L(topEffect) != 0f) {
            z0.c_2.d(scrollDelta)
        } else {
            remainingOffset
        }
    }

    /**
     * Mirror of consumeTopEdge for the bottom: the pull and Z's result are negated and the pointer
     * fraction is flipped to 1 - x, so 0.25 becomes 0.75.
     */
    fun consumeBottomEdge(
        scrollDelta: Long,
        pointerPosition: Long,
    ): Float {
        val x = z0.c_2.c(pointerPosition) / z0.f_2.d(size)
        val y = -(z0.c_2.d(scrollDelta) / z0.f_2.b(size))
        val result = -ne.g_2.Z(bottomEffect, y, 1 - x)
        val remainingOffset = z0.f_2.b(size) * result
        return if (ne.g_2.L(bottomEffect) != 0f) {
            z0.c_2.d(scrollDelta)
        } else {
            remainingOffset
        }
    }

    /**
     * Same scheme as the top edge on the other pair of components, with the pointer fraction
     * flipped to 1 - x.
     */
    fun consumeLeftEdge(
        scrollDelta: Long,
        pointerPosition: Long,
    ): Float {
        val x = z0.c_2.d(pointerPosition) / z0.f_2.b(size)
        val y = z0.c_2.c(scrollDelta) / z0.f_2.d(size)
        val result = ne.g_2.Z(leftEffect, y, 1 - x)
        val remainingOffset = z0.f_2.d(size) * result
        return if (ne.g_2.L(leftEffect) != 0f) {
            z0.c_2.c(scrollDelta)
        } else {
            remainingOffset
        }
    }

    /**
     * Right edge: pull and result negated, pointer fraction used as is.
     */
    fun consumeRightEdge(
        scrollDelta: Long,
        pointerPosition: Long,
    ): Float {
        val x = z0.c_2.d(pointerPosition) / z0.f_2.b(size)
        val y = -(z0.c_2.c(scrollDelta) / z0.f_2.d(size))
        val result = -ne.g_2.Z(rightEffect, y, x)
        val remainingOffset = z0.f_2.d(size) * result
        return if (ne.g_2.L(rightEffect) != 0f) {
            z0.c_2.c(scrollDelta)
        } else {
            remainingOffset
        }
    }

    /**
     * Size test first: with z0.f_2.e(size) true, the whole delta goes to performScroll and no edge
     * changes.
     */
    override fun a(scrollDelta: Long, source: Int, performScroll: y.q1_2): Long {
        if (z0.f_2.e(size)) {
            return (performScroll.invoke(z0.c_2(scrollDelta)) as z0.c_2).a
        }

        if (!edgeStarted) {
            // At the start of a scroll, pull every still-stretched edge from the centre.
            val startPoint = com.bumptech.glide.d_2.f(
                z0.f_2.d(size) / 2.0f,
                z0.f_2.b(size) / 2.0f,
            )

            if (ne.g_2.L(leftEffect) != 0f) {
                consumeLeftEdge(z0.c_2.c, startPoint)
            }
            if (ne.g_2.L(rightEffect) != 0f) {
                consumeRightEdge(z0.c_2.c, startPoint)
            }

            if (ne.g_2.L(topEffect) != 0f) {
                consumeTopEdge(z0.c_2.c, startPoint)
            }
            if (ne.g_2.L(bottomEffect) != 0f) {
                consumeBottomEdge(z0.c_2.c, startPoint)
            }
            edgeStarted = true
        }

        // Pull point for this call: pendingOffset when set, else half of each size part, so 400 by
        // 800 gives 200 and 400.
        val startPoint = pendingOffset?.a ?: com.bumptech.glide.d_2.f(
            z0.f_2.d(size) / 2.0f,
            z0.f_2.b(size) / 2.0f,
        )

        // Stretched edges take the delta back before the content scrolls.
        var consumedY = 0f
        // Only one of top and bottom is handled per call, top first; an edge whose L reaches zero
        // is released so it can finish.
        if (z0.c_2.d(scrollDelta) != 0f) {
            if (ne.g_2.L(topEffect) != 0f) {
                consumedY = consumeTopEdge(scrollDelta, startPoint)
                if (ne.g_2.L(topEffect) == 0f) {
                    topEffect.onRelease()
                }
            } else if (ne.g_2.L(bottomEffect) != 0f) {
                consumedY = consumeBottomEdge(scrollDelta, startPoint)
                if (ne.g_2.L(bottomEffect) == 0f) {
                    bottomEffect.onRelease()
                }
            }
        }

        var consumedX = 0f
        if (z0.c_2.c(scrollDelta) != 0f) {
            if (ne.g_2.L(leftEffect) != 0f) {
                consumedX = consumeLeftEdge(scrollDelta, startPoint)
                if (ne.g_2.L(leftEffect) == 0f) {
                    leftEffect.onRelease()
                }
            } else if (ne.g_2.L(rightEffect) != 0f) {
                consumedX = consumeRightEdge(scrollDelta, startPoint)
                if (ne.g_2.L(rightEffect) == 0f) {
                    rightEffect.onRelease()
                }
            }
        }
        // Any non-zero share taken by the edges asks for a redraw before the content scrolls.
        val consumedBeforeScrollSign = com.bumptech.glide.d_2.f(consumedX, consumedY)
        if (!z0.c_2.a(consumedBeforeScrollSign, z0.c_2.c)) {
            invalidate()
        }
        // afterEffectCall, built from the delta and the edges' share, is what performScroll sees;
        // afterScroll is built from it and the content's result.
        val afterEffectCall = z0.c_2.e(scrollDelta, consumedBeforeScrollSign)

        val performActualScroll = (performScroll.invoke(z0.c_2(afterEffectCall)) as z0.c_2).a
        val afterScroll = z0.c_2.e(afterEffectCall, performActualScroll)

        // Source 1 is a drag: whatever the content left over stretches the edges.
        var scaledFling = false
        if (source == 1) {
            // Only leftovers beyond 0.5 on an axis stretch an edge, and only one edge per axis:
            // 0.4 does nothing, 3 pulls the left edge.
            if (z0.c_2.c(afterScroll) > 0.5f) {
                scaledFling = true
                consumeLeftEdge(afterScroll, startPoint)
            } else if (z0.c_2.c(afterScroll) < -0.5f) {
                scaledFling = true
                consumeRightEdge(afterScroll, startPoint)
            }

            if (z0.c_2.d(afterScroll) > 0.5f) {
                scaledFling = true
                consumeTopEdge(afterScroll, startPoint)
            } else if (z0.c_2.d(afterScroll) < -0.5f) {
                scaledFling = true
                consumeBottomEdge(afterScroll, startPoint)
            }
        }
        // Each unfinished edge whose side matches the sign of the delta gets a0 with that
        // component; if any becomes finished, relaxed asks for a redraw.
        var relaxed = false
        if (!leftEffect.isFinished && z0.c_2.c(scrollDelta) < 0f) {
            ne.g_2.a0(leftEffect, z0.c_2.c(scrollDelta))
            relaxed = relaxed || leftEffect.isFinished
        }
        if (!rightEffect.isFinished && z0.c_2.c(scrollDelta) > 0f) {
            ne.g_2.a0(rightEffect, z0.c_2.c(scrollDelta))
            relaxed = relaxed || rightEffect.isFinished
        }
        if (!topEffect.isFinished && z0.c_2.d(scrollDelta) < 0f) {
            ne.g_2.a0(topEffect, z0.c_2.d(scrollDelta))
            relaxed = relaxed || topEffect.isFinished
        }
        if (!bottomEffect.isFinished && z0.c_2.d(scrollDelta) > 0f) {
            ne.g_2.a0(bottomEffect, z0.c_2.d(scrollDelta))
            relaxed = relaxed || bottomEffect.isFinished
        }

        if (relaxed) {
            invalidate()
            // Both returns give the same combination of the edges' share and the content's result;
            // only the redraw differs.
            return z0.c_2.f(consumedBeforeScrollSign, performActualScroll)
        }

        if (scaledFling) {
            invalidate()
        }
        return z0.c_2.f(consumedBeforeScrollSign, performActualScroll)
    }

    override fun b(): v0.o_2 {
        return modifier
    }

    /**
     * A positive velocity component goes to the left or top edge, a negative one to right or
     * bottom, and only when that edge's L is non-zero; the part taken is then kept from
     * performFling.
     */
    override suspend fun c(
        velocity: Long,
        performFling: y.v1_2,
    ) {
        if (z0.f_2.e(size)) {
            performFling.invoke(l2.m_2(velocity))
            return
        }

        var consumedX = 0f
        if (l2.m_2.b(velocity) > 0f) {
            if (ne.g_2.L(leftEffect) != 0f) {
                ne.g_2.W(leftEffect, l2.m_2.b(velocity).roundToInt())
                consumedX = l2.m_2.b(velocity)
            }
        } else if (l2.m_2.b(velocity) < 0f) {
            if (ne.g_2.L(rightEffect) != 0f) {
                // Minus applies after roundToInt, so -1234.6 rounds to -1235 and is passed as
                // 1235.
                ne.g_2.W(rightEffect, -l2.m_2.b(velocity).roundToInt())
                consumedX = l2.m_2.b(velocity)
            }
        }

        var consumedY = 0f
        if (l2.m_2.c(velocity) > 0f) {
            if (ne.g_2.L(topEffect) != 0f) {
                ne.g_2.W(topEffect, l2.m_2.c(velocity).roundToInt())
                consumedY = l2.m_2.c(velocity)
            }
        } else if (l2.m_2.c(velocity) < 0f) {
            if (ne.g_2.L(bottomEffect) != 0f) {
                ne.g_2.W(bottomEffect, -l2.m_2.c(velocity).roundToInt())
                consumedY = l2.m_2.c(velocity)
            }
        }

        val consumedBeforeScrollSign = com.bumptech.glide.d_2.h(consumedX, consumedY)
        if (consumedBeforeScrollSign != l2.m_2.b) {
            invalidate()
        }

        val afterEffectCall = l2.m_2.d(velocity, consumedBeforeScrollSign)

        // What the fling leaves is handed to the edges by sign as above, and edgeStarted is
        // cleared so the next scroll redoes the start pull.
        val overScroll = (performFling.invoke(l2.m_2(afterEffectCall)) as l2.m_2).a
        val afterScroll = l2.m_2.d(afterEffectCall, overScroll)
        edgeStarted = false
        if (l2.m_2.b(afterScroll) > 0f) {
            val edgeX = l2.m_2.b(afterScroll).roundToInt()
            ne.g_2.W(leftEffect, edgeX)
        } else if (l2.m_2.b(afterScroll) < 0f) {
            val edgeX = -l2.m_2.b(afterScroll).roundToInt()
            ne.g_2.W(rightEffect, edgeX)
        }
        if (l2.m_2.c(afterScroll) > 0f) {
            val edgeX = l2.m_2.c(afterScroll).roundToInt()
            ne.g_2.W(topEffect, edgeX)
        } else if (l2.m_2.c(afterScroll) < 0f) {
            val edgeX = -l2.m_2.c(afterScroll).roundToInt()
            ne.g_2.W(bottomEffect, edgeX)
        }

        if (afterScroll != l2.m_2.b) {
            invalidate()
        }

        // Every fling ends by releasing all four edges, whatever they absorbed.
        this.release()
    }

    /**
     * True while any of the four edges has a non-zero L; the other four effects are not checked.
     */
    override fun d(): Boolean {
        return edgeEffects.any { ne.g_2.L(it) != 0f }
    }

    /**
     * Releases all four; a redraw is asked for only if at least one reports finished afterwards.
     */
    fun release() {
        var invalidate = false
        edgeEffects.forEach {
            it.onRelease()
            invalidate = invalidate || it.isFinished
        }
        if (invalidate) {
            invalidate()
        }
    }

    /**
     * Each draw helper saves the canvas, rotates and shifts it so the effect sits on its side,
     * draws, and restores to the saved count so the transform does not reach later drawing; the
     * result is EdgeEffect.draw's, true while the effect needs more frames. Bottom: a 180 degree
     * turn, then a shift by the negative size with the config.b.d padding added.
     */
    fun drawBottomEdge(drawScope: c1.g_2, edgeEffect: EdgeEffect, canvas: Canvas): Boolean {
        val restoreCount = canvas.save()
        canvas.rotate(180f)
        val padding = drawScope.J(config.b.d)
        canvas.translate(-z0.f_2.d(size), -z0.f_2.b(size) + padding)
        val drawn = edgeEffect.draw(canvas)
        canvas.restoreToCount(restoreCount)
        return drawn
    }

    /**
     * Left: a 270 degree turn, shifted by the negative b part of size and the padding config.b.a
     * gives for the layout direction.
     */
    fun drawLeftEdge(drawScope: c1.g_2, edgeEffect: EdgeEffect, canvas: Canvas): Boolean {
        val restoreCount = canvas.save()
        canvas.rotate(270f)
        canvas.translate(-z0.f_2.b(size), drawScope.J(config.b.a(drawScope.layoutDirection)))
        val drawn = edgeEffect.draw(canvas)
        canvas.restoreToCount(restoreCount)
        return drawn
    }

    /**
     * Right: a 90 degree turn, shifted by the converted padding minus the rounded width, so 8 and
     * 360 give -352.
     */
    fun drawRightEdge(drawScope: c1.g_2, edgeEffect: EdgeEffect, canvas: Canvas): Boolean {
        val restoreCount = canvas.save()
        val width = z0.f_2.d(size).roundToInt()
        val padding = config.b.b(drawScope.layoutDirection)
        canvas.rotate(90f)
        canvas.translate(0f, drawScope.J(padding) + -width.toFloat())
        val drawn = edgeEffect.draw(canvas)
        canvas.restoreToCount(restoreCount)
        return drawn
    }
}
