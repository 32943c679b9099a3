/*
 * A plain data holder for one shelf row, which is either a header or an item with thumbnails.
 */
package app.ui.player;

import java.util.List;

/**
 * The rows of a shelf.
 */
public class ShelfData {
    public static class ShelfItem {
        public Long id;
        public boolean header;
        public String title;
        public String badgeText;
        public List<String> thumbnailUrls;
    }
}
