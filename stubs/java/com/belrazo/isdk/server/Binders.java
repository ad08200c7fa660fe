package com.belrazo.isdk.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Part of the stand-in for the native core's server (stubs/README.md): binders (conversations) and what
 * happens in them. A binder is an object with its members, feeds (the chat: one feed per event, type 102 a
 * message with its comment), comments and to-dos; each member has an entry of kind "boards" in their own
 * user object, which the binder list (RETRIEVE_TIMELINE_V1) shows. Member status 0 joined, 10 invited;
 * user type 100 the owner; access type 100 viewer, 200 editor, 300 owner.
 */
final class Binders {
    // the feed types as the app reads them (FeedMessages, ChatPresenter2.getFeedDescription)
    static final int FEED_CREATED = 100;
    static final int FEED_MESSAGE = 102;
    static final int FEED_MESSAGE_DELETED = 104;
    static final int FEED_JOINED = 500;
    static final int FEED_LEFT = 501;
    static final int FEED_INVITED = 502;
    static final int FEED_REMOVED = 505;
    static final int FEED_TODO = 600;
    static final int FEED_TODO_DONE = 608;

    private Binders() {}

    static void register(Server s) {
        s.on(Binders::timeline, "RETRIEVE_TIMELINE_V1");
        s.on(Binders::create, "CREATE_BOARD");
        s.on(Binders::conversation, "CREATE_CONVERSATION", "GET_CONVERSATION");
        s.on(Binders::direct, "GET_BOARD");
        s.on(Binders::similar, "GET_SIMILAR_BOARD");
        s.on(Binders::invite, "BOARD_INVITE");
        s.on(Binders::removeUser, "BOARD_REMOVE_USER");
        s.on(Binders::accept, "ACCEPT_BOARD");
        s.on(Binders::decline, "DECLINE_BOARD");
        s.on(Binders::delete, "DELETE_BOARD");
        s.on(Binders::userBoardFlag, "FAVORITE_BOARD", "UNFAVORITE_BOARD", "UPDATE_NOTIFICATION_LEVEL",
                "USER_CLEAR_USERBOARD_UNREAD_BADGE", "UPDATE_ORG_PUBLIC_BOARD");
        s.on(Binders::byBoardId, "USER_QUERY_USERBOARD_BY_BOARD_ID");
        s.on(Binders::byMeetKey, "USER_QUERY_USERBOARD_BY_MEET_KEY");
        s.on(Binders::update, "UPDATE_BOARD");
        s.on(c -> null, "CONVERSATION_CHECK_USER_ISRESTRICT");
        s.on(Binders::feeds, "RETRIEVE_BOARD_FEEDS_V1");
        s.on(Binders::page, "GET_FEEDS_BY_PAGINATION");
        s.on(Binders::comment, "CREATE_COMMENT", "CREATE_INSTANT_COMMENT", "UPLOAD_COMMENT");
        s.on(Binders::editComment, "UPDATE_COMMENT");
        s.on(Binders::deleteComment, "DELETE_COMMENT");
        s.on(Binders::favoriteFeed, "FEED_SET_FAVORITE", "FEED_REMOVE_FAVORITE");
        s.on(Binders::feedStatus, "FEED_SET_STATUS");
        s.on(Binders::todo, "CREATE_TODO");
        s.on(Binders::editTodo, "UPDATE_TODO", "DELETE_TODO");
        s.on(Binders::copyResource, "BOARD_COPY_RESOURCE");
        s.on(Binders::deleteResource, "BOARD_DELETE_RESOURCE");
        s.on(Binders::roster, "GET_COMMENT_ROSTER");
        s.on(c -> { throw Call.fail(404, "no web app on this server"); }, "BOARD_CREATE_WEBAPP_TOKEN");
        s.on(Binders::removeMention, "USER_REMOVE_MENTIONME");
        s.on(Binders::removeFavorite, "USER_REMOVE_FAVORITES");
        s.on(Binders::memberUpdate, "BOARD_ASSIGN_OWNER", "BOARD_UPDATE_USER");
        s.on(Binders::duplicate, "DUPLICATE_BOARD");
    }

    // ---- helpers

    static Node board(String id) {
        Node b = Store.get().object(id);
        if (b == null || !"board".equals(b.kind) || b.flag("is_deleted")) throw Call.fail(404, "no binder " + id);
        return b;
    }

