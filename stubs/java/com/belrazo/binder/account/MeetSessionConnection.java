/*
 * Stand-in for the meet SDK's live session connection (the media server's event channel of a
 * running meet: time, lock, host and presenter, audio/video/screen conferences, page sharing,
 * recording), which can't be had. It lets the project's live session run: connect() reports the
 * session ready, and the meet's end once the core has ended the meet (it follows the meet's
 * participants in the core and reads the binder's is_meet_ended when they change); no media events.
 */
package com.belrazo.binder.account;

import app.config.SdkService;
import app.config.sdk.protocol.Request;
import app.config.sdk.protocol.Response;

import java.util.UUID;

class MeetSessionConnection {
    private final SdkService sdk;
    private final String binderId;
    private MeetSessionListener sessionListener;
    private String watchId;

    interface MeetSessionListener {
        void onTimeElapsed(long timeInSeconds);

        void onSessionExpired();

        void onLockStateChanged();

        void onSessionUpdated();

        void onPresenterChanged();

        void onHostChanged();

        void onSessionReady();

        void onSessionEnded();
    }

    interface ConnectionListener {
        void onDisconnected();

        void onReconnectingTimeout();

        void onReconnected();
    }

    interface AudioConfListener {
        void onAudioConfStarted();

        void onAudioMutedByHost();

        void onAudioConfEnded();

        void onAudioUnmutedByHost();

        void onAudioConfUpdated();
    }

    interface VideoConfListener {
        void onVideoConfStarted();
    }

    interface ScreenShareListener {
        void onScreenShareResumed();

        void onScreenShareStarted(String page);

        void onScreenShareConfUpdated();

        void onScreenShareConfEnded();

        void onScreenShareConfStarted();

        void onScreenShareStopped(String pageItemId);

        void onScreenSharePaused();
    }

    interface PageSharingListener {
        void onPageSharingChanged(String pageItemId);

        void onPageSharingSwitched();

        void onPageSharingStopped();

        void onPageSharingProgress(String pageItemId, long downloaded, long total);

        void onPageSharingDetails(String pageItemId, int state, long timestamp);
    }

    interface RecordStateListener {
        void onRecordStateChanged(int state);
    }

    MeetSessionConnection(SdkService sdk, String binderId) {
        this.sdk = sdk;
        this.binderId = binderId;
    }

    void setSessionListener(MeetSessionListener listener) {
        this.sessionListener = listener;
    }

    void setConnectionListener(ConnectionListener listener) {
    }

    void setAudioConfListener(AudioConfListener listener) {
    }

    void setVideoConfListener(VideoConfListener listener) {
    }

    void setScreenShareListener(ScreenShareListener listener) {
    }

    void setPageSharingListener(PageSharingListener listener) {
    }

    void setRecordStateListener(RecordStateListener listener) {
    }

    void connect() {
        if (sessionListener != null) {
            sessionListener.onSessionReady();
        }
        if (watchId != null || sdk == null) {
            return;
        }
        watchId = UUID.randomUUID().toString();
        Request request = new Request("RETRIEVE_LIST");
        request.setRequestId(watchId);
        request.setBinderId(binderId);
        request.put("property", "rosters");
        request.setSubscribe(true);
        sdk.registerSubscribeListener(watchId, new SdkService.RequestCallback() {
            @Override
            public void onRequest(Response response, String tag) {
            }

            @Override
            public void onResponse(Response response, String tag) {
                MeetSessionListener listener = sessionListener;
                if (listener != null && sdk.getPropertyBoolValue(binderId, "", "is_meet_ended")) {
                    release();
                    listener.onSessionEnded();
                }
            }
        });
        sdk.send(request);
    }

    void release() {
        sessionListener = null;
        if (watchId != null) {
            sdk.unregisterLongRequest(watchId);
            watchId = null;
        }
    }
}
