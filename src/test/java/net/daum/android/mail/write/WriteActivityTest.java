/*
 * Writes a mail with To, Cc and Bcc recipients from an IMAP account. It checks what the local SMTP
 * server delivered and the send-complete notification. After the send click, the test waits until
 * both the Cc and Bcc recipients' inboxes hold a mail and the account's notification is posted.
 * The checks then read the To recipient's copy: the subject, the To and Cc addresses, the sender
 * and the absence of a Bcc header. Finally, the notification's tap must carry the account id as a
 * query parameter.
 */
package net.daum.android.mail.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import jakarta.mail.Message;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;
import java.util.ArrayList;
import java.util.List;
import net.daum.android.mail.MailServerAccount;
import net.daum.android.mail.background.work.AllSyncWorkerTest;
import net.daum.android.mail.legacy.model.Account;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Write and send from an IMAP account; the mail goes out through SMTP to GreenMail, and the send-complete notification shows. */
@RunWith(RobolectricTestRunner.class)
public class WriteActivityTest {
    private final MailServerAccount mail = new MailServerAccount();

    @After
    public void stopServer() {
        mail.stop();
    }

    /** The mails in the GreenMail INBOX of the given address (none while it has no user). */
    private List<MimeMessage> inboxOf(String email) {
        List<MimeMessage> out = new ArrayList<>();
        try {
            GreenMailUser user = mail.server.getUserManager().getUserByEmail(email);
            if (user != null) {
                // Every stored message of the user's IMAP inbox is converted to a MimeMessage, in
                // store order.
                for (StoredMessage m : mail.server.getManagers().getImapHostManager().getInbox(user).getMessages()) {
                    out.add(m.getMimeMessage());
                }
            }
        } catch (Exception e) {
            // Checked exceptions from the store are rethrown unchecked, so the method can be
            // called inside the wait condition's lambda.
            throw new RuntimeException(e);
        }
        return out;
    }

    @Test
    public void typedMailIsSentThroughSmtp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account account = AllSyncWorkerTest.imapAccountWithFolders(mail);
        Intent intent = new Intent(context, WriteActivity.class).putExtra("mode", 1);
        WriteActivity activity = Robolectric.buildActivity(WriteActivity.class, intent).setup().get();
        // The To field takes a display name with the address in angle brackets, and only the
        // address part is compared below.
        activity.getToCcBccView().getToEdit().setText("Bob <bob@localhost>");
        activity.getToCcBccView().getCcEdit().setText("carol@localhost");
        activity.getToCcBccView().getBccEdit().setText("dave@localhost");
        activity.getSubjectEdit().setText("Hello there");
        activity.getContentEdit().setText("Body of the mail");

        activity.getBinding().writeSendBtn.performClick();
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        // The wait covers the Cc and Bcc copies and the notification. The To copy is not in the
        // condition, but afterwards it must hold exactly one mail.
        AllSyncWorkerTest.idleUntil(() -> !inboxOf("carol@localhost").isEmpty() && !inboxOf("dave@localhost").isEmpty()
                && shadowOf(notifications).getNotification((int) account.getId() + 20000) != null);

        List<MimeMessage> received = inboxOf("bob@localhost");
        assertEquals(1, received.size());
        MimeMessage sent = received.get(0);
        assertEquals("Hello there", sent.getSubject());
        assertEquals("bob@localhost", ((InternetAddress) sent.getRecipients(Message.RecipientType.TO)[0]).getAddress());
        assertEquals("carol@localhost", ((InternetAddress) sent.getRecipients(Message.RecipientType.CC)[0]).getAddress());
        // The sender is compared by containment, since the From value may carry a display name
        // around the account's address.
        assertTrue(sent.getFrom()[0].toString().contains(MailServerAccount.EMAIL));
        assertEquals(1, inboxOf("dave@localhost").size());
        // The Bcc recipient gets exactly one copy, and the delivered message carries no Bcc
        // header, so the hidden recipient does not show to the others.
        assertEquals(null, sent.getHeader("Bcc"));
        // The send-complete notification of the account
        assertNotNull(shadowOf(notifications).getNotification((int) account.getId() + 20000));
        // tapping it opens this account's sent folder
        Intent tap = shadowOf(shadowOf(notifications).getNotification((int) account.getId() + 20000).contentIntent).getSavedIntent();
        // getQueryParameter returns the decoded accountId from the tap's data URI, and it is
        // compared as text with the account id.
        assertEquals(String.valueOf(account.getId()), tap.getData().getQueryParameter("accountId"));
    }
}
