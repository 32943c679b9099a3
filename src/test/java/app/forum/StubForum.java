/*
 * Base class for forum UI tests under Robolectric. Before each test it starts a ForumServer on a
 * free loopback port and points the forum module's address at it, and after each test it stops
 * that server. Subclasses open the main screen with openForum. They then use waitFor and the list
 * helpers, which poll the main looper until the app's loads have shown their results.
 */
package app.forum;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ListView;

import app.forum.account.ForumModuleFragment;
import app.forum.common.BackgroundTask;
import app.forum.account.ForumTopicFragment;

import com.appyet.activity.MainActivity;
import com.e.win.win.the.prediction.game.R;
import com.google.android.material.tabs.TabLayout;

import com.appyet.context.ApplicationContext;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the stub forum server on a free loopback port for each test and points the app's forum
 * module at it; helpers for opening the module and waiting on the app's background loads.
 */
public abstract class StubForum {
    public static final long MODULE_ID = 1;
    public ForumServer server;
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    @Before
    public void startServer() throws Exception {
        // Runs before every test, so each test gets fresh forum data.
        server = start(app());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the launcher and opens the forum module. */
    public ForumModuleFragment openForum() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.openModule(false, true, MODULE_ID);
        return shownModule();
    }

    /** The forum module shown, once it has built its pages. */
    public ForumModuleFragment shownModule() {
        // The tag alone isn't enough: a null builtSignedIn means the module hasn't built its pages
        // yet.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("Module") instanceof ForumModuleFragment
                && ((ForumModuleFragment) activity.getSupportFragmentManager().findFragmentByTag("Module")).builtSignedIn != null);
        return (ForumModuleFragment) activity.getSupportFragmentManager().findFragmentByTag("Module");
    }

    public List<String> tabs() {
        TabLayout tabs = activity.findViewById(R.id.home_tab_pager_tab);
        List<String> titles = new ArrayList<>();
        // Collects the tab titles in order, for checking which pages the module shows.
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        return titles;
    }

    /** The topic list of a page of the forum module. */
    public static ForumTopicFragment topics(ForumModuleFragment module, int page) {
        return (ForumTopicFragment) module.pages.get(page).getChildFragmentManager().findFragmentByTag("ForumTopicFragment");
    }

    /** Long-presses a row of a list (a list position) and picks an item of the menu that opens. */
    public static AlertDialog longPress(ForumTopicFragment list, int position, int itemId) {
        // getChildAt counts only the rows on screen, so the list position becomes a child index by
        // subtracting the first visible position. The row must therefore be on screen.
        assertTrue(list.listView.showContextMenuForChild(list.listView.getChildAt(position - list.listView.getFirstVisiblePosition())));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            // Every item with the id is clicked, not only the first.
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == itemId) items.performItemClick(null, i, 0);
        }
        return menu;
    }

    public static ApplicationContext app() {
        return (ApplicationContext) RuntimeEnvironment.getApplication();
    }

    public static ForumServer start(ApplicationContext app) throws Exception {
        // Port 0 lets the server pick a free port. The data file path is relative to the working
        // directory the tests run in.
        ForumServer server = ForumServer.start(0, Paths.get("stubs/forum-server/forum-data.txt"));
        app.dataManager.getModule(MODULE_ID).forumUrl = "http://127.0.0.1:" + server.getPort() + "/RPC2";
        return server;
    }

    public static void signIn(String user, String password) {
        app().forumManager.logIn(user, password);
        // Signs in through the forum service without any screen, and fails the test at once if the
        // sign-in doesn't succeed.
        assertTrue(app().forumManager.signIn(MODULE_ID).success);
    }

    /** Runs the main looper until the condition holds, or fails after about four seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // Idling once first lets work that is already posted run, so a condition that holds right
        // away needs no sleep.
        shadowOf(Looper.getMainLooper()).idle();
        // Each round sleeps 20 ms and then idles the main looper, so 200 rounds make the
        // four-second limit.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition is still false after the last round.
        assertTrue(condition.getAsBoolean());
    }

    /** The rows a topic list shows: a topic's id, or "forum:" and a forum's name. */
    public static List<String> rows(ForumTopicFragment fragment) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; fragment.adapter != null && i < fragment.adapter.getCount(); i++) {
            // Rows without a topic id are forum entries. The "forum:" prefix lets expected lists
            // tell the two kinds apart.
            rows.add(fragment.adapter.getItem(i).topicId != null ? fragment.adapter.getItem(i).topicId : "forum:" + fragment.adapter.getItem(i).forumName);
        }
        return rows;
    }

    /** Waits for the first page of a topic list and returns its rows. */
    public static List<String> loaded(ForumTopicFragment fragment) {
        // Requires both the finished status of the load task and an adapter, so the rows are read
        // only after the first load has ended and been shown.
        waitFor(() -> fragment.loadTask != null && fragment.loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED
                && fragment.adapter != null);
        return rows(fragment);
    }
}
