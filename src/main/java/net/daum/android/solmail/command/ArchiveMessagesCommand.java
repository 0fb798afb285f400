/*
 * Archives messages in the background: setParams packs folder, messages and thread flag into a
 * Bundle, and action unpacks them and hands the messages to MoveMessageHelper with ArchiveFolder
 * as the target, returning the moved list. An optional HistorySyncCallback set beforehand is
 * passed through to the move.
 */
package net.daum.android.solmail.command;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.command.base.BackgroundCommand;
import net.daum.android.solmail.command.helper.MoveMessageHelper;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.folder.ArchiveFolder;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.uiSync.callback.HistorySyncCallback;
import net.daum.android.solmail.util.LogUtils;

public class ArchiveMessagesCommand extends BackgroundCommand<List<SMessage>> {
	protected static final String KEY_MESSAGES = "messages";
	protected static final String KEY_FOLDER = "folder";
	protected static final String KEY_THREAD = "isThread";
	protected static final String KEY_HISTORY_SYNC = "historySync";
	/**
	 * Null unless setSyncHistoryCallback is called before the command runs; passed to the move as
	 * is.
	 */
	HistorySyncCallback syncHistoryCallback;

	public ArchiveMessagesCommand(Context context) {
		super(context);
	}

	@Override
	public List<SMessage> action(Context context, Bundle params) throws Exception {
		ArrayList<SMessage> messages = (ArrayList<SMessage>)params.getSerializable(KEY_MESSAGES);
		// Read only for the log line; the move itself is given no source folder.
		SFolder srcFolder = (SFolder)params.getSerializable(KEY_FOLDER);
		// Unboxed from the Bundle, so action needs params built by setParams, which always stores
		// this flag.
		boolean isThread = (Boolean) params.getSerializable(KEY_THREAD);
		LogUtils.i("DAO_COMMAND", "ArchiveMessagesCommand srcFolder:" + srcFolder + ", isThread:" + isThread);
        return MoveMessageHelper.move(getContext(), ArchiveFolder.class, messages, isThread, true, false, 1, syncHistoryCallback).movedList;
	}

	/**
	 * Defaults isThread to false.
	 */
	public ArchiveMessagesCommand setParams(SFolder folder, ArrayList<SMessage> message) {
		return setParams(folder, message, false);
	}

	public ArchiveMessagesCommand setParams(SFolder folder, ArrayList<SMessage> message, boolean isThread) {
		Bundle params = new Bundle();
		params.putSerializable(KEY_FOLDER, folder);
		params.putSerializable(KEY_MESSAGES, message);
		params.putSerializable(KEY_THREAD, isThread);
		setParams(params);
		return this;
	}

	public void setSyncHistoryCallback(HistorySyncCallback syncHistoryCallback) {
		this.syncHistoryCallback = syncHistoryCallback;
	}
}
