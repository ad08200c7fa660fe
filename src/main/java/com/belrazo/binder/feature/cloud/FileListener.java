package com.belrazo.binder.feature.cloud;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The cloud file list shown in MXFileBrowserActivity. It lists the registered service's files
 * through that service's FileProvider, which reports back through onFilesLoaded or onFailure;
 * a tap on a folder lists that folder.
 */
public class FileListener extends ListFragment {

    private FileProvider mFileProvider;
    private final List<RemoteEntry> mEntries = new ArrayList<>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SessionManager.Provider provider = SessionManager.getInstance().getProvider();
        if (provider == null) {
            setEmptyText(getString(android.R.string.unknownName));
            setListShown(true);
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
        setListShown(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<RemoteEntry> entries = mFileProvider.listFiles(path, null);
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
                if (!isAdded()) {
                    return;
                }
                mEntries.clear();
                mEntries.addAll(entries);
                List<String> names = new ArrayList<>();
                for (RemoteEntry entry : entries) {
                    names.add(entry.folder ? entry.name + "/" : entry.name);
                }
                setListAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
                setListShown(true);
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
                setListAdapter(null);
                setEmptyText(message);
                setListShown(true);
            }
        });
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        RemoteEntry entry = mEntries.get(position);
        if (entry.folder) {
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
