/*
 * Moves messages between folders in the local database and records each move as a history entry,
 * which the sync handler later replays against the server. Both move overloads route through _move
 * with a GetFolder strategy. _move lets MessageUtils.listSeperator split the targets into
 * account/folder groups and calls moveGroup for each group. moveGroup preprocesses the group,
 * inserts the history row, rewrites the messages with moveMessages, may request a sync, and adds a
 * MoveInfo to the shared MoveResult. cancelMoveFolder uses such a MoveInfo to undo a move.
 * showMoveFolderDialog builds the folder picker that supplies the destination.
 */
package net.daum.android.solmail.command.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.adapter.MoveFolderListAdapter;
import net.daum.android.solmail.command.MoveFolderListCommand;
import net.daum.android.solmail.command.base.CommandCallback;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.db.HistoryDAO;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.SHistory;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.folder.SpamFolder;
import net.daum.android.solmail.model.folder.TrashFolder;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.model.folder.daum.DaumSpamFolder;
import net.daum.android.solmail.uiSync.MailSyncHandler;
import net.daum.android.solmail.uiSync.callback.HistorySyncCallback;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MessageUtils;
import net.daum.android.solmail.util.SFolderUtils;
import net.daum.android.solmail.widget.NewMailDialog;

public class MoveMessageHelper {

    /**
     * Named constants for the boolean arguments of move, so that call sites read as intent rather
     * than as bare true/false.
     */
    public static final boolean SUPPORT_THREAD_MESSAGE = true;
    public static final boolean NO_THREAD_MESSAGE = !SUPPORT_THREAD_MESSAGE;

    public static final boolean REMOVE_SENT_MESSAGE = true;
    public static final boolean REMOVE_NOTHING = !REMOVE_SENT_MESSAGE;

    public static final boolean PENDING_SYNC = true;
    public static final boolean DO_SYNC = !PENDING_SYNC;

    public interface OnSelectFolderListener {
        void onSelect(SFolder folder);

        void onDismiss();
    }

    public interface OnLazyLoadDialogListener {
        void loadDialog(NewMailDialog.Builder builder);
    }

    /**
     * Resolves the destination per account, so that one move call spanning several accounts finds
     * the right folder in each.
     */
    static interface GetFolder {
        SFolder getFolder(final SQLiteDatabase db, final long accountId);
    }

    /**
     * Everything needed to undo one group's move. targetList holds the clones that moveMessages
     * took before each folder change, and historyId is the history row that cancelMoveFolder
     * deletes.
     */
    public static class MoveInfo {
        public final long historyId;
        public final long accountId;
        public final SFolder fromFolder;
        public final SFolder toFolder;
        public final List<SMessage> targetList;

        public MoveInfo(final long accountId, final long historyId, final SFolder fromFolder, final SFolder toFolder, final List<SMessage> targetList) {
            super();
            this.historyId = historyId;
            this.accountId = accountId;
            this.fromFolder = fromFolder;
            this.toFolder = toFolder;
            this.targetList = targetList;
        }
    }

    /**
     * movedList collects the clones from every group. moveInfos only receives groups in which at
     * least one message was moved.
     */
    public static class MoveResult {
        public final List<SMessage> movedList = new ArrayList<SMessage>();
        public final List<MoveInfo> moveInfos = new ArrayList<MoveInfo>();
    }

    /**
     * 스팸함/휴지통 포함하여 메세지를 이동한다.
     */
    public static MoveResult move(final Context context, final Class<? extends SFolder> folderType, final List<SMessage> targetList, final boolean includeThread, final boolean removeSentFolder,
            final boolean pendingHistorySync, final int commandType, final HistorySyncCallback callback) {
        // The destination is resolved by type in each message's own account, and it is created
        // when it does not exist yet.
        return _move(context, (db, accountId) -> getOrCreateFolder(context, folderType, db, accountId), targetList, includeThread, removeSentFolder, pendingHistorySync, commandType, callback);
    }

