/*
 * Moves messages, optionally whole threads, to the trash folder through MoveMessageHelper and
 * keeps the move result so the move can be undone. setParams fills the bundle, and action performs
 * the move and stores moveResult. undoAction later walks that result's move infos to reverse each
 * one.
 */
package net.daum.android.solmail.command;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.command.helper.MoveMessageHelper;
import net.daum.android.solmail.db.HistoryDAO;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.folder.SentFolder;
import net.daum.android.solmail.model.folder.TrashFolder;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.uiSync.callback.HistorySyncCallback;
import net.daum.android.solmail.util.LogUtils;

public class TrashMessagesCommand extends HistoryCommand<List<SMessage>> {

    protected static final String KEY_FOLDER = "folder";
    protected static final String KEY_MESSAGES = "messages";
    protected static final String KEY_HISTORY_SYNC = "historySync";
    protected static final String KEY_THREAD = "isThread";
    /**
     * Set by action and read by undoAction; it stays null until action has run, which undoAction
     * checks.
     */
    MoveMessageHelper.MoveResult moveResult;
    HistorySyncCallback historySyncCallback;

    public TrashMessagesCommand(Context context) {
        super(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<SMessage> action(final Context context, Bundle params) throws Exception {

        List<SMessage> messages = (ArrayList<SMessage>) params.getSerializable(KEY_MESSAGES);
        // historySync defaults to true when absent and is passed inverted to
        // MoveMessageHelper.move.
        final boolean historySync = params.getBoolean(KEY_HISTORY_SYNC, true);
        final boolean isThread = (Boolean) params.getSerializable(KEY_THREAD);
        final SFolder folder = (SFolder) params.getSerializable(KEY_FOLDER);
        
        LogUtils.i("TrashMessagesCommand", "[History] TrashMessagesCommand folder:" + folder.getName() 
                + ", isThread:" + isThread + " isHistorySync:" + historySync);
        
        // Moves out of a SentFolder are made without history; any other folder asks for history.
        boolean needHistory = true;
        if (folder instanceof SentFolder) {
            needHistory = false;
        }

        moveResult = MoveMessageHelper.move(
                getContext(), 
                TrashFolder.class, 
                messages, 
                isThread,
                needHistory,
                !historySync,
                1,
                historySyncCallback); 
            
        // The same moved list is returned again by undoAction after the move is reversed.
        return moveResult.movedList;
    }

    @Override
    public List<SMessage> undoAction(Context context, Bundle params) {
        if (moveResult != null) {
            // Each recorded MoveInfo is cancelled on the same writable database. If action never
            // ran, nothing is touched and an empty list is returned.
            SQLiteDatabase db = HistoryDAO.getInstance().getWritableDatabase(context);
            
            for (final MoveMessageHelper.MoveInfo moveInfo : moveResult.moveInfos) {
                MoveMessageHelper.cancelMoveFolder(db, moveInfo);
            }
        }

        return moveResult != null ? moveResult.movedList : new ArrayList<SMessage>();
    }

    @Override
    public boolean canUndo() {
        return true;
    }

    /**
     * The third argument is forwarded as historySync, and isThread defaults to false.
     */
    public TrashMessagesCommand setParams(SFolder folder, ArrayList<SMessage> targetMessages, boolean needHistory) {
        return setParams(folder, targetMessages, needHistory, false);
    }
    
    public TrashMessagesCommand setParams(SFolder folder, ArrayList<SMessage> targetMessages, 
            boolean historySync, boolean isThread) {
        Bundle params = new Bundle();
        params.putSerializable(KEY_FOLDER, folder);
        params.putSerializable(KEY_MESSAGES, targetMessages);
        params.putBoolean(KEY_HISTORY_SYNC, historySync);
        // isThread is put with putBoolean but read in action through getSerializable and a Boolean
        // cast, which reads the same Bundle entry.
        params.putBoolean(KEY_THREAD, isThread);
        setParams(params);
        return this;
    }

    public void setSyncHistoryCallback(HistorySyncCallback historySyncCallback) {
        this.historySyncCallback = historySyncCallback;
    }

}
