package nffice.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: the in-memory data shared by all areas: companies with their departments and
 * users, and pending invitations. Seeded from stubs/server/seed.json (or -Dnffice.seed); reset()
 * goes back to it. Areas keep their own state in their Api class or in the extra maps.
 */
public final class Store {

    public static final class Company {
        public String cID, name, uriHttps, uriHttp;
        /** by department code (depID). */
        public final Map<String, Dept> depts = new LinkedHashMap<>();
        /** by user ID. */
        public final Map<String, User> users = new LinkedHashMap<>();
        public final Map<String, Object> extra = new LinkedHashMap<>();

        /** The department whose _id is id, or null. */
        public Dept deptById(String id) {
            for (Dept d : depts.values()) {
                if (d.id.equals(id)) {
                    return d;
                }
            }
            return null;
        }
    }

    public static final class Dept {
        /** id: the department's _id (users point at it); code: depID ("01" is the company root); pCode: parent code. */
        public String id, code, name, pCode;
        /** "HH:mm" work start/end, or null. */
        public String startTime, endTime;
        public long updateTime;
        public final List<String> beacons = new ArrayList<>();
        public final Map<String, Object> extra = new LinkedHashMap<>();
    }

    public static final class User {
        /** deptCode: the code of the user's department; status: the user's status message. */
        public String id, name, password, deptCode, position, email, hphone, tel, status, token, certificate;
        /** installed: the app was installed (first login done). */
        public boolean admin, installed, privateHphone;
        public long updateTime;
        public final Map<String, Object> extra = new LinkedHashMap<>();
    }

    /** An invitation by phone number, checked at the app's start (_app/invitation/check). */
    public static final class Invitation {
        public String cID, hphone, byUserID;
        public long time;
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, Company> companies = new LinkedHashMap<>();
    /** by phone number. */
    public final Map<String, Invitation> invitations = new LinkedHashMap<>();
    /** The seed file's other top-level entries (e.g. "app", "intro"), then whatever areas put here. */
    public final Map<String, Object> extra = new LinkedHashMap<>();
    /** What the server "sent" outside (SMS, mail): kind, to, text, time; also printed to stdout. */
    public final List<Map<String, Object>> outbox = new ArrayList<>();

    Store() {
        reset();
    }

    public Company company(String cID) {
        return cID == null ? null : companies.get(cID.trim());
    }

    public Collection<Company> companies() {
        return companies.values();
    }

    public Company addCompany(String cID, String name) {
        Company c = new Company();
        c.cID = cID;
        c.name = name;
        c.uriHttps = "https://www.workplace.example";
        c.uriHttp = "http://www.workplace.example";
        companies.put(cID, c);
        return c;
    }

    public User user(String cID, String userID) {
        Company c = company(cID);
        return c == null || userID == null ? null : c.users.get(userID.trim());
    }

    /**
     * The user whose session token the request carries (params cID and token), or null. The token
     * replaced by the last renewal still counts, for requests that were under way.
     */
    public User auth(Request r) {
        Company c = company(r.param("cID"));
        String token = r.param("token");
        if (c == null || token == null || token.isEmpty()) {
            return null;
        }
        for (User u : c.users.values()) {
            if (token.equals(u.token) || token.equals(u.extra.get("previousToken"))) {
                return u;
            }
        }
        return null;
    }

    /** auth(r); a request without a valid session is answered {"result":"F","EC":30001} at once. */
    public User signedIn(Request r) {
        User u = auth(r);
        if (u == null) {
            throw new Server.Reply(Json.fail(AccountsApi.EC_TOKEN));
        }
        return u;
    }

    /** "Sends" an SMS or a mail (kind "sms"/"mail"): prints it and keeps it in the outbox. */
    public void send(String kind, String to, String text) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("kind", kind);
        m.put("to", to);
        m.put("text", text);
        m.put("time", System.currentTimeMillis());
        outbox.add(m);
        System.out.println("[server] " + kind + " to " + to + ": " + text);
    }

