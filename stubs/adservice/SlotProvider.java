/*
 * Stand-in for the ad service that fills the list's slot rows. The real service can't be had
 * here; this one fills no ad, so every slot stays an empty row.
 */
package adservice;

import android.view.ViewGroup;

public class SlotProvider {
    /** Fills a slot row with an ad; this stand-in has none, so the slot is left empty. */
    public boolean fill(ViewGroup slot, int position) {
        slot.removeAllViews();
        return false;
    }

    /** Asks for new ads on the next fills; this stand-in has none to ask for. */
    public void refresh() {
    }
}
