package mail.pop3;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.SMessage;
import net.daum.android.mail.login.account.setting.AccountScreens;
import net.daum.android.mail.login.account.setting.LocalMailProvider;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * On POP3: an account added through the account screens; the sync that the app enqueues fetches the
 * server's mails into the inbox, and the next sync adds a mail that arrived since.
 */
@RunWith(RobolectricTestRunner.class)
public class POP3SyncManagerTest {
    @Rule
    public LocalMailProvider provider = new LocalMailProvider();

    private static List<String> syncedSubjects(Account account) throws InterruptedException {
        List<String> subjects = new ArrayList<>();
        for (SMessage m : AccountScreens.messages(AccountScreens.sync(account))) subjects.add(m.getSubject());
        java.util.Collections.sort(subjects);
        return subjects;
    }

    @Test
    public void syncFetchesTheServersMails() throws Exception {
        provider.deliver("Ann <ann@localtest.example>", "Hello pop", "first");
        provider.deliver("Bob <bob@localtest.example>", "Lunch", "second");
        Account account = AccountScreens.add(provider, false);
        assertEquals(Account.TYPE_POP, account.getIncomingType());
        assertEquals(List.of("Hello pop", "Lunch"), syncedSubjects(account));

        provider.deliver("Ann <ann@localtest.example>", "Again", "third");
        assertEquals(List.of("Again", "Hello pop", "Lunch"), syncedSubjects(account));
    }
}
