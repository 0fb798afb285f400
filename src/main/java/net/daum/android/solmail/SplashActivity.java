/*
 * Shows a full-screen splash that plays a bundled raw video on a translucent surface, then closes
 * the activity when playback ends or setup fails. Nothing plays until the surface exists:
 * surfaceCreated posts a step 250 ms later that loads the video and shows the logo view. Loading
 * builds a new MediaPlayer, binds it to the surface holder and prepares it in the background, and
 * onPrepared starts playback. onDestroy sets the destroyed flag, which stops that delayed step if
 * it fires after teardown.
 */
package net.daum.android.solmail;

import android.content.res.AssetFileDescriptor;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;

public class SplashActivity extends BaseFragmentActivity implements MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {

    private SurfaceView videoView;
    private View daumLogo;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    /**
     * Set in onDestroy and read by the delayed step, so loading never begins after teardown.
     */
    private boolean destroyed;

    @Override
    protected int[] getTranslate() {
        return new int[0];
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        daumLogo = findViewById(R.id.daum_logo);

        videoView = (SurfaceView) findViewById(R.id.video_view);
        // Putting the surface on top with a translucent format lets the video draw above the
        // window.
        videoView.setZOrderOnTop(true);
        surfaceHolder = videoView.getHolder();
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        surfaceHolder.addCallback(this);
    }

    public void loadVideoSource() {
        // prepare play source
        AssetFileDescriptor assetFileDescriptor = this.getResources().openRawResourceFd(R.raw.splash_final_android);
        try {
            // Releases any earlier player so a repeated load does not hold two players.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            // From API 24 the AssetFileDescriptor is passed as is; older releases need the raw
            // descriptor plus offset and length.
            if (Build.VERSION.SDK_INT >= 24) {
                mediaPlayer.setDataSource(assetFileDescriptor);
            } else {
                // A negative declared length means the descriptor spans the whole file, so no
                // offset or length is passed.
                if (assetFileDescriptor.getDeclaredLength() < 0) {
                    mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor());
                } else {
                    mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
                            assetFileDescriptor.getStartOffset(),
                            assetFileDescriptor.getDeclaredLength());
                }
            }
            mediaPlayer.setDisplay(surfaceHolder); // assign video display
            mediaPlayer.prepareAsync(); // async prepare
            mediaPlayer.setOnPreparedListener(this); // add listener
            // When playback ends the player is stopped and released, and the splash finishes.
            mediaPlayer.setOnCompletionListener((mp) -> { // play complete listener
                if (mp != null) {
                    mp.stop();
                    mp.release();
                }
                this.finish();
            });
        } catch (Exception e) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            this.finish();
        } finally {
            // The descriptor is closed whatever the outcome.
            if (assetFileDescriptor != null) {
                try {
                    assetFileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected int getDefaultFlag() {
        // Before KitKat the base flags are kept; from KitKat on, the splash hides the navigation
        // bar in immersive full-screen layout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return super.getDefaultFlag();
        } else {
            return View.SYSTEM_UI_FLAG_IMMERSIVE |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
    }

    @Override
    public void onResume() {
        // Zero resources turn off the transition animation.
        overridePendingTransition(0, 0);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Set before teardown so a still-pending delayed step sees it.
        destroyed = true;
        overridePendingTransition(0, 0);
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        this.mediaPlayer.start();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        videoView.postDelayed(() -> reverseTransition(), 250);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    private void reverseTransition() {
        if (destroyed) {
            return;
        }
        loadVideoSource();
        daumLogo.setVisibility(View.VISIBLE);
    }
}
