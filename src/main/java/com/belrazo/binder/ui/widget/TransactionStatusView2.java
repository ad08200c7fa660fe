package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.belrazo.binder.R;

import org.json.JSONObject;

/**
 * A transaction's status label: the text (and colour, when given) of its display status, or
 * "Canceled".
 */
public class TransactionStatusView2 extends AppCompatTextView {

    public TransactionStatusView2(Context context) {
        super(context);
    }

    public TransactionStatusView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showCanceled() {
        setText(R.string.Canceled);
        setTextColor(getResources().getColor(R.color.transaction_rejected_border));
    }

    /**
     * The display status is a JSON object with "text" and, optionally, "color" (#RRGGBB).
     */
    public void setStatus(JSONObject status) {
        setText(status.optString("text"));
        String color = status.optString("color");
        if (!TextUtils.isEmpty(color)) {
            try {
                setTextColor(Color.parseColor(color));
            } catch (IllegalArgumentException e) {
                setTextColor(getResources().getColor(R.color.transaction_expired_border));
            }
        }
    }
}
