/*
 * Shows a paged, refreshable list of feed items for one source picked from the fragment arguments:
 * a module, feed group, feed query, search, downloads, media, all items, or a remote feed parsed
 * for preview. It also runs the per-item actions. RefreshTask does full loads: it rebuilds the
 * module and feed lookup tables and fetches the first page. LoadFeedItemsTask appends 50 items
 * each time endless scrolling asks for more, and UpdateItemsTask re-reads the shown items when the
 * fragment resumes after a pause. updateLayoutManager turns the module's layout name into an item
 * layout, a span count and an adapter, while insertSpacers threads null placeholders through the
 * item list. The star, read, played, delete and mark-all tasks share pendingLoads with
 * beginDelayedRefresh and resetRefreshFlags, and a one-second runnable started in onResume keeps
 * the download and playback state of visible rows current.
 */
package app.feed.list;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SearchRecentSuggestionsProvider;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.SearchRecentSuggestions;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.feed.common.AsyncLoadTask;
import app.feed.common.DimenUtils;
import app.feed.common.MenuIconTinter;
import app.feed.util.ModuleNameFormatter;
import app.feed.core.AppTypes;
import app.feed.config.ConfigHelper;
import app.feed.dialog.HostActionListener;
import app.feed.dialog.MenuBottomSheetDialog;
import app.feed.list.adapter.FeedItemAdapter;
import app.feed.model.FeedGroupData;
import app.feed.parser.AtomFeedParser;
import app.feed.parser.ParseResult;
import app.feed.parser.RdfFeedParser;
import app.feed.parser.RssFeedParser;
import app.feed.receiver.IntentListener;
import app.feed.receiver.IntentListenerReceiver;
import app.feed.common.ColorUtils;
import app.feed.common.ErrorLogger;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.fragment.app.FragmentTransaction;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.data.Feed;
import com.appyet.data.FeedItem;
import com.appyet.data.Module;
import com.appyet.exoplayer.DownloadTracker;
import com.appyet.exoplayer.ExoDownLoadManger;
import com.appyet.metadata.MetadataModule;
import com.appyet.metadata.MetadataModuleFeed;
import com.appyet.metadata.MetadataModuleFeedSql;
import com.appyet.view.BottomSheetBehaviorEx;
import com.appyet.view.MultiSwipeRefreshLayout;
import com.appyet.view.observablescrollview.ObservableRecyclerView;
import com.appyet.view.observablescrollview.ObservableScrollViewCallbacks;
import com.appyet.view.observablescrollview.ScrollState;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.tally.erp.training.with.gst.R;

import app.sheet.menu.view.BottomSheetMenuView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The activity must be a MainActivity that implements FeedListHost. onAttach casts it to the host
 * interface and onCreate casts it to MainActivity, and most methods then reach the toolbar, bottom
 * bar, slots and unread counts through it.
 */
