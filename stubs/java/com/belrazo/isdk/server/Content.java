package com.belrazo.isdk.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stand-in for the native core's server (stubs/README.md): lists and content. The generic
 * list read (RETRIEVE_LIST, by "property"), file downloads (RETRIEVE_PROPERTY), a binder's folders,
 * files and pages, and the user's categories. Uploaded files are read into memory from the path the app
 * gives; a download writes them under the core's data folder and answers that path.
 */
final class Content {
    /** "added a file" as the app reads it (DecoratedFeed.resolveType, FeedMessages); 260 is a file's comment. */
    static final int FEED_FILE = 200;

    /** Uploaded content by "object/item/property". */
    private static final Map<String, byte[]> blobs = new ConcurrentHashMap<>();

    /** Ids kept for uploads, by "binder/item". */
    private static final Set<String> reserved = ConcurrentHashMap.newKeySet();

    private Content() {}

    static void register(Server s) {
        s.on(Content::list, "RETRIEVE_LIST");
        s.on(Content::property, "RETRIEVE_PROPERTY");
        s.on(Content::resourcePath, "GET_RESOURCE_PATH");
        s.on(Content::createFolder, "CREATE_FOLDER");
        s.on(Content::renameFolder, "UPDATE_FOLDER");
        s.on(Content::deleteFolder, "DELETE_FOLDER");
        s.on(Content::createFile, "CREATE_FILE", "UPLOAD_ORIGINAL_FILE");
        s.on(Content::uploadIds, "GET_UPLOAD_FEED_ID");
        s.on(Content::deleteFiles, "DELETE_FILE", "CANCEL_UPLOAD_FILE");
        s.on(Content::renameFile, "FILE_PAGE");
        s.on(Content::copyFiles, "BOARD_COPY_FILE", "BOARD_MOVE_FILE");
        s.on(Content::updatePage, "UPDATE_PAGE");
        s.on(Content::createCategory, "CREATE_CATEGORY");
        s.on(Content::updateCategory, "UPDATE_CATEGORY", "DELETE_CATEGORY");
        s.on(Content::assignCategory, "ASSIGN_BOARD_TO_CATEGORY");
    }

    /** Store kinds under the names the app asks for. */
    static String kind(String property) {
        switch (property) {
            case "users":
                return "members";
            case "entries":
                return "pages";
            case "signatures":
                return "files";
            case "mentionmes":
                return "mentionmes";
            default:
                return property;
        }
    }

    /** The item an item of the kind sits in (its folder, its file, its to-do...). */
    static String container(Node n) {
        for (String k : new String[] {"folder", "file", "todo", "page", "signature", "category", "transaction"}) {
            String v = n.str(k);
            if (v != null) return v;
        }
        return null;
    }

    private static Object list(Call c) {
        String property = c.str("property");
        if (property == null) throw Call.fail(400, "no property");
        String objectId = c.objectId();
        if (objectId == null) return Server.obj(property, new JSONArray());
        Node o = Store.get().object(objectId);
        if (o == null) throw Call.fail(404, "no object " + objectId);
        // a personal room's waiting users (its rosters) are read by whoever knocks on it, member or not
        if ("board".equals(o.kind) && !("rosters".equals(property) && o.flag("is_personal_room"))) Binders.member(o, c.me());
        List<Node> items;
        if ("groups".equals(property) && "user".equals(o.kind)) {
            items = new ArrayList<>();
            for (Node t : Store.get().objects("team")) {
                if (t.find("group_users", "user_id", o.id) != null) items.add(t);
            }
            Server.get().subscribe(c, o, property, property);
            return Server.list(property, items);
        }
        // an org's binders are its public ones
        String kind = "org".equals(o.kind) && "boards".equals(property) ? "org_public_boards" : kind(property);
        if ("reference_files".equals(kind)) return Transactions.referenceFiles(o, c.itemId());
        items = new ArrayList<>();
        String in = c.itemId() != null ? c.itemId() : c.str("category_id");
        boolean nested = "files".equals(kind) || "folders".equals(kind) || "pages".equals(kind)
                || in != null;
        for (Node n : o.items(kind)) {
            // a file sent for signing (it has signees) is one of the binder's signatures, no longer among its files
            boolean signature = o.find("signee", "file", n.id) != null;
            if ("files".equals(kind) && "signatures".equals(property) != signature) continue;
            if (!nested || (in == null ? container(n) == null : in.equals(container(n)))) items.add(n);
        }
        Server.get().subscribe(c, o, kind, property);
        if ("files".equals(property) || "folders".equals(property)) return Server.ids(items);
        return Server.list(property, items);
    }

