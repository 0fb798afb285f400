// Stand-in for Kakao AdFit's BizBoardAdView (the ad SDK is not served, and there is no ad network here): a plain
// FrameLayout that keeps the ad unit id and the listeners it is given. loadAd() loads no ad: the view stays empty
// and the load listener (called only when an ad has loaded) is never called.
package com.kakao.adfit.ads.bizboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import kotlin.jvm.functions.Function1;

public class BizBoardAdView extends FrameLayout {

    /** Told when the user taps the ad's hide button. */
    public interface OnAdHideButtonClickListener {
        void onAdHideButtonClicked(BizBoardAdView adView);
    }

    private String adUnitId;
    private Function1<? super BizBoardAdView, ?> onAdLoadListener;
    private OnAdHideButtonClickListener onAdHideButtonClickListener;

    public BizBoardAdView(Context context) {
        super(context);
    }

    public BizBoardAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BizBoardAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setOnAdLoadListener(Function1<? super BizBoardAdView, ?> listener) {
        this.onAdLoadListener = listener;
    }

    public void setOnAdHideButtonClickListener(OnAdHideButtonClickListener listener) {
        this.onAdHideButtonClickListener = listener;
    }

    /** No ad network here: nothing is loaded, so nothing is shown and the load listener is not called. */
    public void loadAd() {
    }

    /** The host's resume: no ad is loaded, so there is nothing to resume. */
    public void resume() {
    }

    /** The host's pause: no ad is loaded, so there is nothing to pause. */
    public void pause() {
    }

    /** The host's destroy: drops the listeners. */
    public void destroy() {
        onAdLoadListener = null;
        onAdHideButtonClickListener = null;
    }

    /** The hide button's click: hands the view to the listener. */
    public static void b(OnAdHideButtonClickListener listener, BizBoardAdView adView, View view) {
        if (listener != null) {
            listener.onAdHideButtonClicked(adView);
        }
    }
}
