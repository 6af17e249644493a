package stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import it.gmariotti.cardslib.library.prototypes.LinearListView;
import it.gmariotti.cardslib.library.view.CardViewNative;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardWithListTest {
    private final List<Object> clicks = new ArrayList<>();

    class Card extends i.a.a.a.f.a_2 {
        Card(Context context) {
            super(context);
        }

        @Override
        public int E() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public i.a.a.a.e.d_2 N() {
            i.a.a.a.e.d_2 header = new i.a.a.a.e.d_2(q(), android.R.layout.simple_list_item_1) {
                @Override
                public void m(ViewGroup parent, View view) {
                    ((TextView) view).setText(f_4);
                }
            };
            header.h("Head");
            return header;
        }

        @Override
        public List<d_2> O() {
            List<d_2> rows = new ArrayList<>();
            for (int n = 0; n < 2; n++) {
                b_2 row = new b_2(this);
                row.b(new e() {
                    @Override
                    public void a(LinearListView parent, View view, int position, d_2 obj) {
                        clicks.add(position);
                        clicks.add(obj);
                        clicks.add(view);
                    }
                });
                rows.add(row);
            }
            return rows;
        }

        @Override
        public View V(int position, d_2 obj, View convertView, ViewGroup parent) {
            ((TextView) convertView).setText("row" + position);
            return convertView;
        }

        @Override
        public void M() {
        }
    }

    @Test
    public void cardShowsHeaderAndRowsAndReportsRowClick() {
        Context context = RuntimeEnvironment.getApplication();
        CardViewNative view = new CardViewNative(context);
        Card card = new Card(context);
        card.L();
        view.setCard(card);
        Card second = new Card(context);
        second.L();
        view.m(second);

        assertEquals(1, view.getChildCount());
        assertSame(second, view.getCard());
        LinearLayout box = (LinearLayout) view.getChildAt(0);
        assertEquals("Head", ((TextView) box.getChildAt(0)).getText().toString());
        LinearListView list = (LinearListView) box.getChildAt(1);
        assertEquals(2, list.getChildCount());
        assertEquals("row1", ((TextView) list.getChildAt(1)).getText().toString());
        list.getChildAt(1).performClick();
        assertEquals(1, clicks.get(0));
        assertSame(list.getChildAt(1), clicks.get(2));
    }
}
