// Stand-in for the cardslib library's card view: the library is not served by any registry, so this small version
// carries only what the app calls.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import it.gmariotti.cardslib.library.internal.Card;

public class CardViewNative extends FrameLayout {
    private Card card;

    public CardViewNative(Context context) {
        super(context);
    }

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Card getCard() {
        return this.card;
    }

    /** Shows the card: builds its view into this one. */
    public void setCard(Card card) {
        this.card = card;
        removeAllViews();
        if (card != null)
            addView(card.buildView(this));
    }

    /** Replaces the shown card with a new one and rebuilds. */
    public void replaceCard(Card card) {
        setCard(card);
    }
}
