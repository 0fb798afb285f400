/*
 * Forwards callbacks from the loader's callback interfaces to static methods of BannerAdView. Each
 * call passes along the loader, view and listener captured at construction. The int type fixed
 * when the object is built decides which static method the string callback reaches, so one class
 * covers several callback roles.
 */
package ads.banner;

import com.kakao.adfit.a.m_2;
import com.kakao.adfit.ads.ba.BannerAdView;
import com.kakao.adfit.b.e_2;

public final class BannerAdCallback implements m_2.f_2, m_2.e_2, m_2.d_2,
        m_2.g_2 {
    public final BannerAdView bannerView;
    public final e_2 listener;
    public final m_2 loader;
    public final int type;

    public BannerAdCallback(m_2 loader, BannerAdView bannerView, e_2 listener, int adInfoType) {
        this.type = adInfoType;
        this.loader = loader;
        this.bannerView = bannerView;
        this.listener = listener;
    }

    @Override
    public final void a() {
        BannerAdView.g(this.loader, this.bannerView, this.listener);
    }

    @Override
    public final void b(String adEvent) {
        // Type 0 goes to d and 1 goes to e. Every other value, negative ones included, falls to f,
        // and adEvent is passed through unchanged.
        switch (this.type) {
            case 0:
                BannerAdView.d(this.loader, this.bannerView, this.listener, adEvent);
                return;
            case 1:
                BannerAdView.e(this.loader, this.bannerView, this.listener, adEvent);
                return;
            default:
                BannerAdView.f(this.loader, this.bannerView, this.listener, adEvent);
                return;
        }
    }
}
