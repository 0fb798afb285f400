/*
 * Delivers two mails to GreenMail, adds and syncs the account, and opens the list. The list's
 * search button starts an intent, and the search activity is built from it. The same input field
 * is reused for two searches. Each search sets the text and then fires the field's search editor
 * action. The first search's results view is checked for one subject and not the other. The second
 * search must show the "no data" error text.
 */
package net.daum.android.mail.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.R;
import net.daum.android.mail.list.MailListActivity;
import net.daum.android.mail.login.account.setting.AccountScreens;
import net.daum.android.mail.login.account.setting.LocalMailProvider;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * On IMAP: for an account added through the account screens, the list's search finds the account's mails from
 * GreenMail by the word typed, and nothing for a word no mail holds.
 */
@RunWith(RobolectricTestRunner.class)
public class ImapSearchActivityTest {
    @Rule public LocalMailProvider provider = new LocalMailProvider();

    @Test
    public void findsTheAccountsMailsByTheWordTyped() throws Exception {
        // Only the first subject holds "Garden", so that search must list this mail and not the
        // second one.
        provider.deliver("Ann <ann@localtest.example>", "Garden party", "Bring a hat");
        provider.deliver("Bob <bob@localtest.example>", "Quarterly report", "Numbers attached");
        // The account is added and synced before the list is built, so the search runs against an
        // account that already exists.
        AccountScreens.sync(AccountScreens.add(provider, true));
        Intent home = new Intent(RuntimeEnvironment.getApplication(), MailListActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("byScheme", false);
        MailListActivity list = Robolectric.buildActivity(MailListActivity.class, home).setup().get();
        assertTrue(PortalAccountRule.waitFor(() -> list.findViewById(R.id.search_btn) != null));
        list.findViewById(R.id.search_btn).performClick();
        // The intent the search button started is taken straight from the shadow's queue and used
        // to build the search activity.
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), open.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        PortalAccountRule.waitFor(() -> true);
        EditText input = search.findViewById(R.id.search_input);

        input.setText("Garden");
        // Setting the text and then firing the search editor action runs the search, as the
        // keyboard's search key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View results = search.findViewById(R.id.search_listview);
        assertTrue(PortalAccountRule.tree(search.getWindow().getDecorView()),
                PortalAccountRule.waitFor(() -> PortalAccountRule.texts(results).contains("Garden party")));
        // Checked after the wait, so once "Garden party" is listed, "Quarterly report" must be
        // absent.
        assertTrue(!PortalAccountRule.texts(results).contains("Quarterly report"));

        // "zebra" is in neither delivered mail's subject or body.
        input.setText("zebra");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TextView error = search.findViewById(R.id.message_list_error_text);
        // The error view must be both shown and hold exactly the nodata_search string.
        assertTrue(PortalAccountRule.tree(search.getWindow().getDecorView()), PortalAccountRule.waitFor(() ->
                error.isShown() && error.getText().toString().equals(search.getString(R.string.nodata_search))));
    }
}
