/*
 * Builds the app-wide objects at process start. It starts the image pipeline with native code
 * switched off, points FileUtils at the cache folder, then creates the data, theme, settings,
 * preference, forum and media managers that screens reach through public fields. DataManager is
 * made first because ThemeManager and Settings read the parsed data file from it. playerBar stays
 * null until an activity assigns it.
 */
package com.appyet.context;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.forum.service.ForumService;
import app.helper.FileUtils;

import com.appyet.data.DataManager;
import com.appyet.data.Settings;
import com.appyet.manager.ForumSettings;
import com.appyet.manager.ForumState;
import com.appyet.manager.Preferences;
import com.appyet.manager.ScreenTracker;
import com.appyet.manager.ThemeManager;
import com.appyet.media.MediaPlayer;
import com.appyet.view.PlayerBar;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.nativeloader.NativeLoader;
import com.facebook.soloader.nativeloader.SystemDelegate;

import java.io.File;

/**
 * The application: creates the managers every screen reads and starts Fresco without native code.
 */
public class ApplicationContext extends Application {
    public DataManager dataManager;
    public ThemeManager themeManager;
    public Settings settings;
    public Preferences preferences;
    public ForumSettings forumSettings;
    public ForumService forumManager;
    public ForumState forumState;
    public ScreenTracker tracker;
    public MediaPlayer mediaPlayer;
    /** Set by MainActivity, which holds the bar. */
    public PlayerBar playerBar;

    @Override
    public void onCreate() {
        super.onCreate();
        // The native loader has to be set up before Fresco starts, and the check keeps a second
        // call from initialising it again.
        if (!NativeLoader.isInitialized()) {
            NativeLoader.init(new SystemDelegate());
        }
        // Buffer memory chunks, the Java transcoder and the disabled-native-code flag together
        // keep the image pipeline on Java code paths.
        ImagePipelineConfig.Builder config = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER);
        config.experiment().setNativeCodeDisabled(true);
        Fresco.initialize(this, config.build(), null, false);
        FileUtils.cacheDir = getCacheDir();

        // If the data file can't be read, this constructor throws and the application fails to
        // start.
        dataManager = new DataManager(this);
        themeManager = new ThemeManager(dataManager);
        settings = new Settings(dataManager);
        preferences = new Preferences(this);
        forumSettings = new ForumSettings(this);
        forumManager = new ForumService(this);
        forumState = new ForumState();
        tracker = new ScreenTracker();
        mediaPlayer = new MediaPlayer(this);
    }

    /** Screens start activities through the application, so each starts in a new task. */
    @Override
    public void startActivity(Intent intent) {
        // Android refuses to start an activity from a non-activity context unless this flag is
        // set.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        super.startActivity(intent);
    }

    public boolean isRtl() {
        return getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /** The artwork kept for a media title in the app's artwork folder. */
    public String getImageUrl(String title) {
        // For example, title "Intro" gives a file URI for artwork/Intro.jpg under the cache
        // directory; whether the file exists isn't checked.
        return Uri.fromFile(new File(new File(getCacheDir(), "artwork"), title + ".jpg")).toString();
    }
}
