// Stand-in for the cardslib library (base card type, under the minified name the app's code uses): the library is
// not served by any registry, so this small version carries only what the app calls.
package i.a.a.a.e;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class a_2 {
    private final Context context;

    public a_2(Context context) {
        this.context = context;
    }

    public Context q() {
        return this.context;
    }

    /** Builds this card's view for the card view that shows it. */
    public abstract View r(ViewGroup parent);
}
