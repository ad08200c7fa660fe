/*
 * Builds a plain list whose first row is the Unassigned label. It then opens the binder named by
 * the binder_id argument and appends one row per member that loadPages returns, keeping the
 * members in a parallel list. Because of that first row, a list row and its member differ in index
 * by one. Load failures are only logged, leaving just the Unassigned row.
 */
package com.belrazo.binder.ui.todo.detail.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.account.BinderApi;
import com.belrazo.binder.account.BinderLoader;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.core.BinderHandle;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.vo.NoteVo;
import com.belrazo.util.Log;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * The assignee picker a to-do's details open for a result (AbsFlowDetailsFragment.openTodoDetail,
 * request 100, args "binder_id"): "Unassigned" and the binder's members. A member tapped is the
 * result's "vo" (a NoteVo); "Unassigned" answers OK with no data.
 */
public class TodoDetailFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final String TAG = "TodoDetailFragment";

    /**
     * Parallel to the adapter's rows after the first: members.get(i) is shown at row i + 1.
     */
    private final List<BoardUser> members = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private BinderApi binderApi;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        // Backed by a fresh ArrayList so that add works; an ArrayAdapter over a fixed array would
        // not accept new rows.
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        adapter.add(getString(R.string.Unassigned));
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        return list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binderApi = new BinderLoader();
        Board board = new Board();
        // Without arguments the board's id is null, and the open is still attempted.
        board.setObjectId(getArguments() != null ? getArguments().getString("binder_id") : null);
        binderApi.openBinder(board, new Callback<BinderHandle>() {
            @Override
            public void onCompleted(BinderHandle handle) {
                // Null once the view is destroyed, so a late open result starts no member load.
                if (binderApi != null) {
                    binderApi.loadPages(new Callback<List<BoardUser>>() {
                        @Override
                        public void onCompleted(List<BoardUser> result) {
                            // Likewise skips filling rows after onDestroyView has cleared the
                            // adapter.
                            if (adapter != null) {
                                for (BoardUser member : result) {
                                    members.add(member);
                                    adapter.add(DisplayNames.getDisplayName(member));
                                }
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "loadPages: errorCode={}, message={}", errorCode, message);
                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "openBinder: errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = null;
        // Row 0 is Unassigned; for example, row 2 maps to members.get(1). Unassigned leaves data
        // null, so the caller gets OK with no extras.
        if (position > 0) {
            NoteVo vo = new NoteVo();
            vo.applyEntity(members.get(position - 1));
            data = new Intent().putExtra("vo", Parcels.wrap(vo));
        }
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared here, and the loader released and nulled, so callbacks still in flight find null
        // and do nothing.
        adapter = null;
        if (binderApi != null) {
            binderApi.cleanup();
            binderApi = null;
        }
    }
}
