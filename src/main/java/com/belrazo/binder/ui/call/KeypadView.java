/*
 * Builds its whole layout in code: a text line that collects every key pressed, four rows of three
 * keys from KEYS, and a row with hide and end buttons. A key press appends its symbol to the text
 * line and forwards the same symbol to the listener, if one is set. The hide and end buttons get
 * no click handling here and are exposed for the owner to wire.
 */
package com.belrazo.binder.ui.call;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;

/**
 * The key pad of a call (the tones of a PBX call): the keys typed so far, twelve keys, and a hide
 * and an end button. Each key pressed is handed to the listener.
 */
public class KeypadView extends LinearLayout implements View.OnClickListener {
    /**
     * Order matters: taken three at a time, these give the rows 1 2 3, 4 5 6, 7 8 9 and * 0 #.
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"};

    private final TextView digitsView;
    private final Button hideButton;
    private final Button endButton;
    private OnKeypadListener listener;

    public interface OnKeypadListener {
        void onKeypadInput(String text);
    }

    public KeypadView(Context context) {
        this(context, null);
    }

    public KeypadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        digitsView = new TextView(context);
        digitsView.setGravity(Gravity.CENTER);
        addView(digitsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            // A new row starts at indexes 0, 3, 6 and 9, so row is already set when each key is
            // added.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            Button key = new Button(context);
            key.setText(KEYS[i]);
            // The tag carries the key's symbol to onClick, which reads it instead of the button's
            // label.
            key.setTag(KEYS[i]);
            key.setOnClickListener(this);
            // Width 0 with weight 1 splits each row into three equal keys; the action row splits
            // the same way into two.
            row.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        LinearLayout actions = new LinearLayout(context);
        hideButton = new Button(context);
        hideButton.setId(R.id.hideKeypadButton);
        hideButton.setText(R.string.keypad_hide);
        endButton = new Button(context);
        endButton.setId(R.id.dialpad_floating_action_button);
        endButton.setText(R.string.End);
        actions.addView(hideButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        actions.addView(endButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(actions, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnKeypadListener(OnKeypadListener listener) {
        this.listener = listener;
    }

    public View getHideButton() {
        return hideButton;
    }

    public View getEndButton() {
        return endButton;
    }

    @Override
    public void onClick(View v) {
        // Only the keys have this listener and each has a String tag, so the cast holds.
        String key = (String) v.getTag();
        digitsView.append(key);
        if (listener != null) {
            listener.onKeypadInput(key);
        }
    }
}
