/*
 * Defines the operations of a mail synchronizer. These cover history and message-range syncing,
 * the pause, cancel, close and reset lifecycle, account switching, and per-message body,
 * attachment, update, delete and lookup calls. AbstractSyncManager implements syncRange, pause,
 * cancel, close and syncHistorySilently and leaves the rest to its subclasses.
 */
package mail.sync3;

import android.content.Context;

import java.util.List;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.SMessage;
import net.daum.android.mail.legacy.model.folder.base.SFolder;

import download.ProgressCallback;

public interface SyncManager {

    void syncHistory();

    /**
     * In AbstractSyncManager, only javax.mail.AuthenticationFailedException failures reach the caller. Everything else is
     * logged.
     */
    void syncHistorySilently();

    void syncMessages(int start, int to, SFolder folder);
    /**
     * AbstractSyncManager passes toExclusive unchanged as the to argument of syncMessages.
     */
    void syncRange(int fromInclusive, int toExclusive, SFolder folder);

    void pause();

    void cancel();

    void close();

    void reset();

    void onAccountChanged(Account newAccount);

    void fetchMessageBody(Context mContext, SFolder messageFolder, SMessage message, List<app.attachment.Attachment> part);

    SMessage findMessageByMailId(String mailId, SFolder folder) throws MessagingException;

    void updateMessage(final Context context, final SFolder folder, final SMessage message);

    void deleteMessage(final Context context, final SFolder folder, final SMessage message);

    void fetchAttachment(Context mContext, SFolder messageFolder, SMessage message, int attachmentIndex, ProgressCallback progressCallback) throws Exception;

    Message[] fetchMimeMessages(MimeMessage mimeMessage, SFolder folder);

    /**
     * Looks a message up by its stored database id, whereas findMessageByMailId takes a mail id
     * string; both declare MessagingException.
     */
    SMessage findMessageById(long dbId, SFolder folder) throws MessagingException;
}