    /** Writes the stored content of a property to a local file and answers its path (under "properties"). */
    private static Object property(Call c) {
        JSONArray names = c.params.optJSONArray("properties");
        String name = names == null ? c.str("property") : names.optString(0);
        String objectId = c.objectId(), itemId = c.itemId();
        String key = objectId + "/" + (itemId == null ? "" : itemId) + "/" + name;
        byte[] data = blobs.get(key);
        // a file's content, kept as uploaded ("original"), is what the app downloads as its content_path
        if (data == null && "content_path".equals(name)) data = blobs.get(objectId + "/" + itemId + "/original");
        if (data == null) {
            Object v = Props.read(c.client.userId, objectId, itemId, name);
            if (v == null) throw Call.fail(404, "no " + name);
            return Server.obj("properties", Server.obj(name, v));
        }
        String path = write(c, key, data);
        if (c.json.optBoolean("response_required")) c.later = true;
        return Server.obj("properties", Server.obj(name, path));
    }

    /** The local path of a resource kept for an item (an annotation's image). */
    private static Object resourcePath(Call c) {
        Node b = Binders.board(c, "board_id");
        Binders.member(b, c.me());
        String name = c.str("resource_name");
        String key = b.id + "/" + c.itemId() + "/" + name;
        byte[] data = blobs.get(key);
        if (data == null) throw Call.fail(404, "no resource " + name);
        return Server.obj("properties", Server.obj("resource_path", write(c, key, data)));
    }

    static String write(Call c, String key, byte[] data) {
        File out = new File(c.client.dataPath == null ? System.getProperty("java.io.tmpdir") : c.client.dataPath,
                "download/" + key.replace('/', '_'));
        try {
            out.getParentFile().mkdirs();
            Files.write(out.toPath(), data);
        } catch (IOException e) {
            throw Call.fail(500, "cannot write " + out);
        }
        return out.getPath();
    }

    /** Keeps the content of the local file the app names, for later downloads. */
    static void keep(Node object, Node item, String property, String path) {
        if (path == null) return;
        File f = new File(path.startsWith("file://") ? path.substring(7) : path);
        if (!f.isFile()) return;
        try {
            byte[] data = Files.readAllBytes(f.toPath());
            blobs.put(object.id + "/" + (item == null ? "" : item.id) + "/" + property, data);
            if (item != null) item.set("size", data.length);
        } catch (IOException e) {
            throw Call.fail(500, "cannot read " + path);
        }
    }

    /**
     * The free plan's monthly upload limit: an upload over it is refused (413) and the storage
     * subscriptions hear EXCEED_MONTHLY_UPLOAD_LIMITATION; otherwise the upload counts toward it.
     */
    static void quota(Call c, Node me, String path) {
        if (path == null) return;
        File f = new File(path.startsWith("file://") ? path.substring(7) : path);
        if (!f.isFile()) return;
        long max = Server.obj(People.FREE_PLAN).optLong("monthly_upload_max");
        long current = me.num("monthly_upload_current");
        if (current + f.length() > max) {
            Object data = Server.obj("error_type", "EXCEED_MONTHLY_UPLOAD_LIMITATION", "detail_code", 413,
                    "message", "monthly upload limit reached", "is_org", me.str("org_id") != null,
                    "org_name", me.str("org_name"), "monthly_upload_current", current, "monthly_upload_max", max);
            for (Client.Sub s : c.client.subs.values()) {
                if ("SUBSCIBE_CLOUD_STORAGE_USAGE_STATUS".equals(s.type)) {
                    c.client.post(s.requestId, Server.reply("ERROR", 413, "monthly upload limit reached", data));
                }
            }
            throw Call.fail(413, "monthly upload limit reached");
        }
        me.set("monthly_upload_current", current + f.length());
    }

    static Node boardFor(Call c) {
        Node b = Binders.board(c, "board_id");
        Node m = Binders.member(b, c.me());
        if (m.num("access_type") < 200) throw Call.fail(403, "viewers cannot change files");
        return b;
    }

    static Node folder(Node b, String id) {
        if (id == null) return null;
        Node f = b.items.get(id);
        if (f == null || !"folders".equals(f.kind)) throw Call.fail(404, "no folder " + id);
        return f;
    }

    static String name(Call c) {
        String name = c.any("name", "new_name", "category_name");
        if (name == null || name.trim().isEmpty()) throw Call.fail(400, "empty name");
        return name.trim();
    }

