/*
 * Content provider that stores simple-reply texts as recent-query suggestions under its authority,
 * in query-only database mode.
 */
package net.daum.android.solmail.activity.read.module;

import android.content.SearchRecentSuggestionsProvider;

public class SimpleReplySuggestionProvider extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY = "net.daum.android.mail.SimpleReplySuggestionProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;

    public SimpleReplySuggestionProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
