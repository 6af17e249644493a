/*
 * Binds a list of FeedItem entries, where null entries stand for the header and slot rows,
 * choosing a view type per position and filling each item row with title, source, date, summary,
 * flags, download state and up to three images. The adapter holds the caller's list itself, so
 * addItems and removeItem change that list and notify only the affected range. Theme colours are
 * read at bind time, and each item's playing fields are written from the app context as it is
 * bound. The image list is rebuilt from thumbnail and description in both getItemViewType and
 * onBindViewHolder.
 */
package app.feed.list.adapter;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.appyet.data.Feed;
import com.appyet.data.FeedItem;
import com.appyet.data.Module;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tally.erp.training.with.gst.R;

import adservice.SlotProvider;
import app.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;

/**
 * The rows of a feed item list. Index 0 is the header (view type 0); other null entries are slot
 * rows that the slot provider fills (view type -1 for the first slot, -2 for later ones); each
 * item is shown in the item layout, or in the three-image layout when it has one and the item's
 * text holds at least three images. Header and slot rows span the whole grid row.
 */
public class FeedItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Item view types are positive; onCreateViewHolder treats 0 and below as header or slot rows.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_THUMBS = 2;

    private final ApplicationContext appContext;
    private List<FeedItem> items;
    private final Hashtable<Long, Feed> feedsById;
    private final Hashtable<Long, Module> modulesById;
    /** The item layout, and the three-image layout (-1 when the list has none). */
    public final int itemLayout;
    public final int thumbsLayout;
    private final int spacing;
    private final boolean squareImage;
    private final boolean showSummary;
    private final SlotProvider slotProvider;
    private final int firstSlotPosition;
    /** The magazine layouts are light cards in either theme, so their text keeps light-theme colours. */
    private final boolean lightRows;
    /**
     * Starts true; after setResumed(false) later binds leave slot rows unfilled, while rows filled
     * earlier keep their content.
     */
    private boolean resumed = true;

    /**
     * spacing is the gap around each item in px; squareImage makes item images square (grids);
     * showSummary shows the start of the item's text; firstSlotPosition is the adapter position
     * of the first slot row; layoutName is the module's layout. The rows need nothing of module.
     */
    public FeedItemAdapter(ApplicationContext appContext, List<FeedItem> items, Module module, Hashtable<Long, Feed> feedsById,
                           Hashtable<Long, Module> modulesById, int itemLayout, int thumbsLayout, int spacing, boolean squareImage,
                           boolean showSummary, String layoutName, SlotProvider slotProvider, int firstSlotPosition) {
        this.appContext = appContext;
        this.items = items;
        this.feedsById = feedsById;
        this.modulesById = modulesById;
        this.itemLayout = itemLayout;
        this.thumbsLayout = thumbsLayout;
        this.spacing = spacing;
        this.squareImage = squareImage;
        this.showSummary = showSummary;
        this.slotProvider = slotProvider;
        this.firstSlotPosition = firstSlotPosition;
        // "CARD_MAGAZINE_FLAT_X2" gives true; "CARD_FLAT" or a null name gives false.
        this.lightRows = layoutName != null && layoutName.startsWith("CARD_MAGAZINE");
    }

    public FeedItem getItem(int position) {
        // Also null for out-of-range positions and for the null header and slot entries.
        return items != null && position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public List<FeedItem> getItems() {
        return items;
    }

    public void setItems(List<FeedItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void addItems(List<FeedItem> more) {
        // start is read before addAll: with 10 rows and 5 more, positions 10 to 14 are announced;
        // items must not be null.
        int start = items.size();
        items.addAll(more);
        notifyItemRangeInserted(start, more.size());
    }

    public void refreshItem(FeedItem item) {
        // indexOf uses equals and finds only the first match.
        int position = items.indexOf(item);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    public void removeItem(FeedItem item) {
        int position = items.indexOf(item);
        if (position >= 0) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    /** Slot rows are filled only while the list is on screen. */
    public void setResumed(boolean resumed) {
        this.resumed = resumed;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header whatever the list holds there; that entry keeps list indexes
        // equal to adapter positions.
        if (position == 0) {
            return 0;
        }
        FeedItem item = items.get(position);
        if (item == null) {
            // With firstSlotPosition 6, a null at 6 gives -1 and a null at 14 gives -2, so the
            // first slot's holders are kept apart from later ones.
            return position == firstSlotPosition ? -1 : -2;
        }
        // A thumbnail plus two other distinct images in the text makes three, so the row uses
        // TYPE_THUMBS; with no separate three-image layout every item uses TYPE_ITEM.
        return thumbsLayout != -1 && thumbsLayout != itemLayout && images(item).size() >= 3 ? TYPE_THUMBS : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header is a bare view as tall as spacing, which opens the list with a gap; slot rows
        // are empty FrameLayouts that wrap what the provider puts in.
        if (viewType <= 0) {
            View view = viewType == 0 ? new View(parent.getContext()) : new FrameLayout(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    viewType == 0 ? spacing : ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(view) {
            };
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType == TYPE_THUMBS ? thumbsLayout : itemLayout, parent, false);
        ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(spacing / 2, spacing / 2, spacing / 2, spacing / 2);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FeedItem item = items.get(position);
        if (item == null) {
            // Position 0 is skipped so the header is never handed to the provider; slots are
            // filled again on each bind.
            if (position > 0 && resumed && slotProvider != null) {
                slotProvider.fill((ViewGroup) holder.itemView, position);
            }
            return;
        }
        ItemHolder h = (ItemHolder) holder;
        // Magazine layouts keep light-theme colours even in the dark theme.
        boolean dark = appContext.themeManager.isDarkTheme() && !lightRows;
        int secondary = ContextCompat.getColor(appContext, dark ? R.color.theme_dark_footer : R.color.theme_light_footer);
        // Read items are shown in the secondary colour, unread ones in the title colour.
        h.title.setText(item.getTitle());
        h.title.setTextColor(item.getIsRead() ? secondary : ContextCompat.getColor(appContext, dark ? R.color.theme_dark_title : R.color.theme_light_title));
        h.summary.setTextColor(secondary);
        h.feedTitle.setTextColor(secondary);
        h.date.setTextColor(secondary);
        h.feedTitle.setText(sourceName(item));
        Date date = item.getPubDate();
        // Items from today show only the time; older ones show the date, both in the device's time
        // zone.
        h.date.setText(date == null ? "" : DateUtils.isSameDay(date, new Date())
                ? DateUtils.formatTime(appContext, date, TimeZone.getDefault()) : DateUtils.formatDate(appContext, date, TimeZone.getDefault()));
        h.summary.setVisibility(showSummary && !TextUtils.isEmpty(item.getDescription()) ? View.VISIBLE : View.GONE);
        if (showSummary && !TextUtils.isEmpty(item.getDescription())) {
            // Image tags are removed before the HTML becomes text, so no object placeholder
            // characters reach the summary.
            h.summary.setText(Html.fromHtml(item.getDescription().replaceAll("<img[^>]*>", "")).toString().trim());
        }
        h.star.setVisibility(item.getIsStar() ? View.VISIBLE : View.GONE);
        // Worked out on each bind, so refreshItem after a playback change updates the playing
        // icon.
        item.isPlaying = item.getFeedItemId() != null && item.getFeedItemId().equals(appContext.playingFeedItemId);
        item.playState = appContext.currentPlayState;
        h.playing.setVisibility(item.isPlaying ? View.VISIBLE : View.GONE);
        // Download states 0-4 (queued, stopped, downloading, completed, failed) are shown; -1 and -2
        // (no download, not looked up yet) and the transient ones are not.
        boolean download = item.getEnclosureLink() != null && item.DownloadState >= 0 && item.DownloadState <= 4;
        h.download.setVisibility(download ? View.VISIBLE : View.GONE);
        if (download) {
            // A completed download (3) shows a full bar; a negative percent shows as 0.
            h.progress.setProgress(item.DownloadState == 3 ? 100 : Math.max(0, (int) item.PercentDownloaded));
            h.downloadState.setText(item.DownloadState == 2 ? (int) Math.max(0, item.PercentDownloaded) + "%"
                    : appContext.getResources().getStringArray(R.array.feedlist_download_states)[item.DownloadState]);
        }
        List<String> images = images(item);
        if (h.image != null) {
            h.image.setVisibility(images.isEmpty() ? View.GONE : View.VISIBLE);
            // squareImage is fixed per adapter, so a recycled holder never needs the ratio reset.
            if (squareImage) {
                h.image.setAspectRatio(1f);
            }
            if (!images.isEmpty()) {
                h.image.setImageURI(images.get(0));
            }
        }
        for (int i = 0; i < h.thumbs.length; i++) {
            // Layouts without thumb views get null entries here, which are skipped.
            if (h.thumbs[i] != null && i < images.size()) {
                h.thumbs[i].setImageURI(images.get(i));
            }
        }
    }

    /** The item's feed title, else its module's name. */
    private String sourceName(FeedItem item) {
        Feed feed = item.getFeed();
        // The item's own feed may lack a title; the copy in feedsById with the same id replaces
        // it.
        if (feed != null && feed.getFeedId() != null && feedsById != null && feedsById.containsKey(feed.getFeedId())) {
            feed = feedsById.get(feed.getFeedId());
        }
        if (feed == null) {
            return "";
        }
        if (!TextUtils.isEmpty(feed.getTitle())) {
            return feed.getTitle();
        }
        // Falls back to the module name only when the feed's title is empty; no module gives an
        // empty string.
        Module module = feed.getModuleId() == null || modulesById == null ? null : modulesById.get(feed.getModuleId());
        return module == null || module.getName() == null ? "" : module.getName();
    }

    /** The item's thumbnail, then the images in its text. */
    private static List<String> images(FeedItem item) {
        // At most three addresses, thumbnail first, without repeats: thumbnail A and text images
        // A, B, C, D give A, B, C.
        List<String> images = new ArrayList<>();
        if (!TextUtils.isEmpty(item.getThumbnail())) {
            images.add(item.getThumbnail());
        }
        if (item.getDescription() != null) {
            Matcher m = FeedItem.IMAGE_SOURCE.matcher(item.getDescription());
            // Group 1 of FeedItem.IMAGE_SOURCE is taken as the image address; matching stops once
            // three are held.
            while (m.find() && images.size() < 3) {
                if (!images.contains(m.group(1))) {
                    images.add(m.group(1));
                }
            }
        }
        return images;
    }

    /**
     * Item layouts must contain the title, feed title, date, summary, star, playing, download,
     * progress and download-state views, which binding uses unchecked; only the image and thumb
     * views may be absent.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView title, feedTitle, date, summary, downloadState;
        final View star, playing, download;
        final ProgressBar progress;
        final SimpleDraweeView image;
        final SimpleDraweeView[] thumbs;

        ItemHolder(View view) {
            super(view);
            title = view.findViewById(R.id.feeditem_title);
            feedTitle = view.findViewById(R.id.feeditem_feed_title);
            date = view.findViewById(R.id.feeditem_date);
            summary = view.findViewById(R.id.feeditem_summary);
            star = view.findViewById(R.id.feeditem_star);
            playing = view.findViewById(R.id.feeditem_playing);
            download = view.findViewById(R.id.feeditem_download);
            progress = view.findViewById(R.id.feeditem_progress);
            downloadState = view.findViewById(R.id.feeditem_download_state);
            image = view.findViewById(R.id.feeditem_image);
            thumbs = new SimpleDraweeView[]{view.findViewById(R.id.feeditem_thumb1), view.findViewById(R.id.feeditem_thumb2),
                    view.findViewById(R.id.feeditem_thumb3)};
        }
    }
}
