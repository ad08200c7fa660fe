/*
 * Implemented by hosts that expose a BinderPresenterView through getFileStore.
 */
package com.belrazo.binder.ui.app;

import com.belrazo.binder.n.contract.BinderPresenterView;

public interface FileStoreHolder {
    BinderPresenterView getFileStore();
}
