package com.belrazo.isdk.server;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Part of the stand-in for the native core's server (stubs/README.md): people. Contacts (items "contacts"
 * of the user, pointing at a user), teams (objects with items "group_users"; type 10), the plan's limits
 * (every account is on the free plan: nothing is sold here), and search over what is stored.
 */
final class People {
    /** The free plan's limits that GET_USER_CAP reports and the server keeps. */
    static final Object[] FREE_PLAN = {"board_history_max", 0, "allow_meet_voip", true, "allow_meet_telephony", false,
            "team_members_max", 20, "user_boards_max", 0, "board_users_max", 50, "board_pages_max", 500,
            "session_users_max", 10, "user_cloud_max", 1L << 30, "monthly_upload_max", 1L << 30,
            "monthly_upload_current", 0, "monthly_upload_time_left", 0, "client_max_body_size", 100L << 20,
            "meet_duration_max", 40 * 60, "allow_meet_recording", false, "user_agent_max", 0,
            "require_domain_suffix", false, "group_boards_max", 0};
    static final int TEAM = 10;

    private People() {}

    static void register(Server s) {
        s.on(People::addContact, "ADD_CONTACT");
        s.on(People::deleteContact, "DELETE_CONTACT");
        s.on(People::lookup, "LOOKUP_EMAIL_REGISTER_STATUS");
        s.on(People::shared, "RETRIEVE_SHARED_BOARDS");
        s.on(People::createTeam, "CREATE_TEAM");
        s.on(People::updateTeam, "UPDATE_TEAM");
        s.on(People::deleteTeam, "DELETE_TEAM", "LEAVE_TEAM");
        s.on(People::addTeamMembers, "GROUP_ADD_MEMBER");
        s.on(People::removeTeamMember, "GROUP_REMOVE_MEMBER");
        s.on(People::teamOwner, "GROUP_ASSIGN_OWNER");
        s.on(People::subscribeTeam, "SUBSCRIBE_GROUP");
        s.on(People::caps, "GET_USER_CAP", "GET_MEET_OWNER_USER_CAP");
        s.on(c -> Server.obj("has_branding", false, "has_sip", false, "hide_belrazo_logo", false, "has_partner", false),
                "GET_ORG_GROUP_CAP", "GET_ORG_HAS_PARTNER");
        s.on(People::searchBoards, "SEARCH_BOARD");
        s.on(People::searchContent, "SEARCH_BOARD_CONTENT");
        s.on(People::searchOrg, "SEARCH_ORG_MEMBER");
        s.on(c -> Server.obj("org_units", new JSONArray()), "SEARCH_ORG_UNIT");
        s.on(People::publicUrl, "GET_PAGES_FILES_FOLDERS_PUBLIC_URL", "EMAIL_PAGES_FILES_FOLDERS_PUBLIC_URL");
        s.on(People::byToken, "READ_BOARD_BY_ACCESS_TOKEN");
        s.on(People::meetStatus, "SUBSCRIBE_MEET_JOIN_STATUS");
    }

