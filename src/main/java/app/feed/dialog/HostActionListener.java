package app.feed.dialog;

/** A fragment that takes the host activity's action (MainActivity.handleHostAction). */
public interface HostActionListener {
    void onHostAction();

    /** Declared for the override in FeedArticleListFragment, which answers false. */
    boolean k();
}
