/*
 * Diffs shelf rows, matching a row across lists by its id alone.
 */
package app.home.list;

import app.ui.player.ShelfData;

import java.util.List;

public class ShelfDiff extends ListDiffCallback<ShelfData.ShelfItem> {
    public ShelfDiff(List<ShelfData.ShelfItem> newItems, List<ShelfData.ShelfItem> oldItems) {
        super(newItems, oldItems);
    }

    @Override
    public Object key(ShelfData.ShelfItem item) {
        // Compared with Objects.equals, so two rows match when their ids are equal.
        return item.id;
    }
}
