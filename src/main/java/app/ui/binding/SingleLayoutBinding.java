/*
 * Wraps a LinearLayout root; the constructor also takes a WebView and a header binding but stores
 * only the root, which getRoot returns.
 */
package app.ui.binding;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBinding;

public final class SingleLayoutBinding implements ViewBinding {
   @NonNull
   public final LinearLayout rootView;

   public SingleLayoutBinding(@NonNull WebView webView, @NonNull LinearLayout rootView0,
       @NonNull ActionBarBinding header) {
     this.rootView = rootView0;
   }

   @Override
   @NonNull
   public View getRoot() {
     return rootView;
   }
}
