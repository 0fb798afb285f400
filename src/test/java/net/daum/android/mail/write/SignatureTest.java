/*
 * Sets a custom signature through the account's signature screen, then writes and sends a mail
 * from the same IMAP account. It checks the message received by the local SMTP server. The
 * signature screen is saved through its action button before the write screen is built, so the new
 * signature is stored when the compose screen opens. The check is on order in the received body:
 * the typed text must come before the signature text.
 */
package net.daum.android.mail.write;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import com.icegreen.greenmail.user.GreenMailUser;
import jakarta.mail.internet.MimeMessage;
import net.daum.android.mail.MailServerAccount;
import net.daum.android.mail.R;
import net.daum.android.mail.background.work.AllSyncWorkerTest;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.setting.activity.SignActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Signature: a signature set in the account's signature screen is added below the text and goes out with the mail. */
@RunWith(RobolectricTestRunner.class)
public class SignatureTest {
    /**
     * Holds the test's mail server and account; stopServer stops it after each test.
     */
    private final MailServerAccount mail = new MailServerAccount();

    @After
    public void stopServer() {
        mail.stop();
    }

    @Test
    public void customSignatureGoesOutBelowTheText() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account account = AllSyncWorkerTest.imapAccountWithFolders(mail);
        // the account's signature screen, as the account settings open it
        SignActivity sign = Robolectric.buildActivity(SignActivity.class,
                new Intent(context, SignActivity.class).putExtra("accountId", account.getId())).setup().get();
        ((android.widget.CompoundButton) sign.findViewById(R.id.signEnableSwitchCompat)).setChecked(true);
        // Tapping the custom layer picks the custom signature choice, and the text below goes into
        // its edit field.
        sign.findViewById(R.id.signCustomtLayer).performClick();
        ((EditText) sign.findViewById(R.id.signCustomEdit)).setText("Tester, on the road");
        // Pressing the screen's action button stores the switch, the choice and the text before
        // the write screen is opened.
        sign.findViewById(R.id.action).performClick();

        WriteActivity write = Robolectric.buildActivity(WriteActivity.class,
                new Intent(context, WriteActivity.class).putExtra("mode", 1)).setup().get();
        write.getToCcBccView().getToEdit().setText("bob@localhost");
        // The Done editor action commits the typed address in the To field, as the keyboard's Done
        // key would.
        write.getToCcBccView().getToEdit().onEditorAction(EditorInfo.IME_ACTION_DONE);
        write.getSubjectEdit().setText("Signed");
        write.getContentEdit().setText("See you soon");
        write.getContentEdit().requestFocus();
        write.getBinding().writeSendBtn.performClick();

        // Sending is asynchronous, so the test waits until the server holds a mail for the
        // recipient.
        AllSyncWorkerTest.idleUntil(() -> mail.received("bob@localhost") != null);
        MimeMessage sent = mail.received("bob@localhost");
        assertNotNull(sent);
        String body = String.valueOf(sent.getContent());
        // indexOf returns -1 when the text is absent. The first condition needs the typed text to
        // be present. The second needs it strictly before the signature, so a missing signature
        // (-1) fails.
        assertTrue(body, body.indexOf("See you soon") >= 0 && body.indexOf("See you soon") < body.indexOf("Tester, on the road"));
    }
}
