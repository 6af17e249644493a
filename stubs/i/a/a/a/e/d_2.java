// Stand-in for the cardslib library (card header, under the minified name the app's code uses): the library is not
// served by any registry, so this small version carries only what the app calls.
package i.a.a.a.e;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class d_2 {
    private final Context context;
    private final int layoutRes;
    /** The header title; subclasses show it in m(..). */
    public String f_4;

    public d_2(Context context, int layoutRes) {
        this.context = context;
        this.layoutRes = layoutRes;
    }

    public void h(String title) {
        this.f_4 = title;
    }

    /** Binds the inflated header view; subclasses override it. */
    public void m(ViewGroup parent, View view) {
    }

    /** Inflates the header layout and lets m(..) bind it. */
    public View g(ViewGroup parent) {
        View view = LayoutInflater.from(parent != null ? parent.getContext() : this.context).inflate(this.layoutRes, parent, false);
        m(parent, view);
        return view;
    }
}
