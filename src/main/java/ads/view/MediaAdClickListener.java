/*
 * Click listener that forwards each click to one of seven static MediaAdView methods, chosen by
 * the action number fixed at construction, passing both the ad view and the clicked view.
 */
package ads.view;

import android.view.View;

import com.kakao.adfit.ads.media.MediaAdView;

public final class MediaAdClickListener implements View.OnClickListener {
    public MediaAdClickListener(MediaAdView mediaAdView, int action) {
        this.action = action;
        this.adView = mediaAdView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Actions 0 to 5 each pick their own method; any other number, negatives included, falls
        // to the default branch.
        switch (this.action) {
            case 0:
                MediaAdView.i(this.adView, view);
                return;
            case 1:
                MediaAdView.j(this.adView, view);
                return;
            case 2:
                MediaAdView.n(this.adView, view);
                return;
            case 3:
                MediaAdView.o(this.adView, view);
                return;
            case 4:
                MediaAdView.m(this.adView, view);
                return;
            case 5:
                MediaAdView.h(this.adView, view);
                return;
            default:
                MediaAdView.l(this.adView, view);
                return;
        }
    }

    public final int action;

    public final MediaAdView adView;
}
