package com.belrazo.isdk.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Part of the stand-in for the native core's server (stubs/README.md): what happens on a page of a file.
 * Annotation elements and signature elements (items "elements" of the binder, on a page), position comments
 * on a page (items "page_position_comments"), the page's vector drawing and its editor lock, and the
 * e-signature of a file: signees (items "signee" of the file; status 20 while signing, 30 signed, 40
 * declined), signature elements assigned to them. SUBSCRIBE_BOARD_PAGE answers with the page's events
 * (PAGE_UPDATED, PAGE_VECTOR_UPDATED, PAGE_DELETED).
 */
final class Pages {
    static final int FEED_PAGE_COMMENT = 630;
    static final int SIGNING = 20;
    static final int SIGNED = 30;
    static final int DECLINED = 40;

    private Pages() {}

    static void register(Server s) {
        s.on(Pages::subscribe, "SUBSCRIBE_BOARD_PAGE");
        s.on(Pages::vector, "UPDATE_PAGE_VECTOR");
        s.on(Pages::createElement, "CREATE_PAGE_ELEMENT", "CREATE_PAGE_SIGNATURE_ELEMENT");
        s.on(Pages::updateElement, "UPDATE_PAGE_ELEMENT", "UPDATE_PAGE_SIGNATURE_ELEMENT", "LOCAL_UPDATE_SIGNATURE_ELEMENT",
                "ASSIGN_PAGE_SIGNATURE_ELEMENT", "UNASSIGN_PAGE_SIGNATURE_ELEMENT");
        s.on(Pages::deleteElements, "DELETE_PAGE_ELEMENT", "DELETE_PAGE_SIGNATURE_ELEMENT");
        s.on(Pages::resource, "UPLOAD_PAGE_SIGNATURE_ELEMENT_RESOURCE", "BOARD_REQUEST_UPLOAD_SIGNEE_SIGNATURE");
        s.on(Pages::comment, "CREATE_PAGE_COMMENT", "UPLOAD_PAGE_COMMENT");
        s.on(Pages::editComment, "UPDATE_PAGE_COMMENT", "DELETE_PAGE_COMMENT");
        s.on(Pages::lock, "REQUEST_PAGE_EDITOR_LOCK", "REMOVE_PAGE_EDITOR_LOCK");
        s.on(Pages::signee, "GET_SIGNEE", "CREATE_SIGNATURE_SIGNEE", "CREATE_SIGNATURE_SIGNEES");
        s.on(Pages::signeeUpdate, "BOARD_REQUEST_SIGNEE_UPDATE", "SUBMIT_SIGNEE_VIEW_TIME");
        s.on(Pages::signFile, "UPDATE_BOARD_SIGNATURE", "BOARD_DECLINE_SIGNATURE");
    }

    static Node item(Node b, String id, String kind) {
        Node n = id == null ? null : b.items.get(id);
        if (n == null || !kind.equals(n.kind)) throw Call.fail(404, "no " + kind + " " + id);
        return n;
    }

    static Node page(Call c, Node b) {
        return item(b, c.itemId(), "pages");
    }

    /** A page event for the SUBSCRIBE_BOARD_PAGE subscriptions of the page. */
    static void event(Node b, Node page, String name) {
        for (Client cl : Server.get().clients()) {
            for (Client.Sub s : cl.subs.values()) {
                if ("SUBSCRIBE_BOARD_PAGE".equals(s.type) && b.id.equals(s.objectId) && page.id.equals(s.key)) {
                    cl.push(s, Server.obj("event", new JSONArray().put(Server.obj("name", name, "id", page.id))));
                }
            }
        }
    }

    private static Object subscribe(Call c) {
        Node b = Content.boardFor(c);
        Node page = page(c, b);
        if (c.isLong()) {
            c.client.subs.put(c.requestId, new Client.Sub(c.requestId, c.type, b.id, "page", page.id));
        }
        return null;
    }

    private static Object vector(Call c) {
        Node b = Content.boardFor(c);
        Node page = page(c, b);
        Content.keep(b, page, "vector", c.str("file_path"));
        page.set("has_vector", true);
        Store.get().touch(page);
        event(b, page, "PAGE_VECTOR_UPDATED");
        if (c.flag("generate_feed")) Binders.feed(b, c.me(), FEED_PAGE_COMMENT, "page", page.id);
        return null;
    }

