/*
 * Runs the app's main screen. onCreate builds the home list from the data manager's modules, with
 * a presenter that supplies the rows and handles taps. openModule hides the list and puts the
 * chosen module's fragment, tagged "Module", in the module frame; closeModule removes it and
 * restores the list, toolbar, footer and player bar. Back goes first to the forum browser's
 * callback, then to registered back callbacks, and then closes an open module. On resume, or after
 * a successful sign-in result, the forum module is rebuilt in place.
 */
package com.appyet.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.forum.account.ForumModuleFragment;
import app.forum.account.ForumTopicFragment;
import app.forum.callback.ForumBrowseCallback;
import app.forum.data.model.TopicListItem;
import app.forum.service.ForumService;
import app.home.PlayerPresenter;
import app.home.list.HomeListAdapter;
import app.ui.player.DownloadTabsFragment;

import com.appyet.context.ApplicationContext;
import com.appyet.data.Module;
import com.appyet.view.PlayerBar;
import com.e.win.win.the.prediction.game.R;
import com.google.android.material.tabs.TabLayout;

/**
 * The launcher: the home list of the app's modules, and the module a tap opens, under a toolbar
 * with tabs and above the player bar.
 */
public class MainActivity extends AppCompatActivity implements ForumTopicFragment.OnTopicSelectedListener {
    /**
     * Tag of the single module fragment; a lookup by it tells whether a module is open.
     */
    private static final String MODULE_TAG = "Module";

    public ApplicationContext appContext;
    public PlayerPresenter presenter;
    public HomeListAdapter homeAdapter;
    public RecyclerView homeList;
    public TabLayout tabLayout;
    private View appBar;
    private View footer;
    /**
     * Set by the forum browser through setBrowseCallback, and cleared whenever a module opens or
     * closes so that the replaced screen's callback is dropped.
     */
    private ForumBrowseCallback browseCallback;
    /**
     * Records the requested state of the app bar slide. It is set before the animation runs, so it
     * already reads false while the hide animation is still playing.
     */
    private boolean toolbarVisible = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (ApplicationContext) getApplicationContext();
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        appBar = findViewById(R.id.app_bar);
        footer = findViewById(R.id.footer);
        tabLayout = findViewById(R.id.home_tab_pager_tab);
        // The player bar is kept on the application context so other screens reach the same one; a
        // new one replaces it each time this activity is created.
        appContext.playerBar = new PlayerBar(this, findViewById(R.id.player_bar));

        // The presenter is created first because the adapter's rows come from
        // presenter.getItems(null). The adapter is then handed back so the presenter can update
        // it.
        presenter = new PlayerPresenter(this, appContext.dataManager.getModules());
        homeAdapter = new HomeListAdapter(appContext, presenter, presenter.getItems(null),
                R.layout.explore_home_list_item, false, appContext.themeManager.isDarkTheme());
        presenter.setAdapter(homeAdapter);
        homeList = findViewById(R.id.home_list);
        homeList.setLayoutManager(new LinearLayoutManager(this));
        homeList.setAdapter(homeAdapter);
        // Click listeners are set as rows attach, and the position is read at click time, so a
        // recycled row still maps to its current item. During a layout change that position can be
        // RecyclerView.NO_POSITION, and it is passed on unchanged.
        homeList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(v -> presenter.onItemClick(homeList.getChildAdapterPosition(v)));
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    /**
     * Shows a module in place of the home list. reload replaces the module's screen even when it is
     * the one shown; fromHome keeps the home list to come back to.
     */
    public void openModule(boolean reload, boolean fromHome, long moduleId) {
        Module module = appContext.dataManager.getModule(moduleId);
        Fragment shown = getSupportFragmentManager().findFragmentByTag(MODULE_TAG);
        // Nothing happens for an unknown id, or when the same module is already shown and no
        // reload is asked. The shown module's id is read from its arguments.
        if (module == null || (!reload && shown != null && shown.getArguments().getLong("ModuleId") == moduleId)) {
            return;
        }
        // Modules of type "Forum" get the forum screen; every other type gets the download tabs.
        Fragment fragment = "Forum".equals(module.type) ? new ForumModuleFragment() : new DownloadTabsFragment();
        Bundle args = new Bundle();
        args.putLong("ModuleId", moduleId);
        fragment.setArguments(args);
        // The previous module's browse callback is dropped before the new fragment can register
        // its own.
        browseCallback = null;
        homeList.setVisibility(View.GONE);
        setTitle(module.title);
        // commitNow runs the swap at once, so a lookup by tag right afterwards finds the new
        // fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.module_frame, fragment, MODULE_TAG).commitNow();
    }

