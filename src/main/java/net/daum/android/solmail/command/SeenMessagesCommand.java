package net.daum.android.solmail.command;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.command.base.BackgroundCommand;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.db.HistoryDAO;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.SHistory;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.uiSync.MailSyncHandler;
import net.daum.android.solmail.uiSync.callback.HistorySyncCallback;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MessageUtils;

/**
 * Marks messages seen or unseen, one batch per account and folder. It updates the rows and the
 * folder unread count, then records a history entry for server sync.
 */
public class SeenMessagesCommand extends BackgroundCommand<List<SMessage>> {

    private Context appContext;
    protected static final String KEY_THREAD = "isThread";
    HistorySyncCallback syncHistoryCallback;

    public SeenMessagesCommand(Context context) {
        super(context);
        this.appContext = context;
    }

    /**
     * Only messages whose flag actually changes are updated and returned, all in one transaction.
     * Already-matching messages therefore never shift the unread count.
     */
    private static List<SMessage> markSeen(final SQLiteDatabase database, List<SMessage> list, boolean seen) {
        List<SMessage> messageList = new ArrayList<SMessage>();
        database.beginTransaction();
        try {
            for (SMessage message : list) {
                if (message.isSeen() != seen) {
                    message.setSeen(seen);
                    MessageDAO.getInstance().updateSeen(database, message);
                    messageList.add(message);
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return messageList;
    }

    @Override
    public List<SMessage> action(final Context context, Bundle bundle) throws Exception {

        ArrayList<SMessage> messages = (ArrayList<SMessage>) bundle.getSerializable("messages");
        boolean seen = bundle.getBoolean("seen");
        boolean isThread = bundle.getBoolean(KEY_THREAD);
        SFolder folder = (SFolder) bundle.getSerializable("folder");

        // The folderId form is used when no folder was passed. The lookup must find a folder,
        // because getName is called right after.
        if (folder == null) {
            long folderId = bundle.getLong("folderId");
            FolderDAO folderDAO = FolderDAO.getInstance();
            folder = folderDAO.getFolder(context, folderId);
        }
        // This uses the same code as the history record in markSeenBatch: 3 when seen, 4
        // otherwise.
        LogUtils.i(SeenMessagesCommand.class.getSimpleName(), "[History] " + SeenMessagesCommand.class.getSimpleName() + " folder:" + folder.getName() + ", isThread:" + isThread + " cmd:" + SHistory.getHistoryKey(seen ? 3 : 4));

        // listSeperator groups the messages and calls markSeenBatch once per account and folder.
        return MessageUtils.listSeperator(messages, ((accountId, folderId, list) -> markSeenBatch(context, isThread, seen, accountId, folderId, list)));
    }

    private List markSeenBatch(final Context context, boolean isThread, boolean seen, long accountId, long folderId, List list) {
        SQLiteDatabase folder_db = FolderDAO.getInstance().getWritableDatabase(context);
        // Both lookups must succeed; account and folder are dereferenced without null checks.
        Account account = AccountManager.getInstance().getAccount(accountId);
        SFolder folder = FolderDAO.getInstance().getFolder(context, folderId);
        // isThread is passed for both flags.
        list = MessageUtils.listPreProcess(context, list, isThread, isThread);
        List<SMessage> messageList = markSeen(folder_db, list, seen);
        LogUtils.v("DAO_COMMAND", "[History] SeenMessageCommand targetList from:" + account.getEmail() + " folder:" + folder.getName());
        LogUtils.list(SeenMessagesCommand.class.getSimpleName(), "[History]", messageList);
        int count = messageList.size();

        // The count moves by the number actually changed. With 10 unread, marking 3 seen gives 7,
        // and marking 3 unseen gives 13. There is no clamp here.
        folder.setUnreadCount(folder.getUnreadCount() + (seen ? -count : count));
        FolderDAO.getInstance().updateUnreadCount(folder_db, folder);
        if (account.isDaum()) {
            int currentTotal = account.getSettings().getSpecialFolderTotalCount("UNREAD");
            int nextValue = currentTotal - messageList.size();
            // Clamped at 0: a total of 2 with 5 changed gives 0.
            if (nextValue < 0) nextValue = 0;
            account.getSettings().setSpecialFolderTotalCount("UNREAD", nextValue);
        }

        SHistory history;
        // Cinnamon history also carries mail ids; other accounts send message ids only.
        if (account.isIncomingCinnamon()) {
            history = new SHistory(folder
                    , MessageUtils.getMessageIds(messageList)
                    , MessageUtils.getMailIds(messageList)
                    , seen ? 3 : 4
            );
        } else {
            history = new SHistory(folder
                    , MessageUtils.getMessageIds(messageList)
                    , null
                    , seen ? 3 : 4
            );
        }
        HistoryDAO.getInstance().insertHistory(folder_db, history);
        // Sync is requested after the history row is inserted.
        MailSyncHandler.getInstance().requestHistorySync(account.getId(), syncHistoryCallback);
        return messageList;
    }

    /**
     * isThread defaults to false.
     */
    public SeenMessagesCommand setParams(final SFolder folder, final ArrayList<SMessage> messages, final boolean seen) {
        return setParams(folder, messages, seen, false);
    }

    public SeenMessagesCommand setParams(final SFolder folder, final ArrayList<SMessage> messages, final boolean seen, final boolean isThread) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("folder", folder);
        bundle.putSerializable("messages", messages);
        bundle.putBoolean("seen", seen);
        bundle.putBoolean(KEY_THREAD, isThread);
        setParams(bundle);
        return this;
    }

    public SeenMessagesCommand setParams(long folderId, final ArrayList<SMessage> messages, final boolean seen) {
        return setParams(folderId, messages, seen, false);
    }

    public SeenMessagesCommand setParams(long folderId, final ArrayList<SMessage> messages, final boolean seen, final boolean isThread) {
        Bundle bundle = new Bundle();
        bundle.putLong("folderId", folderId);
        bundle.putSerializable("messages", messages);
        bundle.putBoolean("seen", seen);
        bundle.putBoolean(KEY_THREAD, isThread);
        setParams(bundle);
        return this;
    }

    /**
     * Set this before the command runs; otherwise null is passed to requestHistorySync.
     */
    public void setSyncHistoryCallback(HistorySyncCallback syncHistoryCallback) {
        this.syncHistoryCallback = syncHistoryCallback;
    }
}
