/*
 * Hosts a swipeable pager of ReadFragment pages for reading mail, builds the toolbar for the
 * selected message and carries out each toolbar action. The arguments hold either a message with
 * its page list, or the uid/mid identifiers of a sent-notification message that is downloaded
 * first. Control runs from onCreate and onCreateView into loadMessage, then to displayMessage or
 * loadSentNotiMessage, then to refreshPager and onPageSelected. onPageSelected calls
 * onMessageSelected, which marks the message seen and calls updateToolbar. updateToolbar creates
 * the readAction that every toolbar handler uses. The host activity is told about selection,
 * changes and removals, and closing the reader depends on which kind of activity hosts the
 * fragment.
 */
package net.daum.android.solmail.activity.read;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import net.daum.android.solmail.BaseFragment;
import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.NewMailActivity;
import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.activity.read.module.ReadWebViewControl;
import net.daum.android.solmail.adapter.NewPopupListAdapter;
import net.daum.android.solmail.api.CinnamonAPIManager;
import net.daum.android.solmail.command.ClearDownloadMessage;
import net.daum.android.solmail.command.SeenMessagesCommand;
import net.daum.android.solmail.command.base.CommandCallback;
import net.daum.android.solmail.command.daum.DaumAPIMessageCommand;
import net.daum.android.solmail.command.helper.MoveMessageHelper;
import net.daum.android.solmail.db.AllowImageDAO;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.fragment.messagelist.action.MessageReadAction;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.MailServiceProvider;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.daum.DaumSentNotiMessage;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.model.folder.daum.DaumSentNotiFolder;
import net.daum.android.solmail.util.AccessibilityUtil;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.DateUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MailThreadPool;
import net.daum.android.solmail.util.MessageUtils;
import net.daum.android.solmail.util.SFolderUtils;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.android.solmail.widget.CustomToolbar;
import net.daum.android.solmail.widget.LoadingDialog;
import net.daum.android.solmail.widget.MailLayoutInflater;
import net.daum.android.solmail.widget.MailToast;
import net.daum.android.solmail.widget.NewMailDialog;
import net.daum.android.solmail.widget.ReadViewPager;
import net.daum.android.solmail.widget.StarType;
import net.daum.android.solmail.widget.ToolbarItemFactory;
import net.daum.mf.common.BuildSettings;

import org.apache.commons.lang.ArrayUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Serves as the page-change listener of its own pager, the click listener of the toolbar and back
 * icon, and the ReadFragment.ReadFragmentContainer that the hosted pages call back into.
 */
