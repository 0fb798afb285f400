/*
 * List fragment for sent-notification mail that lets the user select rows and cancel a send. A row
 * tap arrives in onCheckClick, which either toggles the row through checkMap or sends a single
 * cancel-sent action through messageListActionProxy. checkMap marks every list entry that shares
 * the tapped message's msgId, caps the selection at 500, and moves the shared list mode and the
 * prevMode counter between normal and edit states. toggleToolbar hides the cancel-sent button when
 * any selected message cannot be cancelled. setAdapter also installs a paging listener that
 * fetches 20 more messages from the server, starting at the current list size.
 */
package net.daum.android.solmail.fragment.messagelist.base;

import android.view.View;
import android.widget.Toast;

import com.haarman.listviewanimations.itemmanipulation.contextualundo.ExpandableContextualUndoAdapter;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.R;
import net.daum.android.solmail.adapter.daum.DaumSentNotiMessageListAdapter;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.daum.DaumSentNotiMessage;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.uiSync.SyncError;
import net.daum.android.solmail.uiSync.manager.UISyncManager;
import net.daum.android.solmail.util.ListUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.NetworkUtils;
import net.daum.android.solmail.util.SFolderUtils;
import net.daum.android.solmail.widget.MailToast;
import net.daum.android.solmail.widget.MoreListView;
import net.daum.android.solmail.widget.ToolbarItemFactory;
import net.daum.mf.common.BuildSettings;

/**
 * 보낸알림함
 */
public class NewDaumSentNotiMessageListFragment extends NewBaseMessageListFragment {

    public static NewDaumSentNotiMessageListFragment newInstance(SFolder folder) {
        NewDaumSentNotiMessageListFragment fragment = new NewDaumSentNotiMessageListFragment();
        fragment.folder = folder;
        return fragment;
    }

    @Override
    protected void toggleToolbar(List<SMessage> messages) {
        // The base update runs first. A null or empty selection then returns early and leaves the
        // base result as is.
        super.toggleToolbar(messages);

        // 선택된 항목이 없는 경우
        if (messages == null || messages.size() <= 0) return;

        // 선택된 메일 중 취소 불가능한 대상이 있는지 확인한다.
        boolean disableCancel = false;
        // Stops at the first DaumSentNotiMessage whose canCancelSent is false. Other message types
        // are skipped, so a selection containing none of them keeps the cancel button visible.
        for (SMessage message : messages) {
            if (message instanceof DaumSentNotiMessage) {

                DaumSentNotiMessage daumSentNotiMessage = (DaumSentNotiMessage) message;
                if (!daumSentNotiMessage.canCancelSent()) {
                    disableCancel = true;
                    break;
                }
            }
        }

        // Toolbar 를 업데이트 한다.
        List<Integer> ids = SFolderUtils.getListToolbarIdsByFolder(folder);

        // Items are rebuilt from the folder's toolbar id list before visibility is set, so the
        // cancel-sent visibility applies to the fresh items.
        toolbar.updateItems(ToolbarItemFactory.create(getContext(), ids));

        // 발송 취소 버튼 보기 설정 및 툴바 타입 설정
        toolbar.setVisibility(R.id.toolbar_cancel_sent, disableCancel ? View.GONE : View.VISIBLE);
        toolbar.setToolbarType(31);
    }

    // 보낸알림의 CheckMap에 추가하는 부분
    protected void setCheckedForSentNoti(DaumSentNotiMessage daumSentNotiMessage, boolean checked) {

        // Writes the checked state under the id of each list entry whose msgId equals the tapped
        // message's, so copies of one sent message toggle together. For example, two entries with
        // the same msgId and ids 5 and 9 both get the new state. A null msgId marks nothing.
        for(SMessage sMessage : list) {
            if(daumSentNotiMessage.getMsgId() == null) continue;

            if(daumSentNotiMessage.getMsgId().equals(sMessage.getMsgId())) {
                checkedMap.put(sMessage.getId(), checked);
            }
        }
    }