    private static void copyParams(Call c, Node n, String... skip) {
        outer:
        for (Iterator<String> it = c.params.keys(); it.hasNext(); ) {
            String k = it.next();
            for (String s : skip) if (s.equals(k)) continue outer;
            n.set(k, c.params.opt(k));
        }
    }

    private static Object createElement(Call c) {
        Node b = Content.boardFor(c);
        Node page = page(c, b);
        Node m = Binders.member(b, c.me());
        Node e = Store.get().add(b, "elements", "page", page.id, "creator", m.id,
                "is_signature", c.type.contains("SIGNATURE"));
        copyParams(c, e);
        event(b, page, "PAGE_UPDATED");
        return Server.obj("item_id", e.id, "element_id", e.id, "id", e.id);
    }

    private static Object updateElement(Call c) {
        Node b = Binders.board(c, "board_id");
        Node m = Binders.member(b, c.me());
        Node e = item(b, c.itemId(), "elements");
        switch (c.type) {
            case "ASSIGN_PAGE_SIGNATURE_ELEMENT":
                item(b, c.str("signee_id"), "signee");
                e.set("signee", c.str("signee_id"));
                break;
            case "UNASSIGN_PAGE_SIGNATURE_ELEMENT":
                e.set("signee", null);
                break;
            default:
                if (m.num("access_type") < 200 && e.str("signee") == null) throw Call.fail(403, "viewers cannot edit");
                copyParams(c, e);
        }
        Store.get().touch(e);
        Node page = b.items.get(String.valueOf(e.str("page")));
        if (page != null) event(b, page, "PAGE_UPDATED");
        return Server.obj("element_id", e.id, "item_id", e.id);
    }

    private static Object deleteElements(Call c) {
        Node b = Content.boardFor(c);
        Node page = page(c, b);
        for (String id : c.list("elements")) {
            Node e = item(b, id, "elements");
            if (page.id.equals(e.str("page"))) Store.get().remove(e);
        }
        event(b, page, "PAGE_UPDATED");
        return null;
    }

    /** Keeps a resource (an image of a signature element, a signee's signature) the app uploads. */
    private static Object resource(Call c) {
        Node b = Binders.board(c, "board_id");
        Binders.member(b, c.me());
        Node target = c.itemId() == null ? null : b.items.get(c.itemId());
        if (target == null) throw Call.fail(404, "no item " + c.itemId());
        String name = c.str("resource_name");
        Content.keep(b, target, name == null ? "resource" : name, c.str("resource_path"));
        target.set("resource_name", name);
        Store.get().touch(target);
        return Server.obj("item_id", target.id, "resource_name", name);
    }

    private static Object comment(Call c) {
        Node me = c.me();
        Node b = Binders.board(c, "board_id");
        Node m = Binders.member(b, me);
        Node page = page(c, b);
        boolean media = "UPLOAD_PAGE_COMMENT".equals(c.type) || c.str("path") != null;
        String text = c.str("text");
        if (!media && (text == null || text.trim().isEmpty())) throw Call.fail(400, "empty comment");
        Node comment = Store.get().add(b, "page_position_comments", "page", page.id, "text", text, "actor", m.id,
                "index_x", c.params.opt("index_x"), "index_y", c.params.opt("index_y"), "has_media", media,
                "media_duration", c.params.optLong("duration"), "custom_info", c.str("custom_info"));
        Content.keep(b, comment, "media", c.str("path"));
        Node f = Binders.feed(b, me, FEED_PAGE_COMMENT, "comment", comment.id, "page", page.id);
        comment.set("feed", f.id);
        event(b, page, "PAGE_UPDATED");
        return Server.obj("item_id", comment.id, "comment_id", comment.id);
    }

