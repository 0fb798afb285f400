/*
 * Holds a LinearLayout root and its WebView; the constructor also takes a header binding but does
 * not store it, so only the root and the web view can be reached from here.
 */
package app.ui.binding;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBinding;

public final class WebViewLayoutBinding implements ViewBinding {
   @NonNull
   public final LinearLayout rootView;

   @NonNull
   public final WebView webView;

   public WebViewLayoutBinding(@NonNull WebView webView, @NonNull LinearLayout rootView0,
       @NonNull ActionBarBinding header) {
     this.rootView = rootView0;
     this.webView = webView;
   }

   @Override
   @NonNull
   public View getRoot() {
     return rootView;
   }
}
