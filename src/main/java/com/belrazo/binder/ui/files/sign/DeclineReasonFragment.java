package com.belrazo.binder.ui.files.sign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.belrazo.sdk.R;

/**
 * Asks why the user declines to sign. Decline returns RESULT_OK with the reason under
 * KEY_DECLINE_REASON; it stays disabled while the reason is blank.
 */
public class DeclineReasonFragment extends Fragment implements View.OnClickListener {

    public static final String KEY_DECLINE_REASON = "KEY_DECLINE_REASON";

    private EditText reasonView;
    private Button declineButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_decline_reason, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reasonView = view.findViewById(R.id.et_decline_reason);
        declineButton = view.findViewById(R.id.btn_decline);
        declineButton.setOnClickListener(this);
        declineButton.setEnabled(false);
        view.findViewById(R.id.btn_decline_cancel).setOnClickListener(this);
        reasonView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                declineButton.setEnabled(s.toString().trim().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (v.getId() == R.id.btn_decline) {
            String reason = reasonView.getText().toString().trim();
            if (reason.isEmpty()) {
                return;
            }
            Intent data = new Intent();
            data.putExtra(KEY_DECLINE_REASON, reason);
            activity.setResult(Activity.RESULT_OK, data);
        } else {
            activity.setResult(Activity.RESULT_CANCELED);
        }
        activity.finish();
    }
}
