/*
 * Holds two unrelated groups of views behind one type, and callers can tell them apart only by
 * which fields are null. rootView is the one field both constructors fill from an argument, and
 * getRoot returns it as a RelativeLayout. Every other field is final and assigned once, to its
 * argument or to null, so its nullness never changes after construction.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Binding built by its callers in two shapes: the walkthrough pages (dots, pager and the skip,
 * next and start buttons) and the simple reply group of the read screen. Each constructor fills
 * its own fields; the fields of the other shape stay null.
 */
public final class WalkthroughBinding implements ViewBinding {

    /**
     * The only field that both constructors set from an argument.
     */
    @NonNull
    public final RelativeLayout rootView;

    /**
     * Fields from bottomDots through viewPager are non-null only when built by the walkthrough
     * constructor; the reply constructor sets each of them to null, so callers must check before
     * use.
     */
    public final LinearLayout bottomDots;

    public final Button buttonNext;

    public final Button buttonSkip;

    public final Button buttonStart;

    /**
     * Six indicator dots kept as separate fields, dot1 to dot6, rather than as a list.
     */
    public final ImageView dot1;

    public final ImageView dot2;

    public final ImageView dot3;

    public final ImageView dot4;

    public final ImageView dot5;

    public final ImageView dot6;

    public final ViewPager2 pager;

    /** Same view as pager. */
    public final ViewPager2 viewPager;

    /**
     * Fields from cancel through simpleReplyTitle are set only by the reply constructor; the
     * walkthrough constructor sets each of them to null.
     */
    public final TextView cancel;

    public final TextView send;

    public final View simpleBottomDivider;

    public final View simpleBottomKeyboardPadding;

    public final View simpleButtonDivider;

    public final LinearLayout simpleReplyBtnLayer;

    public final View simpleReplyBtnLayerDivider;

    public final EditText simpleReplyEdittext;

    public final TextView simpleReplyIcon;

    public final RelativeLayout simpleReplyLayer;

    public final LinearLayout simpleReplyProfileLayer;

    public final TextView simpleReplyTitle;

    /**
     * Walkthrough pages. The root is passed twice, as the generated bindings do for a root that
     * carries an id of its own.
     */
    public WalkthroughBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout bottomDots,
            @NonNull Button buttonNext, @NonNull Button buttonSkip, @NonNull Button buttonStart,
            @NonNull ImageView dot1, @NonNull ImageView dot2, @NonNull ImageView dot3,
            @NonNull ImageView dot4, @NonNull ImageView dot5, @NonNull ImageView dot6,
            @NonNull ViewPager2 pager, @NonNull RelativeLayout root) {
        // Both constructors take 13 arguments; Java picks between them by the second one, a
        // LinearLayout here and a TextView for the reply shape.
        this.rootView = rootView;
        this.bottomDots = bottomDots;
        this.buttonNext = buttonNext;
        this.buttonSkip = buttonSkip;
        this.buttonStart = buttonStart;
        this.dot1 = dot1;
        this.dot2 = dot2;
        this.dot3 = dot3;
        this.dot4 = dot4;
        this.dot5 = dot5;
        this.dot6 = dot6;
        this.pager = pager;
        this.viewPager = pager;
        this.cancel = null;
        this.send = null;
        this.simpleBottomDivider = null;
        this.simpleBottomKeyboardPadding = null;
        this.simpleButtonDivider = null;
        this.simpleReplyBtnLayer = null;
        this.simpleReplyBtnLayerDivider = null;
        this.simpleReplyEdittext = null;
        this.simpleReplyIcon = null;
        this.simpleReplyLayer = null;
        this.simpleReplyProfileLayer = null;
        this.simpleReplyTitle = null;
    }

    /**
     * Simple reply group of the read screen; simpleReplyLayer is the same view as the root.
     */
    public WalkthroughBinding(@NonNull RelativeLayout rootView, @NonNull TextView cancel,
            @NonNull TextView send, @NonNull View simpleBottomDivider,
            @NonNull View simpleBottomKeyboardPadding, @NonNull View simpleButtonDivider,
            @NonNull LinearLayout simpleReplyBtnLayer, @NonNull View simpleReplyBtnLayerDivider,
            @NonNull EditText simpleReplyEdittext, @NonNull TextView simpleReplyIcon,
            @NonNull RelativeLayout simpleReplyLayer, @NonNull LinearLayout simpleReplyProfileLayer,
            @NonNull TextView simpleReplyTitle) {
        // Mirror of the walkthrough constructor: every field that one fills is null here, and the
        // reverse.
        this.rootView = rootView;
        this.bottomDots = null;
        this.buttonNext = null;
        this.buttonSkip = null;
        this.buttonStart = null;
        this.dot1 = null;
        this.dot2 = null;
        this.dot3 = null;
        this.dot4 = null;
        this.dot5 = null;
        this.dot6 = null;
        // Both pager names are null in this shape, so checking either one tells which constructor
        // built the object.
        this.pager = null;
        this.viewPager = null;
        this.cancel = cancel;
        this.send = send;
        this.simpleBottomDivider = simpleBottomDivider;
        this.simpleBottomKeyboardPadding = simpleBottomKeyboardPadding;
        this.simpleButtonDivider = simpleButtonDivider;
        this.simpleReplyBtnLayer = simpleReplyBtnLayer;
        this.simpleReplyBtnLayerDivider = simpleReplyBtnLayerDivider;
        this.simpleReplyEdittext = simpleReplyEdittext;
        this.simpleReplyIcon = simpleReplyIcon;
        this.simpleReplyLayer = simpleReplyLayer;
        this.simpleReplyProfileLayer = simpleReplyProfileLayer;
        this.simpleReplyTitle = simpleReplyTitle;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }
}
