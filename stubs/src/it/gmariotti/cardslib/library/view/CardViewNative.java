package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.LinearListView;

/**
 * Stand-in for the cardslib card view, which no package registry serves: draws a card with a list,
 * its header above its rows, and hands a row tap to that row's listener.
 */
public class CardViewNative extends LinearLayout {
    private Card card;

    public CardViewNative(Context context) {
        this(context, null);
    }

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setCard(Card card) {
        this.card = card;
        removeAllViews();
        // A card that is not a CardWithList leaves this view empty, unlike cardslib, which still
        // draws a plain card's header and content.
        if (!(card instanceof CardWithList)) return;
        CardWithList list = (CardWithList) card;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (list.header != null) {
            View headerView = inflater.inflate(list.header.innerLayout, this, false);
            addView(headerView);
            list.header.setupInnerViewElements(this, headerView);
        }
        final LinearListView rowsView = new LinearListView(getContext());
        addView(rowsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (list.rows == null) return;
        for (int i = 0; i < list.rows.size(); i++) {
            final int position = i;
            final CardWithList.ListObject row = list.rows.get(i);
            final View rowView = list.setupChildView(i, row, inflater.inflate(list.getChildLayoutId(), rowsView, false), rowsView);
            rowView.setOnClickListener(v -> {
                if (row.getOnItemClickListener() != null) {
                    row.getOnItemClickListener().onItemClick(rowsView, rowView, position, row);
                }
            });
            rowsView.addView(rowView);
        }
    }

    public Card getCard() {
        return card;
    }

    /** Replaces the shown card. */
    public void replaceCard(Card card) {
        setCard(card);
    }
}
