package com.belrazo.binder.ui.call.uc.dialpad;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;

/**
 * One key of the dialpad. Touches reach the dialpad through its touch listener; a key activated
 * without a touch (an accessibility click) is handed to the KeyPressListener as a press and a
 * release.
 */
public class DialpadKeyButton extends Button {

    public interface KeyPressListener {
        void onKeyTouch(View view, boolean pressed);
    }

    private KeyPressListener listener;

    public DialpadKeyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPressedListener(KeyPressListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        if (action == AccessibilityNodeInfo.ACTION_CLICK && listener != null) {
            listener.onKeyTouch(this, true);
            listener.onKeyTouch(this, false);
            return true;
        }
        return super.performAccessibilityAction(action, arguments);
    }
}
