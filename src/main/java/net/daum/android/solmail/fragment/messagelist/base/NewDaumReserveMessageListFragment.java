/*
 * Replaces the base list setup with a DaumReserveMessageListAdapter wrapped in an
 * ExpandableContextualUndoAdapter, and uses the folder's display name as the title. Row check
 * clicks go through the base checkMap and are logged with sendClick.
 */
package net.daum.android.solmail.fragment.messagelist.base;

import android.view.View;

import com.haarman.listviewanimations.itemmanipulation.contextualundo.ExpandableContextualUndoAdapter;

import net.daum.android.solmail.R;
import net.daum.android.solmail.adapter.daum.DaumReserveMessageListAdapter;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.widget.MoreListView;

/**
 * 예약 보낸 메일함
 */
public class NewDaumReserveMessageListFragment extends NewBaseMessageListFragment {

    public static NewDaumReserveMessageListFragment newInstance(SFolder folder) {
        NewDaumReserveMessageListFragment fragment = new NewDaumReserveMessageListFragment();
        fragment.folder = folder;
        return fragment;
    }

    @Override
    protected void setAdapter() {

        // Adapter row clicks are routed to onCheckClick, which toggles the row in the check map
        // and logs a "check" click.
        adapter = new DaumReserveMessageListAdapter(getActivity(), folder, list);
        adapter.setOnClickListener(this::onCheckClick);

        // 미리보기를 보여줄 때만 미리보기 행 레이아웃을 사용한다.
        int rowResId;
        if (folder.showBody() && EnvManager.getInstance().isDisplayPreview()) {
            rowResId = R.layout.fragment_message_list_undo_row;
        } else {
            rowResId = R.layout.fragment_message_list_undo_row_no_preview;
        }

        // The list view shows the decorator, not the bare adapter. The decorator gets the list
        // view before it is installed as the adapter, and the archive flag passed to it comes from
        // EnvManager.
        adapterDecorator = new ExpandableContextualUndoAdapter(adapter, rowResId, R.id.undo_btn, EnvManager.getInstance().canUseArchive(), true);
        adapterDecorator.setListView(listView);
        listView.setAdapter(adapterDecorator);


        // Check map setup runs only after the adapter is in place.
        super.setCheckMap();

        MoreListView.MoreListListener moreListener = getMoreListListener();
        // Paging is enabled only when getMoreListListener returns a listener; otherwise
        // moreManager is left as it was.
        if (moreListener != null) {
            this.moreManager = listView.setMoreListListener(moreListener);
        }
    }

    private void onCheckClick(View v) {
        checkMap(v);
        sendClick("check");
    }

    @Override
    protected void updateTitle() {
        titleTv.setText(folder.getDisplayName());
    }
}
