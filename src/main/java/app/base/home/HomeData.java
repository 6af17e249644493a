package app.base.home;

import java.util.List;

/** The home list's data: its rows. */
public class HomeData {
    /** One row: type "_HEADER", "_GROUP", "_SEARCH" or an item row for any other value. */
    public static class HomeItem {
        public String type;
        public String title;
        public String badgeText;
        public boolean selected;
        public List<String> imageUrls;
    }
}
