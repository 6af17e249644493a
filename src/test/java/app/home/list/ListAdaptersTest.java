/*
 * Checks, under Robolectric, how the home and media list adapters turn items into rows: which view
 * type each item kind gets, what each holder binds, how the search row's clear icon and keyboard
 * behave, which change events a new item list dispatches, and when a loaded media thumbnail is
 * recorded in the file cache. Each test builds an adapter from hand-made items and passes it to
 * show, which lays out one shared RecyclerView and returns the holder at a position. requests then
 * reads back the image URIs a holder's drawee was given, in the order it will try them.
 */
package app.home.list;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.appyet.entity.mediastore.MediaStoreItem;
import com.appyet.view.ClearableEditText;
import com.facebook.drawee.backends.pipeline.info.ImageOriginListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.tally.erp.training.with.gst.R;

import app.base.home.HomeData;
import app.base.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ListAdaptersTest {
    /**
     * The application Robolectric created, cast so tests can reach its theme manager, colors and
     * thumbnail URL helper.
     */
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
    /**
     * Built by the first show call in a test and reused by later calls, so every row in a test
     * lives in one activity with one layout manager.
     */
    private RecyclerView list;

    /**
     * Binds the adapter into the shared list and lays it out, then returns the holder for the
     * position, or null if that row was not laid out.
     */
    private RecyclerView.ViewHolder show(RecyclerView.Adapter<?> adapter, int position) {
        if (list == null) {
            ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class);
            // The theme is set before setup because an AppCompatActivity needs an AppCompat theme
            // in place when its content view is set.
            c.get().setTheme(R.style.AppTheme);
            c.setup().get().setContentView(list = new RecyclerView(c.get()));
            list.setLayoutManager(new LinearLayoutManager(c.get()));
        }
        // A different adapter is attached; for the same one, the layout below only rebinds rows
        // that were announced as changed.
        if (list.getAdapter() != adapter) list.setAdapter(adapter);
        // An exact 480 by 4000 pixel size gives these short lists room for every row, so each
        // position can be found after layout.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Builds a home item. With no URLs, imageUrls is null rather than an empty list, which is how
     * a row without images is modelled here.
     */
    private static HomeData.HomeItem home(String type, String title, String badge, boolean selected, String... urls) {
        HomeData.HomeItem item = new HomeData.HomeItem();
        item.type = type;
        item.title = title;
        item.badgeText = badge;
        item.selected = selected;
        item.imageUrls = urls.length == 0 ? null : Arrays.asList(urls);
        return item;
    }

    /**
     * Reads the drawee controller's private first-available request array by reflection and
     * collects each request's source URI in array order, which is the order Fresco tries them.
     */
    private static List<Uri> requests(SimpleDraweeView view) {
        List<Uri> uris = new ArrayList<>();
        for (ImageRequest request : (ImageRequest[]) ReflectionHelpers.getField(view.getController(), "mFirstAvailableImageRequests"))
            uris.add(request.getSourceUri());
        return uris;
    }

    @Test
    public void homeRowsBindTheirKinds() {
        // The picked item is selected and has two image URLs, so its row should show the check
        // badge, the selected background and both image requests.
        HomeData.HomeItem picked = home("Feed", "A", "5", true, "http://127.0.0.1/a.png", "http://127.0.0.1/b.png");
        HomeListAdapter adapter = new HomeListAdapter(app, new HomeData(), Arrays.asList(home("_HEADER", null, null, false),
                home("_GROUP", "News", null, false), home("_SEARCH", null, null, false), picked, home(null, "B", "7", false)), R.layout.home_list_item);
        // Expected types for the five items are header 0, group 2, search 3 and plain 1. The last
        // item has a null type and still maps to 1.
        int[] types = {0, 2, 3, 1, 1};
        for (int i = 0; i < types.length; i++) assertEquals(types[i], adapter.getItemViewType(i));

        HomeListAdapter.GroupViewHolder group = (HomeListAdapter.GroupViewHolder) show(adapter, 1);
        assertEquals("News", group.groupTitle.getText().toString());
        // Group rows tint their title tag with the theme's primary color.
        assertEquals(app.themeManager.getPrimaryColor(), ((ColorDrawable) group.itemView.findViewById(R.id.group_title_tag).getBackground()).getColor());

        HomeListAdapter.ItemViewHolder row = (HomeListAdapter.ItemViewHolder) show(adapter, 3);
        assertEquals("A", row.titleView.getText().toString());
        // A selected row shows a check mark in place of its badge text "5".
        assertEquals("√", ((TextView) row.badge).getText().toString());
        assertEquals(View.VISIBLE, ((View) row.badge).getVisibility());
        assertEquals(app.getColor(R.color.home_item_background_selected), ((ColorDrawable) row.itemRoot.getBackground()).getColor());
        assertEquals(Arrays.asList(Uri.parse("http://127.0.0.1/a.png"), Uri.parse("http://127.0.0.1/b.png")), requests(row.thumbView));
        assertEquals(View.VISIBLE, row.thumbView.getVisibility());

        // Unselected rows show their badge text; a row without URLs hides the recycled image.
        picked.selected = false;
        picked.imageUrls = null;
        // The same object that sits at position 3 is changed and refreshed; the following show
        // lays the list out again so the rebound row can be read.
        adapter.refreshItem(picked);
        row = (HomeListAdapter.ItemViewHolder) show(adapter, 3);
        assertEquals("5", ((TextView) row.badge).getText().toString());
        assertEquals(View.VISIBLE, ((View) row.badge).getVisibility());
        assertEquals(app.getColor(R.color.home_item_background), ((ColorDrawable) row.itemRoot.getBackground()).getColor());
        assertEquals(View.GONE, row.thumbView.getVisibility());
    }

    @Test
    public void homeSearchRowClearsAndHidesKeyboard() {
        // With a single search item, position 0 is the search row.
        HomeListAdapter adapter = new HomeListAdapter(app, new HomeData(), Arrays.asList(home("_SEARCH", null, null, false)), R.layout.home_list_item);
        ClearableEditText edit = ((HomeListAdapter.SearchViewHolder) show(adapter, 0)).searchEdit;
        // Compound drawables come back as left, top, right, bottom. An empty field shows nothing
        // in the right slot.
        assertNull(edit.getCompoundDrawables()[2]);
        edit.setText("abc");
        // In left-to-right layout, typing leaves the left slot empty.
        assertNull(edit.getCompoundDrawables()[0]);
        // A down and up pair two pixels inside the right edge lands on the clear icon, which
        // empties the field.
        edit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, edit.getWidth() - 2, 5, 0));
        edit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, edit.getWidth() - 2, 5, 0));
        assertEquals("", edit.getText().toString());

        // The shadow records whether the soft keyboard is shown, so the search action can be
        // checked to hide it.
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit, 0);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertFalse(shadowOf(imm).isSoftInputVisible());

        // After the switch to right-to-left and a rebind of the row, the fresh edit text shows its
        // icon in the left slot and none on the right.
        RuntimeEnvironment.setQualifiers("+ldrtl");
        adapter.notifyItemChanged(0);
        edit = ((HomeListAdapter.SearchViewHolder) show(adapter, 0)).searchEdit;
        edit.setText("abc");
        assertNotNull(edit.getCompoundDrawables()[0]);
        assertNull(edit.getCompoundDrawables()[2]);
    }

    @Test
    public void homeSetItemsDispatchesTheDiff() {
        List<String> events = new ArrayList<>();
        // The observer below records range events in the order the adapter dispatches them.
        HomeListAdapter adapter = new HomeListAdapter(app, new HomeData(), new ArrayList<>(Arrays.asList(home(null, "A", null, false), home(null, "B", null, false))), R.layout.home_list_item);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onItemRangeChanged(int start, int count, Object payload) { events.add("changed " + start); }
            public void onItemRangeInserted(int start, int count) { events.add("inserted " + start); }
            public void onItemRangeRemoved(int start, int count) { events.add("removed " + start); }
        });
        // Against A and B, A stays but becomes selected and B is replaced by C. The expected
        // events are a removal and an insertion at 1 and a change at 0, so B and C count as
        // different items and the selected A counts as the same item with changed content.
        adapter.setItems(Arrays.asList(home(null, "A", null, true), home(null, "C", null, false)));
        assertEquals(Arrays.asList("removed 1", "inserted 1", "changed 0"), events);
        // The adapter now serves the new list.
        assertEquals("C", adapter.getItem(1).title);
    }

    @Test
    public void mediaRowsBindAndCacheOnce() {
        // group keeps the default type while file has type 1; the adapter shows the first as a
        // header and the second as a file row.
        MediaStoreItem group = new MediaStoreItem(), file = new MediaStoreItem();
        group.name = "Videos";
        file.type = 1;
        file.name = "clip";
        file.duration = 83000; // 1:23
        file.path = "/sdcard/clip.mp4";
        file.thumbnailUrl = "http://127.0.0.1/t.jpg";
        MediaListAdapter adapter = new MediaListAdapter(app, Arrays.asList(group, file), R.layout.media_local_item);

        MediaListAdapter.GroupViewHolder header = (MediaListAdapter.GroupViewHolder) show(adapter, 0);
        assertEquals("Videos", header.titleView.getText().toString());
        assertEquals(app.themeManager.getPrimaryColor(), ((ColorDrawable) header.itemView.findViewById(R.id.group_bar_tag).getBackground()).getColor());
        MediaListAdapter.FileViewHolder row = (MediaListAdapter.FileViewHolder) show(adapter, 1);
        assertEquals("clip", row.nameView.getText().toString());
        assertEquals("1:23", row.durationView.getText().toString());
        Uri fileUri = Uri.fromFile(new File(file.path));
        // The file row asks for three images in order: the local file, the item's thumbnail URL,
        // then the app's thumbnail URL for the name. Fresco tries a later one only if the earlier
        // ones are unavailable.
        assertEquals(Arrays.asList(fileUri, Uri.parse(file.thumbnailUrl), Uri.parse(app.getThumbnailUrl("clip"))), requests(row.thumbView));

        // The listener the row set on its controller is taken out and called directly, as if an
        // image had loaded.
        ImageOriginListener loaded = ReflectionHelpers.getField(row.thumbView.getController(), "mImageOriginListener");
        assertFalse(FileUtils.isCached(fileUri));
        loaded.onImageLoaded("id", 1, true, "producer");
        assertTrue(FileUtils.isCached(fileUri));
        // The cache directory holds this single record. Its modification time is set to a known
        // value so that the second load can be shown to leave the record untouched, which means it
        // is written once.
        File record = FileUtils.dir.listFiles()[0];
        record.setLastModified(1000);
        loaded.onImageLoaded("id", 1, true, "producer");
        assertEquals(1000, record.lastModified());
    }
}
