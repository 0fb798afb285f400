/*
 * Connects one native ad model to a TalkNativeAdLayout for the span of a lifecycle. The
 * constructor wires an AdEventHub so that show, hide, load, render, first-render and click events
 * call the matching model callbacks. bind hands that hub to each new NativeAdLayoutBinding. Before
 * binding, it releases this binder's own binding and any binder the layout already holds. unbind
 * clears the layout's back-link and releases the binding.
 */
package com.kakao.adfit.image

import android.content.Context
import androidx.lifecycle.Lifecycle
import com.kakao.adfit.event.AdEventHub
import com.kakao.adfit.ads.OnPrivateAdEventListener
import com.kakao.adfit.ads.media.AdFitVideoAutoPlayPolicy
import com.kakao.adfit.ads.talk.TalkNativeAdBinder
import com.kakao.adfit.ads.talk.TalkNativeAdLayout
import com.kakao.adfit.web.AdLogger
import com.kakao.adfit.web.AdRefreshTimer

internal class TalkNativeAdBinderImpl(
    context: Context,
    private val model: NativeAdData,
    onLoaded: (() -> Unit)?,
) : TalkNativeAdBinder {

    fun isReady(): Boolean = ready

    fun setReady(ready: Boolean) {
        this.ready = ready
    }

    /**
     * Adding the hash code distinguishes log lines from different binders of the same model.
     */
    private val name = "${model.name}@${hashCode()}"

    override var adClickListener: TalkNativeAdBinder.AdClickListener? = null

    override var privateAdEventListener: OnPrivateAdEventListener?
        get() = null
        set(value) {
            // Ignored.
        }

    override val feedbackUrl: String? = model.feedbackUrl

    val videoAutoPlayPolicy: AdFitVideoAutoPlayPolicy = AdFitVideoAutoPlayPolicy.default()

    private var ready: Boolean = false

    private var layoutBinding: NativeAdLayoutBinding? = null

    val layout: TalkNativeAdLayout? get() = layoutBinding?.layout

    private val eventHub = AdEventHub()

    init {
        with(eventHub) {
            showEvent().addListener {
                model.onShown()
            }
            hideEvent().addListener {
                model.onHidden()
            }
            loadEvent().addListener {
                model.onLoaded()
                onLoaded?.invoke()
            }
            renderEvent().addListener {
                model.onRendered()
            }
            // Runs only on the first render, then removes itself.
            var firstRenderListener = AdRefreshTimer.empty()
            // The handle is stored once registration returns, so on its first run the lambda
            // cancels its real registration rather than the empty placeholder.
            firstRenderListener = renderEvent().addListener {
                model.onFirstRendered()
                firstRenderListener.cancel()
            }
            clickEvent().addListener {
                model.onClicked()
            }
        }
    }

    override fun bind(lifecycle: Lifecycle, layout: TalkNativeAdLayout) {
        // Do nothing if already bound,
        if (isBound && (this.layout == layout) && (layout.binder == this)) {
            return
        }

        // Always unbind from previous layout.
        unbind()

        // Unbind the binder previously attached to this layout.
        val binder = layout.binder
        binder?.unbind()

        // Do not bind to a destroyed lifecycle.
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
            // Both earlier bindings are already released at this point, so a destroyed lifecycle
            // leaves this binder and the layout unbound.
            return
        }

        layout.binder = this
        layout.adUnitId = model.adUnitId

        layoutBinding = NativeAdLayoutBinding(
            binder = this,
            layout = layout,
            lifecycle = lifecycle,
            content = model,
            eventHub = eventHub,
        )

        AdLogger.debug("$name is bound. [layout = ${layout.name}]")
    }

    override val isBound: Boolean get() = (layoutBinding != null)

    override fun unbind() {
        val binding = layoutBinding ?: return
        // Clearing the field first makes a repeated unbind return at the null check.
        layoutBinding = null
        binding.layout.binder = null
        binding.release()

        AdLogger.debug("$name is unbound. [layout = ${binding.layout.name}]")
    }
}
