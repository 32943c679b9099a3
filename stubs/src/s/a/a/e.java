package s.a.a;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the badge library's badge view, which no package registry serves: a rounded text
 * label laid over the top end corner of its target view.
 */
public class e extends TextView implements a_2 {
    private final GradientDrawable background = new GradientDrawable();

    public e(Context context) {
        super(context);
        background.setCornerRadius(px(9, true));
        background.setColor(0xFFE53935);
        setBackground(background);
        setTextColor(0xFFFFFFFF);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
    }

    private float px(float value, boolean dp) {
        return dp ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()) : value;
    }

    @Override
    public a_2 z(float offset, boolean dp) {
        setTranslationY(px(offset, dp));
        return this;
    }

    @Override
    public a_2 h(float size, boolean sp) {
        setTextSize(sp ? TypedValue.COMPLEX_UNIT_SP : TypedValue.COMPLEX_UNIT_PX, size);
        return this;
    }

    @Override
    public a_2 a(int color) {
        setTextColor(color);
        return this;
    }

    @Override
    public a_2 d(int color) {
        background.setColor(color);
        return this;
    }

    @Override
    public a_2 g(boolean shadow) {
        setElevation(shadow ? px(2, true) : 0);
        return this;
    }

    @Override
    public a_2 f(float horizontal, float vertical, boolean dp) {
        setPadding((int) px(horizontal, dp), (int) px(vertical, dp), (int) px(horizontal, dp), (int) px(vertical, dp));
        return this;
    }

    @Override
    public a_2 b(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        FrameLayout frame = new FrameLayout(getContext());
        if (parent != null) {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            parent.addView(frame, index, params);
        }
        frame.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        frame.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return this;
    }

    @Override
    public a_2 c(String text) {
        setText(text);
        setVisibility(VISIBLE);
        return this;
    }

    @Override
    public a_2 e(boolean animate) {
        setVisibility(GONE);
        return this;
    }
}
