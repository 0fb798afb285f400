/*
 * Pairs a FrameLayout root with the BizBoardAdView it contains, exposed under two field names; it
 * is built only through the constructor, and getRoot returns the FrameLayout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import com.kakao.adfit.ads.bizboard.BizBoardAdView;

import androidx.viewbinding.ViewBinding;

public final class AdBinding implements ViewBinding {

    public final FrameLayout rootView;

    public final BizBoardAdView adView;

    /** Same view as adView, under the name its id gives. */
    public final BizBoardAdView bizBoardAdView;


    public AdBinding(FrameLayout rootView, BizBoardAdView adView) {
        this.rootView = rootView;
        this.adView = adView;
        this.bizBoardAdView = this.adView;
    }

    @Override
    public final View getRoot() {
        return rootView;
    }

}
