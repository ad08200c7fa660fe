/*
 * Adapts the app's MeetManager to the SDK's MeetSession interface. The meet itself is built from
 * the binder given at construction. The participant list and the leave and end calls go to the
 * process-wide MeetManager.getInstance(), so they reflect whatever meet that manager is running.
 * Leaving and ending share one adapter that turns MeetManager's ResultCallback into the caller's
 * ApiCallback.
 */
package com.belrazo.sdk.meet.impl;

import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.ResultCallback;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetParticipant;
import com.belrazo.sdk.meet.model.MeetSession;

import java.util.ArrayList;
import java.util.List;

/**
 * The running meet of a meet binder, as MeetManager holds it.
 */
public class MeetSessionImpl implements MeetSession {
    private final UserBoard binder;

    public MeetSessionImpl(UserBoard binder) {
        this.binder = binder;
    }

    @Override
    public Meet getMeet() {
        // Each call builds a new MeetImpl over the same binder.
        return new MeetImpl(binder);
    }

    @Override
    public List<MeetParticipant> getParticipants() {
        List<MeetParticipant> participants = new ArrayList<>();
        for (Participant p : MeetManager.getInstance().getParticipants()) {
            // Only participants that are Roster entities are wrapped. Any other Participant type
            // is left out, so the list can be shorter than MeetManager's.
            if (p instanceof Roster) {
                participants.add(new MeetParticipantImpl((Roster) p));
            }
        }
        return participants;
    }

    @Override
    public void endOrLeaveMeet(ApiCallback<String> callback) {
        MeetManager.getInstance().leaveMeetGracefully(done(callback));
    }

    @Override
    public void forceEndMeet(final ApiCallback<String> callback) {
        MeetManager.getInstance().endMeet(done(callback));
    }

    @Override
    public void cleanup() {
    }

    /**
     * Success reports null as the String result, and a failure passes MeetError's code and message
     * to onError. A null callback is allowed and simply drops the outcome.
     */
    private static ResultCallback<Void> done(final ApiCallback<String> callback) {
        return new ResultCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(MeetError error) {
                if (callback != null) {
                    callback.onError(error.getErrorCode(), error.getErrorMessage());
                }
            }
        };
    }
}
