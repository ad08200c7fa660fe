/*
 * Wraps the library date picker's view with an optional Clear button. When the showCustomButton
 * argument is true, onCreateView stacks the picker and the button in a vertical layout. A click
 * reports the tag this fragment was shown with, plus the button as anchor, and then dismisses, so
 * one listener can serve several pickers told apart by tag.
 */
package com.belrazo.binder.ui.flow.todo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belrazo.sdk.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

/**
 * The due-date and reminder date picker. With the "showCustomButton" argument (a date is already
 * set) it also offers a Clear button, which tells the listener the dialog's tag.
 */
public class DatePickerDialogFragment extends DatePickerDialog {

    public interface Listener {
        void onCustomButtonClicked(String tag, View anchor);
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Passes straight to the library's initialize, which sets the first date shown and who
     * receives a chosen date.
     */
    public void setDateSetListener(OnDateSetListener dateSetListener, int year, int month, int day) {
        initialize(dateSetListener, year, month, day);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View picker = super.onCreateView(inflater, container, savedInstanceState);
        // Missing arguments count as false.
        if (getArguments() == null || !getArguments().getBoolean("showCustomButton", false)) {
            return picker;
        }
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(picker);
        Button clear = new Button(inflater.getContext());
        clear.setText(R.string.Clear);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCustomButtonClicked(getTag(), v);
                }
                // Dismissed even when no listener is set, so Clear always closes the dialog.
                dismiss();
            }
        });
        layout.addView(clear);
        return layout;
    }
}
