package com.belrazo.isdk.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the native core (stubs/README.md): property reads by (object id, item id,
 * name). A stored property answers first, then one worked out from the store (counts, "is it me", my
 * member or binder entry), then the same name on the thing the item points at: a mention or bookmark
 * to its feed, a user's binder entry ("board_id") to the binder, a member or contact ("user_id") to the
 * user.
 */
final class Props {
    static final int MEMBER = 0;
    static final int INVITED = 10;
    // a team's or org's owner (its group user's type); a binder's owner is its member of access type 300 (the app
    // reads a binder member's user_type 100 as a bot)
    static final int OWNER_TYPE = 100;
    static final int OWNER_ACCESS = 300;

    private Props() {}

    static Object read(String me, String objectId, String itemId, String name) {
        Store s = Store.get();
        Node obj = s.object(objectId);
        if (obj == null && me != null && s.object(me) != null) {
            // a bookmark or a mention is addressed by its id among the reader's items; its items are its binder's
            Node mark = s.object(me).items.get(objectId);
            if (mark == null) return null;
            if (itemId == null || itemId.isEmpty()) return value(me, mark, name, true);
            Node item = s.item(mark.str("board_id"), itemId);
            return item == null ? null : value(me, item, name, true);
        }
        if (obj == null) return null;
        Node n = itemId == null || itemId.isEmpty() ? obj : obj.items.get(itemId);
        if (n == null && itemId.contains("/")) {
            // "<mention id>/<item id>": an item of a mention's binder read through the reader (see mention())
            Node mark = obj.items.get(itemId.substring(0, itemId.indexOf('/')));
            String ref = itemId.substring(itemId.indexOf('/') + 1);
            if (mark != null) n = s.item(mark.str("board_id"), ref);
            if (mark != null && n == null) n = s.object(ref); // a departed member's feed names the user
        }
        if (n == null) n = s.object(itemId);
        return n == null ? null : value(me, n, name, true);
    }

    static Object value(String me, Node n, String name, boolean follow) {
        if (Store.SECRET.contains(name)) return null;
        Object v = computed(me, n, name);
        if (v != null) return v;
        v = n.props.opt(name);
        if (v != null && v != JSONObject.NULL) return v;
        if (follow) {
            // a mention or a bookmark of a feed reads through to that feed
            Node feed = Store.get().item(n.str("board_id"), n.str("feed"));
            if (feed != null && feed != n) {
                v = value(me, feed, name, false);
                if (v != null) return v;
            }
            for (String link : new String[] {"board_id", "user_id"}) {
                Node target = Store.get().object(n.str(link));
                if (target != null && target != n) {
                    v = value(me, target, name, false);
                    if (v != null) return v;
                }
            }
        }
        return null;
    }

