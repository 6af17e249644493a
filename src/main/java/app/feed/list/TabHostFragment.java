package app.feed.list;

import androidx.fragment.app.Fragment;

/** A parent that shows lists in tabs; a list inside it leaves the toolbar and title to it. */
public class TabHostFragment extends Fragment {
}
