package app.forum;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.forum.account.ForumModuleFragment;
import app.forum.common.BackgroundTask;
import app.forum.account.ForumTopicFragment;

import com.appyet.activity.MainActivity;

import com.appyet.context.ApplicationContext;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
    public MainActivity activity;

    @Before
    public void startServer() throws Exception {
        server = start(app());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the launcher and opens the forum module. */
    public ForumModuleFragment openForum() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.openModule(false, true, MODULE_ID);
        waitFor(() -> true);
        return (ForumModuleFragment) activity.getSupportFragmentManager().findFragmentByTag("Module");
    }

    public static ApplicationContext app() {
        return (ApplicationContext) RuntimeEnvironment.getApplication();
    }

    public static ForumServer start(ApplicationContext app) throws Exception {
        ForumServer server = ForumServer.start(0, Paths.get("stubs/forum-server/forum-data.txt"));
        app.dataManager.getModule(MODULE_ID).forumUrl = "http://127.0.0.1:" + server.getPort() + "/RPC2";
        return server;
    }

    public static void signIn(String user, String password) {
        app().forumManager.logIn(user, password);
        assertTrue(app().forumManager.signIn(MODULE_ID).success);
    }

    /** Runs the main looper until the condition holds, or fails after about four seconds. */
    public static void waitFor(BooleanSupplier condition) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The rows a topic list shows: a topic's id, or "forum:" and a forum's name. */
    public static List<String> rows(ForumTopicFragment fragment) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; fragment.adapter != null && i < fragment.adapter.getCount(); i++) {
            rows.add(fragment.adapter.getItem(i).topicId != null ? fragment.adapter.getItem(i).topicId : "forum:" + fragment.adapter.getItem(i).forumName);
        }
        return rows;
    }

    /** Waits for the first page of a topic list and returns its rows. */
    public static List<String> loaded(ForumTopicFragment fragment) {
        waitFor(() -> fragment.loadTask != null && fragment.loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED
                && fragment.adapter != null);
        return rows(fragment);
    }
}
