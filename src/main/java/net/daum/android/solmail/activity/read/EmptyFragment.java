/*
 * Shows an empty placeholder in the read area. onCreateView inflates read_empty_fragment through
 * MailLayoutInflater without attaching it to the container, keeps the view and the host activity
 * in fields, and returns the view to the fragment manager.
 */
package net.daum.android.solmail.activity.read;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.daum.android.solmail.BaseFragment;
import net.daum.android.solmail.R;
import net.daum.android.solmail.widget.MailLayoutInflater;

public class EmptyFragment extends BaseFragment {
    private static final String logTag = EmptyFragment.class.getSimpleName();

    /**
     * Set in onCreateView, so it is null until the view is created.
     */
    private FragmentActivity hostActivity;
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        emptyView = MailLayoutInflater.inflate(getActivity(), R.layout.read_empty_fragment, container, false);
        this.hostActivity = getActivity();
        return emptyView;
    }

}
