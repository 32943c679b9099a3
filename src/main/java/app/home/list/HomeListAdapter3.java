/*
 * Shows a list of MediaFileList.ListItem entries as a header, group titles and selectable item
 * rows, taking the row kind from each item's type string. getItemViewType and onBindViewHolder
 * make the same check on "_HEADER" and "_GROUP", and onCreateViewHolder builds the matching
 * holder, so all three must change together. Item rows get themed title text, a badge and
 * background that mark selection, and a cover that Fresco loads from the first usable URL in
 * imageUrls. replaceItems and updateItem change the data while keeping the RecyclerView notified;
 * replaceItems keeps the same list object and swaps its contents.
 */
package app.home.list;

import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import chuangyuan.ycj.videolibrary.R;

import com.appyet.context.ApplicationContext;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

import app.util.DensityUtils;
import app.ui.player.MediaFileList;
import app.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import androidx.recyclerview.widget.DiffUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;

public class HomeListAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    public ApplicationContext context;
    public List<MediaFileList.ListItem> items;
    public int layoutId;
    /**
     * Decode size for every cover request: a square of 150 dp converted to pixels.
     */
    public ResizeOptions resizeOptions;
    /**
     * Title size in dp, applied on each item bind.
     */
    public int textSize;

    public HomeListAdapter3(ApplicationContext context, List<MediaFileList.ListItem> items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
        int size = DensityUtils.dpToPx(context, 150.0F);
        resizeOptions = new ResizeOptions(size, size);
        // Phones use 13; on tablets 13 * 1.2 = 15.6, and the cast truncates it to 15.
        textSize = 13;
        if (context.getResources().getBoolean(R.bool.is_tablet)) {
            textSize = (int) (textSize * 1.2f);
        }
    }

    /**
     * There is no null guard here, so a null list or a position out of range fails in List.get.
     */
    public MediaFileList.ListItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Returns the live list, not a copy, so changes made through it bypass adapter notifications.
     */
    public List<MediaFileList.ListItem> getItems() {
        return items;
    }

	/**
	 * Finds the first element equal to item by equals and refreshes only that row; null and absent
	 * items are ignored. The item is passed as the change payload, but no payload-aware bind is
	 * overridden, so RecyclerView rebinds the whole row through onBindViewHolder.
	 */
	public void updateItem(MediaFileList.ListItem item) {
        if (items != null && item != null) {
            int index = items.indexOf(item);
            if (index >= 0) {
                notifyItemChanged(index, item);
            }
        }
    }

    /**
     * HomeListDiffCallback compares the new list with the current contents, and the updates are
     * dispatched before the contents change. The list is then cleared and refilled in place, so
     * anyone holding it from getItems sees the new items. items must be non-null here.
     */
    public void replaceItems(List<MediaFileList.ListItem> newItems) {
        DiffUtil.calculateDiff(new HomeListDiffCallback(newItems, items))
                .dispatchUpdatesTo(this);
        items.clear();
        items.addAll(newItems);
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }
    /**
     * "_HEADER" gives 0 and "_GROUP" gives 2; a null or any other type falls to 1, a normal item
     * row.
     */
    @Override
    public int getItemViewType(int position) {
        MediaFileList.ListItem home = items.get(position);
        if (home.type != null && home.type.equals("_HEADER")){
            return 0;
        } else if (home.type != null && home.type.equals("_GROUP")) {
            return 2;
        } else {
            return 1;
        }
    }
    // header, group and item rows are bound differently
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MediaFileList.ListItem home = items.get(position);
        if (home.type != null && home.type.equals("_HEADER")){
            // the header has nothing to bind
        } else if (home.type != null && home.type.equals("_GROUP")) {
            GroupHolder tmpHolder = (GroupHolder) holder;
            tmpHolder.titleView.setText(home.title);
        } else {
            HomeItemHolder tmpHolder = (HomeItemHolder) holder;
            tmpHolder.titleView.setText(home.title);

            // Color, size and tablet typeface are set on every bind because holders are reused
            // between rows.
            if (context.themeManager.isDarkTheme()) {
                tmpHolder.titleView.setTextColor(context.getResources().getColor(com.e.win.win.the.prediction.game.R.color.theme_dark_title));
            } else {
                tmpHolder.titleView.setTextColor(context.getResources().getColor(com.e.win.win.the.prediction.game.R.color.theme_light_title));
            }
            // textSize is read as dp, so a title is 15 dp on a tablet and 13 dp on a phone.
            tmpHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            // is_tablet is fixed for the device configuration, so bold is applied to all item rows
            // or to none.
            if (context.getResources().getBoolean(R.bool.is_tablet)) {
                tmpHolder.titleView.setTypeface(null, Typeface.BOLD);
            }

            // Both branches set the badge and the background, so a recycled row never keeps
            // another row's selection look; unselected rows hide the badge without animation.
            if (home.selected) {
                tmpHolder.badge.setBadgeText("√");
                tmpHolder.rootView.setBackgroundColor(context.getResources().getColor(com.e.win.win.the.prediction.game.R.color.home_item_background_selected));
            } else {
                tmpHolder.badge.hide(false);
                tmpHolder.rootView.setBackgroundColor(context.getResources().getColor(com.e.win.win.the.prediction.game.R.color.home_item_background));
            }
            List<ImageRequest> requestList = new ArrayList<>();
            List<String> pictureLinks = home.imageUrls;
            // Each URL becomes a request decoded to resizeOptions, with local thumbnail previews
            // turned off.
            if (pictureLinks != null && pictureLinks.size() > 0) {
                for (String link : home.imageUrls) {
                    try {
                        requestList.add(ImageRequestBuilder
                                .newBuilderWithSource(Uri.parse(link))
                                .setLocalThumbnailPreviewsEnabled(false)
                                .setResizeOptions(resizeOptions)
                                .build());
                    } catch (Exception ex) {
                        // A link that fails to parse or build is logged and skipped, so the
                        // remaining links still serve as fallbacks.
                        LogUtils.logError(ex);
                    }
                }
            }
            ImageRequest[] coverRequests = requestList.toArray(new ImageRequest[requestList.size()]);
            // Fresco shows the first request in order that yields an image and reuses the view's
            // old controller; visibility is set again because an earlier bind may have hidden the
            // view.
            if (coverRequests.length > 0) {
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setFirstAvailableImageRequests(coverRequests, false)
                        .setAutoPlayAnimations(false)
                        .setOldController(tmpHolder.thumbView.getController())
                        .build();
                tmpHolder.thumbView.setController(controller);
                tmpHolder.thumbView.setVisibility(View.VISIBLE);
            } else {
                // A recycled holder would still show the previous row's cover.
                tmpHolder.thumbView.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 uses the header/footer layout with an empty holder, type 2 the group layout with
        // its tag tinted in the primary color, and any other type the row layout given to the
        // constructor.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(com.e.win.win.the.prediction.game.R.layout.home_list_header_footer, parent, false);
            return new FooterHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(com.e.win.win.the.prediction.game.R.layout.explore_home_list_group, parent, false);
			// 设置显示效果
            view.findViewById(com.e.win.win.the.prediction.game.R.id.group_title_tag).setBackgroundColor(context.themeManager.getPrimaryColor());
            HomeListAdapter3.GroupHolder holder = new HomeListAdapter3.GroupHolder(view);

            return holder;
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);

            HomeItemHolder holder = new HomeItemHolder(view);

            // Replaces the resource badge colors set in the holder constructor with the theme's
            // badge colors.
            holder.badge.setBadgeBackgroundColor(context.themeManager.getBadgeBackgroundColor());
            holder.badge.setBadgeTextColor(context.themeManager.getBadgeTextColor());
            return holder;
        }
    }

    /**
     * Holder for the header row, which has no views to bind.
     */
    public static class FooterHolder extends RecyclerView.ViewHolder {

        public FooterHolder(View view) {
            super(view);
        }
    }

    /**
     * Holder for an item row; the badge is bound to thumbWrap, so the selection mark sits on the
     * cover area.
     */
    public static class HomeItemHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rootView;
        public TextView titleView;
        public SimpleDraweeView thumbView;
        public Badge badge;
        public LinearLayout thumbWrap;
        public HomeItemHolder(View view) {
            super(view);
            rootView = view.findViewById(com.e.win.win.the.prediction.game.R.id.home_item_root);
            titleView = view.findViewById(com.e.win.win.the.prediction.game.R.id.home_item_title);
            thumbView = view.findViewById(com.e.win.win.the.prediction.game.R.id.home_item_thumb);
            thumbWrap = view.findViewById(com.e.win.win.the.prediction.game.R.id.home_item_thumb_wrap);
            // The badge has no padding, 17 dp text, no shadow and no offset; the true flags make
            // the sizes dp values.
            badge = new QBadgeView(view.getContext())
                    .setBadgePadding(0.0f, true)
                    .setBadgeTextSize(17.0f, true)
                    .setBadgeTextColor(view.getContext().getResources().getColor(com.e.win.win.the.prediction.game.R.color.explore_badge_text_color))
                    .setBadgeBackgroundColor(view.getContext().getResources().getColor(com.e.win.win.the.prediction.game.R.color.explore_badge_bg_color))
                    .setShowShadow(false)
                    .setGravityOffset(0.0f, 0.0f,true)
                    .bindTarget(thumbWrap);
            // Starts with the mark text set; onBindViewHolder decides for each row whether it
            // stays shown.
            badge.setBadgeText("√");
            badge.setBadgeTextColor(view.getContext().getResources().getColor(com.e.win.win.the.prediction.game.R.color.explore_badge_text_color));
            badge.setBadgeBackgroundColor(view.getContext().getResources().getColor(com.e.win.win.the.prediction.game.R.color.explore_badge_bg_color));
        }
    }
	/**
	 * Holds the title view of a group row.
	 */
	public static class GroupHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public GroupHolder(View view) {
            super(view);
            titleView = view.findViewById(com.e.win.win.the.prediction.game.R.id.group_title);
        }
    }
}
