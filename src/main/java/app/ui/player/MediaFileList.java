/*
 * A plain data holder for one row of a media file list, where the type string tells header, group
 * and file rows apart.
 */
package app.ui.player;

import java.util.List;

/**
 * The rows of a media file list.
 */
public class MediaFileList {
    public static class ListItem {
        /** "_HEADER", "_GROUP", or anything else for a file. */
        public String type;
        public String title;
        public boolean selected;
        public List<String> imageUrls;
    }
}