    /** The binder the request names: the object, else a user's binder entry, else the params. */
    static Node board(Call c, String... params) {
        String id = c.objectId();
        Node o = Store.get().object(id);
        if (o != null && "user".equals(o.kind)) {
            Node ub = o.items.get(c.itemId() != null ? c.itemId() : String.valueOf(c.any("userboard_id")));
            id = ub != null ? ub.str("board_id") : c.any(params);
        } else if (o == null) {
            id = c.any(params);
        }
        return board(id);
    }

    /** My membership; a request on a binder by a non-member is refused with 403. */
    static Node member(Node board, Node user) {
        Node m = board.find("members", "user_id", user.id);
        if (m == null) throw Call.fail(403, "not a member");
        return m;
    }

    static Node userBoard(Node user, Node board) {
        return user.find("boards", "board_id", board.id);
    }

    static Node newBoard(Node owner, String name, boolean conversation) {
        Node b = Store.get().create("board");
        b.set("name", name).set("isconversation", conversation).set("description", "");
        Store.get().add(b, "members", "user_id", owner.id, "access_type", Props.OWNER_ACCESS,
                "status", Props.MEMBER);
        Node ub = Store.get().add(owner, "boards", "board_id", b.id, "status", Props.MEMBER,
                "push_notification_level", 0);
        feed(b, owner, FEED_CREATED);
        read(ub, b);
        return b;
    }

    /** A user named by id or email; an unknown email becomes an invited user who has not signed up. */
    static Node user(String idOrEmail) {
        Node u = Store.get().object(idOrEmail);
        if (u != null && "user".equals(u.kind)) return u;
        if (!Accounts.validEmail(idOrEmail)) throw Call.fail(404, "no user " + idOrEmail);
        u = Accounts.byEmail(idOrEmail);
        if (u == null) {
            u = Store.get().create("user");
            u.set("email", idOrEmail.trim()).set("is_pending", true);
        }
        return u;
    }

    static List<Node> invitees(Call c) {
        List<Node> users = new ArrayList<>();
        for (String key : new String[] {"user_ids", "emails", "email"}) {
            for (String id : c.list(key)) {
                Node u = user(id);
                if (!users.contains(u)) users.add(u);
            }
        }
        for (String teamId : c.list("team_ids")) {
            Node t = Store.get().object(teamId);
            if (t == null) throw Call.fail(404, "no team " + teamId);
            for (Node m : t.items("group_users")) {
                Node u = Store.get().object(m.str("user_id"));
                if (u != null && !users.contains(u)) users.add(u);
            }
        }
        return users;
    }

    /** Adds the user to the binder (joined, or invited) with their own binder entry. */
    static void addMember(Node board, Node user, int status, int access, Node by) {
        Node m = board.find("members", "user_id", user.id);
        if (m != null) return;
        Store.get().add(board, "members", "user_id", user.id, "user_type", 0, "access_type", access, "status", status,
                "invited_by", by.id);
        Store.get().add(user, "boards", "board_id", board.id, "status", status, "accessed_time", 0L,
                "push_notification_level", 0);
        String target = board.find("members", "user_id", user.id).id;
        feed(board, by, status == Props.MEMBER ? FEED_JOINED : FEED_INVITED).set("target", target)
                .set("members", new JSONArray().put(target));
        if (status == Props.INVITED) Links.invite(board, user, by);
    }

    /** Marks the binder read up to its last feed for this user's entry. */
    static void read(Node ub, Node board) {
        Node last = board == null ? null : Props.lastFeed(board);
        ub.set("accessed_time", System.currentTimeMillis()).set("read_sequence", last == null ? 0 : last.num("sequence"));
    }

    static Node feed(Node board, Node actor, int type, Object... props) {
        return feed(null, board, actor, type, props);
    }

    /** A feed under the id an upload reserved (Content.reserved), else under the next one. */
    static Node feed(String id, Node board, Node actor, int type, Object... props) {
        Node m = board.find("members", "user_id", actor.id);
        Object[] all = new Object[props.length + 4];
        all[0] = "feed_type";
        all[1] = type;
        all[2] = "actor";
        all[3] = m == null ? null : m.id;
        System.arraycopy(props, 0, all, 4, props.length);
        return Store.get().addAs(board, id, "feeds", all);
    }

