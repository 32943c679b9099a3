package com.lantouzi.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the horizontal wheel view library, which no package registry serves: a horizontal
 * wheel of text items with the selected one in the middle. Dragging or flinging moves it and
 * selects the item that ends in the middle; a tap selects the tapped item.
 */
public class WheelView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private final float itemWidth;
    private List<String> items = new ArrayList<>();
    private int selected;
    private float offset;
    private int markColor = 0xFF9E9E9E;
    private int highlightColor = 0xFF1565C0;
    private OnWheelItemSelectedListener listener;

    public interface OnWheelItemSelectedListener {
        /** The selected item changed. */
        void onWheelItemChanged(WheelView view, int position);

        /** A selection settled. */
        void onWheelItemSelected(WheelView view, int position);
    }

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                offset += dx;
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // A fling jumps by a quarter of its velocity and settles at once, unlike the
                // library, which animates the fling with a scroller.
                offset -= vx / 4;
                settle();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                selectIndex(selected + Math.round((e.getX() - getWidth() / 2f) / itemWidth));
                settled();
                return true;
            }
        });
    }

    public void setItems(List<String> items) {
        this.items = items;
        invalidate();
    }

    public void setMarkColor(int color) {
        markColor = color;
        invalidate();
    }

    public void setHighlightColor(int color) {
        highlightColor = color;
        invalidate();
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selected;
    }

    /** Selects the item at index, clamped to the items. */
    public void selectIndex(int index) {
        index = Math.max(0, Math.min(items.size() - 1, index));
        offset = 0;
        invalidate();
        if (index == selected) return;
        selected = index;
        if (listener != null) listener.onWheelItemChanged(this, index);
    }

    private void settle() {
        selectIndex(selected + Math.round(offset / itemWidth));
        settled();
    }

    private void settled() {
        if (listener != null) listener.onWheelItemSelected(this, selected);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestures.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP && offset != 0) settle();
        return handled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float center = getWidth() / 2f;
        float baseline = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
        for (int i = 0; i < items.size(); i++) {
            float x = center + (i - selected) * itemWidth - offset;
            if (x < -itemWidth || x > getWidth() + itemWidth) continue;
            paint.setColor(i == selected ? highlightColor : markColor);
            canvas.drawText(items.get(i), x, baseline, paint);
        }
        paint.setColor(highlightColor);
        canvas.drawRect(center - 1, 0, center + 1, getHeight() / 6f, paint);
    }
}