    /**
     * Looks the folder up by type first. For a Daum account, a missing SpamFolder falls back to
     * DaumSpamFolder. If the folder is still missing, it is created. For Daum accounts the new
     * folder's folder id is set for the spam and trash types and its counts are saved. A history
     * entry is then inserted so that the creation is synced as well.
     */
    private static SFolder getOrCreateFolder(final Context context, final Class folderType, final SQLiteDatabase db, final long accountId){
        Account account = AccountManager.getInstance().getAccount(accountId);
        SFolder folder = FolderDAO.getInstance().getFolder(
                context, account.getId(), folderType);
        if (folder == null && folderType == SpamFolder.class
                && account.isDaum()) {
            folder = FolderDAO.getInstance().getFolder(
                    context, account.getId(),
                    DaumSpamFolder.class);
        }
        // 폴더가 없으면 새로 생성한다
        if (folder == null) {
            LogUtils.i("MoveHelper", "[history]" + folderType.toString()
                    + " make folder cause by absence");
            folder = SFolderUtils.createFolder(db, accountId, folderType);
            if (account.isDaum()) {
                LogUtils.makeCrashReport("history move class:" + folderType.toString(),
                        new RuntimeException("no dest folder for move"));

                if (folderType == SpamFolder.class) {
                    folder.setFolderId("SPAM");

                    FolderDAO.getInstance().updateCount(context, folder);
                } else if (folderType == TrashFolder.class) {
                    folder.setFolderId("TRASH");

                    FolderDAO.getInstance().updateCount(context, folder);
                }
            }

            // 생성한 폴더에 대한 히스토리를 추가한다
            HistoryDAO.getInstance().insertHistory(
                    db, new SHistory(folder, 101));
        }
        return folder;
    }

    /**
     * 주어진 타겟 폴더에 메세지를 이동한다.
     */
    public static MoveResult move(final Context context, final SFolder targetFolder, final List<SMessage> targetList, final boolean includeThread, final boolean removeSentFolder,
            final boolean pendingHistorySync, final int commandType, final HistorySyncCallback callback) {
        // Every account group is sent to this one folder, whatever account the group belongs to.
        return _move(context, (db, accountId) -> identityFolder(targetFolder, db, accountId), targetList, includeThread, removeSentFolder, pendingHistorySync, commandType, callback);
    }

    private static SFolder identityFolder(final SFolder targetFolder, final SQLiteDatabase db, final long accountId) {
        return targetFolder;
    }

