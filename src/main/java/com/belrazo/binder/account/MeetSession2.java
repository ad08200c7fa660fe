package com.belrazo.binder.account;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.RosterItem;

/**
 * Call bind first: MeetStatusSubscriber reads the bound binder in subscribe3 and unsubscribe.
 */
public interface MeetSession2 {
    void bind(BinderObject binder, MeetStatusListener listener);
    void subscribe3();
    void unsubscribe();
    // Meet status listener
    interface MeetStatusListener {
        void onUserNotJoined();
        void onRosterRemoved(RosterItem item);
        void onRosterAdded(RosterItem item);
        void onMeetEnded();
        void onUserDeclined();
    }
}
