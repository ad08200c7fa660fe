/*
 * The contract TransactionAttachmentsPresenter uses to hand its filtered attachment list to the
 * screen.
 */
package com.belrazo.binder.ui.flow.transaction;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.BaseEntity;

import java.util.List;

public interface TransactionAttachmentsView extends BaseView {
    void showAttachments(List<BaseEntity> attachments);
}
