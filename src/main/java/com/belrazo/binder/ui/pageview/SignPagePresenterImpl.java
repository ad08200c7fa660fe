/*
 * Holds the file given to initialize and, on attachView, pushes that file's pages to the view. If
 * no file was set, the view is attached but receives no items.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Document2;

import java.util.List;

public class SignPagePresenterImpl implements SignPagePresenter {

    private SignPageView view;
    private Document2 signatureFile;

    @Override
    public void cleanup() {
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void initialize(Document2 file) {
        this.signatureFile = file;
    }

    @Override
    public void attachView(SignPageView v) {
        this.view = v;
        if (signatureFile != null) {
            List<BinderPage> pages = signatureFile.getPages();
            view.setListItems(pages);
        }
    }
}
