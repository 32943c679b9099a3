/*
 * Shows a mixed list of PlayerPresenter items as four kinds of row, chosen from the item's type
 * string: header, group title, search box and ordinary item. getItemViewType and onBindViewHolder
 * map "_HEADER", "_GROUP" and "_SEARCH" the same way, and onCreateViewHolder builds the matching
 * holder for view types 0, 2, 3 and, for every other value, the ordinary item. Ordinary rows show
 * a title, an optional subtitle, a badge and a thumbnail that Fresco loads from the first
 * available of the item's image URLs. The search row sends submitted and cleared text to the
 * presenter. updateItems diffs a new list against the current one, then refills the list the
 * constructor received.
 */
package app.home.list;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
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

import app.util.LogUtils;
import app.home.PlayerPresenter;
import app.home.PlayerPresenter.Item;
import app.util.DensityUtils;

import com.appyet.context.ApplicationContext;
import com.appyet.view.ClearableEditText;
import com.e.win.win.the.prediction.game.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import androidx.recyclerview.widget.DiffUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;

public class HomeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ApplicationContext context;
    /**
     * Layout for ordinary rows only; header, group and search rows use fixed layouts.
     */
    private int itemLayout;
    /**
     * Fixed at construction; every bind picks title and footer colors from it.
     */
    private boolean darkTheme;
    /**
     * Chooses which of the two header layouts onCreateViewHolder inflates.
     */
    private boolean hasTabBar;
    /**
     * Used directly and refilled in place by updateItems, so it must be mutable and stays shared
     * with whoever passed it.
     */
    private List<Item> items;
    /**
     * Asks Fresco to decode each thumbnail at about 150 dp square instead of at full size.
     */
    private ResizeOptions thumbSize;
    /**
     * Title size in dip units, applied on each bind of an ordinary row.
     */
    private int textSize;
    /**
     * Receives search queries from the search row.
     */
    private PlayerPresenter presenter;

    public HomeListAdapter(ApplicationContext context, PlayerPresenter presenter, List<Item> items, int itemLayout, boolean hasTabBar, boolean darkTheme) {
        this.context = context;
        this.items = items;
        this.itemLayout = itemLayout;
        this.darkTheme = darkTheme;
        this.presenter = presenter;
        this.hasTabBar = hasTabBar;

        int thumbPixels = DensityUtils.dpToPx(context, 150.0f);
        this.thumbSize = new ResizeOptions(thumbPixels, thumbPixels);

        this.textSize = 13;
        if (context.getResources().getBoolean(chuangyuan.ycj.videolibrary.R.bool.is_tablet)) {
            // On tablets the size is scaled by 1.2 and truncated: 13 * 1.2 = 15.6 becomes 15.
            textSize = (int) (textSize * 1.2f);
        }
    }

    public Item getItem(int i) {
        // Unlike getItemCount, this does not check for a null list.
        return items.get(i);
    }

    public void refreshItem(Item item) {
        if (items != null && item != null) {
            // indexOf uses equals, so the item passed in only has to be equal to an element in the
            // list, not the same object.
            int index =  items.indexOf(item);
            if (index >= 0) {
                // The item is passed as the payload; this adapter overrides only the two-argument
                // bind, so RecyclerView's default payload bind performs a full rebind of that row.
                notifyItemChanged(index, item);
            }
        }
    }

    public void updateItems(List<Item> newItems) {
        // ItemDiffCallback compares the new list with the current one, and the resulting inserts,
        // removals, moves and changes are sent to the RecyclerView as item animations.
        DiffUtil.calculateDiff(new ItemDiffCallback(newItems, this.items)).dispatchUpdatesTo(this);
        this.items.clear();
        // The contents are copied into the existing list object, so the reference stays shared.
        this.items.addAll(newItems);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (items != null)
            return items.size();
        else
            return 0;
    }

    @Override
    public int getItemViewType(int position) {
        Item item = items.get(position);
        // Type strings are matched exactly and case-sensitively; a null or unrecognized type
        // becomes the ordinary item view type 1.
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
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        Item item = items.get(position);
        // A header has nothing to bind; its layout is static.
        if (item.type != null && item.type.equals("_HEADER")) {
            //Header View Holder
        } else if (item.type != null && item.type.equals("_GROUP")) {
            GroupViewHolder tmpHolder = (GroupViewHolder) holder;
            tmpHolder.groupTitle.setText(item.title);

            if (darkTheme) {
                tmpHolder.groupTitle.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
            } else {
                tmpHolder.groupTitle.setTextColor(context.getResources().getColor(R.color.theme_light_title));
            }
        } else if (item.type != null && item.type.equals("_SEARCH")) {
            final SearchViewHolder tmpHolder = (SearchViewHolder) holder;

            // Puts the clear icon at the end of the text: on the left in right-to-left layouts, on
            // the right otherwise.
            if (context.isRtl()) {
                tmpHolder.searchView.setClearIconLocation(ClearableEditText.Location.LEFT);
            } else {
                tmpHolder.searchView.setClearIconLocation(ClearableEditText.Location.RIGHT);
            }
            // Each bind replaces the listeners a recycled search holder got earlier.
            tmpHolder.searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the keyboard's search action is handled; other actions return false so
                    // the default handling still runs.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // The query is trimmed first, so surrounding spaces are never sent to the
                        // presenter.
                        presenter.search(v.getText().toString().trim());

                        //auto hide keyboard
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Hides the soft keyboard using the search field's window token once the
                        // query has been sent.
                        imm.hideSoftInputFromWindow(tmpHolder.searchView.getWindowToken(), 0);

                        return true;
                    }
                    return false;
                }
            });
            tmpHolder.searchView.setListener(new ClearableEditText.Listener() {
                @Override
                public void didClearText() {
                    // Clearing the field sends null, not an empty string, to the presenter.
                    presenter.search(null);
                }
            });

            if (darkTheme) {
                tmpHolder.searchView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
            } else {
                tmpHolder.searchView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
            }
        } else {
            ItemViewHolder tmpHolder = (ItemViewHolder) holder;

            tmpHolder.titleView.setText(item.title);
            if (darkTheme) {
                tmpHolder.titleView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                tmpHolder.subtitleView.setTextColor(context.getResources().getColor(R.color.theme_dark_footer));
            } else {
                tmpHolder.titleView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                tmpHolder.subtitleView.setTextColor(context.getResources().getColor(R.color.theme_light_footer));
            }
            // Text size is set again on every bind, so a recycled holder always has the computed
            // size.
            tmpHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            if (context.getResources().getBoolean(chuangyuan.ycj.videolibrary.R.bool.is_tablet)) {
                // On tablets the title is also drawn bold.
                tmpHolder.titleView.setTypeface(null, Typeface.BOLD);
            }

            // A null or empty subtitle removes the view from the layout, so the title gets its
            // space.
            if (TextUtils.isEmpty(item.subtitle)) {
                tmpHolder.subtitleView.setVisibility(View.GONE);
            } else {
                tmpHolder.subtitleView.setVisibility(View.VISIBLE);
                tmpHolder.subtitleView.setText(item.subtitle);
            }

            // Badge outcome: no badgeText and not selected hides it; badgeText "3" and not
            // selected shows 3; a selected item shows the check mark whatever badgeText holds, on
            // the selected background.
            if (item.badgeText == null) {
                tmpHolder.badge.hide(false);
            } else {
                tmpHolder.badge.setBadgeText(item.badgeText);
            }
            if (item.selected) {
                tmpHolder.badge.setBadgeText("√");
                tmpHolder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.home_item_background_selected));
            } else {
                if (item.badgeText == null) tmpHolder.badge.hide(false);
                tmpHolder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.home_item_background));
            }

            List<ImageRequest> requests = new ArrayList<ImageRequest>();
            if (item.imageUrls != null && item.imageUrls.size() > 0) {
                // Each URL is parsed on its own; a URL that fails is logged and skipped, and the
                // remaining URLs still get requests.
                Iterator it = item.imageUrls.iterator();
                while (it.hasNext()) {
                    try {
                        String url = (String) it.next();
                        Uri uri = Uri.parse(url);
                        // Requests are downscaled to thumbSize, and local thumbnail previews are
                        // turned off.
                        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).setLocalThumbnailPreviewsEnabled(false).setResizeOptions(thumbSize).build();
                        requests.add(request);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            }
            ImageRequest[] requestArray = requests.toArray(new ImageRequest[requests.size()]);
            // Only rows with at least one image request get a new controller and are made visible;
            // the others hide the thumbnail a recycled holder may still show.
            if (requestArray.length > 0) {
                    // Fresco tries the requests in list order and shows the first one that loads;
                    // the holder's old controller is handed over so it can be reused, and
                    // animations are not started on their own.
                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setFirstAvailableImageRequests(requestArray, false)
                            .setAutoPlayAnimations(false)                           
                            .setOldController(tmpHolder.thumbView.getController()/*old controller*/)
                            .build();
                tmpHolder.thumbView.setController(controller);
                tmpHolder.thumbView.setVisibility(View.VISIBLE);
            } else {
                tmpHolder.thumbView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // View types come from getItemViewType: 0 header, 2 group, 3 search, and anything else an
        // ordinary item.
        if (viewType == 0) {
            // The header layout comes in two variants, chosen by whether the screen has a tab bar.
            int layout = hasTabBar ? R.layout.home_list_header_footer : R.layout.home_list_header_footer_notabbar;
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(layout, viewGroup, false);
            return new HeaderViewHolder(itemView);
        } else if (viewType == 2) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.explore_home_list_group, viewGroup, false);

			View tag = itemView.findViewById(R.id.group_title_tag);
            // The group tag takes the theme's primary color once, when the layout is inflated, not
            // on each bind.
            tag.setBackgroundColor(context.themeManager.getPrimaryColor());
            return new GroupViewHolder(itemView);
        } else if (viewType == 3) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.explore_home_list_search, viewGroup, false);
            return new SearchViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(this.itemLayout, viewGroup, false);

            ItemViewHolder itemViewHolder = new ItemViewHolder(itemView);
            // Theme badge colors replace the colors that the ItemViewHolder constructor set.
            itemViewHolder.badge.setBadgeBackgroundColor(context.themeManager.getBadgeBackgroundColor());
            itemViewHolder.badge.setBadgeTextColor(context.themeManager.getBadgeTextColor());

            return itemViewHolder;
        }
    }

    /**
     * Holds one ordinary row's views and a badge created for this holder.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rootLayout;
        public MaterialCardView cardView;
        public TextView titleView;
        public TextView subtitleView;
        public SimpleDraweeView thumbView;
        public LinearLayout thumbWrap;
        public Badge badge;

        public ItemViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.home_item_root);
            cardView = itemView.findViewById(R.id.card_view);
            titleView = itemView.findViewById(R.id.home_item_title);
            subtitleView = itemView.findViewById(R.id.home_item_subtitle);
            thumbView = itemView.findViewById(R.id.home_item_thumb);
            thumbWrap = itemView.findViewById(R.id.home_item_thumb_wrap);
            // The badge has zero padding, text size 17, no shadow and no offset, and is bound to
            // the thumbnail wrapper so that it is drawn over the thumbnail.
            badge = new QBadgeView(itemView.getContext())
                    .setBadgePadding(0, true)
                    .setBadgeTextSize(17f, true)
                    .setBadgeTextColor(itemView.getContext().getResources().getColor(R.color.explore_badge_text_color))
                    .setBadgeBackgroundColor(itemView.getContext().getResources().getColor(R.color.explore_badge_bg_color))
                    .setShowShadow(false)
                    .setGravityOffset(0, 0, true)
                    .bindTarget(thumbWrap);
        }
    }

    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        public TextView groupTitle;

        public GroupViewHolder(View itemView) {
            super(itemView);
            groupTitle = itemView.findViewById(R.id.group_title);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        /**
         * No views need lookup, because nothing is bound into a header.
         */
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class SearchViewHolder extends RecyclerView.ViewHolder {
        public ClearableEditText searchView;

        public SearchViewHolder(View itemView) {
            super(itemView);
            // The field is a ClearableEditText, so the adapter can set its clear-icon side and
            // clear listener.
            searchView = itemView.findViewById(R.id.search_edittext);
        }
    }
}
