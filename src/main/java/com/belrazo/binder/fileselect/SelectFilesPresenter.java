/*
 * Contract the select-files screen drives: opening a folder, creating a folder by name, and
 * confirming the chosen action for a board with the screen's arguments.
 */
package com.belrazo.binder.fileselect;

import android.os.Bundle;

import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.base.Presenter;

public interface SelectFilesPresenter extends Presenter<SelectFilesView, Board> {
    void openFolder(Folder folder);

    void confirmAction(UserBoard userBoard, Bundle bundle);

    void createFolder(String str);
}
