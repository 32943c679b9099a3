package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the cardslib card header, which no package registry serves: a title and an inner
 * layout that subclasses bind in setupInnerViewElements(parent, view).
 */
public class CardHeader {
    public final Context context;
    public final int innerLayout;
    /** The header title. */
    public String mTitle;

    public CardHeader(Context context, int innerLayout) {
        this.context = context;
        this.innerLayout = innerLayout;
    }

    /** Sets the title. */
    public void setTitle(String title) {
        // The title is only stored, because the empty setupInnerViewElements never shows it,
        // unlike cardslib, whose default binds it to the header's title text.
        mTitle = title;
    }

    /** Binds the inflated inner layout. */
    public void setupInnerViewElements(ViewGroup parent, View view) {
    }
}