    /** The free plan's limits with what the user has used of them. */
    private static Object caps(Call c) {
        Node me = c.me();
        org.json.JSONObject cap = Server.obj(FREE_PLAN);
        try {
            cap.put("monthly_upload_current", me.num("monthly_upload_current"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return Server.obj("user_cap", cap);
    }

    private static Object addContact(Call c) {
        Node me = c.me();
        Node user;
        if (c.str("contact_user_id") != null) {
            user = Store.get().object(c.str("contact_user_id"));
            if (user == null || !"user".equals(user.kind)) throw Call.fail(404, "no user");
        } else {
            String email = c.str("email");
            if (!Accounts.validEmail(email)) throw Call.fail(400, "invalid email address");
            user = Binders.user(email);
            if (user.flag("is_pending")) {
                user.set("first_name", c.str("first_name")).set("last_name", c.str("last_name"));
            }
        }
        if (user == me) throw Call.fail(400, "cannot add yourself");
        Node contact = me.find("contacts", "user_id", user.id);
        if (contact == null) contact = Store.get().add(me, "contacts", "user_id", user.id);
        return Server.obj("item_id", contact.id, "id", contact.id);
    }

    private static Object deleteContact(Call c) {
        Node me = c.me();
        Node contact = me.items.get(c.any("contact_id"));
        if (contact == null || !"contacts".equals(contact.kind)) throw Call.fail(404, "no contact");
        Store.get().remove(contact);
        return null;
    }

    /** 0 unknown, 10 invited but not signed up, 20 signed up. */
    private static Object lookup(Call c) {
        Node u = Accounts.byEmail(c.str("email"));
        int status = u == null ? 0 : u.flag("is_pending") ? 10 : 20;
        return Server.obj("register_status", status, "user_id", u == null ? null : u.id);
    }

    private static Object shared(Call c) {
        Node me = c.me();
        String other = c.str("user_id");
        JSONArray list = new JSONArray();
        for (Node ub : me.items("boards")) {
            Node b = Store.get().object(ub.str("board_id"));
            if (b != null && !b.flag("is_deleted") && b.find("members", "user_id", other) != null) {
                list.put(Server.obj("id", ub.id));
            }
        }
        return Server.obj("boards", list);
    }

    // ---- teams

    static Node team(Call c, String... params) {
        String id = c.objectId() != null ? c.objectId() : c.any(params);
        Node t = Store.get().object(id);
        if (t == null || !"team".equals(t.kind)) throw Call.fail(404, "no team " + id);
        return t;
    }

    static Node teamMember(Node team, Node user) {
        Node m = team.find("group_users", "user_id", user.id);
        if (m == null) throw Call.fail(403, "not in the team");
        return m;
    }

    static void ownerOnly(Node team, Node user) {
        if (teamMember(team, user).num("user_type") != Props.OWNER_TYPE) throw Call.fail(403, "owner only");
    }

    private static void joined(Node team, Node user, String op) {
        Server.get().changed(user, "groups", team.id, op);
    }

    /** A team's change (its name, its members and so their count, its owner) shows in each member's team list. */
    private static void changedForMembers(Node team) {
        for (Node m : team.items("group_users")) {
            Node u = Store.get().object(m.str("user_id"));
            if (u != null) joined(team, u, "UPDATE");
        }
    }

    private static Object createTeam(Call c) {
        Node me = c.me();
        String name = c.str("name");
        if (name == null || name.trim().isEmpty()) throw Call.fail(400, "empty name");
        Node t = Store.get().create("team");
        t.set("name", name.trim()).set("type", TEAM);
        Store.get().add(t, "group_users", "user_id", me.id, "user_type", Props.OWNER_TYPE, "status", Props.MEMBER);
        joined(t, me, "ADD");
        return Server.obj("team_id", t.id, "id", t.id);
    }

    private static Object updateTeam(Call c) {
        Node t = team(c, "team_id");
        ownerOnly(t, c.me());
        String name = c.str("name");
        if (name == null || name.trim().isEmpty()) throw Call.fail(400, "empty name");
        t.set("name", name.trim());
        Store.get().touch(t);
        changedForMembers(t);
        return null;
    }

    private static Object deleteTeam(Call c) {
        Node me = c.me();
        Node t = team(c, "object_id");
        Node mine = teamMember(t, me);
        if ("LEAVE_TEAM".equals(c.type)) {
            Store.get().remove(mine);
            joined(t, me, "DELETE");
            return null;
        }
        ownerOnly(t, me);
        List<Node> users = new ArrayList<>();
        for (Node m : t.items("group_users")) users.add(Store.get().object(m.str("user_id")));
        Store.get().remove(t);
        for (Node u : users) if (u != null) joined(t, u, "DELETE");
        return null;
    }

    private static Object addTeamMembers(Call c) {
        Node me = c.me();
        Node org = Store.get().object(c.objectId());
        if (org != null && "org".equals(org.kind)) {
            // an invitation to the org; the user answers it with GROUP_ACCEPT or GROUP_DECLINE
            teamMember(org, me);
            for (Node u : Binders.invitees(c)) {
                if (org.find("group_users", "user_id", u.id) == null) {
                    Store.get().add(org, "group_users", "user_id", u.id, "user_type", 0, "status", Props.INVITED);
                    u.set("pending_org", org.id).set("pending_org_name", org.str("name"));
                    Links.invite(org, u, me);
                    Store.get().touch(u);
                    for (Client each : Server.get().clients()) {
                        if (u.id.equals(each.userId)) Server.get().pushState(each, "SUBSCRIBE_GROUP_STATE");
                    }
                }
            }
            return null;
        }
        Node t = team(c);
        teamMember(t, me);
        List<Node> users = Binders.invitees(c);
        int max = Server.obj(FREE_PLAN).optInt("team_members_max");
        if (t.items("group_users").size() + users.size() > max) throw Call.fail(413, "team is full");
        for (Node u : users) {
            if (t.find("group_users", "user_id", u.id) == null) {
                Store.get().add(t, "group_users", "user_id", u.id, "user_type", 0, "status", Props.MEMBER);
                joined(t, u, "ADD");
            }
        }
        changedForMembers(t);
        return null;
    }

    private static Object removeTeamMember(Call c) {
        Node t = team(c);
        ownerOnly(t, c.me());
        Node m = t.items.get(c.itemId() != null ? c.itemId() : c.str("member_id"));
        if (m == null) throw Call.fail(404, "no member");
        Store.get().remove(m);
        Node u = Store.get().object(m.str("user_id"));
        if (u != null) joined(t, u, "DELETE");
        changedForMembers(t);
        return null;
    }

    private static Object teamOwner(Call c) {
        Node me = c.me();
        Node t = team(c);
        Node mine = teamMember(t, me);
        ownerOnly(t, me);
        Node m = t.items.get(c.itemId());
        if (m == null) throw Call.fail(404, "no member");
        mine.set("user_type", 0);
        m.set("user_type", Props.OWNER_TYPE);
        Store.get().touch(mine);
        Store.get().touch(m);
        changedForMembers(t);
        return null;
    }

    private static Object subscribeTeam(Call c) {
        Node t = team(c);
        teamMember(t, c.me());
        Server.get().subscribe(c, t, "object", "event");
        return null;
    }

    // ---- links, org directory, meet status

    /** A view link for files, folders or pages of a binder: a token the server keeps, under the web host. */
    private static Object publicUrl(Call c) {
        Node me = c.me();
        Node b = Binders.board(c, "board_id");
        Binders.member(b, me);
        JSONArray targets = new JSONArray();
        for (String key : new String[] {"files", "folders", "pages"}) {
            for (String id : c.list(key)) {
                if (b.items.get(id) == null) throw Call.fail(404, "no item " + id);
                targets.put(id);
            }
        }
        if (targets.length() == 0) throw Call.fail(400, "nothing to share");
        String token = java.util.UUID.randomUUID().toString().replace("-", "");
        Store.get().add(b, "public_links", "token", token, "targets", targets, "creator", me.id);
        String url = c.client.host + "/view/" + token;
        if (c.type.startsWith("EMAIL_")) {
            List<String> to = c.list("emails");
            for (String e : to) if (!Accounts.validEmail(e)) throw Call.fail(400, "invalid email address " + e);
        }
        return Server.obj("url", url, "download_url", url + "/download", "picture_url", url + "/picture");
    }

    private static Object byToken(Call c) {
        String token = c.any("token", "access_token");
        for (Node b : Store.get().objects("board")) {
            Node link = b.find("public_links", "token", token);
            if (link != null && !b.flag("is_deleted")) {
                return Server.obj("board_id", b.id, "name", b.str("name"), "targets", link.props.opt("targets"));
            }
        }
        throw Call.fail(404, "no such link");
    }

    private static Object searchOrg(Call c) {
        Node org = Store.get().object(c.objectId());
        if (org == null || !"org".equals(org.kind)) throw Call.fail(404, "no org");
        String keyword = c.str("keyword");
        List<Node> found = new ArrayList<>();
        for (Node m : org.items("group_users")) {
            Node u = Store.get().object(m.str("user_id"));
            if (u != null && (keyword == null || keyword.isEmpty() || matches(String.valueOf(Props.user(null, u, "name")), keyword)
                    || matches(u.str("email"), keyword))) found.add(m);
        }
        int start = c.params.optInt("start"), limit = c.params.optInt("limit", found.size());
        List<Node> page = found.subList(Math.min(start, found.size()), Math.min(found.size(), start + limit));
        return Server.list("group_users", page);
    }

    private static Object meetStatus(Call c) {
        c.me();
        Node b = Meets.byKey(c.str("meet_key"));
        if (b == null) throw Call.fail(404, "no meet");
        Server.get().subscribe(c, b, "rosters", "rosters");
        return Server.list("rosters", b.items("rosters"));
    }

    // ---- search

    static boolean matches(String text, String keyword) {
        return text != null && keyword != null && text.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
    }

    private static Object searchBoards(Call c) {
        Node me = c.me();
        String keyword = c.str("keyword");
        if (keyword == null || keyword.trim().isEmpty()) throw Call.fail(400, "empty keyword");
        JSONArray list = new JSONArray();
        for (Node ub : me.items("boards")) {
            Node b = Store.get().object(ub.str("board_id"));
            if (b != null && !b.flag("is_deleted") && matches(b.str("name"), keyword.trim())) {
                list.put(Server.obj("id", ub.id, "board_id", b.id));
            }
        }
        return Server.obj("boards", page(c, list));
    }

    static JSONArray page(Call c, JSONArray all) {
        int from = c.params.optInt("from_index"), size = c.params.optInt("size", all.length());
        JSONArray out = new JSONArray();
        for (int i = from; i < all.length() && out.length() < size; i++) out.put(all.opt(i));
        return out;
    }

    private static Object searchContent(Call c) {
        Node b = Binders.board(c, "board_id");
        Binders.member(b, c.me());
        String keyword = c.str("keyword");
        if (keyword == null || keyword.trim().isEmpty()) throw Call.fail(400, "empty keyword");
        JSONArray feeds = new JSONArray(), pages = new JSONArray(), files = new JSONArray(), todos = new JSONArray();
        for (Node n : b.items.values()) {
            switch (n.kind) {
                case "comments":
                    if (!n.flag("is_deleted") && matches(n.str("text"), keyword) && n.str("feed") != null) {
                        feeds.put(Server.obj("id", n.str("feed")));
                    }
                    break;
                case "pages":
                    if (matches(n.str("name"), keyword)) pages.put(Server.obj("id", n.id));
                    break;
                case "files":
                    if (matches(n.str("name"), keyword)) files.put(Server.obj("id", n.id));
                    break;
                case "todos":
                    if (matches(n.str("name"), keyword) || matches(n.str("note"), keyword)) todos.put(Server.obj("id", n.id));
                    break;
                default:
                    break;
            }
        }
        return Server.obj("feeds", page(c, feeds), "pages", pages, "files", files, "todos", todos);
    }
}
