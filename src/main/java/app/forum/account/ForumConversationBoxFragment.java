/*
 * Shows a forum module's conversations as an endlessly scrolling list, fetched page by page in the
 * background. onActivityCreated wires the list, a padding header and a loading footer, then starts
 * the first LoadConversationsTask; scrolling to the end, the refresh item and a successful
 * new-conversation result start further tasks. Each task asks the forum manager for page pageIndex
 * + 1 and, on success, appends to the shared adapter, advances pageIndex and clears hasMore once a
 * short page arrives. Tapping a row stores the conversation in the forum session and passes its id
 * to the host activity.
 */
package app.forum.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.feed.common.AsyncLoadTask;
import app.feed.common.MenuIconTinter;
import app.data.forum.ConversationPage;
import app.data.forum.ForumConversation;
import app.data.forum.ForumService;
import app.net.api.ApiResult;
import app.feed.common.ColorUtils;
import app.util.DateUtils;
import app.feed.common.DimenUtils;
import app.feed.common.ErrorLogger;

import com.appyet.activity.forum.ForumNewConversationActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tally.erp.training.with.gst.R;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class ForumConversationBoxFragment extends Fragment {
	public ApplicationContext appContext = null;
	public TextView emptyView;
	public ListView listView;
	/**
	 * Index of the last page loaded; -1 means none, so the first request asks for page 0. It is
	 * reset to -1 together with hasMore on every refresh.
	 */
	public int pageIndex = -1;
	public int pageSize = 20;
	/**
	 * Cleared once a page returns fewer than pageSize rows; while it is true the footer stays and
	 * scrolling to the end may start another load.
	 */
	public boolean hasMore = true;
	public LoadConversationsTask loadTask = null;
	public boolean loading = false;
	public ConversationAdapter adapter = null;
	/**
	 * Set in onAttach from the host activity; openConversation reports selections through it.
	 */
	public OnConversationSelectedListener listener;
	public View footerView;
	public long moduleId = 0;
	public ForumService forumService = null;

	public interface OnConversationSelectedListener {
		public void onConversationSelected(Long moduleId, String conversationKey);
	}

	/**
	 * Resolves the theme's actionBarSize attribute to pixels, returning -1 if it cannot be
	 * resolved; used to size the list's padding header.
	 */
	public int getActionBarHeight() {
		TypedValue tv = new TypedValue();
		// calculate ActionBar height
		int[] abSzAttr = new int[] { R.attr.actionBarSize };
		TypedArray a = getActivity().obtainStyledAttributes(tv.data, abSzAttr);
		int actionBarSize = a.getDimensionPixelSize(0, -1);
		a.recycle();
		return actionBarSize;
	}

	/**
	 * Fades the progress bar out and lets HideProgressListener set it to GONE when the animation
	 * ends, so it is not hidden abruptly; nothing happens when the view no longer exists.
	 */
	public final void hideProgress() {
		try {
			if (getView() != null) {
				ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
				Animation anim_out = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
				anim_out.setAnimationListener(new HideProgressListener(progressBar));
				progressBar.startAnimation(anim_out);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	public class HideProgressListener implements Animation.AnimationListener {

		public ProgressBar progressBar;

		public HideProgressListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}
	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
	 */
	public class ViewHolder {
		public TextView titleView;
		public TextView authorView;
		public SimpleDraweeView avatarView;
		public TextView shortContentView;
		public TextView timeView;
	}

	/**
	 * The list handed to the constructor becomes the adapter's backing list; later pages are
	 * appended to it with addAll.
	 */
	public class ConversationAdapter extends ArrayAdapter<ForumConversation> {

		public List<ForumConversation> conversations;
		public ApplicationContext appContext;
		public int layoutResId;
		public LayoutInflater inflater;

		public ConversationAdapter(Context context, int textViewResourceId, List<ForumConversation> conversations, int layoutResId) {
			super(context, textViewResourceId, conversations);
			this.appContext = (ApplicationContext) context.getApplicationContext();
			this.conversations = conversations;
			this.layoutResId = layoutResId;
			this.inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Inflates a row only when there is no recycled view, then fills it from the conversation
		 * at this position. Any failure while binding is logged and the row is returned as far as
		 * it was filled.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;

			try {
				if (rowView == null) {
					rowView = inflater.inflate(layoutResId, null, false);

					ViewHolder viewHolder = new ViewHolder();
					viewHolder.authorView = (TextView) rowView.findViewById(R.id.conversationauthor);
					viewHolder.timeView = (TextView) rowView.findViewById(R.id.conversationtime);
					viewHolder.titleView = (TextView) rowView.findViewById(R.id.conversationtitle);
					viewHolder.shortContentView = (TextView) rowView.findViewById(R.id.shortcontent);
					viewHolder.avatarView = (SimpleDraweeView) rowView.findViewById(R.id.usericon);

					rowView.setTag(viewHolder);
				}

				ViewHolder holder = (ViewHolder) rowView.getTag();
				String authorIcon = null;
				String authorName = null;

				ForumConversation conv = conversations.get(position);

				// The author's display data comes from the participants map, keyed by the author
				// value; icon_url is read as a String and username as raw bytes, decoded with the
				// platform default charset.
				if (conv.participants != null) {
					if (conv.participants.containsKey(conv.author)) {
						HashMap author = (HashMap) conv.participants.get(conv.author);
						if (author.containsKey("icon_url")) {
							authorIcon = (String) author.get("icon_url");
						}

						if (author.containsKey("username")) {
							authorName = new String((byte[]) author.get("username"));
						}
					}

					// With an icon URL, Fresco loads it and reuses the row's previous controller;
					// without one a default avatar matching the theme is shown.
					if (authorIcon != null && authorIcon.length() > 0) {
						Uri uri = Uri.parse(authorIcon);
						DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setTapToRetryEnabled(true).setOldController(holder.avatarView.getController()).build();
						holder.avatarView.setController(controller);
					} else if (appContext.themeManager.isDarkTheme()) {
						holder.avatarView.setImageResource(R.drawable.default_avatar_dark);
					} else {
						holder.avatarView.setImageResource(R.drawable.default_avatar_light);
					}
				}

				// Falls back to the author value itself when no username was found, including when
				// participants is null.
				if (authorName == null) {
					authorName = conv.author;
				}
				holder.authorView.setText(authorName);

				Date date = conv.time;
				if (date != null) {
					holder.timeView.setVisibility(View.VISIBLE);
					// Today's conversations show only a time and older ones only a date, both in
					// the device's default time zone; a missing time leaves the field blank but
					// visible.
					if (DateUtils.isSameDay(date, new Date())) {
						holder.timeView.setText(DateUtils.formatTime(appContext, date, TimeZone.getDefault()));
					} else {
						holder.timeView.setText(DateUtils.formatDate(appContext, date, TimeZone.getDefault()));
					}
				} else {
					holder.timeView.setVisibility(View.VISIBLE);
					holder.timeView.setText("");
				}

				if (appContext.themeManager.isDarkTheme()) {
					holder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
					holder.timeView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
					holder.authorView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
					holder.shortContentView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
				} else {
					holder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
					holder.timeView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
					holder.authorView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
					holder.shortContentView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
				}

				// Empty or missing titles collapse the title view rather than leaving a blank
				// line.
				if (conv.title != null && conv.title.length() > 0) {
					holder.titleView.setVisibility(View.VISIBLE);
					holder.titleView.setText(conv.title);
				} else {
					holder.titleView.setVisibility(View.GONE);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}

			return rowView;
		}
	}

	/**
	 * Relies on appContext from onCreate and the view from onCreateView; the module id read here
	 * from "ARG_MODULE_ID" selects the forum service used by the new-conversation menu item.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		View view = getView();

		try {
			ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);

			// Get creation arguments
			moduleId = getArguments().getLong("ARG_MODULE_ID");

			// get Forum Service
			forumService = appContext.forumManager.getForumService(moduleId);

			// Get empty view
			emptyView = (TextView) view.findViewById(R.id.empty);
			emptyView.setVisibility(View.GONE);
			if (appContext.themeManager.isDarkTheme()) {
				emptyView.setTextColor(getResources().getColor(R.color.main_text_dark));
			} else {
				emptyView.setTextColor(getResources().getColor(R.color.main_text_light));
			}

			// Get list view
			listView = (ListView) view.findViewById(R.id.list);
			listView.setVisibility(View.GONE);

			// add a header as tall as the action bar so that it does not
			// hide the first entries of the list

			View paddingHeader = new View(getActivity());
			// The header is the action bar height plus 2dp, so the first row is not covered by an
			// action bar drawn over the list. Because it occupies list position 0, every row
			// position is one higher than its adapter index.
			paddingHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getActionBarHeight() + DimenUtils.dpToPx(appContext, 2.0F)));
			paddingHeader.setMinimumHeight(getActionBarHeight());
			paddingHeader.setClickable(true);

			listView.addHeaderView(paddingHeader);

			// Show conversations on list view item click
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					openConversation(position);
				}
			});

			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					if (hasMore) {
						// Fires when the last visible position is the last one, counting header
						// and footer: with the header, 20 rows and the footer the total is 22, so
						// first visible 14 plus 8 visible triggers. A new page starts only when a
						// task already exists and has finished.
						if (visibleItemCount > 0 && totalItemCount > 0 && (firstVisibleItem + visibleItemCount == totalItemCount)) {
							if (!loading) {
								// Start loading next page
								if (loadTask != null) {
									if (loadTask.getStatus() == AsyncLoadTask.TaskStatus.FINISHED) {
										loadTask = new LoadConversationsTask();
										loadTask.execute();
									}
								}
							}
						}
					}
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}
			});

			// The footer is added as non-selectable and only while more pages are expected; the
			// load task removes it once hasMore turns false.
			if (hasMore) {
				footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_loading, listView, false);
				listView.addFooterView(footerView, null, false);
			}

			// reuse the results of a finished load, or start the first one
			if (loadTask != null) {
				// When an earlier task has already finished, the existing adapter is reattached
				// and the list or the empty view is shown by its count; a task still running is
				// left to update the views when it completes, and with no task the first page load
				// starts.
				if (loadTask.getStatus() == AsyncLoadTask.TaskStatus.FINISHED) {
					if (adapter != null) {
						if (adapter.getCount() > 0) {
							listView.setAdapter(adapter);
							listView.setVisibility(View.VISIBLE);
							emptyView.setVisibility(View.GONE);
						} else {
							listView.setAdapter(adapter);
							listView.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
						}
					} else {
						listView.setAdapter(adapter);
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				}
			} else {
				loadTask = new LoadConversationsTask();
				loadTask.execute();
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 8 is the new conversation request, 1 means a conversation was created
		if (requestCode == 8) {
			if (resultCode == 1) {
				// Refresh list
				if (adapter != null) {
					adapter.clear();
					adapter.notifyDataSetChanged();
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);

				}

				// Resetting pageIndex to -1 and hasMore to true makes the next task fetch page 0
				// again into the cleared adapter.
				pageIndex = -1;
				hasMore = true;
				loadTask = new LoadConversationsTask();
				loadTask.execute();

			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception.
		try {
			// A host that does not implement the interface fails here, with its name in the
			// message, rather than later in openConversation.
			listener = (OnConversationSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnConversationSelectedListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.forum_conversationbox_option_menu, menu);

		try {
			MenuItem menuitem_refresh = menu.findItem(R.id.menu_refresh);
			MenuItem menuitem_newConversation = menu.findItem(R.id.menu_new_conversation);

			// Icons are tinted white when the configured action bar background parses to white,
			// and grey600 otherwise.
			if (ColorUtils.parseColor(appContext.themeManager.getThemeConfig().ActionBarBgColor) == Color.WHITE) {
				menuitem_refresh.setIcon(R.drawable.refresh);
				MenuIconTinter.tint(appContext, menuitem_refresh, R.color.white);
				menuitem_newConversation.setIcon(R.drawable.pencil_outline);
				MenuIconTinter.tint(appContext, menuitem_newConversation, R.color.white);
			} else {
				menuitem_refresh.setIcon(R.drawable.refresh);
				MenuIconTinter.tint(appContext, menuitem_refresh, R.color.grey600);
				menuitem_newConversation.setIcon(R.drawable.pencil_outline);
				MenuIconTinter.tint(appContext, menuitem_newConversation, R.color.grey600);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.forum_conversation_box, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// Refresh is ignored while a load is still running, so an in-flight page cannot be
			// appended after the reset.
			if (loadTask == null || loadTask.getStatus() == AsyncLoadTask.TaskStatus.FINISHED) {
				if (adapter != null) {
					adapter.clear();
					adapter.notifyDataSetChanged();
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
				}

				pageIndex = -1;
				hasMore = true;
				loadTask = new LoadConversationsTask();
				loadTask.execute();
			}
			break;
		case R.id.menu_new_conversation:
			// Signed-in users open the composer with request code 8, which onActivityResult
			// checks; others are sent to the sign-in screen, which is started without a request
			// code and returns no result here.
			if (forumService.isSignedIn()) {
				// Show create conversation screen
				Intent intent = new Intent(appContext, ForumNewConversationActivity.class);
				intent.putExtra("ARG_MODULE_ID", moduleId);
				getActivity().startActivityForResult(intent, 8);
			} else {
				// Load forum sign in screen
				Intent intent = new Intent(appContext, ForumSignInActivity.class);
				intent.putExtra("ARG_MODULE_ID", moduleId);
				appContext.startActivity(intent);
			}

			break;
		}

		// Both handled items still fall through to the superclass result rather than returning
		// true.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItemRefresh = menu.findItem(R.id.menu_refresh);
		// The refresh item is enabled on every menu preparation.
		menuItemRefresh.setEnabled(true);

		super.onPrepareOptionsMenu(menu);

	}

	@Override
	public void onResume() {
		super.onResume();

		setMenuVisibility(true);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	public final void openConversation(int position) {
		// minus one for the padding header of the list
		ForumConversation conversation = adapter.getItem(position - 1);
		// The whole conversation object goes into the shared forum session, while the listener
		// receives only the module id and conversation id.
		appContext.forumSession.selectedConversation = conversation;
		listener.onConversationSelected(moduleId, conversation.conversationId);
	}

	/**
	 * Loads one page in the background; pageIndex only advances on success, so a failed page is
	 * requested again with the same index next time.
	 */
	public class LoadConversationsTask extends AsyncLoadTask<Void, Void, ApiResult<ConversationPage>> {

		@Override
		public void onPreExecute() {
			emptyView.setVisibility(View.GONE);
			showProgress();
		}

		@Override
		public ApiResult<ConversationPage> doInBackground(Void... params) {
			try {
				// A thrown exception is logged and turned into a null result, which onPostExecute
				// treats as an error.
				return appContext.forumManager.getConversations(moduleId, pageIndex + 1, pageSize);

			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}

			return null;
		}

		@Override
		public void onProgressUpdate(Void... values) {

		}

		@Override
		public void onPostExecute(ApiResult<ConversationPage> result) {
			// Results arriving after the fragment has been detached are dropped.
			if (!isAdded())
				return;

			// The size check accepts any non-null list, so an empty page still counts as success
			// and ends paging.
			if (result != null && result.success == true && result.data != null && result.data.conversations != null && result.data.conversations.size() >= 0) {
				pageIndex++;
				// The first successful page creates the adapter around that page's list, picking
				// the dark or light card layout from the theme at that moment.
				if (adapter == null) {
					if (appContext.themeManager.isDarkTheme()) {
						adapter = new ConversationAdapter(appContext, R.layout.forum_conversation_box, result.data.conversations, R.layout.forum_conversation_box_card_dark);
					} else {
						adapter = new ConversationAdapter(appContext, R.layout.forum_conversation_box, result.data.conversations, R.layout.forum_conversation_box_card_light);
					}
					listView.setAdapter(adapter);
				} else {
					adapter.addAll(result.data.conversations);

					if (listView.getAdapter() == null) {
						listView.setAdapter(adapter);
					}
				}

				// Example: pages of 20, 20 and 7 rows load three times; the 7-row page is shorter
				// than pageSize, so hasMore turns false and the footer is removed.
				if (result.data.conversations.size() < pageSize) {
					hasMore = false;
				}

				if (!hasMore) {
					listView.removeFooterView(footerView);
				}

				if (adapter == null || adapter.getCount() == 0) {
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				}

				// After the first page, including after a refresh, the list is scrolled to the
				// first row below the header.
				if (pageIndex == 0) {
					// Scroll to top
					listView.setSelectionAfterHeaderView();
				}

				loading = false;

				hideProgress();
			} else {
				// On failure the list is hidden and the empty view shown, with the server's error
				// message in a toast, or a standard message when it has none.
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);

				// error
				String error = null;
				if (result != null && result.errorMessage != null && result.errorMessage.length() > 0) {
					error = result.errorMessage;
				} else {
					error = getString(R.string.standard_error_message);
				}
				Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
			}

			hideProgress();
		}

	}

	/**
	 * Shows the progress bar immediately; if the view is not available the error is only logged.
	 */
	public final void showProgress() {
		try {
			ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

}