    /**
     * Returns clones of the messages that actually moved. Messages already in the destination are
     * skipped and left out of the result. The delete key depends on the account type: the POP3 uid
     * for POP3, the mail id for Cinnamon, and the uid otherwise. For a real source folder, counts
     * are adjusted once at the end. For a special source, each message adjusts the folder it
     * really came from.
     */
    private static ArrayList<SMessage> moveMessages(final Context context, final SQLiteDatabase db, final SFolder from, final SFolder to,
            final List<SMessage> targetList) {
        LogUtils.i("MoveHelper", "-MoveMessageHelper move srcFolder:" + from + ", destFolder " + to);
        final ArrayList<SMessage> movedMessages = new ArrayList<SMessage>();
        final int targetCount = targetList.size();
        if (targetCount > 0) {
            int delta = 0;
            final FolderDAO folderDAO = FolderDAO.getInstance();
            final MessageDAO messageDAO = MessageDAO.getInstance();
            final long toFolderId = to.getId();
            SMessage orgMessage;
            for (int i = 0; i < targetCount; i++) {
                orgMessage = targetList.get(i);
                LogUtils.i("MoveHelper", "-- move OrgMessage: " + LogUtils.getMaskedString(orgMessage.getDisplaySubject()) + " uid:"
                        + (AccountManager.getInstance().getAccount(orgMessage.getAccountId()) != null ? (AccountManager.getInstance()
                                .getAccount(orgMessage.getAccountId()).isIncomingPop3() ? orgMessage.getPop3Uid() : orgMessage.getUid()) : orgMessage.getUid()) + " id:"
                        + orgMessage.getId());
                // 이동대상폴더와 메세지의 폴더가 동일한 경우는 액션은 수행하지 않는다.
                if (toFolderId != orgMessage.getFolderId()) {
                    // The clone is taken before setFolderId, so the returned list keeps the
                    // pre-move state that undo writes back.
                    SMessage tempMessage = (SMessage) orgMessage.clone();
                    movedMessages.add(tempMessage);

                    // 계정 종류에 따라 알맞은 ID로 deleteForMove를 호출한다.
                    if (AccountManager.getInstance().getAccount(orgMessage.getAccountId()) != null
                            && AccountManager.getInstance().getAccount(orgMessage.getAccountId()).isIncomingPop3()) {
                        messageDAO.deleteForMoveForPop3(db, context, orgMessage.getAccountId(), toFolderId, orgMessage.getPop3Uid());
                    } else if (AccountManager.getInstance().getAccount(orgMessage.getAccountId()) != null
                            && AccountManager.getInstance().getAccount(orgMessage.getAccountId()).isIncomingCinnamon()) {
                        messageDAO.deleteForMove(db, context, orgMessage.getAccountId(), toFolderId, orgMessage.getMailId());
                    } else {
                        messageDAO.deleteForMove(db, context, orgMessage.getAccountId(), toFolderId, orgMessage.getUid());
                    }

                    // move이후 새로운 DB값을 update
                    orgMessage.setFolderId(toFolderId);
                    orgMessage.setFolder(FolderDAO.getInstance().getFolder(db, toFolderId));
                    LogUtils.i("MoveHelper", "-- updateMessage  : " + orgMessage + " folderId:" + orgMessage.getFolder());

                    // folderId 업데이트
                    messageDAO.update(db, orgMessage);

                    // 안 읽은 메세지 수를 센다
                    if (!orgMessage.isSeen()) {
                        delta++;
                    }

                    if (from.isSpecial()) {
                        // 복제본에는 이동 전 폴더 ID가 남아 있다
                        SFolder fromFolder = FolderDAO.getInstance().getFolder(context, tempMessage.getFolderId());

                        // For a special source, each message adjusts its own original folder by 1
                        // total and 0 or 1 unread. The destination gets the matching negative
                        // amounts, which raise its counts.
                        final int msgDelta = orgMessage.isSeen() ? 0 : 1;

                        updateFolderCounts(db, folderDAO, fromFolder, 1, msgDelta);
                        updateFolderCounts(db, folderDAO, to, -1, -msgDelta);
                    }
                }
            }
            // 가상폴더가 아닌 경우 이동하는 메세지 count만큼 폴더 정보 업데이트
            if (!from.isSpecial()) {
                // Example: moving 3 messages, 2 of them unread, subtracts 3 total and 2 unread
                // from the source and adds 3 and 2 to the destination.
                updateFolderCounts(db, folderDAO, from, movedMessages.size(), delta);
                updateFolderCounts(db, folderDAO, to, -movedMessages.size(), -delta);
            }
        }
        return movedMessages;
    }

    /**
     * Subtracts the given amounts from the folder's cached counts and saves them, so negative
     * arguments increase the counts.
     */
    private static void updateFolderCounts(final SQLiteDatabase db, final FolderDAO folderDAO, final SFolder folder, final int total, final int unseen) {
        folder.setUnreadCount(folder.getUnreadCount() - unseen);
        folder.setTotalCount(folder.getTotalCount() - total);
        folderDAO.updateCount(db, folder);
    }

    /**
     * Undoes one recorded move. Each saved clone is written back with update, and the count
     * changes are reversed: the source gains count and unseen, and the destination loses them. The
     * original history row is deleted and replaced by a reverse entry that runs from the
     * destination back to the source folder id, with mail ids included only for Cinnamon accounts.
     * A sync is then requested at once. An empty targetList does nothing at all, and the history
     * row is then left in place.
     */
    public static void cancelMoveFolder(final SQLiteDatabase db, final MoveInfo info) {
        final int count = info.targetList.size();

        if (count > 0) {
            final FolderDAO folderDAO = FolderDAO.getInstance();
            final MessageDAO messageDAO = MessageDAO.getInstance();
            final long srcFolderId = info.fromFolder.getId();
            LogUtils.list("MoveHelper", "[History] cancelMoved ", info.targetList);
            int unseen = 0;

            for (int i = 0; i < count; i++) {
                // move대상 메시지들의 폴더 정보를 원상복귀 한다
                SMessage cur = info.targetList.get(i);
                messageDAO.update(db, cur);

                if (!cur.isSeen()) {
                    unseen++;
                }
            }

            updateFolderCounts(db, folderDAO, info.fromFolder, -count, -unseen);
            updateFolderCounts(db, folderDAO, info.toFolder, count, unseen);

            HistoryDAO.getInstance().delete(db, info.historyId);

            // move취소 히스토리 삽입
            Account cur = AccountManager.getInstance().getAccount(info.accountId);
            if (cur.isIncomingCinnamon()) {
                HistoryDAO.getInstance().insertHistory(db, new SHistory(info.toFolder, srcFolderId,
                        MessageUtils.getMessageIds(info.targetList), MessageUtils.getMailIds(info.targetList), 1));
            } else {
                HistoryDAO.getInstance().insertHistory(db,
                        new SHistory(info.toFolder, srcFolderId, MessageUtils.getMessageIds(info.targetList), null, 1));
            }

            MailSyncHandler.getInstance().requestHistorySync(cur.getId(), null);
        }
    }

