/*
 * View binding over two RecyclerViews that keeps both in fields and reports the first,
 * primaryList, as its root; secondaryList is reachable only through its field.
 */
package app.layout;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;

public final class LimitedRecyclerHolder implements ViewBinding {
    public final RecyclerView primaryList;
    public final RecyclerView secondaryList;

    public LimitedRecyclerHolder(RecyclerView primaryList, RecyclerView secondaryList) {
        this.primaryList = primaryList;
        this.secondaryList = secondaryList;
    }

    @Override
    public final View getRoot() {
        return this.primaryList;
    }
}
