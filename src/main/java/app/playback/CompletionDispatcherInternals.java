package app.playback;

import android.media.MediaPlayer;

/**
 * Kind 0 of CompletionDispatcher, moved unchanged: hands the player to the ad SDK's a_2 target
 * (an ad SDK internal). Nothing in the program creates it.
 */
public final class CompletionDispatcherInternals implements MediaPlayer.OnCompletionListener {
    public final int kind;
    public final Object target;

    public CompletionDispatcherInternals(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public final void onCompletion(MediaPlayer mediaPlayer) {
        Object target = this.target;
        com.kakao.adfit.l.a_2.a((com.kakao.adfit.l.a_2) target, mediaPlayer);
    }
}
