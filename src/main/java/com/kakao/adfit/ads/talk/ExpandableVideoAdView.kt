/*
 * Shows a video ad inside a fixed-aspect wrapper, stacking a video surface, a cover image and a
 * control panel (play, sound, time, loading, error, CTA, close). The view model pushes changes
 * through the update* overrides, and updateVideoAdViewState copies its playback state into
 * viewState. The viewState setter then runs one show*State method, which sets visibility for every
 * layer and button. A Surface made from the TextureView is handed to the view model when the
 * texture becomes available and cleared when it is destroyed. Two delayed Runnables on the view's
 * handler re-hide the pause button and the remaining time a few seconds after a tap during
 * playback.
 */
package com.kakao.adfit.ads.talk

import android.content.Context
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView.SurfaceTextureListener
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.kakao.adfit.ads.R
import com.kakao.adfit.ads.media.widget.ImageMediaView
import com.kakao.adfit.video.VideoTextureView
import com.kakao.adfit.image.AdViewEvents
import com.kakao.adfit.image.InteractiveNativeAd
import com.kakao.adfit.image.NativeAdListener
import java.util.Formatter

internal class ExpandableVideoAdView @JvmOverloads constructor(context: Context,
                                                               attrs: AttributeSet? = null,
                                                               defStyle: Int = 0) :
        TalkCtaAdView<NativeAdListener>(context, attrs, defStyle),
        InteractiveNativeAd,
        SurfaceTextureListener {

    companion object {
        /**
         * How long, in milliseconds, the remaining time stays visible after playback starts or the
         * view is tapped while playing.
         */
        private const val TIME_HINT_DURATION = 3000L
        /**
         * Delay, in milliseconds, before the pause button shown by a tap during playback is
         * re-evaluated by updatePlayButton, which normally hides it again.
         */
        private const val PLAY_BUTTON_DELAY = 3000L
    }

    private val videoView = VideoTextureView(context, attrs, defStyle)
    private val imageView = ImageMediaView(context, attrs, defStyle)

    private val panelLayout: View = LayoutInflater.from(context).inflate(R.layout.adfit_bizboard_video_ad_layout, wrapperLayout, false)

    private val playButton: ImageView = panelLayout.findViewById(R.id.videoPlayButton)
    private val soundButton: ImageView = panelLayout.findViewById(R.id.videoSoundButton)
    private val remainingTimeText: TextView = panelLayout.findViewById(R.id.videoRemainingTimeTextView)
    private val loadingProgress: ProgressBar = panelLayout.findViewById(R.id.videoLoadingProgressBar)
    private val errorLayout: ViewGroup = panelLayout.findViewById(R.id.errorLayout)
    private val ctaButton: Button = panelLayout.findViewById(R.id.videoCtaButton)
    private val closeButton: ImageView = panelLayout.findViewById(R.id.videoCloseButton)

    /**
     * Width divided by height, shared by the wrapper, video and image so all three lay out to the
     * same box; updateVideoAdSize replaces it with the video's own ratio.
     */
    private var aspectRatio = 1.7777778f
    /**
     * Set in onSurfaceTextureAvailable and released in onSurfaceTextureDestroyed;
     * updateVideoAdSurface re-sends it to a view model set later.
     */
    private var surface: Surface? = null

    private val timeFormatter = TimeFormatter()

    /**
     * Posted by pauseAndScheduleHide; checking the state when it runs keeps it from changing the
     * button once playback has stopped.
     */
    private val playButtonRefreshTask = Runnable { updatePlayButtonIfPlaying() }
    private val timeHideTask = Runnable { hideTimeIfPlaying() }

    /**
     * Setting an equal value returns at once, so each show*State method runs only on a real
     * transition.
     */
    private var viewState = AdViewEvents.PlaybackState.IDLE
        set(value) {
            if (field == value) {
                return
            }

            when (field) {
                // Leaving PLAYING cancels the cover fade and drops pending tasks, so neither fires
                // into the new state's layout.
                AdViewEvents.PlaybackState.PLAYING -> {
                    imageView.animation?.apply {
                        cancel()
                        imageView.clearAnimation()
                    }

                    handler?.apply {
                        removeCallbacks(playButtonRefreshTask)
                        removeCallbacks(timeHideTask)
                    }
                }
                else -> {
                }
            }

            field = value

            when (value) {
                AdViewEvents.PlaybackState.IDLE -> showIdleState()
                AdViewEvents.PlaybackState.INITIALIZED -> showInitializedState()
                AdViewEvents.PlaybackState.LOADING -> showLoadingState()
                AdViewEvents.PlaybackState.PLAYING -> showPlayingState()
                AdViewEvents.PlaybackState.PAUSED -> showPausedState()
                AdViewEvents.PlaybackState.COMPLETED -> showCompletedState()
                AdViewEvents.PlaybackState.ERROR -> showErrorState()
            }

            // The screen is kept awake only while the video is actually playing.
            videoView.keepScreenOn = value == AdViewEvents.PlaybackState.PLAYING
        }

    private val logTag = "VideoTypeExpandableAdView@${hashCode()}"

    init {
        videoView.surfaceTextureListener = this
        videoView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER)

        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        imageView.adjustViewBounds = true
        imageView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER)

        // Children added later draw on top, so the cover image sits above the video and the panel
        // above both.
        wrapperLayout.addView(videoView)
        wrapperLayout.addView(this.imageView)
        wrapperLayout.addView(panelLayout)

        wrapperLayout.aspectRatio = aspectRatio
        videoView.aspectRatio = aspectRatio
        imageView.aspectRatio = aspectRatio

        errorLayout.setOnClickListener { onErrorRetryClick(it) }
        ctaButton.setOnClickListener { onCtaClick(it) }
        closeButton.setOnClickListener { onCloseClick(it) }
    }

    fun setVideoAdViewModel(viewModel: NativeAdListener?) {
        // Re-setting the same view model does nothing, which avoids a redundant
        // refreshVideoAdViews.
        if (getViewModel() == viewModel) {
            return
        }

        setViewModel(viewModel)

        refreshVideoAdViews()
    }

    private fun onCloseClick(view: View) {
        getViewModel()?.close()
    }

    private fun onCtaClick(view: View) {
        getViewModel()?.onCtaButtonClick()
    }

    private fun onErrorRetryClick(view: View) {
        getViewModel()?.retry()
    }

    private fun showPlayingState() {
        // Makes the whole view tappable while playing, so performClick can reveal the pause button
        // and time.
        isClickable = true

        videoView.visibility = View.VISIBLE

        when (imageView.visibility) {
            View.VISIBLE -> {
                // Starts a fade only when no animation is attached or the last one has ended, so
                // repeated PLAYING entries don't restart it.
                if (imageView.animation?.hasEnded() != false) {
                    // Fade out the cover image; the view stays drawn while the animation runs
                    imageView.startAnimation(AlphaAnimation(1.0f, 0.0f).apply {
                        duration = 700L
                        interpolator = AccelerateInterpolator()
                        setAnimationListener(object : Animation.AnimationListener {
                            override fun onAnimationEnd(animation: Animation) {
                                // The state is checked again because playback may have stopped
                                // during the 700 ms fade.
                                if (viewState == AdViewEvents.PlaybackState.PLAYING) {
                                    imageView.visibility = View.INVISIBLE
                                }
                            }

                            override fun onAnimationRepeat(animation: Animation) {
                            }

                            override fun onAnimationStart(animation: Animation) {
                            }
                        })
                    })
                }
            }
        }

        // Set in every case, so the cover is hidden even when no fade was started.
        imageView.visibility = View.INVISIBLE

        panelLayout.visibility = View.VISIBLE
        errorLayout.visibility = View.GONE

        updatePlayButton()
        updateSoundButton()

        hideLoadingProgress()

        scheduleTimeHide()
    }

    private fun updatePlayButtonIfPlaying() {
        if (viewState == AdViewEvents.PlaybackState.PLAYING) {
            updatePlayButton()
        }
    }

    /**
     * Shows the pause button now and, after PLAY_BUTTON_DELAY, lets updatePlayButton decide; any
     * earlier pending refresh is removed so the 3000 ms count restarts on each tap.
     */
    private fun pauseAndScheduleHide() {
        showPauseButton()

        handler?.apply {
            removeCallbacks(playButtonRefreshTask)
            postDelayed(playButtonRefreshTask, PLAY_BUTTON_DELAY)
        }
    }

    private fun hideTimeIfPlaying() {
        if (viewState == AdViewEvents.PlaybackState.PLAYING) {
            hideTimeText()
        }
    }

    /**
     * Shows the time now and hides it TIME_HINT_DURATION later if still playing; removing the old
     * task first restarts the 3000 ms window on every call.
     */
    private fun scheduleTimeHide() {
        showTimeText()

        handler?.apply {
            removeCallbacks(timeHideTask)
            postDelayed(timeHideTask, TIME_HINT_DURATION)
        }
    }

    private fun showTimeText() {
        remainingTimeText.visibility = View.VISIBLE
        // Refreshes the text before it becomes readable, so it never shows a stale value.
        updateVideoAdProgress()
    }

    private fun hideTimeText() {
        remainingTimeText.visibility = View.INVISIBLE
    }

    private fun showIdleState() {
        videoView.visibility = View.VISIBLE
        imageView.visibility = View.VISIBLE

        panelLayout.visibility = View.GONE
        errorLayout.visibility = View.GONE
    }

    private fun showInitializedState() {
        // Uses the view model's image, or the default drawable when there is no model or it
        // returns null.
        imageView.setImageDrawable(getViewModel()?.imageDrawable() ?: getDefaultImageDrawable())

        videoView.visibility = View.VISIBLE
        imageView.visibility = View.VISIBLE

        panelLayout.visibility = View.GONE
        errorLayout.visibility = View.GONE

        updatePlayButton()
        updateSoundButton()

        showTimeText()

        hideLoadingProgress()
    }

    private fun showLoadingState() {
        videoView.visibility = View.VISIBLE
        imageView.visibility = View.VISIBLE

        panelLayout.visibility = View.VISIBLE
        errorLayout.visibility = View.GONE

        updatePlayButton()
        updateSoundButton()

        showTimeText()

        showLoadingProgress()
    }

    private fun showPausedState() {
        videoView.visibility = View.VISIBLE
        // The cover is hidden, so the paused video frame stays visible under a play button.
        imageView.visibility = View.INVISIBLE

        panelLayout.visibility = View.VISIBLE
        errorLayout.visibility = View.GONE

        showPlayButton()
        updateSoundButton()

        showTimeText()

        hideLoadingProgress()
    }

    private fun showCompletedState() {
        // Copies the last video frame into the cover, but only while the texture is visible,
        // available and has played past 0 ms; this must run before the video is hidden below.
        if (videoView.visibility == View.VISIBLE && videoView.isAvailable && (getViewModel()?.currentPosition() ?: 0) > 0) {
            videoView.bitmap?.apply { imageView.setImageBitmap(this) }
        }

        videoView.visibility = View.INVISIBLE
        imageView.visibility = View.VISIBLE

        panelLayout.visibility = View.VISIBLE
        errorLayout.visibility = View.GONE

        updatePlayButton()
        hideSoundButton()
        hideTimeText()

        hideLoadingProgress()
    }

    private fun showErrorState() {
        videoView.visibility = View.INVISIBLE
        imageView.visibility = View.INVISIBLE

        panelLayout.visibility = View.VISIBLE
        errorLayout.visibility = View.VISIBLE

        updatePlayButton()
        hideSoundButton()
        hideTimeText()

        hideLoadingProgress()
    }

    override fun getCtaButton() = ctaButton

    override fun getPanelLayout() = panelLayout

    override fun getImageView() = imageView

    override fun getAspectRatio() = aspectRatio

    override fun setAspectRatio(aspectRatio: Float) {
        if (this.aspectRatio == aspectRatio) {
            return
        }

        this.aspectRatio = aspectRatio

        wrapperLayout.aspectRatio = aspectRatio
        videoView.aspectRatio = aspectRatio
        imageView.aspectRatio = aspectRatio
    }

    /**
     * While the superclass reports a running animation the state is left unchanged until a later
     * call; with no view model the view falls back to IDLE.
     */
    override fun updateVideoAdViewState() {
        if (isAnimationRunning) {
            return
        }

        viewState = getViewModel()?.viewState() ?: AdViewEvents.PlaybackState.IDLE
    }

    override fun updateVideoAdImage() {
        when (viewState) {
            // In these states the cover holds the captured last frame or is hidden, so a new
            // drawable is not applied.
            AdViewEvents.PlaybackState.COMPLETED, AdViewEvents.PlaybackState.ERROR -> return
            else -> {
            }
        }

        imageView.setImageDrawable(getViewModel()?.imageDrawable() ?: getDefaultImageDrawable())
    }

    override fun updateVideoAdProgress() {
        // After completion the total duration is shown instead of the remaining time; with no view
        // model the value is 0, shown as "00:00".
        val timeMs = if (viewState == AdViewEvents.PlaybackState.COMPLETED) {
            getViewModel()?.duration()
        } else {
            getViewModel()?.remainingTime()
        } ?: 0

        remainingTimeText.text = timeFormatter.formatTime(timeMs)
    }

    override fun updateVideoAdSize() {
        val videoAdViewModel = getViewModel() ?: return

        // Float division keeps the fraction: a 1280 by 720 video gives 1.7777778, while integer
        // division would give 1.
        setAspectRatio(videoAdViewModel.videoWidth.toFloat() / videoAdViewModel.videoHeight)
    }

    override fun updateVideoAdSurface() {
        val s = surface

        // Only a valid surface is sent; otherwise the view model gets one from
        // onSurfaceTextureAvailable.
        if (s?.isValid == true) {
            getViewModel()?.setSurface(s)
        }
    }

    private fun hideLoadingProgress() {
        loadingProgress.visibility = View.GONE
    }

    private fun showLoadingProgress() {
        loadingProgress.visibility = View.VISIBLE
    }

    override fun updateVideoAdVolume() {
        when {
            // Elvis binds tighter than ">", so a missing view model counts as volume 0 and shows
            // the sound-off button.
            getViewModel()?.volume() ?: 0f > 0f -> showSoundOnButton()
            else -> showSoundOffButton()
        }
    }

    private fun updateSoundButton() {
        val videoAdViewModel = getViewModel()
        // Only when muting is locked and sound cannot be toggled is the sound button removed
        // entirely.
        if (videoAdViewModel != null && videoAdViewModel.isMuteLocked() && !videoAdViewModel.canToggleSound()) {
            soundButton.visibility = View.GONE
            return
        }

        when {
            getViewModel()?.volume() ?: 0f > 0f -> showSoundOnButton()
            else -> showSoundOffButton()
        }
    }

    private fun updatePlayButton() {
        when (viewState) {
            AdViewEvents.PlaybackState.PLAYING -> {
                try {
                    val accessibilityManager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager

                    // With touch exploration on, a tap-to-reveal button is hard to reach, so the
                    // pause button stays visible during playback; otherwise it is hidden until a
                    // tap.
                    if (accessibilityManager?.isEnabled == true && accessibilityManager.isTouchExplorationEnabled) {
                        showPauseButton()
                    } else {
                        playButton.visibility = View.GONE
                    }

                } catch (e: Exception) {
                    // If the accessibility service lookup throws, the button is hidden as in the
                    // plain case.
                    playButton.visibility = View.GONE
                }
            }
            else -> {
                // States other than PLAYING hide the button here; PAUSED shows the play button
                // through showPlayButton instead.
                playButton.visibility = View.GONE
            }
        }
    }

    override fun performClick(): Boolean {
        when (viewState) {
            // A tap while playing reveals the pause button and time for about 3000 ms and always
            // reports the click as handled.
            AdViewEvents.PlaybackState.PLAYING -> {
                pauseAndScheduleHide()
                scheduleTimeHide()

                super.performClick()
                return true
            }
            else -> {
                return super.performClick()
            }
        }
    }

    private fun onSoundOnClick(view: View) {
        getViewModel()?.mute()
    }

    private fun onSoundOffClick(view: View) {
        getViewModel()?.unmute()
    }

    private fun onPauseClick(view: View) {
        getViewModel()?.pause()
    }

    private fun onPlayClick(view: View) {
        getViewModel()?.play()
    }

    private fun showSoundOnButton() {
        // The icon shows sound is on and a click mutes; the content description names that action,
        // not the current state.
        soundButton.visibility = View.VISIBLE
        soundButton.setImageResource(R.drawable.adfit_bizboard_ext_video_sound_on_btn)
        soundButton.contentDescription = resources.getText(R.string.adfit_sound_off_description)
        soundButton.setOnClickListener { onSoundOnClick(it) }
    }

    private fun showSoundOffButton() {
        // The icon shows sound is off and a click unmutes.
        soundButton.visibility = View.VISIBLE
        soundButton.setImageResource(R.drawable.adfit_bizboard_ext_video_sound_off_btn)
        soundButton.contentDescription = resources.getText(R.string.adfit_sound_on_description)
        soundButton.setOnClickListener { onSoundOffClick(it) }
    }

    private fun showPauseButton() {
        playButton.visibility = View.VISIBLE
        playButton.setImageResource(R.drawable.adfit_video_pause_btn)
        playButton.contentDescription = resources.getText(R.string.adfit_pause_btn_description)
        playButton.setOnClickListener { onPauseClick(it) }
    }

    private fun showPlayButton() {
        playButton.visibility = View.VISIBLE
        playButton.contentDescription = resources.getText(R.string.adfit_play_btn_description)
        playButton.setOnClickListener { onPlayClick(it) }
        playButton.setImageResource(R.drawable.adfit_video_play_btn)
    }

    private fun hideSoundButton() {
        // INVISIBLE keeps the button's space in the panel, unlike the GONE used by
        // updateSoundButton.
        soundButton.visibility = View.INVISIBLE
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        // no-op
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        // no-op
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        // The view model drops the surface before it is released, so it is not used after release;
        // returning true lets the TextureView release the SurfaceTexture itself.
        getViewModel()?.clearSurface()

        this.surface?.release()
        this.surface = null

        return true
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        // The surface is stored even when there is no view model yet, so updateVideoAdSurface can
        // deliver it later.
        this.surface = Surface(surface).apply {
            getViewModel()?.setSurface(this)
        }
    }

    /**
     * Reuses one StringBuilder and Formatter, so an instance should be used from one thread and
     * its result copied with toString before the next call.
     */
    class TimeFormatter {
        private val builder = StringBuilder()
        private val formatter = Formatter(builder)

        /**
         * Integer division truncates: 125999 ms gives 125 s, which is 2 minutes 5 seconds, shown
         * as "02:05"; minutes do not roll into hours, so 3725000 ms shows "62:05".
         */
        fun formatTime(timeMs: Int): String {
            val totalSeconds = timeMs / 1000
            val minutes = totalSeconds / 60
            val seconds = totalSeconds % 60

            // Formatter appends to the builder, so it is cleared first to drop the previous
            // result.
            builder.setLength(0)

            return formatter.format("%02d:%02d", minutes, seconds).toString()
        }
    }
}
