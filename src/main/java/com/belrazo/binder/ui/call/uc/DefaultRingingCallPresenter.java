package com.belrazo.binder.ui.call.uc;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;


/**
 * Forwards call UPDATE events to the ringing view and rejects calls through the call service (app.calls.CallManager).
 */
public class DefaultRingingCallPresenter implements RingingCallPresenter {
    private static final String TAG = "DefaultRingingCallPresenter";

    private Call call;
    private RingingCallView view;

    @Override
    public void rejectCall() {
        app.calls.CallManager.getInstance().rejectCall(call, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "rejectCall: completed");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "rejectCall: errorCode={}, errorMsg", errorCode, errorMessage);
                if (view != null) {
                    view.dismiss();
                }
            }
        });
    }

    @Override
    public void initialize(Call call) {
        this.call = call;
        EventBus.getDefault().register(this);
    }

    @Override
    public void cleanup() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread, so the view may touch UI directly. INCOMING events are ignored, as are
     * events for any call other than the attached one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallEvent(CallManager.CallEvent event) {
        if (event.getType() == CallManager.CallEventType.UPDATE
                && call != null && call.equals(event.getCall())) {
            Log.i(TAG, "onCallUpdated");
            if (view != null) {
                view.onCallStateChanged(event.getCall().getState());
            }
        }
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void attachView(RingingCallView view) {
        this.view = view;
    }
}
