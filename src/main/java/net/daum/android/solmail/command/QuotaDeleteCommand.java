/*
 * Frees local storage for the given accounts in two database transactions and returns the bytes
 * freed. The first pass collects the attachment file paths of every message that has attachments
 * and marks those attachments as not downloaded. It commits, then deletes the files. The second
 * pass skips POP3 and unknown accounts; for the rest it deletes the files of messages older than
 * one month and removes their message and attachment rows. Both passes add to the same running
 * byte total.
 */
package net.daum.android.solmail.command;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.command.base.BackgroundCommand;
import net.daum.android.solmail.db.DatabaseHelper;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.util.FileUtils;
import net.daum.android.solmail.util.LogUtils;

public class QuotaDeleteCommand extends BackgroundCommand<Long> {

    private final String accountIdsKey = "accountIds";
    /**
     * A field rather than a local, so the total starts at zero only when the command is created
     * and keeps growing if action runs again on the same instance.
     */
    private long deletedBytes = 0;

    public QuotaDeleteCommand(Context context) {
        super(context);
    }

    @Override
    public Long action(final Context context, Bundle bundle) throws Exception {

        ArrayList<Long> accountIds = (ArrayList<Long>) bundle.getSerializable(accountIdsKey);

        MessageDAO dao = MessageDAO.getInstance();

        // 첨부파일 삭제
        List<String> attachment_delete_list = new ArrayList<>();
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for(long accountId : accountIds) {
                List<SMessage> messageList = dao.getAllAttachMessages(context, accountId);
                for(SMessage message : messageList) {
                    long messageId = message.getId();
                    int attachmentCount = message.getAttachmentCount();
                    if(attachmentCount > 0) {
                        attachment_delete_list.addAll(dao.getReadydeleteAttachmentFile(getContext(),message));
                        dao.updateNotDownloadedWhereDownloadedAttachment(db, messageId);
                    }
                }
            }
            // The transaction is marked successful before any file is removed, so a failure while
            // deleting files still commits the attachment updates when endTransaction runs.
            db.setTransactionSuccessful();
            if(attachment_delete_list.size() >0 ) {
                for (String path : attachment_delete_list) {
                    LogUtils.d(QuotaDeleteCommand.class.getSimpleName(), "[QuotaDeleteCommand] delete attach " + path);
                    deletedBytes+= FileUtils.delete(new File(path));
                }
            }
        } finally {
            // If anything throws before the transaction is marked successful, endTransaction rolls
            // back all the attachment status updates.
            attachment_delete_list.clear();
            db.endTransaction();
        }

        // 한달 지난 메일 Body 삭제
        db.beginTransaction();
        Calendar calendar = Calendar.getInstance();
        // The cutoff is the current time moved back one calendar month, passed as epoch
        // milliseconds to getOldMessages.
        calendar.add(Calendar.MONTH, -1);
        try {
            for(long accountId : accountIds) {
                Account account = AccountManager.getInstance().getAccount(accountId);
                // Accounts that are missing from AccountManager and POP3 accounts keep their old
                // messages.
                if( account == null || account.isIncomingPop3()) continue;
                List<SMessage> messageList = dao.getOldMessages(context, accountId, calendar.getTime().getTime());
                for(SMessage message : messageList){
                    // The bytes that deleteFile reports are added before the message and
                    // attachment rows are removed inside the transaction.
                    deletedBytes += dao.deleteFile(context, message);
                    // DB에서 메시지 삭제
                    dao.deleteMessage(db, message.getId());
                    // DB에서 첨부파일 해제
                    dao.deleteAttachment(db, message.getId());
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Logs the same total in bytes, KB and MB using integer division; for example, 3145728
        // bytes logs 3072 and 3.
        LogUtils.i("FILE", "totalSize:"+deletedBytes +" totalSize:" + deletedBytes / 1024L + " totalSize:"+deletedBytes/1024L/1024L);
        return deletedBytes;
    }

    public QuotaDeleteCommand setParams(final ArrayList<Long> accountIds) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(accountIdsKey, accountIds);
        setParams(bundle);
        return this;
    }

}
