/*
 * Holds the files presenter's shared state, the binder and the folder being shown, and converts
 * between the two file forms. The converters copy only the object id and the id, so their results
 * serve as references for requests or list matching, not as full files with names or pages.
 */
package com.belrazo.binder.ui.files;

import com.belrazo.binder.base.BasePresenter;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Folder;

import java.util.ArrayList;
import java.util.List;

/**
 * The files presenter's folder position and the two forms of a file: the rows show a Document2,
 * the file requests take the BinderFile with the same binder and id.
 */
public abstract class FilesPresenterBase extends BasePresenter<FilesView, Board> implements FilesPresenter {

    protected Board binder;
    /**
     * In FilesPresenterImpl, a null folder is the binder's top level, where sign files are also
     * loaded.
     */
    protected Folder currentFolder;

    public Folder getCurrentFolder() {
        return currentFolder;
    }

    public Board getBinder() {
        return binder;
    }

    public static BinderFile toBinderFile(Document2 file) {
        BinderFile binderFile = new BinderFile();
        binderFile.setObjectId(file.getObjectId());
        binderFile.setId(file.getId());
        return binderFile;
    }

    public static List<BinderFile> toBinderFiles(List<Document2> files) {
        List<BinderFile> result = new ArrayList<>();
        if (files != null) {
            for (Document2 file : files) {
                // Null entries are skipped, so the result can be shorter than the input.
                if (file != null) {
                    result.add(toBinderFile(file));
                }
            }
        }
        return result;
    }

    static List<Document2> toDocuments(List<BinderFile> files) {
        List<Document2> result = new ArrayList<>();
        if (files != null) {
            for (BinderFile file : files) {
                Document2 document = new Document2();
                document.setObjectId(file.getObjectId());
                document.setId(file.getId());
                result.add(document);
            }
        }
        return result;
    }
}
