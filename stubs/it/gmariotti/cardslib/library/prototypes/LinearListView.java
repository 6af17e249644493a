// Stand-in for the cardslib library's linear list (rows from an adapter in a vertical LinearLayout): the library is
// not served by any registry, so this small version carries only what the app's cards need.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class LinearListView extends LinearLayout {
    private OnItemClickListener clickListener;

    public interface OnItemClickListener {
        void onItemClick(LinearListView parent, View view, int position);
    }

    public LinearListView(Context context) {
        this(context, null);
    }

    public LinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    /** Adds one row per adapter item; a row click is reported with its position. */
    public void setAdapter(ListAdapter adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final View row = adapter.getView(i, null, this);
            final int position = i;
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null)
                        clickListener.onItemClick(LinearListView.this, row, position);
                }
            });
            addView(row);
        }
    }
}
