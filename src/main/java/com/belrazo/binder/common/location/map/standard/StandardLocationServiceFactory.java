package com.belrazo.binder.common.location.map.standard;

import com.belrazo.binder.n.contract.BinderPresenterView;
import com.belrazo.binder.ui.app.FileStoreHolder;

/**
 * The location service of the standard map setting (ChatConfig.MapType other than CHINA_MAP). This app
 * has a map SDK only for the China map (ui.location.tencent.map), so the standard setting offers no
 * location service.
 */
public class StandardLocationServiceFactory implements FileStoreHolder {

    @Override
    public BinderPresenterView getFileStore() {
        return null;
    }
}
