package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Stand-in for the cardslib linear list, which no package registry serves: a vertical LinearLayout
 * holding a card's rows.
 */
public class LinearListView extends LinearLayout {
    public LinearListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }
}
