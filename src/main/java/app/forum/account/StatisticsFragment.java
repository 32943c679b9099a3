/*
 * Shows a forum module's statistics in one list card, with a progress bar and an empty view around
 * it. onCreate caches the application context, and onActivityCreated reads the module id and
 * starts a StatisticsLoadTask; the refresh menu item and activity results start new tasks too.
 * Each task shows the progress bar, then on a background thread loads the module info if needed
 * and fetches the statistics. Back on the UI thread it turns each present payload field into a
 * StatisticItem, builds a StatisticsCard from them and fades the progress bar out. The fields
 * statistics, statsCard and emptyView are shared between the fragment and the task.
 */
package app.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.forum.common.BackgroundTask;
import app.forum.common.IconTinter;
import app.forum.model.StatisticItem;
import app.forum.data.model.ForumList;
import app.forum.model.forum.StatisticsPayload;
import app.forum.service.ForumService;
import app.util.ColorUtils;
import app.util.LogUtils;

import com.appyet.context.ApplicationContext;
import com.e.win.win.the.prediction.game.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.LinearListView;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import com.facebook.drawee.backends.pipeline.Fresco;

public class StatisticsFragment extends Fragment {

    /**
     * Assigned in onCreate, which runs before the other callbacks here that read it.
     */
    public ApplicationContext appContext;
    /**
     * The most recently started load; onOptionsItemSelected checks its status before starting
     * another.
     */
    public StatisticsLoadTask loadTask;
    public ForumList statistics;
    public CardViewNative statsCard;
    public TextView emptyView;
    public long moduleId;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments() must be non-null here; a missing key makes getLong return 0.
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        // Read in doInBackground, whose info field decides whether the module info must be loaded
        // first.
        statistics = appContext.forumManager.getForumList(moduleId);
        // Both views are looked up through the activity, not through this fragment's own view.
        statsCard = getActivity().findViewById(R.id.card_statistics_stats);
        // The card and the empty view both stay hidden until onPostExecute decides which one to
        // show.
        statsCard.setVisibility(View.GONE);
        emptyView = getActivity().findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);
        loadTask = new StatisticsLoadTask();
        loadTask.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Reload the statistics when returning with request code 111
        if (requestCode == 111) {
            // Starts a fresh task because a task instance is run once per execute; the refresh
            // path builds a new one for the same reason.
            loadTask = new StatisticsLoadTask();
            loadTask.execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu is never invoked, and the refresh
        // item would not appear.
        setHasOptionsMenu(true);
        appContext = (ApplicationContext) this.getActivity().getApplicationContext();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_statistics_option_menu, menu);
        try {
            MenuItem menuRefresh = menu.findItem(R.id.menu_refresh);
            // When the action bar's contrast colour is white, the icon is tinted white. Otherwise
            // it is tinted grey600, so it stays readable on the bar.
            if (ColorUtils.parseContrastColor(appContext.themeManager.getTheme().ActionBarBgColor) == Color.WHITE) {
                menuRefresh.setIcon(R.drawable.refresh);
                IconTinter.tint(appContext, menuRefresh, com.just.agentweb.R.color.white);
            } else {
                menuRefresh.setIcon(R.drawable.refresh);
                IconTinter.tint(appContext, menuRefresh, R.color.grey600);
            }
        } catch (Exception ex) {
            LogUtils.logError(ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dark or light layout is chosen once, when the view is created; a theme change needs
        // a new view.
        if (appContext.themeManager.isDarkTheme()) {
            return inflater.inflate(R.layout.forum_statistics_dark, null);
        } else {
            return inflater.inflate(R.layout.forum_statistics_light, null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // Starts a load only when none exists or the last one has finished, so repeated
                // taps never run two loads at once.
                if (loadTask == null || loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
                    loadTask = new StatisticsLoadTask();
                    loadTask.execute();
                }
                break;

            default:
                break;
        }
        // The item is not reported as consumed here; the superclass result is returned for every
        // item, refresh included.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        setMenuVisibility(true);
    }

    public class StatisticsLoadTask extends BackgroundTask<Void, Void, ForumService.ApiResult<StatisticsPayload>> {

        @Override
        public void onPreExecute() {
            showProgress();
        }

        @Override
        public ForumService.ApiResult<StatisticsPayload> doInBackground(Void... params) {
            try {
                // Load the forum list first if it hasn't been loaded yet
                if (statistics.info == null) {
                    appContext.forumManager.loadInfo(moduleId);
                }
                return appContext.forumManager.fetchStatistics(moduleId);
            } catch (Exception ex) {
                LogUtils.logError(ex);
            }
            return null;
        }

        @Override
        public void onPostExecute(ForumService.ApiResult<StatisticsPayload> result) {
            // getString, getActivity and the views need an attached fragment; a load that finishes
            // after detach is dropped.
            if (!isAdded())
                return;

            if (result != null && result.success && result.payload != null) {
                // A default DecimalFormat groups digits by the device locale, so a count of 12345
                // shows as "12,345" in a US locale.
                DecimalFormat idf = new DecimalFormat();
                List<StatisticItem> items = new ArrayList<>();

                // Each null field is skipped, not shown as zero. Rows keep this fixed order:
                // threads, posts, members, active members, total online, guests online.
                if (result.payload.threads != null) {
                    StatisticItem item = new StatisticItem();
                    item.label = getString(R.string.total_threads);
                    item.value = idf.format(result.payload.threads);
                    items.add(item);
                }

                if (result.payload.posts != null) {
                    StatisticItem item = new StatisticItem();
                    item.label = getString(R.string.total_posts);
                    item.value = idf.format(result.payload.posts);
                    items.add(item);
                }

                if (result.payload.members != null) {
                    StatisticItem item = new StatisticItem();
                    item.label = getString(R.string.total_members);
                    item.value = idf.format(result.payload.members);
                    items.add(item);
                }

                if (result.payload.activeMembers != null) {
                    StatisticItem item = new StatisticItem();
                    item.label = getString(R.string.active_members);
                    item.value = idf.format(result.payload.activeMembers);
                    items.add(item);
                }

                if (result.payload.totalOnline != null) {
                    StatisticItem item = new StatisticItem();
                    item.label = getString(R.string.total_online);
                    item.value = idf.format(result.payload.totalOnline);
                    items.add(item);
                }

                if (result.payload.guestOnline != null) {
                    StatisticItem item = new StatisticItem();
                    item.label = getString(R.string.guest_online);
                    item.value = idf.format(result.payload.guestOnline);
                    items.add(item);
                }

                // A successful response with every field null gives an empty list and shows the
                // empty view, just like a failure.
                if (items.size() > 0) {
                    StatisticsCard card = new StatisticsCard(appContext);
                    card.setItems(items);
                    // The first successful load attaches the card with setCard. Later loads pass
                    // the new card to replaceCard instead of attaching it a second time.
                    if (statsCard.getCard() == null) {
                        statsCard.setCard(card);
                    } else {
                        statsCard.replaceCard(card);
                    }
                    statsCard.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    statsCard.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                statsCard.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                // A toast appears only for a non-null, non-empty server message; a null result or
                // a blank message fails without one.
                if (result != null && result.message != null && result.message.length() > 0) {
                    Toast toast = Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG);
                    toast.show();
                }
            }

            // Runs on every outcome so the progress bar started in onPreExecute is always faded
            // out.
            fadeOutProgress();
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Card with one row per StatisticItem. initChildren() iterates items, so setItems must run
     * before initChildren() is called.
     */
    public class StatisticsCard extends CardWithList {

        public List<ListObject> rows;
        public List<StatisticItem> items;

        public StatisticsCard(Context context) {
            super(context);
        }

        /**
         * Left empty; the card's content comes from the header and children methods below.
         */
        @Override
        public void initCard() {
        }

        @Override
        public int getChildLayoutId() {
            // Each row layout follows the current theme, matching the fragment layout chosen in
            // onCreateView.
            if (appContext.themeManager.isDarkTheme())
                return R.layout.forum_statistics_cardwithlist_item_dark;
            else
                return R.layout.forum_statistics_cardwithlist_item_light;
        }

        @Override
        public CardHeader initCardHeader()
        {
            HeaderCard header = new HeaderCard(this.getContext());
            header.setTitle(getString(R.string.statistics));
            return header;
        }

        @Override
        public List<ListObject> initChildren() {
            // The rows list is rebuilt on every call, so calling it again replaces the old rows
            // rather than adding to them.
            rows = new ArrayList<>();

            for (StatisticItem item : items) {
                StatisticRow row = new StatisticRow(this);
                row.label = item.label;
                row.value = item.value;
                // Every row uses the same icon; only its label and value differ.
                row.iconRes = R.drawable.label_variant_outline;
                rows.add(row);
            }

            return rows;
        }

        @Override
        public View setupChildView(int position, ListObject row, View view, ViewGroup parent) {

            TextView tvLabel = view.findViewById(R.id.row_label);
            TextView tvValue = view.findViewById(R.id.row_value);
            ImageView ivIcon = view.findViewById(com.just.agentweb.R.id.icon);

            // The cast holds because initChildren only ever creates StatisticRow objects.
            StatisticRow statisticRow = (StatisticRow) row;

            tvLabel.setText(statisticRow.label);
            // Truncate long values to fit the row
            if (statisticRow.value.length() > 20)
                tvValue.setText(statisticRow.value.substring(0, 19) + "...");
            else
                tvValue.setText(statisticRow.value);
            ivIcon.setImageResource(statisticRow.iconRes);
            // The icon is tinted with the value's text colour, so it follows the light or dark row
            // layout.
            ivIcon.setColorFilter(tvValue.getCurrentTextColor());
            return view;
        }

        public class StatisticRow extends DefaultListObject {

            public String label;
            public String value;
            public int iconRes;

            public StatisticRow(Card parentCard) {
                super(parentCard);
                // The click listener is bound while the row is built, so every row gets one.
                bindClick();
            }

            /**
             * Being final, subclasses cannot replace this method even though the constructor calls
             * it.
             */
            public final void bindClick() {
                setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(LinearListView linearListView, View view, int position, ListObject item) {
                        StatisticRow statisticRow = (StatisticRow) item;
                        // The toast shows the full value, including any part cut off in setupChildView().
                        Toast toast = Toast.makeText(appContext, statisticRow.value, Toast.LENGTH_LONG);
                        toast.show();
                    }
                });
            }
        }

        public class HeaderCard extends CardHeader {

            /**
             * When this is null or empty, setupInnerViewElements hides the header icon.
             */
            public String iconUrl;

            public HeaderCard(Context context) {
                // The header uses its own layout resource, which must contain card_header_ico and
                // card_header_title for the code below to fill them.
                super(context, R.layout.forum_statistics_cardwithlist_header_info);
            }

            @Override
            public void setupInnerViewElements(ViewGroup vg, View view) {
                // Each lookup is null-checked, so a header layout without the icon or title view
                // is skipped rather than failing.
                if (view != null) {
                    SimpleDraweeView imageView = view.findViewById(R.id.card_header_ico);
                    if (imageView != null) {
                        if (TextUtils.isEmpty(iconUrl)) {
                            imageView.setVisibility(View.GONE);
                        } else {
                            try {
                                imageView.setController(
                                        Fresco.newDraweeControllerBuilder()
                                                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl))
                                                        .build())
                                                .setAutoPlayAnimations(false)
                                                .setOldController(imageView.getController())
                                                .build());
                            } catch (Exception ex) {
                                LogUtils.logError(ex);
                            }
                        }
                    }

                    TextView textViewTitle = view.findViewById(R.id.card_header_title);
                    if (textViewTitle != null) {
                        // mTitle is the value given to setTitle in initCardHeader.
                        textViewTitle.setText(mTitle);
                        if (appContext.themeManager.isDarkTheme())
                            textViewTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        else
                            textViewTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }

        public void setItems(List<StatisticItem> items) {
            this.items = items;
            // init() builds the card from the fields, so items must be assigned first; the card is
            // set up only through this call.
            init();
        }
    }

    public final void fadeOutProgress() {
        try {
            // getView() is null once the view is destroyed, for example when a load ends after the
            // view is torn down; then nothing is animated.
            if (getView() != null) {
                final ProgressBar progressBar = getView().findViewById(R.id.progress);
                Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                // A view animation does not change visibility, so the listener hides the bar when
                // the fade ends; without it the bar would show again.
                fadeOut.setAnimationListener(new ProgressFadeListener(progressBar));
                progressBar.startAnimation(fadeOut);
            }
        } catch (Exception ex) {
            LogUtils.logError(ex);
        }
    }

    public class ProgressFadeListener implements Animation.AnimationListener {

        /**
         * The bar that the fade ran on, kept so onAnimationEnd can hide that same view.
         */
        public ProgressBar progressBar;

        public ProgressFadeListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    public final void showProgress() {
        try {
            // If the view is gone, getView() is null and the resulting exception is caught and
            // logged instead of crashing the task's pre-execute step.
            ProgressBar progressBar = getView().findViewById(R.id.progress);
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            LogUtils.logError(ex);
        }
    }

}
