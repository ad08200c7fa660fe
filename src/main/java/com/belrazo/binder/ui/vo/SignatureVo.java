/*
 * Keeps a Document2's object id as primary and its id as secondary; toEntity rebuilds a Document2
 * and toSignatureFile a SignatureFile from the same pair.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.SignatureFile;

/**
 * @see Document2
 */
@org.parceler.Parcel
public class SignatureVo extends EntityVo {

    /**
     * Selection state kept alongside the ids: neither toEntity nor toSignatureFile carries it
     * over, and applyEntity leaves it unchanged.
     */
    private boolean selected = false;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void applyEntity(Document2 data) {
        setPrimary(data.getObjectId());
        setSecondary(data.getId());
    }

    public Document2 toEntity() {
        Document2 data = new Document2();
        data.setObjectId(getPrimary());
        data.setId(getSecondary());
        return data;
    }

    public SignatureFile toSignatureFile() {
        SignatureFile file = new SignatureFile();
        file.setObjectId(getPrimary());
        file.setId(getSecondary());
        return file;
    }
}