    // 선택 UI 처리
    @Override
    protected void checkMap(View convertView) {
        DaumSentNotiMessage daumSentNotiMessage = null;
        // The message is read from a keyed tag. A view without that tag skips the toggle but still
        // runs the mode update below.
        Object tag = convertView.getTag(R.id.sent_noti_message_tag);

        if ( tag instanceof DaumSentNotiMessage) {
            daumSentNotiMessage = (DaumSentNotiMessage) tag;

            Long id = daumSentNotiMessage.getId();
            // A row absent from checkedMap is treated like an unchecked one. Checking is refused
            // with a toast once 500 messages are already selected; unchecking has no limit.
            if (checkedMap.containsKey(id)) {
                if (checkedMap.get(id)) {
                    setCheckedForSentNoti(daumSentNotiMessage, false);
                } else {
                    if (getCheckedMessages().size() >= 500) {
                        MailToast.makeText(getContext(), R.string.toast_exceed_max_list_size, Toast.LENGTH_SHORT).show();
                    } else {
                        setCheckedForSentNoti(daumSentNotiMessage, true);
                    }
                }
            } else {
                if (getCheckedMessages().size() >= 500) {
                    MailToast.makeText(getContext(), R.string.toast_exceed_max_list_size, Toast.LENGTH_SHORT).show();
                } else {
                    setCheckedForSentNoti(daumSentNotiMessage, true);
                }
            }
        }

        // prevMode counts calls made while something is selected and resets to 0 when the
        // selection empties. setLastUncheck records whether that empty state followed a selection.
        // Swipe is off while anything is selected.
        if (getCheckedMessages().size() > 0) {
            ListUtils.setListMode(1);
            prevMode++;

            setSwipeMode(false);
        } else {
            ListUtils.setListMode(0);

            if (prevMode > 0) {
                ListUtils.setLastUncheck(true);
            } else {
                ListUtils.setLastUncheck(false);
            }

            prevMode = 0;

            setSwipeMode(true);
        }

        setModeUI();

        // prevMode is at most 1 right after the first selection and right after the selection
        // empties. For example, the first check moves prevMode from 0 to 1, which sets the
        // first-checked flag and logs "editByCheckbox". A second check makes prevMode 2 and clears
        // the flag.
        if (prevMode <= 1 && getCheckedMessages().size() < 500) {
            ListUtils.setFirstCheckedItem(true);
            sendClick("editByCheckbox");
        } else {
            ListUtils.setFirstCheckedItem(false);
        }

        refreshView();
    }

