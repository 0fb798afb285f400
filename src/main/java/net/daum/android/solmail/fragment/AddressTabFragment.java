/*
 * Shows one type of address list in an expandable list where contacts can be checked, deleted or
 * indexed, with the type read from the "addressType" argument that getBundle builds. onCreateView
 * builds the views and adapter, fills them through reloadData, then registers with
 * SolAddressManager so that command 100 messages naming this type's strategy class post another
 * reloadData on the application handler. Adapter callbacks are forwarded to an optional outside
 * listener. reloadData, refresh and deleteItem touch views, so they are only usable between
 * onCreateView and onDestroyView.
 */
package net.daum.android.solmail.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.BaseFragment;
import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.adapter.AddressAdapter;
import net.daum.android.solmail.address.SolAddressManager;
import net.daum.android.solmail.address.base.AddressItem;
import net.daum.android.solmail.db.RecentAddressDAO;
import net.daum.android.solmail.listener.OnMessageListener;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.widget.IndexBarView;
import net.daum.android.solmail.widget.MailLayoutInflater;

public class AddressTabFragment extends BaseFragment implements
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener,
		AddressAdapter.OnAddressAdapterListener, OnMessageListener {
	private static final String TAG = "AddressTabFragment";

	/**
	 * Every group is expanded on reload, and group clicks are consumed, so the list always shows
	 * all children.
	 */
	private ExpandableListView addressListView;
	private ArrayList<AddressItem> addressList;
	private AddressAdapter adapter;
	private int addressType;
	private View emptyView;
	/**
	 * Created once per view hierarchy and cleared in onDestroyView, so a recreated view gets a
	 * fresh bar added to its new layout.
	 */
	private IndexBarView indexBar;
	private TextView indexBox;
	private ViewGroup contentLayout;
	/**
	 * Optional; when null, selection changes are allowed and group-information requests are
	 * dropped.
	 */
	private AddressAdapter.OnAddressAdapterListener addressAdapterListener;

	/**
	 * Fetches the current list for addressType from SolAddressManager, so it reflects whatever the
	 * manager holds now. The result is cast to ArrayList.
	 */
	public void reloadData() {
		LogUtils.d(TAG, "reloadData");
		addressList = (ArrayList<AddressItem>) SolAddressManager.getInstance()
				.getListForType(addressType);
		adapter.setList(addressList);
		adapter.setListType(addressType);
		// Expansion uses the adapter's group count after setList, so groups added by this reload
		// open as well.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			addressListView.expandGroup(i);
		}

		if (adapter.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();

		// Type 3 hides the index box and never creates an index bar. Any other type shows it, and
		// the bar is told whether the list holds any group items.
		if (addressType != 3) {
			indexBox.setVisibility(View.VISIBLE);
			if (indexBar == null) {
				indexBar = new IndexBarView(getContext(), addressListView, indexBox, containsGroup(addressList));
				contentLayout.addView(indexBar);
			} else {
				indexBar.refesh(addressListView, indexBox, containsGroup(addressList));
			}
		} else {
			indexBox.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns false for a null or empty list. Otherwise it returns true at the first item whose
	 * isGroup is true, for example [contact, group] gives true.
	 */
	private static boolean containsGroup(List<AddressItem> addressList) {
		if (addressList == null) return false;
		for (AddressItem item : addressList) {
			if (item.isGroup()) return true;
		}
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentLayout = (RelativeLayout) MailLayoutInflater.inflate(getActivity(),
				R.layout.fragment_address_tab, container, false);

		indexBox = (TextView) contentLayout.findViewById(R.id.index_box);
		emptyView = contentLayout.findViewById(R.id.empty_wrap);
		addressListView = (ExpandableListView) contentLayout.findViewById(R.id.address_tab_listview);
		addressListView.setOnChildClickListener(this);
		addressListView.setOnGroupClickListener(this);
		adapter = new AddressAdapter(getContext());
		adapter.setOnAddressAdapterListener(this);
		addressListView.setAdapter(adapter);

		TextView emptyTitle = (TextView) contentLayout.findViewById(R.id.not_exist_title);
		// The empty texts depend only on addressType, so they are set once here rather than on
		// every reload.
		emptyTitle.setText(SolAddressManager.getInstance().getEmptyStringResIdForType(addressType));

		TextView emptySubTitle = (TextView) contentLayout.findViewById(R.id.not_exist_title_sub);
		if (addressType == 3) {
			emptySubTitle.setVisibility(View.VISIBLE);
		} else {
			emptySubTitle.setVisibility(View.GONE);
		}

		// Showing the manager's current data first means the list is filled before any update
		// message arrives.
		reloadData();
		// Because the listener is registered before initializeManager is called, any message sent
		// during or after initialization can reach onMessageReceive.
		SolAddressManager.getInstance().addListener(this);
		SolAddressManager.getInstance().initializeManager();
		return contentLayout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// addressType must be set before onCreateView runs, and the key must match the one
		// getBundle writes.
		addressType = getArguments().getInt("addressType");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregistering here stops messages from calling reloadData on views that no longer exist.
		SolAddressManager.getInstance().removeListener(this);
		indexBar = null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		SolAddressManager.getInstance().removeListener(this);
	}

	@Override
	public void onMessageReceive(final Message msg) {
		LogUtils.d(TAG, "AddressTabFragment.onMessageReceive() - message : " + msg.obj + " cmd:" + msg.what);
		
		if (msg.what == 100) {
			// Several tabs can listen to the same manager, so only the tab whose strategy class
			// simple name equals msg.obj reloads.
			if (msg.obj.equals(SolAddressManager.getInstance().getStrategy(addressType).getClass()
					.getSimpleName())) { // 처리할 fragment 판단
				// The reload is posted rather than run here, so the view work happens later on the
				// application handler's thread.
				MailApplication.getInstance().getApplicationHandler().post(() -> reloadDataLater());
			}
		}
	}

	private void reloadDataLater() {
		this.reloadData();
	}

	public void setOnAddressAdapterListener(final AddressAdapter.OnAddressAdapterListener onAddressAdapterListener) {
		this.addressAdapterListener = onAddressAdapterListener;
	}

	/**
	 * Pair this with setArguments so that onCreate can read the type back.
	 */
	public static Bundle getBundle(final int addressType) {
		Bundle args = new Bundle();
		args.putInt("addressType", addressType);
		return args;
	}

	public void refresh() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean changeSelected(AddressItem item) {
		if (addressAdapterListener != null) {
			return addressAdapterListener.changeSelected(item);
		}
		return true;
	}

	@Override
	public void selectedGroupInformation(AddressItem item) {
		if (addressAdapterListener != null) {
			addressAdapterListener.selectedGroupInformation(item);
		}
	}

	@Override
	public void deleteItem(AddressItem addressItem) {
		// The adapter row is removed only when the DAO reports at least one deleted row, but the
		// empty view is updated in every case.
		if (RecentAddressDAO.getInstance().deleteRecentAddress(getContext(), addressItem) > 0) {
			adapter.removeChild(addressItem);
			adapter.notifyDataSetChanged();
		}
		if (adapter.isEmpty()) {
			getView().findViewById(R.id.empty_wrap).setVisibility(View.VISIBLE);
		} else {
			getView().findViewById(R.id.empty_wrap).setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Returning true marks the click as handled after the check state is toggled.
		adapter.toggleCheck(groupPosition, childPosition);
		return true;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Returning true stops ExpandableListView's default collapse, so groups stay open.
		return true;
	}

}
