/*
 * Diffs home list rows from PlayerPresenter, matching them by type and title.
 */
package app.home.list;

import app.home.PlayerPresenter.Item;

import java.util.List;

public class ItemDiffCallback extends ListDiffCallback<Item> {
    public ItemDiffCallback(List<Item> newItems, List<Item> oldItems) {
        super(newItems, oldItems);
    }

    @Override
    public Object key(Item item) {
        // The header, search and group rows all have fixed types, so their keys stay the same from
        // one query to the next.
        return item.type + "/" + item.title;
    }
}
