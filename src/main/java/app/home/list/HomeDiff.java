/*
 * Diffs home menu rows, matching a row by its type and title together.
 */
package app.home.list;

import app.ui.player.HomeMenu;

import java.util.List;

public class HomeDiff extends ListDiffCallback<HomeMenu.MenuItem2> {
    public HomeDiff(List<HomeMenu.MenuItem2> newItems, List<HomeMenu.MenuItem2> oldItems) {
        super(newItems, oldItems);
    }

    @Override
    public Object key(HomeMenu.MenuItem2 item) {
        // A row with type "_GROUP" and title "Music" gets the key "_GROUP/Music".
        return item.type + "/" + item.title;
    }
}
