/*
 * Binds media store entries into a RecyclerView with two row kinds: an entry whose itemType is 0
 * becomes a group header showing a title, and any other itemType becomes a media row with a name,
 * a formatted duration and a thumbnail. getItemViewType reads itemType directly,
 * onCreateViewHolder picks the header layout or the caller's layout from that number, and
 * onBindViewHolder casts the holder to match. Each media row loads its thumbnail through a chain
 * of fallback image requests, and after a load the file may be copied into a cache.
 */
package app.home.list;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.appyet.entity.mediastore.MediaStoreItem;
import com.e.win.win.the.prediction.game.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import app.util.DateUtils;
import app.helper.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.info.ImageOriginListener;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;

public class MediaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final ApplicationContext context;
    public List<MediaStoreItem> items;
    public final int layoutId;
    /**
     * A fixed 200 × 200 pixel decode target for every thumbnail, whatever the screen density.
     */
    public final ResizeOptions thumbSize;

    public MediaListAdapter(ApplicationContext context, List<MediaStoreItem> items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;

        this.thumbSize = new ResizeOptions(200, 200);
    }

    /**
     * Returns null when the list is null; a position outside the list still throws.
     */
    public MediaStoreItem getItem(int position) {
        List<MediaStoreItem> list = this.items;
        if (list == null) {
            return null;
        }
        return list.get(position);
    }

    public int getItemCount() {
        List<MediaStoreItem> list = this.items;
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    /**
     * The entry's own itemType is the view type, so onCreateViewHolder treats 0 as a header and
     * any other value as a media row.
     */
    @Override
    public int getItemViewType(int position) {
        return this.items.get(position).itemType;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Header rows only set their title and return before any media binding.
        if (getItemViewType(position) == 0) {
            ((MediaHeaderViewHolder) holder).titleView.setText(this.items.get(position).title);
            return;
        }

        final MediaItemViewHolder itemHolder = (MediaItemViewHolder) holder;
        MediaStoreItem item = this.items.get(position);
        // A null entry hides the name and duration, so a recycled holder does not keep showing the
        // previous row's text.
        if (item != null) {
            itemHolder.nameView.setText(item.title);
            itemHolder.nameView.setVisibility(View.VISIBLE);
            // DateUtils.formatDuration turns the entry's duration value into the displayed text.
            itemHolder.durationView.setText(DateUtils.formatDuration(item.duration));
            itemHolder.durationView.setVisibility(View.VISIBLE);
        } else {
            itemHolder.nameView.setVisibility(View.GONE);
            itemHolder.durationView.setVisibility(View.GONE);
        }

        if (itemHolder.nameView != null) {
            // Both text views follow the current theme on each bind.
            if (this.context.themeManager.isDarkTheme()) {
                itemHolder.nameView.setTextColor(this.context.getResources().getColor(R.color.theme_dark_title));
                itemHolder.durationView.setTextColor(this.context.getResources().getColor(R.color.theme_dark_title));
            } else {
                itemHolder.nameView.setTextColor(this.context.getResources().getColor(R.color.theme_light_title));
                itemHolder.durationView.setTextColor(this.context.getResources().getColor(R.color.theme_light_title));
            }
        }

        // Requests are built in this order: the entry's own file path, then its thumbnail URL when
        // it is not empty, then the URL that context.getImageUrl builds from the title. An entry
        // with an empty thumbnailUrl gets two requests; any other gets three.
        List<ImageRequest> imageRequests = new ArrayList<>();

        final Uri fileUri = Uri.fromFile(new File(this.items.get(position).filePath));
        imageRequests.add(ImageRequestBuilder.newBuilderWithSource(fileUri).setResizeOptions(thumbSize).build());

        if (!TextUtils.isEmpty(item.thumbnailUrl)) {
            imageRequests.add(ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.thumbnailUrl)).setResizeOptions(thumbSize).build());
        }
        imageRequests.add(ImageRequestBuilder.newBuilderWithSource(Uri.parse(this.context.getImageUrl(item.title))).setResizeOptions(thumbSize).build());

        ImageRequest[] imageRequestArray = imageRequests.toArray(new ImageRequest[imageRequests.size()]);

        // Fresco shows the first of these requests that can be loaded; the old controller is
        // passed so it can be reused in recycled rows.
        AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder().setFirstAvailableImageRequests(imageRequestArray, false)
                .setAutoPlayAnimations(false)
                .setOldController(itemHolder.thumbView.getController())
                .setImageOriginListener(new ImageOriginListener() {
                    // After an image load, copies the file into the cache when it is not local.
                    @Override
                    public void onImageLoaded(String id, int origin, boolean successful, String url) {
                        // This runs on every load notification, whatever the successful flag and
                        // whichever request produced the image. It works on the file URI captured
                        // above, not on the url that was loaded.
                        if (!FileUtils.isLocalFile(fileUri)) {
                            FileUtils.copyToCache(FileUtils.cacheFileFor(fileUri.toString()), fileUri.toString());
                        }
                    }
                }).build();

        itemHolder.thumbView.setController(draweeController);
    }

    /**
     * View type 0 gets the header layout, with its tag strip set to the theme's primary color once
     * at creation; any other type gets the caller's layout.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_local_header, parent, false);
            MediaHeaderViewHolder headerHolder = new MediaHeaderViewHolder(layoutView);
            View tag = layoutView.findViewById(R.id.group_bar_tag);
            tag.setBackgroundColor(this.context.themeManager.getPrimaryColor());
            return headerHolder;
        }
        View layoutView2 = LayoutInflater.from(parent.getContext()).inflate(this.layoutId, parent, false);
        return new MediaItemViewHolder(layoutView2);
    }

    /**
     * Holds the header title, found by the id group_ba_title.
     */
    public static class MediaHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public MediaHeaderViewHolder(View layoutView) {
            super(layoutView);
            this.titleView = layoutView.findViewById(R.id.group_ba_title);
        }
    }

    /**
     * Holds the name, thumbnail and duration views of a media row, found by id.
     */
    public static class MediaItemViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public SimpleDraweeView thumbView;
        public TextView durationView;

        public MediaItemViewHolder(View layoutView) {
            super(layoutView);
            this.nameView = layoutView.findViewById(R.id.media_file_name);
            this.thumbView = layoutView.findViewById(R.id.media_file_image);
            this.durationView = layoutView.findViewById(R.id.media_folder_duration);
        }
    }
}
