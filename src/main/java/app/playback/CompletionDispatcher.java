package app.playback;

import android.media.MediaPlayer;

import app.base.BaseAppCompatActivity;

import net.daum.android.mail.starting.SplashActivity;

/**
 * Routes a media completion by kind: any kind treats target as a SplashActivity (kind 0, the ad
 * SDK's player hand-off that nothing creates, is in CompletionDispatcherInternals).
 */
public final class CompletionDispatcher implements MediaPlayer.OnCompletionListener {
    public final int kind;
    public final Object target;

    public CompletionDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public final void onCompletion(MediaPlayer mediaPlayer) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            default:
                BaseAppCompatActivity activity = (SplashActivity) target;
                int i = SplashActivity.NO_OFFSET;
                // A null player skips stop and release, but the activity is still finished either
                // way.
                if (mediaPlayer != null) {
                    activity.getClass();
                    mediaPlayer.stop();
                    mediaPlayer.release();
                }
                activity.finish();
                return;
        }
    }
}
