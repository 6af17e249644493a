// Stand-in for the cardslib library (card header): the library is not served by any registry, so this small version
// carries only what the app calls.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CardHeader {
    private final Context context;
    private final int layoutRes;
    /** The header title; subclasses show it in setupInnerViewElements(..). */
    protected String mTitle;

    public CardHeader(Context context, int layoutRes) {
        this.context = context;
        this.layoutRes = layoutRes;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    /** Binds the inflated header view; subclasses override it. */
    public void setupInnerViewElements(ViewGroup parent, View view) {
    }

    /** Inflates the header layout and lets setupInnerViewElements(..) bind it. */
    public View buildView(ViewGroup parent) {
        View view = LayoutInflater.from(parent != null ? parent.getContext() : this.context).inflate(this.layoutRes, parent, false);
        setupInnerViewElements(parent, view);
        return view;
    }
}
