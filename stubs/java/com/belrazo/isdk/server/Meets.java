package com.belrazo.isdk.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Iterator;

/**
 * Part of the stand-in for the native core's server (stubs/README.md): meets. A meet is a binder with
 * "is_meet" and a nine-digit meet key; its participants while it runs are items "rosters". Scheduled
 * meets keep their times (and a repeat rule, expanded through the app's RecurrenceProvider the way the
 * core calls onGetRecurrenceEvents); the personal meeting room is a meet binder the user keeps (someone else's
 * JOIN_MEET on it before it starts knocks: a waiting roster).
 *
 * Requests: START_MEET, JOIN_MEET, LEAVE_MEET, END_MEET, SET_HOST, RECLAIM_HOST, SET_PRESENTER,
 * MEET_LOCK/UNLOCK, MEET_INVITE_IN_MEET, REMOVE_ROSTER, SWITCH_PAGE, STOP_PAGE_SHARING,
 * VIDEO_UPDATE_STATUS, GET_MEET_RECORDING_PUBLIC_URL, RESET_MEET_LOG_SEND_STATUS; SCHEDULE_MEET,
 * UPDATE_MEET, RETRIEVE_MEETS (by time); CREATE_PERSONAL_ROOM, CHECK_PERSONAL_ROOM,
 * GET_PERSONAL_ROOM_BY_ALIAS, SUBSCRIBE_PERSONAL_MEET_ROOM.
 */
final class Meets {
    static final int FEED_MEET = 802; // "started a meet" as FeedMessages reads it
    private static final SecureRandom random = new SecureRandom();

    private Meets() {}

    static void register(Server s) {
        s.on(Meets::start, "START_MEET");
        s.on(Meets::join, "JOIN_MEET");
        s.on(Meets::leave, "LEAVE_MEET", "END_MEET");
        s.on(Meets::roster, "SET_HOST", "RECLAIM_HOST", "SET_PRESENTER", "REMOVE_ROSTER");
        s.on(Meets::state, "MEET_LOCK", "MEET_UNLOCK", "SWITCH_PAGE", "STOP_PAGE_SHARING", "VIDEO_UPDATE_STATUS");
        s.on(Meets::invite, "MEET_INVITE_IN_MEET");
        s.on(c -> { throw Call.fail(404, "no recording"); }, "GET_MEET_RECORDING_PUBLIC_URL");
        s.on(c -> null, "RESET_MEET_LOG_SEND_STATUS");
        s.on(Meets::schedule, "SCHEDULE_MEET", "UPDATE_MEET");
        s.on(Meets::byTime, "RETRIEVE_MEETS");
        s.on(Meets::personalRoom, "CREATE_PERSONAL_ROOM", "CHECK_PERSONAL_ROOM", "GET_PERSONAL_ROOM_BY_ALIAS");
        s.on(Meets::subscribeRoom, "SUBSCRIBE_PERSONAL_MEET_ROOM");
        s.on(Meets::callLog, "USER_CREATE_CALL_LOG", "USER_UPDATE_CALL_LOG", "USER_DELETE_CALL_LOG");
    }

    static String newKey() {
        String key;
        do {
            key = String.valueOf(100000000 + random.nextInt(900000000));
        } while (byKey(key) != null);
        return key;
    }

    static Node byKey(String key) {
        for (Node b : Store.get().objects("board")) {
            if (key != null && key.equals(b.str("meet_session_key")) && !b.flag("is_deleted")) return b;
        }
        return null;
    }

    static Node meetBoard(Call c, Node owner, String topic) {
        Node b = Binders.newBoard(owner, topic, false);
        String key = newKey();
        // the meet's link on the app's web host, as a server gives it (AppSession.getPersonalUrl reads its host)
        b.set("is_meet", true).set("meet_session_key", key).set("meet_topic", topic).set("meet_url", c.client.host + "/meet/" + key);
        return b;
    }

    static Object session(Node b, Node me) {
        Node ub = Binders.userBoard(me, b);
        return Server.obj("board_id", b.id, "meet_key", b.str("meet_session_key"), "id", ub == null ? null : ub.id);
    }

