/*
 * Holds the row type for home menu lists; HomeDiff matches these rows by type and title.
 */
package app.ui.player;

import java.util.List;

/**
 * The rows of a home menu.
 */
public class HomeMenu {
    public static class MenuItem2 {
        /** "_HEADER", "_GROUP", "_SEARCH", or anything else for a menu item. */
        public String type;
        public String title;
        public String badgeText;
        public boolean selected;
        /**
         * Thumbnail URLs for the row.
         */
        public List<String> thumbnailUrls;
    }
}
