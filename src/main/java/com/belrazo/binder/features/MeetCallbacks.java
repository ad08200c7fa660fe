package com.belrazo.binder.features;

/**
 * The embedding app's listener for meets: the meet screen tells it when a meet it showed has
 * ended. This app sets none.
 */
public final class MeetCallbacks {
    private static MeetListener meetListener;

    private MeetCallbacks() {
    }

    public interface MeetListener {
        void onMeetEnded(String meetId);
    }

    public static MeetListener getMeetListener() {
        return meetListener;
    }
}
