/*
 * Holds typed references to a LinearLayout root, four image buttons, a close text button, a
 * navigation layer and a WebView. There is no bind method, so whoever constructs it must supply
 * every view. The one WebView is exposed under two field names.
 */
package binding;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * View binding for layout activity_webview.
 */
public final class MailWebViewBinding implements ViewBinding {

    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextView buttonClose;

    @NonNull
    public final ImageButton buttonNext;

    @NonNull
    public final ImageButton buttonPrev;

    @NonNull
    public final ImageButton buttonReload;

    @NonNull
    public final ImageButton buttonSend;

    @NonNull
    public final LinearLayout navigationLayer;

    @NonNull
    public final WebView webview;

    /** Same view as webview. */
    @NonNull
    public final WebView webView;

    /**
     * The constructor takes seven child views but fills eight child fields, because webView gets
     * no parameter of its own.
     */
    public MailWebViewBinding(@NonNull LinearLayout rootView, @NonNull TextView buttonClose, @NonNull ImageButton buttonNext, @NonNull ImageButton buttonPrev, @NonNull ImageButton buttonReload, @NonNull ImageButton buttonSend, @NonNull LinearLayout navigationLayer, @NonNull WebView webview) {
        this.rootView = rootView;
        this.buttonClose = buttonClose;
        this.buttonNext = buttonNext;
        this.buttonPrev = buttonPrev;
        this.buttonReload = buttonReload;
        this.buttonSend = buttonSend;
        this.navigationLayer = navigationLayer;
        this.webview = webview;
        // Both WebView fields are final and are set from the same argument, so they always point
        // to one object.
        this.webView = webview;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