public class FeedArticleListFragment extends Fragment implements IntentListener,
        SearchView.OnQueryTextListener, SearchView.OnSuggestionListener, SearchView.OnCloseListener, SwipeRefreshLayout.OnRefreshListener, ObservableScrollViewCallbacks, HostActionListener,
        LayoutPickerDialogFragment.OnLayoutSelectedListener {
    /**
     * Bundle keys used by onSaveInstanceState. The two pause flags are only written there and read
     * back in onActivityCreated. The list-state key feeds savedListState through
     * onViewStateRestored.
     */
    private static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
    private static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
    private static final String LIST_STATE_KEY = "LIST_STATE_KEY";

    /**
     * Filled only for the Search display type, from the SearchTerm argument. updateTitle gives it
     * first claim on the toolbar title, and the search queries in every load task use it.
     */
    public String searchTerm;
    public int itemWidth;
    public int sideMargin;
    public int spacing;
    public ObservableRecyclerView recyclerView;
    public EndlessScrollListener endlessScrollListener;
    public FeedItemAdapter feedAdapter;
    public ApplicationContext appContext;
    public SearchView searchView;
    public TextView appBarSearch;
    public TextView emptyView;
    public MultiSwipeRefreshLayout swipeRefresh;
    public FeedListHost listHost;
    /**
     * Read with Bundle.getLong whenever a DisplayType argument exists, so a missing ModuleId key
     * yields 0 rather than null. It stays null only for the argument-less all-items list, which
     * hides the layout menu entry.
     */
    public Long moduleId = null;
    public MenuItem searchMenuItem = null;
    public AppBarLayout appBarLayout;
    public TabLayout tabLayout;
    public RelativeLayout tabFrame;
    public MainActivity mainActivity;
    public boolean pauseOnScroll = false;
    public boolean pauseOnFling = true;
    /**
     * beginDelayedRefresh increments this, and resetRefreshFlags sets it back to 0 instead of
     * decrementing it. With two tasks running, the first one to finish clears the count for both.
     */
    public int pendingLoads = 0;
    /**
     * Set to the full-load size in RefreshTask, placeholders and header excluded. After a page
     * append it is set to the adapter's whole item count.
     */
    public int loadedCount = 0;
    /**
     * Holds -1 until onActivityCreated records the real value. onResume compares it with the
     * current configuration to catch a rotation that onConfigurationChanged did not record, and
     * getHeaderOffset uses it to pick landscape or portrait sizes.
     */
    public int orientation = -1;
    /**
     * Only one page load runs at a time. onLoadMore starts a new LoadFeedItemsTask only when this
     * is null, still pending or finished.
     */
    public LoadFeedItemsTask loadTask = null;
    public boolean hideTabStrip = true;
    /**
     * Set by onConfigurationChanged to the first fully visible item. scrollToLastItem consumes it
     * and always clears it, so the scroll is attempted once.
     */
    public Long lastVisibleItemId;
    /**
     * Layout-manager state captured on pause, on save, on rotation and in onResume. The next
     * GridLayoutManager built in updateLayoutManager restores it and then nulls it, so it is
     * applied once.
     */
    public Parcelable savedListState;
    /**
     * Set only for the Preview display type. RefreshTask uses previewLink as the URL to parse,
     * previewTitle as the feed title and the first image as the feed image.
     */
    public List<String> previewImages;
    public String previewLink;
    public String previewTitle;
    /**
     * Reset to 0 by every full refresh. LoadFeedItemsTask increments it before querying, so the
     * first appended page uses index 1 and offset pageSize.
     */
    public int pageIndex = 0;
    /**
     * Size of the first full load and the base offset for paging. For example, when a refresh
     * starts with 137 entries in the adapter, it fetches 137 items and the next page starts at
     * offset 137, then 187.
     */
    public long pageSize;
    public IntentListenerReceiver refreshReceiver;
    public RefreshTask refreshTask;
    public UpdateItemsTask updateTask;
    /**
     * When true, LoadFeedItemsTask skips its query. It is set once a page comes back empty or with
     * fewer than 50 real items, and cleared by onCreate and RefreshTask.
     */
    public boolean endOfList = true;
    public AppTypes.DisplayType sourceType;
    public com.appyet.data.Module module;

    /**
     * Rebuilt by RefreshTask on its worker thread and handed to every new FeedItemAdapter.
     * feedsById is also published as the shared feedCache.feedsById.
     */
    public Hashtable<Long, Feed> feedsById;
    public Hashtable<Long, Module> modulesById;
    /**
     * onRefresh uses this handler only to stop the swipe spinner one second after a pull.
     */
    public final Handler handler = new Handler();
    /**
     * Set in onPause. onResume then runs one loadUpdates and clears it, and onActivityCreated also
     * clears it.
     */
    public boolean paused = false;
    /**
     * onResume posts the first refreshRunnable tick here, and onPause removes every message queued
     * on it.
     */
    public Handler uiHandler = new Handler();

    /**
     * Runs one refreshVisibleRows pass. That method reposts this runnable on the fragment view
     * each second while the view exists.
     */
    public final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshVisibleRows();
        }
    };

    public static final Uri PLACEHOLDER_URI = Uri.parse("assets://html/pixel.webp");

    /**
     * onResume registers this callback on the activity's bottom_sheet_frame and onPause removes
     * it. A reload requested while a refresh is running is dropped by loadFeedItems.
     */
    public BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            try {
                // Hiding or collapsing the sheet reloads the list.
                if( newState == BottomSheetBehavior.STATE_HIDDEN) {
                    loadFeedItems();
                }
                else if( newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    loadFeedItems();
                }
            }
            catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
        }
    };

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

    }

    @Override
    public void onDownMotionEvent() {
    }

    /**
     * An upward scroll hides the bottom bar and media controls, and a downward scroll shows them.
     * Checking visibility first means a repeated gesture in the same direction does nothing.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        if (scrollState == ScrollState.UP) {
            if (mainActivity.isBottomBarVisible()) {
                mainActivity.hideBottomBar(null);
                appContext.mediaManager.hideControls();
            }
        } else if (scrollState == ScrollState.DOWN) {
            if (!mainActivity.isBottomBarVisible()) {
                mainActivity.showBottomBar(null);
                appContext.mediaManager.showControls();
            }
        }
    }

    /**
     * Only turns the spinner off when it is on. resetRefreshFlags calls it with a 500 ms delay.
     */
    private void stopRefreshing() {
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * The item is read at this position in the task's onPreExecute, not here. If the adapter
     * changes before the task starts, a different row can be toggled.
     */
    public final void toggleStarAt(int position) {
        try {
            new StarToggleTask(position).execute();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * A tap opens the detail view for the tapped position through the host.
     */
    private void onItemClick(RecyclerView parent, int position, View view) {
        openItemDetail(position);
    }

    /**
     * A long press opens the bottom-sheet item menu. Returning true consumes the event, so no tap
     * follows.
     */
    private boolean onItemLongClick(RecyclerView parent, int position, View view) {
        showItemMenu(position);
        return true;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        // Copies the suggestion text into the query and submits it, which runs onQueryTextSubmit
        // just like a typed search.
        searchView.setQuery(this.getSuggestionText(position), true);
        return true;
    }

    @Override
    public boolean onSuggestionSelect(int position) {

        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Saves the query as a recent suggestion, then replaces the content frame with a new Search
     * instance of this fragment. Adding it to the back stack makes back return to this list.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        // The authority must match the recent-suggestions provider, one line per saved query.
        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this.getActivity(),
                this.getActivity().getPackageName() + ".suggestion.provider", SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
        suggestions.saveRecentQuery(query, null);

        FragmentTransaction ft = this.getActivity().getSupportFragmentManager().beginTransaction();
        Fragment newFragment = new FeedArticleListFragment();
        Bundle args = new Bundle();
        // onActivityCreated maps the "Search" type string to DisplayType.Search and then reads
        // SearchTerm from these arguments.
        args.putString("DisplayType", "Search");
        // The all-items list has no module; the results then read ModuleId as 0.
        if (moduleId != null) {
            args.putLong("ModuleId", moduleId);
        }
        args.putString("SearchTerm", query);
        args.putBoolean("HideTabStrip", true);
        newFragment.setArguments(args);
        // A retained instance keeps its adapter across activity recreation, so onActivityCreated
        // can reattach the adapter instead of reloading.
        newFragment.setRetainInstance(true);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.replace(R.id.main_content_frame, newFragment, "ContentFrameFragment");
        ft.addToBackStack(null);
        ft.commit();


        // Collapses the expanded search action so the old list does not keep the search field open
        // behind the new results.
        if (null != this.searchMenuItem) {
            if (this.searchMenuItem.isActionViewExpanded()) this.searchMenuItem.collapseActionView();
        }


        return true;
    }

    @Override
    public void onHostAction() {
        mainActivity.handleHostAction();
    }

    @Override
    public boolean onClose() {
        return false;
    }

    @Override
    public boolean k() {
        return false;
    }

    /**
     * Reads the standard suggest_text_1 column from the suggestion cursor at the clicked position.
     * The cursor comes from the adapter set up by setSearchableInfo.
     */
    public final String getSuggestionText(int position) {
        Cursor cursor = (Cursor) this.searchView.getSuggestionsAdapter().getItem(position);
        return cursor.getString(cursor.getColumnIndex("suggest_text_1"));
    }

    /**
     * The item is flagged deleted in memory before the background write, so a repeated request for
     * an already-deleted item starts no second task.
     */
    public void deleteItemAt(int position) {
        FeedItem feedItem = this.getItemAt(position);
        if (feedItem == null)
           return;

        if (!feedItem.getIsDeleted()) {
            feedItem.setIsDeleted(true);
            new DeleteItemTask(feedItem, true).execute();
        }
    }

    /**
     * The lookup and module opening run in ModuleLookupTask, away from the UI thread.
     */
    public final void gotoChannelAt(int position) {
        new ModuleLookupTask(position).execute();
    }

    /**
     * Runs the toggle in a background task; its onPostExecute refreshes the row and the unread
     * counts.
     */
    public final void toggleReadAt(int position) {
        try {
            new ReadToggleTask(position).execute();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * The played state is derived from the enclosure position and duration in PlayedToggleTask.
     */
    public final void markPlayedAt(int position) {
        try {
            new PlayedToggleTask(position).execute();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Any activity that does not implement FeedListHost fails here with a message naming
            // the context.
            listHost = (FeedListHost) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement FeedListHost");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both casts assume the app's own ApplicationContext and MainActivity classes, and the
        // rest of the fragment uses these fields without further checks.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
        mainActivity = (MainActivity) this.getActivity();
        // Starts paging from scratch. The first RefreshTask sets these values again before it
        // queries.
        this.pageIndex = 0;
        this.endOfList = false;
        this.lastVisibleItemId = null;


        setHasOptionsMenu(true);

        // load settings
        appContext.settings.load();

        // Converts 150 dp on tablets or 130 dp otherwise into pixels. With density 2.0, for
        // example, 130 dp becomes 260 px.
        itemWidth = (int) TypedValue.
                applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        appContext.getResources().getBoolean(R.bool.is_tablet) ? 150 : 130,
                        appContext.getResources().getDisplayMetrics());
        // sideMargin is 0 dp, so the column-width thresholds in updateLayoutManager and
        // insertSpacers reduce to 660 and 980 dp.
        sideMargin = DimenUtils.dpToPx(appContext, 0);
        spacing = DimenUtils.dpToPx(appContext, 2);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without a parent, so the layout's root layout parameters are not resolved
        // against the container.
        return inflater.inflate(R.layout.feeditem, null);
    }

    /**
     * Binds the search view to the activity's searchable configuration so suggestions come from
     * the recent-suggestions provider, and routes query, close and suggestion events back to this
     * fragment.
     */
    public final void initSearchView() {
        searchView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        searchView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
        searchView.setIconifiedByDefault(true);
        searchView.setQueryHint(getString(R.string.search));

        SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
        // Without a SearchManager the view still works, but it has no searchable configuration and
        // so shows no suggestions.
        if (searchManager != null) {
            SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
            searchView.setSearchableInfo(searchableInfo);
        }

        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        searchView.setOnSuggestionListener(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        try {
            // This menu is built from an AdapterContextMenuInfo. The position goes through
            // toAdapterPosition, which returns it unchanged.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            int adapterPosition = this.toAdapterPosition(info.position);
            FeedItem feedItem = this.getItemAt(adapterPosition);

            if (feedItem == null)
                return;

            if (feedItem.getTitle() != null)
                menu.setHeaderTitle(feedItem.getTitle());

            // Metadata is looked up by the item's feed id in the table RefreshTask fills. A
            // missing entry means no restriction.
            MetadataModuleFeed metadataModuleFeed = appContext.feedCache.metadataFeedsById.get(feedItem.getFeed().getFeedId());

            MenuInflater inflater = this.getActivity().getMenuInflater();
            inflater.inflate(R.menu.feeditem_context_menu, menu);

            // The delete entry is hidden only when the feed's metadata forbids deletion. Items of
            // feeds without metadata keep it.
            MenuItem menuItemDelete = menu.findItem(R.id.feeditem_context_menu_delete);
            if (metadataModuleFeed != null) {
                menuItemDelete.setVisible(metadataModuleFeed.IsAllowDelete);
            } else {
                menuItemDelete.setVisible(true);
            }

        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Each handled entry returns true. An exception falls back to the superclass result after
        // logging.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        try {
            int adapterPosition = this.toAdapterPosition(info.position);
            if (item.getItemId() == R.id.feeditem_context_menu_toggle_star) {
                toggleStarAt(adapterPosition);
                return true;
            }
            else if (item.getItemId() == R.id.feeditem_context_menu_toggle_read) {
                toggleReadAt(adapterPosition);
                return true;
            } else if (item.getItemId() == R.id.feeditem_context_menu_toggle_played) {
                markPlayedAt(adapterPosition);
                return true;
            } else if (item.getItemId() == R.id.feeditem_context_menu_delete) {
                deleteItemAt(adapterPosition);
                return true;
            } else {
                return super.onContextItemSelected(item);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater ) {

        // The menu resource is inflated before any lookup, so menu_search exists when findItem
        // runs.
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.feeditem_option_menu, menu);
        try {
            this.searchMenuItem = menu.findItem(R.id.menu_search);
            // Search mode 1 uses this menu action, while mode 2 uses the app-bar search view set up in
            // onResume.
            if (appContext.moduleHelper.getSearchMode() == 1)
                this.searchMenuItem.setVisible(true);
            // The action view of the search item is the SearchView this fragment configures and
            // later expands from the app-bar search text.
            this.searchView = (SearchView) this.searchMenuItem.getActionView();

            this.initSearchView();



            // A white action-bar background selects white tinting for the magnifier icon. Any
            // other background selects grey600.
            if (ColorUtils.parseColor(appContext.themeManager.getThemeConfig().ActionBarBgColor) == Color.WHITE) {
                searchMenuItem.setIcon(R.drawable.magnify);
                MenuIconTinter.tint(appContext, searchMenuItem, R.color.white);
            } else {
                searchMenuItem.setIcon(R.drawable.magnify);
                MenuIconTinter.tint(appContext, searchMenuItem, R.color.grey600);
            }


        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Runs before each display of the options menu, so visibility follows the current settings and
     * the metadata flags.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        MenuItem menuItemShowRead = menu.findItem(R.id.menu_show_read);
        MenuItem menuItemHideRead = menu.findItem(R.id.menu_hide_read);
        MenuItem menuItemUnsubscribe = menu.findItem(R.id.menu_unsubscribe);
        MenuItem menuItemSearch = menu.findItem(R.id.menu_search);
        MenuItem menuItemMarkAllRead = menu.findItem(R.id.menu_mark_all_read);
        MenuItem menuItemDeleteAll = menu.findItem(R.id.menu_delete_all);
        MenuItem menuItemDeleteAllRead = menu.findItem(R.id.menu_deleteallread);
        MenuItem menuItemSortBy = menu.findItem(R.id.menu_sortby);
        MenuItem menuItemLayout = menu.findItem(R.id.menu_layout);

        // Preview lists show a remote feed that is not stored, so every entry that would act on
        // stored items is hidden.
        if (sourceType == AppTypes.DisplayType.Preview) {
            menuItemShowRead.setVisible(false);
            menuItemHideRead.setVisible(false);
            menuItemSearch.setVisible(false);
            menuItemMarkAllRead.setVisible(false);
            menuItemDeleteAll.setVisible(false);
            menuItemDeleteAllRead.setVisible(false);
            menuItemSortBy.setVisible(false);
            menuItemUnsubscribe.setVisible(false);
        } else {
            menuItemShowRead.setEnabled(true);
            menuItemHideRead.setEnabled(true);

            // show hide read
            if (appContext.settings.isHideRead()) {
                // Only the action that reverses the current hide-read setting is shown.
                menuItemShowRead.setVisible(true);
                menuItemHideRead.setVisible(false);
            } else {
                menuItemShowRead.setVisible(false);
                menuItemHideRead.setVisible(true);
            }
            // The metadata flag overrides the choice above and hides both entries.
            if (!appContext.metadata.MetadataSetting.IsAllowHideRead) {
                menuItemShowRead.setVisible(false);
                menuItemHideRead.setVisible(false);
            }
            // delete
            if (!appContext.metadata.MetadataSetting.IsAllowDelete) {
                menuItemDeleteAll.setVisible(false);
                menuItemDeleteAllRead.setVisible(false);
            }


            // Unsubscribe is hidden in this branch as well as in the preview branch.
            menuItemUnsubscribe.setVisible(false);

            // The layout picker needs a module to store the layout on, so the all-items list,
            // where moduleId is null, hides it.
            menuItemLayout.setVisible(moduleId != null);
            // layout
            if( !appContext.metadata.MetadataSetting.IsAllowSwitchLayout) {
                menuItemLayout.setVisible(false);
            }

        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)   {
        // Every case breaks to the shared return, so each handled item also reaches the superclass
        // method.
        switch (item.getItemId()) {

            case R.id.menu_show_read:
                appContext.settings.setHideRead(false);
                loadFeedItems();
                break;
            case R.id.menu_hide_read:
                appContext.settings.setHideRead(true);
                loadFeedItems();
                break;
            case R.id.menu_delete_all:
                showDeleteDialog(false);
                break;
            case R.id.menu_unsubscribe:
                showUnsubscribeDialog();
                break;
            case R.id.menu_deleteallread:
                showDeleteDialog(true);
                break;
            case R.id.menu_sortby:
                showSortDialog();
                break;
            case R.id.menu_layout:
                showLayoutPickerDialog();
                break;
            case R.id.menu_search: {
                // Starts the activity's own search flow, which uses the searchable configuration
                // bound in initSearchView.
                this.getActivity().onSearchRequested();

            }
            break;
            case R.id.menu_mark_all_read:
                markAllRead();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public final void showLayoutPickerDialog() {
        // The dialog gets this module and calls onLayoutSelected on this fragment through
        // layoutListener when a layout is chosen.
        final LayoutPickerDialogFragment dialog = LayoutPickerDialogFragment.newInstance();
        dialog.moduleId = this.moduleId;
        dialog.module = this.module;
        dialog.layoutListener = this;

        dialog.show(this.getActivity().getSupportFragmentManager(), "layoutPickerFragment");
        dialog.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });
    }

    /**
     * onlyRead true limits the bulk delete to read items. Both choices skip starred items and
     * feeds whose metadata forbids deletion.
     */
    public void showDeleteDialog(final boolean onlyRead) {
        try {
            SweetAlertDialog pDialog = new SweetAlertDialog(this.getActivity(), SweetAlertDialog.WARNING_TYPE);
            pDialog.setContentText(getResources().getString(R.string.confirm_message));
            pDialog.setConfirmText(getResources().getString(R.string.yes).toUpperCase());
            pDialog.setCancelText(getResources().getString(R.string.cancel).toUpperCase());

            pDialog.setCancelable(true);
            pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog dialog) {
                    // A null list makes DeleteAllTask collect the items in the background, and
                    // notifyUser true produces the count snackbar with undo.
                    new DeleteAllTask(null, true, onlyRead).execute();
                    dialog.dismiss();
                }
            });
            pDialog.setCancelButton(getResources().getString(R.string.cancel), new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                }
            });
            pDialog.show();

        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this fragment as the activity's active content fragment each time it resumes.
        mainActivity.setActiveFragment(this);

        if (feedAdapter != null) {
            // The adapter is told whether the fragment is in the foreground. onPause sets it back
            // to false.
            feedAdapter.setResumed(true);
        }

        if (this.appContext.settings.isHideRead()) {
            Toast.makeText(appContext, getString(R.string.read_hidden_hint), Toast.LENGTH_LONG).show();
        }

        setMenuVisibility(true);

        // Expands the app bar so the header offset used for the refresh indicator below matches
        // what is on screen.
        appBarLayout.setExpanded(true);

        if(mainActivity.isPanelOpen()) {
            mainActivity.closePanel(null, false);
        }

        // The app-bar search text lives in the activity layout, so it is looked up again on every
        // resume.
        appBarSearch = (TextView) this.getActivity().findViewById(R.id.app_bar_search);

        // Nested and preview lists never show the app-bar search view.
        if (this.getParentFragment() instanceof NestedHostFragment || sourceType == AppTypes.DisplayType.Preview) {
            appBarSearch.setVisibility(View.GONE);
        } else {
            if (appBarSearch != null) {
                // Tapping the app-bar text expands the options-menu search action, which needs
                // onCreateOptionsMenu to have set searchMenuItem.
                appBarSearch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FeedArticleListFragment.this.searchMenuItem.expandActionView();
                    }
                });

                if (appContext.moduleHelper.getSearchMode() == 2) {
                    appBarSearch.setVisibility(View.VISIBLE);
                }
                else {
                    appBarSearch.setVisibility(View.GONE);
                }
            }
        }


        // Paired with unregisterRefreshReceiver in onPause. The receiver calls onReceive, which
        // reloads the list while it is visible.
        this.registerRefreshReceiver();

        appContext.screenState.setCurrentView(AppTypes.ScreenType.FeedArticleView);

        // adjust for layout orientation change
        if (this.orientation != getActivity().getResources().getConfiguration().orientation) {
            // Saves the scroll position first, so a layout manager built by updateLayoutManager
            // can restore it.
            if (recyclerView != null && recyclerView.getLayoutManager() != null)
                this.savedListState = recyclerView.getLayoutManager().onSaveInstanceState();
            this.updateLayoutManager(false, null,false, false);
            this.orientation = getActivity().getResources().getConfiguration().orientation;
        }

        this.updateTitle();

        // Set only by onPause, so the first resume after creation skips this lighter reload.
        if (paused) {
            loadUpdates();
            paused = false;
        }

        // Attached on each resume and detached in onPause, so the callback is registered only once
        // while the fragment is in the foreground.
        BottomSheetBehaviorEx bsBehavior = (BottomSheetBehaviorEx) BottomSheetBehavior.from(getActivity().findViewById(R.id.bottom_sheet_frame));
        bsBehavior.addBottomSheetCallback(bottomSheetCallback);
        // The first download and playback sync runs one second after resume. Later ticks are
        // scheduled by refreshVisibleRows.
        uiHandler.postDelayed(refreshRunnable, 1000L);


        Resources resources = getResources();
        int swipeRefreshIndicatorStartMargin = resources.getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_start_margin);
        int swipeRefreshIndicatorEndMargin = resources.getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_end_margin);

        // Adds the header height from getHeaderOffset so the pull indicator starts below the
        // toolbar and tab strip.
        int offset = getHeaderOffset();

        // In portrait with no parent fragment, the offset is 56 dp in pixels, so both the start
        // and end positions of the indicator move down by that amount.
        swipeRefresh.setProgressViewOffset(
                false,
                swipeRefreshIndicatorStartMargin + offset,
                offset + swipeRefreshIndicatorEndMargin);

        // Slots are refreshed on every resume unless they are disabled app-wide.
        if (!appContext.slotsDisabled) {
            mainActivity.refreshSlots();
        }
    }


    /**
     * The offset is larger when this list sits inside a parent fragment, which the code treats as
     * having an extra strip. Landscape returns 94 or 48 dp and portrait 102 or 56 dp, converted to
     * pixels.
     */
    public int getHeaderOffset() {
        if (this.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return (this.getParentFragment() != null ? DimenUtils.dpToPx(appContext, 94.0f) : DimenUtils.dpToPx(appContext, 48.0f));
        } else {
            return (this.getParentFragment() != null ? DimenUtils.dpToPx(appContext, 102.0f) : DimenUtils.dpToPx(appContext, 56.0f));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (feedAdapter != null) {
            feedAdapter.setResumed(false);
        }
        // Paired with the registration in onResume. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        this.unregisterRefreshReceiver();
        // Closes an expanded search field so it is not left open when the user returns.
        if (null != this.searchMenuItem) {
            if (this.searchMenuItem.isActionViewExpanded()) this.searchMenuItem.collapseActionView();
        }

        // Keeps the scroll position in memory for the next layout manager, even when no instance
        // state is saved.
        if (recyclerView != null && recyclerView.getLayoutManager() != null)
            this.savedListState = recyclerView.getLayoutManager().onSaveInstanceState();

        paused = true;
        // Removes every pending message on uiHandler, including the first refreshRunnable tick
        // posted by onResume.
        uiHandler.removeCallbacksAndMessages(null);

        ((BottomSheetBehaviorEx) BottomSheetBehavior.from(getActivity().findViewById(R.id.bottom_sheet_frame))).removeBottomSheetCallback(bottomSheetCallback);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pause flags and the current list state. onActivityCreated and
        // onViewStateRestored read them back.
        outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
        outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            this.savedListState = recyclerView.getLayoutManager().onSaveInstanceState();
            outState.putParcelable(LIST_STATE_KEY, this.savedListState);
        }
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
    public void onDestroy() {
        super.onDestroy();
        try {
            if (recyclerView != null) {
                // Detaching the adapter releases the adapter's hold on the view tree when the
                // fragment is destroyed.
                recyclerView.setAdapter(null);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void onLowMemory() {
        // Clears the app-wide memory cache before passing the event to the superclass.
        appContext.clearMemoryCache();
        super.onLowMemory();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // A saved list state from the bundle replaces any in-memory one, and the next
            // GridLayoutManager built applies it.
            this.savedListState = savedInstanceState.getParcelable(LIST_STATE_KEY);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            View view = getView();

            // The app bar, tab layout and tab frame belong to the activity layout, while the empty
            // view, list and swipe container belong to this fragment's view.
            appBarLayout = (AppBarLayout) this.getActivity().findViewById(R.id.appBarLayout);
            tabLayout = (TabLayout) this.getActivity().findViewById(R.id.home_tab_pager_tab);
            tabFrame = (RelativeLayout) this.getActivity().findViewById(R.id.home_tab_frame);

            emptyView = (TextView) view.findViewById(R.id.empty);
            // The empty-state text color follows the active theme.
            if (appContext.themeManager.isDarkTheme()) {
                emptyView.setTextColor(getResources().getColor(R.color.theme_dark_footer));
            } else {
                emptyView.setTextColor(getResources().getColor(R.color.theme_light_footer));
            }

            recyclerView = (ObservableRecyclerView) view.findViewById(R.id.feeditem_recycler);
            // The list's own size does not depend on its content, which lets RecyclerView skip
            // layout passes when items change.
            recyclerView.setHasFixedSize(true);


            recyclerView.setScrollViewCallbacks(this);
            recyclerView.setVerticalFadingEdgeEnabled(false);

            // Uses the view pool shared through the application object, so item views can be
            // reused across instances of this fragment.
            recyclerView.setRecycledViewPool(appContext.recycledViewPool);

            swipeRefresh = (MultiSwipeRefreshLayout)  view.findViewById(R.id.swipe_container);
            swipeRefresh.setOnRefreshListener(this);
            swipeRefresh.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
            // These children are the views whose scroll position decides whether a pull starts a
            // refresh.
            swipeRefresh.setSwipeableChildren(R.id.feeditem_recycler, R.id.feeditem_empty_container, R.id.empty);

            Bundle args = this.getArguments();
            // The DisplayType string picks sourceType, which every load task switches on. "Feed"
            // maps to Module, so feed and module lists run the same queries, and an unknown string
            // leaves sourceType unset.
            if (args != null && args.containsKey("DisplayType")) {
                String displayType = args.getString("DisplayType");

                // Read for every display type. For Search, Preview, Download or All lists it may
                // be 0 or unrelated to any module.
                this.moduleId = args.getLong("ModuleId");

                if (displayType.equals("Module")) {
                    this.sourceType = AppTypes.DisplayType.Module;
                } else if (displayType.equals("Search")) {
                    this.sourceType = AppTypes.DisplayType.Search;
                    this.searchTerm = args.getString("SearchTerm");
                } else if (displayType.equals("FeedQuery")) {
                    this.sourceType = AppTypes.DisplayType.FeedQuery;
                } else if (displayType.equals("Feed")) {
                    this.sourceType = AppTypes.DisplayType.Module;
                } else if (displayType.equals("FeedGroup")) {
                    this.sourceType = AppTypes.DisplayType.FeedGroup;
                } else if (displayType.equals("Preview")) {
                    this.sourceType = AppTypes.DisplayType.Preview;
                    this.previewLink = args.getString("PreviewLink");
                    this.previewTitle = args.getString("PreviewTitle");
                    this.previewImages = args.getStringArrayList("PreviewImages");
                } else if (displayType.equals("Download")) {
                    this.sourceType = AppTypes.DisplayType.Download;
                } else if (displayType.equals("Media")) {
                    this.sourceType = AppTypes.DisplayType.Media;

                }
            } else {
                this.sourceType = AppTypes.DisplayType.All;
            }

            // The tab strip is hidden unless the arguments explicitly pass false.
            if (args != null && args.containsKey("HideTabStrip"))
                this.hideTabStrip = args.getBoolean("HideTabStrip");
            else
                this.hideTabStrip = true;

            if (this.hideTabStrip) {
                mainActivity.setTabStripVisibility(View.GONE);

            }

            // Lists hosted directly, not inside a TabHostFragment, reset the toolbar to its
            // default state.
            if (!(this.getParentFragment() instanceof TabHostFragment)) {
                mainActivity.resetToolbar();
            }

            // Restores the pause flags saved by onSaveInstanceState, keeping the field defaults
            // when the keys are absent.
            if (savedInstanceState != null && savedInstanceState.containsKey(STATE_PAUSE_ON_SCROLL)) {
                this.pauseOnScroll = savedInstanceState.getBoolean(STATE_PAUSE_ON_SCROLL, false);
            }
            if (savedInstanceState != null && savedInstanceState.containsKey(STATE_PAUSE_ON_FLING)) {
                this.pauseOnFling = savedInstanceState.getBoolean(STATE_PAUSE_ON_FLING, true);
            }

            appContext.analytics.trackView("FeedArticleList");

            // Records the orientation so onResume and onConfigurationChanged can detect later
            // rotations.
            this.orientation = getActivity().getResources().getConfiguration().orientation;

            // A fresh fragment loads from the database. A retained fragment whose view was
            // recreated keeps its adapter and only needs a layout manager and the adapter
            // reattached.
            if (feedAdapter == null) {
                this.loadFeedItems();
            } else {
                this.updateLayoutManager(false, null,false, false);

                // A count of 1 is the header alone: an empty result.
                if (feedAdapter.getItemCount() <= 1) {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    if (recyclerView.getAdapter() == null) {
                        recyclerView.setAdapter(feedAdapter);
                    }
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }

            // Clears the flag so a resume right after creation does not also run loadUpdates.
            paused = false;

        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void onLayoutSelected(String layout) {
        // The new layout is stored on the in-memory module, where updateLayoutManager and
        // insertSpacers read it.
        module.setLayout(layout);
        List<FeedItem> feedItems = feedAdapter.getItems();
        if (!appContext.slotsDisabled) {
            // Spacer positions depend on the layout, so all nulls are stripped and re-inserted for
            // the new layout, and the header null is then put back at index 0.
            insertSpacers(feedItems, true, false);
            feedItems.add(0, null);
        }
        // Detaching both the adapter and the manager makes updateLayoutManager, with updateAdapter
        // and reCreate set, build new ones for the new layout.
        recyclerView.setAdapter(null);
        recyclerView.setLayoutManager(null);
        updateLayoutManager(true, feedItems, false, true);

        if (feedAdapter.getItemCount() <= 1) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(feedAdapter);
            }
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    public final void showUnsubscribeDialog() {
        try {
            SweetAlertDialog pDialog = new SweetAlertDialog(this.getActivity(), SweetAlertDialog.WARNING_TYPE);
            pDialog.setContentText(getResources().getString(R.string.confirm_message));
            pDialog.setConfirmText(getResources().getString(R.string.yes).toUpperCase());
            pDialog.setCancelText(getResources().getString(R.string.cancel).toUpperCase());

            pDialog.setCancelable(true);
            pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog dialog) {
                    // Confirming runs ClearModuleTask, which unsubscribes the module and then
                    // leaves this screen by popping the back stack.
                    new ClearModuleTask().execute();
                    dialog.dismiss();
                }
            });
            pDialog.setCancelButton(getResources().getString(R.string.cancel), new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                }
            });
            pDialog.show();
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }

    }

    public final FeedItem getItemAt(int position) {
        // Delegates to the adapter. Placeholder positions return null, and every caller checks for
        // that.
        return this.feedAdapter.getItem(position);
    }

    /**
     * The item is read on the UI thread in onPreExecute, the flag and database are updated on the
     * worker thread, and onPostExecute refreshes the row.
     */
    public class StarToggleTask extends AsyncLoadTask<Void, Void, Void> {
        public FeedItem feedItem;
        public int position;

        public StarToggleTask(int position) {
            this.position = position;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Counts this task as pending so the swipe spinner appears if it runs past 500 ms.
            beginDelayedRefresh();

            try {
                feedItem = FeedArticleListFragment.this.getItemAt(this.position);
                if (feedItem == null)
                    return;
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        public Void doInBackground(Void... voids) {
            try {
                if (feedItem == null)
                    return null;

                // The in-memory item and the database row are updated together, so the adapter's
                // refreshItem shows the new state without a reload.
                if (feedItem.getIsStar()) {
                    feedItem.setIsStar(false);
                    appContext.dbManager.updateStar(feedItem.getFeedItemId(), false);

                } else {
                    feedItem.setIsStar(true);
                    appContext.dbManager.updateStar(feedItem.getFeedItemId(), true);

                    // Mark it unread if the option says so
                    if (appContext.settings.isMarkUnreadOnStar()) {
                        feedItem.setIsRead(false);
                        appContext.dbManager.updateRead(feedItem, false);
                    }
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Drops the UI update when the fragment is no longer attached, because the adapter and
            // views may be gone.
            if (!isAdded()) {
                return;
            }
            // Clears the pending count and schedules the spinner to stop 500 ms later.
            resetRefreshFlags();
            feedAdapter.refreshItem(feedItem);

        }
    }

    /**
     * Works like StarToggleTask but flips the read flag, and it also refreshes the unread counters
     * afterwards.
     */
    public class ReadToggleTask extends AsyncLoadTask<Void, Void, Void> {
        public FeedItem feedItem;
        public int position;

        public ReadToggleTask(int position) {
            this.position = position;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            beginDelayedRefresh();

            try {
                feedItem = FeedArticleListFragment.this.getItemAt(this.position);
                if (feedItem == null)
                    return;
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        public Void doInBackground(Void... voids) {
            try {
                // Flips the read flag in memory and writes the same value to the database.
                if (feedItem.getIsRead()) {
                    feedItem.setIsRead(false);
                    appContext.dbManager.updateRead(feedItem, false);

                } else {
                    feedItem.setIsRead(true);
                    appContext.dbManager.updateRead(feedItem, true);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            if (!isAdded()) {
                return;
            }

            resetRefreshFlags();
            feedAdapter.refreshItem(feedItem);

            // Unread totals shown by the activity change with every read toggle, so they are
            // recomputed after the row refresh.
            mainActivity.updateUnreadCounts();
        }
    }

    /**
     * Flips the played state of an item's enclosure, judged by its stored playback position
     * against its duration, and keeps the read flag in step.
     */
    public class PlayedToggleTask extends AsyncLoadTask<Void, Void, Void> {
        public FeedItem feedItem;
        public int position;

        public PlayedToggleTask(int position) {
            this.position = position;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            beginDelayedRefresh();

            try {
                feedItem = FeedArticleListFragment.this.getItemAt(this.position);
                if (feedItem == null)
                    return;
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        public Void doInBackground(Void... voids) {
            try {
                // Four cases. For example, duration 300 with position 300 counts as finished: the
                // position resets to 0 and the item is marked unread. Duration 300 with position
                // 120 moves the position to 300 and marks it read. With no duration, a position of
                // 50 resets to 0 and unread, and no position at all sets 1 and marks it read.
                if (feedItem.getEnclosureCurrentPosition() != null && feedItem.getEnclosureDuration() != null && feedItem.getEnclosureDuration() > 0 && feedItem.getEnclosureDuration().equals(feedItem.getEnclosureCurrentPosition())) {
                    if (feedItem.getIsRead()) {
                        feedItem.setIsRead(false);
                        appContext.dbManager.updateRead(feedItem, false);
                    }
                    // Resetting a finished item's position to 0 makes it count as unplayed the
                    // next time it is toggled.
                    feedItem.setEnclosureCurrentPosition(0);
                    appContext.dbManager.updateEnclosurePosition(feedItem.getFeedItemId(), 0);
                } else if (feedItem.getEnclosureDuration() != null && feedItem.getEnclosureDuration() != 0) {
                    // set duration
                    feedItem.setEnclosureCurrentPosition(feedItem.getEnclosureDuration());

                    // mark read
                    if (!feedItem.getIsRead()) {
                        feedItem.setIsRead(true);
                        appContext.dbManager.updateRead(feedItem, true);
                    }

                    // Storing the full duration as the position makes the first branch match on
                    // the next toggle, so repeated toggles alternate.
                    appContext.dbManager.updateEnclosurePosition(feedItem.getFeedItemId(), feedItem.getEnclosureCurrentPosition());
                } else if (feedItem.getEnclosureCurrentPosition() != null && feedItem.getEnclosureCurrentPosition() > 0) {
                    // Without a duration, any positive position counts as played and is cleared
                    // back to 0.
                    feedItem.setEnclosureCurrentPosition(0);
                    if (feedItem.getIsRead()) {
                        feedItem.setIsRead(false);
                        appContext.dbManager.updateRead(feedItem, false);
                    }
                    appContext.dbManager.updateEnclosurePosition(feedItem.getFeedItemId(), feedItem.getEnclosureCurrentPosition());
                } else {
                    // With no duration to compare against, position 1 marks the item as played,
                    // and the branch above reverses it on the next toggle.
                    feedItem.setEnclosureCurrentPosition(1);
                    if (!feedItem.getIsRead()) {
                        feedItem.setIsRead(true);
                        appContext.dbManager.updateRead(feedItem, true);
                    }
                    appContext.dbManager.updateEnclosurePosition(feedItem.getFeedItemId(), feedItem.getEnclosureCurrentPosition());
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            if (!isAdded()) {
                return;
            }

            resetRefreshFlags();
            feedAdapter.refreshItem(feedItem);

            mainActivity.updateUnreadCounts();
        }
    }

    /**
     * notifyUser true is a user delete: the row is removed and an undo snackbar is shown.
     * notifyUser false is the undo run, which passes false to setItemDeleted and then reloads the
     * list.
     */
    public class DeleteItemTask extends AsyncLoadTask<Void, Void, Void> {
        public final boolean notifyUser;
        public FeedItem feedItem;

        public DeleteItemTask(FeedItem feedItem, boolean notifyUser) {
            this.feedItem = feedItem;
            this.notifyUser = notifyUser;
        }

        private void undo(View view) {
            // Undo starts a second task on the same item with notifyUser false.
            new DeleteItemTask(feedItem, false).execute();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            beginDelayedRefresh();
        }

        @Override
        public Void doInBackground(Void... voids) {
            try {
                MetadataModuleFeed metadataModuleFeed = appContext.feedCache.metadataFeedsById.get(feedItem.getFeed().getFeedId());
                // The write happens only when the feed has no metadata or its metadata allows
                // deletion.
                if (metadataModuleFeed == null || metadataModuleFeed.IsAllowDelete)
                    appContext.dbManager.setItemDeleted(feedItem, notifyUser);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!isAdded()) {
                return;
            }

            if (notifyUser) {
                // Removes the row at once instead of reloading, so the list keeps its scroll
                // position.
                feedAdapter.removeItem(feedItem);
                List<FeedItem> adapterItems = feedAdapter.getItems();
                if (appContext.feedCache != null && adapterItems != null) {
                    adapterItems.remove(feedItem);
                }
                // The snackbar stays for 6000 ms, which is how long its undo action is offered.
                Snackbar snackbar = Snackbar.make(FeedArticleListFragment.this.getActivity().findViewById(R.id.main_coordinator_layout), "1 " + getResources().getString(R.string.deleted), 6000);
                appContext.themeManager.styleSnackbar(snackbar);
                snackbar.setAction(R.string.undo, v -> undo(v));
                snackbar.show();

                // Slots are refreshed after the list shrinks.
                mainActivity.refreshSlots();
            } else {
                // The undo path reloads the whole list 500 ms later to bring the item back.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadFeedItems();
                    }
                }, 500);
            }

            resetRefreshFlags();
            mainActivity.updateUnreadCounts();
        }
    }

    /**
     * A null list means "collect and delete" and builds an empty list to fill. A given list means
     * the undo of an earlier run, which reuses the collected items.
     */
    public class DeleteAllTask extends AsyncLoadTask<Void, Void, Void> {
        public final boolean notifyUser;
        public boolean hasItems;
        public List<FeedItem> feedItems;
        public List<FeedItem> items;
        public int deletedCount = 0;
        public boolean onlyRead;

        public DeleteAllTask(List<FeedItem> feedItems, boolean notifyUser, boolean onlyRead) {
            this.notifyUser = notifyUser;
            if (null == feedItems) {
                this.feedItems = new ArrayList<>();
                this.onlyRead = onlyRead;
                hasItems = false;
            } else {
                this.feedItems = feedItems;
                this.onlyRead = onlyRead;
                hasItems = true;
            }
        }

        private void undo(View view) {
            // Hands the items collected by this run back with notifyUser false, so only those
            // items are passed to setItemsDeleted again.
            new DeleteAllTask(feedItems, false, this.onlyRead).execute();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            try {
                beginDelayedRefresh();
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        public Void doInBackground(Void... voids) {
            try {
                // Only the collect path queries the database, and it uses the same source switch
                // as RefreshTask.
                if (!hasItems) {
                    switch (sourceType) {
                        case Module:
                        case Media: {
                            // The cap of 50000 at offset 0 is used as an "everything" fetch
                            // instead of the paged size.
                            items = appContext.dbManager.getFeedItemsByModule(moduleId, 50000L, 0L);
                            break;
                        }
                        case FeedGroup: {
                            FeedGroupData feedGroupData = new Gson().fromJson(module.getJsonData(), FeedGroupData.class);
                            if (feedGroupData != null && feedGroupData.feedIds != null && feedGroupData.feedIds.size() > 0) {
                                items = appContext.dbManager.getFeedItemsByFeedGroup(feedGroupData, 50000L, 0L);
                            }
                            break;
                        }

                        case All: {
                            items = appContext.dbManager.getAllFeedItems(50000L, 0L);
                            break;
                        }

                        case Search: {
                            items = appContext.dbManager.searchFeedItems(searchTerm, 50000L, 0L);
                            break;
                        }

                        case FeedQuery: {
                            items = appContext.feedCache.getFeedQueryItems(module, 50000L, 0L);
                            break;
                        }

                        case Download: {
                            items = appContext.dbManager.getFeedItemsWhere("EnclosureLink is not null AND IsDeleted = 0", getDownloadedIds(), 50000L, 0L);
                            break;
                        }

                        default:
                            break;
                    }
                    // For example, with onlyRead set, of the items {read, unread, read but
                    // starred} only the first is collected. Items of feeds whose metadata forbids
                    // deletion are skipped in every mode.
                    for (FeedItem feedItem : items) {
                        if (onlyRead)
                            if (!feedItem.getIsRead())
                                continue;
                        if (feedItem.getIsStar())
                            continue;

                        MetadataModuleFeed metadataModuleFeed = appContext.feedCache.metadataFeedsById.get(feedItem.getFeed().getFeedId());
                        if (metadataModuleFeed == null || metadataModuleFeed.IsAllowDelete)
                            feedItems.add(feedItem);
                    }
                }
                if (feedItems != null)
                    deletedCount = appContext.dbManager.setItemsDeleted(feedItems, notifyUser);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (!isAdded()) {
                    return;
                }
                if (notifyUser) {
                    // The list is reloaded from the database rather than patched, since many rows
                    // may have changed.
                    loadFeedItems();

                    resetRefreshFlags();
                    mainActivity.updateUnreadCounts();

                    // The message is built from the count the database call returned, not from the
                    // list size.
                    Snackbar snackbar = Snackbar.make(FeedArticleListFragment.this.getActivity().findViewById(R.id.main_coordinator_layout), String.valueOf(deletedCount) + " " + getResources().getString(R.string.deleted), 6000);
                    appContext.themeManager.styleSnackbar(snackbar);
                    snackbar.setAction(R.string.undo, v -> undo(v));
                    snackbar.show();

                    mainActivity.refreshSlots();
                } else {
                    loadFeedItems();
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

        }
    }

    /**
     * Marks items read by whichever rule fits the module type, then reloads the list and the
     * unread counts.
     */
    public class MarkAllReadTask extends AsyncLoadTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            beginDelayedRefresh();
        }

        @Override
        public Void doInBackground(Void... voids) {
            try {
                // Without a module (the all-items list) the last branch runs. Feed, Media and
                // FeedGroup modules mark everything read by module id.
                if (module != null && (module.getType().equals("Feed") || module.getType().equals("Media") || module.getType().equals("FeedGroup"))) {
                    appContext.dbManager.markModuleRead(moduleId);
                } else if (module != null && module.getType().equals("FeedQuery")) {
                    // A FeedQuery module is matched to its SQL metadata through the module
                    // metadata with the same Guid. The first matching query is run, and the method
                    // returns at once.
                    for (MetadataModuleFeedSql metadataModuleFeedSql : appContext.metadata.MetadataModuleFeedSqls) {
                        for (MetadataModule metadataModule : appContext.metadata.MetadataModules) {
                            if (metadataModule.Id == metadataModuleFeedSql.ModuleId) {
                                if (metadataModule.Guid.equals(module.getGuid())) {
                                    appContext.dbManager.markReadByQuery(metadataModuleFeedSql.Query);
                                    return null;
                                }
                            }
                        }
                    }
                } else {
                    // Lists without a module, or of other module types, mark only the items
                    // currently loaded in the adapter, placeholders included in the list passed.
                    List<FeedItem> items = feedAdapter.getItems();
                    appContext.dbManager.markItemsRead(items);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!isAdded()) {
                return;
            }
            loadFeedItems();
            resetRefreshFlags();
            mainActivity.updateUnreadCounts();
        }
    }

    /**
     * Maps an item to its feed through feedsById, loads that feed's module from the database, and
     * opens it.
     */
    public class ModuleLookupTask extends AsyncLoadTask<Void, Void, Void> {
        public final int position;
        public Module module;

        public ModuleLookupTask(int position) {
            this.position = position;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            try {
                beginDelayedRefresh();
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        public Void doInBackground(Void... voids) {
            try {
                FeedItem feedItem = FeedArticleListFragment.this.feedAdapter.getItem(this.position);
                if (feedItem != null && feedItem.getFeed() != null) {
                    // feedsById is filled by RefreshTask, so before the first refresh finishes no
                    // module is found and nothing opens.
                    Feed feed = feedsById.get(feedItem.getFeed().getFeedId());
                    if (feed != null) {
                        module = appContext.dbManager.getModule(feed.getModuleId());
                    }
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (!isAdded()) {
                    return;
                }
                if (module != null)
                    mainActivity.openModule(module.getType(), module.getModuleId(), module.getGuid(), true, true);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is forced off after one second whether or not the reload has finished.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        }, 1000);

        // refresh local items
        loadFeedItems();

        // refresh feeds
        if (this.sourceType != AppTypes.DisplayType.Preview) {
            // A Feed module syncs only itself. Otherwise a full sync starts only when none is
            // active. The toast shows in both of those cases.
            if (this.module != null && this.module.getType().equals("Feed")) {
                syncModuleFeeds();
            } else if (appContext.getActiveSyncCount() == 0) {
                Toast.makeText(appContext, R.string.sync_started, Toast.LENGTH_LONG).show();
                appContext.syncManager.syncAll(true);
            } else {
                Toast.makeText(appContext, R.string.sync_started, Toast.LENGTH_LONG).show();
            }
        }
    }

    public final void syncModuleFeeds() {
        // Passing true is the same choice onRefresh makes when it syncs all modules.
        appContext.syncManager.syncModule(this.moduleId, true);
    }

    public final void resetRefreshFlags() {
        // Zeroing, instead of decrementing, cancels the pending spinner for every running task at
        // once.
        pendingLoads = 0;

        // Stopping 500 ms later keeps a spinner that just appeared from flickering off at once.
        swipeRefresh.postDelayed(()->stopRefreshing(), 500);
    }

    public final void beginDelayedRefresh() {
        // For example, a task that starts and finishes within 300 ms has its count zeroed before
        // the 500 ms check, so the spinner never shows. A task still running at 500 ms shows it.
        this.pendingLoads++;

        swipeRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pendingLoads > 0) {
                    swipeRefresh.setRefreshing(true);
                }
            }
        }, 500);
    }

    public final void showSortDialog() {
        try {
            // The dialog's selected index is the stored sort order, and the chosen index is saved
            // as the new order.
            CharSequence[] entries = getResources().getTextArray(R.array.sortarticleby_entries);

            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
            builder.setSingleChoiceItems(entries, appContext.settings.getSortOrder(), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int value) {
                    appContext.settings.setSortOrder(value);
                    // Nulling the adapter makes the next RefreshTask build a new adapter through
                    // updateLayoutManager instead of setting items on the old one.
                    feedAdapter = null;
                    recyclerView.setAdapter(null);
                    loadFeedItems();
                    dialog.dismiss();
                }
            });
            builder.show();
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public final void setupItemListeners() {
        // addTo attaches click support to the list, so the tap and long-press listeners attach to
        // the same list.
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener((parent, position, view) -> onItemClick(parent, position, view));
        ItemClickSupport.addTo(recyclerView).setOnItemLongClickListener((parent, position, view) -> onItemLongClick(parent, position, view));
    }

    /**
     * Both branches build a new listener bound to the current layout manager, so any previous one
     * is replaced. The cast holds because updateLayoutManager builds only GridLayoutManager
     * instances.
     */
    public final void setupScrollListener() {
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            if (endlessScrollListener == null) {
                endlessScrollListener = new EndlessScrollListener((GridLayoutManager) recyclerView.getLayoutManager()) {

                    @Override
                    public void onLoadMore(int page) {
                        // Ignores load requests while a page load is already running.
                        if (loadTask == null || loadTask.getStatus() == AsyncLoadTask.TaskStatus.PENDING || loadTask.getStatus() == AsyncLoadTask.TaskStatus.FINISHED) {
                            loadTask = new LoadFeedItemsTask();
                            loadTask.execute();
                        }
                    }
                };
            } else {
                endlessScrollListener = new EndlessScrollListener((GridLayoutManager) recyclerView.getLayoutManager()) {

                    @Override
                    public void onLoadMore(int page) {
                        if (loadTask == null || loadTask.getStatus() == AsyncLoadTask.TaskStatus.PENDING || loadTask.getStatus() == AsyncLoadTask.TaskStatus.FINISHED) {
                            loadTask = new LoadFeedItemsTask();
                            loadTask.execute();
                        }
                    }
                };
            }
        }

        // Clears every scroll listener before adding the paging one, so rebuilding the manager
        // never leaves two active.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(endlessScrollListener);
    }

    public final void clearItemDecorations() {
        // Removes decorations one by one from index 0 until none remain.
        while (this.recyclerView.getItemDecorationCount() > 0) {
            this.recyclerView.removeItemDecorationAt(0);
        }
    }


    /**
     * Picks the item layout, span count and background from the module's layout. updateAdapter
     * builds a new adapter over adapterItemsParameter. The layout manager is built only when none
     * is attached or reCreate is set, so with an existing manager and both flags false only the
     * background changes. scrollToLast scrolls back to lastVisibleItemId afterwards.
     */
    public final void updateLayoutManager(boolean updateAdapter, List<FeedItem> adapterItemsParameter, boolean scrollToLast, boolean reCreate) {

        // Works out the screen width in dp. For example, 1080 px at density 2.625 is about 411 dp,
        // which keeps one column, while 1280 px at density 1.0 passes the 660 dp threshold and
        // gives two.
        Display display = this.getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        float density = this.getResources().getDisplayMetrics().density;
        float dpCurrentWidth = displayMetrics.widthPixels / density;
        int columnCount = 1;

        if (this.getActivity() != null) {
            if (dpCurrentWidth >= sideMargin * 2 + 640 + 20) {
                columnCount = 2;
            }
            if (dpCurrentWidth >= sideMargin * 2 + 960 + 20) {
                columnCount = 2;
            }
        }

        if (module != null) {

            // Modules with no layout take the default layout from settings, and it is written back
            // onto the module.
            if (TextUtils.isEmpty(module.getLayout())) {
                module.setLayout(appContext.settings.getDefaultLayout());
            }

            if (module.getLayout().equals("GRID") || module.getLayout().equals("GRID_COMPACT") || module.getLayout().equals("TILE")) {
                if (appContext.themeManager.isDarkTheme())
                    this.getView().setBackgroundResource(R.color.main_background_dark);
                else
                    this.getView().setBackgroundResource(R.color.main_background_light);
                // Grid layouts use three spans per column and TILE uses two. For example, GRID
                // with one column gives 3 spans, so each 1-span item sits three to a row.
                int layoutCount = columnCount * 3;
                int feedItemLayoutId = R.layout.feeditem_grid_item_classic_simple;
                if (module.getLayout().equals("GRID_COMPACT")) {
                    feedItemLayoutId = R.layout.feeditem_grid_item_classic_simple_compact;
                } else if (module.getLayout().equals("TILE")) {
                    layoutCount = columnCount * 2;
                    feedItemLayoutId = R.layout.feeditem_tile_item_classic_simple;
                }

                if (updateAdapter) {
                    feedAdapter = new FeedItemAdapter(appContext, adapterItemsParameter, this.module, this.feedsById, this.modulesById, feedItemLayoutId, -1, DimenUtils.dpToPx(appContext, 6), true, false,
                            module.getLayout(), mainActivity.getSlotProvider(), layoutCount + 1);
                    // Stable ids are turned off on the new adapter.
                    feedAdapter.setHasStableIds(false);
                }
                if (recyclerView.getLayoutManager() == null || reCreate) {
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(appContext, layoutCount);
                    final int spanCount = layoutCount;
                    // View types -1, -2 and 0 take the whole row and the rest take one span.
                    // Before an adapter exists, every position counts as one span.
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            if (feedAdapter == null) {
                                return 1;
                            }

                            switch (feedAdapter.getItemViewType(position)) {
                                case -1:
                                case -2:
                                    return spanCount;
                                case 0:
                                    return spanCount;
                                default:
                                    return 1;
                            }
                        }
                    });
                    // Applying the saved state to the new manager keeps the scroll position, and
                    // nulling it makes sure the state is used once.
                    if (savedListState != null) {
                        gridLayoutManager.onRestoreInstanceState(savedListState);
                        savedListState = null;
                    }

                    // The manager must be attached before setupScrollListener, which builds the
                    // paging listener only when a layout manager exists.
                    recyclerView.setLayoutManager(gridLayoutManager);
                    setupScrollListener();
                    clearItemDecorations();
                    getHeaderOffset();
                    setupItemListeners();

                    // Grid layouts scroll back by a full row of spans so the remembered item is
                    // not pinned to the top edge.
                    if (scrollToLast)
                        scrollToLastItem(spanCount);
                }
                // Each layout branch returns after its setup, so only the fallback at the end
                // handles modules with no layout match and the all-items list.
                return;
            } else if (module.getLayout().equals("LIST") || module.getLayout().equals("LIST_RICH")) {

                // Light-theme lists use the card background color, while the other layouts use the
                // main light background.
                if (appContext.themeManager.isDarkTheme())
                    this.getView().setBackgroundResource(R.color.main_background_dark);
                else
                    this.getView().setBackgroundResource(R.color.card_background_light);

                // LIST_RICH changes only the single-item layout. Both list layouts use the same
                // three-thumbnail layout.
                int feedItemLayoutResource = R.layout.feeditem_list_item_classic_rich;
                if (module.getLayout().equals("LIST_RICH")) {
                    feedItemLayoutResource = R.layout.feeditem_list_item_classic_rich_ex;
                }
                if (updateAdapter) {
                    feedAdapter = new FeedItemAdapter(appContext, adapterItemsParameter, this.module, this.feedsById, this.modulesById, feedItemLayoutResource, R.layout.feeditem_list_item_classic_rich_3thumb, DimenUtils.dpToPx(appContext, 4), false, true,
                            module.getLayout(), mainActivity.getSlotProvider(), columnCount + 1);
                    feedAdapter.setHasStableIds(false);
                }
                if (recyclerView.getLayoutManager() == null || reCreate) {
                    final GridLayoutManager gridLayoutManager = new GridLayoutManager(appContext, columnCount);
                    final int spanCount = columnCount;
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            if (feedAdapter == null) {
                                return 1;
                            }

                            switch (feedAdapter.getItemViewType(position)) {
                                case -1:
                                case -2:
                                    return spanCount;
                                case 0:
                                    return spanCount;
                                default:
                                    return 1;
                            }
                        }
                    });
                    if (savedListState != null) {
                        gridLayoutManager.onRestoreInstanceState(savedListState);
                        savedListState = null;
                    }
                    recyclerView.setLayoutManager(gridLayoutManager);
                    setupScrollListener();
                    clearItemDecorations();
                    getHeaderOffset();
                    setupItemListeners();
                    // List layouts scroll exactly to the remembered item, with no offset.
                    if (scrollToLast)
                        scrollToLastItem(0);
                }
                return;
            } else if (module.getLayout().equals("CARD_MAGAZINE") ||
                    module.getLayout().equals("CARD_MAGAZINE_X2") ||
                    module.getLayout().equals("CARD_MAGAZINE_X3") ||
                    module.getLayout().equals("CARD_MAGAZINE_FLAT") ||
                    module.getLayout().equals("CARD_MAGAZINE_FLAT_X2") ||
                    module.getLayout().equals("CARD_MAGAZINE_FLAT_X3")) {

                if (appContext.themeManager.isDarkTheme())
                    this.getView().setBackgroundResource(R.color.main_background_dark);
                else
                    this.getView().setBackgroundResource(R.color.main_background_light);

                // Magazine cards start with one span per column. The X2 and X3 variants multiply
                // this by 2 or 3 and switch to narrower item layouts.
                int layoutCount = columnCount;
                int feedItemLayoutId = R.layout.feeditem_list_item_classic_mg_card_light;
                int thumbsLayoutId = R.layout.feeditem_list_item_classic_mg_card_light;
                // The FLAT variants swap in flat card layouts, and the X2 and X3 choices then
                // raise the span count as in the plain variants.
                if (module.getLayout().contains("FLAT")) {
                    feedItemLayoutId = R.layout.feeditem_list_item_classic_mg_card_flat_light;
                    thumbsLayoutId = R.layout.feeditem_list_item_classic_mg_card_flat_light;
                    if (module.getLayout().equals("CARD_MAGAZINE_FLAT_X2")) {
                        layoutCount = columnCount * 2;
                        feedItemLayoutId = R.layout.feeditem_list_item_classic_mg_card_flat_light;
                        thumbsLayoutId = R.layout.feeditem_list_item_classic_mg_card_flat_light;
                    } else if (module.getLayout().equals("CARD_MAGAZINE_FLAT_X3")) {
                        layoutCount = columnCount * 3;
                        feedItemLayoutId = R.layout.feeditem_list_item_classic_mg_card_flat_x3_light;
                        thumbsLayoutId = R.layout.feeditem_list_item_classic_mg_card_flat_x3_light;
                    }
                } else {
                    if (module.getLayout().equals("CARD_MAGAZINE_X2")) {
                        layoutCount = columnCount * 2;
                        feedItemLayoutId = R.layout.feeditem_list_item_classic_mg_card_light;
                        thumbsLayoutId = R.layout.feeditem_list_item_classic_mg_card_light;
                    } else if (module.getLayout().equals("CARD_MAGAZINE_X3")) {
                        layoutCount = columnCount * 3;
                        feedItemLayoutId = R.layout.feeditem_list_item_classic_mg_card_x3_light;
                        thumbsLayoutId = R.layout.feeditem_list_item_classic_mg_card_x3_light;
                    }
                }

                if (updateAdapter) {
                    feedAdapter = new FeedItemAdapter(appContext, adapterItemsParameter, this.module, this.feedsById, this.modulesById, feedItemLayoutId, thumbsLayoutId, DimenUtils.dpToPx(appContext, 4), false, false,
                            module.getLayout(), mainActivity.getSlotProvider(), layoutCount + 1);
                    feedAdapter.setHasStableIds(false);
                }

                if (recyclerView.getLayoutManager() == null || reCreate) {
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(appContext, layoutCount);
                    final int spanCount = layoutCount;
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            if (feedAdapter == null) {
                                return 1;
                            }

                            switch (feedAdapter.getItemViewType(position)) {
                                case -1:
                                case -2:
                                    return spanCount;
                                case 0:
                                    return spanCount;
                                default:
                                    return 1;
                            }
                        }
                    });

                    if (savedListState != null) {
                        gridLayoutManager.onRestoreInstanceState(savedListState);
                        savedListState = null;
                    }
                    recyclerView.setLayoutManager(gridLayoutManager);
                    setupScrollListener();
                    clearItemDecorations();
                    getHeaderOffset();
                    setupItemListeners();
                    // Magazine layouts scroll back one position before the remembered item.
                    if (scrollToLast)
                        scrollToLastItem(1);
                }
                return;
            } else if (module.getLayout().equals("CARD_FLAT")) {
                if (appContext.themeManager.isDarkTheme())
                    this.getView().setBackgroundResource(R.color.main_background_dark);
                else
                    this.getView().setBackgroundResource(R.color.main_background_light);

                int feedItemLayoutId = R.layout.feeditem_list_item_classic_nice_flat_stroke;
                int thumbsLayoutId = R.layout.feeditem_list_item_classic_nice_flat_stroke_3thumb;
                if (updateAdapter) {
                    feedAdapter = new FeedItemAdapter(appContext, adapterItemsParameter, this.module, this.feedsById, this.modulesById, feedItemLayoutId, thumbsLayoutId, DimenUtils.dpToPx(appContext, 4), false, false,
                            module.getLayout(), mainActivity.getSlotProvider(), columnCount + 1);
                    feedAdapter.setHasStableIds(false);
                }
                if (recyclerView.getLayoutManager() == null || reCreate) {
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(appContext, columnCount);
                    final int spanCount = columnCount;
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            if (feedAdapter == null) {
                                return 1;
                            }

                            switch (feedAdapter.getItemViewType(position)) {
                                case -1:
                                case -2:
                                    return spanCount;
                                case 0:
                                    return spanCount;
                                default:
                                    return 1;
                            }
                        }
                    });
                    if (savedListState != null) {
                        gridLayoutManager.onRestoreInstanceState(savedListState);
                        savedListState = null;
                    }

                    recyclerView.setLayoutManager(gridLayoutManager);
                    setupScrollListener();
                    clearItemDecorations();
                    getHeaderOffset();
                    setupItemListeners();
                    if (scrollToLast)
                        scrollToLastItem(1);
                }
                return;
            }
        }

        // This fallback covers a missing module and any layout name not matched above, and it uses
        // the classic list layouts.
        int feedItemLayoutResource = R.layout.feeditem_list_item_classic_nice;

        if (appContext.themeManager.isDarkTheme())
            this.getView().setBackgroundResource(R.color.main_background_dark);
        else
            this.getView().setBackgroundResource(R.color.main_background_light);

        if (updateAdapter) {
            // The adapter receives "LIST" as the layout name when no module exists.
            feedAdapter = new FeedItemAdapter(appContext, adapterItemsParameter, this.module, this.feedsById, this.modulesById, feedItemLayoutResource, R.layout.feeditem_list_item_classic_nice_3thumb, DimenUtils.dpToPx(appContext, 4), false, true,
                    this.module != null ? this.module.getLayout() : "LIST", mainActivity.getSlotProvider(), columnCount + 1);
            feedAdapter.setHasStableIds(false);
        }

        // With both flags false and a manager attached, this block is skipped and only the
        // background changes.
        if (recyclerView.getLayoutManager() == null || reCreate) {
            final GridLayoutManager gridLayoutManager = new GridLayoutManager(appContext, columnCount);
            final int spanCount = columnCount;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (feedAdapter == null) {
                        return 1;
                    }

                    switch (feedAdapter.getItemViewType(position)) {
                        case -1:
                        case -2:
                            return spanCount;
                        case 0:
                            return spanCount;
                        default:
                            return 1;
                    }
                }
            });
            if (savedListState != null) {
                gridLayoutManager.onRestoreInstanceState(savedListState);
                savedListState = null;
            }
            recyclerView.setLayoutManager(gridLayoutManager);
            setupScrollListener();
            clearItemDecorations();
            getHeaderOffset();
            setupItemListeners();
            if (scrollToLast)
                scrollToLastItem(1);
        }
    }

    /**
     * One-shot: scrolls to the entry holding lastVisibleItemId, minus lastItemOffset, and clears
     * the id in every case. Every matching entry triggers a scroll.
     */
    public final void scrollToLastItem(int lastItemOffset) {
        try {
            if (lastVisibleItemId != null && feedAdapter != null) {
                // Scans every adapter entry and skips placeholders. The remembered id is compared
                // with equals because item ids are boxed Long values.
                for (int i = 0; i < feedAdapter.getItemCount(); i++) {
                    FeedItem item = feedAdapter.getItem(i);
                    if (item != null) {
                        if (item.getFeedItemId().equals(lastVisibleItemId)) {
                            // For example, an id found at index 7 with offset 3 scrolls to index
                            // 4.
                            recyclerView.getLayoutManager().scrollToPosition(i - lastItemOffset);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        } finally {
            // Cleared in finally, so a failed search does not leave the id to be used by a later
            // layout.
            lastVisibleItemId = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        try {
            // Applies the configuration helper to the activity before the list is re-laid out.
            ConfigHelper.apply(this.getActivity());

            // remember the first fully visible item
            if (recyclerView.getLayoutManager() != null && feedAdapter != null) {
                GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                // The first fully visible entry is remembered so the new layout can scroll back to
                // it.
                int position = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
                FeedItem feedItem = feedAdapter.getItem(position);
                if (feedItem != null)
                    this.lastVisibleItemId = feedItem.getFeedItemId();
            }

            // reset if orientation changed
            if (newConfig.orientation != this.orientation) {
                // Storing the new orientation here keeps onResume from treating this rotation as
                // unseen.
                this.orientation = newConfig.orientation;

                if (this.recyclerView != null && this.recyclerView.getLayoutManager() != null)
                    this.savedListState = recyclerView.getLayoutManager().onSaveInstanceState();
                // Detaching the manager makes updateLayoutManager build a new one with the new
                // column count, which restores savedListState.
                recyclerView.setLayoutManager(null);
                // add spacing
                if (this.feedAdapter != null && this.feedAdapter.getItems() != null && !appContext.slotsDisabled) {
                    // The column count, and so the spacer spacing, may change with the new width,
                    // so placeholders are rebuilt and the header null is put back at index 0.
                    insertSpacers(feedAdapter.getItems(), true, false);
                    feedAdapter.getItems().add(0, null);
                }

            }

            // Update Columns
            this.updateLayoutManager(false,null, false, false);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public void markAllRead() {
        try {
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the positive button starts the task. Cancel closes the dialog and does
                    // nothing else.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        new MarkAllReadTask().execute();
                    }
                }
            };

            // Without the confirmation setting, marking runs at once.
            if (appContext.settings.isConfirmMarkAllRead()) {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
                builder.setMessage(R.string.confirm_message).setPositiveButton(getString(R.string.ok), onClickListener)
                        .setNegativeButton(getString(R.string.cancel), onClickListener).show();
            } else {
                new MarkAllReadTask().execute();
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public final void showItemMenu(final int position) {
        // The menu needs a module for its goto-channel rule, so the all-items list shows none.
        if (this.module == null)
            return;

        if (this.sourceType == AppTypes.DisplayType.Preview)
            return;

        // Uses the same position mapping as the context menu. The click handlers below act on the
        // original position.
        final FeedItem feedItem = this.getItemAt(this.toAdapterPosition(position));
        if (feedItem == null)
            return;

        MetadataModuleFeed metadataModuleFeed = appContext.feedCache.metadataFeedsById.get(feedItem.getFeed().getFeedId());
        // The sheet style follows the dark or light theme.
        int theme = appContext.themeManager.isDarkTheme() ? R.style.BottomSheetDialogDark : R.style.BottomSheetDialogLight;
        final MenuBottomSheetDialog bottomSheet = new MenuBottomSheetDialog(this.getActivity(), theme);

        // Each click first dismisses the sheet, then runs the matching action. Download delete,
        // resume and pause call the media manager directly and refresh the row.
        BottomSheetMenuView contextMenu = new BottomSheetMenuView(getActivity(), BottomSheetMenuView.Mode.LIST, null, new BottomSheetMenuView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (bottomSheet.isShowing()) {
                    bottomSheet.dismiss();
                }
                if (item.getItemId() == R.id.feeditem_context_menu_toggle_star) {
                    toggleStarAt(position);
                    return true;
                } else if (item.getItemId() == R.id.feeditem_context_menu_toggle_read) {
                    toggleReadAt(position);
                    return true;
                } else if (item.getItemId() == R.id.feeditem_context_menu_goto_channel) {
                    gotoChannelAt(position);
                    return true;
                } else if (item.getItemId() == R.id.feeditem_context_menu_toggle_played) {
                    markPlayedAt(position);
                } else if (item.getItemId() == R.id.feeditem_context_menu_delete) {
                    deleteItemAt(position);
                    return true;
                } else if (item.getItemId() == R.id.menu_media_download) {
                    downloadMediaAt(position);
                    return true;
                } else if (item.getItemId() == R.id.menu_delete) {
                    appContext.mediaManager.deleteDownload(feedItem);
                    feedAdapter.refreshItem(feedItem);
                    return true;
                } else if (item.getItemId() == R.id.menu_resume) {
                    appContext.mediaManager.resumeDownload(feedItem);
                    feedAdapter.refreshItem(feedItem);
                    return true;
                } else if (item.getItemId() == R.id.menu_pause) {
                    appContext.mediaManager.pauseDownload(feedItem);
                    feedAdapter.refreshItem(feedItem);
                }

                return true;
            }
        }, appContext.themeManager.isDarkTheme());

        // Collects menu ids to leave out when the menu resource is inflated. The same id may be
        // added more than once.
        List<Integer> suppressIds = new ArrayList<Integer>();

        // Delete
        if (metadataModuleFeed != null && (!metadataModuleFeed.IsAllowDelete || !appContext.metadata.MetadataSetting.IsAllowDelete)) {
            // Delete is hidden when this feed or the global metadata forbids it, but only when the
            // feed has metadata.
            suppressIds.add(R.id.feeditem_context_menu_delete);
        }

        // goto channel
        if (!module.getType().equals("FeedQuery") && !module.getType().equals("FeedGroup"))
            suppressIds.add(R.id.feeditem_context_menu_goto_channel);

        // Download
        {
            if (feedItem.getEnclosureLink() != null) {
                // With no download manager the method returns and no menu is shown.
                if (ExoDownLoadManger.getSingle() == null)
                    return;
                DownloadTracker exoDownloadTracker = ExoDownLoadManger.getSingle().getExoDownloadTracker();
                Download existingDownload = exoDownloadTracker.getDownload(feedItem.getMediaUrl());
                // No existing download leaves only the start-download entry among the download
                // actions.
                if( existingDownload == null ) {
                    suppressIds.add(R.id.menu_resume);
                    suppressIds.add(R.id.menu_pause);
                    suppressIds.add(R.id.menu_delete);
                }
                else {
                    // An existing download hides the start entry. Its state then decides which of
                    // resume and pause stay visible.
                    suppressIds.add(R.id.menu_media_download);
                    // Downloading hides resume; queued, stopped and failed hide pause; completed
                    // hides both.
                    if( existingDownload.state == Download.STATE_DOWNLOADING) {
                        suppressIds.add(R.id.menu_resume);
                    }
                    if( existingDownload.state == Download.STATE_FAILED || existingDownload.state == Download.STATE_STOPPED || existingDownload.state == Download.STATE_QUEUED) {
                        suppressIds.add(R.id.menu_pause);
                    }

                    if( existingDownload.state == Download.STATE_COMPLETED) {
                        suppressIds.add(R.id.menu_resume);
                        suppressIds.add(R.id.menu_pause);
                    }
                }
            } else {
                // Items without an enclosure have nothing to download or play, so every media
                // entry and the played toggle are hidden.
                suppressIds.add(R.id.menu_resume);
                suppressIds.add(R.id.menu_pause);
                suppressIds.add(R.id.menu_delete);
                suppressIds.add(R.id.menu_media_download);
                suppressIds.add(R.id.feeditem_context_menu_toggle_played);
            }
        }

        // hide the plain download entry unless an enclosure exists without a download
        boolean hideDownloadItem = true;
        // The same download lookup is repeated here. An enclosure with no download yet keeps
        // menu_download visible.
        if (feedItem.getEnclosureLink() != null) {
            if (ExoDownLoadManger.getSingle() == null)
                return;
            DownloadTracker exoDownloadTracker = ExoDownLoadManger.getSingle().getExoDownloadTracker();
            Download download = exoDownloadTracker.getDownload(feedItem.getMediaUrl());
            hideDownloadItem = download != null;
        }
        if (hideDownloadItem) {
            suppressIds.add(R.id.menu_download);
        }

        // Turning off podcast downloads in metadata hides every download action, whatever the
        // download state.
        if (!appContext.metadata.MetadataSetting.IsAllowPodcastDownload) {
            suppressIds.add(R.id.menu_resume);
            suppressIds.add(R.id.menu_pause);
            suppressIds.add(R.id.menu_delete);
            suppressIds.add(R.id.menu_media_download);
        }

        // The menu is inflated only after all suppress ids are collected, so the list has to be
        // complete before this call.
        contextMenu.inflateMenu(R.menu.feeditem_context_menu, suppressIds);

        if (appContext.themeManager.isDarkTheme()) {
            contextMenu.setBackgroundResource(R.drawable.menu_bottom_sheet_dark);
        } else {
            contextMenu.setBackgroundResource(R.drawable.menu_bottom_sheet_light);
        }

        // Expanding the sheet fully and skipping the collapsed state shows the whole menu on one
        // swipe.
        bottomSheet.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetBehavior<FrameLayout> bh = BottomSheetBehavior.from((FrameLayout) ((BottomSheetDialog) dialogInterface).findViewById(R.id.design_bottom_sheet));
                bh.setSkipCollapsed(true);
                bh.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        bottomSheet.setContentView(contextMenu);

        // Tapping outside or pressing back dismisses the sheet.
        bottomSheet.setCanceledOnTouchOutside(true);
        bottomSheet.setCancelable(true);

        bottomSheet.show();
    }

    public void downloadMediaAt(int position) {
        // Does nothing when the position holds a placeholder or the download manager is missing.
        FeedItem feedItem = this.getItemAt(position);
        if (feedItem == null)
            return;
        if (ExoDownLoadManger.getSingle() == null)
            return;
        DownloadTracker exoDownloadTracker = ExoDownLoadManger.getSingle().getExoDownloadTracker();
        Download download = exoDownloadTracker.getDownload(feedItem.getMediaUrl());

        // A download starts only when none exists for the media URL, so a repeated request does
        // nothing.
        if (download == null) {
            // The item id, as a string, becomes the download request id, which getDownloadedIds
            // parses back into item ids.
            exoDownloadTracker.download(getFragmentManager(), feedItem.getFeedItemId().toString(), feedItem.getTitle(), feedItem.getMediaUrl(), "mp4", new DefaultRenderersFactory(getContext()));

            Snackbar snackbar = Snackbar.make(FeedArticleListFragment.this.getActivity().findViewById(R.id.main_coordinator_layout), getResources().getString(R.string.downloading) + ": " + feedItem.getTitle(), 6000);
            appContext.themeManager.styleSnackbar(snackbar);
            snackbar.show();

            // Slots are refreshed once the download has been queued.
            mainActivity.refreshSlots();
        }
    }

    public final void openItemDetail(int position) {
        // Passes the loaded list and the paging state, so the detail view opens at the tapped
        // position and knows whether more items can be fetched.
        listHost.openFeedItems(this.feedAdapter.getItems(), this.module, this.sourceType, this.searchTerm, this.pageIndex, this.endOfList, position, moduleId);
    }

    public final int toAdapterPosition(int position) {
        // Returns the position unchanged, so list and adapter positions are the same.
        return position;
    }

    public final List<Long> getDownloadedIds() {
        List<Long> ids = new ArrayList<Long>();
        // Collects the ids of all tracked downloads. Long.valueOf throws on a request id that is
        // not numeric, and the callers' try blocks catch it.
        DownloadTracker exoDownloadTracker = ExoDownLoadManger.getSingle().getExoDownloadTracker();
        for (Map.Entry<Uri, Download> entry : exoDownloadTracker.getDownloads().entrySet()) {
            Download download = entry.getValue();
            if (download != null && download.request != null) {
                ids.add(Long.valueOf(download.request.id));
            }
        }

        return ids;
    }

    @Override
    public void onReceive(Intent intent) {
        try {
            // Broadcasts that arrive while the list is hidden are ignored. onResume then runs
            // loadUpdates if the fragment was paused.
            if (!this.isVisible()) {
                return;
            }
            loadFeedItems();

        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Implemented by the activity. It receives the current list and paging state when an item is
     * opened.
     */
    public interface FeedListHost {

        void openFeedItems(List<FeedItem> items, Module module, AppTypes.DisplayType sourceType, String searchTerm, int pageIndex, boolean endOfList, int selectedIndex, Long moduleId);
    }

    /**
     * Full reload: it rebuilds the lookup tables, fetches the first page for the current source,
     * inserts the spacers and header, and installs the result in the adapter.
     */
    public class RefreshTask extends AsyncLoadTask<Void, Void, Void> {
        public List<FeedItem> feedItems;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Hides the empty view during the load. onPostExecute shows it again if the result
            // turns out empty.
            emptyView.setVisibility(View.GONE);
            beginDelayedRefresh();

            // Paging restarts, and the endless scroll listener is reset to match.
            pageIndex = 0;
            endOfList = false;
            if (endlessScrollListener != null) {
                endlessScrollListener.reset();
            }
            // Keeps as many rows as are already shown, so a reload after scrolling far does not
            // shrink the list. For example, 137 entries give pageSize 137, and fewer than 51 give
            // 50.
            if (feedAdapter != null && feedAdapter.getItemCount() > 50) {
                pageSize = feedAdapter.getItemCount();
            } else {
                pageSize = 50;
            }
        }

        @Override
        public Void doInBackground(Void... voids) {
            try {
                List<Module> modules = appContext.dbManager.getModules();

                // The module table is created once and then refilled in place. A null module list
                // clears it.
                if (FeedArticleListFragment.this.modulesById == null) {
                    FeedArticleListFragment.this.modulesById = new Hashtable<Long, Module>();
                }

                if( modules != null) {
                for (Module module : modules) {
                    FeedArticleListFragment.this.modulesById.put(module.getModuleId(), module);
                }
                }
                else {
                    FeedArticleListFragment.this.modulesById.clear();
                }

                // The current module is looked up again on each refresh, so changes to its layout
                // or data are picked up.
                if (FeedArticleListFragment.this.moduleId != null) {
                    FeedArticleListFragment.this.module = FeedArticleListFragment.this.modulesById.get(FeedArticleListFragment.this.moduleId);
                }
                else {
                    FeedArticleListFragment.this.module = null;
                }

                List<Feed> feeds = appContext.dbManager.getFeeds();
                // The feed list is shared through feedCache as well as used here.
                appContext.feedCache.feeds = feeds;

                if (FeedArticleListFragment.this.feedsById == null) {
                    FeedArticleListFragment.this.feedsById = new Hashtable<Long, Feed>();
                }

                // The metadata table is cleared before refilling, so stale entries from removed
                // feeds do not survive.
                if (appContext.feedCache.metadataFeedsById == null)
                    appContext.feedCache.metadataFeedsById = new Hashtable<Long, MetadataModuleFeed>();
                else
                    appContext.feedCache.metadataFeedsById.clear();

                // Each feed is matched to the first metadata entry with the same Guid. Feeds with
                // no match get no entry, which elsewhere means no restriction.
                if( feeds != null) {
                for (Feed feed : feeds) {
                    FeedArticleListFragment.this.feedsById.put(feed.getFeedId(), feed);
                    for (MetadataModuleFeed metadataModuleFeed : appContext.metadata.MetadataModuleFeeds) {
                        if (metadataModuleFeed.Guid.equals(feed.getGuid())) {
                            appContext.feedCache.metadataFeedsById.put(feed.getFeedId(), metadataModuleFeed);
                            break;
                        }
                    }
                }
                }
                else {
                    FeedArticleListFragment.this.feedsById.clear();
                }

                // Publishes the same table object, so later changes here also show in the cache.
                appContext.feedCache.feedsById = FeedArticleListFragment.this.feedsById;

                // With pageIndex just reset to 0, every query fetches pageSize items from offset
                // 0.
                switch (sourceType) {
                    case Module:
                    case Media:
                        feedItems = appContext.dbManager.getFeedItemsByModule(moduleId, pageSize * (pageIndex + 1), 0L);
                        break;
                    case FeedGroup:
                        FeedGroupData feedGroupData = new Gson().fromJson(module.getJsonData(), FeedGroupData.class);
                        if (feedGroupData != null && feedGroupData.feedIds != null && feedGroupData.feedIds.size() > 0) {
                            feedItems = appContext.dbManager.getFeedItemsByFeedGroup(feedGroupData, pageSize * (pageIndex + 1), 0L);
                        }
                        break;
                    case All:
                        feedItems = appContext.dbManager.getAllFeedItems(pageSize * (pageIndex + 1), 0L);
                        break;
                    case Search:
                        feedItems = appContext.dbManager.searchFeedItems(searchTerm, pageSize * (pageIndex + 1), 0L);
                        break;
                    case FeedQuery:
                        feedItems = appContext.feedCache.getFeedQueryItems(module, pageSize * (pageIndex + 1), 0L);
                        break;
                    case Download:
                        feedItems = appContext.dbManager.getFeedItemsWhere("EnclosureLink is not null AND IsDeleted = 0", getDownloadedIds(), pageSize * (pageIndex + 1), 0L);
                        break;
                    // Preview reads the remote feed directly, trying RSS, then Atom, then RDF. The
                    // next parser runs only when the previous one returned null or failed.
                    case Preview:
                        Feed feed = new Feed();
                        feed.setLink(previewLink);

                        ParseResult result = null;

                        try {
                            RssFeedParser rssParser = new RssFeedParser(appContext);
                            result = rssParser.parse(feed);

                            if (result != null && result.getStatus() == ParseResult.Status.Success) {
                                result.getFeed().setFeedType(Feed.FeedTypeEnum.RSS);
                            }

                            if (result == null || result.getStatus() == ParseResult.Status.Failed) {
                                AtomFeedParser atomParser = new AtomFeedParser(appContext);
                                result = atomParser.parse(feed);

                                if (result != null && result.getStatus() == ParseResult.Status.Success)
                                    result.getFeed().setFeedType(Feed.FeedTypeEnum.ATOM);
                            }

                            if (result == null || result.getStatus() == ParseResult.Status.Failed) {
                                RdfFeedParser rdfParser = new RdfFeedParser(appContext);
                                result = rdfParser.parse(feed);

                                if (result != null && result.getStatus() == ParseResult.Status.Success)
                                    result.getFeed().setFeedType(Feed.FeedTypeEnum.RDF);
                            }

                            if (result == null || result.getStatus() == ParseResult.Status.Failed || result.getFeed() == null || result.getFeed().getFeedItems() == null) {
                                return null;
                            }

                            // A NoChange result returns with no items, just like a failure.
                            if (result.getStatus() == ParseResult.Status.NoChange) {
                                return null;
                            }

                            feedItems = result.getFeed().getFeedItems();

                            // create dummy module and feed
                            module = new Module();
                            Feed previewFeed = new Feed();
                            // The preview feed gets id -1 and goes into the shared feed table, so
                            // adapters can resolve the preview items' feed.
                            previewFeed.setFeedId(-1L);
                            previewFeed.setLink(previewLink);
                            previewFeed.setTitle(previewTitle);

                            if (previewImages != null && previewImages.size() > 0) {
                                previewFeed.setImageLink(previewImages.get(0));
                            }

                            appContext.feedCache.feedsById.put(previewFeed.getFeedId(), previewFeed);

                            // set item id
                            long feedItemId = 0;
                            for (FeedItem feedItem : feedItems) {
                                feedItem.setFeed(previewFeed);
                                // The preview items are numbered from 0 in parse order, since they
                                // have no database ids.
                                feedItem.setFeedItemId(feedItemId++);
                                appContext.syncManager.prepareFeedItem(previewFeed, feedItem);
                            }

                            // The parsed items pass through the same preparation and processing
                            // steps used when syncing.
                            appContext.syncManager.processFeedItems(feedItems, false);
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                        break;
                    default:
                        break;
                }

                if (feedItems == null) {
                    // An empty result becomes an empty list, so the header is still added and the
                    // adapter counts one entry.
                    feedItems = new ArrayList<FeedItem>();
                }
                // This count is taken before placeholders are inserted, so it counts only real
                // items.
                loadedCount = feedItems.size();

                // clear item flags
                if (feedItems != null) {
                    for (int i = 0; i < feedItems.size(); i++) {
                        feedItems.get(i).setFlag(FeedItem.FlagEnum.None);
                    }
                }

                // add spacer item
                if (feedItems != null && !appContext.slotsDisabled) {
                    insertSpacers(feedItems, false, false);
                }
                // The header null goes at index 0 even when slots are disabled, which is why an
                // adapter count of 1 means an empty list.
                feedItems.add(0, null);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (!isAdded()) {
                    return;
                }

                resetRefreshFlags();


                // Lists inside a TabHostFragment leave the title to their host.
                if (!(FeedArticleListFragment.this.getParentFragment() instanceof TabHostFragment)) {
                    updateTitle();
                }

                // Set adapter data
                if (feedAdapter == null || recyclerView.getAdapter() == null) {
                    // A missing adapter, or one detached from the list, makes updateLayoutManager
                    // build a new adapter over these items.
                    updateLayoutManager(true, feedItems,false, false);
                } else {
                    feedAdapter.setItems(feedItems);
                }

                // A count of 1 is the header alone and 0 a Preview that read no feed: an empty result.
                if (feedAdapter.getItemCount() <= 1) {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    if (recyclerView.getAdapter() == null) {
                        recyclerView.setAdapter(feedAdapter);
                    }
                    recyclerView.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            // Clearing the field lets the next loadFeedItems start a new refresh.
            refreshTask = null;
        }
    }

    /**
     * Appends one page of up to 50 items after the first load. For example, with pageSize 50 the
     * first page reads from offset 50 and the second from offset 100.
     */
    public class LoadFeedItemsTask extends AsyncLoadTask<Void, Void, Void> {
        public List<FeedItem> feedItems;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... voids) {
            try {
                // The index advances even when no query runs, so the offset counts every call.
                pageIndex++;
                if (feedAdapter != null && !endOfList) {
                    switch (sourceType) {
                        case Module:
                        case Media:
                            feedItems = appContext.dbManager.getFeedItemsByModule(moduleId, 50L, pageSize + (pageIndex - 1) * 50L);
                            break;
                        case FeedGroup:
                            FeedGroupData feedGroupData = new Gson().fromJson(module.getJsonData(), FeedGroupData.class);
                            if (feedGroupData != null && feedGroupData.feedIds != null && feedGroupData.feedIds.size() > 0) {
                                feedItems = appContext.dbManager.getFeedItemsByFeedGroup(feedGroupData, 50L, pageSize + (pageIndex - 1) * 50L);
                            }
                            break;
                        case All:
                            feedItems = appContext.dbManager.getAllFeedItems(50L, pageSize + (pageIndex - 1) * 50L);
                            break;
                        case Search:
                            feedItems = appContext.dbManager.searchFeedItems(searchTerm, 50L, pageSize + (pageIndex - 1) * 50L);
                            break;
                        case FeedQuery:
                            feedItems = appContext.feedCache.getFeedQueryItems(module, 50L, pageSize + (pageIndex - 1) * 50L);
                            break;
                        case Download:
                            feedItems = appContext.dbManager.getFeedItemsWhere("EnclosureLink is not null AND IsDeleted = 0", getDownloadedIds(), 50L, pageSize + (pageIndex - 1) * 50L);
                            break;
                        default:
                            break;
                    }

                }

                // add spacer item
                if (!appContext.slotsDisabled) {
                    // Adds spacers to the new page at positions continuing the spacing already in
                    // the adapter.
                    insertSpacers(feedItems, false, true);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (!isAdded()) {
                    return;
                }
                // Add data to adapter
                if (feedItems == null || feedItems.size() == 0) {
                    endOfList = true;
                } else {
                    feedAdapter.addItems(feedItems);
                    loadedCount = feedAdapter.getItemCount();
                    // Placeholders are excluded from the count. For example, 52 entries with 3
                    // nulls are 49 real items, fewer than 50, so paging stops.
                    if (feedItems.size() - java.util.Collections.frequency(feedItems, null) < 50L)
                        endOfList = true;
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
    }

    /**
     * Re-reads the items already shown and copies any changes onto the adapter's objects, without
     * changing the list order or paging.
     */
    public class UpdateItemsTask extends AsyncLoadTask<Void, Void, Void> {
        public List<FeedItem> feedItems;
        public Hashtable<Long, FeedItem> idMap;
        public boolean changed;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            emptyView.setVisibility(View.GONE);
            beginDelayedRefresh();
        }

        @Override
        public Void doInBackground(Void... voids) {
            try {
                // reloadFeedItems is given the adapter's own list, and its results are indexed by
                // item id for matching.
                feedItems = appContext.dbManager.reloadFeedItems(feedAdapter.getItems());
                idMap = new Hashtable<Long, FeedItem>();
                for (FeedItem feedItem : feedItems) {
                    idMap.put(feedItem.getFeedItemId(), feedItem);
                }

                for (int i = 0; i < feedAdapter.getItemCount(); i++) {
                    FeedItem feedItem = feedAdapter.getItem(i);
                    // Skips placeholders and any item with a missing or negative id.
                    if (feedItem == null || feedItem.getFeedItemId() == null || feedItem.getFeedItemId() < 0)
                        continue;

                    FeedItem item = idMap.get(feedItem.getFeedItemId());
                    if (item != null && !item.compare(feedItem, appContext)) {
                        // Changes are copied onto the adapter's existing objects, so
                        // notifyDataSetChanged is enough to show them.
                        feedItem.applyChange(item);
                        changed = true;
                    }
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (!isAdded()) {
                    return;
                }

                resetRefreshFlags();

                if (!(FeedArticleListFragment.this.getParentFragment() instanceof TabHostFragment)) {
                    updateTitle();
                }

                if (feedAdapter != null && recyclerView.getAdapter() != null) {
                    if (changed) {
                        // Rebinds only when some item actually differed.
                        feedAdapter.notifyDataSetChanged();
                    }
                }

                // display empty view
                if (feedAdapter.getItemCount() == 1) {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    if (recyclerView.getAdapter() == null) {
                        recyclerView.setAdapter(feedAdapter);
                    }
                    recyclerView.setVisibility(View.VISIBLE);
                }

                // With both flags false and a manager attached, this only reapplies the
                // background.
                updateLayoutManager(false,null, false, false);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            updateTask = null;
        }
    }

    public class ClearModuleTask extends AsyncLoadTask<Void, Void, Void> {

        public ClearModuleTask() {
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        public void onProgressUpdate(Void... progress) {

        }

        @Override
        public Void doInBackground(Void... voids) {
            // Unsubscribes the module and then runs the database clean-up, both on the worker
            // thread.
            appContext.dbManager.updateModuleSubscription(moduleId, false);
            appContext.dbManager.cleanUp();

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            if (!isAdded()) {
                return;
            }

            // Leaves the now unsubscribed module's list by popping the back stack.
            FeedArticleListFragment.this.getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    public final void registerRefreshReceiver() {
        refreshReceiver = new IntentListenerReceiver(this);
        final IntentFilter filter = new IntentFilter(appContext.refreshAction);
        // On API 33 and later the receiver is registered as not exported, so only broadcasts from
        // this app reach it. Older versions pass flag 0.
        getActivity().registerReceiver(refreshReceiver, filter, android.os.Build.VERSION.SDK_INT >= 33 ? android.content.Context.RECEIVER_NOT_EXPORTED : 0);
    }

    public final void unregisterRefreshReceiver() {
        // Must follow a matching registerRefreshReceiver, since unregistering a receiver that is
        // not registered throws.
        getActivity().unregisterReceiver(refreshReceiver);
    }

    /**
     * Inserts null placeholders into the list at regular intervals, sized by the current layout.
     */
    public final void insertSpacers(List<FeedItem> feedItems, boolean removeExisting, boolean appending) {
        // Removing existing nulls also removes the header at index 0, so callers passing true add
        // it back.
        if (removeExisting) {
            Iterator<FeedItem> iterator = feedItems.iterator();
            while (iterator.hasNext()) {
                if (iterator.next() == null) {
                    iterator.remove();
                }
            }
        }

        // Defaults: a placeholder after the first entry, then one every 10 items. For example, 25
        // items get nulls at indexes 1, 12 and 23.
        int interval = 10;
        Display display = this.getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        float density = this.getResources().getDisplayMetrics().density;
        float dpCurrentWidth = displayMetrics.widthPixels / density;
        int columnCount = 1;
        int firstPosition;

        if (this.getActivity() != null) {
            // Uses the same width thresholds as updateLayoutManager. Wide screens start the first
            // placeholder after two entries.
            if (dpCurrentWidth >= sideMargin * 2 + 640 + 20) {
                columnCount = 2;
                firstPosition = 2;
            } else {
                firstPosition = 1;
            }
            if (dpCurrentWidth >= sideMargin * 2 + 960 + 20) {
                columnCount = 2;
                firstPosition = 2;
            }
        } else {
            firstPosition = 1;
        }

        if (module != null) {
            if (TextUtils.isEmpty(module.getLayout())) {
                module.setLayout(appContext.settings.getDefaultLayout());
            }

            // Magazine X2 and X3 layouts multiply the column count by 2 or 3 and place a
            // placeholder every columnCount times 5 items. The first placeholder goes after one
            // full row. Plain CARD_MAGAZINE and CARD_MAGAZINE_FLAT keep the interval of 10.
            if (!module.getLayout().equals("GRID") && !module.getLayout().equals("GRID_COMPACT") && !module.getLayout().equals("TILE")) {
                if (module.getLayout().equals("CARD_MAGAZINE") ||
                        module.getLayout().equals("CARD_MAGAZINE_X2") ||
                        module.getLayout().equals("CARD_MAGAZINE_X3") ||
                        module.getLayout().equals("CARD_MAGAZINE_FLAT") ||
                        module.getLayout().equals("CARD_MAGAZINE_FLAT_X2") ||
                        module.getLayout().equals("CARD_MAGAZINE_FLAT_X3")) {
                    if (module.getLayout().contains("FLAT")) {
                        if (module.getLayout().equals("CARD_MAGAZINE_FLAT_X2")) {
                            columnCount *= 2;
                            interval = columnCount * 5;
                        } else if (module.getLayout().equals("CARD_MAGAZINE_FLAT_X3")) {
                            columnCount *= 3;
                            interval = columnCount * 5;
                        }
                    } else if (module.getLayout().equals("CARD_MAGAZINE_X2")) {
                        columnCount *= 2;
                        interval = columnCount * 5;
                    } else if (module.getLayout().equals("CARD_MAGAZINE_X3")) {
                        columnCount *= 3;
                        interval = columnCount * 5;
                    }
                    firstPosition = columnCount;
                }
            } else {
                // GRID and GRID_COMPACT with one column put the first null at index 3 and then
                // every 15 items, giving 3, 19 and 35. TILE with one column uses two spans: first
                // at 2, then every 10.
                firstPosition = columnCount * 3;
                interval = firstPosition * 5;
                if (module.getLayout().equals("TILE")) {
                    columnCount *= 2;
                    interval = columnCount * 5;
                    firstPosition = columnCount;
                }
            }
        }

        // When appending, the spacing is worked out from the adapter's current size. For example,
        // a LIST adapter of 56 entries gives (56 - 1 - 2) % 11 = 9, so the new page gets nulls at
        // indexes 1, 12 and so on.
        if (appending && !removeExisting) {
            // continue the spacing of the items already in the adapter
            int offset = (feedAdapter.getItems().size() - firstPosition - 2) % (interval + 1);
            if (feedItems != null) {
                for (int i = interval - offset; i <= feedItems.size(); i += interval + 1) {
                    feedItems.add(i, null);
                }
            }
        } else if (feedItems != null) {
            // Each insert grows the list, and the loop bound is read again each time, so the last
            // slot can fall right at the end.
            for (int i = firstPosition; i <= feedItems.size(); i += interval + 1) {
                feedItems.add(i, null);
            }
        }
    }

    /**
     * Syncs the download state and playback state of visible rows with the download tracker and
     * the app's playing item, then schedules itself again one second later.
     */
    public final void refreshVisibleRows() {
        try {
            // Load exo download states
            DownloadTracker exoDownloadTracker = ExoDownLoadManger.getSingle().getExoDownloadTracker();

            GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            if (gridLayoutManager == null)
                return;

            // Only the visible range is checked, so the cost of each tick stays small however long
            // the list is.
            int firstVisible = gridLayoutManager.findFirstVisibleItemPosition();
            int lastVisible = gridLayoutManager.findLastVisibleItemPosition();
            FeedItem feedItem = null;
            for (int j = firstVisible; j <= lastVisible; j++) {
                feedItem = feedAdapter.getItem(j);
                // Placeholders and items without a valid id are skipped.
                if (feedItem != null && feedItem.getFeedItemId() != null && feedItem.getFeedItemId() >= 0) {
                    if (feedItem.getEnclosureLink() != null && exoDownloadTracker != null) {
                        Download download = exoDownloadTracker.getDownload(feedItem.getMediaUrl());

                        if (download != null) {
                            // A row is rebound only when the state or percentage differs from the
                            // cached values on the item.
                            if (feedItem.DownloadState != download.state || feedItem.PercentDownloaded != download.getPercentDownloaded()) {
                                feedItem.DownloadState = download.state;
                                feedItem.PercentDownloaded = download.getPercentDownloaded();

                                feedAdapter.notifyItemChanged(j, feedItem);
                                ErrorLogger.debug("mAdapter: " + j);
                            }
                        } else {
                            // With no download found, -1 is set unless the item already holds -1
                            // or -2.
                            if (feedItem.DownloadState != -2 && feedItem.DownloadState != -1) {
                                feedItem.DownloadState = -1;
                                feedAdapter.notifyItemChanged(j, feedItem);
                                ErrorLogger.debug("mAdapter: " + j);
                            }
                        }
                    }
                    // play state
                    if ((!feedItem.isPlaying && feedItem.getFeedItemId().equals(appContext.playingFeedItemId)) || (feedItem.isPlaying && !feedItem.getFeedItemId().equals(appContext.playingFeedItemId))) {
                        feedAdapter.notifyItemChanged(j, feedItem);
                        ErrorLogger.debug("mAdapter: " + j);
                    }

                    // The playing row is also rebound when the app's play state differs from the
                    // one cached on the item.
                    if (feedItem.isPlaying && feedItem.getFeedItemId().equals(appContext.playingFeedItemId) && feedItem.playState != appContext.currentPlayState) {
                        feedAdapter.notifyItemChanged(j, feedItem);
                        ErrorLogger.debug("mAdapter: " + j);
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        // Reposting on the view ties the loop to the view's lifetime, and it stops once getView
        // returns null.
        if (getView() != null) {
            getView().postDelayed(refreshRunnable, 1000L);
        }
    }

    public void loadFeedItems() {
        try {
            // A refresh that is still running makes this call do nothing, so only one full reload
            // runs at a time.
            if (refreshTask == null || refreshTask.getStatus() == AsyncLoadTask.TaskStatus.FINISHED) {
                refreshTask = new RefreshTask();
                refreshTask.execute();
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public void loadUpdates() {
        try {
            // The same single-run rule as loadFeedItems, applied to the lighter update task.
            if (updateTask == null || updateTask.getStatus() == AsyncLoadTask.TaskStatus.FINISHED) {
                updateTask = new UpdateItemsTask();
                updateTask.execute();
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public void updateTitle() {
        try {
            // Only the fragment that has picked up the activity's app-bar search view sets the
            // title.
            if (appBarSearch != null) {
                // Title priority is the search term, then the preview title, then the module name.
                // Nothing is set when appBarSearch is missing.
                if (!TextUtils.isEmpty(this.searchTerm)) {
                    mainActivity.setToolbarTitle(this.searchTerm);
                } else if (!TextUtils.isEmpty(previewTitle)) {
                    mainActivity.setToolbarTitle(previewTitle);
                } else if (module != null) {
                    String title = ModuleNameFormatter.formatTitle(appContext, module.getName());
                    mainActivity.setToolbarTitle(title);
                }
            }
        } catch (Exception ex) {
            // Exceptions without a message are not logged.
            if (ex.getMessage() != null)
                ErrorLogger.log(ex);
        }
    }
}
