package app.feed.list;

import androidx.fragment.app.Fragment;

/** A parent that nests a list in its own screen; a list inside it hides the search title. */
public class NestedHostFragment extends Fragment {
}
