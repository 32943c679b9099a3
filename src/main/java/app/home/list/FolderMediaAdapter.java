/*
 * Binds a list of MediaStoreItem entries to a RecyclerView as section headers and folder rows. The
 * row kind comes from each item's itemType: 0 is a header and any other value a folder row.
 * onCreateViewHolder inflates each view and applies theme colors and rounded thumbnail corners
 * once per holder. onBindViewHolder fills in the text, recolors it for the current theme and
 * attaches a Fresco controller that loads the cover from the first available of up to three
 * sources. The items list is a public field read on every call, so a caller that replaces or
 * changes it has to send the RecyclerView notifications itself.
 */
package app.home.list;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Size;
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

import app.util.DensityUtils;
import app.helper.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.info.ImageOriginListener;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;

public class FolderMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    public final ApplicationContext context;
    public List<MediaStoreItem> items;
    public final int layoutId;
    /**
     * Decode size for the thumbnail URL and title-based cover requests: a square of 200 dp,
     * converted to pixels in the constructor.
     */
    public final ResizeOptions resizeOptions;
    /**
     * The same square as resizeOptions, kept as an android.util.Size.
     */
    public final Size thumbSize;

    public FolderMediaAdapter(ApplicationContext context, List<MediaStoreItem> items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
        // One pixel value serves as both width and height, so covers decode no larger than a 200
        // dp square.
        int size = DensityUtils.dpToPx(context, 200.0F);
        resizeOptions = new ResizeOptions(size, size);
        thumbSize = new Size(size, size);
    }

    /**
     * Returns null when no list is set; with a list, a position out of range throws from List.get.
     */
    public MediaStoreItem getItem(int position) {
        if (items == null) {
            return null;
        } else {
            return items.get(position);
        }
    }

    /**
     * A null list counts as empty, so the RecyclerView shows no rows.
     */
    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    /**
     * The view type is the item's own itemType, and it must match the values onCreateViewHolder
     * handles: 0 for headers, anything else for folder rows.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).itemType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Goes through getItemViewType so that the cast below matches the holder created for the
        // same type.
        if (this.getItemViewType(position) == 0) {
            FolderHeaderHolder holder = (FolderHeaderHolder) viewHolder;
            holder.titleView.setText(items.get(position).title);
        } else {
            MediaStoreItem item = items.get(position);
            FolderHolder holder = (FolderHolder) viewHolder;
            // With no item in the slot, name and count are hidden so that a recycled row does not
            // keep the previous folder's text.
            if (item != null) {
                holder.nameView.setText(item.title);
                holder.nameView.setVisibility(View.VISIBLE);

                holder.countView.setText(String.valueOf(item.count));
                holder.countView.setVisibility(View.VISIBLE);

            } else {
                holder.nameView.setVisibility(View.GONE);
                holder.countView.setVisibility(View.GONE);
            }
            // Colors are reapplied on every bind, so after a theme switch each row picks up the
            // new colors as it rebinds.
            if (holder.nameView != null) {
                if (context.themeManager.isDarkTheme()) {
                    holder.nameView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                    holder.countView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                } else {
                    holder.nameView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                    holder.countView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                }
            }

            List<ImageRequest> requestList = new ArrayList<>();
            Uri uri = Uri.fromFile(new File(items.get(position).filePath));
            // The first choice is the media file itself, read from disk; no resize options are set
            // on this request, so it decodes at full size.
            requestList.add(ImageRequestBuilder
                    .newBuilderWithSource(uri)
                    .build());
            // The stored thumbnail URL is tried second, and only when it is non-empty.
            if (!TextUtils.isEmpty(item.thumbnailUrl)) {
                requestList.add(ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(item.thumbnailUrl))
                        .setResizeOptions(resizeOptions)
                        .build());
            }
            // The last fallback is the image URL that the application context derives from the
            // item title.
            requestList.add(ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(
                            context.getImageUrl(item.title)))
                    .setResizeOptions(resizeOptions)
                    .build());

            ImageRequest[] coverRequests = requestList.toArray(new ImageRequest[requestList.size()]);
            // Fresco shows the first request in the array that yields an image, and the false flag
            // makes it try each request fully in turn rather than checking caches first. Passing
            // the old controller lets the view reuse it when a holder is rebound.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setFirstAvailableImageRequests(coverRequests, false)
                    .setAutoPlayAnimations(false)
                    .setOldController(holder.thumbView.getController())
                    .setImageOriginListener(new ImageOriginListener() {
                        @Override
                        public void onImageLoaded(String id, int code, boolean cancelled, String msg) {
                            // uri is the file URI of the first request; when FileUtils.isLocalFile
                            // reports it as not local, its string is copied into the cache file
                            // that FileUtils.cacheFileFor maps it to.
                            if (!FileUtils.isLocalFile(uri)) {
                                FileUtils.copyToCache(FileUtils.cacheFileFor(uri.toString()), uri.toString());
                            }
                        }
                    })
                    .build();
            holder.thumbView.setController(controller);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 0 gets the shared header layout with its tag bar tinted in the theme's primary
        // color; every other type uses the layout given to the constructor.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_local_header, parent, false);
            FolderHeaderHolder holder = new FolderHeaderHolder(view);
            // 设置显示效果
            view.findViewById(R.id.group_bar_tag).setBackgroundColor(context.themeManager.getPrimaryColor());
            return holder;
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            FolderHolder holder = new FolderHolder(view);
            // 圆角处理
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(0.0F);
            roundingParams.setCornersRadius(Float.valueOf(DensityUtils.dpToPx(context, 10.0F)));
            if (context.themeManager.isDarkTheme()) {
                roundingParams.setOverlayColor(context.getResources().getColor(R.color.main_background_dark));
            } else {
                roundingParams.setOverlayColor(context.getResources().getColor(R.color.card_background_light));
            }
            // Rounding is set only here, once per holder, so a theme change affects only holders
            // created afterwards.
            holder.thumbView.getHierarchy().setRoundingParams(roundingParams);
            return holder;
        }
    }

    /**
     * Holds the title view of a section header row.
     */
    public static class FolderHeaderHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public FolderHeaderHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.group_ba_title);
        }
    }

    /**
     * Caches the name, count and cover views of a folder row so that binding does not search the
     * view tree again.
     */
    public static class FolderHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView countView;
        public SimpleDraweeView thumbView;

        public FolderHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.media_file_name);
            countView = view.findViewById(R.id.media_folder_count);
            thumbView = view.findViewById(R.id.media_file_image);
        }
    }

}
