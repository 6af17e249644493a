// Stand-in for the cardslib library (card with a header and a list, under the minified name the app's code uses):
// the library is not served by any registry, so this small version carries only what the app calls.
package i.a.a.a.f;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import it.gmariotti.cardslib.library.prototypes.LinearListView;
import java.util.ArrayList;
import java.util.List;

public abstract class a_2 extends i.a.a.a.e.a_2 {
    private i.a.a.a.e.d_2 header;
    private List<d_2> rows = new ArrayList<>();

    public a_2(Context context) {
        super(context);
    }

    /** Row layout. */
    public abstract int E();

    /** Builds the header. */
    public abstract i.a.a.a.e.d_2 N();

    /** Builds the list objects. */
    public abstract List<d_2> O();

    /** Binds one row. */
    public abstract View V(int position, d_2 obj, View convertView, ViewGroup parent);

    /** Extra setup after the header and list are built. */
    public abstract void M();

    /** Init: header, then list objects, then setup. */
    public void L() {
        this.header = N();
        List<d_2> list = O();
        this.rows = list != null ? list : new ArrayList<d_2>();
        M();
    }

    @Override
    public View r(ViewGroup parent) {
        LinearLayout box = new LinearLayout(parent.getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        if (this.header != null)
            box.addView(this.header.g(box));
        LinearListView list = new LinearListView(parent.getContext());
        list.setOnItemClickListener(new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(LinearListView listView, View view, int position) {
                d_2 obj = rows.get(position);
                if (obj.c() != null)
                    obj.c().a(listView, view, position, obj);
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
                View view = convertView != null ? convertView : LayoutInflater.from(listParent.getContext()).inflate(E(), listParent, false);
                return V(position, rows.get(position), view, listParent);
            }
        });
        box.addView(list);
        return box;
    }

    /** A list object. */
    public interface d_2 {
        /** Its click listener, or null. */
        e c();
    }

    /** Row click listener. */
    public interface e {
        void a(LinearListView parent, View view, int position, d_2 obj);
    }

    /** Default list object. */
    public static class b_2 implements d_2 {
        private e listener;

        /** The card it belongs to is not needed by this stand-in. */
        public b_2(i.a.a.a.e.a_2 card) {
        }

        public void b(e listener) {
            this.listener = listener;
        }

        @Override
        public e c() {
            return this.listener;
        }
    }
}