    /** A fresh random hex string (session tokens, certificates, join tokens, ids). */
    public static String newToken() {
        return String.format("%016x%016x", RANDOM.nextLong(), RANDOM.nextLong());
    }

    /** The path of a seed file beside seed.json (e.g. "seed-talk.json"). */
    public static File seedFile(String name) {
        File seed = new File(System.getProperty("nffice.seed", "stubs/server/seed.json"));
        return new File(seed.getAbsoluteFile().getParentFile(), name);
    }

    /** The parsed JSON of a seed file beside seed.json, or null when it does not exist. */
    public static Object readSeed(String name) {
        File f = seedFile(name);
        if (!f.isFile()) {
            return null;
        }
        try {
            return Json.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("bad seed file " + f, e);
        }
    }

    /** Back to the seed: drops everything stored since. */
    @SuppressWarnings("unchecked")
    public void reset() {
        companies.clear();
        invitations.clear();
        extra.clear();
        outbox.clear();
        Map<String, Object> seed = (Map<String, Object>) readSeed(new File(System.getProperty("nffice.seed", "stubs/server/seed.json")).getName());
        if (seed == null) {
            throw new IllegalStateException("no seed file " + seedFile("seed.json") + " (run from the project root or set -Dnffice.seed)");
        }
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Object> e : seed.entrySet()) {
            if (!e.getKey().equals("companies") && !e.getKey().equals("invitations")) {
                extra.put(e.getKey(), e.getValue());
            }
        }
        for (Object o : (List<Object>) seed.get("companies")) {
            Map<String, Object> m = (Map<String, Object>) o;
            Company c = addCompany(str(m, "cID"), str(m, "name"));
            if (m.get("uriHttps") != null) {
                c.uriHttps = str(m, "uriHttps");
            }
            if (m.get("uriHttp") != null) {
                c.uriHttp = str(m, "uriHttp");
            }
            for (Object od : (List<Object>) m.get("departments")) {
                Map<String, Object> dm = (Map<String, Object>) od;
                Dept d = new Dept();
                d.id = str(dm, "id");
                d.code = str(dm, "code");
                d.name = str(dm, "name");
                d.pCode = str(dm, "parent");
                d.startTime = str(dm, "startTime");
                d.endTime = str(dm, "endTime");
                d.updateTime = now;
                if (dm.get("beacons") != null) {
                    for (Object b : (List<Object>) dm.get("beacons")) {
                        d.beacons.add(String.valueOf(b));
                    }
                }
                c.depts.put(d.code, d);
            }
            for (Object ou : (List<Object>) m.get("users")) {
                Map<String, Object> um = (Map<String, Object>) ou;
                User u = new User();
                u.id = str(um, "userID");
                u.name = str(um, "name");
                u.password = str(um, "password");
                u.deptCode = str(um, "department");
                u.position = str(um, "position");
                u.email = str(um, "email");
                u.hphone = str(um, "hphone");
                u.tel = str(um, "tel");
                u.status = str(um, "message");
                u.admin = Boolean.TRUE.equals(um.get("admin"));
                u.installed = Boolean.TRUE.equals(um.get("appInstall"));
                u.privateHphone = Boolean.TRUE.equals(um.get("privateHphone"));
                u.certificate = newToken();
                u.updateTime = now;
                c.users.put(u.id, u);
            }
        }
        if (seed.get("invitations") != null) {
            for (Object oi : (List<Object>) seed.get("invitations")) {
                Map<String, Object> im = (Map<String, Object>) oi;
                Invitation inv = new Invitation();
                inv.cID = str(im, "cID");
                inv.hphone = str(im, "hphone");
                inv.byUserID = str(im, "by");
                inv.time = now;
                invitations.put(inv.hphone, inv);
            }
        }
    }

    private static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? null : String.valueOf(v);
    }
}
