package com.belrazo.isdk.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the native core's server (stubs/README.md): a binder's transactions
 * (multi-step approvals). The app creates none: an integration makes them on the server. Here that is
 * CREATE_TRANSACTION, sent through SdkService like any request (by a test or a tool). The app lists them
 * (RETRIEVE_LIST "transactions", and "steps" with the transaction as item), reads their properties
 * (a transaction is also its own flow: base object type 80), and a step's assignee submits the step with
 * one of its buttons (SUBMIT_TRANSACTION_STEP: step_id, button_id), which logs the press and completes
 * the step; the transaction completes with its last step.
 */
final class Transactions {
    static final int FEED_TRANSACTION = 1220;
    static final int ACTIVE = 10;
    static final int COMPLETED = 30;
    static final int STEP_PENDING = 0;
    static final int STEP_DONE = 20;

    private Transactions() {}

    static void register(Server s) {
        s.on(Transactions::create, "CREATE_TRANSACTION");
        s.on(Transactions::submit, "SUBMIT_TRANSACTION_STEP");
    }

    /**
     * board_id, title, sub_title, content, card, callback_url, step_timeout, expiration_date, references (the
     * attached files or pages), steps (a JSON array: {assignee: user id, order_number, actions: [{id, text, style,
     * payload}]}).
     */
    private static Object create(Call c) {
        Node me = c.me();
        Node b = Binders.board(c, "board_id");
        Node m = Binders.member(b, me);
        String title = c.str("title");
        if (title == null || title.trim().isEmpty()) throw Call.fail(400, "empty title");
        JSONArray steps = array(c, "steps");
        if (steps.length() == 0) throw Call.fail(400, "no steps");
        Node[] assignees = new Node[steps.length()];
        for (int i = 0; i < steps.length(); i++) {
            assignees[i] = b.find("members", "user_id", steps.optJSONObject(i).optString("assignee"));
            if (assignees[i] == null) throw Call.fail(404, "assignee is no member: " + steps.optJSONObject(i));
        }
        List<String> references = c.list("references");
        for (String id : references) {
            Node target = b.items.get(id);
            if (target == null || !("files".equals(target.kind) || "pages".equals(target.kind))) {
                throw Call.fail(404, "no file or page " + id);
            }
        }
        Node t = Store.get().add(b, "transactions", "title", title.trim(), "sub_title", c.str("sub_title"),
                "content", c.str("content"), "card", c.str("card"), "callback_url", c.str("callback_url"),
                "step_timeout", c.params.optLong("step_timeout"), "expiration_date", c.params.optLong("expiration_date"),
                "creator", m.id, "status", ACTIVE);
        for (int i = 0; i < steps.length(); i++) {
            JSONObject step = steps.optJSONObject(i);
            JSONArray actions = step.optJSONArray("actions");
            Store.get().add(b, "steps", "transaction", t.id, "assignee", assignees[i].id,
                    "order_number", step.optInt("order_number", i + 1), "status", STEP_PENDING,
                    "actions", actions == null ? null : actions.toString());
        }
        JSONArray refs = new JSONArray();
        for (String id : references) refs.put(Store.get().add(b, "references", "transaction", t.id, "target", id).id);
        t.set("transaction_references", refs);
        Binders.feed(b, me, FEED_TRANSACTION, "transaction", t.id);
        return Server.obj("transaction_id", t.id, "id", t.id);
    }

    /** The file or page an attachment of a transaction refers to (RETRIEVE_LIST reference_files of it). */
    static Object referenceFiles(Node b, String referenceId) {
        Node ref = b.items.get(String.valueOf(referenceId));
        Node target = ref == null ? null : b.items.get(String.valueOf(ref.str("target")));
        JSONArray list = new JSONArray();
        if (target != null) list.put(Server.obj("id", target.id, "type", "files".equals(target.kind) ? "FILE" : "PAGE"));
        return Server.obj("reference_files", list);
    }

    /** The assignee of the transaction's current step presses one of the step's buttons. */
    private static Object submit(Call c) {
        Node me = c.me();
        Node b = Binders.board(c, "board_id");
        Node m = Binders.member(b, me);
        Node t = c.item(b, "transaction_id");
        if (!"transactions".equals(t.kind)) throw Call.fail(404, "no transaction " + t.id);
        if (t.num("status") != ACTIVE) throw Call.fail(409, "transaction closed");
        Node step = b.items.get(c.str("step_id"));
        if (step == null || !"steps".equals(step.kind) || !t.id.equals(step.str("transaction"))) {
            throw Call.fail(404, "no step " + c.str("step_id"));
        }
        if (!m.id.equals(step.str("assignee"))) throw Call.fail(403, "not your step");
        if (step.num("status") != STEP_PENDING) throw Call.fail(409, "step closed");
        long current = Long.MAX_VALUE;
        for (Node s : pending(b, t)) current = Math.min(current, s.num("order_number"));
        if (step.num("order_number") != current) throw Call.fail(409, "not this step's turn");
        String button = c.str("button_id");
        if (!hasButton(step, button)) throw Call.fail(400, "no button " + button);
        Node log = Store.get().add(b, "action_logs", "step", step.id, "click_btn_id", button, "creator", m.id);
        step.set("action_logs", new JSONArray().put(log.id)).set("status", STEP_DONE);
        Store.get().touch(step);
        if (pending(b, t).isEmpty()) t.set("status", COMPLETED);
        Store.get().touch(t);
        return Server.obj("transaction_id", t.id, "step_id", step.id);
    }

    private static List<Node> pending(Node b, Node t) {
        List<Node> list = new ArrayList<>();
        for (Node s : b.items("steps")) {
            if (t.id.equals(s.str("transaction")) && s.num("status") == STEP_PENDING) list.add(s);
        }
        return list;
    }

    private static boolean hasButton(Node step, String button) {
        try {
            JSONArray actions = new JSONArray(String.valueOf(step.str("actions")));
            for (int i = 0; i < actions.length(); i++) {
                if (actions.getJSONObject(i).optString("id").equals(button)) return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    private static JSONArray array(Call c, String name) {
        Object v = c.params.opt(name);
        if (v instanceof JSONArray) return (JSONArray) v;
        try {
            return v instanceof String ? new JSONArray((String) v) : new JSONArray();
        } catch (Exception e) {
            throw Call.fail(400, "bad list " + name);
        }
    }
}