    private static Object computed(String me, Node n, String name) {
        if ("id".equals(name)) return n.id;
        switch (n.kind) {
            case "user":
                return user(me, n, name);
            case "board":
                return board(me, n, name);
            case "boards":
                return userBoard(n, name);
            case "team":
                if ("members_count".equals(name)) return n.items("group_users").size();
                if ("is_owner".equals(name)) {
                    Node m = n.find("group_users", "user_id", me);
                    return m != null && m.num("user_type") == OWNER_TYPE;
                }
                return null;
            case "rosters":
                // a participant of the running meet (it leaves the store when they leave): joined (2)
                if ("is_myself".equals(name)) return me != null && me.equals(n.str("user_id"));
                if ("invite_response".equals(name)) return 2;
                return null;
            case "group_users":
                if ("team_id".equals(name)) return n.parent.id;
                if ("team_name".equals(name)) return n.parent.str("name");
                // an org's member or invitee, read as a user of the org (UserInfo.getOrgId/getOrgName)
                if ("group_id".equals(name) && "org".equals(n.parent.kind)) return n.parent.id;
                if ("group_name".equals(name) && "org".equals(n.parent.kind)) return n.parent.str("name");
                if ("is_owner".equals(name)) return n.num("user_type") == OWNER_TYPE;
                if ("is_myself".equals(name)) return me != null && me.equals(n.str("user_id"));
                return null;
            case "todos":
                if ("binder_id".equals(name) || "board_id".equals(name)) return n.parent.id;
                // a to-do is its own flow: its thread's base object is the to-do (type 40)
                if ("base_object".equals(name)) return n.id;
                if ("base_object_type".equals(name)) return 40;
                return null;
            case "transactions":
                if ("binder_id".equals(name) || "board_id".equals(name)) return n.parent.id;
                // a transaction is its own flow: its thread's base object is the transaction (type 80)
                if ("base_object".equals(name)) return n.id;
                if ("base_object_type".equals(name)) return 80;
                return null;
            case "feeds":
                return feed(me, n, name);
            case "members":
                if ("is_myself".equals(name)) return me != null && me.equals(n.str("user_id"));
                return null;
            case "mentionmes":
                if (FEED_REFS.contains(name)) return mention(n, name);
                // fall through
            case "favorites": {
                // a bookmark or mention names the reader's own entry of its binder, and its feed (whose
                // sequence the app opens the binder at)
                if ("last_feed".equals(name)) return n.str("feed");
                Node marked = Store.get().item(n.str("board_id"), n.str("feed"));
                if ("sequence".equals(name)) return marked == null ? null : marked.num("sequence");
                if (!"user_board".equals(name)) return null;
                Node b = Store.get().object(n.str("board_id"));
                Node ub = b == null ? null : Binders.userBoard(n.parent, b);
                return ub == null ? null : ub.id;
            }
            case "org_public_boards": {
                // the reader's standing in an org public binder: its owner, or a member (following it)
                Node b = Store.get().object(n.str("board_id"));
                Node m = b == null ? null : b.find("members", "user_id", me);
                if ("is_board_owner".equals(name)) return m != null && m.num("access_type") == OWNER_ACCESS;
                if ("is_follow".equals(name)) return m != null && m.num("status") == MEMBER;
                if ("has_subscribe".equals(name)) {
                    JSONArray off = n.props.optJSONArray("unsubscribed");
                    return !(off != null && off.toString().contains("\"" + me + "\""));
                }
                return null;
            }
            case "files":
                if ("first_page".equals(name)) {
                    Node page = n.parent.find("pages", "file", n.id);
                    return page == null ? null : page.id;
                }
                return null;
            default:
                return null;
        }
    }

    /** The feed properties that name an item of the feed's binder. */
    private static final List<String> FEED_REFS = java.util.Arrays.asList("comment", "actor", "target", "file",
            "page", "todo", "signature", "session", "transaction");

    /**
     * The app reads a mention as an item of the user (MentionManager), and the items the mention's feed
     * names (its comment, actor ...) under the user too: they are answered as "<mention id>/<item id>",
     * which read() finds in the mention's binder (item ids are counted per object, so a bare binder item
     * id could name another item of the user).
     */
    private static Object mention(Node mark, String name) {
        Node feed = Store.get().item(mark.str("board_id"), mark.str("feed"));
        String ref = feed == null ? null : feed.str(name);
        return ref == null || ref.isEmpty() ? null : mark.id + "/" + ref;
    }

    static Object user(String me, Node u, String name) {
        switch (name) {
            case "user_id":
                return u.id;
            case "is_myself":
                return u.id.equals(me);
            case "name":
                String first = u.str("first_name"), last = u.str("last_name");
                return ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim();
            case "group_id":
                return u.str("org_id");
            case "org_type": {
                Node org = Store.get().object(u.str("org_id"));
                return org == null ? Accounts.SINGLE : org.str("plan_code");
            }
            case "current_user_token":
                return u.id.equals(me) ? u.str("token") : null;
            case "teams": {
                JSONArray ids = new JSONArray();
                for (Node t : Store.get().objects("team")) {
                    if (t.find("group_users", "user_id", u.id) != null) ids.put(t.id);
                }
                return ids;
            }
            default:
                return null;
        }
    }

    /** Members that joined (not only invited). */
    static List<Node> members(Node board) {
        List<Node> list = new ArrayList<>();
        for (Node m : board.items("members")) {
            if (m.num("status") == MEMBER) list.add(m);
        }
        return list;
    }

    static Node lastFeed(Node board) {
        List<Node> feeds = board.items("feeds");
        return feeds.isEmpty() ? null : feeds.get(feeds.size() - 1);
    }

