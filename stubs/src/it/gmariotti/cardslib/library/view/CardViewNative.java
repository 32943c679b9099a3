package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import i.a.a.a.f.a_2;
import it.gmariotti.cardslib.library.prototypes.LinearListView;

/**
 * Stand-in for the cardslib card view, which no package registry serves: draws a card with a list,
 * its header above its rows, and hands a row tap to that row's listener.
 */
public class CardViewNative extends LinearLayout {
    private i.a.a.a.e.a_2 card;

    public CardViewNative(Context context) {
        this(context, null);
    }

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setCard(i.a.a.a.e.a_2 card) {
        this.card = card;
        removeAllViews();
        if (!(card instanceof a_2)) return;
        a_2 list = (a_2) card;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (list.header != null) {
            View headerView = inflater.inflate(list.header.innerLayout, this, false);
            addView(headerView);
            list.header.m(this, headerView);
        }
        final LinearListView rowsView = new LinearListView(getContext());
        addView(rowsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (list.rows == null) return;
        for (int i = 0; i < list.rows.size(); i++) {
            final int position = i;
            final a_2.d_2 row = list.rows.get(i);
            final View rowView = list.V(i, row, inflater.inflate(list.E(), rowsView, false), rowsView);
            rowView.setOnClickListener(v -> {
                if (row.getOnItemClickListener() != null) {
                    row.getOnItemClickListener().a(rowsView, rowView, position, row);
                }
            });
            rowsView.addView(rowView);
        }
    }

    public i.a.a.a.e.a_2 getCard() {
        return card;
    }

    /** Replaces the shown card. */
    public void m(i.a.a.a.e.a_2 card) {
        setCard(card);
    }
}