    private static Object createFolder(Call c) {
        Node b = boardFor(c);
        Node parent = folder(b, c.itemId());
        String name = name(c);
        for (Node f : b.items("folders")) {
            if (name.equals(f.str("name")) && String.valueOf(parent == null ? null : parent.id)
                    .equals(String.valueOf(f.str("folder")))) throw Call.fail(409, "folder exists");
        }
        Node f = Store.get().add(b, "folders", "name", name, "folder", parent == null ? null : parent.id);
        return Server.obj("id", f.id, "folder_id", f.id);
    }

    private static Object renameFolder(Call c) {
        Node b = boardFor(c);
        Node f = folder(b, c.itemId());
        f.set("name", name(c));
        Store.get().touch(f);
        return null;
    }

    static void removeTree(Node b, Node n) {
        for (Node child : new ArrayList<>(b.items.values())) {
            if (n.id.equals(container(child))) removeTree(b, child);
        }
        Store.get().remove(n);
    }

    private static Object deleteFolder(Call c) {
        Node b = boardFor(c);
        Node f = folder(b, c.any("folder_id") != null ? c.any("folder_id") : c.itemId());
        boolean empty = true;
        for (Node n : b.items.values()) empty &= !f.id.equals(container(n));
        if (!empty && !c.flag("recursively")) throw Call.fail(409, "folder not empty");
        removeTree(b, f);
        return null;
    }

    /**
     * Reserves the ids of an upload's feed and file: nothing shows in the chat or the files until the
     * upload (UPLOAD_ORIGINAL_FILE, or a voice message's UPLOAD_COMMENT) adds them under these ids.
     */
    private static Object uploadIds(Call c) {
        Node b = boardFor(c);
        String feed = Store.get().reserve(b), file = Store.get().reserve(b);
        reserved.add(b.id + "/" + feed);
        reserved.add(b.id + "/" + file);
        return Server.obj("upload_feed_id", feed, "upload_file_id", file);
    }

    /** The id reserved by GET_UPLOAD_FEED_ID that the request names under the key (now used), or null. */
    static String reserved(Call c, Node b, String key) {
        String id = c.str(key);
        return id != null && reserved.remove(b.id + "/" + id) ? id : null;
    }

    private static Object createFile(Call c) {
        Node b = boardFor(c);
        Node me = c.me();
        String path = c.str("path");
        String name = c.str("name");
        if ((name == null || name.isEmpty()) && path != null) name = new File(path).getName();
        if ((name == null || name.isEmpty()) && c.str("url") != null) name = c.str("url");
        Node folder = "UPLOAD_ORIGINAL_FILE".equals(c.type) ? folder(b, c.itemId()) : null;
        Node file = Store.get().addAs(b, reserved(c, b, "upload_file_id"), "files");
        file.set("name", name).set("type", c.any("type") == null ? "file" : c.str("type"))
                .set("folder", folder == null ? null : folder.id).set("is_uploading", false).set("status", 0)
                .set("is_server_file", true)
                .set("creator", Binders.member(b, me).id);
        for (String k : new String[] {"url", "width", "height", "custom_info", "thumbnail_path"}) {
            if (c.has(k)) file.set(k, c.params.opt(k));
        }
        quota(c, me, path);
        keep(b, file, "original", path);
        Node page = Store.get().add(b, "pages", "file", file.id,
                "page_type", "geo_location".equals(file.str("type")) ? "90" : file.str("type"), "name", name,
                "width", c.params.optInt("width"), "height", c.params.optInt("height"));
        keep(b, page, "thumbnail_path", path); // the page's picture is the content as uploaded (nothing converted)
        // the file's tags ([{name, string_value}]) are its page's tags, e.g. a location's geo_location
        JSONArray tags = c.params.optJSONArray("tags");
        if (tags != null) {
            Map<String, Object> pageTags = new java.util.HashMap<>();
            for (int i = 0; i < tags.length(); i++) {
                JSONObject tag = tags.optJSONObject(i);
                if (tag != null) pageTags.put(tag.optString("name"), tag.opt("string_value"));
            }
            page.set("page_tags", new JSONObject(pageTags).toString());
        }
        Store.get().touch(file);
        Binders.feed(reserved(c, b, "upload_id"), b, me, FEED_FILE, "file", file.id);
        return Server.obj("file_id", file.id, "id", file.id);
    }

    static List<Node> files(Node b, Call c) {
        List<Node> files = new ArrayList<>();
        for (String id : c.list("files")) {
            Node f = b.items.get(id);
            if (f == null || !"files".equals(f.kind)) throw Call.fail(404, "no file " + id);
            files.add(f);
        }
        for (String id : c.list("folders")) files.add(folder(b, id));
        return files;
    }