    /** Back goes to the home list from a module. */
    private void closeModule() {
        // Called only from onBackPressed after the tagged fragment was found, so shown is not null
        // here.
        Fragment shown = getSupportFragmentManager().findFragmentByTag(MODULE_TAG);
        getSupportFragmentManager().beginTransaction().remove(shown).commitNow();
        browseCallback = null;
        // Undoes what a module may have changed. The tabs are hidden and the list is shown. The
        // toolbar slides in without the back arrow, because the tagged fragment is already gone.
        // The title, footer and player bar return to their defaults.
        tabLayout.setVisibility(View.GONE);
        homeList.setVisibility(View.VISIBLE);
        resetToolbar();
        setTitle(R.string.app_name);
        setFooterVisibility(View.VISIBLE);
        setPlayerBarVisibility(View.VISIBLE);
    }

    /** The forum browser's Back handling, which pops its stack before the module closes. */
    public void setBrowseCallback(ForumBrowseCallback callback) {
        browseCallback = callback;
    }

    @Override
    public void onBackPressed() {
        // A forum browser that still has pages to go back through consumes Back first.
        if (browseCallback != null && browseCallback.handleBack()) return;
        // Callbacks registered with the back dispatcher, such as those from fragments, run before
        // the module is closed.
        if (getOnBackPressedDispatcher().hasEnabledCallbacks()) {
            super.onBackPressed();
            return;
        }
        // With nothing else handling it, Back closes an open module instead of leaving the
        // activity. Only on the home list does it fall through to the default behaviour.
        if (getSupportFragmentManager().findFragmentByTag(MODULE_TAG) != null) {
            closeModule();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Back from a screen that signed in or out on its own (the sign-in a topic list or the
     * conversations open), the forum module is rebuilt.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Fragment shown = getSupportFragmentManager().findFragmentByTag(MODULE_TAG);
        // A reload is forced because the same module id is already shown, and openModule would
        // otherwise skip it.
        if (shown instanceof ForumModuleFragment && ((ForumModuleFragment) shown).isOutdated()) {
            openModule(true, false, shown.getArguments().getLong("ModuleId"));
        }
    }

    /** The toolbar shows the activity's title, also after a module gave the toolbar its own. */
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Sets the action bar's title directly, so a title given through setTitle always reaches
        // the toolbar.
        getSupportActionBar().setTitle(title);
    }

    /** A sign-in (3) or sign-up (7) that went through rebuilds the forum module. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results count. The module id comes from the ARG_MODULE_ID extra that the
        // result carries, and it defaults to 0 when missing.
        if ((requestCode == 3 || requestCode == 7) && resultCode == RESULT_OK) {
            openModule(true, false, data.getLongExtra("ARG_MODULE_ID", 0));
        }
    }

    @Override
    public void onTopicSelected(Long moduleId, String forumId, String topicId) {
        // The ids passed in are not used; openTopic reads the selected topic from the shared forum
        // state.
        openTopic(this, appContext, moduleId);
    }

    /** Opens the web page of the topic the forum state holds. */
    public static void openTopic(Activity activity, ApplicationContext appContext, long moduleId) {
        // Requires the topic list to have stored the tapped topic in forumState before this call.
        TopicListItem topic = appContext.forumState.selectedTopicItem;
        // The URL is built from the module's forum list and the topic's ids, title and
        // announcement flag, then opened by whichever app handles ACTION_VIEW for it.
        String url = ForumService.getTopicUrl(appContext.forumManager.getForumList(moduleId),
                topic.topicId, topic.title, topic.forumId, topic.isAnnouncement);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Shows or hides the tabs and the app bar's search field. */
    public void setHeaderVisibility(int tabsVisibility, int searchVisibility) {
        tabLayout.setVisibility(tabsVisibility);
        findViewById(R.id.app_bar_search).setVisibility(searchVisibility);
    }

    public void setFooterVisibility(int visibility) {
        footer.setVisibility(visibility);
    }

    public void setPlayerBarVisibility(int visibility) {
        // The same player bar that onCreate stored on the application context.
        appContext.playerBar.view.setVisibility(visibility);
    }

    /** Shows the toolbar, with a back arrow while a module is open. */
    public void resetToolbar() {
        showToolbar(null);
        // The back arrow shows only while the tagged module fragment exists, so call this after a
        // module fragment is added or removed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(getSupportFragmentManager().findFragmentByTag(MODULE_TAG) != null);
    }

    public boolean isToolbarVisible() {
        return toolbarVisible;
    }

    /** Slides the app bar in, then runs after (which may be null). */
    public void showToolbar(Runnable after) {
        toolbarVisible = true;
        // The flag changes at once, while after runs only when the slide ends.
        appBar.animate().translationY(0).withEndAction(after);
    }

    /** Slides the app bar out, then runs after (which may be null). */
    public void hideToolbar(Runnable after) {
        toolbarVisible = false;
        // Moves the bar up by its full height so it sits just above the screen. Before layout the
        // height is 0, and the bar stays in place.
        appBar.animate().translationY(-appBar.getHeight()).withEndAction(after);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's back arrow behaves exactly like the Back key, including closing a module.
        onBackPressed();
        return true;
    }
}
