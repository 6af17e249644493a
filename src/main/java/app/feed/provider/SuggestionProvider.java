package app.feed.provider;

import android.content.SearchRecentSuggestionsProvider;

/** Recent search queries, offered as suggestions by the lists' search views. */
public class SuggestionProvider extends SearchRecentSuggestionsProvider {
    public SuggestionProvider() {
        setupSuggestions("com.tally.erp.training.with.gst.suggestion.provider", DATABASE_MODE_QUERIES);
    }
}
