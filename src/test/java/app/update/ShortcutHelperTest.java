package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import net.daum.android.mail.MailServerAccount;
import net.daum.android.mail.legacy.model.Account;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** App shortcuts (job 45): with an account, write and open-inbox shortcuts are published as daummail:// links. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutHelperTest {

    @Test
    public void publishesWriteAndInboxShortcuts() throws Exception {
        MailServerAccount mail = new MailServerAccount();
        try {
            Account account = mail.saveAccount(Account.TYPE_IMAP);
            Context app = RuntimeEnvironment.getApplication();
            ShortcutManager manager = app.getSystemService(ShortcutManager.class);
            ShortcutHelperKt.updateDynamicShortcuts(app);
            for (int i = 0; i < 50 && manager.getDynamicShortcuts().size() < 2; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            List<String> ids = new ArrayList<>();
            for (ShortcutInfo info : manager.getDynamicShortcuts()) {
                ids.add(info.getId());
                assertEquals("daummail", info.getIntent().getData().getScheme());
            }
            assertTrue(ids.toString(), ids.contains("id_write"));
            assertTrue(ids.toString(), ids.contains("id_account_" + account.getId()));
        } finally {
            mail.stop();
        }
    }
}
