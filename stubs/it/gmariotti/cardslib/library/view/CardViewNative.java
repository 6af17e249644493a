// Stand-in for the cardslib library's card view: the library is not served by any registry, so this small version
// carries only what the app calls.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CardViewNative extends FrameLayout {
    private i.a.a.a.e.a_2 card;

    public CardViewNative(Context context) {
        super(context);
    }

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public i.a.a.a.e.a_2 getCard() {
        return this.card;
    }

    /** Shows the card: builds its view into this one. */
    public void setCard(i.a.a.a.e.a_2 card) {
        this.card = card;
        removeAllViews();
        if (card != null)
            addView(card.r(this));
    }

    /** Replaces the shown card with a new one and rebuilds. */
    public void m(i.a.a.a.e.a_2 card) {
        setCard(card);
    }
}
