/*
 * View contract for receiving the options to display.
 */
package com.belrazo.binder.fileimport;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.ui.vo.AddFileOption;

import java.util.List;

public interface ImportView extends BaseView {
    void setListItems(List<AddFileOption> items);
}
