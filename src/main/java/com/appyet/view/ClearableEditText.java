/*
 * Makes the clear icon follow the text. A text watcher calls showIcon after every change, and
 * onTouchEvent checks whether a finger lifted over the icon's side before passing the event on.
 * setClearIconLocation moves the icon to the other side and redraws at once.
 */
package com.appyet.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * A text field with a clear icon at one side while it holds text; tapping the icon empties it and
 * tells the listener.
 */
public class ClearableEditText extends AppCompatEditText {
    public enum Location { LEFT, RIGHT }

    public interface Listener {
        void didClearText();
    }

    private final Drawable clearIcon;
    private Location location = Location.RIGHT;
    private Listener listener;

    public ClearableEditText(Context context) {
        this(context, null);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
        clearIcon = ContextCompat.getDrawable(context, com.e.win.win.the.prediction.game.R.drawable.logout_variant);
        // Drawables set with setCompoundDrawables need bounds, otherwise they draw with zero size.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showIcon();
            }
        });
    }

    public void setClearIconLocation(Location location) {
        this.location = location;
        showIcon();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void showIcon() {
        // Each call replaces all four compound drawables, so any other drawable set on the field
        // is cleared. With no text the icon is removed as well.
        Drawable icon = length() > 0 ? clearIcon : null;
        if (location == Location.LEFT) {
            setCompoundDrawables(icon, null, null, null);
        } else {
            setCompoundDrawables(null, null, icon, null);
        }
    }

    /** Empties the field and tells the listener. */
    public void clearText() {
        setText("");
        if (listener != null) listener.didClearText();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lift of a touch is checked, and only while there is text, so an empty field
        // treats the icon area like the rest of the field.
        if (length() > 0 && event.getAction() == MotionEvent.ACTION_UP) {
            // The hit zone is the icon's width plus the right padding. With a 48 px icon and 16 px
            // padding it is 64 px wide, so on a 400 px field with the icon on the right a lift at
            // x 350 clears the text and one at x 300 does not.
            int width = clearIcon.getIntrinsicWidth() + getPaddingRight();
            boolean onIcon = location == Location.LEFT ? event.getX() < width : event.getX() > getWidth() - width;
            if (onIcon) {
                clearText();
                // Returning true consumes the event, so the field's own touch handling doesn't run
                // for this lift.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
