/*
 * Ringing screen view: takes call state changes and can close itself.
 */
package com.belrazo.binder.ui.call.uc;

import com.belrazo.binder.base.BaseView;
import com.belrazo.sdk2.meet.model.CallState;

public interface RingingCallView extends BaseView {
    void onCallStateChanged(CallState state);
    void dismiss();
}
