/*
 * Tests MainActivity's home list: the search row inside the list filters the module entries,
 * clearing it brings them all back, and tapping an entry opens that module under the fragment tag
 * "Module". titles() reads each adapter item's title, and the first two items have none.
 */
package com.appyet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.inputmethod.EditorInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.appyet.view.ClearableEditText;
import com.e.win.win.the.prediction.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static List<String> titles(MainActivity activity) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < activity.homeAdapter.getItemCount(); i++) {
            titles.add(activity.homeAdapter.getItem(i).title);
        }
        return titles;
    }

    @Test
    public void searchRowFiltersModulesAndClearingRestoresThem() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The full home list: two items without a title, then the four module entries.
        assertEquals("[null, null, Community, Prediction Forum, Media, Downloads]", titles(activity).toString());

        RecyclerView list = activity.findViewById(R.id.home_list);
        ClearableEditText search = list.findViewById(R.id.search_edittext);
        assertNotNull(search);
        // The filter is applied by the search editor action, not by setText alone. Community stays
        // in the result even though its title lacks "forum", so the filter does more than match
        // each entry's own title.
        search.setText("forum");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("[null, null, Community, Prediction Forum]", titles(activity).toString());

        // Clearing brings back the full list without a second search action.
        search.clearText();
        assertEquals("[null, null, Community, Prediction Forum, Media, Downloads]", titles(activity).toString());
    }

    @Test
    public void tappingAModuleOpensIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.home_list);
        // Adapter position 5 is the Downloads entry, as the full list above shows. Its holder
        // exists only because the row has been laid out on screen.
        list.findViewHolderForAdapterPosition(5).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Downloads", activity.getTitle().toString());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("Module"));
    }
}
