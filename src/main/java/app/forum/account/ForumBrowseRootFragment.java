/*
 * Hosts a single child browse fragment for one forum module. onCreateView reads the module id from
 * the "ModuleId" argument, and onActivityCreated then posts a task that adds a ForumBrowseFragment
 * carrying that id into the root frame through the child fragment manager, unless one with the
 * same tag is already there. onResume makes the menu visible and registers this fragment with the
 * host MainActivity through a FragmentCallback.
 */
package app.forum.account;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.callback.FragmentCallback;
import app.feed.common.ErrorLogger;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.tally.erp.training.with.gst.R;

public class ForumBrowseRootFragment extends Fragment {
	public ApplicationContext appContext = null;
	public long moduleId = 0;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			// Load initial fragment
			Handler handler = new Handler();
			// The child is added from a zero-delay post rather than inline, so the transaction
			// runs after the current lifecycle callback returns; by then the fragment may have
			// been removed, which is why the task first checks isAdded.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (!ForumBrowseRootFragment.this.isAdded()) {
						return;
					}

					// The tag lookup keeps the frame to one ForumBrowseFragment when the child
					// manager already holds one under this tag.
					if (getChildFragmentManager().findFragmentByTag("ForumBrowseFragment") == null) {
						ForumBrowseFragment fragment = new ForumBrowseFragment();
						Bundle bundle = new Bundle();
						bundle.putLong("ModuleId", moduleId);
						fragment.setArguments(bundle);
						fragment.setRetainInstance(true);
						FragmentTransaction ft = getChildFragmentManager().beginTransaction();
						ft.replace(R.id.forum_browse_root_frame, fragment, "ForumBrowseFragment");
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
						ft.commit();
					}
				}
			}, 0L);

		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// onCreateView runs before onActivityCreated, so moduleId is set by the time the posted
		// task copies it into the child's arguments.
		moduleId = getArguments().getLong("ModuleId");

		return inflater.inflate(R.layout.forum_browse_root, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			this.setMenuVisibility(true);
			MainActivity activity = (MainActivity) getActivity();
			// The cast requires the host to be MainActivity; any failure while registering the
			// callback is only logged.
			activity.setFragmentCallback(new FragmentCallback(activity, this));
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
