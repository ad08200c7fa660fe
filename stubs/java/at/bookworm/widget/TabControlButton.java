// Stand-in for at.bookworm.widget.TabControlButton (a segmented-tab radio button library that no
// Maven registry serves): a RadioButton that shows a drawable above its text.
package at.bookworm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class TabControlButton extends RadioButton {
    public TabControlButton(Context context) {
        super(context);
    }

    public TabControlButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabControlButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDrawableRes(int resId) {
        setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
    }
}
