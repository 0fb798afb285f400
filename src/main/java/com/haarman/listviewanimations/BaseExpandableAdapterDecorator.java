/*
 * Wraps another ExpandableListAdapter and forwards every interface call to it, so a subclass can
 * override only the methods it needs to change. A ListView reference is stored here and pushed
 * down through any chain of nested decorators, so each level reports the same view. Observer
 * registration also goes straight to the wrapped adapter, with logging in debug builds.
 * notifyDataSetChanged(List) is the only method that looks at the wrapped adapter's concrete type
 * and acts differently because of it.
 */
package com.haarman.listviewanimations;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;

import java.util.List;

import net.daum.android.solmail.adapter.GroupMessageListAdapter;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.util.LogUtils;
import net.daum.mf.common.BuildSettings;

/**
 * Optional class for decorating an ExpandableListAdapter.
 */
public class BaseExpandableAdapterDecorator implements ExpandableListAdapter {

    /**
     * The adapter that receives every forwarded call. It is final, so the decorator is bound to it
     * for its whole life.
     */
    protected final ExpandableListAdapter mDecoratedBaseAdapter;
    /**
     * Stays null until setListView is called, so getListView returns null before then.
     */
    private android.widget.ListView listView;

    public BaseExpandableAdapterDecorator(ExpandableListAdapter baseAdapter) {
        mDecoratedBaseAdapter = baseAdapter;
    }

    /**
     * Each decorator in the chain keeps its own copy, because the recursive call below sets the
     * same view at every nested level.
     */
    public void setListView(android.widget.ListView listView) {
        this.listView = listView;
        // If the base adapter is a decorator as well, set the list view on it.
        if (mDecoratedBaseAdapter instanceof BaseExpandableAdapterDecorator) {
            ((BaseExpandableAdapterDecorator)mDecoratedBaseAdapter).setListView(listView);
        }
    }

    public android.widget.ListView getListView() {
        return listView;
    }

    /**
     * Observers are registered on the wrapped adapter itself, so change notifications it sends
     * reach them without passing through this decorator.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if(BuildSettings.getInstance().isDebug()) {
            LogUtils.d("adapter", " registerDataSetObserver observer:" +observer);
        }
        mDecoratedBaseAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

        if(BuildSettings.getInstance().isDebug()) {
            LogUtils.d("adapter", " unregisterDataSetObserver observer:" + observer);
        }
        mDecoratedBaseAdapter.unregisterDataSetObserver(observer);
    }

    /**
     * This method and those below it, through getCombinedGroupId, pass their arguments unchanged
     * to the wrapped adapter and return its result. Positions, ids and recycled views therefore
     * follow the wrapped adapter's rules exactly.
     */
    @Override
    public int getGroupCount() {
        return mDecoratedBaseAdapter.getGroupCount();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mDecoratedBaseAdapter.getChildrenCount(groupPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mDecoratedBaseAdapter.getGroup(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mDecoratedBaseAdapter.getChild(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return mDecoratedBaseAdapter.getGroupId(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return mDecoratedBaseAdapter.getChildId(groupPosition, childPosition);
    }

    @Override
    public boolean hasStableIds() {
        return mDecoratedBaseAdapter.hasStableIds();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return mDecoratedBaseAdapter.getGroupView(groupPosition,isExpanded,convertView,parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return mDecoratedBaseAdapter.getChildView(groupPosition,childPosition,isLastChild,convertView,parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return mDecoratedBaseAdapter.isChildSelectable(groupPosition, childPosition);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mDecoratedBaseAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEmpty() {
        return mDecoratedBaseAdapter.isEmpty();
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        mDecoratedBaseAdapter.onGroupExpanded(groupPosition);
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        mDecoratedBaseAdapter.onGroupCollapsed(groupPosition);
    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return mDecoratedBaseAdapter.getCombinedChildId(groupId, childId);
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return mDecoratedBaseAdapter.getCombinedGroupId(groupId);
    }

    /**
     * Refreshes the wrapped adapter only when it is a GroupMessageListAdapter and returns true in
     * that case. If the wrapped adapter is some other type, including another decorator, nothing
     * is notified and false is returned, because the chain is not searched.
     */
    public boolean notifyDataSetChanged(List<SMessage> data){

        if(mDecoratedBaseAdapter instanceof GroupMessageListAdapter) {
            if(BuildSettings.getInstance().isDebug()) {
                LogUtils.d("adapter", " notifyDatasetChanged mDecoratedBaseAdapter:" +mDecoratedBaseAdapter);
            }
            // A null list gives a plain refresh of the existing data. A non-null list is passed to
            // updateData instead, for example a freshly loaded list of three messages.
            if(data==null) {
                ((GroupMessageListAdapter) mDecoratedBaseAdapter).notifyDataSetChanged();
            } else {
                ((GroupMessageListAdapter) mDecoratedBaseAdapter).updateData(data);
            }
            return true;
        }

        return false;
    }

}
