/*
 * Supplies one AddressTabFragment per page id and sits between the fragments' AddressAdapter
 * callbacks and a single outer listener. Every fragment, new or restored, gets this pager as its
 * listener and is recorded by position, which lets refresh reach the pages that exist. Each
 * callback is passed on to the outer listener set through setOnAddressAdapterListener.
 */
package net.daum.android.solmail.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.HashMap;

import net.daum.android.solmail.address.base.AddressItem;
import net.daum.android.solmail.fragment.AddressTabFragment;

public class AddressPagerAdapter extends FragmentPagerAdapter
        implements AddressAdapter.OnAddressAdapterListener{

    private final int[] pageIds;
    private AddressAdapter.OnAddressAdapterListener listener;
    /**
     * Filled by getItem and instantiateItem, so only positions already created have an entry, and
     * refresh skips the rest.
     */
    private HashMap<Integer, AddressTabFragment> fragments = new HashMap<Integer, AddressTabFragment>();

    public AddressPagerAdapter(FragmentManager fm, int[] pageIds) {
        super(fm);
        this.pageIds = pageIds;
    }

    @Override
    public int getCount() {
        return pageIds.length;

    }

    @Override
    public AddressTabFragment getItem(int position) {
        AddressTabFragment fragment = new AddressTabFragment();
        fragment.setArguments(AddressTabFragment.getBundle(pageIds[position]));
        fragment.setOnAddressAdapterListener(this);
        fragments.put(position, fragment);

        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Covers fragments restored by the FragmentManager as well as newly created ones.
        AddressTabFragment fragment = (AddressTabFragment) super.instantiateItem(container, position);
        fragment.setOnAddressAdapterListener(this);
        fragments.put(position, fragment);

        return fragment;
    }

    @Override
    public boolean changeSelected(AddressItem item) {
        if(listener != null) {
            return listener.changeSelected(item);
        }

        return true;
    }

    @Override
    public void selectedGroupInformation(AddressItem item) {
        if(listener != null) {
            listener.selectedGroupInformation(item);
        }
    }

    @Override
    public void deleteItem(AddressItem item) {
        listener.deleteItem(item);
    }

    /**
     * Refreshes each page position in turn; refresh(int) skips any position with no recorded
     * fragment.
     */
    public void refresh(){
        int count = getCount();

        for(int i = 0 ; i < count ; i++) {
            refresh(i);
        }
    }

    public void refresh(int position){
        if(fragments.containsKey(position)) {
            fragments.get(position).refresh();
        }
    }

    public void setOnAddressAdapterListener(AddressAdapter.OnAddressAdapterListener listener) {
        this.listener = listener;
    }

}
