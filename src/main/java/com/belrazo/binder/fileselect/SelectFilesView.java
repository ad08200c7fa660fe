/*
 * Callbacks that a file-selection screen implements so that SelectFilesPresenterImpl can report
 * the current folder, its contents and newly added folders. Either list in showFolderContents may
 * be null while loading.
 */
package com.belrazo.binder.fileselect;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Folder;

import java.util.List;

public interface SelectFilesView extends BaseView {

    void showFolder(Folder currentEntity);

    void onCurrentFolderChanged(Folder currentEntity);

    void onFolderUpdated(Folder old, Folder currentEntity);

    void showFolderContents(List<Folder> folders, List<Document2> files);

    void onFoldersAdded(List<Folder> folders);
}
