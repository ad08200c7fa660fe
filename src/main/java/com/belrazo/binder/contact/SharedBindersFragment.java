/*
 * Shows a plain list of the binders shared with a contact. The contact arrives in the fragment
 * arguments as a parcelled StringPair under "vo". Its primary and secondary values build the
 * UserInfo handed to a ContactService, which fetches the binders asynchronously, and the adapter
 * fills when they arrive. The service is released in onDestroy.
 */
package com.belrazo.binder.contact;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.ContactRepository;
import com.belrazo.binder.account.ContactService;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.vo.StringPair;
import com.belrazo.util.Log;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * The binders the user shares with a contact (the contact's ids in "vo"), from the profile's
 * shared-binders row; a tap opens the binder.
 */
public class SharedBindersFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final String TAG = "SharedBindersFragment";
    private ArrayAdapter<UserBoard> adapter;
    private ContactRepository interactor;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        // Rows use the platform's one-line layout. getView sets the board's name itself, because
        // ArrayAdapter would otherwise show each item's toString.
        adapter = new ArrayAdapter<UserBoard>(inflater.getContext(), android.R.layout.simple_list_item_1,
                new ArrayList<UserBoard>()) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(getItem(position).getName());
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return listView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments or a parcelled pair, no service is created and the list stays empty.
        StringPair vo = getArguments() == null ? null : Parcels.unwrap(getArguments().getParcelable("vo"));
        if (vo == null) {
            return;
        }
        interactor = new ContactService();
        interactor.init(SdkProvider.getInstance(), new UserInfo(vo.getPrimary(), vo.getSecondary()));
        interactor.fetchSharedBinders(new Callback<List<UserBoard>>() {
            @Override
            public void onCompleted(List<UserBoard> boards) {
                // A null list is ignored. addAll appends, so the boards of each completed fetch
                // are added after any already shown.
                if (adapter != null && boards != null) {
                    adapter.addAll(boards);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.w(TAG, "fetchSharedBinders: errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Null when the arguments held no contact, in which case cleanup is skipped.
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter directly, because this list adds no header rows.
        Navigator.navigateToUserBinder(getActivity(), adapter.getItem(position));
    }
}
