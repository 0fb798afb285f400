/*
 * Supplies a ViewPager with one ReadFragment per entry of a MessageSimpleInfo array. Each message
 * id serves as the item id, so FragmentPagerAdapter finds retained fragments by message rather
 * than by position. instantiateItem rewrites each fragment's arguments with the current folder,
 * id, position and thread flag and records the fragment in fragmentCache, and destroyItem drops
 * it, so the cache holds the pages currently instantiated. setData swaps the array only when its
 * contents differ. notifyDataSetChanged refreshes every cached fragment, then getItemPosition
 * keeps a page only if its stored position still maps to the same id.
 */
package net.daum.android.solmail.activity.read;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.util.LogUtils;

import org.apache.commons.lang.ArrayUtils;

public class ReadFragmentAdapter extends FragmentPagerAdapter{
	static final String logTag = ReadFragmentAdapter.class.getSimpleName();

	private final boolean enableThread;
	ViewPager viewPager;
	private MessageSimpleInfo[] messageInfos;
	private SFolder folder;

	/**
	 * Maps a position to the fragment for each instantiated page; it is filled in instantiateItem
	 * and emptied by destroyItem and removeAllFragments.
	 */
	private SparseArray<ReadFragment> fragmentCache;

	public ReadFragmentAdapter(final ViewPager viewPager, final FragmentManager fm, final boolean enableThread) {
		super(fm);
		this.viewPager = viewPager;
		this.enableThread = enableThread;
		this.fragmentCache = new SparseArray<ReadFragment>();
	}

	public void setData(final SFolder folder, final MessageSimpleInfo[] messageInfos) {
		this.folder = folder;
		// ArrayUtils.isEquals compares the elements with equals, which MessageSimpleInfo does not
		// override, so a new array of new objects with the same ids still counts as changed. The
		// folder is replaced either way.
		if (this.messageInfos == null || !ArrayUtils.isEquals(this.messageInfos, messageInfos)) {
			this.messageInfos = messageInfos;
		    notifyDataSetChanged();
		}
	}
	
	@Override
	public long getItemId(final int position) {
		// The base adapter builds each fragment's tag from this id, so a message keeps its
		// fragment when its position moves; messageInfos must be set before the pager asks.
		return messageInfos[position].msgId;
	}
	
	@Override
	public Object instantiateItem(final ViewGroup container,final int position) {
        final ReadFragment fragment = (ReadFragment) super.instantiateItem(container, position);
        LogUtils.d(logTag, "instantiateItem:" + position+" fragment:"+fragment+" subject:"+(fragment==null||fragment.getCurrentMessage()==null?"NULL":fragment.getCurrentMessage().getDisplaySubject()));
        // super may return an existing fragment found by tag, so its arguments are overwritten
        // here to carry the current position and folder.
        fragment.getArguments().putSerializable(ReadActivity.KEY_FOLDER, folder);
        fragment.getArguments().putLong("messageId", messageInfos[position].msgId);
        fragment.getArguments().putInt("position", position);
        fragment.getArguments().putBoolean("enableThread", enableThread);
        fragmentCache.append(position, fragment);
       return fragment;
	}

	@Override
	public Fragment getItem(final int position) {
		// Called only when no fragment with this item id's tag exists yet.
		final ReadFragment fragment = ReadFragment.newInstance(viewPager, folder, messageInfos[position].msgId, position, enableThread);
		// pagerPosition is written only at creation and is not updated when the fragment is reused
		// at another position.
		fragment.getArguments().putInt("pagerPosition", position);
		LogUtils.d(logTag, "getItem:"+position+" fragment:"+fragment);
		return fragment;
	}

	@Override
	public void destroyItem(final ViewGroup container, final int position, final Object objectAny) {
	    final ReadFragment fragment = fragmentCache.get(position);
	    fragmentCache.remove(position);
		LogUtils.d(logTag, "destroyItem:"+position+" fragment:"+fragment+" subject:"+(fragment==null||fragment.getCurrentMessage()==null?"NULL":fragment.getCurrentMessage().getDisplaySubject()));
        super.destroyItem(container, position, objectAny);
	}

	/**
	 * Returns null when the page at that position is not instantiated.
	 */
	public View getItemView(final int position) {
        final ReadFragment fragment = fragmentCache.get(position);
	    if (fragment != null) {
	        return fragment.getView();
	    }
	    return null;
	}

    /**
     * Returns the cached pages other than the given one; for example, with cache keys 2, 3 and 4
     * and position 3, it returns the fragments at 2 and 4.
     */
    public List<Fragment> getCachedItemOthers(final int position) {
        final List<Fragment> fragmentList = new ArrayList<Fragment>();
        for (int i = 0; i < fragmentCache.size(); i++) {
            final int cachePosition = fragmentCache.keyAt(i);
            final ReadFragment fragment = (ReadFragment) fragmentCache.get(cachePosition);
            if (fragment != null && cachePosition != position) {
                fragmentList.add(fragment);
            }
        }
        return fragmentList;
    }

    public Fragment getCachedItem(int position) {
        if(fragmentCache != null){
            fragmentCache.get(position);
            return fragmentCache.get(position);
        }else{
            return null;
        }
    }

    @Override
	public int getCount() {
		return messageInfos==null?0:messageInfos.length;
	}
	
	/**
	 * use id for view changed
	 */
	@Override
	public int getItemPosition(final Object object) {
        // For example, a fragment stored at position 4 with id 100 stays if messageInfos[4].msgId
        // is still 100. A different id, or a position past the end of the array, returns
        // POSITION_NONE, and the pager then removes that page.
        if (object instanceof ReadFragment) {
            final ReadFragment readFragment = (ReadFragment) object;
            int position = readFragment.getPosition();
            long messageId = readFragment.getMesssageId();
            if(position<messageInfos.length && messageInfos[position].msgId==messageId){
                return POSITION_UNCHANGED;
            }
        }
		return POSITION_NONE;
	}
	
	/**
	 * Passes each cached fragment to the base destroyItem, commits the pending removals with
	 * finishUpdate, then empties the cache.
	 */
	public void removeAllFragments() {
        for (int i = 0; i < fragmentCache.size(); i++) {
            super.destroyItem(null, i, fragmentCache.valueAt(i));
        }
        finishUpdate(null);
        fragmentCache.clear();

	}

    @Override
    public void notifyDataSetChanged() {
        // Every cached fragment refreshes its view before the base notification makes the pager
        // check getItemPosition.
        for (int i = 0; i < fragmentCache.size(); i++) {
            fragmentCache.valueAt(i).refreshView();
        }
        super.notifyDataSetChanged();
    }
}
