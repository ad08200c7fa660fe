/*
 * Shows a board's feeds as plain text rows. onViewCreated takes the board from the "UserBinderVO"
 * argument, subscribes a FeedManager to it and asks it to load, and showFeeds turns whatever
 * arrives into an ArrayAdapter. A missing board and a load error both end in an empty list that
 * shows the empty text. The manager exists only from onViewCreated until onDestroyView cleans it
 * up.
 */
package com.belrazo.binder.ui.chat;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.ChatService;
import com.belrazo.binder.account.FeedManager;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.util.FeedMessages;
import com.belrazo.binder.ui.vo.ChannelVo;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The binder's invites waiting for approval (its delegate feeds), opened from the chat's "pending
 * invites" bar with the chat's arguments ("UserBinderVO"); each row is the feed's text.
 */
public class ChatSecondaryFragment extends ListFragment {
    private ChatService feedManager;

    // A list and its empty text of our own: ListFragment's default view brings a spinner
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chat_notice_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(android.R.id.empty)).setText(R.string.pending_invites_empty);
        // Without arguments, or with no board in them, nothing is loaded and the list is shown
        // empty just below.
        ChannelVo vo = getArguments() != null ? Parcels.unwrap(getArguments().getParcelable("UserBinderVO")) : null;
        UserBoard userBoard = vo != null ? vo.toEntity() : null;
        if (userBoard == null) {
            // Setting an adapter with no rows, rather than none at all, makes the list show the
            // empty text set above.
            showFeeds(null);
            return;
        }
        feedManager = new FeedManager();
        feedManager.subscribeMessages(userBoard.getBoard(), null);
        feedManager.loadChats(new Callback<Collection<Feed>>() {
            @Override
            public void onCompleted(Collection<Feed> feeds) {
                showFeeds(feeds);
            }

            @Override
            public void onError(int errorCode, String message) {
                showFeeds(null);
            }
        });
    }

    private void showFeeds(Collection<Feed> feeds) {
        // The load can finish after the fragment has left its activity; the adapter needs a
        // context, so the rows are dropped then.
        if (getActivity() == null) {
            return;
        }
        List<String> rows = new ArrayList<>();
        if (feeds != null) {
            for (Feed feed : feeds) {
                rows.add(FeedMessages.getFormattedMessage(feed));
            }
        }
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void onDestroyView() {
        // Null when no board was given and no manager was created; clearing the field after
        // cleanup keeps a later destroy from cleaning up the same manager again.
        if (feedManager != null) {
            feedManager.cleanup();
            feedManager = null;
        }
        super.onDestroyView();
    }
}