public class ReadBaseFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener,
		ReadFragment.ReadFragmentContainer {
	final static String TAG2 = "ReadBaseFragment";

	private ReadFragmentAdapter adapter;

	private ReadViewPager pager;
	/**
	 * One entry per pager page. It is replaced by a one-entry array when swiping is off or when a
	 * sent-notification message has been downloaded.
	 */
	private MessageSimpleInfo[] messageInfos;
	private SFolder folder;
	private SMessage message;
	/**
	 * Passed to every ReadFragmentAdapter this class builds. It defaults to true when the
	 * arguments lack it.
	 */
	private boolean enabledThread;

	private CustomToolbar toolbar;
	private View backIcon;

	/**
	 * Index of the selected page. findInitialPosition and onPageSelected set it, onContentLoaded
	 * uses it to filter callbacks, and showPrevMessage and showNextMessage step from it.
	 */
	private int position;

	/**
	 * The fields from uid through daumMail are filled only by the uid/mid factory. They drive
	 * sent-notification loading, deletion, cancel-sent and whether the cancel-sent toolbar item is
	 * visible.
	 */
	private long uid;
	private String mid;
	private String toAddress;
	private String msgId;
	private char checkCode;
	private boolean daumMail;
	private View moreAnchorView;

	/**
	 * Holds the host activity only when it implements ReadActionListener, otherwise null. It is
	 * cleared in onDetach, so every use checks for null.
	 */
	private ReadActionListener listener;
	private View rootView;
	/**
	 * Cached in onAttach and cleared in onDetach. finishActivity checks it for null before use.
	 */
	private FragmentActivity activity;

	/**
	 * Callbacks to the host: onChangeMessage after a flag such as seen changes, onRemoveMessage
	 * when a message is deleted, and onSelectMessage when a page becomes current.
	 */
	public interface ReadActionListener {
		public void onChangeMessage(SMessage message);

		public void onRemoveMessage(SMessage message);

		public void onSelectMessage(SMessage message);
	}

	/**
	 * Factory for opening the reader from a list. The page list is stored under the key
	 * "messageIds", and onCreate reads it back from there.
	 */
	public static ReadBaseFragment newInstance(SFolder folder, SMessage message, MessageSimpleInfo[] messageInfos,
			boolean enabledThread, boolean topVisible) {
		LogUtils.i("[read] new readfragment");
		Bundle args = new Bundle();
		args.putSerializable("folder", folder);
		args.putSerializable("message", message);
		args.putParcelableArray("messageIds", messageInfos);
		args.putBoolean("enabledThread", enabledThread);
		args.putBoolean("topVisible", topVisible);
		ReadBaseFragment fragment = new ReadBaseFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Factory for a message known only by identifiers. No message or page list is stored, so the
	 * fields stay null. For a DaumSentNotiFolder, loadMessage downloads the message. For any other
	 * folder, displayMessage finds message null and shows the error view.
	 */
	public static ReadBaseFragment newInstance(SFolder folder, long uid, String mid, String toAddress, String msgId,
			char checkCode, boolean daumMail, boolean enabledThread, boolean topVisible) {
		LogUtils.i("[read] new readfragment for uid/mid download");
		Bundle args = new Bundle();
		args.putSerializable("folder", folder);
		args.putLong("uid", uid);
		args.putString("mid", mid);
		args.putString("toAddr", toAddress);
		args.putString("msgId", msgId);
		args.putChar("checkCode", checkCode);
		args.putBoolean("daumMail", daumMail);
		args.putBoolean("enabledThread", enabledThread);
		args.putBoolean("topVisible", topVisible);
		ReadBaseFragment fragment = new ReadBaseFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The listener is optional. A host that does not implement the interface gets no
		// callbacks, and deletion then closes the reader itself.
		if (activity instanceof ReadActionListener) {
			listener = (ReadActionListener) activity;
		}
		// The cast throws ClassCastException for a host that is not a FragmentActivity. The
		// adapter needs its support fragment manager.
		this.activity = (FragmentActivity) activity;
	}

	@Override
	public void onDetach() {
		listener = null;
		activity = null;
		super.onDetach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		folder = (SFolder) args.getSerializable("folder");
		message = (SMessage) args.getSerializable("message");
		// After state is restored the array comes back typed as Parcelable[], so Arrays.copyOf
		// with a MessageSimpleInfo[] target retypes it. A non-matching element would throw
		// ArrayStoreException.
		Parcelable[] messageInfos = args.getParcelableArray("messageIds");
		if (messageInfos != null) {
			this.messageInfos = Arrays.copyOf(messageInfos, messageInfos.length, MessageSimpleInfo[].class);
		}
		// When the keys are missing, uid becomes 0, the strings become null and checkCode becomes
		// the zero char. With a zero checkCode, updateToolbar hides the cancel-sent item.
		this.uid = args.getLong("uid", 0L);
		this.mid = args.getString("mid");
		this.toAddress = args.getString("toAddr");
		this.msgId = args.getString("msgId");
		this.checkCode = args.getChar("checkCode");
		this.daumMail = args.getBoolean("daumMail");
		this.enabledThread = args.getBoolean("enabledThread", true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = MailLayoutInflater.inflate(getActivity(), R.layout.read_base_fragment, container, false);
		pager = (ReadViewPager) rootView.findViewById(R.id.read_pager);
		pager.setOnPageChangeListener(this);
		// While touchActive is true this listener returns true, so it consumes each event and the
		// pager cannot swipe. The ACTION_UP that ends the gesture is still consumed, but it resets
		// the flag for the next gesture.
		pager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				boolean isTouch = touchActive;
				if (MotionEvent.ACTION_UP == action) {
					touchActive = false;
				}
				return isTouch;
			}
		});
		pager.setChildId(R.id.read_attachment_h_listview);
		// This needs the activity cached by onAttach, so it only works while the fragment is
		// attached.
		adapter = new ReadFragmentAdapter(pager, activity.getSupportFragmentManager(), enabledThread);
		pager.setAdapter(adapter);
		moreAnchorView = rootView.findViewById(R.id.read_more_anchor_view);
		toolbar = (CustomToolbar) rootView.findViewById(R.id.read_toolbar);
		toolbar.setOnClickListener(this);
		toolbar.setAnchor(moreAnchorView);
		backIcon = rootView.findViewById(R.id.read_back_icon);
		backIcon.setOnClickListener(this);
		// Runs last because loadMessage and showErrorMessage use the pager, adapter, toolbar and
		// rootView assigned above.
		loadMessage();
		return rootView;
	}

	/**
	 * Last state seen by onPageScrollStateChanged. It lets that method detect a move from idle to
	 * dragging.
	 */
	int scrollState = ViewPager.SCROLL_STATE_IDLE;

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Compares folder id and message id, then compares the page lists element by element with
	 * Arrays.equals. A null anywhere, such as this.message after the uid/mid factory, is caught as
	 * NullPointerException and reported as not the same.
	 */
	public boolean isSameFragment(SFolder folder, SMessage message, MessageSimpleInfo[] messageInfos) {
		try {
			return folder.getId() == this.folder.getId() && message.getId() == this.message.getId()
					&& Arrays.equals(messageInfos, this.messageInfos);
		} catch (NullPointerException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Reuses this fragment for another message. The array is stored as passed, and message must be
	 * non-null because it is logged before anything else.
	 */
	public void setMessage(SFolder folder, SMessage message, MessageSimpleInfo[] messageInfos) {
		LogUtils.i(TAG2, String.format("[read] setMessage:%s id:%s", //
				LogUtils.getMaskedString(message.getDisplaySubject()), //
				new Date(message.getReceivedDate()).toLocaleString()));
		this.folder = folder;
		this.message = message;
		this.messageInfos = messageInfos;
		loadMessage();
	}

	/**
	 * Sent-notification folders need the message downloaded by uid/mid. Every other folder expects
	 * the message and list from the arguments.
	 */
	private void loadMessage() {
		if (folder == null) {
			LogUtils.e(TAG2, "[read] No parameters.");
			showErrorMessage();
			return;
		}

		if (folder instanceof DaumSentNotiFolder) {
			loadSentNotiMessage();
		} else {
			displayMessage();
		}
	}

	boolean touchActive;

	/**
	 * Swiping needs all three conditions: the folder allows swipe actions, the API level is 11 or
	 * higher, and there are at least two pages. For example, a one-entry list returns false, and
	 * refreshPager then rebuilds the list from the message alone.
	 */
	private boolean isSwipeEnabled() {
		return folder.checkSwipeAction() && android.os.Build.VERSION.SDK_INT > 10
				&& (messageInfos != null && messageInfos.length > 1);
	}

	/**
	 * A missing folder, message or page list, for example after the uid/mid factory on a normal
	 * folder, ends in the error view.
	 */
	private void displayMessage() {
		if (folder != null && message != null && messageInfos != null) {
			position = findInitialPosition();
			refreshPager();
		} else {
			LogUtils.e(TAG2, "[read] BAD parameters.");
			showErrorMessage();
		}
	}

	/**
	 * The first pass looks for the exact message id. The second pass looks at thread entries
	 * (threadCount above 1) for one whose msgId is among the related messages of this message. For
	 * example, with entries [id 5, thread id 9 of 3] and message 7 related to 9, the result is 1.
	 * With no match the result is 0.
	 */
	private int findInitialPosition() {
		for (int i = 0; i < messageInfos.length; i++) {
			if (message.getId() == messageInfos[i].msgId) {
				return i;
			}
		}
		for (int i = 0; i < messageInfos.length; i++) {
			if (messageInfos[i].threadCount > 1) {
				// getRelatedMessages queries the DAO again for each thread entry that reaches this
				// line.
				for (SMessage relatedMessage : MessageDAO.getInstance().getRelatedMessages(getActivity(), message)) {
					if (relatedMessage.getId() == messageInfos[i].msgId) {
						return i;
					}
				}
			}
		}
		return 0;
	}

	/**
	 * Rejects a missing account and any empty mid. The two checks together cover both account
	 * kinds. The message is then downloaded by folder name, uid and mid.
	 */
	private void loadSentNotiMessage() {
		if (folder == null) {
			LogUtils.e(TAG2, "[read] BAD parameters.");
			showErrorMessage();
			return;
		}
		Account account = AccountManager.getInstance().getAccount(folder.getAccountId());

		if (account == null || (account.isDaum() && TextUtils.isEmpty(mid))) {
			LogUtils.e(TAG2, "[read] BAD parameters.");
			showErrorMessage();
			return;
		}

		if (!account.isDaum() && TextUtils.isEmpty(mid)) {
			LogUtils.e(TAG2, "[read] BAD parameters.");
			showErrorMessage();
			return;
		}
		new DaumAPIMessageCommand(activity.getApplicationContext(), folder.getAccountId()).setParams(folder.getName(),
				uid, mid).setCallback(new CommandCallback() {

			@Override
			public void success(Object data) {
				// A null result is treated as a failed load. A loaded message becomes the only
				// page, at position 0.
				SMessage loadedMessage = (SMessage) data;
				if (loadedMessage == null) {
					showErrorMessage();
				} else {
					message = loadedMessage;
					messageInfos = new MessageSimpleInfo[1];
					messageInfos[0] = new MessageSimpleInfo(message);
					position = 0;
					refreshPager();
				}
			}

			@Override
			public boolean failure(Exception result) {
				// The failure path logs a crash report and shows the sent-notification error text
				// instead of the generic one.
				LogUtils.makeCrashReport(TAG2, "[read] message read error", result);
				showErrorMessage(R.string.read_fail_sent_noti);
				return true;
			}

		}).execute(this);
	}

	/**
	 * Collapses the list to the current message when swiping is off, loads the adapter, then
	 * selects the page at position.
	 */
	private void refreshPager() {
		if (toolbar != null) {
			toolbar.setVisibility(View.VISIBLE);
		}
		if (!isSwipeEnabled()) {
			messageInfos = new MessageSimpleInfo[1];
			messageInfos[0] = new MessageSimpleInfo(message);
			position = 0;
		}
		adapter.setData(folder, messageInfos);
		if (AccessibilityUtil.isTouchExploreEnable(getContext())) {
			// When touch exploration is on, the same selection runs through selectCurrentPage,
			// deferred by 100 ms on the pager's message queue. The log line below only runs on the
			// other branch.
			pager.postDelayed(() -> {
				selectCurrentPage();
			}, 100);
		} else {
			// Setting the item the pager already shows fires no onPageSelected in ViewPager. So
			// for position 0 on page 0 the callback is called directly, and the first page still
			// gets marked seen and gets its toolbar.
			if (position == 0 && pager.getCurrentItem() == 0) {
				onPageSelected(position);
			} else {
				pager.setCurrentItem(position, false);
			}
			LogUtils.d(TAG2, String.format("[read] showMessage mPosition:%d mMessage:%s id:%s", position,
					message.getDisplaySubject(), new Date(message.getReceivedDate()).toLocaleString()));
		}
	}

	/**
	 * Same selection step as in refreshPager, used by the deferred accessibility path.
	 */
	private void selectCurrentPage() {
		if (position == 0 && pager.getCurrentItem() == 0) {
			onPageSelected(position);
		} else {
			pager.setCurrentItem(position, false);
		}
		LogUtils.d(TAG2, String.format("[read] showMessage mPosition:%d mMessage:%s id:%s", position,
				message.getDisplaySubject(), new Date(message.getReceivedDate()).toLocaleString()));
	}

	/**
	 * Replaced on every updateToolbar call and bound to the folder the current message lives in.
	 * Every toolbar action and confirmation goes through it.
	 */
	MessageReadAction readAction;

	/**
	 * Acts only on the positive button. For sent notifications, the item to delete is built from
	 * the argument fields toAddress and msgId rather than from the message passed in.
	 */
	private void confirmDelete(SMessage message, DialogInterface dialogInterface, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			if (folder instanceof DaumSentNotiFolder) {
				DaumSentNotiMessage SentNotiMessage = new DaumSentNotiMessage();
				SentNotiMessage.setAccountId(folder.getAccountId());
				SentNotiMessage.setToAddr(toAddress);
				SentNotiMessage.setMsgId(msgId);
				readAction.deleteSentNoti(SentNotiMessage);
			} else {
				LogUtils.d(TAG2, "[read] delete:" + message.getDisplaySubject());
				readAction.delete(message);
			}
		}
	}

	@Override
	public void updateToolbar() {
		try {
			SFolder messageFolder = FolderDAO.getInstance().getFolder(activity.getApplicationContext(), message.getFolderId());
			LogUtils.d(TAG2, "[read] updateToolbar:" + message.getDisplaySubject() + " id:"
					+ new Date(message.getReceivedDate()).toLocaleString() + " folder:" + messageFolder.getDisplayName());
			toolbar.removeAllViews();
			toolbar.setToolbarType(32);
			Context appContext = activity.getApplicationContext();
			if (folder instanceof DaumSentNotiFolder) {
				// Sent notifications get the folder's ids plus reload and resize. Cancel-sent
				// stays visible only when checkCode is 'N' and daumMail is true. For example, 'N'
				// with daumMail true keeps it, while 'Y' or daumMail false hides it.
				toolbar.updateItems(ToolbarItemFactory.create(appContext, ArrayUtils.addAll(
						SFolderUtils.getReadToolbarIdsByFolder(folder), new int[] { R.id.toolbar_reload,
								R.id.toolbar_resize_content })));
				if ((checkCode != 'N') || !daumMail) {
					toolbar.setVisibility(R.id.toolbar_cancel_sent, View.GONE);
				}
			} else {
				toolbar.updateItems(ToolbarItemFactory.create(appContext, getToolbarIds(messageFolder)));
			}
			readAction = new MessageReadAction(this, messageFolder);
		} catch (Exception ex) {
			LogUtils.exception(ex);
		}
	}

	/**
	 * Starts from the folder's read-toolbar ids and swaps the read/unread item to the action
	 * opposite to the message's state. It then appends reload and resize, plus disallow-image when
	 * AllowImageDAO has the sender's address. Print is added on Lollipop and above, and the
	 * raw-data item on debug builds or when the environment flag is set.
	 */
	private int[] getToolbarIds(SFolder folder) throws CloneNotSupportedException {
		int[] ids = {};
		boolean disallowedAddress = false;
		try {
			disallowedAddress = AllowImageDAO.getInstance().has(activity.getApplicationContext(),
					message.getAccountId(), SStringUtils.getEmailAddress(message.getFrom()));
			ids = SFolderUtils.getReadToolbarIdsByFolder(folder);
			// ArrayUtils.indexOf returns -1 when the id is absent, and the swap happens only for
			// an index above 0. For example, seen with {delete, read, move} gives index 1 and
			// becomes {delete, unread, move}.
			if (message.isSeen()) {
				int unreadIndex = ArrayUtils.indexOf(ids, R.id.toolbar_read);
				if (unreadIndex > 0) {
					ids[unreadIndex] = R.id.toolbar_unread;
				}
			} else {
				int readIndex = ArrayUtils.indexOf(ids, R.id.toolbar_unread);
				if (readIndex > 0) {
					ids[readIndex] = R.id.toolbar_read;
				}
			}
		} catch (Exception e) {
			LogUtils.exception(e.getMessage(), e);
		}
		// disallowedAddress is true when the sender already has an entry in AllowImageDAO. The
		// item added here removes that entry in onClick.
		if (disallowedAddress) {
			ids = ArrayUtils.addAll(ids, new int[] { R.id.toolbar_reload, R.id.toolbar_resize_content,
					R.id.toolbar_disallow_image });
		} else {
			ids = ArrayUtils.addAll(ids, new int[] { R.id.toolbar_reload, R.id.toolbar_resize_content });
		}
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ids = ArrayUtils.addAll(ids, new int[] { R.id.toolbar_print });
		}
		if (BuildSettings.getInstance().isDebug() || EnvManager.getInstance().isShowOriginalMessage()) {
			ids = ArrayUtils.addAll(ids, new int[] { R.id.toolbar_debug_raw_data });
		}
		return ids;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// An open toolbar popup is closed whenever the configuration changes, for example on
		// rotation.
		if (toolbar.isPopupShowing()) {
			toolbar.closePopup();
		}
	}

	/**
	 * A null message, which onPageSelected passes when the DAO no longer has the id, closes the
	 * reader. Otherwise the message is marked seen, the toolbar is rebuilt and the host is told.
	 * The seen command later rebuilds the toolbar again when it finishes.
	 */
	public void onMessageSelected(SMessage message) {
		if (message == null) {
			finishRead();
			return;
		}
		this.message = message;
		seenMessage();
		updateToolbar();
		if (listener != null) {
			listener.onSelectMessage(this.message);
		}
		LogUtils.i(TAG2, String.format("[read] onMessageSelected:%s id:%s", //
				LogUtils.getMaskedString(this.message.getDisplaySubject()), //
				new Date(this.message.getReceivedDate()).toLocaleString()));
	}

	@Override
	public void onContentLoaded(int pagePosition, SMessage message) {
		// Callbacks from pages next to the current one, which the pager loads in advance, are
		// ignored.
		if (pagePosition != position) {
			return;
		}
		LogUtils.d(TAG2, String.format("[read] onContentLoaded:%d message:%s id:%s", pagePosition,
				message.getDisplaySubject(), new Date(message.getReceivedDate()).toLocaleString()));
	}

	/**
	 * Only unseen messages send the seen command. On success the local flag is set and the host is
	 * notified. finish rebuilds the toolbar on both outcomes so the read/unread item matches the
	 * new state.
	 */
	public void seenMessage() {
		if (message != null) {
			if (!message.isSeen()) {
				ArrayList<SMessage> messages = new ArrayList<SMessage>();
				messages.add(message);
				new SeenMessagesCommand(activity).setParams(folder, messages, true)
						.setCallback(new CommandCallback() {
							@Override
							public void success(Object result) {
								LogUtils.d(
										TAG2,
										"[read] seenMessage:" + message.getDisplaySubject() + " id:"
												+ new Date(message.getReceivedDate()).toLocaleString());
								message.setSeen(true);
								if (listener != null) {
									listener.onChangeMessage(message);
								}
							}

							@Override
							public void finish() {
								updateToolbar();
							}
						}).execute(this);
			}
		} else {
			LogUtils.e(TAG2, "[read] message is null");
		}
	}

	@Override
	public void reloadContent(SMessage message) {
		if (message != null) {
			new ClearDownloadMessage(activity).setParams(message).setCallback(new CommandCallback() {
				@Override
				public void success(Object data) {
					SMessage SMessage = (SMessage) data;
					LogUtils.i(TAG2, String.format("[read] clear and reloadContent:%s id:%s", //
							LogUtils.getMaskedString(SMessage.getDisplaySubject()), //
							new Date(SMessage.getReceivedDate()).toLocaleString()));
					ReadBaseFragment.this.message = SMessage;
					refreshContent();
				}
			}).execute(this);
		} else {
			refreshContent();
		}
	}

	/**
	 * Replaces the adapter with a new one over the same data, keeping the current page index, so
	 * every page is rebuilt. The old adapter's fragments are removed only after the pager has
	 * switched to the new adapter.
	 */
	public void refreshAdapter() {
		LogUtils.i("[read] refreshAdapter");
		int pagePosition = pager.getCurrentItem();
		ReadFragmentAdapter currentAdapter = adapter;
		adapter = new ReadFragmentAdapter(pager, activity.getSupportFragmentManager(), enabledThread);
		adapter.setData(folder, messageInfos);
		pager.setAdapter(adapter);
		pager.setCurrentItem(pagePosition);
		currentAdapter.removeAllFragments();
	}

	/**
	 * Keeps every entry whose msgId differs from the message's id. For example, ids [5, 7, 9]
	 * minus 7 leave [5, 9]. A null message keeps nothing, which leads to finishActivity. In that
	 * case messageInfos is left unchanged and is still handed to the adapter.
	 */
	public void reArrangeAdapter(SMessage SMessage) {
		LogUtils.i("[read] reArrangeAdapter");
		ArrayList<MessageSimpleInfo> checkedMessageInfos = new ArrayList<MessageSimpleInfo>();

		for (MessageSimpleInfo messageInfo : messageInfos) {
			if (SMessage != null && messageInfo.getMsgId() != SMessage.getId()) {
				// keep the infos of the other messages
				checkedMessageInfos.add(messageInfo);
			}
		}
		// nothing left to show: close the reader
		if (!checkedMessageInfos.isEmpty()) {
			messageInfos = checkedMessageInfos.toArray(new MessageSimpleInfo[checkedMessageInfos.size()]);
		} else {
			finishActivity(true, true, false);
		}

		adapter.setData(folder, messageInfos);
		adapter.notifyDataSetChanged();
	}

	/**
	 * notifyDataSetChanged makes the adapter report its pages again. Nothing happens before
	 * onCreateView has created the adapter.
	 */
	public void refreshContent() {
		LogUtils.i("[read] refreshContent");
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * which is the chosen index in the read-size array. It is saved as a setting, and
	 * refreshAdapter rebuilds the pages so they use the new size.
	 */
	private void onReadSizeSelected(android.content.DialogInterface dialogInterface, int which) {
		EnvManager.getInstance().setReadSize(which);
		refreshAdapter();
		dialogInterface.dismiss();
	}

	@Override
	public void onMessageUpdated(SMessage message) {
		if (ReadBaseFragment.this.message != null && ReadBaseFragment.this.message.getId() == message.getId()) {
			LogUtils.i(TAG2, String.format("[read] onMessageUpdated(seen, star, etc) changeMessage:%s id:%s", //
					LogUtils.getMaskedString(message.getDisplaySubject()),//
					new Date(message.getReceivedDate()).toLocaleString()));
			ReadBaseFragment.this.message = message;
		}
		if (listener != null) {
			listener.onChangeMessage(message);
		}
	}

	/**
	 * Sets the flag and rebuilds the toolbar, then closes the reader with deleteMessage and
	 * seenChanged set and no rearrange.
	 */
	public void finishWithChangeSeen(SMessage message, boolean seen) {
		LogUtils.i(TAG2, String.format("[read] finishWithChangeSeen:%s seen:%s", //
				LogUtils.getMaskedString(message.getDisplaySubject()), seen));
		message.setSeen(seen);
		updateToolbar();
		finishActivity(true, false, true);
	}

	/**
	 * With a host listener, the host decides how to remove the message. Without one, the reader
	 * closes and asks for the list to be rearranged.
	 */
	public void finishWithDelete(SMessage message) {
		if (listener != null) {
			LogUtils.i(TAG2, String.format("[read] finishWithDelete:%s", //
					LogUtils.getMaskedString(message.getDisplaySubject())));
			listener.onRemoveMessage(message);
		} else {
			finishActivity(true, true, false);
		}
	}

	/**
	 * Same flag change as finishWithChangeSeen, but the reader stays open.
	 */
	public void rearrangeWithChangeSeen(SMessage message, boolean seen) {
		message.setSeen(seen);
		updateToolbar();
	}

	/**
	 * Same as finishWithDelete, except that without a listener the message is dropped from the
	 * pager and the reader stays open.
	 */
	public void rearrangeWithDelete(SMessage message) {
		if (listener != null) {
			LogUtils.i(TAG2, String.format("[read] finishWithDelete:%s", //
					LogUtils.getMaskedString(message.getDisplaySubject())));
			listener.onRemoveMessage(message);
		} else {
			reArrangeAdapter(message);
			updateToolbar();
		}
	}

	public void finishRead() {
		finishActivity(false, false, false);
	}

	/**
	 * Dispatches on the host type: ReadActivity gets deleteMessage and rearrange, and
	 * NewMailActivity also gets the seen change. Any other host gets a back press. Nothing happens
	 * once detached.
	 */
	private void finishActivity(boolean deleteMessage, boolean rearrange, boolean seenChanged) {
		LogUtils.i(TAG2, "[read] finish:" + deleteMessage);
		if (activity != null) {
			if (activity instanceof ReadActivity) {
				((ReadActivity) activity).finish(deleteMessage, rearrange);
			} else if (activity instanceof NewMailActivity) {
				// The seen change is passed on only while the list is visible. For example, with
				// the list hidden and seenChanged true, false is passed.
				boolean appliedSeen = ((NewMailActivity) activity).isListAppeared() ? seenChanged : false;
				((NewMailActivity) activity).onChangeReadStatus(deleteMessage, rearrange, appliedSeen);
			} else {
				activity.onBackPressed();
			}
		}
	}

	public void showErrorMessage() {
		showErrorMessage(R.string.read_fail);
	}

	/**
	 * Hides the pager and toolbar and shows the error panel with the given string resource. It
	 * needs the views from onCreateView.
	 */
	public void showErrorMessage(int messageId) {
		pager.setVisibility(View.GONE);
		toolbar.setVisibility(View.GONE);
		rootView.findViewById(R.id.message_error_wrap).setVisibility(View.VISIBLE);
		((TextView) rootView.findViewById(R.id.message_error_text)).setText(messageId);
	}

	@Override
	public void onClick(View v) {
		// After finishRead the method continues. The back icon id matches no case below, so only
		// the lookup and the log line run.
		if (v.getId() == R.id.read_back_icon) {
			sendClick("prevIcon");
			finishRead();
		}
		int id = v.getId();
		// toolbar item views carry their menu item as a tag
		MenuItem item = (MenuItem) v.getTag(R.id.key_menu_item);
		if (item != null) {
			id = item.getItemId();
		}

		// Actions use the message of the page currently on screen, not the field. If that page's
		// fragment is not cached or has no message, the click does nothing.
		ReadFragment targetFragment = (ReadFragment) adapter.getCachedItem(pager.getCurrentItem());
		SMessage targetMessage = targetFragment != null ? targetFragment.getCurrentMessage() : null;
		if (targetMessage == null) {
			LogUtils.e(TAG2, "[read] Message is null ");
			return;
		}
		LogUtils.i(TAG2,
				String.format("[read] Selected Message %s id:%s", //
						LogUtils.getMaskedString(targetMessage.getDisplaySubject()), //
						new Date(targetMessage.getReceivedDate()).toLocaleString()));
		Account account = AccountManager.getInstance().getAccount(targetMessage.getAccountId());
		switch (id) {
		// Full deletion always asks for confirmation, with separate wording for sent
		// notifications. The choice is handled by confirmDelete.
		case R.id.toolbar_delete:
			NewMailDialog.Builder builder = new NewMailDialog.Builder(activity);
			builder.setTitle(R.string.dialog_title_fully_delete);
			if (folder instanceof DaumSentNotiFolder) {
				builder.setMessage(R.string.dialog_sent_noti_message_fully_delete);
			} else {
				builder.setMessage(R.string.dialog_message_fully_delete);
			}
			builder.setPositiveButton(R.string.dialog_button_ok);
			builder.setNegativeButton(R.string.cancel);
			builder.setOnButtonClickListener((dialogInterface, which) -> {
				confirmDelete(targetMessage, dialogInterface, which);
			});

			dialog = builder.create();
			dialog.show();
			sendClick("toolbar fulldelete");
			break;
		case R.id.toolbar_trash:
		case R.id.toolbar_trash_black:
			// Starred messages need confirmation first. The early return skips the click log here
			// because confirmTrash logs it after a positive answer.
			if (StarType.parse(targetMessage.getFlag()) == StarType.ON) {
				new NewMailDialog.Builder(getActivity()).setTitle(R.string.dialog_title_delete_important)
						.setMessage(R.string.dialog_message_delete_important).setDefaultButton()
						.setOnButtonClickListener((dialogInterface, which) -> {
							confirmTrash(targetMessage, dialogInterface, which);
						}).create().show();
				return;
			}
			readAction.trash(targetMessage);
			sendClick("toolbar delete");
			break;
		case R.id.toolbar_spam:
			sendClick("toolbar spam");
			builder = new NewMailDialog.Builder(activity);
			builder.setTitle(R.string.dialog_title_spam).setMessage(R.string.dialog_message_spam).setDefaultButton()
					.setOnButtonClickListener((dialogInterface, which) -> {
						confirmSpam(targetMessage, dialogInterface, which);
					});
			// Accounts of the MailServiceProvider.DAUM type get an extra sub-message in the spam
			// dialog.
			if (account.getServiceProvider() == MailServiceProvider.DAUM) {
				builder.setSubMessage(R.string.dialog_sub_message_spam);
			}
			dialog = builder.create();
			dialog.show();
			break;
		case R.id.toolbar_cancel_spam:
			sendClick("toolbar cancelspam");
			builder = new NewMailDialog.Builder(getActivity()).setTitle(R.string.dialog_title_cancel_spam)
					.setMessage(R.string.dialog_message_cancel_spam_list).setDefaultButton()
					.setOnButtonClickListener((dialogInterface, which) -> {
						confirmCancelSpam(targetMessage, dialogInterface, which);
					});
			if (account.getServiceProvider() == MailServiceProvider.DAUM) {
				builder.setSubMessage(R.string.dialog_sub_message_cancel_spam);
			}
			dialog = builder.create();
			dialog.show();
			break;
		case R.id.toolbar_resize_content:
			sendClick("toolbar resizecontent");
			// The popup lists the read-size options with the saved size preselected. The local
			// adapter here shadows the pager adapter field.
			String readPopupMenus[] = getResources().getStringArray(R.array.setting_read_size);
			DialogInterface.OnClickListener onClickListener = (dialogInterface, which) -> {
				onReadSizeSelected(dialogInterface, which);
			};
			NewPopupListAdapter adapter = new NewPopupListAdapter(activity.getApplicationContext(), readPopupMenus);
			adapter.setSelectedItemPosition(EnvManager.getInstance().getReadSize());
			dialog = new NewMailDialog.Builder(activity).setTitle(getString(R.string.setting_view_readSize))
					.setAdapterWithCancelButton(adapter, onClickListener).setNegativeButton().create();
			dialog.show();
			break;
		case R.id.toolbar_cancel_sent:
			sendClick("toolbar cancelsent");
			// For other providers the click only logs and shows nothing.
			if (account.getServiceProvider() == MailServiceProvider.DAUM) {
				dialog = new NewMailDialog.Builder(getActivity())
						.setTitle(R.string.message_list_cancel_sent)
						.setMessage(R.string.dialog_message_cancel_sent_message_title).setDefaultButton()
						.setOnButtonClickListener((dialogInterface, which) -> {
							confirmCancelSent(dialogInterface, which);
						}).create();
				dialog.show();
			}
			break;
		case R.id.toolbar_rewrite:
			sendClick("toolbar rewrite");
			ActivityUtils.reWrite(activity, targetMessage);
			break;
		case R.id.toolbar_move:
			ArrayList<Long> currFolderIds = new ArrayList<Long>();
			// A folder id of 0 is replaced by the message's own folder id in the current-folder
			// list given to the move dialog.
			if (folder.getId() != 0) {
				currFolderIds.add(folder.getId());
			} else {
				currFolderIds.add(targetMessage.getFolderId());
			}
			MoveMessageHelper.showMoveFolderDialog(activity, targetMessage.getAccountId(),
					new MoveMessageHelper.OnLazyLoadDialogListener() {

						@Override
						public void loadDialog(NewMailDialog.Builder builder) {
							dialog = builder.createLongListPopup();
							dialog.show();
						}
					}, new MoveMessageHelper.OnSelectFolderListener() {
						@Override
						public void onSelect(SFolder destFolder) {
							readAction.move(destFolder, targetMessage);
							LogUtils.d(TAG2,
									"[read] moveMessage:" + targetMessage.getDisplaySubject() + " destFolder:"
											+ destFolder.getDisplayName());
						}

						@Override
						public void onDismiss() {

						}
					}, currFolderIds);
			sendClick("toolbar move");
			break;
		case R.id.toolbar_archive:
			readAction.archive(targetMessage);
			sendClick("toolbar archive");
			break;
		case R.id.toolbar_reply:
			ActivityUtils.reply(activity, targetMessage.getId());
			sendClick("toolbar reply");
			break;
		case R.id.toolbar_reply_all:
			ActivityUtils.replyAll(activity, targetMessage.getId());
			sendClick("toolbar replyall");
			break;
		case R.id.toolbar_transmit:
		case R.id.toolbar_transmit_black:
			ActivityUtils.transmit(activity, new long[] { targetMessage.getId() });
			sendClick("toolbar transmit");
			break;
		case R.id.toolbar_unread:
			readAction.unread(targetMessage);
			sendClick("toolbar unread");
			break;
		case R.id.toolbar_read:
			readAction.read(targetMessage);
			sendClick("toolbar read");
			break;
		case R.id.toolbar_disallow_image:
			sendClick("toolbar disallowimage");
			// Removes the allow entry for the sender of the field message, then rebuilds the
			// toolbar so the disallow-image item disappears.
			AllowImageDAO.getInstance().delete(activity.getApplicationContext(), message.getAccountId(),
					SStringUtils.getEmailAddress(message.getFrom()));
			updateToolbar();
			break;
		case R.id.toolbar_debug_raw_data:
			sendClick("toolbar showRaw");
			LoadingDialog.showLoading(getActivity());
			// writeRawContent runs on a MailThreadPool thread and its result is delivered on the
			// main thread. The loading dialog is hidden on completion or on error.
			Observable.<String>create(subscriber -> {
				writeRawContent(account, subscriber);
			}).subscribeOn(Schedulers.from(MailThreadPool.getPool())).observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Subscriber<String>() {
						@Override
						public void onCompleted() {
							LoadingDialog.hideLoading();
						}

						@Override
						public void onError(Throwable e) {
							LoadingDialog.hideLoading();
							MailToast.makeText("fail to load raw contents " + e.getMessage()).show();
						}

						@Override
						public void onNext(String content) {
							new NewMailDialog.Builder(getActivity()).setMessage(content)
									.setTitle(R.string.toolbar_show_raw_mail).setNegativeButton().setSmallFont(true)
									.create().show();
						}
					});
			break;
		case R.id.toolbar_print:
			// Printing needs the page's web view to have finished loading. Until then a snackbar
			// asks the user to wait. The job is printed on A4 at 240 by 240 dpi, named after the
			// app.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				sendClick("toolbar print");
				MessageModel model = targetFragment.getMessageModel();
				ReadWebViewControl webviewControl = targetFragment.getWebViewControl();
				if (webviewControl == null || !webviewControl.isLoadingDone()) {
					if (targetFragment != null) {
						targetFragment.snackbar(getString(R.string.read_print_wait_loading_done), null, 0, null);
					}
					return;
				}
				if (model != null) {
					PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
					PrintDocumentAdapter printAdapte = webviewControl.getPrintDocumnentAdapter(model.getDisplaySubject());
					String jobName = getString(R.string.app_name);
					PrintAttributes.Builder builder1 = new PrintAttributes.Builder();
					builder1.setMediaSize(PrintAttributes.MediaSize.ISO_A4);
					builder1.setResolution(new PrintAttributes.Resolution("daum_mail_print_" + model.getMessage().getId(), "Daum Mail Resolution", 240,
							240));
					printManager.print(jobName, printAdapte, builder1.build());
				}
			}
			break;
		case R.id.toolbar_reload:
			sendClick("toolbar reload");
			reloadContent(targetMessage);
			break;
		}
	}

	/**
	 * Trashes only on the positive button, but dismisses the dialog on either button.
	 */
	private void confirmTrash(SMessage targetMessage, DialogInterface dialogInterface, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			readAction.trash(targetMessage);
			sendClick("toolbar delete");
		}
		dialogInterface.dismiss();
	}

	private void confirmSpam(SMessage targetMessage, DialogInterface dialogInterface, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			readAction.spam(targetMessage);
		}
	}

	private void confirmCancelSpam(SMessage targetMessage, DialogInterface dialogInterface, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			readAction.cancelSpam(targetMessage);
		}
	}

	/**
	 * The cancel-sent request is built from the toAddress and msgId given in the arguments.
	 */
	private void confirmCancelSent(android.content.DialogInterface dialogInterface, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			DaumSentNotiMessage SentNotiMessage = new DaumSentNotiMessage();
			SentNotiMessage.setToAddr(toAddress);
			SentNotiMessage.setMsgId(msgId);
			readAction.cancelSent(SentNotiMessage);
		}
	}

	/**
	 * Builds a plain-text dump of the message fields. For isDaum accounts it also fetches the raw
	 * message and keeps its header, up to the first blank line (CRLF CRLF). Without one, the first
	 * 1200 characters are kept. For example, a 500-character message with no blank line keeps all
	 * 500, and a 5000-character one keeps 1200.
	 */
	private void writeRawContent(Account account, Subscriber subscriber) {
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SPF:" + message.getReceivedSpf());
			sb.append("\n");
			sb.append("Name:" + message.getSubject());
			sb.append("\n");
			sb.append("MailID:" + message.getMailId());
			sb.append("\n");
			sb.append("MessageID:" + message.getMsgId());
			sb.append("\n");
			sb.append("References:" + message.getReferences());
			sb.append("\n");
			sb.append("In-Reply-To:" + message.getInReplyTo());
			sb.append("\n");
			sb.append("getAddressFrom:" + message.getAddressFrom());
			sb.append("\n");
			sb.append("getTo:" + message.getEmailAddressTo());
			sb.append("\n");
			sb.append("getUID:" + message.getUid());
			sb.append("\n");
			sb.append("getThreadId:" + message.getThreadId());
			sb.append("\n");
			sb.append("getSize:" + message.getSize());
			sb.append("\n");
			sb.append("sentTime:" + DateUtils.convertDateString(message.getSentDate()));
			sb.append("\n");
			sb.append("receivedTime:" + DateUtils.convertDateString(message.getReceivedDate()));
			sb.append("\n");
			sb.append("date:" + DateUtils.convertDateString(message.getReceivedDateFromHeader()));
			sb.append("\n");
			if (account.isDaum()) {
				String mid = message.getMailId();
				String rawMessage = CinnamonAPIManager.getInstance().getRawMessage(account, mid);
				int index = rawMessage.indexOf("\r\n\r\n");
				if (index == -1) {
					index = Math.min(1200, rawMessage.length());
				}
				sb.append("\nheader====\n");
				sb.append(rawMessage.substring(0, index));
				sb.append("\n");
			}
			// A null body text is written as an empty content section.
			String text = MessageUtils.getText(getContext(), message, false);
			sb.append("\ncontent====\n" + (text == null ? "" : text));
			sb.append("\n\n");
			String content = sb.toString();
			subscriber.onNext(content);
		} catch (Exception e) {
			subscriber.onError(e);
		} finally {
			subscriber.onCompleted();
		}
	}

	/**
	 * Left empty on purpose. Only selection and scroll-state changes matter here.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Records the position, then loads the page's message from the DAO by id. An index outside the
	 * list skips loading. The new page is told it is selected at once, while the other cached
	 * pages are told they are unselected 200 ms later on the application handler.
	 */
	@Override
	public void onPageSelected(int pagePosition) {
		position = pagePosition;
		if (pagePosition >= 0 && pagePosition < messageInfos.length) {
			onMessageSelected(MessageDAO.getInstance().getMessage(getContext(), messageInfos[pagePosition].msgId));
		}
		MailApplication.getInstance().getApplicationHandler()
				.postDelayed(() -> notifyOthersUnselected(pagePosition), 200);
		Fragment currentItem = adapter.getCachedItem(pagePosition);
		if (currentItem != null && currentItem instanceof ReadFragment) {
			((ReadViewPager.PageSelectable) currentItem).onPageSelected();
		}
	}

	/**
	 * getCachedItemOthers supplies the cached pages other than the given one. Only ReadFragment
	 * pages are told.
	 */
	private void notifyOthersUnselected(int pagePosition) {
		for (Fragment other : adapter.getCachedItemOthers(pagePosition)) {
			if (other != null && other instanceof ReadFragment) {
				((ReadViewPager.PageSelectable) other).onPageUnSelected();
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		LogUtils.v(TAG2, "[read] onPageScrollStateChanged state:" + state);
		// A click is logged once per drag that starts from rest, not once per state change.
		if (scrollState == ViewPager.SCROLL_STATE_IDLE && state == ViewPager.SCROLL_STATE_DRAGGING) {
			sendClick("flipping");
		}
		scrollState = state;
		// The state is forwarded to the page at the recorded position, if it is cached.
		Fragment currentItem = adapter.getCachedItem(position);
		if (currentItem != null && currentItem instanceof ReadFragment) {
			((ReadViewPager.PageSelectable) currentItem).onPageScrollStateChanged(state);
		}
	}

	public void resetFragments() {
		adapter.removeAllFragments();
	}

	/**
	 * Moves back one page with animation. On the first page nothing happens.
	 */
	public void showPrevMessage() {
		LogUtils.v(TAG2, "[read] showPrevMessage:" + (position - 1));
		if (position > 0) {
			pager.setCurrentItem(position - 1, true);
		}
	}

	/**
	 * Moves forward one page with animation. For example, with 3 pages and position 2 nothing
	 * happens.
	 */
	public void showNextMessage() {
		LogUtils.v(TAG2, "[read] showNextMessage:" + (position + 1));
		if (position < messageInfos.length - 1) {
			pager.setCurrentItem(position + 1, true);
		}
	}

	/**
	 * Returns 0 until a page list exists, for example while a sent-notification message is still
	 * downloading.
	 */
	public int getMessageCount() {
		return messageInfos != null ? messageInfos.length : 0;
	}

	public void onChangeMessageStatus() {
		adapter.notifyDataSetChanged();
	}
}
