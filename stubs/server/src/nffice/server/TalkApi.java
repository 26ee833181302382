package nffice.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nffice.server.Store.Company;
import nffice.server.Store.Dept;
import nffice.server.Store.User;

import static nffice.server.Request.csv;
import static nffice.server.Request.str;

/**
 * Stand-in server, talk feed and notices area: talks with their scope (whole company, departments
 * with their sub-departments, users), images and attachments, likes (one per user, toggled) and
 * comments (numbered per post); notices (seeded from stubs/server/seed-talk.json, the app only
 * reads them) with their comments, images and attachments. Lists are newest first and paged by
 * time; an empty array is answered as "". Images and attachments are served on every port.
 */
public final class TalkApi implements Api, Resettable {

    static final int EC_FILE_COUNT = 30005;
    static final int EC_FILE_SIZE = 30006;
    static final int EC_PHOTO_COUNT = 30016;
    static final int EC_PHOTO_SIZE = 30017;
    /** No such talk, notice or comment, or the talk is not shown to the caller. */
    static final int EC_NOT_FOUND = 30401;
    /** The talk or comment is someone else's. */
    static final int EC_NOT_OWNER = 30402;

    static final int PAGE = 10;

    /** A talk or a notice. */
    static final class Post {
        String id, cID, userID, subject = "", content = "", scope = "0";
        long regTime;
        final List<String> depts = new ArrayList<>(), users = new ArrayList<>();
        final Map<String, byte[]> images = new LinkedHashMap<>(), files = new LinkedHashMap<>();
        final Set<String> likes = new LinkedHashSet<>();
        final List<Map<String, Object>> comments = new ArrayList<>();
        long commentSeq;
    }

    private final Map<String, Post> talks = new LinkedHashMap<>(), notices = new LinkedHashMap<>();
    /** cID/userID → when the user last loaded the talk list / the notice list (for newTalk/newNotice). */
    private final Map<String, Long> talksSeen = new LinkedHashMap<>(), noticesSeen = new LinkedHashMap<>();
    private long seq, lastTime;
    private Server server;

    @Override
    public void register(Server s) {
        server = s;
        reset();
        s.route("/_app/talks", r -> list(r, true));
        s.route("/_app/talk", r -> one(r, true));
        s.route("/_app/talk/creation", r -> write(r, false));
        s.route("/_app/talk/modification", r -> write(r, true));
        s.route("/_app/talk/removal", this::removal);
        s.route("/_app/talk/like", this::like);
        s.route("/_app/talk/scope", this::scope);
        s.route("/_app/notices", r -> list(r, false));
        s.route("/_app/notice", r -> one(r, false));
        for (boolean talk : new boolean[] {true, false}) {
            String base = talk ? "/_app/talk" : "/_app/notice";
            s.route(base + "/comment", r -> comment(r, talk));
            s.route(base + "/comments", r -> comments(r, talk));
            s.route(base + "/comment/removal", r -> commentChange(r, talk, false));
            s.route(base + "/comment/modification", r -> commentChange(r, talk, true));
            s.route("/_app/img" + base.substring(5) + "/attach", r -> file(r, talk, true));
            s.route(base + "/attach", r -> file(r, talk, false));
        }
    }

