package com.belrazo.binder.model.entity;

public class SignatureElement extends SvgAnnotation {

    /**
     * The pending flag is local state set by callers. It is not backed by any entity property.
     */
    private boolean pending;

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    private SignatureSignee signee;

    /**
     * Get the signee of the signature element
     * 
     * @return the signee of the signature element
     */
    public SignatureSignee getSignee() {
        // The cached signee is kept unless StringUtils.equals fails on its id and signeeId. In that case it is
        // rebuilt for the new id, and the else branch sets it to null.
        String signeeId = getString("element_signature_signee");
        if (!org.apache.commons.lang3.StringUtils.isEmpty(signeeId)) {
            if (signee == null || !org.apache.commons.lang3.StringUtils.equals(signee.getId(), signeeId)) {
                signee = new SignatureSignee();
                signee.setId(signeeId);
                signee.setObjectId(objectId);
            }
        } else {
            signee = null;
        }
        return signee;
    }

    /**
     * Whether the signature element is signed or not
     * 
     * @return true if the signature element is signed
     */
    public boolean isSigned() {
        return getBoolean("is_signed");
    }

}
