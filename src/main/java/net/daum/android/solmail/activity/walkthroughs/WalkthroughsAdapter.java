/*
 * Serves walkthrough fragments to a ViewPager straight from the list it was given. Page count and
 * order follow that list.
 */
package net.daum.android.solmail.activity.walkthroughs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class WalkthroughsAdapter extends FragmentPagerAdapter {

    List<WalkthroughsFragment> fragments;

    public WalkthroughsAdapter(FragmentManager fm, List<WalkthroughsFragment> list) {
        super(fm);
        fragments = list;
    }

    @Override
    public Fragment getItem(int position) {
        // The position must be within the list, or get throws.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

}
