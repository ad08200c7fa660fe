/*
 * Shows a clear icon in the end drawable slot only while the field holds text, and reports query
 * changes and clear taps to one listener. A TextWatcher updates the icon after every edit and
 * passes the new text on. The touch handler checks whether an ACTION_UP falls within the icon's
 * width plus the end padding, measured from the right edge, or from the left edge in right-to-left
 * layout.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A search box with a clear button at its end while it holds text. Its listener hears every change
 * of the query and, separately, the clear button.
 */
public class ClearableEditText extends AppCompatEditText {

    public interface OnSearchEventListener {
        void onSearchTextChanged(String text);

        /**
         * The default body lets listeners that only care about text changes skip this method.
         */
        default void onSearchCleared() {
        }
    }

    private OnSearchEventListener listener;
    private Drawable clearIcon;

    public ClearableEditText(Context context) {
        this(context, null);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.support.v7.appcompat.R.attr.editTextStyle);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        clearIcon = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        if (clearIcon != null) {
            // Sizes the icon to 20 dp, so at density 2.0 it is 40 px square;
            // setCompoundDrawablesRelative uses the bounds as given, so they must be set.
            int size = (int) (20 * context.getResources().getDisplayMetrics().density);
            clearIcon.setBounds(0, 0, size, size);
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
                if (listener != null) {
                    listener.onSearchTextChanged(s.toString());
                }
            }
        });
        // Runs once here so text set from XML attributes, which was applied before the watcher was
        // attached, still gets the icon.
        updateClearIcon();
    }

    public void setOnEventListener(OnSearchEventListener listener) {
        this.listener = listener;
    }

    private void updateClearIcon() {
        Drawable[] d = getCompoundDrawablesRelative();
        // Slots 0 to 3 are start, top, end and bottom; only the end slot changes, and the other
        // three are kept.
        setCompoundDrawablesRelative(d[0], d[1], length() > 0 ? clearIcon : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && length() > 0 && clearIcon != null) {
            boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            // Gives the width of the hit zone: with a 40 px icon and 16 px of end padding, taps
            // within 56 px of the end edge count.
            int iconEdge = clearIcon.getBounds().width() + getPaddingEnd();
            boolean onIcon = rtl ? event.getX() <= iconEdge : event.getX() >= getWidth() - iconEdge;
            if (onIcon) {
                // setText("") also goes through the TextWatcher, so onSearchTextChanged receives
                // an empty string before onSearchCleared runs.
                setText("");
                if (listener != null) {
                    listener.onSearchCleared();
                }
                // The tap is consumed here and never reaches the normal EditText touch handling.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
