/*
 * Writes an account, an inbox folder, a message, a history entry, a push keyword and a recent
 * address through the app's DAOs on the Robolectric app's database, then reads them back. Each
 * step uses ids from the one before: accountId for the folder and the message, the folder id for
 * the message, and the message's own row id as its thread id. Several queries are called without
 * checking what they return, so they only have to run against the schema.
 */
package app.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import java.util.Collections;
import net.daum.android.mail.addressbook.model.RecentAddressItem;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.SHistory;
import net.daum.android.mail.legacy.model.SMessage;
import net.daum.android.mail.legacy.model.folder.InboxFolder;
import net.daum.android.mail.legacy.model.folder.base.SFolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The schema of assets/db/create.sql against the app's own DAOs: an account, a folder, a mail and their side tables. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseSchemaTest {

    @Test
    public void accountFolderAndMessageRoundTrip() {
        Context context = RuntimeEnvironment.getApplication();
        Account account = new Account();
        account.setEmail("user@127.0.0.1");
        account.setIncomingType(Account.TYPE_IMAP);
        account.setIncomingHost("127.0.0.1");
        account.setIncomingPort(3143);
        account.setIncomingUserid("user");
        account.setIncomingPassword("secret");
        account.setSmtpHost("127.0.0.1");
        account.setSmtpPort(3025);
        long accountId = AccountDao.INSTANCE.insert(context, account);
        assertTrue(accountId > 0);

        // get(0) works because the fresh database holds only the account inserted just before; the
        // password must come back exactly as it was stored.
        Account read = AccountDao.INSTANCE.getAll(context).get(0);
        assertEquals("user@127.0.0.1", read.getEmail());
        assertEquals("secret", read.getIncomingPassword());
        assertEquals(3143, read.getIncomingPort());

        MailDao mailDao = MailDao.DEFAULT_INSTANCE;
        SQLiteDatabase db = mailDao.getWritableDatabase(context);
        // The folder is created on the raw writable database and then looked up by type, which
        // checks that the two ids agree.
        SFolder inbox = app.util3.MailUtils.createFolder(db, accountId, InboxFolder.class);
        assertEquals(inbox.getId(), mailDao.getFolderByType(context, accountId, InboxFolder.class).getId());

        SMessage message = new SMessage();
        message.setAccountId(accountId);
        message.setFolderId(inbox.getId());
        message.setUid(7);
        message.setSubject("hello");
        message.setFrom("a@127.0.0.1");
        message.setReceivedDate(1000L);
        // Left unread so that countUnread for the account returns 1.
        message.updateSeen(false);
        MessageDao messageDao = MessageDao.instance;
        long messageId = messageDao.insertMessage(db, message);
        // The thread id can only be set after insert, since it is the message's own row id;
        // without updateThreadId, getThreadMessages would have no thread to find.
        message.setThreadId(messageId);
        messageDao.updateThreadId(db, message);
        assertEquals("hello", messageDao.getMessageByUid(context, accountId, inbox.getId(), 7).getSubject());
        assertEquals(1, messageDao.getFolderMessages(context, accountId, inbox.getId(), 0, 10).size());
        assertEquals(1, messageDao.countUnread(context, read));
        // The partial text "hel" must match the subject "hello"; 4 and 10 are passed as they
        // stand.
        assertEquals(1, messageDao.searchMessages(db, accountId, inbox.getId(), "hel", 4, 10).size());
        assertEquals(1, messageDao.getThreadMessages(context, message).size());
        // Results are not asserted: these three queries only have to execute.
        messageDao.searchMessagesWithAttachments(db, accountId, inbox.getId(), "x", 16, 10);
        ThreadMessageDao.INSTANCE.findAttachmentsByFolder(context, inbox, 0, 10);
        ThreadMessageDao.INSTANCE.findFolderAttachments(context, inbox, 0, 10);

        // One history entry for the inbox; it is read back by account id.
        mailDao.insertHistory(db, new SHistory(inbox, SHistory.COMMAND_FOLDER_CREATE));
        assertEquals(1, mailDao.getHistories(db, accountId, 0).size());
        assertTrue(mailDao.insertPushKeyword(accountId, context, "word") > 0);
        assertEquals(1, mailDao.getPushKeywords(context, accountId).size());
        RecentAddressItem recent = new RecentAddressItem(0L, 0L, "A", "a@127.0.0.1", "", 1L);
        mailDao.saveRecentAddresses(context, accountId, Collections.singletonList(recent));
        assertTrue(mailDao.hasRecentAddress(db, recent));
        // No reminder was written, so the account has none.
        assertEquals(0, ReminderDao.INSTANCE.loadAll(context, accountId).size());
    }
}