    private static Node onRoster(Node b, Node me, boolean host) {
        Node r = b.find("rosters", "user_id", me.id);
        if (r == null) {
            r = Store.get().add(b, "rosters", "user_id", me.id, "is_host", host, "is_presenter", host, "isonline", true);
        } else {
            r.set("isonline", true);
            Store.get().touch(r);
        }
        return r;
    }

    private static Object start(Call c) {
        Node me = c.me();
        Node b;
        if (c.str("board_id") == null && c.str("meet_key") != null) {
            b = byKey(c.str("meet_key"));
            if (b == null) throw Call.fail(404, "no meet " + c.str("meet_key"));
            Binders.member(b, me);
        } else if (c.str("board_id") != null) {
            b = Binders.board(c.str("board_id"));
            Binders.member(b, me);
            if (b.str("meet_session_key") == null) b.set("is_meet", true).set("meet_session_key", newKey());
        } else {
            String topic = c.str("topic");
            b = meetBoard(c, me, topic == null || topic.isEmpty() ? Props.user(me.id, me, "name") + "'s meet" : topic);
            if (c.str("original_board_id") != null) b.set("meet_original_board_id", c.str("original_board_id"));
        }
        if (b.flag("is_meet_started") && !b.flag("is_meet_ended")) throw Call.fail(409, "meet already started");
        b.set("is_meet_started", true).set("is_meet_ended", false).set("meet_start_time", System.currentTimeMillis())
                .set("auto_recording", c.flag("auto_recording")).set("is_call", c.flag("iscall"));
        onRoster(b, me, true);
        Store.get().touch(b);
        Binders.feed(b, me, FEED_MEET, "meet_time", b.num("meet_start_time"));
        return session(b, me);
    }

    private static Object join(Call c) {
        Node me = c.client.me() != null ? c.me() : guest(c);
        Node b = byKey(c.str("meet_key"));
        if (b == null) throw Call.fail(404, "no meet " + c.str("meet_key"));
        if (!b.flag("is_meet_started") || b.flag("is_meet_ended")) {
            // someone else's personal room that has not started: the caller knocks and waits there (status 10, pending)
            if (!b.flag("is_personal_room") || b.find("members", "user_id", me.id) != null) throw Call.fail(410, "the meet is not running");
            if (b.find("rosters", "user_id", me.id) == null) {
                Store.get().add(b, "rosters", "user_id", me.id, "waiting_room_status", 10, "name", c.str("my_roster_name"));
            }
            return session(b, me);
        }
        if (b.flag("is_locked") && b.find("members", "user_id", me.id) == null) throw Call.fail(423, "the meet is locked");
        Binders.addMember(b, me, Props.MEMBER, 200, me);
        Node r = onRoster(b, me, false);
        if (c.str("my_roster_name") != null) r.set("name", c.str("my_roster_name"));
        return session(b, me);
    }

    /** No one is signed in on the device: a guest joins as a user of its own, named as the request says. */
    private static Node guest(Call c) {
        String name = c.str("my_roster_name");
        Node g = Store.get().create("user").set("first_name", name == null || name.isEmpty() ? "Guest" : name)
                .set("is_guest", true);
        c.client.userId = g.id;
        return g;
    }

    private static Object leave(Call c) {
        Node me = c.me();
        Node b = c.str("meet_key") != null ? byKey(c.str("meet_key")) : Binders.board(c, "board_id");
        if (b == null) throw Call.fail(404, "no meet");
        Node r = b.find("rosters", "user_id", me.id);
        if (r == null) throw Call.fail(403, "not in the meet");
        if ("END_MEET".equals(c.type)) {
            // a call of two ends for both when either side hangs up (the app's BaseCallSession.hangup)
            if (!r.flag("is_host") && !(b.flag("is_call") && b.items("rosters").size() <= 2)) {
                throw Call.fail(403, "host only");
            }
            for (Node each : b.items("rosters")) Store.get().remove(each);
            b.set("is_meet_ended", true).set("is_meet_started", false).set("meet_end_time", System.currentTimeMillis());
            Store.get().touch(b);
        } else {
            Store.get().remove(r);
        }
        return null;
    }

