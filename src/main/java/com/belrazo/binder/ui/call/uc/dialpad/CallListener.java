package com.belrazo.binder.ui.call.uc.dialpad;

import com.belrazo.binder.model.entity.UserInfo;

/**
 * The dialpad as its presenter drives it: open the call screen for a placed call, or the call
 * settings when no phone (SIP) account is set up.
 */
public interface CallListener {
    void startCall(UserInfo user, String number);

    void openCallSettings();
}