    static boolean exactMembers(Node board, Set<String> userIds) {
        Set<String> ids = new HashSet<>();
        for (Node m : board.items("members")) ids.add(m.str("user_id"));
        return ids.equals(userIds);
    }

    // ---- the binder list and binders

    private static Object timeline(Call c) {
        Node me = c.me();
        boolean exceptMeet = c.flag("except_meet");
        JSONArray list = new JSONArray();
        for (Node ub : me.items("boards")) {
            Node b = Store.get().object(ub.str("board_id"));
            if (b == null || b.flag("is_deleted") || (exceptMeet && b.flag("is_meet"))) continue;
            JSONObject e = ub.entry();
            try {
                e.put("board_id", b.id).put("real_board_id", b.id).put("is_meet", b.flag("is_meet"))
                        .put("last_feed_timestamp", Props.value(me.id, b, "last_feed_timestamp", false))
                        .put("is_org_public_board", b.flag("is_org_public_board"));
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
            list.put(e);
        }
        Server.get().subscribe(c, me, "boards", "boards");
        return Server.obj("boards", list);
    }

    private static Object create(Call c) {
        Node me = c.me();
        Node b = newBoard(me, c.str("name"), false);
        b.set("is_restricted", c.flag("is_restricted"));
        return Server.obj("id", userBoard(me, b).id, "board_id", b.id);
    }

    private static Object conversation(Call c) {
        Node me = c.me();
        if ("GET_CONVERSATION".equals(c.type)) return conversations(c, me);
        List<Node> others = invitees(c);
        Node b = newBoard(me, "", true);
        for (Node u : others) addMember(b, u, Props.MEMBER, 200, me);
        return Server.obj("id", userBoard(me, b).id, "board_id", b.id);
    }

    /**
     * GET_CONVERSATION only looks up: my conversations ({boards: [{id}]}, my binder entries) whose members are
     * exactly me and the people named; someone not known here has none.
     */
    private static Object conversations(Call c, Node me) {
        Set<String> ids = new HashSet<>();
        ids.add(me.id);
        JSONArray list = new JSONArray();
        for (String key : new String[] {"user_ids", "emails", "email"}) {
            for (String id : c.list(key)) {
                Node u = Store.get().object(id);
                if (u == null || !"user".equals(u.kind)) u = Accounts.byEmail(id);
                if (u == null) return Server.obj("boards", list);
                ids.add(u.id);
            }
        }
        for (Node ub : me.items("boards")) {
            Node b = Store.get().object(ub.str("board_id"));
            if (b != null && !b.flag("is_deleted") && b.flag("isconversation") && exactMembers(b, ids)) {
                list.put(Server.obj("id", ub.id));
            }
        }
        return Server.obj("boards", list);
    }

    /** GET_BOARD with an email: my one-to-one conversation with that user. */
    private static Object direct(Call c) {
        Node me = c.me();
        Node o = Store.get().object(c.objectId());
        if (o != null && "board".equals(o.kind)) {
            Node b = board(o.id);
            member(b, me);
            // a long GET_BOARD hears each later change of the binder itself (name, cover, settings)
            Server.get().subscribe(c, b, "object", "board");
            return b.entry();
        }
        Node other = Accounts.byEmail(c.str("id"));
        JSONArray list = new JSONArray();
        // on the user, "id" naming a binder asks for the user's own entry of it (UserCacheImpl: a mention's binder)
        Node asked = Store.get().object(c.str("id"));
        Node entry = asked == null || !"board".equals(asked.kind) ? null : userBoard(me, asked);
        if (entry != null) list.put(Server.obj("id", entry.id));
        if (other != null) {
            Set<String> ids = new HashSet<>();
            ids.add(me.id);
            ids.add(other.id);
            for (Node ub : me.items("boards")) {
                Node b = Store.get().object(ub.str("board_id"));
                if (b != null && !b.flag("is_deleted") && b.flag("isconversation") && exactMembers(b, ids)) {
                    list.put(Server.obj("id", ub.id));
                }
            }
        }
        return Server.obj("boards", list);
    }

    private static Object similar(Call c) {
        Node me = c.me();
        List<Node> users = invitees(c);
        JSONArray list = new JSONArray();
        for (Node ub : me.items("boards")) {
            Node b = Store.get().object(ub.str("board_id"));
            if (b == null || b.flag("is_deleted")) continue;
            boolean all = true;
            for (Node u : users) all &= b.find("members", "user_id", u.id) != null;
            if (all) list.put(Server.obj("id", ub.id));
        }
        return Server.obj("boards", list);
    }

    private static Object invite(Call c) {
        Node me = c.me();
        Node b = board(c, "board_id");
        Node mine = member(b, me);
        if (mine.num("access_type") < 200) throw Call.fail(403, "viewers cannot invite");
        int access = c.has("access_type") ? c.params.optInt("access_type") : 200;
        int status = c.flag("invite_directly") ? Props.MEMBER : Props.INVITED;
        for (Node u : invitees(c)) addMember(b, u, status, access, me);
        return null;
    }

    /** The binder a request names by param, else by its object (when that is a binder). */
    static Node boardOf(Call c) {
        String id = c.any("id", "board_id", "object_id");
        Node o = Store.get().object(c.objectId());
        if (id == null && o != null && "board".equals(o.kind)) id = o.id;
        return board(id);
    }

    private static Object accept(Call c) {
        Node me = c.me();
        Node b = boardOf(c);
        Node m = member(b, me);
        m.set("status", Props.MEMBER);
        Store.get().touch(m);
        useInvitations(b, me);
        Node ub = userBoard(me, b);
        ub.set("status", Props.MEMBER);
        read(ub, b);
        Store.get().touch(ub);
        feed(b, me, FEED_JOINED);
        return Server.obj("id", ub.id);
    }

    /** An answered invitation's token is used up. */
    static void useInvitations(Node target, Node user) {
        for (Node inv : target.items("invitations")) {
            if (user.id.equals(inv.str("user_id"))) Store.get().remove(inv);
        }
    }

    /**
     * A departed member's feeds and messages keep naming the person: their actor, target and members then
     * name the user (Props reads an item id that is an object id as that object).
     */
    static void leave(Node b, Node user) {
        useInvitations(b, user);
        Node m = b.find("members", "user_id", user.id);
        if (m != null) {
            for (Node n : b.items.values()) {
                if (!"feeds".equals(n.kind) && !"comments".equals(n.kind)) continue;
                for (String key : new String[] {"actor", "target"}) {
                    if (m.id.equals(n.str(key))) n.set(key, user.id);
                }
                if (n.props.optJSONArray("members") == null) continue;
                JSONArray ids = new JSONArray();
                for (String id : Props.strings(n.props.opt("members"))) ids.put(m.id.equals(id) ? user.id : id);
                n.set("members", ids);
            }
            Store.get().remove(m);
        }
        Node ub = userBoard(user, b);
        if (ub != null) Store.get().remove(ub);
    }

    /** The owner takes a member ("user_id"), or the people of a team ("team_id"), out of the binder. */
    private static Object removeUser(Call c) {
        Node me = c.me();
        Node b = boardOf(c);
        if (member(b, me).num("access_type") != Props.OWNER_ACCESS) throw Call.fail(403, "owner only");
        List<Node> users = new ArrayList<>();
        Node user = c.str("user_id") == null ? null : Store.get().object(c.str("user_id"));
        if (user != null) users.add(user);
        Node team = c.str("team_id") == null ? null : Store.get().object(c.str("team_id"));
        if (team != null) {
            for (Node gm : team.items("group_users")) {
                Node u = Store.get().object(gm.str("user_id"));
                if (u != null) users.add(u);
            }
        }
        if (users.isEmpty()) throw Call.fail(404, "no such member");
        JSONArray removed = new JSONArray();
        for (Node u : users) {
            Node m = b.find("members", "user_id", u.id);
            if (m != null && !u.equals(me)) removed.put(m.id);
        }
        feed(b, me, FEED_REMOVED, "target", removed.optString(0, null), "members", removed);
        for (Node u : users) {
            if (!u.equals(me)) leave(b, u);
        }
        Store.get().touch(b);
        return null;
    }

    private static Object decline(Call c) {
        Node me = c.me();
        Node b = boardOf(c);
        member(b, me);
        leave(b, me);
        return null;
    }

    /** The owner deletes the binder for everyone; another member leaves it. */
    private static Object delete(Call c) {
        Node me = c.me();
        Node b = boardOf(c);
        Node m = member(b, me);
        if (m.num("access_type") == Props.OWNER_ACCESS) {
            for (Node each : new ArrayList<>(b.items("members"))) {
                Node u = Store.get().object(each.str("user_id"));
                Node ub = u == null ? null : userBoard(u, b);
                if (ub != null) Store.get().remove(ub);
            }
            b.set("is_deleted", true).set("is_org_public_board", false);
            // a deleted binder leaves its org's public list
            publish(b, me);
            // the binder's open screens (a long GET_BOARD) hear that it is gone
            Server.get().changed(b, "object", b.id, "DELETE");
        } else {
            feed(b, me, FEED_LEFT);
            leave(b, me);
        }
        return null;
    }

    /**
     * The owner (or the owner's delegate) manages the members: hands over ownership (BOARD_ASSIGN_OWNER: the
     * old owner stays an editor), sets one's access type or delegate flag (BOARD_UPDATE_USER).
     */
    private static Object memberUpdate(Call c) {
        Node me = c.me();
        Node b = boardOf(c);
        Node mine = member(b, me);
        if (mine.num("access_type") != Props.OWNER_ACCESS && !mine.flag("is_owner_delegate")) {
            throw Call.fail(403, "only the owner manages members");
        }
        Node m = b.find("members", "user_id", c.str("user_id"));
        if (m == null) throw Call.fail(404, "no member " + c.str("user_id"));
        if ("BOARD_ASSIGN_OWNER".equals(c.type)) {
            if (mine.num("access_type") != Props.OWNER_ACCESS) throw Call.fail(403, "only the owner hands over");
            mine.set("access_type", 200);
            m.set("access_type", Props.OWNER_ACCESS).set("is_owner_delegate", false);
            Store.get().touch(mine);
        } else {
            if (c.has("access_type")) m.set("access_type", c.params.optInt("access_type"));
            if (c.has("is_owner_delegate")) m.set("is_owner_delegate", c.flag("is_owner_delegate"));
        }
        Store.get().touch(m);
        Store.get().touch(b);
        return null;
    }

    /** A new binder of the user's under the name, with the copied binder's description (its content is not copied). */
    private static Object duplicate(Call c) {
        Node me = c.me();
        Node b = boardOf(c);
        member(b, me);
        Node copy = newBoard(me, c.str("name"), false);
        copy.set("description", b.str("description"));
        return Server.obj("id", userBoard(me, copy).id, "board_id", copy.id);
    }

    /** Settings of my own entry for a binder: favourite, notification level, read badge, accessed time. */
    private static Object userBoardFlag(Call c) {
        Node me = c.me();
        String id = c.itemId() != null ? c.itemId() : c.str("userboard_id");
        Node ub = me.items.get(id);
        if (ub == null || !"boards".equals(ub.kind)) throw Call.fail(404, "no binder entry " + id);
        switch (c.type) {
            case "FAVORITE_BOARD":
            case "UNFAVORITE_BOARD":
                ub.set("is_favorite", "FAVORITE_BOARD".equals(c.type));
                break;
            case "UPDATE_NOTIFICATION_LEVEL":
                ub.set("push_notification_level", c.params.optInt("push_notification_level"));
                break;
            case "USER_CLEAR_USERBOARD_UNREAD_BADGE":
                read(ub, Store.get().object(ub.str("board_id")));
                break;
            default:
                for (Iterator<String> it = c.params.keys(); it.hasNext(); ) {
                    String k = it.next();
                    ub.set(k, c.params.opt(k));
                }
        }
        Store.get().touch(ub);
        return null;
    }

    private static Object byBoardId(Call c) {
        Node ub = userBoard(c.me(), board(c.str("id")));
        return ub == null ? Server.obj() : Server.obj("id", ub.id);
    }

    private static Object byMeetKey(Call c) {
        Node me = c.me();
        for (Node ub : me.items("boards")) {
            Node b = Store.get().object(ub.str("board_id"));
            if (b != null && c.str("meet_key") != null && c.str("meet_key").equals(b.str("meet_session_key"))) {
                return Server.obj("id", ub.id);
            }
        }
        throw Call.fail(404, "no meet " + c.str("meet_key"));
    }

    private static Object update(Call c) {
        Node me = c.me();
        Node b = board(c, "board_id");
        member(b, me);
        for (Iterator<String> it = c.params.keys(); it.hasNext(); ) {
            String k = it.next();
            if ("notification_level".equals(k)) {
                // the notification level is the user's own setting of the binder
                Node ub = userBoard(me, b);
                if (ub != null) {
                    ub.set("push_notification_level", c.params.optInt(k));
                    Store.get().touch(ub);
                }
                continue;
            }
            b.set(k, c.params.opt(k));
        }
        publish(b, me);
        Store.get().touch(b);
        return null;
    }

    /** A binder marked public in its owner's org is listed among the org's public binders. */
    static void publish(Node b, Node me) {
        Node org = Store.get().object(me.str("org_id"));
        if (org == null) return;
        Node entry = org.find("org_public_boards", "board_id", b.id);
        if (b.flag("is_org_public_board") && entry == null) {
            entry = Store.get().add(org, "org_public_boards", "board_id", b.id);
            entry.set("group_board_sequence", entry.num("sequence"));
        } else if (!b.flag("is_org_public_board") && entry != null) {
            Store.get().remove(entry);
        }
    }

    // ---- the chat

    private static Object feeds(Call c) {
        Node b = board(c, "board_id");
        member(b, c.me());
        Server.get().subscribe(c, b, "feeds", "feeds");
        return Server.ids(b.items("feeds"));
    }

    /**
     * Feeds around a start feed (by sequence): prev_count before it, next_count after it. A page asked one way only
     * (older or newer than the start feed, which the app already shows) leaves the start feed out.
     */
    private static Object page(Call c) {
        Node b = board(c, "board_id");
        member(b, c.me());
        List<Node> all = b.items("feeds");
        int at = all.size();
        String start = c.str("start_feed");
        if (start != null) {
            for (int i = 0; i < all.size(); i++) if (all.get(i).id.equals(start)) at = i;
        }
        int prev = c.has("prev_count") ? c.params.optInt("prev_count") : 0;
        int next = c.has("next_count") ? c.params.optInt("next_count") : 0;
        int from = Math.max(0, at - prev);
        int to = Math.min(all.size(), start == null ? all.size() : at + 1 + next);
        if (start != null && !c.has("next_count")) to = at;
        if (start != null && !c.has("prev_count")) from = Math.min(to, at + 1);
        JSONArray list = new JSONArray();
        for (Node f : all.subList(from, to)) list.put(f.entry().toString());
        return Server.obj("feeds", list);
    }

    private static Object comment(Call c) {
        Node me = c.me();
        Node b = board(c, "board_id", "to_board_id");
        Node m = member(b, me);
        if (m.num("status") != Props.MEMBER) throw Call.fail(403, "not joined");
        String text = c.str("text");
        boolean media = "UPLOAD_COMMENT".equals(c.type);
        if ((text == null || text.trim().isEmpty()) && c.str("rich_text") == null && !media) {
            throw Call.fail(400, "empty message");
        }
        Node comment = Store.get().add(b, "comments", "text", text, "rich_text", c.str("rich_text"), "actor", m.id,
                "custom_info", c.str("custom_info"), "has_media", media, "media_path", c.str("path"),
                "media_duration", c.params.optLong("duration"));
        for (String ref : new String[] {"original_comment", "original_file", "original_signature",
                "original_session", "original_transaction"}) {
            if (c.has(ref)) comment.set(ref, c.str(ref));
        }
        // a voice message (UPLOAD_COMMENT) fills the feed reserved for it (upload_id)
        Node f = feed(Content.reserved(c, b, "upload_id"), b, me, FEED_MESSAGE, "comment", comment.id);
        comment.set("feed", f.id);
        // a comment on a to-do (the flow screens send its id) is part of that to-do's activity
        if (c.has("todo_id")) f.set("todo", c.str("todo_id"));
        for (String userId : c.list("mentioned_user_ids")) {
            Node u = Store.get().object(userId);
            if (u != null && b.find("members", "user_id", u.id) != null) {
                Store.get().add(u, "mentionmes", "board_id", b.id, "feed", f.id, "mention_board_id", b.id);
            }
        }
        // the sender has read the binder up to the new message
        Node ub = userBoard(me, b);
        if (ub != null) read(ub, b);
        return Server.obj("id", f.id, "feed_id", f.id, "comment_id", comment.id);
    }

    static Node ownComment(Call c, Node b, Node me) {
        Node comment = b.items.get(c.any("comment_id"));
        if (comment == null || !"comments".equals(comment.kind)) throw Call.fail(404, "no comment");
        if (!member(b, me).id.equals(comment.str("actor"))) throw Call.fail(403, "not your message");
        return comment;
    }

    private static void touchFeedOf(Node b, Node comment) {
        Node f = b.items.get(comment.str("feed"));
        if (f != null) Store.get().touch(f);
    }

    private static Object editComment(Call c) {
        Node me = c.me();
        Node b = board(c, "board_id");
        Node comment = ownComment(c, b, me);
        // the edit replaces the message: a new text sent without rich_text has none
        if (c.has("text") || c.has("rich_text")) comment.set("text", c.str("text")).set("rich_text", c.str("rich_text"));
        if (c.has("custom_info")) comment.set("custom_info", c.str("custom_info"));
        comment.set("is_modified", true);
        Store.get().touch(comment);
        touchFeedOf(b, comment);
        return null;
    }

    private static Object deleteComment(Call c) {
        Node me = c.me();
        Node b = board(c, "board_id");
        Node comment = ownComment(c, b, me);
        comment.set("is_deleted", true).set("text", "").set("rich_text", null);
        Store.get().touch(comment);
        // the message leaves the chat and "deleted a message" takes its place
        Node f = b.items.get(comment.str("feed"));
        if (f != null) {
            Store.get().remove(f);
            // and so do its bookmarks and mentions
            for (Node m : b.items("members")) {
                Node u = Store.get().object(m.str("user_id"));
                for (String kind : new String[] {"favorites", "mentionmes"}) {
                    for (Node n : u == null ? new ArrayList<Node>() : u.items(kind)) {
                        if (b.id.equals(n.str("board_id")) && f.id.equals(n.str("feed"))) Store.get().remove(n);
                    }
                }
            }
        }
        comment.set("feed", feed(b, me, FEED_MESSAGE_DELETED, "comment", comment.id).id);
        return null;
    }

    static Node feedOf(Call c, Node b) {
        Node f = b.items.get(c.itemId() != null ? c.itemId() : c.any("feed_id"));
        if (f == null || !"feeds".equals(f.kind)) throw Call.fail(404, "no feed");
        return f;
    }

    private static Object favoriteFeed(Call c) {
        Node me = c.me();
        // the bookmarks list addresses a bookmark's binder by the bookmark's own id
        Node mark = me.items.get(c.str("board_id"));
        Node b = mark != null && "favorites".equals(mark.kind) ? board(mark.str("board_id")) : board(c, "board_id");
        member(b, me);
        Node f = feedOf(c, b);
        Node fav = null;
        for (Node n : me.items("favorites")) {
            if (b.id.equals(n.str("board_id")) && f.id.equals(n.str("feed"))) fav = n;
        }
        if ("FEED_SET_FAVORITE".equals(c.type) && fav == null) {
            Store.get().add(me, "favorites", "board_id", b.id, "feed", f.id);
        } else if ("FEED_REMOVE_FAVORITE".equals(c.type) && fav != null) {
            Store.get().remove(fav);
        }
        return null;
    }

    private static Object feedStatus(Call c) {
        Node b = board(c, "board_id");
        member(b, c.me());
        Node f = feedOf(c, b);
        f.set("status", c.params.opt("status"));
        Store.get().touch(f);
        return null;
    }

    private static Object todo(Call c) {
        Node me = c.me();
        Node b = board(c, "board_id");
        Node m = member(b, me);
        String name = c.str("name");
        if (name == null || name.trim().isEmpty()) throw Call.fail(400, "empty to-do");
        Node t = Store.get().add(b, "todos", "name", name.trim(), "note", c.str("note"), "creator", m.id,
                "is_completed", false);
        List<String> mentioned = c.list("mentioned_user_ids");
        if (!mentioned.isEmpty()) {
            Node am = b.find("members", "user_id", mentioned.get(0));
            if (am != null) t.set("assignee", am.id);
        }
        feed(b, me, FEED_TODO, "todo", t.id);
        return Server.obj("todo_id", t.id, "id", t.id);
    }

    private static Object editTodo(Call c) {
        Node me = c.me();
        Node b = board(c, "board_id");
        Node m = member(b, me);
        Node t = c.item(b, "todo_id");
        if (!"todos".equals(t.kind)) throw Call.fail(404, "no to-do");
        if ("DELETE_TODO".equals(c.type)) {
            if (!m.id.equals(t.str("creator")) && m.num("access_type") != Props.OWNER_ACCESS) throw Call.fail(403, "not yours");
            Store.get().remove(t);
            return null;
        }
        boolean wasDone = t.flag("is_completed");
        for (Iterator<String> it = c.params.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!"creator".equals(k)) t.set(k, c.params.opt(k));
        }
        if (c.has("references")) {
            for (String id : c.list("references")) {
                if (b.items.get(id) == null) throw Call.fail(404, "no file or page " + id);
            }
            t.set("todo_references", c.params.opt("references"));
        }
        if (c.has("assignee_user_id")) {
            // an empty assignee unassigns the to-do
            Node am = b.find("members", "user_id", c.str("assignee_user_id"));
            if (am == null && !"".equals(c.str("assignee_user_id"))) throw Call.fail(404, "not a member");
            t.set("assignee", am == null ? null : am.id);
        }
        Store.get().touch(t);
        if (!wasDone && t.flag("is_completed")) feed(b, me, FEED_TODO_DONE, "todo", t.id);
        return null;
    }

