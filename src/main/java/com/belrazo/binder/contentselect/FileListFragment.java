/*
 * Lists a binder's folders and files for multiple selection, driven by SelectFilesPresenterImpl.
 * onCreate builds the presenter for the binder id, and onViewCreated attaches this view so the
 * presenter can push contents through showFolderContents and onFoldersAdded. rows and the adapter
 * grow in step, so list position i shows rows.get(i); this lets clicks and checked positions be
 * mapped back to FileItems. Done collects the checked rows and posts them on the event bus before
 * the activity finishes.
 */
package com.belrazo.binder.contentselect;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseListFragment;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.fileselect.SelectFilesPresenter;
import com.belrazo.binder.fileselect.SelectFilesPresenterImpl;
import com.belrazo.binder.fileselect.SelectFilesView;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.ui.files.FileItem;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The step after SelectBinderFragment with "show_files": the folders and files of the picked
 * binder ("binder_id"). A folder row opens the folder, a file row ticks it. Done posts the ticked
 * files as BusEvent(List of FileItem, "action_id") carrying this fragment's arguments as its data,
 * and closes the screen; Cancel closes it.
 */
public class FileListFragment extends BaseListFragment<SelectFilesPresenter> implements SelectFilesView,
        ActionBarProvider, View.OnClickListener {
    private SelectFilesPresenter presenter;
    /**
     * Runs parallel to the adapter's labels. Both must change together, or checked positions would
     * point at the wrong item.
     */
    private final List<FileItem> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The multiple-choice row layout shows the check mark that CHOICE_MODE_MULTIPLE toggles.
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice);
        setAdapter(adapter);
        Board binder = new Board();
        binder.setObjectId(getArguments().getString("binder_id"));
        presenter = new SelectFilesPresenterImpl();
        presenter.initialize(binder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_content_select, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        presenter.attachView(this);
    }

    @Override
    public void onDestroy() {
        presenter.cleanup();
        super.onDestroy();
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isRoot) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Files);
                actionBarView.setLeftButtonText(R.string.Cancel);
                actionBarView.setRightButtonText(R.string.Done);
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Any click other than Done, such as Cancel, skips the post and only closes the screen.
        if (v.getId() == R.id.btn_right_text) {
            List<FileItem> picked = new ArrayList<>();
            SparseBooleanArray checked = getListView().getCheckedItemPositions();
            // Example: for a folder followed by two files, with positions 1 and 2 checked, picked
            // holds those two files. A folder cannot be among them, because clicking a folder
            // unticks it.
            for (int i = 0; i < rows.size(); i++) {
                if (checked.get(i)) {
                    picked.add(rows.get(i));
                }
            }
            BusEvent event = new BusEvent(picked, getArguments().getInt("action_id"));
            event.setData(getArguments());
            EventBusHolder.getBus().post(event);
        }
        NavigationUtils.finishActivity(getActivity());
    }

    @Override
    public void onListItemClick(ListView list, View row, int position, long id) {
        FileItem item = rows.get(position);
        if (item.isFolder()) {
            // The click would have ticked the folder row. Unticking it keeps folders out of the
            // Done result before the presenter opens the folder.
            list.setItemChecked(position, false);
            presenter.openFolder((Folder) item.getEntity());
        }
    }

    @Override
    public void showFolder(Folder currentEntity) {
    }

    @Override
    public void onCurrentFolderChanged(Folder currentEntity) {
    }

    @Override
    public void onFolderUpdated(Folder old, Folder currentEntity) {
    }

    @Override
    public void showFolderContents(List<Folder> folders, List<Document2> files) {
        // Rows, labels and checks are cleared together, so picks made in the previously shown
        // folder are dropped.
        rows.clear();
        adapter.clear();
        getListView().clearChoices();
        // Folders come first, with a trailing slash, then files. For example, folder Docs and file
        // a.pdf give the labels "Docs/" and "a.pdf" at positions 0 and 1.
        if (folders != null) {
            for (Folder folder : folders) {
                rows.add(FileItem.fromFolder(folder));
                adapter.add(folder.getName() + "/");
            }
        }
        if (files != null) {
            for (Document2 file : files) {
                rows.add(FileItem.fromFile(file));
                adapter.add(file.getName());
            }
        }
    }

    @Override
    public void onFoldersAdded(List<Folder> folders) {
        // Appends after the entries already listed, adding to rows and labels in step so that
        // positions still match.
        for (Folder folder : folders) {
            rows.add(FileItem.fromFolder(folder));
            adapter.add(folder.getName() + "/");
        }
    }
}
