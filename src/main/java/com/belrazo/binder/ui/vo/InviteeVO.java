package com.belrazo.binder.ui.vo;

/**
 * One address a public link is e-mailed to (the payload list of bus event 112).
 */
public class InviteeVO {
    private final String email;

    public InviteeVO(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
