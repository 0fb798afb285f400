/*
 * Base fragment for a mail folder's message list: it builds the title bar, filter, pull-to-refresh
 * list, swipe-to-delete adapter and bottom toolbar, and switches them between an editable state
 * and two progress states. The folder comes from saved state in onCreate, the account is resolved
 * from it in onCreate and again in onResume, and a missing folder or account sends the app back to
 * its start screen. Subclasses supply the adapter, loading and paging through the abstract
 * methods. checkedMap, list and mode are shared by the check-box, toolbar and swipe logic. Message
 * actions go through MessageListActionProxy, and selections are reported to the hosting activity
 * through ListActionListener.
 */
package net.daum.android.solmail.fragment.messagelist.base;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.haarman.listviewanimations.itemmanipulation.contextualundo.ExpandableContextualUndoAdapter;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.daum.android.solmail.BaseFragment;
import net.daum.android.solmail.MailNavigator;
import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.imap.SyncModel;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.folder.ArchiveFolder;
import net.daum.android.solmail.model.folder.DraftsFolder;
import net.daum.android.solmail.model.folder.SentFolder;
import net.daum.android.solmail.model.folder.SpamFolder;
import net.daum.android.solmail.model.folder.TrashFolder;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.model.folder.daum.DaumReserveFolder;
import net.daum.android.solmail.model.folder.daum.DaumScrapFolder;
import net.daum.android.solmail.model.folder.daum.DaumSentFolder;
import net.daum.android.solmail.notification.MessageNotifier;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.DialogFacade;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.SFolderUtils;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.android.solmail.util.ThreadUtils;
import net.daum.android.solmail.util.UIUtils;
import net.daum.android.solmail.widget.FilterView;
import net.daum.android.solmail.widget.LoadingView;
import net.daum.android.solmail.widget.MoreListView;
import net.daum.android.solmail.widget.PullDownRefreshListWrap;
import net.daum.android.solmail.widget.ToolbarItem;
import net.daum.android.solmail.widget.ToolbarItemFactory;
import net.daum.android.solmail.widget.VariableToolbar;
import net.daum.mf.common.BuildSettings;

/**
 * 메일 목록 기본 프래그먼트
 */
abstract public class BaseMessageListFragment extends BaseFragment implements View.OnClickListener {
	static final String logTag = BaseMessageListFragment.class.getSimpleName();

	/**
	 * Built in onCreate only when both folder and account exist; otherwise it stays null and
	 * action() cannot be used.
	 */
	protected MessageListActionProxy messageListActionProxy;	//액션 처리 담당

	/**
	 * Both widths are converted from dip to pixels once in onCreate: 80.5 dip when checked, 47.5
	 * dip when unchecked.
	 */
	protected int allcheckWidthChecked;	//체크박스 넓이(체크)
	protected int allcheckWidthUnchecked;	//체크박스 넓이(체크해제)

	/**
	 * MODE_EDIT is the normal interactive state, MODE_PROGRESS shows the fading loading bar, and
	 * MODE_PROGRESS_CNT shows the "current / total" sync counter.
	 */
	public static final int MODE_EDIT = 1;
	public static final int MODE_PROGRESS = 2;
	protected static final int MODE_PROGRESS_CNT = 3;
	/**
	 * Kept in step with mode by setModeValue: true only in MODE_EDIT, and it gates check-all, long
	 * click and pull-down refresh.
	 */
	protected boolean isEditable = true;	//에디트 모드중인가?
	protected boolean isActionRefresh = false;	//액션 후 리프레시 대기중인가?
	protected boolean isShowToolbarLoadingBar = true;	//에디트 모드가 아닌경우에 하단에 로딩바를 보여줄것인가?
	protected boolean isEntering = false;	// 해당 폴더에 엔터했는지 여부
	protected boolean firstSyncing = false;	//최초 동기화 중인지 여부

