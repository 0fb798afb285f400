/*
 * Moves messages to a destination folder as an undoable history command. setParams packs the
 * source folder, destination folder, messages and two flags into a Bundle. action hands them to
 * MoveMessageHelper.move and keeps the outcome in moveResult. undoAction then reverses each
 * recorded MoveInfo through cancelMoveFolder on the history database. The source folder is only
 * logged and is not passed to the move.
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
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.util.LogUtils;

public class MoveMessagesCommand extends HistoryCommand<List<SMessage>> {

	protected static final String KEY_SRC_FOLDER = "srcFolder";
	protected static final String KEY_DEST_FOLDER = "destFolder";
	protected static final String KEY_MESSAGES = "messages";
	protected static final String KEY_THREAD = "isThread";
	protected static final String KEY_MOVE_SENTFOLDER = "isAllowSentFolder";
	protected static final String KEY_ACCOUNT_ID = "accountId";

	public MoveMessagesCommand(Context context) {
		super(context);
	}

	/**
	 * Written by action and read by undoAction, so an undo before any move returns null and
	 * changes nothing.
	 */
	MoveMessageHelper.MoveResult moveResult;

	@Override
	public List<SMessage> action(Context context, Bundle params) throws Exception {
		SFolder srcFolder;
 		SFolder destFolder;
		ArrayList<SMessage> messages;
		boolean isThread;
		boolean isAllowSentFolder;

		messages = (ArrayList<SMessage>) params.getSerializable(KEY_MESSAGES);
		srcFolder = (SFolder) params.getSerializable(KEY_SRC_FOLDER);
		destFolder = (SFolder) params.getSerializable(KEY_DEST_FOLDER);
		// Both flags are unboxed from Serializable values, so the Bundle must contain them; every
		// setParams overload stores them.
		isThread = (Boolean) params.getSerializable(KEY_THREAD);
		isAllowSentFolder = (Boolean) params.getSerializable(KEY_MOVE_SENTFOLDER);

		LogUtils.i("DAO_COMMAND", "#MoveMessagesCommand srcFolder:" + srcFolder + ", destFolder:" + destFolder + ", isThread:" + isThread);

		// The sent-folder flag is passed negated, and the moved list in the result becomes this
		// command's return value.
		moveResult = MoveMessageHelper.move(getContext(), destFolder, messages, isThread, !isAllowSentFolder, true,
				1, null);

		return moveResult.movedList;
	}

	@Override
	public List<SMessage> undoAction(Context context, Bundle params) {
		if (moveResult != null) {
			SQLiteDatabase db = HistoryDAO.getInstance().getWritableDatabase(context);
			// Moves are cancelled one MoveInfo at a time on the writable history database, and the
			// same moved list is returned as the original action returned.
			for (MoveMessageHelper.MoveInfo moveInfo : moveResult.moveInfos) {
				MoveMessageHelper.cancelMoveFolder(db, moveInfo);
			}
			return moveResult.movedList;
		}
		
		return null;
	}

	/**
	 * Both shorter overloads default the flags they omit to false, so thread moves and moves
	 * involving the sent folder must be requested explicitly.
	 */
	public MoveMessagesCommand setParams(SFolder srcFolder, SFolder designatedFolder, ArrayList<SMessage> messages) {
		return setParams(srcFolder, designatedFolder, messages, false, false);
	}

	public MoveMessagesCommand setParams(SFolder srcFolder, SFolder designatedFolder, ArrayList<SMessage> messages, boolean isThread) {
		return setParams(srcFolder, designatedFolder, messages, isThread, false);
	}

	@SuppressWarnings("unchecked")
	public MoveMessagesCommand setParams(SFolder srcFolder, SFolder designatedFolder, ArrayList<SMessage> messages, boolean isThread, boolean isAllowSentFolder) {
		Bundle params = new Bundle();
		params.putSerializable(KEY_SRC_FOLDER, srcFolder);
		params.putSerializable(KEY_DEST_FOLDER, designatedFolder);
		params.putSerializable(KEY_MESSAGES, messages);
		params.putSerializable(KEY_THREAD, isThread);
		params.putSerializable(KEY_MOVE_SENTFOLDER, isAllowSentFolder);
		setParams(params);
		return this;
	}
	
	@Override
	public boolean canUndo() {
		return true;	
	}
}