    /** Copies the file or message of a feed into another binder (a folder there, if given). */
    private static Object copyResource(Call c) {
        Node me = c.me();
        Node from = board(c, "board_id");
        member(from, me);
        Node f = feedOf(c, from);
        Node to = board(c.str("to_board_id"));
        Node m = member(to, me);
        if (m.num("access_type") < 200) throw Call.fail(403, "viewers cannot add");
        Node file = from.items.get(String.valueOf(f.str("file")));
        Node comment = from.items.get(String.valueOf(f.str("comment")));
        if (file != null) {
            Node copy = Store.get().add(to, "files");
            for (Iterator<String> it = file.props.keys(); it.hasNext(); ) {
                String k = it.next();
                if (!"sequence".equals(k)) copy.set(k, file.props.opt(k));
            }
            copy.set("folder", c.str("to_folder_id"));
            feed(to, me, Content.FEED_FILE, "file", copy.id);
            return Server.obj("id", copy.id);
        }
        if (comment == null) throw Call.fail(400, "nothing to copy");
        Node copy = Store.get().add(to, "comments", "text", comment.str("text"), "rich_text", comment.str("rich_text"),
                "actor", m.id);
        Node nf = feed(to, me, FEED_MESSAGE, "comment", copy.id);
        copy.set("feed", nf.id);
        return Server.obj("id", nf.id);
    }

