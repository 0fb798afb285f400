/*
 * Checks, under Robolectric, that tapping a write-to-me widget tied to an account starts
 * StartActivity with a writeToMe link for that account's id. The test saves an IMAP account,
 * registers a widget with the shadow widget manager, stores the widget's WidgetInfo, runs the
 * provider's onUpdate, clicks the wrap view and reads the next started activity.
 */
package net.daum.android.solmail.appwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import net.daum.android.mail.MailServerAccount;
import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.widget.model.WidgetInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import widgetinfo.WidgetInfoStore;

/** Home-screen widgets: the write-to-me widget, once set up for an account, opens a mail to oneself. */
@RunWith(RobolectricTestRunner.class)
public class MailWidgetProviderWriteToMeTest {

    @Test
    public void tapOpensWriteToMeOfTheChosenAccount() {
        MailServerAccount mail = new MailServerAccount();
        try {
            Account account = mail.saveAccount(Account.TYPE_IMAP);
            Context app = RuntimeEnvironment.getApplication();
            AppWidgetManager manager = AppWidgetManager.getInstance(app);
            ShadowAppWidgetManager widgets = shadowOf(manager);
            int id = widgets.createWidget(MailWidgetProviderWriteToMe.class, R.layout.widget_write_to_me_layout);
            // Saved under this widget's id before onUpdate runs, so the stored account is in place
            // when the widget's views are built; 100, 0L and 0 are fixed test values.
            WidgetInfoStore.saveWidgetInfo(app, MailWidgetProviderWriteToMe.WIDGET_KIND, id,
                    new WidgetInfo(id, 100, account.getId(), 0L, 0));
            new MailWidgetProviderWriteToMe().onUpdate(app, manager, new int[] {id});

            widgets.getViewFor(id).findViewById(R.id.widget_write_to_me_wrap).performClick();
            // The click's effect may be posted to the main looper, so idling it runs anything
            // queued before the started activity is read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("net.daum.android.mail.StartActivity", started.getComponent().getClassName());
            assertEquals("daummail://writeToMe?accountId=" + account.getId(), started.getDataString());
        } finally {
            // Runs even when an assertion fails, so the MailServerAccount is stopped in every
            // outcome.
            mail.stop();
        }
    }
}
