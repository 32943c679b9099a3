/*
 * Binds MediaStoreItem entries to a RecyclerView as section headers and media rows, using each
 * item's itemType as the view type, with 0 for headers. Media rows show the title, and for items
 * whose mediaType is "Local.Video" also an info area with the formatted duration. Fresco loads
 * each cover from the first available of three sources: the file on disk, the stored thumbnail URL
 * and an image URL the application context derives from the title. The public items list is read
 * on every call, so a caller that changes it has to send the usual RecyclerView notifications.
 */
package app.home.list;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.appyet.entity.mediastore.MediaStoreItem;
import com.e.win.win.the.prediction.game.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import app.helper.FileUtils;
import app.util.DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.info.ImageOriginListener;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;

public class LocalMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    public final ApplicationContext context;
    public List<MediaStoreItem> items;
    public final int layoutId;
    public final ResizeOptions resizeOptions;

    public LocalMediaAdapter(ApplicationContext context, List<MediaStoreItem> items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
        // A fixed 200 by 200 pixels, not converted from dp, so the decoded size does not scale
        // with screen density.
        resizeOptions = new ResizeOptions(200, 200);
    }

    /**
     * Returns null when no list is set; otherwise an out-of-range position throws from List.get.
     */
    public MediaStoreItem getItem(int position) {
        if (items == null) {
            return null;
        } else {
            return items.get(position);
        }
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).itemType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Header rows only set their title; the cast relies on onCreateViewHolder creating a
        // HeaderHolder for type 0.
        if (this.getItemViewType(position) == 0) {
            HeaderHolder holder = (HeaderHolder) viewHolder;
            holder.titleView.setText(items.get(position).title);
        } else {
            MediaItemHolder holder = (MediaItemHolder) viewHolder;
            MediaStoreItem item = items.get(position);
            if (item != null) {
                holder.nameView.setText(item.title);
                holder.nameView.setVisibility(View.VISIBLE);

                // Only local videos show the duration from DateUtils.formatDuration; for other
                // media both the text and its container are hidden, so a recycled video row does
                // not leave its duration behind.
                if (item.mediaType.equals("Local.Video")) {
                    holder.infoView.setText(DateUtils.formatDuration(item.duration));
                    holder.infoView.setVisibility(View.VISIBLE);
                    holder.infoLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.infoView.setVisibility(View.GONE);
                    holder.infoLayout.setVisibility(View.GONE);
                }
            } else {
                holder.nameView.setVisibility(View.GONE);
                holder.infoView.setVisibility(View.GONE);
                holder.infoLayout.setVisibility(View.GONE);
            }
            // The title color follows the current theme and is reapplied on every bind.
            if (holder.nameView != null) {
                if (context.themeManager.isDarkTheme()) {
                    holder.nameView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                } else {
                    holder.nameView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                }
            }

            List<ImageRequest> requestList = new ArrayList<>();
            Uri uri = Uri.fromFile(new File(items.get(position).filePath));
            // The media file on disk is tried first; every request here is decoded to
            // resizeOptions.
            requestList.add(ImageRequestBuilder
                    .newBuilderWithSource(uri)
                    .setResizeOptions(resizeOptions)
                    .build());
            // The stored thumbnail URL is tried only when it is non-empty; the title-based URL
            // below is the last fallback.
            if (!TextUtils.isEmpty(item.thumbnailUrl)) {
                requestList.add(ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(item.thumbnailUrl))
                        .setResizeOptions(resizeOptions)
                        .build());
            }
            requestList.add(ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(
                            context.getImageUrl(item.title)))
                    .setResizeOptions(resizeOptions)
                    .build());

            ImageRequest[] coverRequests = requestList.toArray(new ImageRequest[requestList.size()]);
            // Fresco shows the first request in order that yields an image and reuses the view's
            // old controller when a holder is rebound.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setFirstAvailableImageRequests(coverRequests, false)
                    .setAutoPlayAnimations(false)
                    .setOldController(holder.thumbView.getController())
                    .setImageOriginListener(new ImageOriginListener() {
                        @Override
                        public void onImageLoaded(String id, int code, boolean cancelled, String msg) {
                            // When FileUtils.isLocalFile reports the first request's URI as not
                            // local, its string is copied to the cache file that
                            // FileUtils.cacheFileFor maps it to.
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
        // Type 0 gets the header layout with its tag bar tinted in the primary color; other types
        // use the constructor's layout with no extra setup.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_local_header, parent, false);
            HeaderHolder holder = new HeaderHolder(view);
            // 设置显示效果
            view.findViewById(R.id.group_bar_tag).setBackgroundColor(context.themeManager.getPrimaryColor());
            return holder;
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            return new MediaItemHolder(view);
        }
    }

    /**
     * Holds the title view of a section header row.
     */
    public static class HeaderHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public HeaderHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.group_ba_title);
        }
    }

    /**
     * Caches the name, cover and info views of a media row; onBindViewHolder shows or hides
     * infoView and infoLayout together.
     */
    public static class MediaItemHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public SimpleDraweeView thumbView;
        public TextView infoView;
        public LinearLayout infoLayout;

        public MediaItemHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.media_file_name);
            thumbView = view.findViewById(R.id.media_file_image);
            infoView = view.findViewById(R.id.media_info_text);
            infoLayout = view.findViewById(R.id.media_info);
        }
    }
}
