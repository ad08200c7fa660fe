package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.ui.call.session.CallSessionManager;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk2.meet.model.CallState;

import org.greenrobot.eventbus.Subscribe;

import app.meet.call.CallSession;

/**
 * The presenter of a 1:1 call that runs as a meet (the session call screen): the meet's presenter,
 * plus the callee's name and picture and the call's state changes (CallSessionManager's events).
 */
public class CallPresenter extends MeetControllerImpl {

    public CallPresenter(CallSession session) {
        super(session);
    }

    @Override
    public void attachView(MeetView view) {
        super.attachView(view);
        User peer = callSession != null ? callSession.getPeer() : null;
        UserInfo info = peer instanceof UserImpl ? ((UserImpl) peer).getUserObject() : null;
        final String name = info != null ? DisplayNames.getDisplayName(info) : null;
        view.setCalleeName(name);
        if (peer != null) {
            peer.fetchAvatar(new ApiCallback<String>() {
                @Override
                public void onCompleted(String path) {
                    if (CallPresenter.this.view != null) {
                        CallPresenter.this.view.setCalleeAvatar(path, name);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                }
            });
        }
    }

    /** The call's state changed (ringing, connected, ended...). */
    @Subscribe
    public void onCallEvent(CallSessionManager.CallEvent event) {
        if (event.getType() == CallSessionManager.CallEventType.CALL_STATE_CHANGED
                && event.getPayload() instanceof CallState) {
            notifyCallState((CallState) event.getPayload());
        }
    }
}