    static Node host(Node b, Node me) {
        Node r = b.find("rosters", "user_id", me.id);
        if (r == null) throw Call.fail(403, "not in the meet");
        return r;
    }

    private static Object roster(Call c) {
        Node me = c.me();
        Node b = Binders.board(c, "board_id");
        Node waiting = b.items.get(c.str("roster_id"));
        // the room's owner, in the meet or not, turns away someone waiting in the personal room
        if ("REMOVE_ROSTER".equals(c.type) && b.id.equals(me.str("personal_room")) && waiting != null
                && "rosters".equals(waiting.kind) && waiting.num("waiting_room_status") == 10) {
            Store.get().remove(waiting);
            return null;
        }
        Node mine = host(b, me);
        if ("RECLAIM_HOST".equals(c.type)) {
            Node owner = b.items.get(String.valueOf(Props.read(me.id, b.id, null, "owner")));
            if (owner == null || !me.id.equals(owner.str("user_id"))) throw Call.fail(403, "owner only");
            for (Node r : b.items("rosters")) r.set("is_host", r == mine);
            Store.get().touch(mine);
            return null;
        }
        if (!mine.flag("is_host")) throw Call.fail(403, "host only");
        Node target = b.items.get(c.str("roster_id"));
        if (target == null || !"rosters".equals(target.kind)) throw Call.fail(404, "no participant");
        switch (c.type) {
            case "SET_HOST":
                mine.set("is_host", false);
                target.set("is_host", true);
                break;
            case "SET_PRESENTER":
                for (Node r : b.items("rosters")) r.set("is_presenter", r == target);
                break;
            default:
                Store.get().remove(target);
                return null;
        }
        Store.get().touch(mine);
        Store.get().touch(target);
        return null;
    }

    private static Object state(Call c) {
        Node me = c.me();
        Node b = Binders.board(c, "board_id");
        Node mine = host(b, me);
        switch (c.type) {
            case "MEET_LOCK":
            case "MEET_UNLOCK":
                if (!mine.flag("is_host")) throw Call.fail(403, "host only");
                b.set("is_locked", "MEET_LOCK".equals(c.type));
                break;
            case "SWITCH_PAGE":
                b.set("shared_page", c.str("page_id"));
                break;
            case "STOP_PAGE_SHARING":
                b.set("shared_page", null);
                break;
            default:
                b.set("video_page", c.str("page_id")).set("video_state", c.params.opt("state"));
        }
        Store.get().touch(b);
        return null;
    }

    private static Object invite(Call c) {
        Node me = c.me();
        Node b = Binders.board(c, "board_id");
        host(b, me);
        for (Node u : Binders.invitees(c)) Binders.addMember(b, u, Props.INVITED, 200, me);
        return null;
    }

    /** Schedules a meet (or changes one): topic, agenda, start/end times, time zone, repeat rule, invitees. */
    private static Object schedule(Call c) {
        Node me = c.me();
        Node b;
        Node old = "UPDATE_MEET".equals(c.type) ? Binders.board(c, "board_id") : null;
        // the times are checked before anything is stored, so a refused request changes nothing
        long start = time(c, "start", "dtstart", old == null ? 0 : old.num("scheduled_start_time"));
        long end = time(c, "end", "due", old == null ? 0 : old.num("scheduled_end_time"));
        if (end != 0 && end < start) {
            throw Call.fail(400, "the meet ends before it starts");
        }
        if (old != null) {
            b = old;
            Node m = Binders.member(b, me);
            if (m.num("access_type") != Props.OWNER_ACCESS) throw Call.fail(403, "owner only");
        } else {
            String topic = c.str("topic");
            if (topic == null || topic.trim().isEmpty()) throw Call.fail(400, "empty topic");
            b = meetBoard(c, me, topic.trim());
        }
        for (Iterator<String> it = c.params.keys(); it.hasNext(); ) {
            String k = it.next();
            switch (k) {
                case "topic":
                    b.set("meet_topic", c.str(k)).set("name", c.str(k));
                    break;
                case "agenda":
                case "description":
                    b.set("meet_agenda", c.str(k));
                    break;
                case "start":
                case "dtstart":
                    b.set("scheduled_start_time", start);
                    break;
                case "end":
                case "due":
                    b.set("scheduled_end_time", end);
                    break;
                case "rrule":
                case "recurrence":
                    b.set("rrule", c.str(k)).set("is_recurring_meet", c.str(k) != null && !c.str(k).isEmpty());
                    break;
                case "timezone":
                    b.set("timezone", c.str(k));
                    break;
                default:
                    break;
            }
        }
        for (Node u : Binders.invitees(c)) Binders.addMember(b, u, Props.INVITED, 200, me);
        Store.get().touch(b);
        return session(b, me);
    }