	protected List<SMessage> list;	//메시지 리스트
	protected SMessage mSelectedMessage;	//마지막에 클릭한 메세지 객체
	protected PullDownRefreshListWrap listWrap;	//당겨서 새로고침을 담고 있는 ListView 객체 (나만의 WrapLayout)
	/**
	 * Stored when a pull-down refresh starts so that stopWidgetLoader can stop its spinner once
	 * loading ends.
	 */
	protected PullDownRefreshListWrap.PullDownRefreshLoadManager pullDownManager;	//리프레시 컨트롤 객체
	protected MoreListView listView;	//메시지 목록 ListView 객체
	protected MoreListView.MoreListLoadManager moreManager;	//더보기 컨트롤 객체
	protected BaseExpandableListAdapter adapter;	//adpater 객체
	protected ExpandableContextualUndoAdapter adapterDecorator;	//스와이프 데코레이터
	/**
	 * Only one animator is kept; each new fade cancels the previous one so a fade-in and a
	 * fade-out never run on the bar at the same time.
	 */
	private ObjectAnimator progressAnimator;	//진행바 애니메이터

	protected VariableToolbar toolbar;	//하단 툴바 객체
	protected ImageButton filterBtn;	//필터 버튼
	protected ImageButton refreshBtn;	//리프레시 버튼
	protected ImageButton searchBtn;	//검색 버튼
	protected TextView accountTv;	//타이틀 바 계정명
	protected TextView titleTv;	//타이틀 바 폴더명
	private View borderView;	//하단 보더뷰
	protected FilterView filterView;	//필터 뷰 객체

	protected ViewGroup progressBar;	//로딩바 레이어
	protected View progressWrap;	//진행상황을 보여주는 레이어 (에디트모드(동기화)에서만 사용)
	protected ProgressBar progressWrapBar;	//진행상황 보여주는 프로그레스바 (에디트모드(동기화)에서만 사용)
	protected TextView progressWrapCnt;	//진행상황을 보여주는 텍스트뷰 (에디트모드(동기화)에서만 사용) (ex: 1 / 10)

	protected CheckBox checkAllChk;	//전체 체크박스
	protected TextView errorText;	//에러문구
	protected ImageView errorIcon;	//에러아이콘
	protected View errorWrap;	//에러문구를 가진 wrap
	protected Account mAccount;	//메시지를 가져온 계정
	protected SFolder folder;	//폴더 객체
	protected LoadingView listLoadingView;	//리스트 로딩뷰

	protected MailNavigator mailNavigator;	//MailNavigator
	protected ListActionListener mListActionListener;
	protected DialogFacade dialogFacade;	// 다이얼로그 처리 클래스

	/**
	 * Bundle key under which the folder is saved and restored; its value is the simple name of
	 * AbstractMessageListFragment.
	 */
	protected static final String SAVE_KEY_FOLDER =AbstractMessageListFragment.class.getSimpleName();
	/**
	 * Starts in MODE_EDIT; changed only through setModeValue.
	 */
	private int mode = MODE_EDIT;
	// 체크된 아이템 리스트 저장
	protected Map<Long,Boolean> checkedMap = new HashMap<Long, Boolean>();
	protected int savedCheckedCount;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that is not a MailNavigator is logged and then sent back to the start screen; the
		// activity is finished but the method keeps running.
		if(activity instanceof MailNavigator) {
			mailNavigator = (MailNavigator) activity;
		} else {
			LogUtils.e(logTag, activity.toString() + " must implement MailNavigator");
		}
		if(mailNavigator == null) {
			LogUtils.e(logTag, new NullPointerException(activity.toString() + " is not instance of MailNavigator"));
			ActivityUtils.goStart(activity);
			activity.finish();
		}

