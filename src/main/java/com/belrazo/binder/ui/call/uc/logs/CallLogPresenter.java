/*
 * Contract the call log screen uses to hand remove, call, clear, voice mail and retry actions to
 * its presenter.
 */
package com.belrazo.binder.ui.call.uc.logs;

import com.belrazo.binder.base.Presenter;
import com.belrazo.sdk2.meet.model.Call;

public interface CallLogPresenter extends Presenter<CallLogsView, Void> {

    void removeCall(Call call);

    void makeCall(Call call);

    void clearCallLogs();

    void onVoiceMailClicked();

    void retryConnection();
}
