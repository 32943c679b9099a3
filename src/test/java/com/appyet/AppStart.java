/*
 * Runs the app once on a fixed 360×640 dp xhdpi screen with native graphics, so that drawing the
 * window produces real pixels. The forum server is started on the port of module 1's forum
 * address, so the app's forum client reaches it without any other setup. Main-looper tasks are run
 * by hand with idle(), and texts and pixels are only read after that.
 */
package com.appyet;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;

import forumserver.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Paths;

/**
 * The app's start (README): starts the stub forum server at the forum module's address, launches
 * the launcher activity, opens the module -Dstart.module names if any, prints the texts the screen
 * shows and writes a screenshot of it to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // getPort() is -1 when the module's forum address names no port.
        URL forumUrl = new URL(app.dataManager.getModule(1).forumUrl);
        // The data path is relative to the working directory the test runs in.
        ForumServer server = ForumServer.start(forumUrl.getPort(), Paths.get("stubs/forum-server/forum-data.txt"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String module = System.getProperty("start.module");
        if (module != null && !module.isEmpty()) {
            activity.openModule(false, true, Long.parseLong(module));
            // Polls 20 times at 100 ms, about two seconds, idling the main looper each time so
            // that results other threads post back to it get run before the screen is read.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        View screen = activity.getWindow().getDecorView();
        System.out.println("== visible texts ==");
        printTexts(screen);
        // The bitmap takes the decor view's laid-out size. The target folder must already exist,
        // or FileOutputStream throws.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: target/screenshot.png ==");
        server.stop();
    }

    /**
     * Walks the view tree depth first and prints each non-empty text in tree order. A view that is
     * not shown is skipped together with its whole subtree, since none of its children can be
     * shown either.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
