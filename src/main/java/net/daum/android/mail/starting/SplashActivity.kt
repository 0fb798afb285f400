package net.daum.android.mail.starting

import android.graphics.PixelFormat
import android.media.MediaPlayer
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import app.base.BaseAppCompatActivity
import app.mail.ui2.ActionRunnable
import net.daum.android.mail.R

/**
 * Plays the splash video over the start screen, then finishes (CompletionDispatcher kind 1).
 * StartActivity launches it for a result and waits for it before going on.
 */
class SplashActivity : BaseAppCompatActivity(), MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {
    var mediaPlayer: MediaPlayer? = null

    lateinit var videoView: SurfaceView
    lateinit var videoHolder: SurfaceHolder
    lateinit var logoView: View

    override val fullscreenUiFlags: Int
        get() = View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

    override val transitionAnimations: IntArray
        get() = intArrayOf(R.anim.none, R.anim.none)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        logoView = findViewById<View>(R.id.daum_logo)!!

        videoView = findViewById<SurfaceView>(R.id.video_view)!!
        // Drawn on top with a translucent format, so transparent video pixels show the layout
        // beneath.
        videoView.setZOrderOnTop(true)
        videoHolder = videoView.holder
        videoHolder.setFormat(PixelFormat.TRANSLUCENT)
        videoHolder.addCallback(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        mediaPlayer?.release()
    }

    override fun onPrepared(mp: MediaPlayer) {
        mediaPlayer?.start()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // The player needs a live holder for setDisplay, so the video loads 250 ms after the
        // surface exists (ActionRunnable kind 23).
        videoView.postDelayed(ActionRunnable(this, 23), 250)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
    }

    companion object {
        const val NO_OFFSET = 0
    }
}
