package app.feed.list;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.data.Feed;
import com.appyet.data.Module;
import com.appyet.metadata.MetadataModule;
import com.appyet.metadata.MetadataModuleFeedSql;
import com.appyet.view.MultiSwipeRefreshLayout;
import com.appyet.view.observablescrollview.ObservableRecyclerView;
import com.appyet.view.observablescrollview.ObservableScrollViewCallbacks;
import com.appyet.view.observablescrollview.ScrollState;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.tally.erp.training.with.gst.R;

import app.feed.common.ColorUtils;
import app.feed.common.DimenUtils;
import app.feed.common.ErrorLogger;
import app.feed.config.ConfigHelper;
import app.feed.core.LabelProvider;
import app.feed.dialog.MenuBottomSheetDialog;
import app.home.list.ExploreGridAdapter;
import app.feed.model.FeedGroupData;
import app.feed.receiver.ModuleBroadcastListener;
import app.feed.receiver.ModuleBroadcastReceiver;
import app.feed.common.AsyncLoadTask;
import app.feed.common.MenuIconTinter;
import app.feed.util.ModuleNameFormatter;
import com.google.gson.Gson;
import app.sheet.menu.view.BottomSheetMenuView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ExploreData extends Fragment implements ObservableScrollViewCallbacks, SwipeRefreshLayout.OnRefreshListener, ModuleBroadcastListener, SearchView.OnQueryTextListener, SearchView.OnCloseListener, SearchView.OnSuggestionListener {
    public static String sharedKey = "gsegn443gfeg543";
    public MainActivity mainActivity;
    public int menuCount = 0;
    public int orientation = -1;
    public boolean hasUnread = false;
    public MetadataModule homeModule;
    public List<ExploreItem> items;
    public ApplicationContext appContext;
    public ModuleBroadcastReceiver receiver;
    public MultiSwipeRefreshLayout swipeRefreshLayout;
    public boolean paused;
    public boolean initialLoad = true;
    public Long moduleId;

    public LoadModulesTask loadTask;
    public List<Module> modules = null;
    public Hashtable<Long, Feed> feedsByModuleId;
    public Hashtable<Long, Long> feedQueryCounts;
    public ObservableRecyclerView recyclerView;
    public ExploreGridAdapter adapter;
    public boolean buildingList = false;
    public AppBarLayout appBarLayout;
    public TextView appBarSearch;
    public SearchView searchView;
    public final Handler handler = new Handler();

    public Parcelable listState;
    public boolean isTabletLayout;
    public int refreshCount;
    public MenuItem searchMenuItem = null;

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public boolean onClose() {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Empty text restores the full list. Before the first load finishes there is nothing to
        // filter.
        if (this.items == null || TextUtils.isEmpty(newText)) {
            if (this.items != null) {
                this.adapter.setItems(this.items);
            }
        } else {
            List<ExploreItem> filteredList = new ArrayList<>();
            for (ExploreItem item : this.items) {
                // Full-width rows (header, footer, dividers) are always kept. Titles match as a
                // case-insensitive substring, e.g. "new" matches "Local News". Only the adapter
                // gets the filtered list; items stays complete.
                if (item.fullWidth || TextUtils.isEmpty(newText) || item.title.toLowerCase().contains(newText.toLowerCase())) {
                    filteredList.add(item);
                }
            }
            this.adapter.setItems(filteredList);
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        return false;
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        return false;
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        // The toolbar is only hidden or shown when its state actually changes, so the scroll
        // observer is notified once per change.
        if (scrollState == ScrollState.UP) {
            if (this.mainActivity.isToolbarShown()) {
                this.mainActivity.hideToolbar(null);
                this.appContext.scrollObserver.onToolbarHidden();
            }
        } else if (scrollState == ScrollState.DOWN && !this.mainActivity.isToolbarShown()) {
            this.mainActivity.showToolbar(null);
            this.appContext.scrollObserver.onToolbarShown();
        }
    }

    public final boolean isExplorableItem(ExploreItem item) {
        if (item.createdByUser) {
            return true;
        }
        MetadataModule metadataModule = this.appContext.moduleHelper.findByGuid(item.guid);
        // User-created items are always explorable. With explore turned off by either flag, only
        // items that have no metadata module count. With it on, items without a metadata module or
        // marked IsExplorable count. This decides whether Unsubscribe is offered.
        if (!this.appContext.moduleHelper.isExploreEnabled() || !this.appContext.metadata.MetadataSetting.IsAllowExploreFeed) {
            if (metadataModule == null) {
                return true;
            }
        } else if (metadataModule == null || metadataModule.IsExplorable) {
            return true;
        }
        return false;
    }

    public int getToolbarOffset() {
        // The toolbar is 48 dp in landscape
        // and 56 dp otherwise, and a tab bar adds 50 dp in both, giving 98 or 106 dp.
        if (this.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (this.mainActivity.hasTabBar()) {
                return DimenUtils.dpToPx(this.appContext, 98.0f);
            }
            return DimenUtils.dpToPx(this.appContext, 48.0f);
        } else if (this.mainActivity.hasTabBar()) {
            return DimenUtils.dpToPx(this.appContext, 106.0f);
        } else {
            return DimenUtils.dpToPx(this.appContext, 56.0f);
        }
    }

    public final void clearItemDecorations() {
        // Always removes index 0, because the count shrinks with each removal.
        while (this.recyclerView.getItemDecorationCount() > 0) {
            this.recyclerView.removeItemDecorationAt(0);
        }
    }

    public final void updateGridColumns() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = getResources().getDisplayMetrics().density;
        float widthDp = outMetrics.widthPixels / density;
        this.isTabletLayout = widthDp >= 600.0f;
        // Width in dp decides the column count. For example, 1080 px at density 2.625 is about 411
        // dp, which gives a phone layout with 4 columns. From 600 up to 899 dp it is a tablet
        // layout, still with 4 columns, and from 900 dp up it uses 6.
        final int wideColumns = widthDp >= 900.0f ? 6 : 4;
        GridLayoutManager layoutManager = new GridLayoutManager(this.appContext, this.isTabletLayout ? wideColumns : 4);
        // Full-width rows span the whole grid, every other item takes one cell
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions outside items fall back to a single cell. Full-width rows span every
                // column of the current layout.
                if (ExploreData.this.adapter != null && position >= 0 && position < ExploreData.this.adapter.getItemCount()) {
                    ExploreItem item = ExploreData.this.adapter.getItem(position);
                    if (item.fullWidth) {
                        return ExploreData.this.isTabletLayout ? wideColumns : 4;
                    }
                    if (item.type != null && item.type.equals("Explore")) {
                    }
                }
                return 1;
            }
        });
        // Restoring before the manager is attached keeps the scroll position across rotation and
        // across a rebuild after a layout toggle.
        if (this.listState != null) {
            layoutManager.onRestoreInstanceState(this.listState);
        }
        this.recyclerView.setLayoutManager(layoutManager);
        clearItemDecorations();
    }

    private void onModuleClick(RecyclerView recyclerView, int position, View v) {
        openModule(position);
    }

    private boolean onModuleLongClick(RecyclerView recyclerView, int position, View v) {
        showContextMenu(position);
        return true;
    }

    public final void setupItemClicks() {
        ItemClickSupport.addTo(this.recyclerView).setOnItemClickListener((parent, position, v) -> onModuleClick(parent, position, v));
        ItemClickSupport.addTo(this.recyclerView).setOnItemLongClickListener((parent, position, v) -> onModuleLongClick(parent, position, v));
    }

    public final void showContextMenu(int position) {
        final ExploreItem item = this.adapter.getItem(position);
        // Header, footer and divider rows have a null type, so long-pressing them opens no menu.
        if (item.type != null) {
            final MenuBottomSheetDialog dialog = new MenuBottomSheetDialog(getActivity(), this.appContext.themeManager.isDarkTheme() ? R.style.BottomSheetDialogDark : R.style.BottomSheetDialogLight);
            BottomSheetMenuView menu = new BottomSheetMenuView(getActivity(), BottomSheetMenuView.Mode.LIST, null, new BottomSheetMenuView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // The sheet is dismissed before the action runs. A reload while the sheet was
                    // open may have moved the tile, so the actions get its current position,
                    // found by module id; a tile that is gone is left alone.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    int current = RecyclerView.NO_POSITION;
                    for (int p = 0; p < ExploreData.this.adapter.getItemCount(); p++) {
                        if (item.moduleId.equals(ExploreData.this.adapter.getItem(p).moduleId)) {
                            current = p;
                        }
                    }
                    if (current < 0) {
                        return true;
                    }
                    if (menuItem.getItemId() == R.id.home_context_menu_mark_all_read) {
                        ExploreData.this.markItemRead(current);
                    } else if (menuItem.getItemId() == R.id.home_context_menu_sticky_on_top || menuItem.getItemId() == R.id.home_context_menu_remove_from_top) {
                        ExploreData.this.toggleSticky(current);
                    } else if (menuItem.getItemId() == R.id.home_context_menu_unsubscribe) {
                        ExploreData.this.showUnsubscribeDialog(current);
                    }
                    return true;
                }
            }, this.appContext.themeManager.isDarkTheme());
            // Menu entries that do not apply to this item are hidden
            List<Integer> hiddenItems = new ArrayList<>();
            // Exactly one of "sticky on top" and "remove from top" is shown, matching the item's
            // current state. Mark read is hidden when the item shows no unread label.
            if (item.stickyOnTop) {
                hiddenItems.add(Integer.valueOf(R.id.home_context_menu_sticky_on_top));
            } else {
                hiddenItems.add(Integer.valueOf(R.id.home_context_menu_remove_from_top));
            }
            if (TextUtils.isEmpty(item.statusLabel)) {
                hiddenItems.add(Integer.valueOf(R.id.home_context_menu_mark_all_read));
            }
            if (!isExplorableItem(item)) {
                hiddenItems.add(Integer.valueOf(R.id.home_context_menu_unsubscribe));
            }
            menu.inflateMenu(R.menu.home_context_menu, hiddenItems);
            if (this.appContext.themeManager.isDarkTheme()) {
                menu.setBackgroundResource(R.drawable.menu_bottom_sheet_dark);
            } else {
                menu.setBackgroundResource(R.drawable.menu_bottom_sheet_light);
            }
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from((FrameLayout) ((BottomSheetDialog) dialogInterface).findViewById(R.id.design_bottom_sheet));
                    // Skipping the collapsed state and expanding opens the
                    // sheet fully, and a swipe down dismisses it instead of stopping half open.
                    behavior.setSkipCollapsed(true);
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            });
            dialog.setContentView(menu);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.show();
        }
    }

    public final void refreshAdapter(boolean preserveListState) {
        if (getActivity() != null) {
            // When preserving state, the scroll position is saved first, because updateGridColumns
            // replaces the layout manager and restores listState into the new one.
            if (!(!preserveListState || this.recyclerView.getLayoutManager() == null)) {
                this.listState = this.recyclerView.getLayoutManager().onSaveInstanceState();
            }
            // A new layout manager is built only when none exists or the caller asks for it
            // (orientation change), since the column count depends on screen width.
            if (this.recyclerView.getLayoutManager() == null || preserveListState) {
                updateGridColumns();
            }
            // The adapter is recreated only after it has been dropped. toggleLayout does this so
            // the other item layout is picked: home layout 1 uses the circle item layout, anything
            // else uses the square one.
            if (this.adapter == null || this.recyclerView.getAdapter() == null) {
                if (this.adapter == null) {
                    int layout = this.appContext.preferences.getHomeLayout() == 1 ? R.layout.home_list_item_circle : R.layout.home_list_item_square;
                    this.adapter = new ExploreGridAdapter(this.appContext, new ArrayList<>(), layout, this.mainActivity.hasTabBar());
                    // Stable ids must be set before the adapter is attached to the RecyclerView.
                    // RecyclerView rejects the change once observers are registered.
                    this.adapter.setHasStableIds(true);
                }
                if (this.recyclerView.getAdapter() == null && this.adapter != null) {
                    this.recyclerView.setAdapter(this.adapter);
                }
            }
        }
    }

    public final void showMarkAllReadDialog() {
        try {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A null item makes MarkReadTask mark everything as read.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        new MarkReadTask(null).execute();
                    }
                }
            };
            new MaterialAlertDialogBuilder(getActivity()).setMessage(R.string.confirm_message).setPositiveButton(getString(R.string.ok), dialogClickListener).setNegativeButton(getString(R.string.cancel), dialogClickListener).show();
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public final void markItemRead(int position) {
        try {
            ExploreItem item = this.adapter.getItem(position);
            // Only these types have unread state. Header and divider rows never get here, because
            // the context menu ignores items with a null type.
            if (item != null && (item.type.equals("Feed") || item.type.equals("FeedQuery") || item.type.equals("FeedGroup") || item.type.equals("Media"))) {
                new MarkReadTask(item).execute();
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public final void showRefreshSpinner() {
        this.refreshCount++;
        // The spinner appears only if a load is still running after 1 s. A load that finishes
        // sooner resets refreshCount through stopRefreshDelayed, so the spinner never flashes.
        this.swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ExploreData.this.refreshCount > 0) {
                    ExploreData.this.swipeRefreshLayout.setRefreshing(true);
                }
            }
        }, 1000);
    }

    public final void stopRefreshDelayed() {
        // Resetting to 0 cancels every pending show request at once, however many loads
        // incremented the counter.
        this.refreshCount = 0;
        this.swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ExploreData.this.stopRefreshing();
            }
        }, 500);
    }

    private void stopRefreshing() {
        if (this.swipeRefreshLayout.isRefreshing()) {
            this.swipeRefreshLayout.setRefreshing(false);
        }
    }

    public final void showUnsubscribeDialog(int position) {
        try {
            final ExploreItem item = this.adapter.getItem(position);
            if (item != null) {
                SweetAlertDialog confirmDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
                confirmDialog.setContentText(getResources().getString(R.string.confirm_message));
                confirmDialog.setConfirmText(getResources().getString(R.string.yes).toUpperCase());
                confirmDialog.setCancelText(getResources().getString(R.string.cancel).toUpperCase());
                confirmDialog.setCancelable(true);
                confirmDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        new UnsubscribeTask(item).execute();
                        dialog.dismiss();
                    }
                });
                confirmDialog.setCancelButton(getResources().getString(R.string.cancel), new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        dialog.dismiss();
                    }
                });
                confirmDialog.show();
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public final void openModule(int position) {
        ExploreItem item = this.adapter.getItem(position);
        ((MainActivity) getActivity()).openModule(item.type, item.moduleId, item.guid, true, true);
    }

    public final void toggleSticky(int position) {
        try {
            new StickyToggleTask(position).execute();
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public final void toggleLayout() {
        if (this.appContext.preferences.getHomeLayout() == 0) {
            this.appContext.preferences.setHomeLayout(1);
        } else {
            this.appContext.preferences.setHomeLayout(0);
        }
        // Dropping the adapter and detaching it forces the next load to build a new adapter with
        // the other item layout.
        this.adapter = null;
        this.recyclerView.setAdapter(null);
        new LoadModulesTask().execute();
    }

    public final void syncFeeds() {
        this.appContext.syncManager.sync(null, true);
    }

    public void refreshModules() {
        try {
            // A new load starts here only when none is pending or the last one has finished.
            // toggleLayout, the sort dialog, onResume and the finished tasks start loads directly
            // without this check.
            if (this.loadTask == null || this.loadTask.getStatus() == AsyncLoadTask.TaskStatus.FINISHED) {
                this.loadTask = new LoadModulesTask();
                this.loadTask.execute();
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public void updateTitle() {
        try {
            if (this.homeModule != null && this.appBarSearch != null) {
                this.mainActivity.setToolbarTitle(ModuleNameFormatter.formatTitle(this.appContext, this.homeModule.Name));
            }
        } catch (Exception ex) {
            // Exceptions without a message are not logged.
            if (ex.getMessage() != null) {
                ErrorLogger.log(ex);
            }
        }
    }

    public final void registerModuleReceiver() {
        this.receiver = new ModuleBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(this.appContext.moduleUpdateAction);
        getActivity().registerReceiver(this.receiver, filter, android.os.Build.VERSION.SDK_INT >= 33 ? android.content.Context.RECEIVER_NOT_EXPORTED : 0);
    }

    public final void unregisterModuleReceiver() {
        getActivity().unregisterReceiver(this.receiver);
    }

    public final void setupSearchView() {
        // The query follows the layout and locale direction.
        this.searchView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        this.searchView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
        this.searchView.setIconifiedByDefault(true);
        this.searchView.setQueryHint(getString(R.string.search));

        // Without a SearchManager the view simply has no searchable info.
        SearchManager searchManager = (SearchManager) this.appContext.getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
            this.searchView.setSearchableInfo(info);
        }
        this.searchView.setOnQueryTextListener(this);
        this.searchView.setOnCloseListener(this);
        this.searchView.setOnSuggestionListener(this);
    }

    public final void showSortDialog() {
        try {
            // The checked entry is the stored sort index. Index 1 sorts feeds by unread in
            // LoadModulesTask. Picking an entry saves it and reloads right away.
            MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(getActivity()).setSingleChoiceItems(getResources().getTextArray(R.array.sorthomeby_entries), this.appContext.preferences.getHomeSortBy(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ExploreData.this.appContext.preferences.setHomeSortBy(which);
                    new LoadModulesTask().execute();
                    dialog.dismiss();
                }
            });
            dialogBuilder.show();
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            ConfigHelper.apply(getActivity());
            if (this.orientation != newConfig.orientation) {
                this.orientation = newConfig.orientation;
                refreshAdapter(true);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.appContext = (ApplicationContext) getActivity().getApplicationContext();
        this.mainActivity = (MainActivity) getActivity();
        ConfigHelper.apply(getActivity());
        this.homeModule = this.appContext.moduleHelper.findByType("Home");
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_list, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            View view = getView();
            // Bundle.getLong returns 0 when "ModuleId" is absent. The value is stored as the
            // current module on every resume.
            this.moduleId = Long.valueOf(getArguments().getLong("ModuleId"));
            this.orientation = getActivity().getResources().getConfiguration().orientation;
            this.appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.appBarLayout);
            this.recyclerView = (ObservableRecyclerView) view.findViewById(R.id.home_recycler);
            this.recyclerView.setHasFixedSize(true);
            setupItemClicks();
            this.recyclerView.setScrollViewCallbacks(this);
            this.recyclerView.setVerticalFadingEdgeEnabled(false);
            if (this.appContext.themeManager.isDarkTheme()) {
                view.findViewById(R.id.home_list_layout).setBackgroundColor(getResources().getColor(R.color.main_background_dark));
            } else {
                view.findViewById(R.id.home_list_layout).setBackgroundColor(getResources().getColor(R.color.card_background_light));
            }
            this.swipeRefreshLayout = (MultiSwipeRefreshLayout) view.findViewById(R.id.swipe_container);
            this.swipeRefreshLayout.setOnRefreshListener(this);
            this.swipeRefreshLayout.setColorSchemeResources(
                    android.R.color.holo_red_light,
                    android.R.color.holo_blue_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_green_light);
            this.swipeRefreshLayout.setSwipeableChildren(R.id.home_recycler);
            new LoadModulesTask().execute();
            // Cleared here so that the onResume following creation does not start a second load.
            this.paused = false;
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.home_option_menu, menu);
        try {
            this.searchMenuItem = menu.findItem(R.id.menu_search);
            if (this.appContext.moduleHelper.getSearchMode() == 1) {
                this.searchMenuItem.setVisible(true);
            }

            this.searchView = (SearchView) searchMenuItem.getActionView();
            setupSearchView();
            if (ColorUtils.parseColor(this.appContext.themeManager.getThemeConfig().ActionBarBgColor) == Color.WHITE) {
                searchMenuItem.setIcon(R.drawable.magnify);
                MenuIconTinter.tint(this.appContext, searchMenuItem, R.color.white);
            } else {
                searchMenuItem.setIcon(R.drawable.magnify);
                MenuIconTinter.tint(this.appContext, searchMenuItem, R.color.grey600);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_layout:
                toggleLayout();
                break;
            case R.id.menu_mark_all_read:
                showMarkAllReadDialog();
                break;
            case R.id.menu_search:
                getActivity().onSearchRequested();
                break;
            case R.id.menu_sortby:
                showSortDialog();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.paused = true;
        unregisterModuleReceiver();
        // Collapses the search field so it is not left open when the fragment comes back.
        if (this.searchMenuItem != null && this.searchMenuItem.isActionViewExpanded()) {
            this.searchMenuItem.collapseActionView();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem layoutItem = menu.findItem(R.id.menu_layout);
        if (!this.appContext.metadata.MetadataSetting.IsAllowSwitchLayout) {
            layoutItem.setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        setMenuVisibility(true);
        this.appBarLayout.setExpanded(true);
        if (!this.mainActivity.isBottomBarVisible()) {
            this.mainActivity.showBottomBar(null);
        }

        this.appBarSearch = (TextView) getActivity().findViewById(R.id.app_bar_search);
        if (this.appBarSearch != null) {
            this.appBarSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ExploreData.this.searchMenuItem.expandActionView();
                }
            });
            // Search mode 2 uses the app bar search field, which expands the search menu item when
            // tapped. Search mode 1 shows the search icon in the options menu instead.
            if (this.appContext.moduleHelper.getSearchMode() == 2) {
                this.appBarSearch.setVisibility(View.VISIBLE);
            } else {
                this.appBarSearch.setVisibility(View.GONE);
            }
        }

        // Paired with the unregister in onPause, so the receiver is registered only while the
        // fragment is resumed.
        registerModuleReceiver();
        // Catches a rotation that happened while the fragment was not receiving configuration
        // callbacks. The stored orientation is updated after the refresh.
        if (this.orientation != getActivity().getResources().getConfiguration().orientation) {
            refreshAdapter(false);
            this.orientation = getActivity().getResources().getConfiguration().orientation;
        }
        // paused is set in onPause and cleared in onActivityCreated, so returning to the fragment
        // reloads the list, but the first resume does not repeat the load onActivityCreated
        // started.
        if (this.paused) {
            new LoadModulesTask().execute();
            this.paused = false;
        }
        this.appContext.preferences.setCurrentModuleId(this.moduleId);
        updateTitle();
        if (!this.appContext.isStartupComplete) {
            this.mainActivity.runStartupTasks();
        }
    }

    @Override
    public void onModuleBroadcast(Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            Long moduleIdRefresh = null;
            boolean forcedRefresh = false;
            boolean showMessage = true;
            if (bundle != null) {
                if (intent.getExtras().containsKey("moduleid")) {
                    moduleIdRefresh = Long.valueOf(intent.getLongExtra("moduleid", -1));
                }
                forcedRefresh = intent.getBooleanExtra("forced", false);
                showMessage = intent.getBooleanExtra("SHOW_MESSAGE", true);
            }
            // Reloads only while the app is active and the fragment is visible, and only when the
            // last sync updated something or the broadcast asks for a forced refresh.
            if (this.appContext.isActive && (this.appContext.syncManager.getUpdatedCount() > 0 || forcedRefresh)) {
                try {
                    if (isVisible()) {
                        refreshModules();
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only once the list exists. The state is applied the next time updateGridColumns
        // builds a layout manager.
        if (this.recyclerView != null && this.recyclerView.getLayoutManager() != null) {
            this.listState = this.recyclerView.getLayoutManager().onSaveInstanceState();
            outState.putParcelable("LIST_STATE_KEY", this.listState);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            this.listState = savedInstanceState.getParcelable("LIST_STATE_KEY");
        }
    }

    @Override
    public void onRefresh() {
        // Hides the pull-to-refresh spinner after 1 s, whatever the sync is doing; the sync
        // started below runs separately.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ExploreData.this.swipeRefreshLayout.setRefreshing(false);
            }
        }, 1000);
        syncFeeds();
    }

    public class LoadModulesTask extends AsyncLoadTask<Void, Void, Void> {
        public ArrayList<ExploreItem> newItems;
        public boolean statusChanged = false;

        /**
         * Runs on the UI thread before the background query. It makes sure an adapter and a layout
         * manager are attached, because toggleLayout leaves the RecyclerView without one.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            ExploreData.this.showRefreshSpinner();
            if (ExploreData.this.recyclerView.getAdapter() == null && ExploreData.this.adapter != null) {
                ExploreData.this.recyclerView.setAdapter(ExploreData.this.adapter);
                if (ExploreData.this.recyclerView.getLayoutManager() == null) {
                    ExploreData.this.updateGridColumns();
                }
            }
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                boolean sortby_unread = ExploreData.this.appContext.preferences.getHomeSortBy() == 1;
                List<Module> entries = ExploreData.this.appContext.dbManager.getModules();
                List<Feed> feeds = ExploreData.this.appContext.dbManager.getFeeds();
                // The tables are reused across loads and cleared, so counts from an earlier load
                // never leak into this one.
                if (ExploreData.this.feedsByModuleId == null) {
                    ExploreData.this.feedsByModuleId = new Hashtable<>();
                } else {
                    ExploreData.this.feedsByModuleId.clear();
                }
                if (feeds != null) {
                    // One Feed per module id. If several feeds share a module id, the last one put
                    // wins.
                    for (Feed feed : feeds) {
                        ExploreData.this.feedsByModuleId.put(feed.getModuleId(), feed);
                    }
                }
                if (ExploreData.this.feedQueryCounts == null) {
                    ExploreData.this.feedQueryCounts = new Hashtable<>();
                } else {
                    ExploreData.this.feedQueryCounts.clear();
                }

                // Maps each feed SQL to its metadata module by Id, then to the database module
                // with the same guid. The count is stored under that database module's id, and
                // only the first matching entry receives it.
                for (MetadataModuleFeedSql feedSql : ExploreData.this.appContext.metadata.MetadataModuleFeedSqls) {
                    for (MetadataModule module : ExploreData.this.appContext.metadata.MetadataModules) {
                        if (module.Id == feedSql.ModuleId) {
                            for (Module entry : entries) {
                                if (module.Guid.equals(entry.getGuid())) {
                                    ExploreData.this.feedQueryCounts.put(entry.getModuleId(), ExploreData.this.appContext.dbManager.countFeedQueryItems(feedSql.Query));
                                    break;
                                }
                            }
                        }
                    }
                }

                // Feed and Media labels hold the unread count as text, and a count of 0 clears the
                // label. statusChanged is set only when the label text actually changes, e.g. "3"
                // to "5", or "3" to null.
                if (entries != null && entries.size() > 0) {
                    for (int i = 0; i < entries.size(); i++) {
                        Module entry = entries.get(i);
                        if (entry.getType() != null) {
                            if (entry.getType().equals("Feed") || entry.getType().equals("Media")) {
                                Feed feed = ExploreData.this.feedsByModuleId.get(entry.getModuleId());
                                int count;
                                if (feed != null) {
                                    count = (int) feed.getUnreadCount();
                                } else {
                                    count = 0;
                                }
                                if (entry.getStatusLabel() != null) {
                                    if (count == 0) {
                                        entry.setStatusLabel(null);
                                        this.statusChanged = true;
                                    } else if (!entry.getStatusLabel().equals(String.valueOf(count))) {
                                        entry.setStatusLabel(String.valueOf(count));
                                        this.statusChanged = true;
                                    }
                                } else if (count != 0) {
                                    entry.setStatusLabel(String.valueOf(count));
                                    this.statusChanged = true;
                                }
                            } else if (entry.getType().equals("FeedQuery")) {
                                // FeedQuery labels come from the counts gathered above. A missing
                                // count or one of 0 or less clears the label. These entries always
                                // mark statusChanged.
                                Long value = ExploreData.this.feedQueryCounts.get(entry.getModuleId());
                                if (value == null || value.longValue() <= 0) {
                                    entry.setStatusLabel(null);
                                } else {
                                    entry.setStatusLabel(String.valueOf(value));
                                }
                                this.statusChanged = true;
                            }
                        }
                    }
                }

                // Buckets: feedEntries holds feeds and media (all of them, or only those without an
                // unread label when sorting by unread), unreadFeedEntries those with an unread
                // label; feed groups and forums have their own, and otherEntries every other type.
                List<Module> otherEntries = new ArrayList<>();
                List<Module> feedEntries = new ArrayList<>();
                List<Module> unreadFeedEntries = new ArrayList<>();
                List<Module> feedGroupEntries = new ArrayList<>();
                List<Module> forumEntries = new ArrayList<>();
                List<Module> modulesSticky = new ArrayList<>();
                List<Module> modulesNotSticky = new ArrayList<>();

                for (Module entry : entries) {
                    if (entry.getType().equals("Feed") || entry.getType().equals("Media")) {
                        if (sortby_unread) {
                            if (TextUtils.isEmpty(entry.getStatusLabel())) {
                                feedEntries.add(entry);
                            } else {
                                unreadFeedEntries.add(entry);
                            }
                        } else {
                            feedEntries.add(entry);
                        }
                    } else if (entry.getType().equals("FeedGroup")) {
                        feedGroupEntries.add(entry);
                    } else if (entry.getType().equals("Forum")) {
                        forumEntries.add(entry);
                    } else {
                        otherEntries.add(entry);
                    }
                }

                // A group gets a label only when its unread count is above 0. Otherwise it keeps
                // whatever label it was loaded with.
                for (Module entry : feedGroupEntries) {
                    FeedGroupData data = new Gson().fromJson(entry.getJsonData(), FeedGroupData.class);
                    long count = ExploreData.this.appContext.dbManager.countFeedGroupUnread(data.feedIds);
                    if (count > 0) {
                        entry.setStatusLabel(String.valueOf(count));
                    }
                }

                ExploreData.this.modules = new ArrayList<>();
                for (Module entry : otherEntries) {
                    if (entry.getType().equals("Placeholder")) {
                        // A Placeholder whose guid matches the configured explore-feed guid takes
                        // all feed groups and feeds at its own position and gives them its group
                        // name. Anything moved here is cleared from the bucket, so it is not
                        // prepended again below. Groups come first; when sorting by unread, feeds
                        // with a count come before feeds without one.
                        if (ExploreData.this.appContext.metadata.MetadataSetting.ExploreFeedModuleGuid != null && entry.getGuid().equals(ExploreData.this.appContext.metadata.MetadataSetting.ExploreFeedModuleGuid)) {
                            for (Module feedGroupEntry : feedGroupEntries) {
                                feedGroupEntry.setGroupName(entry.getGroupName());
                                ExploreData.this.modules.add(feedGroupEntry);
                            }
                            feedGroupEntries.clear();
                            if (sortby_unread) {
                                for (Module unreadFeedEntry : unreadFeedEntries) {
                                    unreadFeedEntry.setGroupName(entry.getGroupName());
                                    ExploreData.this.modules.add(unreadFeedEntry);
                                }
                                for (Module feedEntry : feedEntries) {
                                    feedEntry.setGroupName(entry.getGroupName());
                                    ExploreData.this.modules.add(feedEntry);
                                }
                            } else {
                                for (Module feedEntry : feedEntries) {
                                    feedEntry.setGroupName(entry.getGroupName());
                                    ExploreData.this.modules.add(feedEntry);
                                }
                            }
                            feedEntries.clear();
                            unreadFeedEntries.clear();
                        }
                        // The forum placeholder works the same way for forum modules. A
                        // Placeholder matching neither guid adds nothing, and the Placeholder
                        // itself never becomes a tile.
                        if (ExploreData.this.appContext.metadata.MetadataSetting.ExploreForumModuleGuid != null && entry.getGuid().equals(ExploreData.this.appContext.metadata.MetadataSetting.ExploreForumModuleGuid)) {
                            for (Module forumEntry : forumEntries) {
                                forumEntry.setGroupName(entry.getGroupName());
                                ExploreData.this.modules.add(forumEntry);
                            }
                            forumEntries.clear();
                        }
                    } else {
                        // Non-placeholder modules that the user created are left out of the
                        // launcher list.
                        if (!entry.getIsCreatedByUser()) {
                            ExploreData.this.modules.add(entry);
                        }
                    }
                }
                if (feedGroupEntries.size() > 0) {
                    // Each addAll(0, ...) inserts ahead of what the previous step inserted, so the
                    // leftovers end up at the head in reverse order of these steps: forums, then
                    // feeds without a count, then feeds with a count (when sorting by unread),
                    // then feed groups, then the modules placed in the loop above. The lists are
                    // emptied so nothing is added twice.
                    ExploreData.this.modules.addAll(0, feedGroupEntries);
                    feedGroupEntries.clear();
                }
                if (sortby_unread) {
                    if (unreadFeedEntries.size() > 0) {
                        ExploreData.this.modules.addAll(0, unreadFeedEntries);
                        unreadFeedEntries.clear();
                    }
                    if (feedEntries.size() > 0) {
                        ExploreData.this.modules.addAll(0, feedEntries);
                        feedEntries.clear();
                    }
                } else if (feedEntries.size() > 0) {
                    ExploreData.this.modules.addAll(0, feedEntries);
                    feedEntries.clear();
                }
                if (forumEntries.size() > 0) {
                    ExploreData.this.modules.addAll(0, forumEntries);
                    forumEntries.clear();
                }

                // This is a stable partition. Sticky modules move to the top, and both halves keep
                // the order built above.
                for (Module module : ExploreData.this.modules) {
                    if (module.getIsStickyOnTop()) {
                        modulesSticky.add(module);
                    } else {
                        modulesNotSticky.add(module);
                    }
                }
                ExploreData.this.modules.clear();
                ExploreData.this.modules.addAll(modulesSticky);
                ExploreData.this.modules.addAll(modulesNotSticky);

                this.newItems = new ArrayList<>();
                // Full-width header row with moduleId -1. It has a null type, so the context menu
                // ignores it and the search filter always keeps it.
                this.newItems.add(new ExploreItem("", null, null, Long.valueOf(-1), null, true, null, false, null, false));
                ExploreData.this.buildingList = false;
                if (!ExploreData.this.buildingList) {
                    if (!(ExploreData.this.modules == null || ExploreData.this.modules.size() <= 0)) {
                        ExploreItem lastItem = null;
                        for (int i = 0; i < ExploreData.this.modules.size(); i++) {
                            Module module = ExploreData.this.modules.get(i);
                            // These utility types never get a tile. In navigation mode "T", a
                            // module is kept only if its type is in the inner list or it is
                            // flagged visible on the home launcher. Since the other listed types
                            // are already excluded, that leaves Explore, Placeholder and
                            // launcher-visible modules.
                            if (!(module.getType().equals("GroupDivider") || module.getType().equals("Settings") || module.getType().equals("Downloads") || module.getType().equals("Themes") || module.getType().equals("Sync") || module.getType().equals("Home") || (ExploreData.this.appContext.metadata.MetadataSetting.NavigationMode.equals("T") && !(module.getType().equals("Settings") || module.getType().equals("Downloads") || module.getType().equals("Sync") || module.getType().equals("Themes") || module.getType().equals("Explore") || module.getType().equals("GroupDivider") || module.getType().equals("Placeholder") || module.getType().equals("Home") || module.getIsHomeLauncherVisible())))) {
                                // A Divider becomes a blank full-width row with a null moduleId,
                                // so it spans the grid and lastItem does not point at it.
                                if (module.getType().equals("Divider")) {
                                    this.newItems.add(new ExploreItem("", null, null, null, null, true, null, false, null, false));
                                } else {
                                    Feed feed = ExploreData.this.feedsByModuleId.get(module.getModuleId());
                                    List<String> labels = ExploreData.this.appContext.getModuleLabels(module, feed, LabelProvider.Target.Launcher);
                                    lastItem = new ExploreItem(ModuleNameFormatter.formatName(ExploreData.this.appContext, module.getName()), module.getStatusLabel(), module.getType(), module.getModuleId(), module.getIcon(), false, module.getGuid(), module.getIsStickyOnTop(), labels, module.getIsCreatedByUser());
                                    this.newItems.add(lastItem);
                                }
                            }
                        }
                        // Only the last real tile of the whole list is flagged; dividers do not
                        // close a group here.
                        if (lastItem != null) {
                            lastItem.lastInGroup = true;
                        }
                    }
                    ExploreData.this.buildingList = true;
                }
                // Full-width footer row with moduleId -2. It is added after the try body, so it is
                // present whenever no exception occurred.
                this.newItems.add(new ExploreItem("", null, null, Long.valueOf(-2), null, true, null, false, null, false));
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // Returning inside the try leaves the whole method, so the progress offset below
                // is skipped as well when the fragment is detached.
                if (!ExploreData.this.isAdded()) {
                    return;
                }
                ExploreData.this.stopRefreshDelayed();
                ExploreData.this.items = this.newItems;
                ExploreData.this.refreshAdapter(false);
                if (ExploreData.this.adapter != null) {
                    ExploreData.this.adapter.setItems(this.newItems);
                }
                ExploreData.this.updateTitle();
                // Clearing this lets refreshModules start a fresh load.
                ExploreData.this.loadTask = null;
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
            int progressBarStartMargin = ExploreData.this.getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_start_margin);
            int progressBarEndMargin = ExploreData.this.getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_end_margin);
            int toolbarOffset = ExploreData.this.getToolbarOffset();
            // Offsets the pull-to-refresh indicator below the toolbar, and below the tab bar when
            // one is shown, so it does not appear under them.
            ExploreData.this.swipeRefreshLayout.setProgressViewOffset(false, toolbarOffset + progressBarStartMargin, toolbarOffset + progressBarEndMargin);
        }
    }

    public class MarkReadTask extends AsyncLoadTask<Void, Void, Void> {
        public ExploreItem item;

        public MarkReadTask(ExploreItem item) {
            this.item = item;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                // A null item marks everything read. Feed, Media and FeedGroup are marked by
                // module id. A FeedQuery is resolved to its SQL through the metadata module with
                // the same guid, and only the first match is run.
                if (this.item == null) {
                    ExploreData.this.appContext.dbManager.markAllRead();
                } else if (!this.item.type.equals("Feed") && !this.item.type.equals("Media")) {
                    if (this.item.type.equals("FeedGroup")) {
                        ExploreData.this.appContext.dbManager.markModuleRead(this.item.moduleId);
                    } else if (this.item.type.equals("FeedQuery")) {
                        for (MetadataModuleFeedSql feedSql : ExploreData.this.appContext.metadata.MetadataModuleFeedSqls) {
                            for (MetadataModule module : ExploreData.this.appContext.metadata.MetadataModules) {
                                if (module.Id == feedSql.ModuleId && module.Guid.equals(this.item.guid)) {
                                    ExploreData.this.appContext.dbManager.markReadByQuery(feedSql.Query);
                                    return null;
                                }
                            }
                        }
                    }
                } else {
                    ExploreData.this.appContext.dbManager.markModuleRead(this.item.moduleId);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (ExploreData.this.isAdded()) {
                // Reloads the list so the labels drop, and updates the unread counts the activity
                // shows.
                new LoadModulesTask().execute();
                ExploreData.this.mainActivity.updateUnreadCounts();
            }
        }
    }

    public class StickyToggleTask extends AsyncLoadTask<Void, Void, Void> {
        public ExploreItem item;
        public Long moduleId;
        public int position;

        public StickyToggleTask(int position) {
            this.position = position;
            // The item is resolved on the UI thread when the task is created, so the background
            // step works on the tile that was long-pressed.
            this.item = ExploreData.this.adapter.getItem(position);
            this.moduleId = this.item.moduleId;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                // Flips the flag on the shown item and persists it. The reload afterwards moves
                // the tile into or out of the sticky block at the top.
                if (this.item.stickyOnTop) {
                    this.item.stickyOnTop = false;
                    ExploreData.this.appContext.dbManager.setModuleStickyOnTop(this.moduleId, false);
                    this.item.stickyOnTop = false;
                } else {
                    this.item.stickyOnTop = true;
                    ExploreData.this.appContext.dbManager.setModuleStickyOnTop(this.moduleId, true);
                    this.item.stickyOnTop = true;
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (ExploreData.this.isAdded()) {
                new LoadModulesTask().execute();
            }
        }
    }

    public class UnsubscribeTask extends AsyncLoadTask<Void, Void, Void> {
        public ExploreItem item;

        public UnsubscribeTask(ExploreItem item) {
            this.item = item;
        }

        @Override
        public void onPreExecute() {
            // The tile is removed right away on the UI thread, before the database change, so the
            // user sees the result at once.
            ExploreData.this.adapter.removeItem(this.item);
        }

        @Override
        public Void doInBackground(Void... params) {
            ExploreData.this.appContext.dbManager.updateModuleSubscription(this.item.moduleId, false);
            // Only Feed modules trigger the feed cleanup after unsubscribing.
            if (this.item.type.equals("Feed")) {
                ExploreData.this.appContext.dbManager.cleanUp();
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }

        @Override
        public void onPostExecute(Void result) {
            if (ExploreData.this.isAdded()) {
                ExploreData.this.refreshModules();
            }
        }
    }

    /**
     * One grid cell or full-width row. A null type marks the non-module rows: the header (moduleId
     * -1), the footer (-2) and dividers (null moduleId).
     */
    public class ExploreItem {
        public String guid;
        public String icon;
        public List<String> labels;
        public String statusLabel;
        public String title;
        public String type;
        public Long moduleId;
        public boolean fullWidth = false;
        public boolean lastInGroup = false;
        public boolean stickyOnTop = false;
        public boolean createdByUser;

        public ExploreItem(String title, String statusLabel, String type, Long moduleId, String icon, boolean fullWidth, String guid, boolean stickyOnTop, List<String> labels, boolean createdByUser) {
            this.title = title;
            this.statusLabel = statusLabel;
            this.fullWidth = fullWidth;
            this.icon = icon;
            this.labels = labels;
            this.type = type;
            this.moduleId = moduleId;
            this.guid = guid;
            this.stickyOnTop = stickyOnTop;
            this.createdByUser = createdByUser;
        }
    }
}
