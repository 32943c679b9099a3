/*
 * Diffs media file list rows, treating rows with equal type and title as the same row.
 */
package app.home.list;

import app.ui.player.MediaFileList;

import java.util.List;

public class HomeListDiffCallback extends ListDiffCallback<MediaFileList.ListItem> {
    public HomeListDiffCallback(List<MediaFileList.ListItem> newItems, List<MediaFileList.ListItem> oldItems) {
        super(newItems, oldItems);
    }

    @Override
    public Object key(MediaFileList.ListItem item) {
        // A null title still gives a key, such as "_HEADER/null", since string concatenation
        // writes null as text.
        return item.type + "/" + item.title;
    }
}
