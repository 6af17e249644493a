package app.forum.account;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/** The forum's browse screen that ForumBrowseRootFragment holds; it is given the forum module's "ModuleId". */
public class ForumBrowseFragment extends Fragment {
    public long moduleId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        moduleId = getArguments().getLong("ModuleId");
    }
}
