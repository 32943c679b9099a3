/*
 * Builds the home list's rows from the modules given at construction and hands them to the
 * adapter. The constructor sorts modules into groups in the order each group is first met.
 * getItems then filters them by title and places a group row above each group that keeps at least
 * one module. setAdapter must come before search or onItemClick, since both use the adapter. The
 * header, search and group rows are reused objects, so the same row keeps its identity across
 * queries.
 */
package app.home;

import app.home.list.HomeListAdapter;

import com.appyet.activity.MainActivity;
import com.appyet.data.Module;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The home list's rows: a header spacer, the search row, and the modules under a row for each
 * group. Searching keeps the modules whose title holds the query.
 */
public class PlayerPresenter {
    public static class Item {
        /** "_HEADER", "_GROUP", "_SEARCH", or the module type for a module row. */
        public String type;
        public String title;
        public String subtitle;
        public String badgeText;
        public boolean selected;
        public List<String> imageUrls;
        public long moduleId;
    }

    private final MainActivity activity;
    /**
     * Group name to that group's module rows, in insertion order, so groups appear as the modules
     * first listed them.
     */
    private final Map<String, List<Item>> groups = new LinkedHashMap<>();
    private final Item header = row("_HEADER", null);
    private final Item searchRow = row("_SEARCH", null);
    /**
     * Group rows are built once per group name and reused, so every query returns the same object
     * for a group.
     */
    private final Map<String, Item> groupRows = new LinkedHashMap<>();
    private HomeListAdapter adapter;

    public PlayerPresenter(MainActivity activity, List<Module> modules) {
        this.activity = activity;
        for (Module module : modules) {
            Item item = new Item();
            item.type = module.type;
            item.title = module.title;
            item.moduleId = module.id;
            groups.computeIfAbsent(module.group, g -> new ArrayList<>()).add(item);
        }
    }

    private static Item row(String type, String title) {
        Item item = new Item();
        item.type = type;
        item.title = title;
        return item;
    }

    public void setAdapter(HomeListAdapter adapter) {
        this.adapter = adapter;
    }

    /** The rows for a query; null or empty gives every module. */
    public List<Item> getItems(String query) {
        List<Item> items = new ArrayList<>();
        items.add(header);
        items.add(searchRow);
        // Matching ignores case: the query "New" becomes "new" and matches a title "Newsfeed". An
        // empty needle is contained in every title, so null or "" keeps all modules.
        String needle = query == null ? "" : query.toLowerCase(Locale.ROOT);
        for (Map.Entry<String, List<Item>> group : groups.entrySet()) {
            List<Item> found = new ArrayList<>();
            for (Item item : group.getValue()) {
                if (item.title.toLowerCase(Locale.ROOT).contains(needle)) found.add(item);
            }
            // A group with no matching module is left out together with its group row.
            if (found.isEmpty()) continue;
            items.add(groupRows.computeIfAbsent(group.getKey(), g -> row("_GROUP", g)));
            items.addAll(found);
        }
        return items;
    }

    public void search(String query) {
        // Assumes setAdapter was called; the adapter receives a fresh list for every query.
        adapter.updateItems(getItems(query));
    }

    /** Opens the module of a tapped row; other rows do nothing. */
    public void onItemClick(int position) {
        Item item = adapter.getItem(position);
        // Header, group and search rows all have types starting with "_", so only module rows open
        // anything.
        if (item.type.startsWith("_")) return;
        activity.openModule(false, true, item.moduleId);
    }
}
