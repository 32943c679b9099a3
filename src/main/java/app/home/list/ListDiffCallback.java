/*
 * Base for the list diffs in this package: a subclass supplies only key(), and DiffUtil then asks
 * for the sizes and compares positions through it. Row identity comes from key() and content from
 * equals(). The two lists are held as given, so they must not change while a diff runs.
 */
package app.home.list;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;
import java.util.Objects;

/**
 * Diffs an old and a new list of rows: rows with the same key are the same row, and an equal row
 * has the same contents.
 */
public abstract class ListDiffCallback<T> extends DiffUtil.Callback {
    private final List<T> newItems;
    private final List<T> oldItems;

    public ListDiffCallback(List<T> newItems, List<T> oldItems) {
        this.newItems = newItems;
        this.oldItems = oldItems;
    }

    /** What identifies a row across the two lists. */
    public abstract Object key(T item);

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        // Objects.equals lets two null keys match and compares keys by equals, not by reference.
        return Objects.equals(key(oldItems.get(oldPosition)), key(newItems.get(newPosition)));
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        // For row classes that do not override equals, such as PlayerPresenter.Item, rows count as
        // equal only when they are the same object.
        return Objects.equals(oldItems.get(oldPosition), newItems.get(newPosition));
    }
}
