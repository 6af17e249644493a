/*
 * Feeds a RecyclerView with explore entries in two kinds of row. Full-width rows get a plain
 * header or footer layout, picked by the tab-bar flag, and are never bound. Grid cells show a
 * title, an optional status badge and a thumbnail. The constructor fixes the thumbnail decode size
 * and the title size once. onCreateViewHolder applies badge colours and thumbnail rounding to each
 * new cell, while onBindViewHolder refills text, badge and image on every bind. The adapter keeps
 * the list it was given and edits it in place through removeItem and setItems, so any caller
 * holding that list sees the same changes.
 */
package app.home.list;

import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.card.MaterialCardView;
import com.tally.erp.training.with.gst.R;
import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

import app.feed.common.ErrorLogger;
import app.feed.list.ExploreData;
import app.feed.common.DimenUtils;
import app.base.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class ExploreGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ApplicationContext context;
    /**
     * Kept by reference, not copied; removeItem and setItems change this same list, and every
     * position lookup reads it.
     */
    public List<ExploreData.ExploreItem> items;
    /**
     * Layout inflated for grid cells; ItemViewHolder looks up its child views by id inside it.
     */
    public int layoutId;
    /**
     * Read only in onCreateViewHolder to choose between the two header and footer layouts.
     */
    public boolean showTabBar;

    /**
     * Shared by every thumbnail request built in onBindViewHolder, so large sources are
     * downsampled before decoding.
     */
    public com.facebook.imagepipeline.common.ResizeOptions resizeOptions;
    /**
     * Title size in dip, applied on each bind of a grid cell.
     */
    public int textSize;

    public ExploreGridAdapter(ApplicationContext context, List<ExploreData.ExploreItem> items, int layoutId, boolean showTabBar) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
        this.showTabBar = showTabBar;

        // Thumbnails are decoded toward a 144dp square.
        int width = DimenUtils.dpToPx(context, 144);
        int height = width;
        resizeOptions = new com.facebook.imagepipeline.common.ResizeOptions(width, height);

        this.textSize = 13;
        // Tablets scale the title by 1.2; the compound assignment truncates back to int, so 13 *
        // 1.2 = 15.6 is stored as 15.
        if (context.getResources().getBoolean(R.bool.is_tablet)) {
            this.textSize *= 1.2f;
        }
    }

    public ExploreData.ExploreItem getItem(int position) {
        // Reads straight from the list with no null or bounds check.
        return items.get(position);
    }

    public void removeItem(ExploreData.ExploreItem item) {
        // A null list, a null item, or an item that indexOf (equals-based) cannot find leaves both
        // the list and the view untouched.
        if (items == null || item == null) {
            return;
        }

        int index = items.indexOf(item);
        if (index < 0) {
            return;
        }

        // The list shrinks before notifying, so the adapter count already matches what
        // RecyclerView expects after the removal.
        items.remove(index);
        notifyItemRemoved(index);
        // Rows from the removed index onward are rebound so they refresh for their new positions;
        // removing index 2 of 6 rebinds from index 2.
        notifyItemRangeChanged(index, items.size());
    }

    public void setItems(List<ExploreData.ExploreItem> items) {
        // ExploreDiffTask compares the incoming list with the current contents, and the result is
        // sent as individual insert, remove, move and change notifications. The stored list is
        // then cleared and refilled rather than replaced, so its identity never changes.
        androidx.recyclerview.widget.DiffUtil.calculateDiff(new ExploreDiffTask(items, this.items)).dispatchUpdatesTo(this);
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty grid instead of throwing.
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }

    /**
     * Module ids are used when present. Generated ids for other rows are at most -4, so they never
     * collide with -1 or -2: for example, position 4 without a module id gets -3 - 4 = -7.
     */
    @Override
    public long getItemId(int position) {
        // Header and footer rows without an id get fixed negative ids
        if (position == 0 && items.get(position).moduleId == null) {
            return -1;
        }

        // Checked after position 0, so a one-item list whose item has no module id gets -1, not
        // -2.
        if (position == items.size() - 1 && items.get(position).moduleId == null) {
            return -2;
        }

        // Divider rows have no module id and get negative ids of their own.
        return items.get(position).moduleId != null ? items.get(position).moduleId : -3 - position;
    }

    @Override
    public int getItemViewType(int position) {
        // Full-width items map to type 0, which selects the header or footer layout; all others
        // are grid cells of type 1.
        if (items.get(position).fullWidth) {
            return 0;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        ExploreData.ExploreItem item = items.get(position);
        // Full-width rows keep their inflated content; only grid cells are filled here.
        if (!item.fullWidth) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.titleView.setText(item.title);
            // Colour is set on every bind so a recycled cell matches the current theme.
            if (context.themeManager.isDarkTheme()) {
                itemHolder.titleView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
            } else {
                itemHolder.titleView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
            }

            itemHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.textSize);
            if (context.getResources().getBoolean(R.bool.is_tablet)) {
                itemHolder.titleView.setTypeface(null, Typeface.BOLD);
            }

            // A null status label hides the badge without animation; any other label replaces the
            // badge text.
            if (item.statusLabel == null) {
                itemHolder.badge.hide(false);
            } else {
                itemHolder.badge.setBadgeText(item.statusLabel);
            }

            List<com.facebook.imagepipeline.request.ImageRequest> localRequests = new ArrayList<>();
            List<com.facebook.imagepipeline.request.ImageRequest> requests = new ArrayList<>();
            if (!item.fullWidth && item.labels != null && item.labels.size() > 0) {
                // Each label string is used as an image URI. One that throws while parsing or
                // building is logged and skipped, so the remaining labels still load.
                for (String url : item.labels) {
                    try {
                        Uri uri = Uri.parse(url);
                        com.facebook.imagepipeline.request.ImageRequest request = ImageRequestBuilder
                                .newBuilderWithSource(uri)
                                .setLocalThumbnailPreviewsEnabled(false)
                                .setResizeOptions(resizeOptions)
                                .build();

                        requests.add(request);
                        if (FileUtils.isCached(uri)) {
                            localRequests.add(request);
                        }
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                    }
                }

                com.facebook.imagepipeline.request.ImageRequest[] array = requests.toArray(new com.facebook.imagepipeline.request.ImageRequest[requests.size()]);
                if (array.length > 0) {
                    // Fresco shows the first request in list order that yields an image, so label
                    // order sets fallback priority. Passing the old controller lets the recycled
                    // view reuse it for the new image.
                    com.facebook.drawee.interfaces.DraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                            .setFirstAvailableImageRequests(array, false)
                            .setAutoPlayAnimations(false)
                            .setOldController(itemHolder.thumbView.getController())
                            .build();
                    itemHolder.thumbView.setController(controller);
                    itemHolder.thumbView.setVisibility(View.VISIBLE);
                } else {
                    // Hidden when no label produced a request, or below when there are no labels,
                    // so a recycled cell never keeps the previous item's image.
                    itemHolder.thumbView.setVisibility(View.GONE);
                }
            } else {
                itemHolder.thumbView.setVisibility(View.GONE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 gets a header or footer holder with nothing to bind.
        if (viewType == 0) {
            if (showTabBar) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_list_header_footer, parent, false);
                return new HeaderViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_list_header_footer_notabbar, parent, false);
                return new HeaderViewHolder(view);
            }
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(this.layoutId, parent, false);
        ItemViewHolder vh = new ItemViewHolder(view);
        // Badge colours and rounding are read from the theme and preferences only when a holder is
        // created, so existing holders keep their look until they are recreated.
        vh.badge.setBadgeBackgroundColor(context.themeManager.getBadgeBackgroundColor());
        vh.badge.setBadgeTextColor(context.themeManager.getBadgeTextColor());
        com.facebook.drawee.generic.RoundingParams roundingParams = com.facebook.drawee.generic.RoundingParams.fromCornersRadius(0.0F);
        // Thumbnail style 1 rounds the image to a circle; any other value gives 10dp rounded
        // corners.
        if (context.preferences.getThumbnailStyle() == 1) {
            roundingParams.setRoundAsCircle(true);
        } else {
            roundingParams.setCornersRadius((float) DimenUtils.dpToPx(context, 10));
        }
        if (context.themeManager.isDarkTheme()) {
            // The overlay colour paints the cut-away corners to match the background behind the
            // cell, dark or light.
            roundingParams.setOverlayColor(context.getResources().getColor(R.color.main_background_dark));
        } else {
            roundingParams.setOverlayColor(context.getResources().getColor(R.color.card_background_light));
        }
        vh.thumbView.getHierarchy().setRoundingParams(roundingParams);




        return vh;
    }

    /**
     * Holder for header and footer rows; it caches no child views.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up a grid cell's child views once, so binding avoids repeated findViewById calls.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public MaterialCardView cardView;
        public TextView titleView;
        public TextView subtitleView;
        public SimpleDraweeView thumbView;
        public LinearLayout thumbWrap;
        public Badge badge;

        public ItemViewHolder(View itemView) {
            super(itemView);
            cardView = (MaterialCardView) itemView.findViewById(R.id.card_view);
            titleView = (TextView) itemView.findViewById(R.id.home_item_title);
            subtitleView = (TextView) itemView.findViewById(R.id.home_item_subtitle);
            thumbView = (SimpleDraweeView) itemView.findViewById(R.id.home_item_thumb);
            thumbWrap = (LinearLayout) itemView.findViewById(R.id.home_item_thumb_wrap);
            // The badge is attached to the thumbnail wrapper with no shadow and zero gravity
            // offset.
            badge = new QBadgeView(itemView.getContext()).setShowShadow(false).setGravityOffset(0.0F, 0.0F, true).bindTarget(thumbWrap);
        }
    }
}
