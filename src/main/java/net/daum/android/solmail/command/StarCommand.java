/*
 * Sets or clears the star flag on one message or, for a thread, on all its related messages, then
 * records the change as a history row and asks for a history sync of the account. The caller fills
 * the bundle through setParams and may set a sync callback. action runs in the background and
 * passes the messages to MessageUtils.listSeperator. For each list that yields,
 * updateFlagsAndRecordHistory writes the flags in one transaction, inserts one history row and
 * requests the sync.
 */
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
import net.daum.android.solmail.model.folder.SentFolder;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.model.folder.daum.DaumSentFolder;
import net.daum.android.solmail.uiSync.MailSyncHandler;
import net.daum.android.solmail.uiSync.callback.HistorySyncCallback;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MessageUtils;
import net.daum.android.solmail.widget.StarType;

public class StarCommand extends BackgroundCommand<Void> {
    protected static final String KEY_FOLDER = "folder";
    protected static final String KEY_MESSAGE = "message";
    protected static final String KEY_THREAD = "isThread";
    /**
     * Passed to requestHistorySync for every list processed; action reads it while running, so set
     * it through setSyncHistoryCallback before the command runs.
     */
    HistorySyncCallback historySyncCallback;

    public StarCommand(Context context) {
        super(context);
    }

    // history type: 6 for star off, 5 for star on
    private static int getHistoryTypeForFlag(String flag) {
        return StarType.OFF.equals(flag) ? 6 : 5;
    }

    @Override
    public Void action(final Context context, Bundle params) throws Exception {

        // All three values come from setParams. The Boolean cast unboxes KEY_THREAD, so a bundle
        // filled without setParams would fail here. The flag already set on the passed message is
        // the one written to every target message.
        final SMessage message = (SMessage) params.getSerializable(KEY_MESSAGE);
        final SFolder folder = (SFolder) params.getSerializable(KEY_FOLDER);
        final boolean isThread = (Boolean) params.getSerializable(KEY_THREAD);
        final String flag = message.getFlag();

        LogUtils.i("StarCommand", "[History] StarCommand folder:" + folder.getName()
                + ", isThread:" + isThread + " cmd:" + SHistory.getHistoryKey(getHistoryTypeForFlag(flag)));
        
        List<SMessage> messages = new ArrayList<SMessage>();
        // For a thread, the list is built from MessageDAO.getRelatedMessages instead of holding
        // only the passed message.
        if (isThread) {
            messages.addAll(MessageDAO.getInstance().getRelatedMessages(context, message));
        } else {
            messages.add(message);
        }

        // The callback receives an account id, a folder id and a list, and each call gets its own
        // transaction, history row and sync request.
        MessageUtils.listSeperator(messages, (accountId, folderId, list) -> {
            updateFlagsAndRecordHistory(context, 
                    isThread, 
                    folder, 
                    flag, 
                    accountId, 
                    folderId, 
                    list);
        });

        return null;
    }

    private List updateFlagsAndRecordHistory(
            Context context,
            boolean isThread, 
            SFolder folder, 
            String flag, 
            long accountId, 
            long folderId, 
            List inputMessages) {
        SQLiteDatabase db = MessageDAO.getInstance().getWritableDatabase(context);

        Account account = AccountManager.getInstance().getAccount(accountId);
        SFolder localFolder = FolderDAO.getInstance().getFolder(context, folderId);
        
        List<SMessage> targetList = null;
        // The last listPreProcess argument is true only for a thread outside a DaumSentFolder or
        // SentFolder. Single messages, and anything in a sent folder, pass false.
        if (isThread && !(folder instanceof DaumSentFolder) && !(folder instanceof SentFolder)) {
            targetList = MessageUtils.listPreProcess(context, inputMessages, isThread, true);
        } else {
            targetList = MessageUtils.listPreProcess(context, inputMessages, isThread, false);
        }
        LogUtils.v("StarCommand", "[History] SeenMessageCommand targetList from:" + account.getEmail() 
                + " folder:" + localFolder.getName());
        LogUtils.list("StarCommand", "[History]", targetList);
        
        // All flag updates for this list share one transaction. If any updateFlag throws,
        // endTransaction runs without setTransactionSuccessful, none of the updates are kept, and
        // the history row below is never written.
        db.beginTransaction();
        try {
            for (SMessage simpleMessage : targetList) {
                simpleMessage.setFlag(flag);
                MessageDAO.getInstance().updateFlag(db, simpleMessage);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        
        SHistory history = null;
        // Accounts for which isIncomingCinnamon() is true also store the mail ids in the history
        // row; others store only message ids and null. Both use type 6 when the flag equals
        // StarType.OFF and 5 otherwise.
        if (account.isIncomingCinnamon()) {
            history = new SHistory(FolderDAO.getInstance().getFolder(context, folderId), 
                    MessageUtils.getMessageIds(targetList), 
                    MessageUtils.getMailIds(targetList),                         
                    getHistoryTypeForFlag(flag));
        } else {
            history = new SHistory(FolderDAO.getInstance().getFolder(context, folderId), 
                    MessageUtils.getMessageIds(targetList), 
                    null,                         
                    getHistoryTypeForFlag(flag));
        }
        // History is inserted only after the flag transaction has committed, and then the sync is
        // requested for the account that owns this list.
        HistoryDAO.getInstance().insertHistory(db, history);
        MailSyncHandler.getInstance().requestHistorySync(
                account.getId(),
                historySyncCallback
                );
        
        return targetList;
    }

    public StarCommand setParams(SFolder folder, SMessage message) {
        return setParams(folder, message, false);
    }
    
    /**
     * Stores isThread as a Serializable Boolean to match the cast in action; the two-argument form
     * passes false. Returns this so the call can be chained.
     */
    public StarCommand setParams(SFolder folder, SMessage message, boolean isThread) {
        Bundle params = new Bundle();
        params.putSerializable(KEY_FOLDER, folder);
        params.putSerializable(KEY_MESSAGE, message);
        params.putSerializable(KEY_THREAD, isThread);
        setParams(params);
        return this;
    }

    public void setSyncHistoryCallback(HistorySyncCallback historySyncCallback) {
        this.historySyncCallback = historySyncCallback;
    }
}
