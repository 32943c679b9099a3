/*
 * Copies three values out of the data file's settings object at construction into its own fields,
 * so later changes to that object aren't seen.
 */
package com.appyet.data;

/**
 * The app's settings from the data file.
 */
public class Settings {
    public static class MetadataSetting {
        public boolean IsAllowPodcastDownload;
    }

    public final MetadataSetting MetadataSetting = new MetadataSetting();
    private final int thumbnailStyle;
    private final int searchBarMode;

    public Settings(DataManager data) {
        // Missing keys read as false and 0, and the getters then report those values.
        MetadataSetting.IsAllowPodcastDownload = data.settings.optBoolean("IsAllowPodcastDownload");
        thumbnailStyle = data.settings.optInt("ThumbnailStyle");
        searchBarMode = data.settings.optInt("SearchBarMode");
    }

    /** 1 rounds thumbnails as circles; any other value gives rounded corners. */
    public int getThumbnailStyle() {
        return thumbnailStyle;
    }

    /** 1 shows search in the menu, 2 as the app bar's search field. */
    public int getSearchBarMode() {
        return searchBarMode;
    }
}
