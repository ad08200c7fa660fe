/*
 * Presenter for the ringing screen that also rejects the call.
 */
package com.belrazo.binder.ui.call.uc;

import com.belrazo.binder.base.Presenter;
import com.belrazo.sdk2.meet.model.Call;

public interface RingingCallPresenter extends Presenter<RingingCallView, Call> {
    void rejectCall();
}