    private static Object deleteFiles(Call c) {
        Node b = boardFor(c);
        for (Node f : files(b, c)) removeTree(b, f);
        return null;
    }

    private static Object renameFile(Call c) {
        Node b = boardFor(c);
        Node f = c.item(b);
        f.set("name", name(c));
        Store.get().touch(f);
        return null;
    }

    /** Copies (or moves) files into a folder of the same or another binder. */
    private static Object copyFiles(Call c) {
        Node from = boardFor(c);
        Node to = Binders.board(c.any("to_board_id") == null ? from.id : c.str("to_board_id"));
        Node m = Binders.member(to, c.me());
        if (m.num("access_type") < 200) throw Call.fail(403, "viewers cannot add files");
        Node folder = folder(to, c.str("to_folder_id"));
        JSONArray ids = new JSONArray();
        for (Node f : files(from, c)) {
            if ("BOARD_MOVE_FILE".equals(c.type) && to == from) {
                f.set("folder", folder == null ? null : folder.id);
                Store.get().touch(f);
                ids.put(f.id);
                continue;
            }
            Node copy = Store.get().add(to, f.kind);
            for (Iterator<String> it = f.props.keys(); it.hasNext(); ) {
                String k = it.next();
                if (!"sequence".equals(k)) copy.set(k, f.props.opt(k));
            }
            copy.set("folder", folder == null ? null : folder.id);
            byte[] data = blobs.get(from.id + "/" + f.id + "/original");
            if (data != null) blobs.put(to.id + "/" + copy.id + "/original", data);
            for (Node p : from.items("pages")) {
                if (f.id.equals(p.str("file"))) {
                    Node pc = Store.get().add(to, "pages");
                    for (Iterator<String> it = p.props.keys(); it.hasNext(); ) {
                        String k = it.next();
                        if (!"sequence".equals(k)) pc.set(k, p.props.opt(k));
                    }
                    pc.set("file", copy.id);
                    byte[] picture = blobs.get(from.id + "/" + p.id + "/thumbnail_path");
                    if (picture != null) blobs.put(to.id + "/" + pc.id + "/thumbnail_path", picture);
                }
            }
            Store.get().touch(copy);
            if (!c.flag("supress_feed")) Binders.feed(to, c.me(), FEED_FILE, "file", copy.id);
            if ("BOARD_MOVE_FILE".equals(c.type)) removeTree(from, f);
            ids.put(copy.id);
        }
        return Server.obj("files", ids);
    }

    private static Object updatePage(Call c) {
        Node b = boardFor(c);
        Node p = c.item(b);
        if (c.has("rotate")) p.set("rotate", (p.num("rotate") + c.params.optLong("rotate")) % 360);
        for (Iterator<String> it = c.params.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!"rotate".equals(k)) p.set(k, c.params.opt(k));
        }
        Store.get().touch(p);
        return null;
    }

    // ---- categories (the user's folders of binders)

    private static Object createCategory(Call c) {
        Node me = c.me();
        String name = name(c);
        if (me.find("categories", "name", name) != null) throw Call.fail(409, "category exists");
        // type 0 is the built-in default category (every user has it from sign-up); the user's own are type 10
        Node cat = Store.get().add(me, "categories", "name", name, "category_name", name, "category_type", 10);
        return Server.obj("id", cat.id, "category_id", cat.id);
    }

    static Node category(Node me, String id) {
        Node cat = id == null ? null : me.items.get(id);
        if (cat == null || !"categories".equals(cat.kind)) throw Call.fail(404, "no category " + id);
        return cat;
    }

    private static Object updateCategory(Call c) {
        Node me = c.me();
        Node cat = category(me, c.itemId() != null ? c.itemId() : c.str("category_id"));
        if ("DELETE_CATEGORY".equals(c.type)) {
            for (Node ub : me.items("boards")) {
                if (cat.id.equals(ub.str("category"))) {
                    ub.set("category", null);
                    Store.get().touch(ub);
                }
            }
            Store.get().remove(cat);
        } else {
            String name = name(c);
            cat.set("name", name).set("category_name", name);
            Store.get().touch(cat);
        }
        return null;
    }

    private static Object assignCategory(Call c) {
        Node me = c.me();
        Node cat = "0".equals(c.str("category_id")) ? null : category(me, c.str("category_id"));
        Node ub = me.items.get(c.itemId() != null ? c.itemId() : String.valueOf(c.str("userboard_id")));
        if (ub == null || !"boards".equals(ub.kind)) throw Call.fail(404, "no binder entry");
        ub.set("category", cat == null ? null : cat.id);
        Store.get().touch(ub);
        return null;
    }
}
