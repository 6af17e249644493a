package app.feed.list;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page once the last rows come into view. A request is made once per list
 * length: the next one waits until the list has grown, and reset() starts over for a new list.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    /** Rows left below the last visible one when the next page is asked for. */
    private static final int THRESHOLD = 5;
    private final GridLayoutManager layoutManager;
    private int page = 0;
    private int requestedAt = -1;

    public EndlessScrollListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onLoadMore(int page);

    public void reset() {
        page = 0;
        requestedAt = -1;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int count = layoutManager.getItemCount();
        int last = layoutManager.findLastVisibleItemPosition();
        if (last >= 0 && count > requestedAt && last + THRESHOLD >= count - 1) {
            requestedAt = count;
            onLoadMore(++page);
        }
    }
}
