package app.layout;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import k5.a_2;

public final class LimitedRecyclerHolder implements a_2 {
    public final RecyclerView primaryList;
    public final RecyclerView secondaryList;

    public LimitedRecyclerHolder(RecyclerView primaryList, RecyclerView secondaryList) {
        this.primaryList = primaryList;
        this.secondaryList = secondaryList;
    }

    @Override
    public final View b() {
        // Returns the primary list; the secondary list is kept but never returned here.
        return this.primaryList;
    }
}
