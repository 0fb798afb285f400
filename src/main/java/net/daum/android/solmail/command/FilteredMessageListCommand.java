/*
 * Loads one page of messages from a folder under a filter value. It uses the thread-based DAO when
 * thread view is on in EnvManager, and the plain message DAO otherwise.
 */
package net.daum.android.solmail.command;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

import net.daum.android.solmail.command.base.BackgroundCommand;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.db.ThreadMessageDAO;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.folder.base.SFolder;

public class FilteredMessageListCommand extends BackgroundCommand<List<SMessage>> {

	public FilteredMessageListCommand(Context context) {
		super(context);
	}

	@Override
	public List<SMessage> action(Context context, Bundle params) throws Exception {
		SFolder folder = (SFolder) params.getSerializable("folder");
		// Missing keys default to start 0, count 20 and filter 0; setParams always writes all
		// four, so these defaults apply only to Bundles built elsewhere.
		int start = params.getInt("start", 0);
		int count = params.getInt("count", 20);
		int filter = params.getInt("filter");
		
		List<SMessage> msgs = null;

		// A null folder or a folder id of 0 yields null, not an empty list.
		if(folder!=null && folder.getId()!=0) {
			if(EnvManager.getInstance().isThreadView()){
				msgs = ThreadMessageDAO.getInstance().getFilteredMessages(getContext(), folder, start, count, filter);
			} else {
				msgs = MessageDAO.getInstance().getFilteredMessages(getContext(), folder, start, count, filter);
			}
		}
		return msgs;
	}

	public FilteredMessageListCommand setParams(SFolder folder, int start, int count, int filter) {
		Bundle b = new Bundle();
		b.putSerializable("folder", folder);
		b.putInt("start", start);
		b.putInt("count", count);
		b.putInt("filter", filter);
		super.setParams(b);
		return this;
	}
	
}
