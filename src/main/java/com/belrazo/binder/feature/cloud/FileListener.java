/*
 * Lists one cloud service's folders and files and lets the user walk into folders. onViewCreated
 * takes the service registered with SessionManager, has it create a FileProvider bound to this
 * fragment, and lists the root. Each listing runs on a new thread. Results come back through
 * onFilesLoaded and failures through onFailure, called either from that thread or later by the
 * provider itself, and both move their work to the UI thread. mEntries mirrors the adapter's rows,
 * so a tapped position finds its entry.
 */
package com.belrazo.binder.feature.cloud;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The cloud file list shown in MXFileBrowserActivity. It lists the registered service's files
 * through that service's FileProvider, which reports back through onFilesLoaded or onFailure;
 * a tap on a folder lists that folder.
 */
public class FileListener extends Fragment implements AdapterView.OnItemClickListener {

    private FileProvider mFileProvider;
    private ListView mListView;
    private TextView mEmptyView;
    private final List<RemoteEntry> mEntries = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListView = new ListView(inflater.getContext());
        mListView.setId(android.R.id.list);
        mListView.setOnItemClickListener(this);
        mEmptyView = new TextView(inflater.getContext());
        mEmptyView.setId(android.R.id.empty);
        // With no adapter, or an empty one, the list hides and this text view shows. Errors and
        // the unknown-service label also appear here.
        mListView.setEmptyView(mEmptyView);
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.addView(mEmptyView);
        root.addView(mListView);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SessionManager.Provider provider = SessionManager.getInstance().getProvider();
        if (provider == null) {
            // With no registered service, the label is shown and nothing is listed.
            mEmptyView.setText(android.R.string.unknownName);
            return;
        }
        getActivity().setTitle(provider.getName());
        try {
            mFileProvider = provider.createProvider(this);
            mFileProvider.initialize(getContext());
        } catch (RuntimeException e) {
            onFailure(e.getMessage());
            return;
        }
        list("/");
    }

    private void list(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<RemoteEntry> entries = mFileProvider.listFiles(path, null);
                    // In Synchronous mode the returned entries are shown from here. Otherwise the
                    // provider delivers them through onFilesLoaded, and a null return shows
                    // nothing.
                    if (entries != null && mFileProvider.getListMode() == FileProvider.ProviderMode.Synchronous) {
                        onFilesLoaded(entries);
                    }
                } catch (ProviderException e) {
                    onFailure(e.getMessage());
                }
            }
        }).start();
    }

    public void onFilesLoaded(final ArrayList<RemoteEntry> entries) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached between posting this and its run.
                if (!isAdded()) {
                    return;
                }
                mEntries.clear();
                mEntries.addAll(entries);
                List<String> names = new ArrayList<>();
                for (RemoteEntry entry : entries) {
                    // Folders get a trailing slash: a folder docs and a file a.txt show as docs/
                    // and a.txt.
                    names.add(entry.folder ? entry.name + "/" : entry.name);
                }
                mListView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
            }
        });
    }

    public void onFailure(final String message) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                // Dropping the adapter empties the list, so the empty view, now holding the
                // message, shows.
                mListView.setAdapter(null);
                mEmptyView.setText(message);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RemoteEntry entry = mEntries.get(position);
        if (entry.folder) {
            // A folder's id is passed as the path to list, and the new listing replaces the
            // current one; taps on files do nothing.
            list(entry.id);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mFileProvider != null) {
            mFileProvider.release();
        }
    }
}
