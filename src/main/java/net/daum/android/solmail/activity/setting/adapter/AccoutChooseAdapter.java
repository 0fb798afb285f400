/*
 * Lists mail accounts for picking one, marking the default sending account with a checked icon and
 * tagging POP3 and IMAP accounts with a small label. With filterGoogle set, only accounts whose
 * isDaum() or isGmail() returns true are kept.
 */
package net.daum.android.solmail.activity.setting.adapter;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.profile.ProfileManager;
import net.daum.android.solmail.util.UIUtils;
import net.daum.android.solmail.widget.MailLayoutInflater;

public class AccoutChooseAdapter extends BaseAdapter {
	List<Account> accounts;
	Context context;

	public AccoutChooseAdapter(Context context) {
		this(context, false);
	}

	/**
	 * The filtered list is built once here, so accounts added later are not shown until a new
	 * adapter is made.
	 */
	public AccoutChooseAdapter(Context context, boolean filterGoogle) {
		if (filterGoogle) {
			accounts = new ArrayList<>();
			for (Account account : AccountManager.getInstance().getAccounts()) {
				if (account.isDaum() || account.isGmail()) {
					accounts.add(account);
				}
			}
		} else {
			accounts = AccountManager.getInstance().getAccounts();
		}
		this.context = context;
	}

	@Override
	public int getCount() {
		return accounts.size();
	}

	@Override
	public Object getItem(int position) {
		return accounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the account's own id, so ids follow the account rather than its position.
		return accounts.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Account account = (Account) getItem(position);
		View rowView = convertView;
		if (rowView == null) {
			// convertView가 null일 때만 inflate 해준다.
			rowView = MailLayoutInflater.inflate(context, R.layout.setting_account_item_layer, null, false);
		}
		TextView profile = (TextView) rowView.findViewById(R.id.profile);
		TextView name = (TextView) rowView.findViewById(R.id.name);
		TextView address = (TextView) rowView.findViewById(R.id.address);
		// Read on each bind, so after the default account changes, a notifyDataSetChanged() is
		// enough to move the check mark.
		long accountId = EnvManager.getInstance().getDefaultSendAccountID();
		if (account.getId() == accountId) {
			UIUtils.setBackground(profile, ResourcesCompat.getDrawable(context.getResources(), R.drawable.btn_check_on, null));
			profile.setText("");
		} else {
			UIUtils.setBackground(profile, ResourcesCompat.getDrawable(context.getResources(), R.drawable.btn_check_off, null));
			profile.setText("");
		}
		name.setText(account.getDisplayName());
		address.setText(account.getEmail());
		TextView pop3Icon = (TextView) rowView.findViewById(R.id.pop3_icon);
		// POP3 takes priority, so an account that is both incoming POP3 and Daum IMAP shows only
		// "POP3"; the label is hidden for all others, which also clears it on recycled rows.
		if (account.isIncomingPop3()) {
			pop3Icon.setText("POP3");
			pop3Icon.setVisibility(View.VISIBLE);
			ProfileManager.applyTopPadding(pop3Icon);
			UIUtils.setRippleEfect(context, rowView, false);
		} else if (account.isImapDaum()) {
			pop3Icon.setText("IMAP");
			pop3Icon.setVisibility(View.VISIBLE);
			ProfileManager.applyTopPadding(pop3Icon);
			UIUtils.setRippleEfect(context, rowView, false);
		} else {
			pop3Icon.setVisibility(View.GONE);
		}
		UIUtils.setRippleEfect(context, rowView, false);
		return rowView;
	}
}
