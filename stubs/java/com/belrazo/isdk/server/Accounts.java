package com.belrazo.isdk.server;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the stand-in for the native core's server (stubs/README.md): accounts. Sign-up with an email
 * code, log in (email and stored password, user id or token), log out, the user's state, profile edits,
 * password change, tags. The email code is not mailed: the server writes it to the log (tag CoreServer)
 * and keeps it in {@link #outbox}.
 */
final class Accounts {
    /** Wrong passwords in a row that lock an account, and for how long. */
    static final int LOCK_AFTER = 5;
    static final long LOCK_MILLIS = 15 * 60 * 1000L;
    /** How long an email code stays good. */
    static final long CODE_MILLIS = 30 * 60 * 1000L;

    /** The last code sent to each email address (what a mail would have carried). */
    static final Map<String, String> outbox = new HashMap<>();
    private static final Map<String, Long> codeTimes = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();
    /** Where the codes are also written, one file <email>.txt each: the core's folder + "/mail". */
    static volatile java.io.File mailFolder;

    /** The password rule sign-up shows and REGISTER and CHANGE_PASSWORD enforce. */
    static final JSONObject RULE = Server.obj("character", 8, "lowercase", 1, "uppercase", 0, "digit", 1,
            "special", 0, "special_characters", "");

    private Accounts() {}

    static void register(Server s) {
        s.on(Accounts::login, "LOGIN");
        s.on(Accounts::logout, "LOGOUT", "LOGOUT_WITH_NOFITICATION");
        s.on(Accounts::verifyEmail, "VERIFY_EMAIL", "RESEND_VERIFY_EMAIL");
        s.on(Accounts::verifyCode, "VERIFY_EMAIL_CODE");
        s.on(c -> Server.obj("rule", RULE), "GET_PASSWORD_RULE");
        s.on(Accounts::signUp, "REGISTER");
        s.on(Accounts::updateMe, "UPDATE_ME", "UPDATE_ME_UPDATE_INITIALS", "UPDATE_ME_UPDATE_THUMBNAIL",
                "UPDATE_ME_UPDATE_SIGNATURE");
        s.on(Accounts::clearMe, "UPDATE_ME_CLEAR_INITIALS", "UPDATE_ME_CLEAR_THUMBNAIL", "UPDATE_ME_CLEAR_SIGNATURE",
                "USER_DELETE_SINGATURE");
        s.on(Accounts::changeEmail, "UPDATE_ME_EMAIL");
        s.on(Accounts::changePassword, "CHANGE_PASSWORD");
        s.on(Accounts::tag, "USER_CREATE_TAG", "USER_UPDATE_TAG");
        s.on(Accounts::createOrg, "CREATE_GROUP");
        s.on(Accounts::answerOrg, "GROUP_ACCEPT", "GROUP_DECLINE");
        s.on(Accounts::orgAlias, "UPDATE_GROUP_MEMBER_ALIAS");
        s.on(Accounts::orgTag, "GROUP_CREATE_TAG", "GROUP_UPDATE_TAG");
        s.on(Accounts::publicBoard, "FOLLOW_ORG_PUBLIC_BOARD", "UNFOLLOW_ORG_PUBLIC_BOARD");
        s.on(Accounts::integration, "add_integration", "remove_integration");
        s.on(Accounts::phoneSystem, "CREATE_PHONE_SYSTEM");
        s.on(Accounts::plans, "GET_PLAN_PACK_INFO");
        s.on(c -> { throw Call.fail(404, "no app resource " + c.str("url")); }, "READ_APP_RESOURCE");
        s.on(Accounts::subscribeState, "SUBSCIBE_NETWORK_STATE", "SUBSCRIBE_USER_STATE", "SUBSCRIBE_GROUP_STATE",
                "SUBSCIBE_CLOUD_STORAGE_USAGE_STATUS", "SUBSCIBE_GCM_PUSH_NOTIFICATION", "SUBSCRIBE_USER",
                "SUBSCRIBE_USER_AUDIT_LOG");
        s.on(c -> null, "enter_foreground", "app_background", "SAVE_CACHE", "USER_SEND_FEEDBACK", "POST_LOG", "USER_SEND_ABOUT_BUSINESS_PRO_EMAIL");
        s.on(c -> Server.obj("device_token", c.str("device_token")), "UPDATE_DEVICE_TOKEN");
        s.on(c -> Server.obj("crash_file", c.str("crash_file")), "UPLOAD_CRASH_REPORT_FILE");
    }

    static Node byEmail(String email) {
        if (email == null) return null;
        for (Node u : Store.get().objects("user")) {
            if (email.trim().equalsIgnoreCase(u.str("email"))) return u;
        }
        return null;
    }

    static boolean validEmail(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static Object login(Call c) {
        String type = c.str("type");
        Node user;
        if ("email".equals(type)) {
            String email = c.str("email");
            if (!validEmail(email)) throw Call.fail(1234, "invalid email address");
            user = byEmail(email);
            if (user == null || user.flag("is_pending")) throw Call.fail(404, "no such user");
            long lockedUntil = user.num("locked_until");
            if (lockedUntil > System.currentTimeMillis()) throw Call.fail(2080, "account locked");
            if (!user.str("password").equals(c.str("password"))) {
                long wrong = user.num("failed_logins") + 1;
                user.set("failed_logins", wrong);
                if (wrong >= LOCK_AFTER) {
                    user.set("failed_logins", 0).set("locked_until", System.currentTimeMillis() + LOCK_MILLIS);
                    throw Call.fail(2080, "account locked");
                }
                throw Call.fail(401, "wrong password");
            }
            user.set("failed_logins", 0);
        } else if ("user_id".equals(type) || "token".equals(type)) {
            String token = c.str("token");
            user = "user_id".equals(type) ? Store.get().object(c.str("user_id")) : null;
            if (user == null) {
                for (Node u : Store.get().objects("user")) {
                    if (token != null && token.equals(u.str("token"))) user = u;
                }
            }
            if (user == null || token == null || !token.equals(user.str("token"))) throw Call.fail(401, "bad token");
        } else {
            // no enterprise clients are registered on this server
            throw Call.fail(401, "unknown client");
        }
        signIn(c, user);
        return null;
    }

    /** Signs the user in on this client: a new token, the local database key, the user state ONLINE. */
    static void signIn(Call c, Node user) {
        user.set("token", UUID.randomUUID().toString());
        c.client.userId = user.id;
        Store.get().sessions.put(c.client.dataPath, new String[] {user.id, c.client.dbPassword(user.id)});
        Server.get().pushState(c.client, "SUBSCRIBE_USER_STATE");
        Server.get().pushState(c.client, "SUBSCRIBE_GROUP_STATE");
        c.later = true;
    }

    private static Object logout(Call c) {
        Node me = c.client.me();
        if (me != null) me.set("token", null);
        c.client.userId = null;
        Store.get().sessions.remove(c.client.dataPath);
        for (Client.Sub s : c.client.subs.values()) {
            if (!s.type.startsWith("SUBSCIBE_") && !s.type.endsWith("_STATE")) c.client.subs.remove(s.requestId);
        }
        Server.get().pushState(c.client, "SUBSCRIBE_USER_STATE");
        c.later = true;
        return null;
    }

    /** Makes a six-digit code for the email and "mails" it. */
    static void sendCode(String email) {
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        String key = email.trim().toLowerCase(Locale.US);
        synchronized (outbox) {
            outbox.put(key, code);
            codeTimes.put(key, System.currentTimeMillis());
        }
        Log.i(Server.TAG, "verification code for " + email + ": " + code);
        if (mailFolder != null) {
            try {
                java.io.File f = new java.io.File(mailFolder, key + ".txt");
                f.getParentFile().mkdirs();
                java.nio.file.Files.write(f.toPath(), code.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            } catch (java.io.IOException e) {
                Log.w(Server.TAG, "cannot write " + key, e);
            }
        }
    }

    /** 400 for a wrong code, 2070 for an expired one. */
    static void checkCode(String email, String code) {
        String key = email == null ? "" : email.trim().toLowerCase(Locale.US);
        synchronized (outbox) {
            String sent = outbox.get(key);
            if (sent == null || !sent.equals(code)) throw Call.fail(400, "wrong verification code");
            if (System.currentTimeMillis() - codeTimes.get(key) > CODE_MILLIS) throw Call.fail(2070, "code expired");
        }
    }

    private static Object verifyEmail(Call c) {
        String email = c.str("email");
        if (email == null && c.client.me() != null) email = c.client.me().str("email");
        if (!validEmail(email)) throw Call.fail(400, "invalid email address");
        sendCode(email);
        return null;
    }

    private static Object verifyCode(Call c) {
        String email = c.str("email");
        checkCode(email, c.str("verification_code"));
        Node user = byEmail(email);
        if (user != null && !user.flag("is_email_verified")) {
            user.set("is_email_verified", true);
            Store.get().touch(user);
            Server.get().userEvent(user, Server.obj("name", "EMAIL_VERIFY_CHANGED", "is_verified", true));
        }
        return null;
    }

    static void checkPassword(String password) {
        if (password == null || password.length() < RULE.optInt("character")
                || !password.matches(".*[a-z].*") || !password.matches(".*[0-9].*")) {
            throw Call.fail(400, "the password does not follow the rule");
        }
    }

    private static Object signUp(Call c) {
        String email = c.str("email");
        if (!validEmail(email)) throw Call.fail(400, "invalid email address");
        Node invited = byEmail(email);
        if (invited != null && !invited.flag("is_pending")) throw Call.fail(409, "email already in use");
        String code = c.str("verification_code");
        if (code != null) checkCode(email, code);
        String password = c.str("passcode");
        checkPassword(password);
        // someone invited by email before signing up keeps the binders they were invited to
        Node user = invited != null ? invited : Store.get().create("user");
        user.set("is_pending", false).set("email", email.trim()).set("first_name", c.str("first_name")).set("last_name", c.str("last_name"))
                .set("password", password).set("timezone", c.str("timezone")).set("is_email_verified", code != null)
                .set("board_notification_level", 0).set("session_notification_level", 0)
                .set("enable_notification_emails", true);
        // every user has the built-in default category (type 0), the one a new binder's review step shows
        if (user.find("categories", "category_type", "0") == null) Store.get().add(user, "categories", "category_type", 0);
        if (code == null) sendCode(email);
        signIn(c, user);
        return Server.obj("user_id", user.id);
    }

    /** What the server keeps about a user that UPDATE_ME does not change. */
    static final java.util.Set<String> SERVER_KEPT = new java.util.HashSet<>(java.util.Arrays.asList("email",
            "is_email_verified", "org_id", "org_name", "is_org_owner", "personal_room", "alias", "is_pending",
            "pending_org", "pending_org_name", "monthly_upload_current", "failed_logins", "locked_until",
            "created_time", "sequence"));

    private static Object updateMe(Call c) {
        Node me = c.me();
        for (Iterator<String> it = c.params.keys(); it.hasNext(); ) {
            String k = it.next();
            if (Store.SECRET.contains(k) || SERVER_KEPT.contains(k)) continue;
            me.set(k, c.params.opt(k));
        }
        if (c.has("initials")) me.set("has_initials", true);
        if (c.has("signature")) me.set("has_signature", true);
        if (c.has("thumbnail_path")) {
            me.set("picture", c.str("thumbnail_path")).set("picture2x", c.str("thumbnail2x_path"))
                    .set("picture4x", c.str("thumbnail4x_path"));
        }
        Store.get().touch(me);
        return null;
    }

    private static Object clearMe(Call c) {
        Node me = c.me();
        if (c.type.contains("INITIALS")) me.set("initials", null).set("initials_text", null).set("has_initials", false);
        if (c.type.contains("THUMBNAIL")) me.set("picture", null).set("picture2x", null).set("picture4x", null);
        if (c.type.contains("SIGNATURE") || c.type.contains("SINGATURE")) me.set("signature", null).set("has_signature", false);
        Store.get().touch(me);
        return null;
    }

    private static Object changeEmail(Call c) {
        Node me = c.me();
        String email = c.str("email");
        if (!validEmail(email)) throw Call.fail(400, "invalid email address");
        Node other = byEmail(email);
        if (other != null && other != me) throw Call.fail(409, "email already in use");
        me.set("email", email.trim()).set("is_email_verified", false);
        sendCode(email);
        Store.get().touch(me);
        return null;
    }

    private static Object changePassword(Call c) {
        Node me = c.me();
        // the change-password screen reads 400 as a wrong current password
        if (!String.valueOf(me.str("password")).equals(c.str("old_password"))) throw Call.fail(400, "wrong password");
        String password = c.any("new_password", "password");
        try {
            checkPassword(password);
        } catch (Call.Fail f) {
            throw Call.fail(406, f.getMessage());
        }
        me.set("password", password);
        return null;
    }

    private static Object tag(Call c) {
        Node me = c.me();
        String name = c.any("name", "key");
        Node tag = c.itemId() != null ? me.items.get(c.itemId()) : me.find("tags", "key", name);
        if (tag == null) {
            tag = Store.get().add(me, "tags", "key", name, "name", name, "value", c.str("value"));
        } else {
            tag.set("value", c.str("value"));
            Store.get().touch(tag);
        }
        return Server.obj("id", tag.id);
    }

    static final String SINGLE = "belrazo-business-single";
    static final String BUSINESS_FREE = "belrazo-business-free";

    /** The plans the server knows (features and limits); nothing is sold here, so no account is on a paid one. */
    private static Object plans(Call c) {
        Node me = c.me();
        String[] features = {"admin_console", "kick_user", "csv_import_user", "transfer_board_ownership", "delete_user",
                "branding", "usage_statistics", "biz_dir", "priority_support", "domain_sso", "ldap_dir",
                "identity_management"};
        org.json.JSONArray list = new org.json.JSONArray();
        String[] names = {"individual", "business", "business-pro"};
        for (int level = 0; level < names.length; level++) {
            JSONObject feature = new JSONObject();
            for (int i = 0; i < features.length; i++) {
                // business has the team features (the first eight but csv import and branding), pro has all
                boolean on = level == 2 || (level == 1 && i < 8 && i != 2 && i != 5);
                try {
                    feature.put(features[i], on);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            JSONObject cap = Server.obj("board_history_max", level == 0 ? 0L : -1L, "user_integrations_max", level * 5,
                    "client_max_body_size", (100L << 20) * (level + 1), "session_users_max", 10 * (level + 1),
                    "meet_duration_max", level == 0 ? 40 * 60L : 24 * 3600L);
            list.put(Server.obj("name", names[level], "feature", feature, "plan_cap", cap));
        }
        JSONObject pack = Server.obj("plan", list, "plan_limit_start_date", me.num("created_time"));
        return Server.obj("plan_pack_info", pack.toString(), "plan_code", Props.user(me.id, me, "org_type"),
                "is_paid", false);
    }

    /** A business org: the creator is its owner; the plan asked for is not sold here, so it starts unpaid. */
    private static Object createOrg(Call c) {
        Node me = c.me();
        if (me.str("org_id") != null) throw Call.fail(409, "already in an org");
        String name = c.str("name");
        if (name == null || name.trim().isEmpty()) throw Call.fail(400, "empty name");
        Node org = Store.get().create("org");
        // only the free business plan can be had without paying
        org.set("name", name.trim()).set("plan_code", BUSINESS_FREE).set("asked_plan_code", c.str("plan_code"))
                .set("is_paid", false);
        Store.get().add(org, "group_users", "user_id", me.id, "user_type", Props.OWNER_TYPE, "status", Props.MEMBER);
        me.set("org_id", org.id).set("org_name", org.str("name")).set("is_org_owner", true);
        Store.get().touch(me);
        Server.get().pushState(c.client, "SUBSCRIBE_GROUP_STATE");
        Server.get().userEvent(me, Server.obj("name", "SUBCRIBE_ORG_CHANGED", "is_successed", true));
        return Server.obj("org_id", org.id, "id", org.id);
    }

    /** Answers an invitation to an org (a "group_users" entry with status invited). */
    private static Object answerOrg(Call c) {
        Node me = c.me();
        Node org = Store.get().object(c.objectId() != null ? c.objectId() : c.any("id", "org_id"));
        if (org == null) org = Store.get().object(me.str("pending_org"));
        if (org == null || !"org".equals(org.kind)) throw Call.fail(404, "no org");
        Node m = org.find("group_users", "user_id", me.id);
        if (m == null || m.num("status") != Props.INVITED) throw Call.fail(404, "no invitation");
        me.set("pending_org", null).set("pending_org_name", null);
        Binders.useInvitations(org, me);
        if ("GROUP_DECLINE".equals(c.type)) {
            Store.get().remove(m);
            Store.get().touch(me);
            return null;
        }
        m.set("status", Props.MEMBER);
        me.set("org_id", org.id).set("org_name", org.str("name"));
        Store.get().touch(me);
        Server.get().pushState(c.client, "SUBSCRIBE_GROUP_STATE");
        Server.get().userEvent(me, Server.obj("name", "SUBCRIBE_ORG_CHANGED", "is_successed", true));
        return null;
    }

    private static Object orgAlias(Call c) {
        Node me = c.me();
        String alias = c.any("alias", "org_member_alias");
        if (alias == null || alias.trim().isEmpty()) throw Call.fail(400, "empty alias");
        for (Node u : Store.get().objects("user")) {
            if (u != me && alias.trim().equals(u.str("alias"))) throw Call.fail(409, "alias in use");
        }
        me.set("alias", alias.trim()).set("org_member_alias", alias.trim());
        Store.get().touch(me);
        return null;
    }

    static Node org(Call c) {
        Node org = Store.get().object(c.objectId());
        if (org == null || !"org".equals(org.kind)) throw Call.fail(404, "no org");
        return org;
    }

    static void orgOwner(Node org, Node me) {
        Node m = org.find("group_users", "user_id", me.id);
        if (m == null || m.num("user_type") != Props.OWNER_TYPE) throw Call.fail(403, "org owner only");
    }

    /** The org's settings (branding colours, words, switches) as key/value tags; its owner sets them. */
    private static Object orgTag(Call c) {
        Node me = c.me();
        Node org = org(c);
        orgOwner(org, me);
        String key = c.any("key", "name");
        if (key == null || key.isEmpty()) throw Call.fail(400, "no key");
        Node tag = org.find("tags", "key", key);
        if (tag == null) {
            tag = Store.get().add(org, "tags", "key", key, "name", key, "value", c.str("value"));
        } else {
            tag.set("value", c.str("value"));
            Store.get().touch(tag);
        }
        return Server.obj("id", tag.id);
    }

    /**
     * The org's public binders (items "org_public_boards" of the org, listed by RETRIEVE_LIST), both requests
     * naming the org's entry: following one joins it, unfollowing leaves it; the entry's UPDATE goes to the list.
     */
    private static Object publicBoard(Call c) {
        Node me = c.me();
        Node org = org(c);
        Node entry = org.items.get(c.itemId());
        if (entry == null || !"org_public_boards".equals(entry.kind)) throw Call.fail(404, "no public binder");
        Node b = Binders.board(entry.str("board_id"));
        Object id = null;
        if ("FOLLOW_ORG_PUBLIC_BOARD".equals(c.type)) {
            if (org.find("group_users", "user_id", me.id) == null) throw Call.fail(403, "not in the org");
            if (b.find("members", "user_id", me.id) == null) Binders.addMember(b, me, Props.MEMBER, 100, me);
            id = Server.obj("id", Binders.userBoard(me, b).id);
        } else {
            Binders.leave(b, me);
        }
        Store.get().touch(entry);
        return id;
    }

    /**
     * A member's subscription to an org binder, by its sequence in the org. Members are subscribed to each
     * org binder (its "has_subscribe" for them) until they send add_integration, which the app sends to
     * unsubscribe; remove_integration (the app's subscribe) takes them off the entry's "unsubscribed" list.
     */
    private static Object integration(Call c) {
        Node me = c.me();
        Node org = org(c);
        if (org.find("group_users", "user_id", me.id) == null) throw Call.fail(403, "not in the org");
        Node entry = org.items.get(c.str("integration_sequence"));
        if (entry == null) throw Call.fail(404, "no org binder " + c.str("integration_sequence"));
        JSONArray was = entry.props.optJSONArray("unsubscribed");
        JSONArray unsubscribed = new JSONArray();
        for (int i = 0; was != null && i < was.length(); i++) {
            if (!me.id.equals(was.optString(i))) unsubscribed.put(was.optString(i));
        }
        if ("add_integration".equals(c.type)) unsubscribed.put(me.id);
        entry.set("unsubscribed", unsubscribed);
        Store.get().touch(entry);
        return null;
    }

    /**
     * Stand-in only (the app makes none; an org's phone system is set up by its admin): CREATE_PHONE_SYSTEM on
     * the org (owner only, params domain) marks the org "org_has_sip" and gives each member a SIP account, the
     * "sip_configuration" JSON text the app reads (SipConfig), extensions from 101 on.
     */
    private static Object phoneSystem(Call c) {
        Node me = c.me();
        Node org = org(c);
        orgOwner(org, me);
        String domain = c.str("domain");
        if (domain == null || domain.isEmpty()) throw Call.fail(400, "no domain");
        org.set("org_has_sip", true);
        int extension = 100;
        for (Node m : org.items("group_users")) {
            Node u = Store.get().object(m.str("user_id"));
            if (u == null) continue;
            String number = String.valueOf(++extension);
            u.set("sip_configuration", Server.obj("SipGtwyAddr", domain, "SipProxyAddr", domain,
                    "SipProxyTran", "TLS", "SipProxyPort", "5061", "SipUserName", number,
                    "SipAuthName", number, "SipNumber", number).toString());
            u.set("is_sip_registered", true); // the core registers the account with the phone system at once
            Store.get().touch(u);
        }
        Store.get().touch(org);
        return null;
    }

    /** The long requests of the core's state: answered PENDING, then through onResponse. */
    private static Object subscribeState(Call c) {
        // the user's subscriptions watch the signed-in user whatever object the request names
        Client.Sub sub = new Client.Sub(c.requestId, c.type, c.client.userId, "state", "event");
        c.client.subs.put(c.requestId, sub);
        if (!"SUBSCRIBE_USER".equals(c.type) && !c.type.contains("AUDIT") && !c.type.contains("PUSH")
                && !c.type.contains("STORAGE")) {
            c.client.push(sub, Server.get().state(c.client, c.type));
        }
        c.pending = true;
        return null;
    }
}
