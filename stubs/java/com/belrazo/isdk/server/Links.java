package com.belrazo.isdk.server;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

/**
 * Part of the stand-in for the native core's server (stubs/README.md): links sent by mail. Inviting a
 * person to a binder or an org makes an invitation token (items "invitations" of the binder or org); the
 * "mail" with it is written to the log and to {@code <cache path>/mail/<email>.invite.txt}. The deep-link
 * requests decode those tokens and read the binder and its files by token.
 */
final class Links {
    private Links() {}

    static void register(Server s) {
        s.on(Links::decode, "decode_invitation_token", "QUERY_INVITE_INFO_BY_TOKEN", "ANONYMOUS_QUERY_GROUP_BY_TOKEN");
        s.on(Links::actor, "QUERY_ANONYMOUS_ACTOR");
        s.on(Links::file, "QUERY_ANONYMOUS_FILE", "ANONYMOUS_QUERY_IS_SIGNATURE");
        s.on(Links::copy, "COPY_FILE_FROM_BOARD");
    }

    /** Makes an invitation of the user to the binder or org and "mails" its token. */
    static void invite(Node target, Node user, Node by) {
        String token = UUID.randomUUID().toString().replace("-", "");
        Store.get().add(target, "invitations", "token", token, "user_id", user.id, "email", user.str("email"),
                "inviter_id", by.id);
        String email = user.str("email");
        Log.i(Server.TAG, "invitation for " + email + " to " + target.id + ": " + token);
        File folder = Accounts.mailFolder;
        if (folder != null && email != null) {
            try {
                folder.mkdirs();
                Files.write(new File(folder, email.toLowerCase() + ".invite.txt").toPath(),
                        token.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                Log.w(Server.TAG, "cannot write the invitation of " + email, e);
            }
        }
    }

    static Node[] byToken(String token) {
        for (String kind : new String[] {"board", "org"}) {
            for (Node o : Store.get().objects(kind)) {
                Node inv = o.find("invitations", "token", token);
                if (inv != null && !o.flag("is_deleted")) return new Node[] {o, inv};
            }
        }
        throw Call.fail(404, "unknown or used token");
    }

    private static Object decode(Call c) {
        Node[] found = byToken(c.any("token"));
        Node target = found[0], inv = found[1];
        Node inviter = Store.get().object(inv.str("inviter_id"));
        // an org's token names the org and the invited user's entry in it (HomePresenterImpl.queryGroupByToken)
        Node groupUser = "org".equals(target.kind) ? target.find("group_users", "user_id", inv.str("user_id")) : null;
        // the decoded token names the binder "boardid" (HomePresenterImpl.queryBinder reads that key)
        Object info = Server.obj("type", target.kind, "board_id", "board".equals(target.kind) ? target.id : null,
                "boardid", "board".equals(target.kind) ? target.id : null,
                "access_board_id", "board".equals(target.kind) ? target.id : null,
                "org_id", "org".equals(target.kind) ? target.id : null, "name", target.str("name"),
                "email", inv.str("email"), "user_id", inv.str("user_id"),
                "inviter_name", inviter == null ? null : Props.user(null, inviter, "name"),
                "group_id", groupUser == null ? null : target.id, "group_user_id", groupUser == null ? null : groupUser.id);
        return "decode_invitation_token".equals(c.type) ? Server.obj("decoded_data", info) : info;
    }

    private static Object actor(Call c) {
        Node me = c.me();
        Node b = Binders.board(c.str("access_board_id"));
        return Server.obj("actor_id", Binders.member(b, me).id);
    }

    static Node fileBySequence(Node b, Object sequence) {
        String seq = String.valueOf(sequence);
        Node f = b.items.get(seq);
        if (f == null || !"files".equals(f.kind)) throw Call.fail(404, "no file " + seq);
        return f;
    }

    private static Object file(Call c) {
        Node b = Binders.board(c.any("board_id", "access_board_id"));
        Binders.member(b, c.me());
        Node f = fileBySequence(b, c.params.opt(c.has("file_sequence") ? "file_sequence" : "sequence"));
        if ("ANONYMOUS_QUERY_IS_SIGNATURE".equals(c.type)) {
            return Server.obj("is_signature", b.find("signee", "file", f.id) != null);
        }
        return Server.obj("file_id", f.id, "file_clientUuid", c.str("file_clientUuid"));
    }

    /** Copies a file of a binder the user reaches by link into one of their binders. */
    private static Object copy(Call c) {
        Node me = c.me();
        Node from = Binders.board(c.str("access_board_id"));
        if (from.find("members", "user_id", me.id) == null
                && from.find("public_links", "token", c.str("access_token")) == null) {
            throw Call.fail(403, "no access");
        }
        Node to = Binders.board(c.str("new_board_id"));
        Binders.member(to, me);
        Node f = fileBySequence(from, c.params.opt("sequence"));
        Node copy = Store.get().add(to, "files");
        for (java.util.Iterator<String> it = f.props.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!"sequence".equals(k) && !"folder".equals(k)) copy.set(k, f.props.opt(k));
        }
        Binders.feed(to, me, Content.FEED_FILE, "file", copy.id);
        return Server.obj("file_clientUuid", c.str("client_uuid"), "file_id", copy.id);
    }
}