		// ListActionListener is optional: without it the error is only logged, and goMessage and
		// onChangeMessageList become no-ops.
		if(activity instanceof ListActionListener) {
			mListActionListener = (ListActionListener) activity;
		} else {
			LogUtils.e(logTag, activity.toString() + " must implement OnChangeMessageListListener");
		}
	}

	@Override
	public void onDetach() {
		// Host references are dropped on detach so the fragment does not keep the activity alive.
		mailNavigator = null;
		mListActionListener = null;
		super.onDetach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		allcheckWidthChecked = UIUtils.convertDipToPx(getContext(), 80.5f);
		allcheckWidthUnchecked = UIUtils.convertDipToPx(getContext(), 47.5f);
		// The folder is taken from saved state when present; if no folder or no matching account
		// can be found, the app returns to the start screen and the action proxy is not created.
		if (savedInstanceState != null
				&& savedInstanceState.getSerializable(SAVE_KEY_FOLDER) != null) {
			this.folder = (SFolder) savedInstanceState.getSerializable(SAVE_KEY_FOLDER);
		}

		if (folder == null) {
			ActivityUtils.goStart(getActivity());
		} else {
			this.mAccount = AccountManager.getInstance().getAccount(folder.getAccountId());

			if (mAccount == null) {
				ActivityUtils.goStart(getActivity());
			} else {
				this.messageListActionProxy = new MessageListActionProxy(folder.getAccountId(), this);
			}
		}
	}

	@Override
	public void onResume() {
		logLifeCycle("onResume start");
		super.onResume();
		// Rebuilt on each resume with the current folder's toolbar ids.
		this.dialogFacade = new DialogFacade(getContext(), getToolbarIds());
		logLifeCycle("dialogFacade setup end");

		// The account is looked up again because it may no longer exist after the fragment was
		// paused; the notification for this account is cleared only when it is found.
		this.mAccount = folder != null ? AccountManager.getInstance().getAccount(folder.getAccountId()) : null;

		if(folder != null && mAccount != null) {
			accountTv.setText(mAccount.getDisplayName());
			MessageNotifier.cancel(this.getContext(), mAccount);
		} else {
			ActivityUtils.goStart(getActivity());
		}

		// Runs after the account check, so it runs even when the start screen has been launched.
		this.toolbar.makeView();
		logLifeCycle("onResume end");
	}

	@Override
	public void onPause() {
		// Before pausing, any open toolbar popup is closed and pending swipe deletions are
		// committed at once, so nothing waits for an undo that can no longer be tapped.
		if(toolbar != null) {
			toolbar.closePopup();
		}
		if(adapterDecorator != null) {
			this.adapterDecorator.forceDeleteImmediately();
		}
		// Returning to MODE_EDIT also cancels the scheduled timer and hides every progress view.
		setMode(MODE_EDIT); //Pause시 에디트 상태로..

		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(SAVE_KEY_FOLDER, folder);

		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_message_list, container, false);
		titleTv = (TextView) view.findViewById(R.id.message_list_title);
		accountTv = (TextView) view.findViewById(R.id.message_list_account);
		titleTv.setOnClickListener(this);

		if(mAccount != null) {
			accountTv.setText(mAccount.getDisplayName());
		}
		updateTitle();

		progressBar = (ViewGroup) view.findViewById(R.id.fragment_update_wrap);

		progressWrap = view.findViewById(R.id.fragment_message_list_progress_wrap);
		progressWrapBar = (ProgressBar) view.findViewById(R.id.fragment_message_list_progress_wrap_bar);
		progressWrapCnt = (TextView) view.findViewById(R.id.fragment_message_list_progress_wrap_cnt);

		checkAllChk = (CheckBox) view.findViewById(R.id.fragment_message_list_checkall_chk);
		// Check-all works only in edit mode; during a refresh or sync the click is ignored,
		// although the box is also disabled then.
		checkAllChk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isEditable) {
					checkAll(((CheckBox) v).isChecked());
					sendClick("checkall");
				}
			}

		});

		refreshBtn = (ImageButton) view.findViewById(R.id.fragment_message_list_refresh_btn);
		refreshBtn.setOnClickListener(this);
		filterBtn = (ImageButton) view.findViewById(R.id.fragment_message_list_filter_btn);
		// A subclass that implements MessageListFilter must also override getFilterListener;
		// otherwise creating the view throws IllegalStateException.
		if(useFilter()) {
			if(getFilterListener() == null) {
				throw new IllegalStateException("if you'll use filter that you must implement getFilterListener() ");
			}
			filterView = (FilterView) view.findViewById(R.id.filter_view);
			filterView.init(filterBtn);
			if(folder instanceof TrashFolder) {
				filterView.setTrashFolder(true);
			}
			filterBtn.setOnClickListener(this);
			filterView.setOnFilterListener(getFilterListener());
			view.findViewById(R.id.fragment_message_list_filter_prewrap).setVisibility(View.VISIBLE);
			view.findViewById(R.id.fragment_message_list_filter_wrap).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.fragment_message_list_filter_prewrap).setVisibility(View.GONE);
			view.findViewById(R.id.fragment_message_list_filter_wrap).setVisibility(View.GONE);
		}
		searchBtn = (ImageButton) view.findViewById(R.id.fragment_message_list_search_btn);
		searchBtn.setOnClickListener(this);
		searchBtn.setVisibility(View.VISIBLE);
		toolbar = (VariableToolbar) view.findViewById(R.id.fragment_message_list_toolbar);
		toolbar.setOnClickListener(this);

		errorWrap = view.findViewById(R.id.message_list_error);
		errorWrap.setClickable(true);
		errorIcon = (ImageView) view.findViewById(R.id.message_list_error_icon);
		errorText = (TextView) view.findViewById(R.id.message_list_error_text);

		borderView = view.findViewById(R.id.mail_navi_bottom_border);

		// The list must exist before initList and loadMessage, because the adapter, changeCheck
		// and getMessagesByIds all read it.
		list = new ArrayList<SMessage>(0);
		logLifeCycle("initList start");
		initList(view, false);
		logLifeCycle("initList end");

		// The first page of 20 messages is requested only after initList has set up the adapter
		// and the more-list manager.
		loadMessage(20, false);

        listLoadingView = (LoadingView) view.findViewById(R.id.ListLoadingView);
        listLoadingView.startAnimation();

		return view;
	}

	/**
	 * 리스트를 초기화 한다.
	 */
	protected void initList(View view, boolean isSearch) {
		this.listWrap = (PullDownRefreshListWrap) view.findViewById(R.id.message_refresh_wrap);
		this.listView = (MoreListView) view.findViewById(R.id.message_listview);

		// Tapping a message in a drafts folder reopens it in the composer instead of the message
		// view; returning false lets the list run its normal click handling.
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				SMessage message = (SMessage) adapterDecorator.getChild(groupPosition, childPosition);
				if(folder instanceof DraftsFolder) {	//임시저장함일 경우 글쓰기로 넘어가야한다.
					ActivityUtils.reWrite(getActivity(), message);
				} else {
					goMessage(message);
				}
				return false;
			}
		});
		// Long click acts only in edit mode and only on SMessage rows; returning true consumes the
		// event so no normal click follows it.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				boolean result = false;
				if(isEditable) {
					listView.setLongClick();
					Object obj = parent.getItemAtPosition(position);
					if(obj != null && obj instanceof SMessage){
						actionLongClick((SMessage) obj);
						sendClick("long");
						result = true;
					}
				}
				return result;
			}
		});

		setAdapter();

		// 보관함, 보낸메일함 여부를 스와이프 어댑터에 넘겨준다.
		final boolean isPermanent = (!(folder instanceof ArchiveFolder)
				&& !(folder instanceof SentFolder)
				&& !(folder instanceof DaumSentFolder));

		adapterDecorator = new ExpandableContextualUndoAdapter(adapter, R.layout.fragment_message_list_undo_row, R.id.undo_btn, EnvManager.getInstance().canUseArchive(), !isPermanent);
		adapterDecorator.setListView(listView);
		listView.setAdapter(adapterDecorator);
		// Both swipe actions turn the adapter off first, so no further swipe starts while the
		// action runs; stopWidgetLoader turns it back on.
		adapterDecorator.setDeleteItemCallback(new ExpandableContextualUndoAdapter.DeleteItemCallback() {
			@Override
			public void hideForeground() {
				changeCheck();
			}

			@Override
			public void actionDelete(long id, long[] ids) {
				adapterDecorator.setEnabled(false);
                action(MessageListAction.DELETE, getMessagesByIds(ids));
			}

			@Override
			public void actionArchive(long id, long[] ids) {
				adapterDecorator.setEnabled(false);
                action(MessageListAction.ARCHIVE, getMessagesByIds(ids));
			}
		});
		// Folders that do not allow swiping keep the decorator permanently disabled, since
		// stopWidgetLoader re-enables it only when canUseSwipe is true.
		if(!canUseSwipe()) {
			adapterDecorator.setEnabled(false);
		}

		if(isSearch) {
			expandAllGroup();
		}

		if(getMoreListListener() != null) {
			moreManager = listView.setMoreListListener(getMoreListListener());
		}

		// Pull-down is offered only in edit mode and while no filter is active.
		listWrap.setPullDownRefreshListListener(new PullDownRefreshListWrap.PullDownRefreshListListener() {
			@Override
			public boolean isPullDownAvailable() {
				return isEditable && !isFilterStarted();
			}

			@Override
			public void refresh(PullDownRefreshListWrap.PullDownRefreshLoadManager manager) {
				// Pending swipe deletions are committed before reloading so the reloaded list does
				// not still show rows that are about to be removed.
				if(adapterDecorator != null) {
					adapterDecorator.forceDeleteImmediately();
					adapterDecorator.setEnabled(false);
				}
				pullDownManager = manager;
				reload(true, true);
				setMode(MODE_PROGRESS);
				sendClick("refresh pull");
			}
		});
	}

	/**
	 * 목록에서 주어진 id의 메시지들을 찾는다.
	 */
	private ArrayList<SMessage> getMessagesByIds(long[] ids) {
		// The result follows the order of list, not of ids; repeated ids add a message only once
		// because of the break, and ids not in list are skipped, so null ids give an empty list.
		final ArrayList<SMessage> messages = new ArrayList<SMessage>();
		if(ids == null) {
			return messages;
		}
		for(SMessage message : list) {
			for(long id : ids) {
				if(message.getId() == id) {
					messages.add(message);
					break;
				}
			}
		}
		return messages;
	}

	/**
	 * Notifies the swipe decorator as if the list had scrolled when the menu opens.
	 */
	public void onMenuOpened() {
		if(adapterDecorator != null) {
			adapterDecorator.onListScrolled();
		}
	}

	/**
	 * 상단에 보여지는 문구를 업데이트 한다.
	 */
	public void updateTitle() {
		// For a combined account the unread count comes from the combined folder of the same class
		// instead of this folder; for example 5 unread fills the title template with the folder
		// name and getMaxCount(5), while 0 shows the name alone.
		if (folder.showUnreadCount()) {
			int unreadCount = folder.getUnreadCount();

			if (mAccount != null && mAccount.isCombined()) {
				SFolder combinedFolder = SFolderUtils.getVirtualOrCombinedFolder(getContext(), mAccount, folder.getClass());
				unreadCount = combinedFolder.getUnreadCount();
			}

			if (unreadCount > 0) {
				String title = SStringUtils.getTemplateMessage(getContext(), R.string.message_list_title, folder.getDisplayName(), SStringUtils.getMaxCount(unreadCount));
				titleTv.setText(title);
			} else {
				titleTv.setText(folder.getDisplayName());
			}
		} else {
			titleTv.setText(folder.getDisplayName());
		}
	}

	public SFolder getFolder() {
		return folder;
	}

	public View getBorderView() {
		return borderView;
	}

	/**
	 * Remembers the selection so that onChangeMessageList can report it later along with the
	 * current list.
	 */
	protected void goMessage(SMessage selectedMessage) {
		mSelectedMessage = selectedMessage;
		if(mListActionListener != null) {
			mListActionListener.onSelectListMessage(folder, selectedMessage, list);
		}
	}

	protected void onChangeMessageList() {
		if(mListActionListener != null) {
			mListActionListener.onChangeMessageList(folder, mSelectedMessage, getList());
		}
	}

	public void setSelectedMessage(SMessage selectedMessage) {
		this.mSelectedMessage = selectedMessage;
	}

	/**
	 * 스와이프 사용이 가능한지 여부
	 */
	protected boolean canUseSwipe() {
		// Swipe needs all of the following: a folder other than drafts, spam, scrap or reserve;
		// the folder's own swipe check; Honeycomb or later; and a swipe type setting other than 2.
		return !(folder instanceof DraftsFolder)			//임시저장함은 편집
				&& !(folder instanceof SpamFolder)				//스팸함
                && !(folder instanceof DaumScrapFolder)			//다음 스크랩함
                && !(folder instanceof DaumReserveFolder)		//다음 예약함
                && folder.checkSwipeAction()		//폴더에 따라 스와이프 사용 가능한지를 설정
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				&& EnvManager.getInstance().getSwipeType() != 2;
	}

	/**
	 * widget들의 로딩요소를 멈추도록 한다.
	 */
	protected void stopWidgetLoader() {
		// Called when loading finishes: it stops the pull-down and more-list spinners and
		// re-enables swipe that refresh or swipe actions switched off.
		if (pullDownManager != null) {
			pullDownManager.stop();
		}
		if (moreManager != null) {
			moreManager.stop(getMoreCount());
		}
		if(adapterDecorator != null && canUseSwipe()) {
			adapterDecorator.setEnabled(true);
		}
	}

	private void hideProgressBar() {
		// Cancelling the previous animator first ensures only this fade-out touches the bar.
		if (progressAnimator != null) {
			progressAnimator.cancel();
			progressAnimator = null;
		}

		if (progressBar != null) {
			// The bar fades from opaque to transparent over 100 ms after a 100 ms delay, and it is
			// set to GONE whether the fade ends or is cancelled.
			progressAnimator = ObjectAnimator.ofFloat(progressBar, "alpha", 1f, 0f);
			progressAnimator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);
					}
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);
					}
				}
			});
			progressAnimator.setDuration(100).setStartDelay(100);
			progressAnimator.start();
		}

        if(listLoadingView != null) {
            listLoadingView.stopAnimation();
        }
	}

	/**
	 * 진행 상황을 설정한다.
	 * @param model
	 */
	public void setProgressCnt(SyncModel model) {
		// Switches to the counter layout first, so the text and bar below are the visible ones.
		setMode(MODE_PROGRESS_CNT);

		int totalCount = model.getTotalCount();
		// The index is zero-based, so the counter shows it plus one; with index 2 of 10 the text
		// uses 3 and 10.
		int curCount = model.getCurrentIndex() + 1;

		progressWrapCnt.setText(SStringUtils.getTemplateMessage(getContext(), R.string.message_list_progress_template,
				String.valueOf(curCount),
				String.valueOf(totalCount)));

		int max = progressWrapBar.getMax();
		// Integer math gives a value in the bar's own scale; with max 100, 3 of 10 gives 30.
		// totalCount must be non-zero.
		int percent = (curCount * max) / totalCount;
		progressWrapBar.setProgress(percent);
	}

	public void setModeValue(int mode) {
		this.mode = mode;
		if(mode == MODE_EDIT) {
			this.isEditable = true;
		} else {
			this.isEditable = false;
		}
		if(listView != null) {
			// Lets the more-list footer follow the new mode.
			listView.setMoreViewMode();
		}
	}

	// 스케줄링된 작업 변수
	Timer timer = null;
	/**
	 * 스케줄링 작업
	 * @param delayTime(ms)
	 * @param task
	 */
	private void scheduleTask(final int delayTime, final Runnable task ) {
		// Any earlier task is cancelled; a delay of 0 or less only cancels and schedules nothing.
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
		if(delayTime > 0) {
			timer = new Timer();
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					if(getView() != null) {
						// Timer runs on a background thread, so the task is posted to the view's
						// UI thread, and it is dropped if the view is already gone.
						getView().post(task);
					}
				}
			};
			timer.schedule(timerTask, delayTime);
		}
	}

	protected void setMode()
	{
		// Reapplies the current mode to the views.
		setMode(mode);
	}

    /**
	 * 모드를 설정한다.
	 * @param newMode
	 */
	protected void setMode(final int newMode) {
		setModeValue(newMode);
		// Edit mode cancels the timer, hides both progress views, resets the counter, recomputes
		// the check state and toolbar, and enables the buttons; refresh stays disabled while a
		// filter is active.
		if(newMode == MODE_EDIT) {
			scheduleTask(0, null);
			hideProgressBar();
			progressWrap.setVisibility(View.GONE);
			progressWrapCnt.setText("");
			progressWrapBar.setProgress(0);
			changeCheck();
			checkAllChk.setEnabled(true);
			filterBtn.setVisibility(View.VISIBLE);
			filterBtn.setEnabled(true);
			searchBtn.setEnabled(true);
			refreshBtn.setVisibility(View.VISIBLE);
			refreshBtn.setEnabled(!isFilterStarted());
			isShowToolbarLoadingBar = true;
		} else {	//에디트모드 아니면 에디트 액션바 제거
			toggleToolbar(null);
			// Both progress modes lock check-all and search; mAccount must be non-null here.
			checkAllChk.setEnabled(false);
			searchBtn.setEnabled(false);
			if(mAccount.isIncomingImap()) {
				// For incoming IMAP accounts a 30 second task is scheduled that only logs, unless
				// a later setMode call cancels the timer first.
				scheduleTask(30000, new Runnable() {
					@Override
					public void run() {
						LogUtils.e(logTag, "login timeout: ");
					}
				});
			}

			if(newMode == MODE_PROGRESS) {
				filterBtn.setVisibility(View.VISIBLE);
				filterBtn.setEnabled(false);
				if(isShowToolbarLoadingBar) {
					// Cancelling the old animator fires the fade-out's cancel listener, which sets
					// the bar to GONE, so it must run before the bar is made visible again here.
					if(progressAnimator != null) {
						progressAnimator.cancel();
						progressAnimator = null;
					}
					if(progressBar != null){
						progressBar.setVisibility(View.VISIBLE);
						progressAnimator = ObjectAnimator.ofFloat(progressBar, "alpha", 0f, 1f);
						progressAnimator.setDuration(100).start();
					}
				}
				refreshBtn.setVisibility(View.VISIBLE);
				refreshBtn.setEnabled(false);
				progressWrap.setVisibility(View.GONE);
			} else {	//MODE_PROGRESS_CNT
				// In counter mode the filter and refresh buttons are removed and the loading bar
				// is hidden, leaving only the progress counter.
				filterBtn.setVisibility(View.GONE);
				refreshBtn.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				progressWrap.setVisibility(View.VISIBLE);
				hideProgressBar();
			}
		}
	}

	public void toggleToolbar(List<SMessage> list) {
		if(list != null && toolbar != null) {
			// Toolbar items are built from the folder's toolbar ids once, on first use, when the
			// toolbar is still empty.
			if(toolbar.getItemSize() == 0) {
				ArrayList<ToolbarItem> toolbarItems = ToolbarItemFactory.create(getContext(), getToolbarIds());
				toolbar.updateItems(toolbarItems);
			}

			// The unread action appears when at least one message is read, the read action when at
			// least one is not, and rewrite only for zero or one message; for example 3 messages
			// with 1 read show both but hide rewrite.
			int readCount = ThreadUtils.countRead(list);
			if(readCount > 0) {
				toolbar.setVisibility(R.id.toolbar_unread, View.VISIBLE);
			} else {
				toolbar.setVisibility(R.id.toolbar_unread, View.GONE);
			}

			if(readCount < list.size()) {
				toolbar.setVisibility(R.id.toolbar_read, View.VISIBLE);
			} else {
				toolbar.setVisibility(R.id.toolbar_read, View.GONE);
			}

			if(list.size() >= 2) {
				toolbar.setVisibility(R.id.toolbar_rewrite, View.GONE);
			} else {
				toolbar.setVisibility(R.id.toolbar_rewrite, View.VISIBLE);
			}
		}
	}

	/**
	 * 전체채크박스, 툴바아이템을 체크 개수에 따라 변경한다.
	 */
	protected void changeCheck() {
		final ArrayList<SMessage> checkedList = getCheckedMessages();
		// An empty list also makes the box checked, because 0 checked equals 0 messages.
		if(checkedList.size() == list.size()) {
			checkAllChk.setChecked(true);
		} else {
			checkAllChk.setChecked(false);
		}

		toggleToolbar(checkedList);
	}

	protected ArrayList<SMessage> getCheckedMessages() {
		final ArrayList<SMessage> checkedList = new ArrayList<SMessage>();
		for(SMessage message : list) {
			if(checkedMap.containsKey(message.getId()) && checkedMap.get(message.getId())) {
				checkedList.add(message);
			}
		}
		return checkedList;
	}

	public void hideFilter() {
		filterView.hide();
	}

	public boolean isFilterStarted(){
		// Without filter support or a filter view, this and the two checks below all return false.
		return useFilter() && filterView != null
				? filterView.isFilterStarted()
				: false;
	}

	protected boolean isFilterChanged(){
		return useFilter() && filterView != null
				? filterView.isFilterChanged()
				: false;
	}

	protected boolean isAppliedFilter() {
		return useFilter() && filterView != null
				&& filterView.getFilterValue() != 0;
	}

	public FilterView.OnFilterListener getFilterListener() {
		return null;
	}

	protected boolean useFilter() {
		// Filtering is enabled by implementing MessageListFilter, and such a subclass must also
		// override getFilterListener.
		return (this instanceof MessageListFilter);
	}

	protected void filterWork(int filterType) {
		// The default ignores filterType and reloads as a manual refresh.
		reload(true, true);
	}

	/**
	 * Both branches below use this ABOVE rule, so only its anchor changes.
	 */
	static private final int RULE_OPPOSITE = RelativeLayout.ABOVE;
	/**
	 * Places the list and the error view above the filter view while filtering starts, or above
	 * the bottom layer otherwise; setLayoutParams is needed for the changed rules to take effect.
	 */
	protected void finishToggle(boolean isStart) {
		RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) listWrap.getLayoutParams();
		RelativeLayout.LayoutParams errorRelParams = (RelativeLayout.LayoutParams) errorWrap.getLayoutParams();
		if(isStart) {
			relParams.addRule(RULE_OPPOSITE, R.id.filter_view);
			errorRelParams.addRule(RULE_OPPOSITE, R.id.filter_view);
		} else {
			relParams.addRule(RULE_OPPOSITE, R.id.bottom_layer);
			errorRelParams.addRule(RULE_OPPOSITE, R.id.bottom_layer);
		}
		listWrap.setLayoutParams(relParams);
		errorWrap.setLayoutParams(errorRelParams);
	}

	/**
	 * 체크 리스트가 담겨있는지?
	 */
	public boolean isChecked()
	{
		// Based on savedCheckedCount, which subclasses maintain, not on checkedMap.
		return savedCheckedCount != 0;
	}

	protected void goTop() {
		if(listView != null) {
			listView.setSelection(0);
		}
	}

	/**
	 * 하위 그룹이 있는 목록인 경우, 펼쳐지도록 한다.
	 */
	protected void expandAllGroup() {
		// The group count comes from the inner adapter, not from the swipe decorator.
		int groupCount = adapter.getGroupCount();
		for(int i = 0; i < groupCount; i++) {
			listView.expandGroup(i);
		}
	}

	/**
	 * 리스트에 보여지는 모든 아이템을 체크한다.
	 * @param checked
	 */
	public abstract void checkAll(boolean checked);
	/**
	 * Subclasses reload the folder; pull-down refresh and filterWork both call it with both flags
	 * true.
	 */
	public abstract void reload(boolean isRefresh, boolean isManual);

    /**
     * 지정한 개수만큼, 메일을 추가로 가져온다.
     * @param count
     * @param isFirst
     */
    public abstract void loadMessage(int count, boolean isFirst);

    /**
     * 현재까지 더 가져온 메일 개수를 반환한다.
     */
    public abstract int getMoreCount();
    /**
     * May return null, in which case no more-list manager is made and stopWidgetLoader skips it.
     */
    public abstract MoreListView.MoreListListener getMoreListListener();
    public abstract void setAdapter();

    public abstract void changeFolder(boolean isSameAccount);

	protected abstract void actionLongClick(SMessage message);

	protected void action(int action, ArrayList<SMessage> messages) {
		// Requires messageListActionProxy, which onCreate creates only when folder and account
		// were found.
		messageListActionProxy.action(action, messages);
	}

	/**
	 * 표시되는 메시지 목록을 반환한다.
	 * @return 메시지 리스트
	 */
	public List<SMessage> getList() {
		return list;
	}

	protected static String buildStackTraceString(StackTraceElement[] stackTraceToLog) {
		// Outside debug builds the result is just "-".
		String stringBuilt = "-";
		if (BuildSettings.getInstance().isDebug()) {
			final StringBuilder traceBuilder = new StringBuilder();
			if (stackTraceToLog != null && stackTraceToLog.length > 0) {
				int i = 0;
				for (StackTraceElement stack : stackTraceToLog) {
					// Frames from the stack-trace calls themselves are skipped without counting;
					// then at most 6 frames are added, each followed by a newline and a "[trace]"
					// prefix.
					if(stack.toString().contains(".getStackTrace(")
							|| stack.toString().contains(".getThreadStackTrace(")) {
						continue;
					} else if (i > 5) {
						break;
					}
					traceBuilder.append(stack.toString()).append("\n    [trace] ");
					i++;
				}
			}
			stringBuilt = traceBuilder.toString();
		}
		return stringBuilt;
	}

	protected int[] getToolbarIds() {
		// The same ids feed both the DialogFacade and the toolbar items built in toggleToolbar.
		return folder.getListToolbarIds();
	}

	/**
	 * Callbacks to the host activity, set in onAttach, for selecting a message and for changes to
	 * the list.
	 */
	public interface ListActionListener {
		public void onSelectListMessage(SFolder folder, SMessage selectedMessage, List<SMessage> list);
		public void onChangeListMessage(SMessage selectedMessage);
		public void onChangeMessageList(SFolder folder, SMessage selectedMessage, List<SMessage> list);
	}
}
