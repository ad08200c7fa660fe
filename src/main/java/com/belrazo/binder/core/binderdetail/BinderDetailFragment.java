/*
 * Shows the transactions of one binder that are the user's turn. onViewCreated first loads the
 * binder's meta for the "binderId" argument, then its tasks, and showTasks turns the tasks into
 * text rows in a plain ArrayAdapter. A failure in either step shows an empty list, so the empty
 * text appears. onDestroyView cleans up the loader and drops it, which also stops a late meta
 * reply from starting the task load.
 */
package com.belrazo.binder.core.binderdetail;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.account.BinderApi;
import com.belrazo.binder.account.BinderLoader;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.core.BinderHandle;
import com.belrazo.binder.model.entity.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * A binder's transactions waiting for the user (the user's turn, status 30 or below, as the chat's
 * transaction bar counts them), opened from that bar with "binderId". Each row is the
 * transaction's title and subtitle.
 */
public class BinderDetailFragment extends ListFragment {
    private BinderApi binderApi;

    // A list and its empty text of our own: ListFragment's default view brings a spinner
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chat_notice_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(android.R.id.empty)).setText(R.string.transactions_empty);
        // With no arguments the id is null and is passed on as is.
        String binderId = getArguments() != null ? getArguments().getString("binderId") : null;
        binderApi = new BinderLoader();
        binderApi.fetchBinderMeta(binderId, new Callback<BinderHandle>() {
            @Override
            public void onCompleted(BinderHandle handle) {
                // The field is null once onDestroyView has run, so a meta reply that arrives after
                // the view is gone loads nothing.
                if (binderApi != null) {
                    binderApi.loadTasks(new Callback<List<Task>>() {
                        @Override
                        public void onCompleted(List<Task> tasks) {
                            showTasks(tasks);
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            showTasks(null);
                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                showTasks(null);
            }
        });
    }

    private void showTasks(List<Task> tasks) {
        // A reply can arrive after the fragment is detached; without an activity there is no
        // context for the adapter, so nothing is shown.
        if (getActivity() == null) {
            return;
        }
        List<String> rows = new ArrayList<>();
        if (tasks != null) {
            for (Task task : tasks) {
                // Null tasks are skipped. Only tasks that are the user's turn and have a status of
                // 30 or lower become rows.
                if (task != null && task.isMyTurn() && task.getStatus() <= 30) {
                    String subtitle = task.getSubTitle();
                    // For example, title "Sign lease" with subtitle "Page 2" gives the two-line
                    // row "Sign lease\nPage 2"; an empty or null subtitle gives just "Sign lease".
                    rows.add(TextUtils.isEmpty(subtitle) ? task.getTitle() : task.getTitle() + "\n" + subtitle);
                }
            }
        }
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void onDestroyView() {
        // The guard makes a second onDestroyView without a new onViewCreated do nothing.
        if (binderApi != null) {
            binderApi.cleanup();
            binderApi = null;
        }
        super.onDestroyView();
    }
}
