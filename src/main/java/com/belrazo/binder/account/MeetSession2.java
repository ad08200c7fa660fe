package com.belrazo.binder.account;

import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.Roster;

/**
 * Call bind first: MeetStatusSubscriber reads the bound binder in subscribe and unsubscribe.
 */
public interface MeetSession2 {
    void bind(Board binder, MeetStatusListener listener);
    void subscribe();
    void unsubscribe();
    // Meet status listener
    interface MeetStatusListener {
        void onUserNotJoined();
        void onRosterRemoved(Roster item);
        void onRosterAdded(Roster item);
        void onMeetEnded();
        void onUserDeclined();
    }
}
