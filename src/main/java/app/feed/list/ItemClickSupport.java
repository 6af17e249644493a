/*
 * Sets click and long-click handlers on each row view as it attaches and reads the row's adapter
 * position only when it is clicked, so recycled rows report their current position. The listener
 * fields can be swapped at any time because the handlers read them at click time.
 */
package app.feed.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Click and long-click on RecyclerView rows. addTo returns the one instance kept for a
 * RecyclerView, so both listeners can be set through separate addTo calls.
 */
public class ItemClickSupport {
    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClicked(RecyclerView recyclerView, int position, View v);
    }

    /**
     * One instance per RecyclerView, so a later addTo returns the same object and keeps listeners
     * set through earlier calls.
     */
    private static final Map<RecyclerView, ItemClickSupport> attached = new WeakHashMap<>();
    private final RecyclerView recyclerView;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Handlers are set on every attach, replacing any click listeners the row view already
        // had.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(v -> {
                    int position = ItemClickSupport.this.recyclerView.getChildAdapterPosition(v);
                    // NO_POSITION comes for a row being removed or not yet laid out after an
                    // adapter change; such clicks are dropped.
                    if (clickListener != null && position != RecyclerView.NO_POSITION) {
                        clickListener.onItemClicked(ItemClickSupport.this.recyclerView, position, v);
                    }
                });
                view.setOnLongClickListener(v -> {
                    int position = ItemClickSupport.this.recyclerView.getChildAdapterPosition(v);
                    // Without a listener or a position the long click reports false, so it is not
                    // consumed.
                    return longClickListener != null && position != RecyclerView.NO_POSITION
                            && longClickListener.onItemLongClicked(ItemClickSupport.this.recyclerView, position, v);
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public static ItemClickSupport addTo(RecyclerView recyclerView) {
        ItemClickSupport support = attached.get(recyclerView);
        if (support == null) {
            support = new ItemClickSupport(recyclerView);
            attached.put(recyclerView, support);
        }
        return support;
    }

    /**
     * Returns this for chaining; passing null stops click callbacks without detaching the
     * handlers.
     */
    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    public ItemClickSupport setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
        return this;
    }
}
