// Stand-in for the cardslib library (card with a header and a list): the library is not served by any registry, so
// this small version carries only what the app calls.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import java.util.ArrayList;
import java.util.List;

public abstract class CardWithList extends Card {
    private CardHeader header;
    private List<ListObject> rows = new ArrayList<>();

    public CardWithList(Context context) {
        super(context);
    }

    /** Row layout. */
    public abstract int getChildLayoutId();

    /** Builds the header. */
    public abstract CardHeader initCardHeader();

    /** Builds the list objects. */
    public abstract List<ListObject> initChildren();

    /** Binds one row. */
    public abstract View setupChildView(int position, ListObject obj, View convertView, ViewGroup parent);

    /** Extra setup after the header and list are built. */
    public abstract void initCard();

    /** Init: header, then list objects, then setup. */
    public void init() {
        this.header = initCardHeader();
        List<ListObject> list = initChildren();
        this.rows = list != null ? list : new ArrayList<ListObject>();
        initCard();
    }

    @Override
    public View buildView(ViewGroup parent) {
        LinearLayout box = new LinearLayout(parent.getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        if (this.header != null)
            box.addView(this.header.buildView(box));
        LinearListView list = new LinearListView(parent.getContext());
        list.setOnItemClickListener(new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(LinearListView listView, View view, int position) {
                ListObject obj = rows.get(position);
                if (obj.getOnItemClickListener() != null)
                    obj.getOnItemClickListener().onItemClick(listView, view, position, obj);
            }
        });
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return rows.size();
            }

            @Override
            public Object getItem(int position) {
                return rows.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup listParent) {
                View view = convertView != null ? convertView : LayoutInflater.from(listParent.getContext()).inflate(getChildLayoutId(), listParent, false);
                return setupChildView(position, rows.get(position), view, listParent);
            }
        });
        box.addView(list);
        return box;
    }

    /** A list object. */
    public interface ListObject {
        /** Its click listener, or null. */
        OnItemClickListener getOnItemClickListener();
    }

    /** Row click listener. */
    public interface OnItemClickListener {
        void onItemClick(LinearListView parent, View view, int position, ListObject obj);
    }

    /** Default list object. */
    public static class DefaultListObject implements ListObject {
        private OnItemClickListener listener;

        /** The card it belongs to is not needed by this stand-in. */
        public DefaultListObject(Card card) {
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public OnItemClickListener getOnItemClickListener() {
            return this.listener;
        }
    }
}
