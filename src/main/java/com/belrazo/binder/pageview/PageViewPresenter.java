package com.belrazo.binder.pageview;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.BaseEntity;

/**
 * Presenter of a page viewer, initialized with the shown page or file.
 */
public interface PageViewPresenter extends Presenter<ItemChangeListener, BaseEntity> {
}
