/*
 * Implements the abstract action a() in one of three ways, chosen by the constructor: a given
 * function, a FragmentManager, or a BrowserActivity. The FragmentManager and BrowserActivity forms
 * start disabled, while the function form takes its enabled state from the caller.
 */
package androidx.activity;

import android.webkit.WebView;

import androidx.fragment.app.FragmentManager;

import kotlin.jvm.functions.Function1;

import net.daum.mf.login.ui.browser.BrowserActivity;

import app.browser.BrowserUiState;

public final class u_2 extends o_2 {

    public final int d;
    public final Object e;

    public u_2(BrowserActivity activity) {
        super(false);
        this.d = 2;
        this.e = activity;
    }

    public u_2(boolean enabled, Function1 onBack) {
        super(enabled);
        this.d = 0;
        this.e = onBack;
    }

    public u_2(FragmentManager fragment) {
        super(false);
        this.d = 1;
        this.e = fragment;
    }

    @Override
    public final void a() {
        switch (this.d) {
            case 0:
                ((Function1) this.e).invoke(this);
                return;

            case 1:
                FragmentManager fragment = (FragmentManager) this.e;
                // The choice between O() and g.c() depends on h's flag a, read after y(true) has
                // run.
                fragment.y(true);
                if (fragment.h.a) {
                    fragment.O();
                } else {
                    fragment.g.c();
                }
                return;

            default:
                BrowserActivity activity = (BrowserActivity) this.e;
                int flags = BrowserActivity.flags;
                BrowserUiState uiState = (BrowserUiState) activity.getViewModel().uiState.state.getValue();
                boolean isLoading;
                isLoading = uiState.isLoading;
                // Back navigation only happens when the page is not loading and the WebView exists
                // and has history; otherwise the call does nothing.
                if (!isLoading) {
                    WebView webView = activity.webView;
                    if (webView != null && webView.canGoBack()) {
                        WebView current = activity.webView;
                        if (current != null) {
                            current.goBack();
                        }
                    }
                }
        }
    }
}
