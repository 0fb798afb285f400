/*
 * Replays recorded mail operations against a pooled server connection. processHistory reads the
 * history's command type and dispatches to one of ten abstract handlers that a subclass implements
 * for its protocol. Any HistoryException a handler throws reaches the caller unchanged. The
 * protected helpers build log text from messages, id arrays, accounts and folders, with email
 * addresses masked.
 */
package net.daum.android.solmail.sync;

import android.content.Context;

import javax.mail.Message;

import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.exception.HistoryException;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.SHistory;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.sync.imap.imapPool.AbstractPoolItem;
import net.daum.android.solmail.util.LogUtils;

public abstract class AbstractSyncHistory {
    public void processHistory(AbstractPoolItem pool, final Context context, SHistory history, IHistoryCallback callback) throws HistoryException {
        LogUtils.i("HISTORY_SYNC", "#processHistory# " + history);
        int commandType = history.getCommandType();
        // Types other than 1 to 9 and 101 reach default and do nothing, without an exception. The
        // caller therefore sees the same result as after a handled command.
        switch (commandType) {
            case 1:
                move(pool, context, history, callback);
                break;
            case 2:
                remove(pool, context, history, callback);
                break;
            case 3:
                seen(pool, context, history, callback);
                break;
            case 4:
                unseen(pool, context, history, callback);
                break;
            case 5:
                flag(pool, context, history, callback);
                break;
            case 6:
                unflag(pool, context, history, callback);
                break;
            case 7:
                // Unlike the other handlers, empty and folderCreate get no callback, so any
                // completion reporting for these types cannot go through it.
                empty(pool, context, history);
                break;
            case 8:
                spam(pool, context, history, callback);
                break;
            case 9:
                cancelSpam(pool, context, history, callback);
                break;
            case 101:
                folderCreate(pool, context, history);
                break;
            default:
                break;
        }

    }

    protected abstract void move(AbstractPoolItem pool, final Context context, SHistory history, IHistoryCallback callback) throws HistoryException;

    protected abstract void remove(AbstractPoolItem pool, final Context context, SHistory history, IHistoryCallback callback) throws HistoryException;

    protected abstract void seen(AbstractPoolItem pool, final Context context, SHistory history, IHistoryCallback callback) throws HistoryException;

    protected abstract void unseen(AbstractPoolItem pool, final Context context, SHistory history, IHistoryCallback callback) throws HistoryException;

    protected abstract void flag(AbstractPoolItem pool, final Context context, SHistory history, IHistoryCallback callback) throws HistoryException;

    protected abstract void unflag(AbstractPoolItem pool, final Context context, SHistory history, IHistoryCallback callback) throws HistoryException;

    protected abstract void empty(AbstractPoolItem pool, final Context context, SHistory history) throws HistoryException;

    protected abstract void spam(AbstractPoolItem pool, final Context context, SHistory history, IHistoryCallback callback) throws HistoryException;

    protected abstract void cancelSpam(AbstractPoolItem pool, final Context context, SHistory history, IHistoryCallback callback) throws HistoryException;

    protected abstract void folderCreate(AbstractPoolItem pool, final Context context, SHistory history) throws HistoryException;

    /**
     * Each message adds "[subject], " and the final delete removes only the trailing space.
     * Subjects A and B give "[A], [B],". If getSubject throws, the loop stops and the text built
     * so far is kept. An empty array gives "".
     */
    protected String getStringForLog(Message[] messages) {
        StringBuffer buffer = new StringBuffer();
        try {
            for (Message mes : messages) {
                buffer.append("[" + mes.getSubject());
                buffer.append("], ");
            }
        } catch (Exception e) {
            // ignored: logging only
        }

        if (buffer.length() > 0) {
            return buffer.deleteCharAt(buffer.length() - 1).toString();
        } else {
            return buffer.toString();
        }
    }

    /**
     * Ids 3 and 5 build "3,5," and the last comma is removed, giving "3,5". An empty array yields
     * "", as does a null array, whose failure is caught.
     */
    protected String getStringForLog(long[] ids) {
        StringBuffer buffer = new StringBuffer();
        try {
            for (long id : ids) {
                buffer.append(id);
                buffer.append(",");
            }
        } catch (Exception e) {
            // ignored: logging only
        }

        if (buffer.length() > 0) {
            return buffer.deleteCharAt(buffer.length() - 1).toString();
        } else {
            return buffer.toString();
        }
    }

    /**
     * Gives the account's masked email, or "[nil]" for a null account.
     */
    protected String logAccount(final Account account) {
        if (account != null) {
            return LogUtils.getMaskedEmail(account.getEmail());
        } else {
            return "[nil]";
        }
    }

    /**
     * Builds name/folderId/accountId/masked email, for example Inbox/12/3/ followed by the masked
     * address. The text "null" stands in when no account matches the folder's account id.
     */
    protected String logFolder(final SFolder folder) {
        if (folder != null) {
            Account account = AccountManager.getInstance().getAccount(folder.getAccountId());
            String buffer = folder.getName() + "/" + folder.getFolderId() +
                    "/" +
                    folder.getAccountId() + "/" +
                    ((account != null) ? LogUtils.getMaskedEmail(account.getEmail()) : "null");
            return buffer;
        } else {
            return "[nil]";
        }
    }
}
