package net.daum.android.mail.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import net.daum.android.mail.PortalAccountRule;
import net.daum.android.mail.R;
import net.daum.android.mail.list.MailListActivity;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Portal account: the list's search button opens the search, which finds the server's mails by the word typed
 * (also one only their bodies hold) and keeps it as a recent keyword, listed when the search opens again; a word no mail holds finds nothing; an empty
 * field is only told off; the web search takes the word to the portal's search page.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    @Rule public PortalAccountRule portal = new PortalAccountRule();
    private MailListActivity list;
    private SearchActivity search;
    private EditText input;

    /** The main screen's search button opens the search screen. */
    @Before
    public void openFromTheList() throws Exception {
        portal.syncInbox();
        Intent home = new Intent(RuntimeEnvironment.getApplication(), MailListActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("byScheme", false);
        list = Robolectric.buildActivity(MailListActivity.class, home).setup().get();
        assertTrue(PortalAccountRule.waitFor(() -> list.findViewById(R.id.search_btn) != null));
        list.findViewById(R.id.search_btn).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), open.getComponent().getClassName());
        search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        PortalAccountRule.waitFor(() -> true);
        Dialog guide = ShadowDialog.getLatestDialog();
        if (guide != null && guide.isShowing()) guide.findViewById(R.id.rightButton).performClick();
        input = search.findViewById(R.id.search_input);
    }

    private void type(String keyword) {
        input.setText(keyword);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void findsByTheWordTypedNothingForAnUnknownWordAndRefusesAnEmptyField() throws Exception {
        type("Monday");
        View results = search.findViewById(R.id.search_listview);
        assertTrue(PortalAccountRule.tree(search.getWindow().getDecorView()),
                PortalAccountRule.waitFor(() -> PortalAccountRule.texts(results).contains("Meeting notes")));
        assertTrue(PortalAccountRule.texts(results).toString(), !PortalAccountRule.texts(results).contains("Welcome to your mailbox"));
        assertEquals(1, search.viewModel.getRecentKeywordStore().count());
        android.database.Cursor recent = search.getContentResolver().query(search.viewModel.getRecentKeywordStore().getUri(), null, null, null, null);
        assertTrue(recent.moveToFirst());
        assertEquals("Monday", recent.getString(recent.getColumnIndexOrThrow("query")));
        recent.close();

        // The folder box detached and attached again keeps one title and one arrow.
        ViewGroup box = search.findViewById(R.id.search_folder_selectbox), parent = (ViewGroup) box.getParent();
        parent.removeView(box);
        parent.addView(box);
        assertEquals(2, box.getChildCount());

        // A word no mail holds finds nothing; an empty field is only told off.
        type("zebra");
        TextView error = search.findViewById(R.id.message_list_error_text);
        assertTrue(PortalAccountRule.tree(search.getWindow().getDecorView()), PortalAccountRule.waitFor(() ->
                error.isShown() && error.getText().toString().equals(search.getString(R.string.nodata_search))));
        assertEquals(View.GONE, search.findViewById(R.id.search_listview).getVisibility());
        // The web search takes the word on to the portal's search page.
        search.findViewById(R.id.search_result_web_btn).performClick();
        Intent web = shadowOf(search).getNextStartedActivity();
        assertEquals(net.daum.android.mail.web.SearchWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").startsWith(portal.server.baseUrl()) && web.getStringExtra("url").contains("&keyword=zebra"));

        int searches = search.viewModel.getRecentKeywordStore().count();
        type("  ");
        assertTrue(PortalAccountRule.tree(search.getWindow().getDecorView()), PortalAccountRule.waitFor(() ->
                PortalAccountRule.texts(search.getWindow().getDecorView()).contains(search.getString(R.string.nodata_search_input_keyword))));
        assertEquals(searches, search.viewModel.getRecentKeywordStore().count());

        // A recent keyword tapped runs the committed search, as one typed does.
        SearchActivity tapped = openAgainListing("Monday");
        recentRow(tapped, "Monday").performClick();
        View found = tapped.findViewById(R.id.search_listview);
        assertTrue(PortalAccountRule.tree(found), PortalAccountRule.waitFor(() -> PortalAccountRule.texts(found).contains("Meeting notes")));

        // The search opened again lists the recent keyword; its close button forgets it.
        SearchActivity again = openAgainListing("Monday");
        int kept = again.viewModel.getRecentKeywordStore().count();
        recentRow(again, "Monday").findViewById(R.id.close).performClick();
        assertTrue(PortalAccountRule.waitFor(() -> again.viewModel.getRecentKeywordStore().count() == kept - 1));
    }

    /**
     * Opens the search again from the list and waits until its recent keywords show the keyword. As on a device, the
     * screen's posted start-up work runs before its window is first drawn.
     */
    private SearchActivity openAgainListing(String keyword) throws Exception {
        list.findViewById(R.id.search_btn).performClick();
        ActivityController<SearchActivity> opened = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(list).getNextStartedActivity()).create().start().postCreate(null).resume();
        assertTrue(PortalAccountRule.waitFor(() -> opened.get().optionView.getCreated()));
        SearchActivity again = opened.visible().get();
        ViewGroup suggestions = again.findViewById(R.id.search_suggest);
        assertTrue(PortalAccountRule.tree(again.getWindow().getDecorView()), PortalAccountRule.waitFor(() ->
                suggestions.isShown() && PortalAccountRule.texts(suggestions).contains(keyword)));
        return again;
    }

    /** The row of the recent keywords that shows the keyword. */
    private static View recentRow(SearchActivity activity, String keyword) {
        ViewGroup suggestions = activity.findViewById(R.id.search_suggest);
        for (int i = 0; i < suggestions.getChildCount(); i++)
            if (PortalAccountRule.texts(suggestions.getChildAt(i)).contains(keyword)) return suggestions.getChildAt(i);
        throw new AssertionError(PortalAccountRule.tree(suggestions));
    }
}
