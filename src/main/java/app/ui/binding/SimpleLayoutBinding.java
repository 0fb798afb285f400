/*
 * Wraps a LinearLayout as a ViewBinding; of the three constructor arguments only the root is
 * stored, and getRoot returns it.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

public final class SimpleLayoutBinding implements ViewBinding {

    public final LinearLayout rootView;

    public SimpleLayoutBinding(LinearLayout rootView, ImageView imageView, TextView textView) {
        this.rootView = rootView;
    }

    @Override
    public final View getRoot() {
        return rootView;
    }

}
