/*
 * Screen operations the presenter drives: the full list and incremental add, update and remove,
 * empty and error states, the voicemail indicator and count, and the result of starting a call.
 */
package com.belrazo.binder.ui.call.uc.logs;

import com.belrazo.binder.base.BaseView;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk2.meet.model.Call;

import java.util.List;

public interface CallLogsView extends BaseView {
    void showCallWithUser(User contact);

    void showCallWithNumber(String voiceMessage);

    void removeCallLogs(List<Call> removedCallLogs);

    void updateCallLogs(List<Call> updatedRecentCalls);

    void addCallLogs(List<Call> newCallLogs);

    void showNoSipConfiguration();

    void showNoCallLogsOffline();

    void showNoCallLogs();

    void showCallLogs(List<Call> callLogs);

    void showPBXConnectionFailed();

    void setVoiceMailConfigured(boolean voicemailConfigured);

    void setNewVoiceMailCount(int newVoiceMailCount);

    void showCallFailed();
}
