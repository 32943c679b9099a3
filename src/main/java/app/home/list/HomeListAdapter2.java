/*
 * Feeds a RecyclerView with home menu rows of four kinds, chosen from each item's type string: a
 * header with no bound data, a group title, a search box, and an ordinary item with title, badge
 * and thumbnail. getItemViewType maps the type string to a number, onCreateViewHolder inflates the
 * layout and holder for that number, and onBindViewHolder casts the holder back by testing the
 * same type string again, so these three places must stay in step. The adapter reads the list
 * passed to its constructor directly, and setItems and refreshItem change rows while keeping
 * RecyclerView's animations consistent. Title size and thumbnail decode size are fixed once, in
 * the constructor.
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

import androidx.recyclerview.widget.RecyclerView;

import com.e.win.win.the.prediction.game.R;

import com.appyet.context.ApplicationContext;
import com.appyet.view.ClearableEditText;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

import com.google.android.material.card.MaterialCardView;

import app.ui.player.HomeMenu;
import app.util.DensityUtils;
import app.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import androidx.recyclerview.widget.DiffUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;

public class HomeListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ApplicationContext context;
    public List<HomeMenu.MenuItem2> items;
    /**
     * Layout inflated for ordinary item rows (view type 1); the header, group and search rows use
     * fixed layouts.
     */
    public int layoutId;

    /**
     * Title size in dp for item rows, fixed at construction.
     */
    public int textSize;
    public HomeMenu menu;
    /**
     * Decode target for thumbnails, so Fresco downsizes images to about 150 dp square instead of
     * decoding them at full size.
     */
    public ResizeOptions thumbSize;

    /**
     * Stores the caller's list by reference, so changes made through setItems also show in the
     * caller's list.
     */
    public HomeListAdapter2(ApplicationContext context, HomeMenu menu, List<HomeMenu.MenuItem2> items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
        this.menu = menu;
        // 150 dp converted to pixels for this device, used as both the width and the height of the
        // resize target.
        int tSize = DensityUtils.dpToPx(context, 150F);
        this.thumbSize = new ResizeOptions(tSize, tSize);

        this.textSize = 13;
        // On tablets the base size of 13 is scaled by 1.2 and truncated by the int cast: 13 × 1.2
        // = 15.6 becomes 15.
        if (context.getResources().getBoolean(chuangyuan.ycj.videolibrary.R.bool.is_tablet)) {
            this.textSize = (int) (this.textSize * 1.2F);
        }
    }

    /**
     * The position must be inside the list; no null or range check is made here.
     */
    public HomeMenu.MenuItem2 getItem(int position) {
        return this.items.get(position);
    }

    public List<HomeMenu.MenuItem2> getItems()
    {
        return this.items;
    }

    /**
     * Finds the row with indexOf, so only the first equal element is refreshed, and null input or
     * an item not in the list does nothing. The item is passed as a payload, but only the
     * two-argument onBindViewHolder is overridden, so RecyclerView's default passes the call on to
     * a full rebind of the row.
     */
    public void refreshItem(HomeMenu.MenuItem2 item)
    {
        if (this.items != null && item != null) {
            int index = this.items.indexOf(item);
            if (index >= 0) {
                notifyItemChanged(index, item);
            }
        }
    }

    /**
     * Diffs the new list against the current one with HomeDiff and sends the resulting updates to
     * this adapter while this.items still holds the old rows, then copies the new rows into that
     * same list object. The list object is never replaced, so the list given to the constructor
     * must be mutable.
     */
    public void setItems(List<HomeMenu.MenuItem2> items) {
        DiffUtil.calculateDiff(new HomeDiff(items, this.items)).dispatchUpdatesTo(this);
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * A null list counts as empty.
     */
    public int getItemCount() {
        if (this.items != null) {
            return this.items.size();
        }
        else {
            return 0;
        }
    }

    /**
     * "_HEADER" maps to 0, "_GROUP" to 2, "_SEARCH" to 3, and anything else, including a null
     * type, to 1. For example, an item with type "_GROUP" gets 2, which onCreateViewHolder turns
     * into a GroupViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        HomeMenu.MenuItem2 listItem = items.get(position);
        if (listItem.type != null && listItem.type.equals("_HEADER")) {
            return 0;
        }
        else if (listItem.type != null && listItem.type.equals("_GROUP")) {
            return 2;
        }
        else if (listItem.type != null && listItem.type.equals("_SEARCH")) {
            return 3;
        }
        else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        HomeMenu.MenuItem2 listItem = this.items.get(position);

        // Header rows carry no data, so nothing is bound.
        if (listItem.type != null && listItem.type.equals("_HEADER")) {
            return;
        }
        else {
            if (listItem.type != null && listItem.type.equals("_GROUP")) {
                GroupViewHolder groupHolder = (GroupViewHolder) holder;
                groupHolder.titleView.setText(listItem.title);

            }
            else if (listItem.type != null && listItem.type.equals("_SEARCH")) {
                final SearchViewHolder searchHolder = (SearchViewHolder) holder;

                // In right-to-left layouts the clear icon moves to the left edge, following the
                // text direction.
                if (context.isRtl()) {
                    searchHolder.searchView.setClearIconLocation(ClearableEditText.Location.LEFT);
                } else {
                    searchHolder.searchView.setClearIconLocation(ClearableEditText.Location.RIGHT);
                }

                // This is set on every bind and replaces the listener from earlier binds of this
                // holder. On the keyboard's search action the soft keyboard is hidden and true
                // marks the action as consumed; other actions return false, so the default
                // handling runs.
                searchHolder.searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean handled = false;
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(searchHolder.searchView
                                    .getWindowToken(), 0);
                            handled = true;
                        }
                        return handled;
                    }
                });
                // Clearing the text triggers no further action.
                searchHolder.searchView.setListener(new ClearableEditText.Listener() {
                    @Override
                    public void didClearText() {
                    }
                });
            }
            else {
                final ItemViewHolder itemHolder = (ItemViewHolder) holder;

                itemHolder.titleView.setText(listItem.title);
                // The title color follows the current theme on each bind, so a recycled row picks
                // up a theme change.
                if (context.themeManager.isDarkTheme()) {
                    itemHolder.titleView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                } else {
                    itemHolder.titleView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                }
                // The size is given in dp units, using the value fixed in the constructor.
                itemHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.textSize);
                // Tablets also get a bold title.
                if (context.getResources().getBoolean(chuangyuan.ycj.videolibrary.R.bool.is_tablet)) {
                    itemHolder.titleView.setTypeface(null, Typeface.BOLD);
                }

                // A missing badge text hides the badge without animation; otherwise the item's own
                // text is shown.
                if (listItem.badgeText == null) {
                    itemHolder.badge.hide(false);
                } else {
                    itemHolder.badge.setBadgeText(listItem.badgeText);
                }

                // This runs after the badge step above, so a selected row shows the check mark in
                // place of its own badge text and also gets the selected background color.
                if (listItem.selected) {
                    itemHolder.badge.setBadgeText("√");
                    itemHolder.rootView.setBackgroundColor(context.getResources().getColor(R.color.home_item_background_selected));
                } else {
                    // An unselected item keeps its badge text.
                    if (listItem.badgeText == null) itemHolder.badge.setBadgeText("");
                    itemHolder.rootView.setBackgroundColor(context.getResources().getColor(R.color.home_item_background));
                }

                // Each thumbnail URL becomes a request resized to thumbSize, with local thumbnail
                // previews turned off. A URL whose parsing or building throws is logged and
                // skipped, so the array holds only the requests that were built.
                List<ImageRequest> imageRequests = new ArrayList<ImageRequest>();
                ImageRequest[] imageRequestArray;

                if (listItem.thumbnailUrls != null && listItem.thumbnailUrls.size() > 0) {
                    for (String url: listItem.thumbnailUrls) {
                        try {
                            imageRequests.add(ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).setLocalThumbnailPreviewsEnabled(false).setResizeOptions(thumbSize).build());
                        } catch (Exception ex) {
                            LogUtils.logError(ex);
                        }
                    }
                }
                imageRequestArray = imageRequests.toArray(new ImageRequest[imageRequests.size()]);

                if (imageRequestArray.length > 0) {
                    // Fresco tries the requests in list order and shows the first one that can be
                    // loaded. Passing the holder's current controller lets Fresco reuse it when
                    // the row is recycled, and animations do not start on their own.
                    AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder().setFirstAvailableImageRequests(imageRequestArray, false)
                            .setAutoPlayAnimations(false)
                            .setOldController(itemHolder.thumbView.getController())
                            .build();

                    itemHolder.thumbView.setController(draweeController);

                    itemHolder.thumbView.setVisibility(View.VISIBLE);
                } else {
                    // A recycled holder would still show the previous row's thumbnail.
                    itemHolder.thumbView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView;
        if (viewType == 0) {
            layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_list_header_footer, parent, false);
            return new HeaderViewHolder(layoutView);
        }
        else if (viewType == 2) {
            layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_home_list_group, parent, false);

            // The group's tag strip takes the theme's primary color once, when the holder is
            // created, not on each bind.
            View tag = layoutView.findViewById(R.id.group_title_tag);
            tag.setBackgroundColor(this.context.themeManager.getPrimaryColor());

            return new GroupViewHolder(layoutView);

        }
        else if (viewType == 3) {
            layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_home_list_search, parent, false);
            return new SearchViewHolder(layoutView);
        }
        else {
            layoutView = LayoutInflater.from(parent.getContext()).inflate(this.layoutId, parent, false);
            ItemViewHolder itemHolder = new ItemViewHolder(layoutView);

            // Theme badge colors replace the resource colors set in the ItemViewHolder
            // constructor.
            itemHolder.badge.setBadgeBackgroundColor(context.themeManager.getBadgeBackgroundColor());
            itemHolder.badge.setBadgeTextColor(context.themeManager.getBadgeTextColor());

            return itemHolder;
        }
    }

    /**
     * Holds the header layout, which has no views to bind.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View layoutView) {
            super(layoutView);
        }
    }

    /**
     * Holds the clearable search field found by id in the search layout.
     */
    public static class SearchViewHolder extends RecyclerView.ViewHolder {
        public ClearableEditText searchView;

        public SearchViewHolder(View layoutView) {
            super(layoutView);
            this.searchView = layoutView.findViewById(R.id.search_edittext);
        }
    }

    /**
     * Holds the group title view found by id in the group layout.
     */
    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public GroupViewHolder(View layoutView) {
            super(layoutView);
            this.titleView = layoutView.findViewById(R.id.group_title);
        }
    }

    /**
     * Looks up the item row's views by id. The badge is a QBadgeView bound to thumbWrap, so it is
     * drawn over the thumbnail area.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public MaterialCardView cardView;
        public RelativeLayout rootView;
        public TextView titleView;
        public TextView subtitleView;
        public SimpleDraweeView thumbView;
        public LinearLayout thumbWrap;
        public Badge badge;

        public ItemViewHolder(View layoutView) {
            super(layoutView);

            this.cardView = layoutView.findViewById(R.id.card_view);
            this.rootView = layoutView.findViewById(R.id.home_item_root);
            this.titleView = layoutView.findViewById(R.id.home_item_title);
            this.subtitleView = layoutView.findViewById(R.id.home_item_subtitle);
            this.thumbView = layoutView.findViewById(R.id.home_item_thumb);
            this.thumbWrap = layoutView.findViewById(R.id.home_item_thumb_wrap);
            // The true flags give the padding, text size and offsets in dp: no padding, 17 dp
            // text, no shadow and zero gravity offset.
            this.badge = new QBadgeView(layoutView.getContext())
                    .setBadgePadding(0.0F, true)
                    .setBadgeTextSize(17.0F, true)
                    .setBadgeTextColor(layoutView.getContext().getResources().getColor(R.color.explore_badge_text_color))
                    .setBadgeBackgroundColor(layoutView.getContext().getResources().getColor(R.color.explore_badge_bg_color))
                    .setShowShadow(false)
                    .setGravityOffset(0.0F, 0.0F, true)
                    .bindTarget(this.thumbWrap);
            this.badge.setBadgeTextColor(layoutView.getContext().getResources().getColor(R.color.explore_badge_text_color));
            this.badge.setBadgeBackgroundColor(layoutView.getContext().getResources().getColor(R.color.explore_badge_bg_color));
        }
    }
}
