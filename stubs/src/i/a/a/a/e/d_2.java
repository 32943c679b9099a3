package i.a.a.a.e;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the cardslib card header, which no package registry serves: a title and an inner
 * layout that subclasses bind in m(parent, view).
 */
public class d_2 {
    public final Context context;
    public final int innerLayout;
    /** The header title. */
    public String f_4;

    public d_2(Context context, int innerLayout) {
        this.context = context;
        this.innerLayout = innerLayout;
    }

    /** Sets the title. */
    public void h(String title) {
        f_4 = title;
    }

    /** Binds the inflated inner layout. */
    public void m(ViewGroup parent, View view) {
    }
}
