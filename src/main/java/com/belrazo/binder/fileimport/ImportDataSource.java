/*
 * Presenter contract for the import list, plus access to the full option list.
 */
package com.belrazo.binder.fileimport;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.ui.vo.AddFileOption;

import java.util.List;

public interface ImportDataSource extends Presenter<ImportView,String> {
    public List<AddFileOption> getItems();
}
