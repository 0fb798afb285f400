/*
 * Renders the FromViewActivity sender screen in one of two modes, chosen by the constructor's
 * mode. Any mode other than 0 builds the outer layout node, sets its measure policy and
 * composition locals, may add a top spacer, and then calls com.bumptech.glide.c_2.a with a new
 * FromViewContentLambda in mode 0 as its content. Mode 0 draws the sender's message item and a
 * divider. It then builds and remembers a paged flow of that sender's messages, stores the
 * resulting item holder on the view model and passes it to drawFromView. Both modes skip their
 * body when the changed bits and the composer allow it.
 */
package app.mail.ui2

import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingData
import androidx.paging.cachedIn
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.flow.Flow
import net.daum.android.mail.from.FromViewActivity
import net.daum.android.mail.legacy.model.SMessage
import app.mail.util2.ComposeUtils

class FromViewContentLambda(
    private val activity: FromViewActivity,
    private val mode: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        render(composer, changed)
    }

    /**
     * The mode-0 test is written inverted, but both branches behave the same way: the body runs
     * unless changed and 0b1011 equals 2 while the composer is skipping.
     */
    private fun render(composer: Composer, changed: Int) {
        when (mode) {
            0 -> if (changed and 0b1011 != 2 || !composer.skipping) {
                FromViewActivity.drawMessageItem(activity, activity.fromName, activity.fromAddress, composer, 512)
                val dividerColor = app.misc.AppUiHelper.mailColors(composer).divider
                // The divider takes its colour from AppUiHelper.mailColors and a modifier built
                // from Modifier with 0.5f.
                z9.e1_2.d(
                    androidx.compose.foundation.layout.c_2.e(androidx.compose.foundation.layout.c_2.d(Modifier), 0.5f),
                    dividerColor,
                    0f,
                    0f,
                    composer,
                    6,
                    12
                )

                // These three values are read on every composition, but only the first composition
                // uses them to build the pager, so later changes to them do not rebuild the
                // remembered flow.
                val viewModel = activity.viewModel.value
                val account = activity._account
                val fromEmail = activity.fromAddress
                // Each startReplaceableGroup in this block is closed by one of the three
                // endReplaceableGroup calls that follow, innermost first; an early return between
                // them would leave groups open.
                composer.startReplaceableGroup(-392929656)
                // Paged messages from this sender, cached in the view model's scope; built on the first
                // composition and remembered, so recompositions keep the same flow.
                val storedFlow = composer.rememberedValue()
                @Suppress("UNCHECKED_CAST")
                val flow = if (storedFlow !== Composer.Empty) storedFlow as Flow<PagingData<SMessage>> else
                    Pager(q4.v2_2(), null, DefaultValues(), b0.q_2(viewModel, account, fromEmail, 7)).flow
                        .cachedIn(viewModel.viewModelScope).also { composer.updateRememberedValue(it) }
                composer.startReplaceableGroup(388053246)
                val context = EmptyCoroutineContext
                composer.startReplaceableGroup(1157296644)
                var remembered = composer.rememberedValue()
                // The holder is rebuilt only when composer.changed reports a different flow or
                // nothing is remembered yet. Because the flow itself is remembered, this normally
                // happens once.
                if (composer.changed(flow) || remembered === Composer.Empty) {
                    remembered = r4.d_2(flow)
                    composer.updateRememberedValue(remembered)
                }
                composer.endReplaceableGroup()
                val newItems = remembered as r4.d_2
                // Both calls take the same holder, each together with a task built from the empty
                // context and that holder.
                k0.h1_2.b(newItems, r4.f_2(context, newItems, null), composer)
                k0.h1_2.b(newItems, r4.h_2(context, newItems, null), composer)
                composer.endReplaceableGroup()
                // The view model's messages is reassigned on each mode-0 composition to the
                // remembered holder, so it matches what drawFromView receives.
                viewModel.messages = newItems
                composer.endReplaceableGroup()

                FromViewActivity.drawFromView(activity, newItems, composer, 72)
            } else {
                composer.skipToGroupEnd()
            }

            else -> if (changed and 0b1011 == 2 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                // The group keys here must stay in the same order on every composition so the
                // composer can match this node across recompositions.
                composer.startReplaceableGroup(-483455358)
                val measurePolicy = a0.t_2.a(a0.h_2.b, v0.a_2.h, composer)
                composer.startReplaceableGroup(-1323940314)
                val compositeKeyHash = com.bumptech.glide.d_2.G(composer)
                val localMap = composer.currentCompositionLocalMap
                val constructor = p1.m_2.b
                val nodeContent = androidx.compose.ui.layout.a_2.j(Modifier)
                // The applier must be an Applier; otherwise d_2.T is called and a
                // NullPointerException is thrown.
                if (composer.applier !is Applier<*>) {
                    com.bumptech.glide.d_2.T()
                    throw NullPointerException()
                }
                composer.startReusableNode()
                // A node is created only while inserting; on recomposition the existing node is
                // reused.
                if (composer.inserting) {
                    composer.createNode(constructor)
                } else {
                    composer.useNode()
                }
                com.bumptech.glide.d_2.r0(composer, measurePolicy, p1.m_2.e)
                com.bumptech.glide.d_2.r0(composer, localMap, p1.m_2.d)
                val setCompositeKeyHash = p1.m_2.f
                // The composite key hash is written on first insertion, or when the remembered
                // value no longer equals the current hash.
                if (composer.inserting || composer.rememberedValue() != compositeKeyHash) {
                    r2.c_2.t(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash)
                }
                r2.c_2.u(0, nodeContent, r2.c_2.p(composer, "composer", composer), composer, 2058660585)
                composer.startReplaceableGroup(-50298816)

                // Top spacer shown only when the activity asks for it
                if (androidx.datastore.preferences.protobuf.CutoutUtils.isLaidOutUnderStatusBar(activity)) {
                    val screenMetrics = composer.consume(androidx.compose.ui.platform.d1_2.e) as l2.b_2
                    // A nonzero screenHeight is used; 0 falls back to statusBarHeight, and the
                    // chosen value goes through screenMetrics.z. Example: screenHeight 0 and
                    // statusBarHeight 24 give z(24).
                    val state = activity.screenHeight
                    val h = if (state != 0) state else activity.statusBarHeight
                    androidx.compose.foundation.layout.a_2.a(
                        androidx.compose.foundation.layout.c_2.e(Modifier, screenMetrics.z(h)),
                        composer,
                        0
                    )
                }
                composer.endReplaceableGroup()

                // The content is this class in mode 0, wrapped by vd.k0_2.j with the composer; the
                // first argument is false.
                com.bumptech.glide.c_2.a(
                    false,
                    vd.k0_2.j(composer, -769937421, FromViewContentLambda(activity, 0)),
                    composer,
                    48,
                    1
                )
                // Only this branch calls ComposeUtils.endRestartGroup; the mode-0 branch and both
                // skip paths end without it.
                ComposeUtils.endRestartGroup(composer, false, true, false, false)
            }
        }
    }
}
