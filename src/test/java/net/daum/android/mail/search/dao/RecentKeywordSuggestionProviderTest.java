/*
 * Checks that recent keywords saved with a second line come back from the suggestion provider
 * registered under the authority below. Two queries are written through the platform's
 * SearchRecentSuggestions helper. The provider's suggestion URI is then polled until both rows
 * return, and the rows are compared after sorting, because the order the cursor returns is not
 * asserted. The nested class supplies the mode flags the helper is built with.
 */
package net.daum.android.mail.search.dao;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.SearchManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchRecentSuggestions;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Search mail: recent keywords are kept by the suggestion provider that the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class RecentKeywordSuggestionProviderTest {
    /**
     * Must equal the authority declared for the provider, since both the writes and the query
     * below are routed by it.
     */
    private static final String AUTHORITY = "net.daum.android.mail.provider.recentSearchKeywordProvider";

    @Test
    public void savedKeywordsComeBackWithTheirSecondLine() {
        Application app = RuntimeEnvironment.getApplication();
        SearchRecentSuggestions recent = new SearchRecentSuggestions(app, AUTHORITY,
                SearchRecentSuggestionsProviderModes.QUERIES_AND_2LINES);
        // The second argument is stored as the row's SUGGEST_COLUMN_TEXT_2, which is kept because
        // the mode includes DATABASE_MODE_2LINES.
        recent.saveRecentQuery("invoice", "from boss");
        recent.saveRecentQuery("holiday", "to me");

        // This is the standard suggestion path that a recent-suggestions provider answers.
        Uri uri = Uri.parse("content://" + AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        List<String> rows = new ArrayList<>();
        // saveRecentQuery writes on a thread of its own: read until both rows are there, at most 10 s.
        for (long end = System.currentTimeMillis() + 10000; rows.size() < 2 && System.currentTimeMillis() < end; ) {
            // The list is cleared on each pass, so a first read that found only one row leaves no
            // duplicate once both rows arrive.
            rows.clear();
            try (Cursor c = app.getContentResolver().query(uri, null, null, new String[] {""}, null)) {
                while (c.moveToNext()) {
                    // Each row joins its two text columns with a bar, as in "invoice|from boss".
                    rows.add(c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)) + "|"
                            + c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_2)));
                }
            }
        }
        // Sorting by natural order puts "holiday" before "invoice", so the list matches the
        // expected order whatever order the cursor used.
        rows.sort(null);
        assertEquals(List.of("holiday|to me", "invoice|from boss"), rows);
    }

    /** The modes the provider sets up with: queries, two lines each. */
    private static final class SearchRecentSuggestionsProviderModes {
        /**
         * The two provider flags are combined with a bitwise OR, so the helper writes both the
         * query and its second line.
         */
        static final int QUERIES_AND_2LINES = android.content.SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES
                | android.content.SearchRecentSuggestionsProvider.DATABASE_MODE_2LINES;
    }
}