    /**
     * One MoveResult is created here and shared by every moveGroup call that listSeperator makes,
     * once per account/folder group. Whatever list listSeperator returns is then added to
     * movedList.
     */
    public static MoveResult _move(final Context context, final GetFolder targetFolder, final List<SMessage> targetList,
            final boolean includeThread, final boolean removeSentFolder, final boolean pendingHistorySync, final int commandType,
            final HistorySyncCallback callback) {
        final MoveResult movedResult = new MoveResult();
        final List<SMessage> messages = MessageUtils.listSeperator(targetList, (accountId, folderId, messageList) -> moveGroup(context, targetFolder, includeThread, removeSentFolder, pendingHistorySync, commandType, callback, movedResult, accountId, folderId, messageList));
        if (messages != null && messages.size() > 0) {
            movedResult.movedList.addAll(messages);
        }
        return movedResult;
    }

    /**
     * Despite its name, destFolder holds the group's current folder, looked up by folderId, while
     * targetFolder is the destination. A group that is already in the destination returns an empty
     * list without writing history. The account is fetched from AccountManager and must exist.
     */
    private static List moveGroup(final Context context, final GetFolder getDestFolder, final boolean includeThread, final boolean removeSentFolder,
            final boolean pendingHistorySync, final int commandType, final HistorySyncCallback callback, final MoveResult movedResult, final long accountId, final long folderId,
            final List messageList) {
        final Account cur = AccountManager.getInstance().getAccount(accountId);
        final SQLiteDatabase db = FolderDAO.getInstance().getWritableDatabase(context);
        final SFolder destFolder = FolderDAO.getInstance().getFolder(context, folderId);
        final SFolder targetFolder = getDestFolder.getFolder(db, cur.getId());
        if (destFolder.getId() == targetFolder.getId())
            return new ArrayList<>();

        MoveInfo movedInfo = null;
        // includeThread and removeSentFolder are passed to listPreProcess, which builds the list
        // that is actually moved and recorded.
        final List<SMessage> targetList = MessageUtils.listPreProcess(context, messageList, includeThread, removeSentFolder);

        LogUtils.v("MoveHelper", "[History] _move targetList from:" + cur.getEmail() + " fromFolder:" + destFolder.getName() + " to:"
                + targetFolder.getName() + " thread:" + includeThread + " removeSentFolder:" + removeSentFolder + " pendingHistorySync:" + pendingHistorySync
                + " historyCommand:" + commandType);
        LogUtils.list("MoveHelper", "[History]", targetList);

        LogUtils.list("target from:" + destFolder.getName() + " to:" + targetFolder.getName() + " pendingHistorySync:" + pendingHistorySync
                + " historyCommand:" + commandType, targetList);
        if (targetFolder != null && targetList != null && targetList.size() > 0) {
            LogUtils.list("processed from:" + destFolder.getName(), targetList);
            // Cinnamon history rows also carry the mail ids. In this branch the local move happens
            // before any sync request, while the other branch requests the sync first. In both
            // branches the history row is inserted before the local rewrite, so that its id can go
            // into MoveInfo.
            if (cur.isIncomingCinnamon()) {
                // 폴더 ID가 없으면 크래시 리포트를 남긴다
                if (targetFolder.getId() == 0) {
                    LogUtils.makeCrashReport("name:" + targetFolder.getDisplayName() + " class:" + targetFolder.getClass().toString(), new RuntimeException("move invalid folder"));
                }

                SHistory nextAction = new SHistory(destFolder, targetFolder.getId(), MessageUtils.getMessageIds(targetList),
                        MessageUtils.getMailIds(targetList),
                        commandType);
                long historyId = HistoryDAO.getInstance().insertHistory(db, nextAction);

                // 동기화를 미루는 경우에는 sync를 요청하지 않는다
                if(pendingHistorySync){
                    movedInfo = new MoveInfo(cur.getId(), historyId, destFolder, targetFolder, moveMessages(context, db, destFolder, targetFolder, targetList));
                }else{
                    final ArrayList<SMessage> moved = moveMessages(context, db, destFolder, targetFolder, targetList);
                    // 바로 sync를 실행
                    MailSyncHandler.getInstance().requestHistorySync(cur.getId(), callback);
                    movedInfo = new MoveInfo(cur.getId(), historyId, destFolder, targetFolder, moved);
                }
            } else {
                SHistory nextAction = new SHistory(destFolder, targetFolder.getId(), MessageUtils.getMessageIds(targetList), null,
                        commandType);
                long historyId = HistoryDAO.getInstance().insertHistory(db, nextAction);
                if(!pendingHistorySync){
                    MailSyncHandler.getInstance().requestHistorySync(cur.getId(), callback);
                }
                movedInfo = new MoveInfo(cur.getId(), historyId, destFolder, targetFolder, moveMessages(context, db, destFolder, targetFolder, targetList));
            }
        } else {
            // With nothing to move, historyId -1 and an empty list are recorded. The size check
            // below keeps such a MoveInfo out of moveInfos.
            movedInfo = new MoveInfo(cur.getId(), -1, destFolder, targetFolder, new ArrayList<SMessage>());
        }
        // Only groups that moved something are kept for undo.
        if(movedInfo.targetList != null && movedInfo.targetList.size() > 0) {
            LogUtils.v("MoveHelper", "[History] _moved list historyId:" + movedInfo.historyId);
            LogUtils.list("MoveHelper", "[History]", movedInfo.targetList);
            movedResult.moveInfos.add(movedInfo);
        }

        return movedInfo.targetList;
    }

