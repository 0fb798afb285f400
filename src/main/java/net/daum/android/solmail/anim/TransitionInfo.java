/*
 * Collects views tagged with shared-element transition names, holding each through a weak
 * reference. Below Lollipop, addTargetView does nothing and the list stays empty.
 */
package net.daum.android.solmail.anim;

import android.os.Build;
import android.view.View;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TransitionInfo implements Serializable {
    ArrayList<WeakReference<View>> targetViews = new ArrayList<WeakReference<View>>();

    public void addTargetView(View view, String transitionName) {
        // setTransitionName exists only from API 21 onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setTransitionName(transitionName);
            targetViews.add(new WeakReference<View>(view));
        }
    }

    public List<WeakReference<View>> getTargetViews() {
        return targetViews;
    }
}
