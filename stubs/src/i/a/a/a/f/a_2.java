package i.a.a.a.f;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.prototypes.LinearListView;

import java.util.List;

/**
 * Stand-in for the cardslib card with a list, which no package registry serves. L() builds it from
 * the header N(), the setup hook M() and the rows O(); E() is the row layout and V(...) binds a row.
 */
public abstract class a_2 extends i.a.a.a.e.a_2 {
    public i.a.a.a.e.d_2 header;
    public List<d_2> rows;

    public a_2(Context context) {
        super(context);
    }

    /** Builds the header and the rows. */
    public void L() {
        header = N();
        M();
        rows = O();
    }

    public abstract void M();

    public abstract i.a.a.a.e.d_2 N();

    public abstract List<d_2> O();

    public abstract int E();

    public abstract View V(int position, d_2 row, View view, ViewGroup parent);

    /** A row of the list. */
    public interface d_2 {
        e getOnItemClickListener();
    }

    /** Called when a row is tapped. */
    public interface e {
        void a(LinearListView parent, View view, int position, d_2 row);
    }

    /** A row that belongs to a card and may have a click listener. */
    public static class b_2 implements d_2 {
        public final i.a.a.a.e.a_2 card;
        private e listener;

        public b_2(i.a.a.a.e.a_2 card) {
            this.card = card;
        }

        /** Sets the click listener. */
        public void b(e listener) {
            this.listener = listener;
        }

        @Override
        public e getOnItemClickListener() {
            return listener;
        }
    }
}