    private static Object board(String me, Node b, String name) {
        switch (name) {
            case "members_count":
            case "total_members":
                return members(b).size();
            case "myself_roster": {
                // the reader's own participant of the running meet
                Node r = b.find("rosters", "user_id", me);
                return r == null ? null : r.id;
            }
            case "is_host":
            case "is_presenter": {
                Node r = b.find("rosters", "user_id", me);
                return r != null && r.flag(name);
            }
            case "host_roster":
            case "presenter_roster": {
                for (Node r : b.items("rosters")) {
                    if (r.flag("is_" + name.substring(0, name.indexOf('_')))) return r.id;
                }
                return null;
            }
            case "self_member":
            case "self_board_user": {
                Node m = b.find("members", "user_id", me);
                return m == null ? null : m.id;
            }
            case "access_type": {
                // the reader's own access to the binder
                Node m = b.find("members", "user_id", me);
                return m == null ? null : m.num("access_type");
            }
            case "user_board": {
                Node u = Store.get().object(me);
                Node ub = u == null ? null : u.find("boards", "board_id", b.id);
                return ub == null ? null : ub.id;
            }
            case "owner": {
                for (Node m : b.items("members")) {
                    if (m.num("access_type") == OWNER_ACCESS) return m.id;
                }
                return null;
            }
            case "last_feed": {
                Node f = lastFeed(b);
                return f == null ? null : f.id;
            }
            case "last_feed_timestamp": {
                Node f = lastFeed(b);
                return f == null ? b.num("created_time") : f.num("created_time");
            }
            case "total_size": {
                long size = 0;
                for (Node f : b.items("files")) size += f.num("size");
                return size;
            }
            case "total_todos":
                return b.items("todos").size();
            case "total_open_todos": {
                int open = 0;
                for (Node t : b.items("todos")) if (!t.flag("is_completed")) open++;
                return open;
            }
            case "assign_to_me_todo":
            case "created_by_me_todo": {
                Node m = b.find("members", "user_id", me);
                JSONArray ids = new JSONArray();
                String key = name.startsWith("assign") ? "assignee" : "creator";
                // open and completed ones: the lists show each one's state (flow.todo.TodoViewHolder's check box)
                for (Node t : b.items("todos")) {
                    if (m != null && m.id.equals(t.str(key))) ids.put(t.id);
                }
                return ids;
            }
            case "assign_to_me_todo_count":
                return ((JSONArray) board(me, b, "assign_to_me_todo")).length();
            default:
                return null;
        }
    }

    private static Object feed(String me, Node f, String name) {
        switch (name) {
            case "board_name":
                return f.parent.str("name");
            case "user_board":
                return board(me, f.parent, name);
            case "is_favorite": {
                Node u = Store.get().object(me);
                if (u == null) return false;
                for (Node fav : u.items("favorites")) {
                    if (f.parent.id.equals(fav.str("board_id")) && f.id.equals(fav.str("feed"))) return true;
                }
                return false;
            }
            default:
                return null;
        }
    }

    /** A user's entry for one binder (kind "boards" in the user object). */
    private static Object userBoard(Node ub, String name) {
        Node b = Store.get().object(ub.str("board_id"));
        if (b == null) return null;
        switch (name) {
            case "inner_board_id":
            case "real_board_id":
                return b.id;
            case "category": {
                // a binder in none of the user's categories (never put in one, or its category deleted) is in
                // the built-in default one (category_type 0)
                Node none = ub.parent.find("categories", "category_type", "0");
                return ub.str("category") != null || none == null ? ub.str("category") : none.id;
            }
            case "is_owner": {
                Node m = b.find("members", "user_id", ub.parent.id);
                return m != null && m.num("access_type") == OWNER_ACCESS;
            }
            case "access_type": {
                Node m = b.find("members", "user_id", ub.parent.id);
                return m == null ? null : m.num("access_type");
            }
            case "feed_unread_count": {
                Node m = b.find("members", "user_id", ub.parent.id);
                long seen = ub.num("read_sequence");
                int unread = 0;
                for (Node f : b.items("feeds")) {
                    if (f.num("sequence") > seen && (m == null || !m.id.equals(f.str("actor")))) unread++;
                }
                return unread;
            }
            default:
                return null;
        }
    }

    static List<String> strings(Object v) {
        List<String> list = new ArrayList<>();
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            for (int i = 0; i < a.length(); i++) list.add(a.optString(i));
        } else if (v != null) {
            list.add(String.valueOf(v));
        }
        return list;
    }
}
