/*
 * Caches the article-list settings in fields, so frequent reads do not go back to
 * SharedPreferences. The constructor fills the fields through load(). Each setter updates its
 * field and the stored value together.
 */
package com.appyet.context;

import android.content.SharedPreferences;

/** Settings of the article lists, read by load(). */
public class Settings {
    private final SharedPreferences prefs;
    private boolean hideRead;
    private boolean markUnreadOnStar;
    private int sortOrder;
    private boolean confirmMarkAllRead;
    private String defaultLayout;

    public Settings(SharedPreferences prefs) {
        this.prefs = prefs;
        // Loading in the constructor makes every getter valid as soon as the object exists.
        load();
    }

    /**
     * Call this again after anything else writes to the shared preferences file; until then the
     * fields keep their old values.
     */
    public void load() {
        hideRead = prefs.getBoolean("HideRead", false);
        markUnreadOnStar = prefs.getBoolean("MarkUnreadOnStar", false);
        sortOrder = prefs.getInt("SortOrder", 0);
        // Defaults: mark-all-read confirmation is on, the layout is "LIST_RICH", and sort order is
        // 0, which DbManager.readItems treats as newest first.
        confirmMarkAllRead = prefs.getBoolean("ConfirmMarkAllRead", true);
        defaultLayout = prefs.getString("DefaultLayout", "LIST_RICH");
    }

    public boolean isHideRead() { return hideRead; }

    public void setHideRead(boolean hideRead) {
        this.hideRead = hideRead;
        prefs.edit().putBoolean("HideRead", hideRead).apply();
    }

    public boolean isMarkUnreadOnStar() { return markUnreadOnStar; }
    public int getSortOrder() { return sortOrder; }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
        prefs.edit().putInt("SortOrder", sortOrder).apply();
    }

    public boolean isConfirmMarkAllRead() { return confirmMarkAllRead; }
    public String getDefaultLayout() { return defaultLayout; }
}
