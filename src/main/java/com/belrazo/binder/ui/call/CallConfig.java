package com.belrazo.binder.ui.call;

import android.os.Bundle;

import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.meetsdk.ResultCallback;

/**
 * Options of a meet or call to start: the media the user picked and the binder it runs in.
 */
public class CallConfig {

    public static class MeetOptions {
        public boolean audioOn = true;
        public boolean videoOn;
        public boolean autoRecord;
        /** Join with the microphone muted. */
        public boolean muted;
        /** Extras for the meet screen. */
        public Bundle extras;
        /** The binder the meet runs in, or null for a new one. */
        public UserBoard board;
        /** The meet type a 1:1 call starts with. */
        public int type;
        /** What a call shares on its screen once started, and who hears how that went. */
        public String target;
        public ResultCallback<Void> listener;
    }
}
