/*
 * Lists local media in a RecyclerView, using each MediaStoreItem's type field directly as its view
 * type. Type 0 renders a group header showing the item's name. Any other value renders a file row
 * with name, formatted duration and thumbnail. For file rows, onBindViewHolder builds an ordered
 * chain of image sources: the file itself, then the item's thumbnail URL when present, then a URL
 * the application context derives from the name. A listener then records the file's URI in the
 * FileUtils cache.
 */
package app.home.list;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.appyet.entity.mediastore.MediaStoreItem;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.tally.erp.training.with.gst.R;

import app.util.DateUtils;
import app.base.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

//---------------------
// Media Adapter
//---------------------

public class MediaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final ApplicationContext context;
    /**
     * Held by reference; a null list gives an empty view and a null getItem result.
     */
    public List<MediaStoreItem> items;

    public final int layoutId;
    public final com.facebook.imagepipeline.common.ResizeOptions resizeOptions;

    public MediaListAdapter(ApplicationContext context, List<MediaStoreItem> items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
        // A fixed 200 by 200 pixel decode size, independent of screen density.
        resizeOptions = new com.facebook.imagepipeline.common.ResizeOptions(200, 200);
    }

    public MediaStoreItem getItem(int position) {
        if (items == null) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }

        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type is returned unchanged, so only 0 selects a header; every other value,
        // not just 1, becomes a file row.
        return items.get(position).type;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Uses getItemViewType, so binding casts to the same holder class that onCreateViewHolder
        // created for this position.
        if (getItemViewType(position) == 0) {
            ((GroupViewHolder) holder).titleView.setText(items.get(position).name);
        } else {
            final FileViewHolder fileHolder = (FileViewHolder) holder;
            MediaStoreItem item = items.get(position);
            // Name and duration are shown only when the position holds an item.
            if (item != null) {
                fileHolder.nameView.setText(item.name);
                fileHolder.nameView.setVisibility(View.VISIBLE);
                // The raw duration is turned into display text by DateUtils.formatDuration.
                fileHolder.durationView.setText(DateUtils.formatDuration(item.duration));
                fileHolder.durationView.setVisibility(View.VISIBLE);
            } else {
                fileHolder.nameView.setVisibility(View.GONE);
                fileHolder.durationView.setVisibility(View.GONE);
            }

            // Both text colours follow the current theme on every bind, so recycled rows switch
            // with it.
            if (fileHolder.nameView != null) {
                if (context.themeManager.isDarkTheme()) {
                    fileHolder.nameView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                    fileHolder.durationView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                } else {
                    fileHolder.nameView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                    fileHolder.durationView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                }
            }

            List<com.facebook.imagepipeline.request.ImageRequest> requests = new ArrayList<>();
            // The file on disk is the first source, built from the item's path.
            final Uri fileUri = Uri.fromFile(new File(items.get(position).path));
            requests.add(ImageRequestBuilder
                    .newBuilderWithSource(fileUri)
                    .setResizeOptions(resizeOptions)
                    .build());

            // The item's own thumbnail URL is added as the second source only when it is
            // non-empty.
            if (!TextUtils.isEmpty(item.thumbnailUrl)) {
                requests.add(ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(item.thumbnailUrl))
                        .setResizeOptions(resizeOptions)
                        .build());
            }

            // The last source is a URL the application context builds from the file name.
            requests.add(ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(context.getThumbnailUrl(item.name)))
                    .setResizeOptions(resizeOptions)
                    .build());

            com.facebook.imagepipeline.request.ImageRequest[] array = requests.toArray(new com.facebook.imagepipeline.request.ImageRequest[requests.size()]);
            // Fresco displays the first source in this order that yields an image: if the file
            // cannot be decoded, the thumbnail URL is tried, then the name-based URL.
            com.facebook.drawee.interfaces.DraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                    .setFirstAvailableImageRequests(array, false)
                    .setAutoPlayAnimations(false)
                    .setOldController(fileHolder.thumbView.getController())
                    .setImageOriginListener(new com.facebook.drawee.backends.pipeline.info.ImageOriginListener() {

                        @Override
                        public void onImageLoaded(String controllerId, int imageOrigin, boolean successful, String ultimateProducerName) {
                            // Cache the file's thumbnail once it has been loaded
                            if (!FileUtils.isCached(fileUri)) {
                                // The record is keyed on the file URI string whichever source
                                // produced the image, and the successful flag is not checked.
                                FileUtils.cache(FileUtils.getCacheKey(fileUri.toString()), fileUri.toString());
                            }
                        }
                    })
                    .build();
            fileHolder.thumbView.setController(controller);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // Group headers get a bar tag tinted with the theme's primary colour once, at
            // creation.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_local_header, parent, false);
            GroupViewHolder vh = new GroupViewHolder(view);
            View groupBarTag = view.findViewById(R.id.group_bar_tag);
            groupBarTag.setBackgroundColor(context.themeManager.getPrimaryColor());
            return vh;
        }

        // Every non-zero view type inflates the caller-supplied file layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(this.layoutId, parent, false);
        return new FileViewHolder(view);
    }

    /**
     * Caches the group header's title view.
     */
    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public GroupViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.group_ba_title);
        }
    }

    /**
     * Caches a file row's name, thumbnail and duration views.
     */
    public static class FileViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public SimpleDraweeView thumbView;
        public TextView durationView;

        public FileViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.media_file_name);
            thumbView = (SimpleDraweeView) itemView.findViewById(R.id.media_file_image);
            durationView = (TextView) itemView.findViewById(R.id.media_folder_duration);
        }
    }
}
