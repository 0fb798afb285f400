/*
 * Base for message-list screens that share one grouped adapter. On resume it clears mail push
 * notifications or moves each account's notification point to its newest non-trash message. The
 * adapter's star and checkbox listeners update message flags and the shared `checkedMap`, but only
 * act on the list while `isEditable` is true. Paging uses the first item's received date for new
 * mail and a batch of at most 20 for older mail. Subclasses supply how more messages load and how
 * many a refresh reloads.
 */
package net.daum.android.solmail.fragment.messagelist.base;

import android.view.View;
import android.widget.CheckBox;

import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.adapter.GroupMessageListAdapter;
import net.daum.android.solmail.command.PushMessageDeleteAllCommand;
import net.daum.android.solmail.command.StarCommand;
import net.daum.android.solmail.command.base.CommandCallback;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.MailServiceProvider;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.widget.Star;

public abstract class SolAbstractMessageListFragment extends AbstractMessageListFragment {
	public static final String TAG = SolAbstractMessageListFragment.class.getSimpleName();

	@Override
	public void onResume() {
		super.onResume();
		// MAIL 푸시를 제거하고, 푸시 포인트를 현재로 업데이트한다.
		if(folder.isCombined()) {
			for(Account account : AccountManager.getInstance().getAccounts()) {
				// In a combined folder, DAUM accounts get a push-delete command for "MAIL" up to
				// `Long.MAX_VALUE`, and every other account has its notification point moved
				// instead.
				if(account.getServiceProvider() == MailServiceProvider.DAUM)
					new PushMessageDeleteAllCommand(getContext()).setParams("MAIL", Long.MAX_VALUE).execute(this);
				else 
					updateCurrentNotiPoint(account);
			}
		}
		else {
			Account account = AccountManager.getInstance().getAccount(folder.getAccountId());
			// An account id that no longer resolves is skipped, so nothing is updated.
			if(null != account) {
				updateCurrentNotiPoint(account);
			}
		}
	}

	private void updateCurrentNotiPoint(Account account) {
		// Trash is excluded, so a message only moved to trash never becomes the notification
		// point; with no such message the setting stays as it was.
		SMessage message = MessageDAO.getInstance().getLastestMessageByAccountExceptTrash(getContext(), account.getId());
		if(null != message) {
			account.getSettings().setCurrentNotiPoint(message.getId());
		}
	}

	@Override
	protected void setAdapter() {
		adapter = new GroupMessageListAdapter(getActivity(), folder, list);
		((GroupMessageListAdapter)adapter).setOnStarChangeListener(new Star.OnStarChangeListener() {
			@Override
			public void onChange(final Star view) {
				// While not editable, a star tap is undone at once and no command is sent.
				if(isEditable) {
					if(view.getTag() instanceof SMessage) {
						final SMessage message = (SMessage)view.getTag();
						// The flag is set before the server call so the list shows the change at
						// once; on failure the view is rolled back and the flag is copied back
						// from it.
						message.setFlag(view.getStar());
						new StarCommand(getContext())
						.setParams(folder, message, folder.isThreadView())
						.setCallback(new CommandCallback() {
							@Override
							public void success(Object result) {
								successStarCommand(message);
							}

							@Override
							public boolean failure(Exception exception) {
								view.rollback();
								message.setFlag(view.getStar());
								return false;
							}
						}).execute(SolAbstractMessageListFragment.this);
						// This runs right after the command is started, so the click is reported
						// whether the star change later succeeds or fails.
						sendClick("star " + view.getStar());
					}
				}
				else {
					view.rollback();
				}
			}
		});
		((GroupMessageListAdapter)adapter).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v instanceof CheckBox && (v.getTag() instanceof Long)) {
					long id = (Long)v.getTag();
					// The entry toggles: an unseen id becomes true, a known one flips. The map
					// changes even when not editable, and only `changeCheck` is skipped then.
					if(checkedMap.containsKey(id)) {
						checkedMap.put(id, !checkedMap.get(id));
					}
					else {
						checkedMap.put(id, true);
					}
					if(isEditable) {
						changeCheck();
						sendClick("check");
					}
				}
			}
		});
		((GroupMessageListAdapter)adapter).setWeakCheckedMap(checkedMap);
	}

	@Override
	public void loadNewLocalMessage() {
		if(list != null && !isAppliedFilter()) {
			if (list.size() > 0) {
				// New local mail is loaded from the newest item's received date; a date of 0 loads
				// nothing, and an empty list loads the first 20 instead.
				long fistItemDate = list.get(0).getReceivedDate();
				if (fistItemDate !=0) {
					loadNewLocalMessage(fistItemDate);
				}
			} else {
				loadMessage(20, false);
			}
		}
	}
	
	@Override
	public int getMoreCount() {
		LogUtils.i("MORE_SYNC", "#SolAbstractMessageListFragment getMoreCount getTotalCount:" + getTotalCount() + ", ListMessageCount:" + getListMessageCount());
		
		// For example, 57 total and 50 listed gives min(7, 20) = 7, while 100 total and 30 listed
		// caps at 20.
		return Math.min(getTotalCount() - getListMessageCount(), 20);
	}
	
	public abstract void loadMoreMessage(boolean fromMore);
	public abstract int getRefreshSize();

	@Override
	public void updateMessages() {
		// While not editable, updates are ignored so the list is not reloaded under the user.
		if(isEditable) {
			changeFolder(false);
			refresh(getRefreshSize());
		}
	}
	
	@Override
	public boolean isChecked() {
		return savedCheckedCount != 0;
	}

}
