package app.read.load;

import androidx.viewpager2.widget.ViewPager2;

import app.ui.Logger2;

import net.daum.android.mail.read.view.webview.MailContentWebView;

public final class PagerLocker {
    public final MailContentWebView webView;

    public PagerLocker(MailContentWebView webView) {
        this.webView = webView;
    }

    /**
     * true disables swiping and false re-enables it. The method returns early when the pager's user input already
     * equals the wanted state, so it logs only on a change. With no pager, nothing happens.
     */
    public final void lockPager(boolean enabled) {
        boolean userInputEnabled = !enabled;
        MailContentWebView webView = this.webView;
        ViewPager2 pager = MailContentWebView.readPagerOf(webView);
        if (pager != null && pager.isUserInputEnabled() == userInputEnabled) return;
        Logger2.verbose("BaseView", "[read|pager] lockPager " + enabled);
        pager = MailContentWebView.readPagerOf(webView);
        if (pager != null) {
            pager.setUserInputEnabled(userInputEnabled);
        }
    }
}
