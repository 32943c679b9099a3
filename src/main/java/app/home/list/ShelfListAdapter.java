/*
 * Shows shelf entries in a RecyclerView: rows flagged as header become spacer rows, and every
 * other row is a card with a title, a badge and a rounded or circular thumbnail. getItemViewType
 * turns the header flag into 0 or 1, onCreateViewHolder inflates a header layout chosen by
 * showHeader or the caller's item layout, and onBindViewHolder fills only item rows. Rows change
 * through removeItem for a single removal or through setItems, which diffs against the current
 * rows; both change the list passed to the constructor. Thumbnail rounding is fixed for each
 * holder when it is created, from the settings and the theme.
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

import androidx.recyclerview.widget.RecyclerView;

import com.e.win.win.the.prediction.game.R;

import com.appyet.context.ApplicationContext;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

import com.google.android.material.card.MaterialCardView;

import app.ui.player.ShelfData;
import app.util.DensityUtils;
import app.helper.FileUtils;
import app.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import androidx.recyclerview.widget.DiffUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;

public class ShelfListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ApplicationContext context;
    public List<ShelfData.ShelfItem> items;
    public int layoutId;
    /**
     * Chooses which of the two header layouts view type 0 inflates.
     */
    public boolean showHeader;
    public int textSize;

    /**
     * Decode target of about 144 dp square, converted to pixels in the constructor.
     */
    public ResizeOptions thumbSize;

    public ShelfListAdapter(ApplicationContext context, List<ShelfData.ShelfItem> items, int layoutId, boolean showHeader) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
        this.showHeader = showHeader;
        int tSize = DensityUtils.dpToPx(context, 144F);
        this.thumbSize = new ResizeOptions(tSize, tSize);

        this.textSize = 13;
        // As in the home list, the base size of 13 becomes 15 on tablets (13 × 1.2 = 15.6,
        // truncated by the cast).
        if (context.getResources().getBoolean(chuangyuan.ycj.videolibrary.R.bool.is_tablet)) {
            this.textSize = (int) (this.textSize * 1.2F);
        }
    }

    public ShelfData.ShelfItem getItem(int position) {
        return this.items.get(position);
    }

    /**
     * Removes the first equal item, then reports the removal and a change over the rows from that
     * position on, so later rows rebind with their new positions. For example, removing index 1
     * from 5 rows reports a removal at 1 and a change starting at 1 with a count of 4. Null input
     * or an item not in the list does nothing.
     */
    public void removeItem(ShelfData.ShelfItem item) {
        if (this.items != null && item != null) {
            int position = this.items.indexOf(item);
            if (position >= 0) {
                this.items.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, this.items.size());
            }
        }
    }

    /**
     * Sends the DiffUtil updates computed by ShelfDiff while the old rows are still in place, then
     * refills the same list object, which must therefore be mutable.
     */
    public void setItems(List<ShelfData.ShelfItem> items) {
        DiffUtil.calculateDiff(new ShelfDiff(items, this.items)).dispatchUpdatesTo(this);
        this.items.clear();
        this.items.addAll(items);
    }

    public int getItemCount() {
        if (this.items != null) {
            return this.items.size();
        }
        else {
            return 0;
        }
    }

    // The first and last rows without an id get fixed negative ids.
    @Override
    public long getItemId(int position) {
        // In a one-row list whose row has no id, the first test wins and the id is -1. Every other
        // row's boxed id is unboxed, so those rows must carry an id.
        if (position == 0 && items.get(position).id == null) {
            return -1;
        }
        else if (position == items.size() - 1 && items.get(position).id == null) {
            return -2;
        }
        else {
            return items.get(position).id.longValue();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Header rows are view type 0; every other row is 1.
        ShelfData.ShelfItem listItem = items.get(position);
        if (listItem.header) {
            return 0;
        }
        else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ShelfData.ShelfItem listItem = this.items.get(position);

        // Header rows show only their inflated layout and bind nothing.
        if (listItem.header) {
            return;
        }
        else {
            final ShelfItemViewHolder itemHolder = (ShelfItemViewHolder) holder;

            itemHolder.titleView.setText(listItem.title);
            // The title color follows the current theme on each bind.
            if (context.themeManager.isDarkTheme()) {
                itemHolder.titleView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
            }
            else {
                itemHolder.titleView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
            }
            itemHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.textSize);
            // Tablets also get a bold title.
            if (context.getResources().getBoolean(chuangyuan.ycj.videolibrary.R.bool.is_tablet)) {
                itemHolder.titleView.setTypeface(null, Typeface.BOLD);
            }

            // A missing badge text hides the badge without animation; otherwise the entry's text
            // is shown.
            if (listItem.badgeText == null) {
                itemHolder.badge.hide(false);
            }
            else {
                itemHolder.badge.setBadgeText(listItem.badgeText);
            }

            List<ImageRequest> imageRequests = new ArrayList<ImageRequest>();
            List<ImageRequest> localImageRequests = new ArrayList<ImageRequest>();
            ImageRequest[] imageRequestArray;

            if (!listItem.header) {
                // Each thumbnail URL becomes a request resized to thumbSize, with local thumbnail
                // previews off. URLs that throw while parsing or building are logged and dropped.
                if (listItem.thumbnailUrls != null && listItem.thumbnailUrls.size() > 0) {
                    for (String url : listItem.thumbnailUrls) {
                        try {
                            Uri uri = Uri.parse(url);
                            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).setLocalThumbnailPreviewsEnabled(false).setResizeOptions(thumbSize).build();
                            imageRequests.add(request);
                            if (FileUtils.isLocalFile(uri)) {
                                localImageRequests.add(request);
                            }
                        } catch (Exception ex) {
                            LogUtils.logError(ex);
                        }
                    }
                }
                imageRequestArray = imageRequests.toArray(new ImageRequest[imageRequests.size()]);

                if (imageRequestArray.length > 0) {
                    // Fresco shows the first request in list order that can be loaded and reuses
                    // the holder's old controller when the row is recycled.
                    AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder().setFirstAvailableImageRequests(imageRequestArray, false)
                            .setAutoPlayAnimations(false)
                            .setOldController(itemHolder.thumbView.getController())
                            .build();

                    itemHolder.thumbView.setController(draweeController);

                    itemHolder.thumbView.setVisibility(View.VISIBLE);
                }
                else {
                    // With no usable URL the thumbnail is hidden, so a recycled holder does not
                    // keep the previous image.
                    itemHolder.thumbView.setVisibility(View.GONE);
                }
            }
            else {
                itemHolder.thumbView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView;
        if (viewType == 0) {
            // showHeader picks one of the two header layouts; both use EmptyViewHolder because
            // nothing is bound to them.
            if (showHeader) {
                layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_list_header_footer, parent, false);
            }
            else {
                layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_list_header_footer_notabbar, parent, false);
            }
            return new EmptyViewHolder(layoutView);
        }
        else {
            layoutView = LayoutInflater.from(parent.getContext()).inflate(this.layoutId, parent, false);
            ShelfItemViewHolder itemHolder = new ShelfItemViewHolder(layoutView);
            // Theme badge colors are applied once, when the holder is created.
            itemHolder.badge.setBadgeBackgroundColor(context.themeManager.getBadgeBackgroundColor());
            itemHolder.badge.setBadgeTextColor(context.themeManager.getBadgeTextColor());

            // Rounding starts with a zero corner radius; thumbnail style 1 makes the thumbnail a
            // circle, and any other style gives 10 dp corners.
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(0f);
            if (context.settings.getThumbnailStyle() == 1) {
                roundingParams.setRoundAsCircle(true);
            }
            else {
                roundingParams.setCornersRadius(Float.valueOf(DensityUtils.dpToPx(context, 10.0F)));
            }

            // The overlay color paints the area outside the rounded shape, so it is matched to the
            // background behind the card in each theme and the corners blend in.
            if (context.themeManager.isDarkTheme()) {
                roundingParams.setOverlayColor(context.getResources().getColor(R.color.main_background_dark));
            }
            else {
                roundingParams.setOverlayColor(context.getResources().getColor(R.color.card_background_light));
            }
            itemHolder.thumbView.getHierarchy().setRoundingParams(roundingParams);
            return itemHolder;
        }
    }

    /**
     * Holder for header rows, which have no views to bind.
     */
    public static class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View layoutView) {
            super(layoutView);
        }
    }

    /**
     * Finds the card's views by id and binds a badge with no shadow and zero offset to thumbWrap;
     * the badge colors are set later, in onCreateViewHolder.
     */
    public static class ShelfItemViewHolder extends RecyclerView.ViewHolder {
        public MaterialCardView cardView;
        public TextView titleView;
        public TextView subtitleView;
        public SimpleDraweeView thumbView;
        public LinearLayout thumbWrap;
        public Badge badge;

        public ShelfItemViewHolder(View layoutView) {
            super(layoutView);

            this.cardView = layoutView.findViewById(R.id.card_view);
            this.titleView = layoutView.findViewById(R.id.home_item_title);
            this.subtitleView = layoutView.findViewById(R.id.home_item_subtitle);
            this.thumbView = layoutView.findViewById(R.id.home_item_thumb);
            this.thumbWrap = layoutView.findViewById(R.id.home_item_thumb_wrap);
            this.badge = new QBadgeView(layoutView.getContext())
                    .setShowShadow(false)
                    .setGravityOffset(0.0F, 0.0F, true)
                    .bindTarget(this.thumbWrap);

        }
    }
}
