/*
 * Undoes a message download: the message is marked not downloaded, its stored file and attachment
 * rows are removed, and for POP3 messages the download fail count is reset to 0, returning the
 * updated message.
 */
package net.daum.android.solmail.command;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import net.daum.android.solmail.command.base.BackgroundCommand;
import net.daum.android.solmail.db.DatabaseHelper;
import net.daum.android.solmail.db.DownloadedMessageDao;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.model.SMessage;

public class ClearDownloadMessage extends BackgroundCommand<SMessage> {
    
	public ClearDownloadMessage(Context context) {
        super(context);
    }

    @Override
    public SMessage action(Context context, Bundle params) throws Exception {
    	SMessage message = (SMessage)params.getSerializable("message");
		// Set before updateDownload so the cleared flag is what gets written.
		message.setDownloaded(false);
		SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
		db.beginTransaction();
		try {
			MessageDAO.getInstance().updateDownload(db, message);
			MessageDAO.getInstance().deleteFile(context,message);
			MessageDAO.getInstance().deleteAttachment(db,message.getId());

            // The fail count is keyed by account id and POP3 UID, so messages without a UID skip
            // this step.
            if(!TextUtils.isEmpty(message.getPop3Uid())){
                DownloadedMessageDao.getInstance().updateFailCount(db, message.getAccountId(), message.getPop3Uid(), 0);
            }
			db.setTransactionSuccessful();
		} finally {
			// Without setTransactionSuccessful, endTransaction rolls back every database change
			// made above.
			db.endTransaction();
		}
        return message;
    }

	public ClearDownloadMessage setParams(SMessage mSaveToSaveBox) {
		Bundle params = new Bundle();
		params.putSerializable("message", mSaveToSaveBox);
		super.setParams(params);
		return this;
	}
}