    private static Object editComment(Call c) {
        Node me = c.me();
        Node b = Binders.board(c, "board_id");
        Node m = Binders.member(b, me);
        String id = "DELETE_PAGE_COMMENT".equals(c.type) ? c.str("comment_id") : c.itemId();
        Node comment = item(b, id, "page_position_comments");
        if (!m.id.equals(comment.str("actor"))) throw Call.fail(403, "not your comment");
        if ("DELETE_PAGE_COMMENT".equals(c.type)) {
            Store.get().remove(comment);
        } else {
            comment.set("text", c.str("text")).set("is_modified", true);
            Store.get().touch(comment);
        }
        return null;
    }

    private static Object lock(Call c) {
        Node b = Binders.board(c, "board_id");
        Node m = Binders.member(b, c.me());
        Node page = page(c, b);
        String holder = page.str("editor");
        if ("REQUEST_PAGE_EDITOR_LOCK".equals(c.type)) {
            if (holder != null && !holder.equals(m.id)) throw Call.fail(409, "the page is being edited");
            page.set("editor", m.id);
        } else {
            if (holder != null && !holder.equals(m.id)) throw Call.fail(403, "not your lock");
            page.set("editor", null);
        }
        Store.get().touch(page);
        return null;
    }

    /** Signees of a file: found (GET_SIGNEE) or added, by email or user id. */
    private static Object signee(Call c) {
        Node b = Binders.board(c, "board_id");
        Binders.member(b, c.me());
        Node file = item(b, c.itemId(), "files");
        JSONArray wanted = c.params.optJSONArray("signees");
        if (wanted == null) wanted = new JSONArray().put(Server.obj("email", c.str("email"), "user_id", c.str("user_id")));
        JSONArray ids = new JSONArray();
        String first = null;
        for (int i = 0; i < wanted.length(); i++) {
            JSONObject w = wanted.optJSONObject(i);
            String userId = w == null ? null : w.optString("user_id", null);
            String email = w == null ? wanted.optString(i) : w.optString("email", null);
            Node user = userId != null && !userId.isEmpty() && !"null".equals(userId) ? Binders.user(userId) : Binders.user(email);
            Node s = null;
            for (Node n : b.items("signee")) {
                if (file.id.equals(n.str("file")) && user.id.equals(n.str("user_id"))) s = n;
            }
            if (s == null) {
                if ("GET_SIGNEE".equals(c.type)) throw Call.fail(404, "not a signee");
                Node member = b.find("members", "user_id", user.id);
                s = Store.get().add(b, "signee", "file", file.id, "user_id", user.id, "status", 0,
                        "order_number", file.items.size() + i + 1, "actor", member == null ? null : member.id);
            }
            if (first == null) first = s.id;
            ids.put(s.id);
        }
        return Server.obj("signee_id", first, "signees", ids);
    }

    private static Object signeeUpdate(Call c) {
        Node b = Binders.board(c, "board_id");
        Binders.member(b, c.me());
        Node s = item(b, c.itemId(), "signee");
        if ("SUBMIT_SIGNEE_VIEW_TIME".equals(c.type)) {
            s.set("viewed_time", System.currentTimeMillis());
        } else {
            copyParams(c, s);
        }
        Store.get().touch(s);
        return null;
    }

    /** Starts the signing of a file, signs (when every signee signed) or declines it. */
    private static Object signFile(Call c) {
        Node me = c.me();
        Node b = Binders.board(c, "board_id");
        Node m = Binders.member(b, me);
        Node file = item(b, c.itemId(), "files");
        if ("BOARD_DECLINE_SIGNATURE".equals(c.type)) {
            file.set("status", DECLINED).set("decline_message", c.str("message"));
        } else if (c.has("name") || c.has("new_name")) {
            file.set("name", Content.name(c));
        } else {
            copyParams(c, file);
            boolean all = true, any = false;
            for (Node s : b.items("signee")) {
                if (file.id.equals(s.str("file"))) {
                    any = true;
                    if (me.id.equals(s.str("user_id"))) s.set("status", SIGNED);
                    all &= s.num("status") == SIGNED;
                }
            }
            file.set("status", any && all ? SIGNED : SIGNING);
        }
        Store.get().touch(file);
        Binders.feed(b, me, Content.FEED_FILE, "file", file.id, "actor_member", m.id);
        return null;
    }
}
