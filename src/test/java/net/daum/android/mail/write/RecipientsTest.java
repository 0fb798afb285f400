/*
 * Types address lists into the To and Cc fields of the write screen, confirms each with the done
 * action, and checks the recipient text exposed by the view model. A named address keeps its name,
 * an unnamed one is shown under its local part, a repeated address is dropped, and a quoted name
 * containing a comma stays one recipient.
 */
package net.daum.android.mail.write;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import app.write.callbacks.WriteViewModel;
import net.daum.android.mail.MailServerAccount;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Recipient parsing in the write screen: typed lists become one recipient each, named or not, and a repeat is refused. */
@RunWith(RobolectricTestRunner.class)
public class RecipientsTest {
    private final MailServerAccount mail = new MailServerAccount();

    @After
    public void stopServer() {
        mail.stop();
    }

    @Test
    public void typedListsBecomeRecipientsOnce() {
        mail.saveAccount(1);
        WriteActivity write = Robolectric.buildActivity(WriteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WriteActivity.class).putExtra("mode", 1)).setup().get();
        AutoCompleteTextView to = write.getToCcBccView().getToEdit();
        to.setText("Bob Smith <bob@example.com>, carol@example.com");
        to.onEditorAction(EditorInfo.IME_ACTION_DONE);
        to.setText("bob@example.com, dave@example.com");
        to.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AutoCompleteTextView cc = write.getToCcBccView().getCcEdit();
        // The comma sits inside the quotes, so it belongs to the name and does not split the
        // address.
        cc.setText("\"Kim, Erin\" <erin@example.com>");
        cc.onEditorAction(EditorInfo.IME_ACTION_DONE);

        // an address typed without a name is shown (and sent) under its local part
        assertEquals("\"Bob Smith\" <bob@example.com>, \"carol\" <carol@example.com>, \"dave\" <dave@example.com>, ",
                WriteViewModel.Companion.getToText());
        assertEquals("\"Kim, Erin\" <erin@example.com>, ", WriteViewModel.Companion.getCcText());
        // After the done action the field is empty, and the confirmed addresses remain only in the
        // recipient text.
        assertEquals("", to.getText().toString());
    }
}
