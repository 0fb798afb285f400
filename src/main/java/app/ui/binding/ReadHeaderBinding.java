/*
 * Binds a read header whose root may be a LinearLayout or a RelativeLayout, as recorded by the
 * type code. bind covers the RelativeLayout case: it requires a Star and a subject TextView and
 * wraps them with type 1.
 */
package app.ui.binding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import net.daum.android.mail.R;
import net.daum.android.mail.legacy.widget.Star;
import androidx.viewbinding.ViewBindings;

public final class ReadHeaderBinding implements ViewBinding {

    // 0: root is a LinearLayout, otherwise a RelativeLayout
    public final int type;

    public final ViewGroup root;

    public final ImageView starView;

    public final TextView subjectText;

    public final View rootView;

    /** Same view as starView, under the name its id gives. */
    public final ImageView readStar;

    /** Same view as subjectText, under the name its id gives. */
    public final TextView readSubject;


    /**
     * No check ties type to the class of root: type 0 must come with a LinearLayout root, or
     * getRoot throws.
     */
    public ReadHeaderBinding(ViewGroup root, ImageView starView, TextView subjectText, View rootView, int type) {
        this.type = type;
        this.root = root;
        this.starView = starView;
        this.subjectText = subjectText;
        this.rootView = rootView;
        this.readStar = this.starView;
        this.readSubject = this.subjectText;
    }

    public static ReadHeaderBinding bind(View view) {
        int id = R.id.read_star;
        // Star is stored in the ImageView field, so it is an ImageView subtype.
        Star star = (Star)ViewBindings.findChildViewById(view, R.id.read_star);
        if(star != null) {
            id = R.id.read_subject;
            TextView subjectText = (TextView)ViewBindings.findChildViewById(view, R.id.read_subject);
            if(subjectText != null) {
                // The view itself serves as both root and rootView; a view that is not a
                // RelativeLayout makes this cast throw.
                RelativeLayout root = (RelativeLayout)view;
                return new ReadHeaderBinding(root, star, subjectText, root, 1);
            }
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public final View getRoot() {
        // Both branches return the same object and the cast only checks its class, so type 1 from
        // bind takes the default RelativeLayout branch.
        switch(type) {
        default:
            return (RelativeLayout)root;
        case 0:
            return (LinearLayout)root;
        }
    }

}
