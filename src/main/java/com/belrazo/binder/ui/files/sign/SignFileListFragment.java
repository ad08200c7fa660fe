package com.belrazo.binder.ui.files.sign;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.account.BinderFolderLoader;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.FileRepositoryImpl;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.vo.ChannelVo;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * The binder's documents waiting for the user's signature (status 20, the user the current signee),
 * opened from the chat's "documents to sign" bar with the chat's arguments ("UserBinderVO"). A tap
 * opens the document to sign.
 */
public class SignFileListFragment extends ListFragment {
    private BinderFolderLoader loader;
    private Board board;
    private final List<SignatureFile> files = new ArrayList<>();

    // A list and its empty text of our own: ListFragment's default view brings a spinner
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chat_notice_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(android.R.id.empty)).setText(R.string.sign_files_empty);
        ChannelVo vo = getArguments() != null ? Parcels.unwrap(getArguments().getParcelable("UserBinderVO")) : null;
        UserBoard userBoard = vo != null ? vo.toEntity() : null;
        if (userBoard == null) {
            setListAdapter(new ArrayAdapter<String>(view.getContext(), android.R.layout.simple_list_item_1));
            return;
        }
        board = userBoard.getBoard();
        loader = new FileRepositoryImpl();
        loader.setListeners(board, null, null);
        loader.subscribeSignatureFiles(new Callback<List<SignatureFile>>() {
            @Override
            public void onCompleted(List<SignatureFile> result) {
                showFiles(result);
            }

            @Override
            public void onError(int errorCode, String message) {
                showFiles(null);
                View root = getView();
                if (root != null) {
                    ((TextView) root.findViewById(android.R.id.empty))
                            .setText(message != null ? message : String.valueOf(errorCode));
                }
            }
        });
    }

    private void showFiles(List<SignatureFile> result) {
        if (getActivity() == null) {
            return;
        }
        files.clear();
        List<String> names = new ArrayList<>();
        if (result != null) {
            for (SignatureFile file : result) {
                if (file.getStatus() == 20 && file.getCurrentSignee() != null
                        && file.getCurrentSignee().getUser().isMyself()) {
                    files.add(file);
                    names.add(file.getName());
                }
            }
        }
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ActivityLauncher.launchSignFile(getActivity(), board, files.get(position), true);
    }

    @Override
    public void onDestroyView() {
        if (loader != null) {
            loader.cleanup();
            loader = null;
        }
        super.onDestroyView();
    }
}