    /** A time the request sends, or the current one when it sends none or 0 (an edit that keeps the times). */
    private static long time(Call c, String name, String alias, long current) {
        long t = c.params.has(name) ? c.params.optLong(name) : c.params.optLong(alias);
        return t != 0 ? t : current;
    }

    /** My meets that fall between "from" and "to", repeating ones once for each time they happen. */
    private static Object byTime(Call c) {
        Node me = c.me();
        long from = c.params.optLong("from"), to = c.params.optLong("to", Long.MAX_VALUE);
        JSONArray list = new JSONArray();
        for (Node ub : me.items("boards")) {
            Node b = Store.get().object(ub.str("board_id"));
            if (b == null || !b.flag("is_meet") || b.flag("is_deleted") || b.flag("is_personal_room")) continue;
            long start = b.num("scheduled_start_time") != 0 ? b.num("scheduled_start_time") : b.num("meet_start_time");
            long length = Math.max(0, b.num("scheduled_end_time") - b.num("scheduled_start_time"));
            String rule = b.str("rrule");
            // a repeating meet's start too: the app's RecurrenceProvider gives the times after it
            if (start >= from && start <= to) {
                list.put(Server.obj("id", ub.id, "start", start, "end", start + length));
            }
            if (rule != null && !rule.isEmpty()) {
                // a meet scheduled without a time zone repeats in the device's (the core runs there)
                String zone = b.str("timezone") != null ? b.str("timezone") : java.util.TimeZone.getDefault().getID();
                long[] times = c.client.recurrences(zone, start, rule, from, to);
                if (times != null) {
                    for (long t : times) list.put(Server.obj("id", ub.id, "start", t, "end", t + length));
                }
            }
        }
        return Server.obj("meets", list);
    }

    private static Object personalRoom(Call c) {
        Node me;
        switch (c.type) {
            case "GET_PERSONAL_ROOM_BY_ALIAS": {
                for (Node u : Store.get().objects("user")) {
                    if (c.str("user_alias") != null && c.str("user_alias").equals(u.str("alias"))) {
                        Node room = Store.get().object(u.str("personal_room"));
                        if (room != null) return Server.obj("board_id", room.id, "meet_key", room.str("meet_session_key"));
                    }
                }
                throw Call.fail(404, "no room");
            }
            case "CHECK_PERSONAL_ROOM": {
                // the personal room that has the key; any other key (a plain meet's, an unknown one) is not a room
                c.me();
                Node room = byKey(c.str("meet_key"));
                if (room == null || !room.flag("is_personal_room")) throw Call.fail(404, "no personal room " + c.str("meet_key"));
                return Server.obj("board_id", room.id, "meet_key", room.str("meet_session_key"));
            }
            default:
                me = c.me();
                Node room = Store.get().object(me.str("personal_room"));
                if (room == null) {
                    String topic = c.any("topic", "name");
                    room = meetBoard(c, me, topic == null ? Props.user(me.id, me, "name") + "'s room" : topic);
                    room.set("is_personal_room", true);
                    me.set("personal_room", room.id);
                    if (me.str("alias") == null) me.set("alias", me.id.toLowerCase());
                    Store.get().touch(me);
                    Server.get().userEvent(me, Server.obj("name", "USER_PERSONAL_MEET_ROOM_UPDATED"));
                }
                // AppSession.createPersonalRoom reads the room's key as meet_session_key
                Node ub = Binders.userBoard(me, room);
                return Server.obj("board_id", room.id, "meet_key", room.str("meet_session_key"),
                        "meet_session_key", room.str("meet_session_key"), "id", ub == null ? null : ub.id);
        }
    }