    @Override
    protected void setAdapter() {
        // Adapter clicks go to onCheckClick, which handles both the check box and the cancel-sent
        // button.
        adapter = new DaumSentNotiMessageListAdapter(getActivity(), folder, list);
        adapter.setOnClickListener(this::onCheckClick);

        // 미리보기를 보여줄 때만 미리보기 행 레이아웃을 사용한다.
        int rowResId;
        // Uses the same row-layout choice and decorator wiring as the reserved mail list.
        if(folder.showBody() && EnvManager.getInstance().isDisplayPreview()) {
            rowResId = R.layout.fragment_message_list_undo_row;
        }else {
            rowResId = R.layout.fragment_message_list_undo_row_no_preview;
        }

        adapterDecorator = new ExpandableContextualUndoAdapter(adapter, rowResId, R.id.undo_btn, EnvManager.getInstance().canUseArchive(), true);
        adapterDecorator.setListView(listView);
        listView.setAdapter(adapterDecorator);

        super.setCheckMap();

        // The paging listener is built inline here and installed unconditionally.
        moreManager = listView.setMoreListListener(new MoreListView.MoreListListener() {
                    @Override
                    public void more() {
                        LogUtils.i("TEST", "============= [NewDaumSentNoti] [more]  requestStartIndex :" + requestStartIndex);
                        if (list != null) {
                            // The next page starts after the messages already shown. For example,
                            // with 40 rows loaded the request asks for 20 messages from index 40.
                            // A null list starts at 0.
                            requestStartIndex = list.size();
                        } else {
                            requestStartIndex = 0;
                        }

                        // Only onSyncError and onQueryDone do anything. Progress and done
                        // callbacks are empty, so the list updates when the query result arrives.
                        syncAll(requestStartIndex, 20, new UISyncManager.SyncCallback() {
                            @Override
                            public void onSyncProgress(List<SMessage> messages, Object tag) {
                            }

                            @Override
                            public void onSyncError(SyncError error) {
                                LogUtils.w("TEST", "============= [onSyncError] error:" + error);

                                // 서버 connection 문제로 error 발생시 show some kind of error message and stop adapter position indicator
                                switch (error.code) {
                                    // Canceled and ignored errors leave the loading animation
                                    // running, and every other code stops it. A timeout shows its
                                    // text only in debug builds, while an unknown code always
                                    // shows the timeout text.
                                    case SYNC_CANCELED:
                                        // 중복 제가 가능한 시나리오인지 확인 필요,
                                        if (BuildSettings.getInstance().isDebug()) {
                                            snackbarWarn("[Debug] sync canceled, 중복 제가 가능한 시나리오인지 확인 필요,");
                                        }
                                        break;
                                    case SYNC_ERROR_IGNORE:
                                        // ignore
                                        break;
                                    case SYNC_NOT_SUPPORT_COMMAND:
                                        snackbarWarn(getString(R.string.sync_error_not_supported_method) + error.getErrorMessage());
                                        stopAnimations();
                                        break;
                                    case SYNC_ERROR_NETWORK_NOT_CONNECTED:
                                        snackbarWarn(getString(R.string.error_network));
                                        stopAnimations();
                                        break;

                                    case SYNC_NETWORK_ERROR_IMAP:
                                    case SYNC_NETWORK_ERROR:
                                        snackbarWarn(getString(R.string.error_sync_network_fail));
                                        stopAnimations();
                                        break;

                                    case SYNC_TIMEOUT:

                                        if (BuildSettings.getInstance().isDebug()) {
                                            snackbarWarn(getString(R.string.sync_error_timeout));
                                        }
                                        stopAnimations();
                                        break;

                                    case SYNC_AUTH_ERROR:
                                        snackbarWarn(getString(R.string.error_auth_account_simple_message));
                                        stopAnimations();
                                        break;

                                    default:
                                        snackbarWarn(getString(R.string.sync_error_timeout));
                                        stopAnimations();
                                        break;
                                }
                            }

                            @Override
                            public void onSyncDone(List<SMessage> messages, Object tag) {
                            }

                            @Override
                            public void onQueryDone(List<SMessage> messages, Object tag) {
                                // Assumes a non-null result, since size() is read for the log
                                // before the list is refreshed.
                                LogUtils.i("TEST", "============= [SentNoti]  onQueryDone : " + messages.size());
                                stopAnimations();
                                refreshListDataAndView(messages);
                            }
                        });

                        sendClick("more");
                    }

                    @Override
                    public boolean hasMoreList(int currentCount) {
                        // Ignores currentCount and asks hasMoreInServer instead.
                        return hasMoreInServer();
                    }

                    @Override
                    public String getMoreDefaultMessage() {

                        // Returns the end-of-list text once the loaded count reaches the folder's
                        // total, for example 120 of 120. Below the total it returns an empty
                        // string.
                        if (list.size() >= folder.getTotalCount()) {
                            return getString(R.string.message_list_no_more);
                        }

                        return "";
                    }

                    @Override
                    public boolean isMaxEnd() {

                        // The list counts as at its maximum only with at least 1000 rows loaded
                        // and nothing more on the server.
                        if (list != null && list.size() >= 1000 && !hasMoreList(list.size())) {
                            return true;
                        }

                        return false;
                    }

                    @Override
                    public boolean isLoading() {
                        return false;
                    }
                }
        );
    }

    private void onCheckClick(View v) {

        // The clicked view's id picks the action; any other id is ignored.
        switch (v.getId()) {
            case R.id.message_list_row_check:
                checkMap(v);
                sendClick("check");
                break;

            case R.id.message_list_row_cancel_sent:

                // Cancel-sent needs a connection. Without one, a warning is shown and nothing is
                // sent.
                if (!NetworkUtils.checkInternetConnection(getContext())) {
                    snackbarWarn(R.string.error_network);
                    return;
                }

                // Unlike checkMap, this reads the view's plain tag, which must hold a
                // DaumSentNotiMessage. The single message is wrapped in a list and takes the same
                // path as the toolbar's cancel-sent button.
                DaumSentNotiMessage sMessage = (DaumSentNotiMessage) v.getTag();
                ArrayList<SMessage> messages = new ArrayList<>();
                messages.add(sMessage);

                messageListActionProxy.action(R.id.toolbar_cancel_sent, messages);
                break;
        }

    }
}
