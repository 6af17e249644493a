// Stand-in for the cardslib library (base card type): the library is not served by any registry, so this small
// version carries only what the app calls.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class Card {
    private final Context context;

    public Card(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return this.context;
    }

    /** Builds this card's view for the card view that shows it. */
    public abstract View buildView(ViewGroup parent);
}