    /** The user's PBX call log (items "call_logs" of the user). */
    private static Object callLog(Call c) {
        Node me = c.me();
        if ("USER_CREATE_CALL_LOG".equals(c.type)) {
            Node log = Store.get().add(me, "call_logs", "start_time", System.currentTimeMillis());
            for (Iterator<String> it = c.params.keys(); it.hasNext(); ) {
                String k = it.next();
                log.set(k, c.params.opt(k));
            }
            String peer = c.str("peer_user_id");
            Node u = peer == null ? null : Store.get().object(peer);
            if (u != null) log.set("peer_first_name", u.str("first_name")).set("peer_last_name", u.str("last_name"));
            log.set("call_id", log.id);
            ring(me, log);
            return Server.obj("id", log.id);
        }
        Node log = me.items.get(c.itemId());
        if (log == null || !"call_logs".equals(log.kind)) throw Call.fail(404, "no call log");
        if ("USER_DELETE_CALL_LOG".equals(c.type)) {
            Store.get().remove(log);
            return null;
        }
        for (Iterator<String> it = c.params.keys(); it.hasNext(); ) {
            String k = it.next();
            log.set(k, c.params.opt(k));
        }
        Store.get().touch(log);
        // the other party's log of the same call follows its status
        String[] peer = log.str("peer_log") == null ? null : log.str("peer_log").split("/");
        Node other = peer == null || !c.has("status") ? null : Store.get().item(peer[0], peer[1]);
        if (other != null) {
            other.set("status", c.params.opt("status"));
            Store.get().touch(other);
        }
        return null;
    }

    /**
     * A call to another account's SIP number (peer_sip_address "<sip:number@gateway>", as the app's PBX call
     * sends it) rings that user: their call log gets an incoming phone call (type 20, INITIALIZED) naming the
     * caller, with the meet's session key. Each of the two logs names the other ("peer_log").
     */
    private static void ring(Node me, Node log) {
        String to = log.str("peer_sip_address");
        for (Node u : Store.get().objects("user")) {
            String sip = sipAddress(u);
            if (u == me || sip == null || to == null || !to.contains(sip + ">")) continue;
            String from = sipAddress(me);
            Node in = Store.get().add(u, "call_logs", "type", 20, "status", 100, "session_key", log.str("session_key"),
                    "peer_user_id", me.id, "peer_first_name", me.str("first_name"), "peer_last_name",
                    me.str("last_name"), "peer_sip_address", from == null ? null : "<" + from + ">",
                    "peer_log", me.id + "/" + log.id);
            in.set("call_id", in.id);
            log.set("peer_log", u.id + "/" + in.id);
            return;
        }
    }

    /** "sip:number@gateway" of the user's SIP account (sip_configuration), null without one. */
    private static String sipAddress(Node u) {
        try {
            String conf = u.str("sip_configuration");
            JSONObject o = conf == null ? null : new JSONObject(conf);
            return o == null ? null : "sip:" + o.getString("SipNumber") + "@" + o.getString("SipGtwyAddr");
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    private static Object subscribeRoom(Call c) {
        Node me = c.me();
        Node room = c.str("meet_key") != null ? byKey(c.str("meet_key")) : Store.get().object(me.str("personal_room"));
        if (room == null || !room.flag("is_personal_room")) throw Call.fail(404, "no room");
        Server.get().subscribe(c, room, "rosters", "rosters");
        return session(room, me);
    }
}
