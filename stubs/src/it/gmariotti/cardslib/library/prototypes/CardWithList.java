package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

/**
 * Stand-in for the cardslib card with a list, which no package registry serves. init() builds it
 * from the header initCardHeader(), the setup hook initCard() and the rows initChildren();
 * getChildLayoutId() is the row layout and setupChildView(...) binds a row.
 */
public abstract class CardWithList extends Card {
    public CardHeader header;
    public List<ListObject> rows;

    public CardWithList(Context context) {
        super(context);
    }

    /** Builds the header and the rows. */
    public void init() {
        header = initCardHeader();
        initCard();
        rows = initChildren();
    }

    public abstract void initCard();

    public abstract CardHeader initCardHeader();

    public abstract List<ListObject> initChildren();

    public abstract int getChildLayoutId();

    public abstract View setupChildView(int position, ListObject row, View view, ViewGroup parent);

    /** A row of the list. */
    public interface ListObject {
        OnItemClickListener getOnItemClickListener();
    }

    /** Called when a row is tapped. */
    public interface OnItemClickListener {
        void onItemClick(LinearListView parent, View view, int position, ListObject row);
    }

    /** A row that belongs to a card and may have a click listener. */
    public static class DefaultListObject implements ListObject {
        public final Card card;
        private OnItemClickListener listener;

        public DefaultListObject(Card card) {
            this.card = card;
        }

        /** Sets the click listener. */
        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public OnItemClickListener getOnItemClickListener() {
            return listener;
        }
    }
}
