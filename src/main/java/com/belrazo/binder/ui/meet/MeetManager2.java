package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.entity.Roster;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The bus of the running meet's events: participants entering, changing and leaving (roster
 * events 1025, 1026, 1027), the session ending and reconnecting (meet events 257, 263-266), audio
 * switched on or off (1794, 1795) and in-meet chat (2058-2060). Subscribers use Otto's
 * {@code @Subscribe}.
 */
public class MeetManager2 {
    private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

    public static void register(Object subscriber) {
        BUS.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        BUS.unregister(subscriber);
    }

    public static void dispatchEvent(Object event) {
        BUS.post(event);
    }

    /** An in-meet event with its data (chat messages for 2058-2060). */
    public static class Event {
        private final int type;
        public final Object data;

        public Event(int type, Object data) {
            this.type = type;
            this.data = data;
        }

        public int getType() {
            return type;
        }
    }

    public static class RosterEvent {
        private final int eventType;
        public final Roster roster;

        public RosterEvent(int eventType, Roster roster) {
            this.eventType = eventType;
            this.roster = roster;
        }

        public int getEventType() {
            return eventType;
        }
    }

    public static class MeetEvent {
        private final int eventType;

        public MeetEvent(int eventType) {
            this.eventType = eventType;
        }

        public int getEventType() {
            return eventType;
        }
    }

    /** A meet event of a meet the listener subscribed to. */
    public static class MeetSubscribeEvent extends MeetEvent {
        public MeetSubscribeEvent(int eventType) {
            super(eventType);
        }
    }

    public static class SubscribeEvent {
        private final int eventType;

        public SubscribeEvent(int eventType) {
            this.eventType = eventType;
        }

        public int getEventType() {
            return eventType;
        }
    }

    public static class AudioEvent {
        private final int eventType;

        public AudioEvent(int eventType) {
            this.eventType = eventType;
        }

        public int getEventType() {
            return eventType;
        }
    }
}
