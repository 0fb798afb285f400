package net.daum.android.solmail.activity.read;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import net.daum.android.solmail.model.folder.base.SFolder;

import org.apache.commons.lang.ArrayUtils;

/**
 * ViewPager용 {@link ReadFragment} 어댑터.
 */
public class ReadAdapter extends FragmentPagerAdapter  {

    /** 메일 id. **/
    private long[] itemIds;

    /** 현재 폴더. **/
    private SFolder folder;

    /** 모든 메일인지 아닌지 여부. **/
    private final boolean showAll;

    /** 페이지 갯수를 유지하는 보조적인 Fragments 저장소. */
    private SparseArray<ReadFragment> fragments;

    /**
     * Instantiates a new read adapter.
     *
     * @param fm the FragmentManager
     * @param showAll if should show all
     */
    public ReadAdapter(final FragmentManager fm, boolean showAll) {
        super(fm);
        this.showAll = showAll;
        // Live fragments keyed by pager position. Entries are filled in instantiateItem and
        // dropped on destroy or when the data changes.
        fragments = new SparseArray<ReadFragment>();
    } 

    /**
     * Sets the data.
     *
     * @param folder the folder
     * @param itemIds the item ids
     */
    public void setData(final SFolder folder, long[] itemIds) {
        this.folder = folder;

        // Only a changed id array drops cached fragments and notifies. Identical ids keep the
        // current pages, while the folder is replaced on every call.
        if (this.itemIds == null || !ArrayUtils.isEquals(this.itemIds, itemIds)) {
            this.itemIds = itemIds;
            fragments.clear();
            notifyDataSetChanged();
        }
    }

    /*
     * @see android.support.v4.app.FragmentPagerAdapter#getItemId(int)
     */
    @Override
    public long getItemId(final int position) {
        // FragmentPagerAdapter tags fragments with this id, so a page is keyed by message id
        // rather than by position.
        return itemIds[position];
    }
    
    /*
     * @see android.support.v4.app.FragmentPagerAdapter#instantiateItem(android.view.ViewGroup, int)
     */
    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        ReadFragment f = (ReadFragment) super.instantiateItem(container, position);
        fragments.append(position, f);
        return f;
    }

    /*
     * @see android.support.v4.app.FragmentPagerAdapter#getItem(int)
     */
    @Override
    public Fragment getItem(final int position) {
        ReadFragment f = fragments.get(position);
        
        // Reuses the cached fragment at this position. Otherwise it creates one for the message id
        // stored there.
        return (f == null ?  ReadFragment.newInstance(folder, itemIds[position], position, showAll) : f);
    }
    
    /*
     * @see android.support.v4.app.FragmentPagerAdapter#destroyItem(android.view.ViewGroup, int, java.lang.Object)
     */
    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }
    
    /**
     * {@inheritDoc}
     *
     * @see android.support.v4.view.PagerAdapter#getCount
     */
    @Override
    public int getCount() {
    	return itemIds == null ? 0 : itemIds.length;
    }

    /*
     * @see android.support.v4.view.PagerAdapter#getItemPosition(java.lang.Object)
     */
    @Override
    public int getItemPosition(final Object object) {
    	if (object instanceof ReadFragment) {
    		ReadFragment rf = (ReadFragment) object;
    		int pos = rf.getPosition();
    		// A page keeps its place only if its stored position still holds the same message id.
    		// Anything else returns POSITION_NONE, so the pager rebuilds it.
    		if (pos < itemIds.length) {
    			if (itemIds[pos] == rf.getMesssageId()) {
    				return POSITION_UNCHANGED;
    			}
    		}
    	}
    	
        return POSITION_NONE;
    }

    /**
     * 페이지 갯수를 유지하는 보조적인 Fragments를 모두 Detach 상태로 만듭니다.
     */
    public void removeAllFragments() {
        for (int i = 0; i < fragments.size(); i++) {
            // Detaches each cached fragment, then commits with finishUpdate before the cache is
            // cleared.
            super.destroyItem(null, i, fragments.valueAt(i));
        }
        finishUpdate(null);
        fragments.clear();
    }
    
    /*
     * @see android.support.v4.view.PagerAdapter#notifyDataSetChanged()
     */
    @Override
    public void notifyDataSetChanged() {
    	// 보조적인 Fragments의 View를 갱신
    	for (int position = 0; position < fragments.size(); position++) {
    		// Cached fragments refresh their views before the pager re-queries item positions.
    		fragments.valueAt(position).refreshView();
    	}
        super.notifyDataSetChanged();
    }
}
