package app.feed.provider;

import android.content.SearchRecentSuggestionsProvider;

/** Recent search queries, offered as suggestions by the lists' search views. */
public class SuggestionProvider extends SearchRecentSuggestionsProvider {
    /** As the manifest declares it: the app's package name + ".suggestion.provider". */
    public static final String AUTHORITY = "com.tally.erp.training.with.gst.suggestion.provider";

    public SuggestionProvider() {
        setupSuggestions(AUTHORITY, DATABASE_MODE_QUERIES);
    }
}