    private static Object deleteResource(Call c) {
        Node me = c.me();
        Node b = board(c, "board_id");
        Node m = member(b, me);
        Node f = feedOf(c, b);
        if (!m.id.equals(f.str("actor")) && m.num("access_type") != Props.OWNER_ACCESS) throw Call.fail(403, "not yours");
        Node file = b.items.get(String.valueOf(f.str("file")));
        if (file != null) Content.removeTree(b, file);
        f.set("is_deleted", true);
        Store.get().touch(f);
        return null;
    }

    /** The members a comment can mention. */
    /** The meet participant (roster) who wrote a comment of the meet's chat. */
    private static Object roster(Call c) {
        Node b = board(c, "board_id");
        member(b, c.me());
        Node comment = b.items.get(c.str("comment_id"));
        Node author = comment == null ? null : b.items.get(comment.str("actor"));
        Node r = author == null ? null : b.find("rosters", "user_id", author.str("user_id"));
        if (r == null) throw Call.fail(404, "no roster");
        return Server.obj("roster_id", r.id);
    }

    private static Object removeMention(Call c) {
        Node me = c.me();
        String boardId = c.str("mention_board_id");
        for (Node n : me.items("mentionmes")) {
            if (boardId == null || boardId.equals(n.str("board_id"))) Store.get().remove(n);
        }
        return null;
    }

    private static Object removeFavorite(Call c) {
        Node me = c.me();
        if (c.flag("favorites_remove_all")) {
            for (Node fav : me.items("favorites")) Store.get().remove(fav);
            return null;
        }
        Node fav = me.items.get(c.itemId() != null ? c.itemId() : c.any("id", "favorite_id"));
        if (fav == null) throw Call.fail(404, "no favourite");
        Store.get().remove(fav);
        return null;
    }
}
