/*
 * Each page inflates the layout id stored in its arguments and tags its root view with its page
 * position. newInstance is the way those "resourceId" and "position" arguments get set. For
 * locales other than Locale.KOREA and Locale.KOREAN, it shrinks the main text to 90% and hides the
 * sub text.
 */
package net.daum.android.solmail.activity.walkthroughs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;

import net.daum.android.solmail.BaseFragment;
import net.daum.android.solmail.R;
import net.daum.android.solmail.widget.MailLayoutInflater;

public class WalkthroughsFragment extends BaseFragment {
    public static Fragment newInstance(int layoutId, int position) {
        Fragment fragment = new WalkthroughsFragment();
        Bundle args = new Bundle();
        args.putInt("resourceId", layoutId);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup rootView, Bundle savedInstanceState) {
        // Reads the arguments newInstance stored; a fragment built any other way has no arguments
        // here.
        int id = getArguments().getInt("resourceId");
        View view = MailLayoutInflater.inflate(getActivity(), id, rootView, false);
        view.setTag(getArguments().getInt("position"));
        // Every page layout must contain both walkthroughs_main_text and walkthroughs_sub_text, or
        // these lookups return null. The new size is ceil(size × 0.9) in pixels: 20px becomes 18
        // and 25px becomes ceil(22.5) = 23.
        if (!(getResources().getConfiguration().locale.equals(Locale.KOREA))
                && !(getResources().getConfiguration().locale.equals(Locale.KOREAN))) {
            float textSize = ((TextView) view.findViewById(R.id.walkthroughs_main_text)).getTextSize();
            ((TextView) view.findViewById(R.id.walkthroughs_main_text)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (int) Math.ceil(textSize * 0.9f));
            ((TextView) view.findViewById(R.id.walkthroughs_sub_text)).setVisibility(View.GONE);
        }
        return view;
    }
}