    /** Drops every talk and comment and loads the seeded notices again. */
    @Override
    @SuppressWarnings("unchecked")
    public void reset() {
        talks.clear();
        notices.clear();
        talksSeen.clear();
        noticesSeen.clear();
        seq = 5000;
        lastTime = 0;
        Map<String, Object> seed = (Map<String, Object>) Store.readSeed("seed-talk.json");
        if (seed == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (Object o : (List<Object>) seed.get("notices")) {
            Map<String, Object> m = (Map<String, Object>) o;
            Post p = new Post();
            p.id = String.valueOf(++seq);
            p.cID = (String) m.get("cID");
            p.userID = (String) m.get("userID");
            p.subject = (String) m.get("subject");
            p.content = (String) m.get("content");
            p.regTime = now - ((Number) m.get("minutesAgo")).longValue() * 60000L;
            Map<String, Object> images = (Map<String, Object>) m.get("images");
            if (images != null) {
                for (Map.Entry<String, Object> e : images.entrySet()) {
                    p.images.put(e.getKey(), Bytes.png(320, 240, Integer.parseInt((String) e.getValue(), 16)).data);
                }
            }
            Map<String, Object> files = (Map<String, Object>) m.get("attachments");
            if (files != null) {
                for (Map.Entry<String, Object> e : files.entrySet()) {
                    p.files.put(e.getKey(), ((String) e.getValue()).getBytes(StandardCharsets.UTF_8));
                }
            }
            notices.put(p.cID + "/" + p.id, p);
        }
    }

    // ---- helpers ----

    private static long num(Request r, String name) {
        try {
            return Long.parseLong(str(r, name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A list as the app reads it: its JSON array, or "" when empty. */
    private static Object arr(List<?> list) {
        return list.isEmpty() ? "" : list;
    }

    private static String count(int n) {
        return n == 0 ? "" : String.valueOf(n);
    }

    /** Times are kept distinct, so paging by time never skips or repeats a row. */
    private long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    /** Whether the user may see the talk: the writer, a named user, or a member of a named department or of one below it. */
    private static boolean visible(Company c, Post p, User u) {
        if (p.scope.equals("0") || p.userID.equals(u.id) || p.users.contains(u.id)) {
            return true;
        }
        for (String id : p.depts) {
            Dept d = c.deptById(id);
            if (d != null && u.deptCode != null && u.deptCode.startsWith(d.code)) {
                return true;
            }
        }
        return false;
    }

    /** The post the request names (talkID or noticeID) if the user may see it, else null. */
    private Post post(Request r, Company c, User u, boolean talk) {
        Post p = (talk ? talks : notices).get(c.cID + "/" + str(r, talk ? "talkID" : "noticeID"));
        return p == null || (talk && !visible(c, p, u)) ? null : p;
    }

    /** Newest first. */
    private List<Post> posts(Company c, User u, boolean talk) {
        List<Post> out = new ArrayList<>();
        for (Post p : (talk ? talks : notices).values()) {
            if (p.cID.equals(c.cID) && (!talk || visible(c, p, u))) {
                out.add(0, p);
            }
        }
        return out;
    }

    private Map<String, Object> commentJson(Company c, Map<String, Object> m) {
        User w = c.users.get((String) m.get("userID"));
        return Json.obj("number", m.get("number"), "userID", m.get("userID"), "userName", w == null ? "" : w.name,
                "position", w == null ? "" : w.position, "content", m.get("content"), "time", m.get("time"));
    }

    /** Up to PAGE comments older than before (0: the latest), newest first. */
    private List<Object> commentPage(Company c, Post p, long before) {
        List<Object> out = new ArrayList<>();
        for (int k = p.comments.size() - 1; k >= 0 && out.size() < PAGE; k--) {
            Map<String, Object> m = p.comments.get(k);
            if (before <= 0 || (Long) m.get("time") < before) {
                out.add(commentJson(c, m));
            }
        }
        return out;
    }

    /** A talk row or a notice as the given user sees it. */
    private Map<String, Object> json(Company c, Post p, User me, boolean talk) {
        User w = c.users.get(p.userID);
        boolean commented = false;
        for (Map<String, Object> m : p.comments) {
            commented |= me.id.equals(m.get("userID"));
        }
        Map<String, Object> m = Json.obj(talk ? "talkID" : "noticeID", p.id, "userID", p.userID,
                "userName", w == null ? "" : w.name, "position", w == null ? "" : w.position, "content", p.content,
                "imageNames", arr(new ArrayList<>(p.images.keySet())), "attachName", arr(new ArrayList<>(p.files.keySet())),
                "comment", count(p.comments.size()), "commented", commented ? "true" : "", "regTime", String.valueOf(p.regTime));
        if (talk) {
            List<String> names = new ArrayList<>();
            for (String id : p.depts) {
                Dept d = c.deptById(id);
                names.add(d == null ? id : d.name);
            }
            m.put("scope", p.scope);
            m.put("departments", arr(names));
            m.put("users", arr(p.users));
            m.put("like", count(p.likes.size()));
            m.put("liked", p.likes.contains(me.id) ? "true" : "");
        } else {
            m.put("subject", p.subject);
        }
        return m;
    }

    // ---- lists and one post ----

    /** type -1, time 1: the first page; -1, T: the page older than T; 1, T: everything newer than T. */
    private Object list(Request r, boolean talk) {
        Company c = server.store().company(r.param("cID"));
        User me = server.store().signedIn(r);
        long time = num(r, "time");
        boolean newer = str(r, "type").equals("1");
        List<Object> rows = new ArrayList<>();
        for (Post p : posts(c, me, talk)) {
            if (newer ? p.regTime > time : (time <= 1 || p.regTime < time) && rows.size() < PAGE) {
                rows.add(json(c, p, me, talk));
            }
        }
        String key = c.cID + "/" + me.id;
        if (newer || time <= 1) {
            (talk ? talksSeen : noticesSeen).put(key, System.currentTimeMillis());
        }
        // the other list's badge: something new there since the user last loaded it
        boolean other = false;
        Long seen = (talk ? noticesSeen : talksSeen).get(key);
        for (Post p : posts(c, me, !talk)) {
            other |= !p.userID.equals(me.id) && (seen == null || p.regTime > seen);
        }
        return Json.ok(talk ? "talks" : "notices", rows, talk ? "newNotice" : "newTalk", String.valueOf(other));
    }

    private Object one(Request r, boolean talk) {
        Company c = server.store().company(r.param("cID"));
        User me = server.store().signedIn(r);
        Post p = post(r, c, me, talk);
        if (p == null) {
            return Json.fail(EC_NOT_FOUND);
        }
        Map<String, Object> m = json(c, p, me, talk);
        m.put("comments", arr(commentPage(c, p, 0)));
        if (talk) {
            m.put("likedUserID", arr(new ArrayList<>(p.likes)));
        }
        return Json.ok(talk ? "talk" : "notice", m);
    }

    // ---- writing talks ----

    /** Creation, or modification of the caller's own talk (kept old files named in imageNames/attachName). */
    private Object write(Request r, boolean modify) {
        Company c = server.store().company(r.param("cID"));
        User me = server.store().signedIn(r);
        Post old = modify ? post(r, c, me, true) : null;
        if (modify && old == null) {
            return Json.fail(EC_NOT_FOUND);
        }
        if (modify && !old.userID.equals(me.id)) {
            return Json.fail(EC_NOT_OWNER);
        }
        Map<String, byte[]> images = new LinkedHashMap<>(), files = new LinkedHashMap<>();
        if (modify) {
            for (String name : csv(str(r, "imageNames"))) {
                if (old.images.containsKey(name)) {
                    images.put(name, old.images.get(name));
                }
            }
            for (String name : csv(str(r, "attachName"))) {
                if (old.files.containsKey(name)) {
                    files.put(name, old.files.get(name));
                }
            }
        }
        for (String part : r.fileParts()) {
            boolean image = part.startsWith("images[");
            Map<String, byte[]> into = image ? images : part.startsWith("files[") ? files : null;
            if (into == null) {
                continue;
            }
            byte[] data = r.file(part);
            if (data.length > (image ? 5 : 10) * 1024 * 1024) {
                return Json.fail(image ? EC_PHOTO_SIZE : EC_FILE_SIZE);
            }
            String name = r.fileName(part) == null ? part : r.fileName(part).replaceAll(".*[/\\\\]", "");
            for (int k = 1; into.containsKey(name); k++) {
                name = k + "_" + name.replaceFirst("^[0-9]+_", "");
            }
            into.put(name, data);
        }
        if (images.size() > 5) {
            return Json.fail(EC_PHOTO_COUNT);
        }
        if (files.size() > 5) {
            return Json.fail(EC_FILE_COUNT);
        }
        Post p = modify ? old : new Post();
        if (!modify) {
            p.id = String.valueOf(++seq);
            p.cID = c.cID;
            p.userID = me.id;
            p.regTime = now();
            talks.put(c.cID + "/" + p.id, p);
        }
        p.content = str(r, "content").replace("\r\n", "\n").replace("\n", "<br>");
        p.depts.clear();
        p.depts.addAll(csv(str(r, "departments")));
        p.users.clear();
        p.users.addAll(csv(str(r, "users")));
        p.scope = p.depts.isEmpty() && p.users.isEmpty() ? "0" : "1";
        p.images.clear();
        p.images.putAll(images);
        p.files.clear();
        p.files.putAll(files);
        return Json.ok("talkID", p.id);
    }

    private Object removal(Request r) {
        Company c = server.store().company(r.param("cID"));
        User me = server.store().signedIn(r);
        Post p = post(r, c, me, true);
        if (p == null) {
            return Json.fail(EC_NOT_FOUND);
        }
        if (!p.userID.equals(me.id)) {
            return Json.fail(EC_NOT_OWNER);
        }
        talks.remove(c.cID + "/" + p.id);
        return Json.ok();
    }

    /** Toggles the caller's like: "1" when now liked, "0" when taken back. */
    private Object like(Request r) {
        Company c = server.store().company(r.param("cID"));
        User me = server.store().signedIn(r);
        Post p = post(r, c, me, true);
        if (p == null) {
            return Json.fail(EC_NOT_FOUND);
        }
        boolean liked = p.likes.add(me.id) || !p.likes.remove(me.id);
        return Json.ok("like", liked ? "1" : "0");
    }

    /** The talk's departments (_id, name, users) and users; both "" for the whole company. */
    private Object scope(Request r) {
        Company c = server.store().company(r.param("cID"));
        User me = server.store().signedIn(r);
        Post p = post(r, c, me, true);
        if (p == null) {
            return Json.fail(EC_NOT_FOUND);
        }
        List<Object> depts = new ArrayList<>();
        for (String id : p.depts) {
            Dept d = c.deptById(id);
            List<String> members = new ArrayList<>();
            for (User u : c.users.values()) {
                if (d != null && d.code.equals(u.deptCode)) {
                    members.add(u.id);
                }
            }
            depts.add(Json.obj("_id", id, "name", d == null ? "" : d.name, "users", members));
        }
        return Json.ok("departments", arr(depts), "users", arr(p.users));
    }

    // ---- comments ----

    private Object comment(Request r, boolean talk) {
        Company c = server.store().company(r.param("cID"));
        User me = server.store().signedIn(r);
        Post p = post(r, c, me, talk);
        if (p == null) {
            return Json.fail(EC_NOT_FOUND);
        }
        p.comments.add(Json.obj("number", String.valueOf(++p.commentSeq), "userID", me.id, "content", str(r, "content"),
                "time", now()));
        return Json.ok();
    }

    /** The next page of comments older than time, newest first. */
    private Object comments(Request r, boolean talk) {
        Company c = server.store().company(r.param("cID"));
        User me = server.store().signedIn(r);
        Post p = post(r, c, me, talk);
        if (p == null) {
            return Json.fail(EC_NOT_FOUND);
        }
        long time = num(r, "time");
        return Json.ok("comments", arr(commentPage(c, p, time <= 0 ? 1 : time)));
    }

    /** Removes or rewrites the caller's own comment by its number. */
    private Object commentChange(Request r, boolean talk, boolean modify) {
        Company c = server.store().company(r.param("cID"));
        User me = server.store().signedIn(r);
        Post p = post(r, c, me, talk);
        if (p == null) {
            return Json.fail(EC_NOT_FOUND);
        }
        for (Map<String, Object> m : p.comments) {
            if (m.get("number").equals(str(r, "number"))) {
                if (!me.id.equals(m.get("userID"))) {
                    return Json.fail(EC_NOT_OWNER);
                }
                if (modify) {
                    m.put("content", str(r, "content"));
                } else {
                    p.comments.remove(m);
                }
                return Json.ok();
            }
        }
        return Json.fail(EC_NOT_FOUND);
    }

    // ---- files ----

    /** An image (thumbnails are the original) or an attachment of a talk or a notice, as raw bytes. */
    private Object file(Request r, boolean talk, boolean image) {
        Company c = server.store().company(r.param("cID"));
        User me = server.store().auth(r);
        Post p = me == null ? null : post(r, c, me, talk);
        byte[] data = p == null ? null : (image ? p.images : p.files).get(str(r, "fileName"));
        if (data == null) {
            return null;
        }
        return image ? Bytes.image(data) : new Bytes(data, "application/octet-stream");
    }
}
