/*
 * Splits a list of messages into batches, one per folder, so that a command can act on each folder
 * separately. Each batch holds the folder the messages sit in, an optional destination folder of a
 * requested type in that folder's account, and the messages themselves. When the source is a
 * combined or special folder, the list is sorted and then cut into runs of equal folder id. Any
 * other source yields exactly one batch that reuses the caller's list unchanged.
 */
package net.daum.android.solmail.command.helper;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;

import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.folder.TrashFolder;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.util.SMessagesComparatorByAccount;

public class MessageSeparatorByFolder {
    SFolder folder;
    SFolder dstFolder;
    ArrayList<SMessage> messageList;

    private MessageSeparatorByFolder(SFolder folder, SFolder dstFolder, ArrayList<SMessage> messageList) {
        this.folder = folder;
        this.dstFolder = dstFolder;
        this.messageList = messageList;
    }

    public SFolder getFolder() {
        return folder;
    }

    public SFolder getDstFolder() {
        return dstFolder;
    }

    public ArrayList<SMessage> getMessageList() {
        return messageList;
    }

    /**
     * Returns null when there is no folder or when AccountManager has no account for the folder's
     * account id.
     */
    public Account getAccount() {
        if (folder != null && AccountManager.getInstance().getAccount(folder.getAccountId()) != null) {
            return AccountManager.getInstance().getAccount(folder.getAccountId());
        }
        return null;
    }

    /**
     * In the combined or special case the caller's messageList is sorted in place, so its order
     * changes. A batch begins whenever a message's folder id differs from the one before it. For
     * example, folder ids 5,5,9 give two batches: [5,5] and [9].
     */
    public static ArrayList<MessageSeparatorByFolder> separateByFolder(SQLiteDatabase db, SFolder srcFolder, ArrayList<SMessage> messageList, Class<? extends SFolder> targetFolderKey) {
        ArrayList<MessageSeparatorByFolder> result = new ArrayList<MessageSeparatorByFolder>();
        FolderDAO folderDAO = FolderDAO.getInstance();
        if (srcFolder.isCombined() || srcFolder.isSpecial()) {
            // 목록을 계정 순으로 정렬한다.
            Collections.sort(messageList, new SMessagesComparatorByAccount());
            // Zero marks that no batch is open yet, so the first message always opens one.
            long folderId = 0;
            SFolder messageFolder = null;
            SFolder dstFolder = null;
            ArrayList<SMessage> messages = null;
            for (SMessage tmp : messageList) {
                if (folderId != tmp.getFolderId()) {
                    // 이전 폴더에 대한 정보를 추가
                    if (folderId != 0 && messageFolder != null) {
                        result.add(new MessageSeparatorByFolder(messageFolder, dstFolder, messages));
                    }
                    // message의 fodlerId가 달라지면 새로 message 리스트를 작성한다.
                    messages = new ArrayList<SMessage>();
                    folderId = tmp.getFolderId();
                    messageFolder = tmp.getFolder();
                    if (messageFolder == null) {
                        messageFolder = folderDAO.getFolder(db, folderId);
                    }
                    // With no target type, dstFolder stays null for every batch.
                    if (targetFolderKey != null && messageFolder != null) {
                        dstFolder = folderDAO.getFolder(db, messageFolder.getAccountId(), targetFolderKey);
                    }
                }
                messages.add(tmp);
            }
            // 마지막 폴더에 대한 정보를 추가
            if (folderId != 0 && messageFolder != null) {
                result.add(new MessageSeparatorByFolder(messageFolder, dstFolder, messages));
            }
        } else {
            // The destination is looked up once, from the source folder's account, because every
            // message is taken to share that folder.
            SFolder dstFolder = null;
            if (targetFolderKey != null) {
                dstFolder = folderDAO.getFolder(db, srcFolder.getAccountId(), targetFolderKey);
            }
            // 선택한 폴더의 메시지가 모두 동일한 계정, 폴더에 존재하면 바로 사용한다.
            result.add(new MessageSeparatorByFolder(srcFolder, dstFolder, messageList));
        }
        return result;
    }

    public static ArrayList<MessageSeparatorByFolder> get(SQLiteDatabase db, SFolder srcFolder, ArrayList<SMessage> messageList) {
        return separateByFolder(db, srcFolder, messageList, null);
    }

    public static ArrayList<MessageSeparatorByFolder> getTrash(SQLiteDatabase db, SFolder srcFolder, ArrayList<SMessage> messageList) {
        return separateByFolder(db, srcFolder, messageList, TrashFolder.class);
    }

}
