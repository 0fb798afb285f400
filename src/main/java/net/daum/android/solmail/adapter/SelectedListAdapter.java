/*
 * Shows the chosen recipients as rows with a name, a second line and a profile badge, plus a
 * delete icon whose taps go to one outside listener. Plain addresses show their email directly,
 * while group entries show their first member and a count of the rest, which needs a member list
 * loaded off the UI thread. Those lists are written to groupListCache from pool threads and read
 * in getView, so a row drawn before its load finishes is filled in later by the task, and later
 * draws read the cache. notifyDataSetChanged empties the cache, so every data change reloads group
 * members.
 */
package net.daum.android.solmail.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.address.SolAddressManager;
import net.daum.android.solmail.address.base.AddressItem;
import net.daum.android.solmail.profile.ProfileManager;
import net.daum.android.solmail.profile.model.EmailProfileModel;
import net.daum.android.solmail.util.MailThreadPool;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.android.solmail.widget.MailLayoutInflater;

public class SelectedListAdapter extends BaseAdapter implements View.OnClickListener {	
	/**
	 * Held by reference, not copied, so the caller's changes to the list appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<AddressItem> items;		
	private Context context;	
	private View.OnClickListener clickListener;
	/**
	 * Keyed by group name followed by email; a ConcurrentHashMap because GroupLoadTask writes it
	 * from pool threads while getView reads it on the UI thread.
	 */
	ConcurrentHashMap<String, List<AddressItem>> groupListCache = new ConcurrentHashMap<String, List<AddressItem>>();
	
	public SelectedListAdapter(Context context, ArrayList<AddressItem> list) {
		items = list;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public AddressItem getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public void notifyDataSetChanged() {
		groupListCache.clear();
		super.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = MailLayoutInflater.inflate(context, R.layout.address_selected_list_row_new, null, false);
		}
		
        AddressItem item = getItem(position);
        TextView nameText = (TextView)convertView.findViewById(R.id.address_row_name);
		TextView emailText = (TextView)convertView.findViewById(R.id.address_row_email);
		TextView profileText = (TextView) convertView.findViewById(R.id.address_selected_profile_text);
        
		if(item.isGroup()) {
            nameText.setText(context.getResources().getString(R.string.address_group_prefix) + item.getName());
            // The tag lets a late GroupLoadTask check that this TextView still shows the same item
            // before writing to it.
            emailText.setTag(item);
			if(groupListCache.containsKey(item.getName()+item.getEmail())) {
				List<AddressItem> emailList = groupListCache.get(item.getName()+item.getEmail());
				// Example: with three members the line reads the first member's name and then the
				// template filled with 2.
				if(emailList.size() > 1) {
					emailText.setText(emailList.get(0).getName() + " " + SStringUtils.getTemplateMessage(context, R.string.bubble_etc_template, String.valueOf(emailList.size()-1)));
				} else if(emailList.size() == 1) {
					emailText.setText(emailList.get(0).getName());
				} else {
					emailText.setText("EMPTY");
				}
			} else {
				// On a cache miss the text is left as the recycled view had it until the task
				// posts its result.
				MailThreadPool.getPool().execute(new GroupLoadTask(emailText, item));
			}
			ProfileManager.setProfile("G", new EmailProfileModel("group", null, false), profileText, context.getResources(), false, 0xffcbcbcb);
		} else {
			nameText.setText(item.getName());
			emailText.setTag(item);
			emailText.setText(item.getEmail());
			ProfileManager.setProfile(ProfileManager.getProfileName(item.getName(), item.getEmail()), new EmailProfileModel(item.getEmail(), null, false), profileText, context.getResources());
		}
		
		ImageView deleteIcon = (ImageView)convertView.findViewById(R.id.address_delete);
		// The position tag tells the outside listener which row's delete icon was tapped.
		deleteIcon.setTag(position);
		deleteIcon.setOnClickListener(this);
		
		// Only the last row hides its divider; the else branch is needed because a recycled view
		// may come from a former last row.
		if(position == items.size()-1) {
			convertView.findViewById(R.id.selected_divider).setVisibility(View.GONE);
		} else {
			convertView.findViewById(R.id.selected_divider).setVisibility(View.VISIBLE);
		}
        
		return convertView;
	}
	
	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.clickListener = onClickListener;
	}

	@Override
	public void onClick(View v) {
		// With no listener set, delete taps are ignored.
		if(clickListener != null) {
			clickListener.onClick(v);
		}
	}
	
	final class GroupLoadTask implements Runnable {
		TextView textView;
		AddressItem item;
		
		public GroupLoadTask(TextView textView, AddressItem item) {
			this.textView = textView;
			this.item = item;
		}
		
		@Override
		public final void run() {
			// Runs on a pool thread; the result is cached before posting, so later getView calls
			// find it even if this row was recycled.
			final List<AddressItem> list = SolAddressManager.getInstance().getGroupList(item);
			groupListCache.put(item.getName()+item.getEmail(), list);
			
			// TextView changes must happen on the UI thread, hence posting through the application
			// handler.
			MailApplication.getInstance().getApplicationHandler().post(new Runnable() {
				@Override
				public void run() {
					bindGroupText(list);
				}
			});
		}
		
		private void bindGroupText(List<AddressItem> list) {
			// the view may have been recycled for another item meanwhile
			if(textView.getTag() != item) return;
			
			if(list.size() > 1) {
				textView.setText(list.get(0).getName() + " " + SStringUtils.getTemplateMessage(context, R.string.bubble_etc_template, String.valueOf(list.size()-1)));
			} else if(list.size() == 1) {
				textView.setText(list.get(0).getName());
			} else {
				textView.setText("EMPTY");
			}
		}
	}
}
