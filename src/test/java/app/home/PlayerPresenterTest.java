/*
 * Plain JUnit test of the item list PlayerPresenter builds from modules. The list always begins
 * with a _HEADER row and a _SEARCH row, then one _GROUP row per group with its modules. A search
 * string matches titles regardless of case and drops groups with no match.
 */
package app.home;

import static org.junit.Assert.assertEquals;

import com.appyet.data.Module;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlayerPresenterTest {
    /**
     * Builds a Forum-typed module with only the fields the presenter's grouping and search read.
     */
    private static Module module(long id, String title, String group) {
        Module module = new Module();
        module.id = id;
        module.type = "Forum";
        module.title = title;
        module.group = group;
        return module;
    }

    /**
     * Each item becomes "type:title"; the header and search rows carry null titles.
     */
    private static String rows(List<PlayerPresenter.Item> items) {
        List<String> rows = new ArrayList<>();
        for (PlayerPresenter.Item item : items) rows.add(item.type + ":" + item.title);
        return rows.toString();
    }

    @Test
    public void groupsModulesAndKeepsOnlyGroupsWithMatchesWhenSearching() {
        PlayerPresenter presenter = new PlayerPresenter(null, Arrays.asList(
                module(1, "Football Talk", "Sport"), module(2, "Tennis", "Sport"), module(3, "Podcasts", "Media")));
        assertEquals("[_HEADER:null, _SEARCH:null, _GROUP:Sport, Forum:Football Talk, Forum:Tennis, _GROUP:Media, Forum:Podcasts]",
                rows(presenter.getItems(null)));
        // "TEN" matches "Tennis" despite the case difference, and the Media group disappears
        // because none of its modules match.
        assertEquals("[_HEADER:null, _SEARCH:null, _GROUP:Sport, Forum:Tennis]", rows(presenter.getItems("TEN")));
        assertEquals("[_HEADER:null, _SEARCH:null]", rows(presenter.getItems("golf")));
    }
}
