/*
 * Drives a RecyclerView of home rows built from HomeData items, mapping each item's type string to
 * one of four row kinds. These are a static header, a group title, a search box, and a regular
 * entry with title, badge, selection background and thumbnail. onCreateViewHolder inflates and
 * styles each kind once, and onBindViewHolder refills the per-item state on every bind. The list
 * is held by reference: setItems diffs against it and then refills it in place, and refreshItem
 * rebinds one row after the caller has changed an item.
 */
package app.home.list;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.appyet.view.ClearableEditText;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.card.MaterialCardView;
import com.tally.erp.training.with.gst.R;
import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

import app.feed.common.ErrorLogger;
import app.base.home.HomeData;
import app.feed.common.DimenUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ApplicationContext context;
    public HomeData presenter;
    /**
     * Shared with the caller and refilled in place by setItems; getItems hands out this same list.
     */
    public List<HomeData.HomeItem> items;
    /**
     * Layout inflated for regular entries; ItemViewHolder finds its child views by id inside it.
     */
    public int layoutId;
    /**
     * Decode size for every thumbnail request, a 150dp square set in the constructor.
     */
    public com.facebook.imagepipeline.common.ResizeOptions resizeOptions;
    public int textSize;

    public HomeListAdapter(ApplicationContext context, HomeData presenter, List<HomeData.HomeItem> items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
        this.presenter = presenter;

        int width = DimenUtils.dpToPx(context, 150);
        int height = width;
        this.resizeOptions = new com.facebook.imagepipeline.common.ResizeOptions(width, height);

        this.textSize = 13;
        // On tablets the title size becomes 13 * 1.2 = 15.6, which the int compound assignment
        // truncates to 15.
        if (context.getResources().getBoolean(R.bool.is_tablet)) {
            this.textSize *= 1.2f;
        }
    }

    public HomeData.HomeItem getItem(int position) {
        // Reads straight from the list with no null or bounds check.
        return items.get(position);
    }

    public List<HomeData.HomeItem> getItems() {
        // Returns the live list, so edits made through it send no adapter notification until
        // refreshItem or setItems is called.
        return items;
    }

    public void refreshItem(HomeData.HomeItem item) {
        // A null list or item, or an item that indexOf (equals-based) cannot find, is ignored.
        if (items == null || item == null) {
            return;
        }

        int index = items.indexOf(item);
        if (index < 0) {
            return;
        }

        // The item is passed as a payload, but only the two-argument onBindViewHolder is
        // overridden, so the row is still fully rebound.
        notifyItemChanged(index, item);
    }

    public void setItems(List<HomeData.HomeItem> items) {
        // HomeDiffTask compares the incoming list with the current contents, and the updates are
        // dispatched as individual notifications. The same list object is then cleared and
        // refilled.
        androidx.recyclerview.widget.DiffUtil.calculateDiff(new HomeDiffTask(items, this.items)).dispatchUpdatesTo(this);
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty view instead of throwing.
        if (this.items != null) {
            return this.items.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Type strings map to view types: _HEADER to 0, _GROUP to 2, _SEARCH to 3, and anything
        // else, including a null type, to 1. onBindViewHolder repeats the same checks to pick its
        // holder cast.
        HomeData.HomeItem item = items.get(position);
        if (item.type != null && item.type.equals("_HEADER")) {
            return 0;
        } else if (item.type != null && item.type.equals("_GROUP")) {
            return 2;
        } else if (item.type != null && item.type.equals("_SEARCH")) {
            return 3;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        HomeData.HomeItem item = items.get(position);
        if (item.type != null && item.type.equals("_HEADER")) {
            //Nothing to do
        } else if (item.type != null && item.type.equals("_GROUP")) {
            // Group rows only take their title from the item.
            GroupViewHolder groupHolder = (GroupViewHolder) holder;
            groupHolder.groupTitle.setText(item.title);

        } else if (item.type != null && item.type.equals("_SEARCH")) {
            final SearchViewHolder searchHolder = (SearchViewHolder) holder;
            // In a right-to-left layout the clear icon sits on the left; otherwise it sits on the
            // right.
            if (context.isRtl()) {
                searchHolder.searchEdit.setClearIconLocation(ClearableEditText.Location.LEFT);
            } else {
                searchHolder.searchEdit.setClearIconLocation(ClearableEditText.Location.RIGHT);
            }
            // A fresh listener is set on every bind, replacing the one left by the previous bind
            // of this recycled view.
            searchHolder.searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Only the search action is consumed, and it hides the soft keyboard; any
                    // other action returns false so the default handling runs.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchHolder.searchEdit.getWindowToken(), 0);

                        handled = true;

                    }
                    return handled;
                }
            });

            searchHolder.searchEdit.setListener(new ClearableEditText.Listener() {

                @Override
                public void didClearText() {

                }
            });
        } else {
            // Regular entries fill title, badge, selection state and thumbnail on every bind, so
            // recycled views never keep old values.
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.titleView.setText(item.title);
            if (context.themeManager.isDarkTheme()) {
                itemHolder.titleView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
            } else {
                itemHolder.titleView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
            }

            itemHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.textSize);
            if (context.getResources().getBoolean(R.bool.is_tablet)) {
                itemHolder.titleView.setTypeface(null, Typeface.BOLD);
            }

            // Null badge text hides the badge, and the selection block below sets the text again
            // in both of its branches.
            if (item.badgeText == null) {
                itemHolder.badge.hide(false);
            } else {
                itemHolder.badge.setBadgeText(item.badgeText);
            }

            // A selected row shows "√" in place of its badge text; an unselected one keeps its
            // badge text, hidden when there is none.
            if (item.selected) {
                itemHolder.badge.setBadgeText("√");
                // The else branch restores the normal background, so a recycled row never keeps
                // the selected highlight.
                itemHolder.itemRoot.setBackgroundColor(context.getResources().getColor(R.color.home_item_background_selected));
            } else {
                itemHolder.badge.setBadgeText(item.badgeText);
                itemHolder.itemRoot.setBackgroundColor(context.getResources().getColor(R.color.home_item_background));
            }

            List<com.facebook.imagepipeline.request.ImageRequest> requests = new ArrayList<>();
            if (item.imageUrls != null && item.imageUrls.size() > 0) {
                // Each URL becomes a request with the shared resize options; one that throws is
                // logged and dropped.
                for (String url : item.imageUrls) {
                    try {
                        requests.add(ImageRequestBuilder
                                .newBuilderWithSource(Uri.parse(url))
                                .setLocalThumbnailPreviewsEnabled(false)
                                .setResizeOptions(resizeOptions)
                                .build());
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                    }
                }
            }

            com.facebook.imagepipeline.request.ImageRequest[] array = requests.toArray(new com.facebook.imagepipeline.request.ImageRequest[requests.size()]);
            // The thumbnail starts hidden on each bind and is shown only when at least one request
            // was built.
            itemHolder.thumbView.setVisibility(View.GONE);
            if (array.length > 0) {
                // Fresco shows the first request in URL order that yields an image; the old
                // controller is passed so the recycled view can reuse it.
                com.facebook.drawee.interfaces.DraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                        .setFirstAvailableImageRequests(array, false)
                        .setAutoPlayAnimations(false)
                        .setOldController(itemHolder.thumbView.getController())
                        .build();
                itemHolder.thumbView.setController(controller);
                itemHolder.thumbView.setVisibility(View.VISIBLE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == 0) {
            // Header rows carry no item data.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_list_header_footer, parent, false);
            return new HeaderViewHolder(view);
        }

        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_home_list_group, parent, false);
            GroupViewHolder vh = new GroupViewHolder(view);
            // The tag beside the group title is tinted with the theme's primary colour once, at
            // creation.
            View groupTitleTag = view.findViewById(R.id.group_title_tag);
            groupTitleTag.setBackgroundColor(context.themeManager.getPrimaryColor());
            return vh;
        }

        if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_home_list_search, parent, false);
            return new SearchViewHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(this.layoutId, parent, false);
        ItemViewHolder vh = new ItemViewHolder(view);

        // These theme colours replace the explore badge colours set in the ItemViewHolder
        // constructor.
        vh.badge.setBadgeBackgroundColor(context.themeManager.getBadgeBackgroundColor());
        vh.badge.setBadgeTextColor(context.themeManager.getBadgeTextColor());

        return vh;
    }

    /**
     * Holder for the header row; it caches no child views.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Wraps the search field; its listeners are attached in onBindViewHolder.
     */
    public static class SearchViewHolder extends RecyclerView.ViewHolder {
        public ClearableEditText searchEdit;

        public SearchViewHolder(View itemView) {
            super(itemView);
            searchEdit = (ClearableEditText) itemView.findViewById(R.id.search_edittext);
        }
    }

    /**
     * Caches the group title view for binding.
     */
    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        public TextView groupTitle;

        public GroupViewHolder(View itemView) {
            super(itemView);
            groupTitle = (TextView) itemView.findViewById(R.id.group_title);
        }
    }

    /**
     * Caches a regular entry's views, including the root whose background marks selection.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemRoot;
        public MaterialCardView cardView;
        public TextView titleView;
        public TextView subtitleView;
        public SimpleDraweeView thumbView;
        public LinearLayout thumbWrap;
        public Badge badge;

        public ItemViewHolder(View itemView) {
            super(itemView);
            cardView = (MaterialCardView) itemView.findViewById(R.id.card_view);
            itemRoot = (RelativeLayout) itemView.findViewById(R.id.home_item_root);
            titleView = (TextView) itemView.findViewById(R.id.home_item_title);
            subtitleView = (TextView) itemView.findViewById(R.id.home_item_subtitle);
            thumbView = (SimpleDraweeView) itemView.findViewById(R.id.home_item_thumb);
            thumbWrap = (LinearLayout) itemView.findViewById(R.id.home_item_thumb_wrap);
            // The badge gets zero padding, text size 17, the explore colours, no shadow and zero
            // gravity offset, and is bound onto the thumbnail wrapper.
            badge = new QBadgeView(itemView.getContext()).setBadgePadding(0.0F, true).setBadgeTextSize(17.0F, true).setBadgeTextColor(itemView.getContext().getResources().getColor(R.color.explore_badge_text_color)).setBadgeBackgroundColor(itemView.getContext().getResources().getColor(R.color.explore_badge_bg_color)).setShowShadow(false).setGravityOffset(0.0F, 0.0F, true).bindTarget(thumbWrap);
            badge.setBadgeTextColor(itemView.getContext().getResources().getColor(R.color.explore_badge_text_color));
            badge.setBadgeBackgroundColor(itemView.getContext().getResources().getColor(R.color.explore_badge_bg_color));
        }
    }
}
