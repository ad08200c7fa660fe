/*
 * Shows an edit dialog whose text field starts with the "topic" argument, if there is one, with
 * the text selected. On Android Q and later, when branding is enabled, the field's underline takes
 * the branding colour while pressed or focused. Done passes the text to the listener given to the
 * constructor, or else to a target fragment that implements TopicCallback. Both buttons hide the
 * keyboard.
 */
package com.belrazo.binder.ui.timeline.review;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.NavigationUtils;

public class EditTopicDialog extends DialogFragment {
    private final TopicCallback listener;

    /**
     * The no-argument constructor is the one the framework uses when it recreates the dialog, so
     * the listener is null and Done falls back to the target fragment.
     */
    public EditTopicDialog() {
        this.listener = null;
    }

    /**
     * This constructor takes a listener directly. The listener is held only by this instance and
     * is not saved with the arguments.
     */
    EditTopicDialog(TopicCallback listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
        alertDialogBuilder.setTitle(R.string.Edit);

        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_edit, null);

        final EditText editText = view.findViewById(R.id.editText);
        if (getArguments() != null) {
            // A missing "topic" key gives an empty field. selectAll lets the first keystroke
            // replace the old text.
            editText.setText(getArguments().getString("topic", ""));
            editText.selectAll();
        }

        int color = BrandingManager.getInstance().getBrandingColor2();
        if (getContext() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && KeyboardUtils.isBrandingEnabled(getContext())) {
            // The first state set that matches wins. Pressed and focused get the branding colour,
            // and the final empty set matches every other state, which get light gray.
            ColorStateList tintList = new ColorStateList(
                    new int[][]{{android.R.attr.state_pressed}, {android.R.attr.state_focused}, {}},
                    new int[]{color, color, Color.LTGRAY});
            editText.setBackgroundTintList(tintList);
        }

        alertDialogBuilder.setView(view);
        alertDialogBuilder.setPositiveButton(R.string.Done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text may be empty. With no listener (the dialog was made again after a
                // rotation), the edit goes to the target fragment when that takes it.
                TopicCallback callback = listener != null ? listener
                        : getTargetFragment() instanceof TopicCallback ? (TopicCallback) getTargetFragment() : null;
                if (callback != null) {
                    callback.onTopicSet(editText.getText().toString());
                }
                KeyboardUtils.hideKeyboard(getActivity(), editText);
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.Cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        KeyboardUtils.hideKeyboard(getActivity(), editText);
                    }
                });
        return alertDialogBuilder.create();
    }

    /**
     * Receives the edited text when Done is pressed. The text may be empty.
     */
    interface TopicCallback {
        void onTopicSet(String topic);
    }
}
