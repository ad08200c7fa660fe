/*
 * Shows a dialog for editing a binder description. newInstance stores the starting text under the
 * "description" argument, and onCreateDialog prefills a six-line EditText with the cursor at the
 * end. Done passes the edited text to the ChatPresenter given through setListener, and both
 * buttons hide the keyboard. The listener is not kept in the arguments, so it has to be set on
 * each instance. Without it, Done only closes the dialog.
 */
package com.belrazo.binder.ui.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.sdk.R;

public class EditTextDialogFragment extends DialogFragment {

    private ChatPresenter listener;

    public static EditTextDialogFragment newInstance(String binderName) {
        EditTextDialogFragment dialog = new EditTextDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("description", binderName);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
        builder.setTitle(R.string.Edit);
        View mcontentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_edit, null);
        final EditText editText = (EditText) mcontentView.findViewById(R.id.editText);
        editText.setMinLines(6);
        // Requires the arguments bundle that newInstance sets. A missing key falls back to "".
        String description = super.getArguments().getString("description", "");
        editText.setText(description);
        // Puts the cursor after the existing text. This is skipped when the text is empty.
        if (!TextUtils.isEmpty(description)) {
            editText.setSelection(description.length());
        }
        builder.setView(mcontentView);
        builder.setPositiveButton(R.string.Done, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // The whole text is sent as typed, including an empty string.
                    listener.updateBinderDescription(editText.getText().toString());
                }
                KeyboardUtils.hideKeyboard((Context) getActivity(), (View) editText);
            }
        });
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                KeyboardUtils.hideKeyboard((Context) getActivity(), (View) editText);
            }
        });
        return builder.create();
    }

    public void setListener(ChatPresenter listener) {
        this.listener = listener;
    }

}
