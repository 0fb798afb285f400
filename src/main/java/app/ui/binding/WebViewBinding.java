/*
 * Wraps a LinearLayout as a ViewBinding; the constructor keeps just the root from its four
 * arguments, and getRoot returns that layout.
 */
package app.ui.binding;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class WebViewBinding implements ViewBinding {

    public final LinearLayout rootView;

    public WebViewBinding(LinearLayout rootView, Button firstButton, Button secondButton, WebView webView) {
        this.rootView = rootView;
    }

    @Override
    public final View getRoot() {
        return rootView;
    }

}