    /**
     * Loads the account's move targets through MoveFolderListCommand. On success it builds a
     * dialog whose adapter marks selectedIds. The builder is only handed to
     * lazyLoadDialogListener; this method never shows it itself. If the loaded list is null,
     * nothing happens.
     */
    public static void showMoveFolderDialog(final FragmentActivity activity, final long accountId,
                                            final OnLazyLoadDialogListener lazyLoadDialogListener, final OnSelectFolderListener listener, final List<Long> selectedIds) {
        // 폴더 선택창 보여주기
        new MoveFolderListCommand(activity.getApplicationContext()).setParams(accountId).setCallback(new CommandCallback() {
            @Override
            public void success(Object data) {
                List<SFolder> moveList = (List<SFolder>) data;
                if (moveList != null) {
                    final MoveFolderListAdapter moveFolderListAdapter = new MoveFolderListAdapter(activity.getApplicationContext(), moveList, selectedIds);

                    NewMailDialog.Builder builder = new NewMailDialog.Builder(activity).setOnDismissListener(() -> {
                        if (listener != null) {
                                listener.onDismiss();
                            }
                        }).setTitle(R.string.dialog_title_move).setAdapterWithCancelButton(moveFolderListAdapter, (dialog, which) -> {
                            // A null item calls onDismiss but leaves the dialog open. A label
                            // header closes the dialog without calling onSelect. Special and
                            // regular folders both call onSelect and then dismiss the dialog.
                            SFolder selectedFolder = (SFolder) moveFolderListAdapter.getItem(which);

                        if (listener != null) {
                            if(selectedFolder == null) {
                                listener.onDismiss();
                            } else if (selectedFolder.isSpecial()) {
                                    listener.onSelect(selectedFolder);
                                    dialog.dismiss();
                                } else if (selectedFolder.isLabelHeader()) {
                                    dialog.dismiss();
                                } else {
                                    listener.onSelect(selectedFolder);
                                    dialog.dismiss();
                                }
                            }
                        });
                    if (lazyLoadDialogListener != null) {
                        lazyLoadDialogListener.loadDialog(builder);
                    }
                }
            }
        }).execute(activity);
    }
}
