/*
 * Lets the user attach one file from a binder to a to-do or a flow. onCreate reduces the incoming
 * item to an id plus its binder's object id, and onViewCreated opens that binder and, once it is
 * open, loads its files into the list. Tapping a row creates a reference to that file on the item
 * through a FlowInteractor and leaves the screen at once, without waiting for the result.
 * onDestroyView cleans up the binder access and drops the adapter, so results that arrive
 * afterwards are ignored.
 */
package com.belrazo.binder.ui.flow.todo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrazo.binder.account.BinderApi;
import com.belrazo.binder.account.BinderLoader;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.logic.interactor.FlowInteractor;
import com.belrazo.binder.logic.interactor.FlowInteractorImpl;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.core.BinderHandle;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.TodoItem2;
import com.belrazo.binder.model.entity.TodoItem3;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.PageVo;
import com.belrazo.binder.ui.vo.ReplyVo;
import com.belrazo.util.Log;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the files of a flow item's binder; the one tapped is attached to the item and the picker
 * closes. The item comes as "arg_todo" (a to-do) or "arg_base_object" (a flow).
 */
public class ObjectPickerFragment extends Fragment implements AdapterView.OnItemClickListener {
    public static final int REQUEST_CODE = 1302;
    private static final String TAG = "ObjectPickerFragment";

    /**
     * Kept in the same order as the adapter's names, so a list position indexes straight into it.
     */
    private final List<BinderFile> files = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private BinderApi binderApi;
    /**
     * Holds only an id and an object id, which is all the interactor is given.
     */
    private TodoItem2 item;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Made even without a matching argument; in that case it keeps no id or object id.
        item = new TodoItem2();
        if (args != null && args.containsKey("arg_todo")) {
            TodoItem3 todo = ((ReplyVo) Parcels.unwrap(args.getParcelable("arg_todo"))).toEntity();
            item.setId(todo.getId());
            // For a to-do the object id is its binder id, which onViewCreated uses to open the
            // binder.
            item.setObjectId(todo.getBinderId());
        } else if (args != null && args.containsKey("arg_base_object")) {
            TodoItem2 flow = ((PageVo) Parcels.unwrap(args.getParcelable("arg_base_object"))).toEntity();
            item.setId(flow.getId());
            item.setObjectId(flow.getObjectId());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        return list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created here, not in onCreate, so it lives with the view and onDestroyView can clean it
        // up.
        binderApi = new BinderLoader();
        Board board = new Board();
        board.setObjectId(item.getObjectId());
        // Files are read only after the binder opens; a failed open is only logged, and the list
        // stays empty.
        binderApi.openBinder(board, new Callback<BinderHandle>() {
            @Override
            public void onCompleted(BinderHandle handle) {
                loadFiles();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "openBinder: errorCode={}, message={}", errorCode, message);
            }
        });
    }

    private void loadFiles() {
        // Null after onDestroyView, so a late open result loads nothing.
        if (binderApi == null) {
            return;
        }
        binderApi.loadFiles(new Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> result) {
                // The view may be gone by the time the files arrive; then nothing is touched.
                if (adapter == null) {
                    return;
                }
                // Both lists are cleared before refilling, so a repeated load replaces rather than
                // appends. For example, files A, B and C give rows 0, 1 and 2, and files.get(1) is
                // B.
                files.clear();
                adapter.clear();
                for (BinderFile file : result) {
                    files.add(file);
                    adapter.add(file.getName());
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "loadFiles: errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final FlowInteractor interactor = new FlowInteractorImpl();
        // Only the item is given; the other four arguments are null.
        interactor.init(item, null, null, null, null);
        interactor.createReferences(Collections.singletonList(files.get(position)), null, new Callback<Void>() {
            @Override
            public void onCompleted(Void data) {
                // The interactor is local, so each callback cleans it up itself.
                interactor.cleanup();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "attach: errorCode={}, message={}", errorCode, message);
                interactor.cleanup();
            }
        });
        // Runs right after the request is sent, so the screen closes before the attach completes,
        // and a failure is only logged.
        NavigationUtils.goBack(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter = null;
        if (binderApi != null) {
            binderApi.cleanup();
            binderApi = null;
        }
    }
}
