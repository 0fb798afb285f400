/*
 * A sender entry that also records whether it is the account's default From address. It is written
 * out as the name and email joined by a comma.
 */
package net.daum.android.solmail.activity.write;

import net.daum.android.solmail.model.Account;

public class DaumSenderItem extends SenderItem{

	private boolean defaultFrom = false;
	
	public DaumSenderItem(Account account, String name, String email, boolean defaultFrom) {
		super(account, name, email);
		this.defaultFrom = defaultFrom;
	}

	public boolean isDefaultFrom() {
		return defaultFrom;
	}
	
	@Override
	public String toEntityString() {
    	return String.format("%s,%s", name, email);
    }
	

}
