package com.belrazo.binder.ui.files.sign;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.SignatureSignee;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.vo.SignatureVo;
import com.belrazo.sdk.R;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * A sign file's signers and what each has done: signed, declined (with the reason) or waiting.
 * Args: "BinderFileVO", the sign file.
 */
public class SignActivitiesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_activities, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView titleView = view.findViewById(R.id.tv_sign_file_name);
        ListView listView = view.findViewById(R.id.lv_sign_activities);
        List<String> rows = new ArrayList<>();
        SignatureVo vo = getArguments() != null ? Parcels.unwrap(getArguments().getParcelable("BinderFileVO")) : null;
        if (vo != null) {
            SignatureFile file = vo.toSignatureFile();
            titleView.setText(file.getName());
            List<SignatureSignee> signees = file.getSigneesWithActions();
            if (signees != null) {
                for (SignatureSignee signee : signees) {
                    rows.add(describe(signee));
                }
            }
        }
        listView.setAdapter(new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, rows));
        listView.setEmptyView(view.findViewById(R.id.tv_sign_activities_empty));
    }

    private String describe(SignatureSignee signee) {
        String name = DisplayNames.getDisplayName(signee.getActor());
        if (signee.getDeclineReason() != null && !signee.getDeclineReason().isEmpty()) {
            return getString(R.string.sign_activity_declined, name, signee.getDeclineReason());
        }
        if (signee.isSubmitted()) {
            return getString(R.string.sign_activity_signed, name);
        }
        return getString(R.string.sign_activity_waiting, name);
    }
}
