/*
 * A single numeric EditText inside this layout takes the code, capped at six characters by a
 * length filter. afterTextChanged reports the code each time the text reaches exactly six, so
 * deleting a digit and typing it again reports again. clearCode empties the field, which passes
 * through afterTextChanged with length 0 and reports nothing.
 */
package com.belrazo.binder.ui.login;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Entry of the six-digit email code of sign-up: once six digits are typed the listener gets the
 * code.
 */
public class MXVerifyCodeView extends LinearLayout implements TextWatcher {
    private static final int CODE_LENGTH = 6;

    private final EditText codeEdit;
    private OnCodeFinishListener listener;

    public MXVerifyCodeView(Context context) {
        this(context, null);
    }

    public MXVerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        codeEdit = new EditText(context);
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Typed or pasted text beyond six characters is cut off here, so the check in
        // afterTextChanged never sees more than six.
        codeEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(CODE_LENGTH)});
        codeEdit.setGravity(Gravity.CENTER);
        codeEdit.setTextSize(24);
        codeEdit.setLetterSpacing(0.5f);
        codeEdit.addTextChangedListener(this);
        addView(codeEdit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnCodeFinishListener(OnCodeFinishListener listener) {
        this.listener = listener;
    }

    public void clearCode() {
        codeEdit.setText("");
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The child must be switched too; enabling the layout alone leaves the EditText as it was.
        codeEdit.setEnabled(enabled);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() == CODE_LENGTH && listener != null) {
            listener.onCodeFinish(s.toString());
        }
    }

    public interface OnCodeFinishListener {
        void onCodeFinish(String code);
    }
}
