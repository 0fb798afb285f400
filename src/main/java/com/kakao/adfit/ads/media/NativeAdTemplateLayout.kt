/*
 * Builds a native video ad template: a FrameLayout holding a MediaAdView, with an inflated overlay
 * panel that has a top row (ad info icon and data charge message) and a bottom row (title and
 * call-to-action button). Playback-state callbacks move the overlay between the MediaAdView and
 * its video panel and toggle the data charge message. Progress callbacks darken the bottom row
 * once playback passes 5000, and completion fades it out. isBottomPanelColored and animator are
 * shared by the colouring, fading and reset steps, so every path that starts an animation first
 * cancels or replaces the stored one.
 */
package com.kakao.adfit.ads.media

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.kakao.adfit.ads.R
import com.kakao.adfit.image.AdViewEvents
import com.kakao.adfit.web.InitCollector
import kotlin.math.max

class NativeAdTemplateLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    val mediaAdView: MediaAdView
    val titleTextView: TextView
    val adInfoIconView: ImageView
    val callToActionButton: Button
    val nativeAdLayout: NativeAdLayout

    private val panelLayout: View
    private val topPanelLayout: LinearLayout
    private val dataChargeMessageTextView: TextView
    private val bottomPanelLayout: ViewGroup

    private val progressBar: ProgressBar
    private var animator: Animator? = null
    private var isBottomPanelColored = false

    private val panelShadowDrawable: Drawable
    private val bottomPanelBackground: ColorDrawable

    init {
        mediaAdView = MediaAdView(context)
        mediaAdView.layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        addView(mediaAdView)

        val inflater = LayoutInflater.from(getContext())

        // attachToRoot is false so the panel gets layout params from mediaAdView but is added
        // explicitly, which lets attachViewToParent move it between parents later.
        panelLayout = inflater.inflate(R.layout.adfit_native_ad_template_layout, mediaAdView, false)
        mediaAdView.addView(panelLayout)

        topPanelLayout = panelLayout.findViewById(R.id.topPanelLayout)
        adInfoIconView = topPanelLayout.findViewById(R.id.adInfoIconView)
        dataChargeMessageTextView = topPanelLayout.findViewById(R.id.dataChargeMessageTextView)
        bottomPanelLayout = panelLayout.findViewById(R.id.bottomPanelLayout)
        titleTextView = bottomPanelLayout.findViewById(R.id.titleTextView)
        callToActionButton = bottomPanelLayout.findViewById(R.id.ctaButton)
        // The title view (clickable by default) and the button pass NativeAdLayout's non-empty
        // check, so this construction does not throw.
        nativeAdLayout = NativeAdLayout(
            containerView = this,
            titleView = titleTextView,
            callToActionButton = callToActionButton,
            adInfoIconView = adInfoIconView,
            mediaAdView = mediaAdView
        )

        progressBar = mediaAdView.videoPanelView.progressBar

        panelShadowDrawable = resources.getDrawable(R.drawable.adfit_video_panel_shadow_bg, null)
        // Black starts fully transparent; alpha is later raised to at most 0x66 (102 of 255).
        bottomPanelBackground = ColorDrawable(0xFF000000.toInt()).apply { alpha = 0 }

        mediaAdView.setOnVideoAdStateChangedListener { onVideoStateChanged(it) }
        mediaAdView.setOnVideoAdProgressChangedListener { onVideoProgressChanged(it) }

        // Skipped in the layout editor preview, where no playback state should drive the panel.
        if (!isInEditMode) {
            onVideoStateChanged(mediaAdView.videoViewState)
        }
    }

    /**
     * The first when places the panel and message; the second picks the bottom row background, so
     * one state can trigger both.
     */
    private fun onVideoStateChanged(state: AdViewEvents.PlaybackState) {
        when (state) {
            AdViewEvents.PlaybackState.IDLE -> {
                // Moves panelLayout to the last child of mediaAdView, so it draws above the other
                // children.
                attachViewToParent(mediaAdView, panelLayout, -1)
                topPanelLayout.gravity = Gravity.END or Gravity.CENTER_VERTICAL
                dataChargeMessageTextView.visibility = View.GONE
                resetBottomPanel()
            }
            AdViewEvents.PlaybackState.INITIALIZED -> {
                // Moves panelLayout into the video panel at index 0, beneath that panel's other
                // children.
                attachViewToParent(mediaAdView.videoPanelView, panelLayout, 0)
                topPanelLayout.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                dataChargeMessageTextView.visibility = View.VISIBLE
            }
            AdViewEvents.PlaybackState.ERROR -> {
                attachViewToParent(mediaAdView, panelLayout, -1)
                dataChargeMessageTextView.visibility = View.GONE
            }
            else -> {
                dataChargeMessageTextView.visibility = View.GONE
            }
        }
        when (state) {
            AdViewEvents.PlaybackState.PLAYING, AdViewEvents.PlaybackState.PAUSED, AdViewEvents.PlaybackState.LOADING -> {
            }
            AdViewEvents.PlaybackState.COMPLETED -> {
                fadeOutBottomPanel()
            }
            else -> {
                // Covers IDLE, ERROR, INITIALIZED and any other state; the flag check avoids
                // redundant work, though resetBottomPanel checks it too.
                if (isBottomPanelColored) {
                    resetBottomPanel()
                }
            }
        }
    }

    // 재생 위치가 5초를 넘으면 하단 패널 배경을 어둡게 채운다.
    private fun onVideoProgressChanged(position: Int) {
        // A position under 5000, for example after seeking back, restores the shadow style.
        if (position < 5000) {
            if (isBottomPanelColored) {
                resetBottomPanel()
            }
            return
        }

        // Once coloured, later ticks return here, so the fade-in starts only once.
        if (isBottomPanelColored) {
            return
        }

        // If already completed, the row takes the coloured style at alpha 0 without animating.
        if (mediaAdView.videoViewState == AdViewEvents.PlaybackState.COMPLETED) {
            setBottomPanelLayoutColorBackground(0)
            return
        }

        // Alpha rises 0 to 0x66 over 400 ms, accelerating; each frame reapplies the background.
        val valueAnimator = ValueAnimator.ofInt(0, 0x66)

        valueAnimator.addUpdateListener {
            val animatedValue = it.animatedValue ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Int")
            setBottomPanelLayoutColorBackground(animatedValue as Int)
        }

        valueAnimator.interpolator = AccelerateInterpolator()
        valueAnimator.duration = 400
        valueAnimator.start()
        // Stored so resetBottomPanel and fadeOutBottomPanel can cancel it.
        animator = valueAnimator
    }

    /**
     * Undoes setBottomPanelLayoutColorBackground: original progress drawable, 60 dp minimum
     * height, shadow background. bottomPanelBackground.alpha is left as it was.
     */
    private fun resetBottomPanel() {
        if (!isBottomPanelColored) {
            return
        }
        animator?.cancel()
        animator = null
        progressBar.progressDrawable = resources.getDrawable(R.drawable.adfit_video_progress, null)
        bottomPanelLayout.minimumHeight = InitCollector.dpToPx(getContext(), 60)
        bottomPanelLayout.background = panelShadowDrawable
        isBottomPanelColored = false
    }

    private fun fadeOutBottomPanel() {
        animator?.cancel()
        animator = null
        // Starts from the larger of the current alpha and 0x66: a fade-in cancelled at 40 fades
        // from 102, one left at 0 also starts at 102.
        val valueAnimator = ValueAnimator.ofInt(max(bottomPanelBackground.alpha, 0x66), 0)
        valueAnimator.addUpdateListener {
            val animatedValue = it.animatedValue ?: throw NullPointerException("null cannot be cast to non-null type kotlin.Int")
            setBottomPanelLayoutColorBackground(animatedValue as Int)
        }
        valueAnimator.interpolator = AccelerateInterpolator()
        valueAnimator.duration = 200
        valueAnimator.start()
        animator = valueAnimator
    }

    // view 를 parentGroup 의 index 위치로 옮긴다. index 가 음수이면 마지막 위치를 뜻한다.
    private fun attachViewToParent(parentGroup: ViewGroup, view: View, index: Int) {
        // Returns early only when the view already sits at the requested index, or at the end when
        // index is negative.
        val viewParent = view.parent
        if (viewParent is ViewGroup) {
            if (viewParent == parentGroup) {
                if (index < 0) {
                    val lastViewIndex = viewParent.indexOfChild(view)
                    if (lastViewIndex == viewParent.childCount - 1) {
                        return
                    }
                } else {
                    val viewIndex = viewParent.indexOfChild(view)
                    if (viewIndex == index) {
                        return
                    }
                }
            }
            // Removal failures are ignored; if addView then fails too, the view stays detached.
            try {
                viewParent.removeView(view)
            } catch (ignored: Exception) {
            }
        }
        try {
            // addView treats index -1 as appending at the end.
            parentGroup.addView(view, index)
        } catch (ignored: Exception) {
        }
    }

    private fun setBottomPanelLayoutColorBackground(alphaValue: Int) {
        // Only the first call after a reset swaps the progress drawable and sets a 45 dp minimum
        // height; later animation frames just change alpha.
        if (!isBottomPanelColored) {
            progressBar.progressDrawable = resources.getDrawable(R.drawable.adfit_video_progress_background_none, null)
            bottomPanelLayout.minimumHeight = InitCollector.dpToPx(getContext(), 45)
        }
        bottomPanelBackground.alpha = alphaValue
        bottomPanelLayout.background = bottomPanelBackground
        isBottomPanelColored = true
    }

}
