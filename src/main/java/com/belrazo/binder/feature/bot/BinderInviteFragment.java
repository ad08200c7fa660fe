/*
 * Shows the org's bots in a plain list and acts on a tap. onCreateView builds the list view and
 * its adapter. onViewCreated starts AppSession.fetchBots, and the bots that come back are appended
 * to the adapter. A tap turns the bot's id into a one-entry InviteesVO. Depending on the
 * fragment's arguments, it then either opens a private chat or finishes the activity with that
 * InviteesVO as the result.
 */
package com.belrazo.binder.feature.bot;

import android.app.Activity;
import android.content.Intent;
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
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The org's bots (AppSession.fetchBots). With "key_chat_with_bot" a tapped bot gets a direct chat;
 * otherwise the bot goes back to the caller as an InviteesVO (its user id) with RESULT_OK.
 */
public class BinderInviteFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final String TAG = "BinderInviteFragment";
    private ArrayAdapter<Bot> adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<Bot>(inflater.getContext(), android.R.layout.simple_list_item_1,
                new ArrayList<Bot>()) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // The row layout is a lone TextView, and its text is replaced with the bot's name
                // instead of what the default adapter shows for the item.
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
        AppSession.getInstance().fetchBots(new Callback<List<Bot>>() {
            @Override
            public void onCompleted(List<Bot> bots) {
                // A null list leaves the list empty. So does an error below, which is only logged,
                // and the user sees no message.
                if (adapter != null && bots != null) {
                    adapter.addAll(bots);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.w(TAG, "fetchBots: errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bot bot = adapter.getItem(position);
        InviteesVO invitees = new InviteesVO();
        // The user id list holds exactly one entry, the bot's id.
        invitees.setUserIds(new ArrayList<>(Collections.singletonList(bot.getId())));
        Bundle args = getArguments();
        // Missing arguments or a false flag take the result path.
        if (args != null && args.getBoolean("key_chat_with_bot")) {
            Navigator.navigateToNewPrivateChat(getActivity(), invitees);
        } else {
            Intent data = new Intent();
            data.putExtra(InviteesVO.TAG, invitees);
            // The caller reads the invitees back under InviteesVO.TAG.
            NavigationUtils.finishWithResult(getActivity(), Activity.RESULT_OK, data);
        }
    }
}
