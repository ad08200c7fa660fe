/*
 * Returns the SvgAnnotation entities that belong to a given BinderPage.
 */
package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SvgAnnotation;

import java.util.List;

public interface EntityListProvider {
    public List<SvgAnnotation> getChildEntities(BinderPage item);
}
