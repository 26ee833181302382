/*
 * Serves the start, sign-up, session and directory routes that register binds on the Server, which
 * must run before any handler because every handler reads the store through the server it saves. A
 * company sign-up needs four calls in order: stepOne keeps a Pending under a new join token,
 * stepTwoSms sets a four-digit code and sends it by SMS, stepTwo marks the sign-up verified once
 * the code matches, and stepThree, which refuses an unverified or day-old sign-up, creates the
 * company with root department "01" and an admin user. Login replaces the user's token and
 * certificate, and newToken issues a token only for the current certificate. The department and
 * user routes send every entry, or in diff mode the ids the client lists that no longer exist plus
 * each entry whose updateTime differs from the client's.
 */
package nffice.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nffice.server.Store.Company;
import nffice.server.Store.Dept;
import nffice.server.Store.Invitation;
import nffice.server.Store.User;

import static nffice.server.Json.fail;
import static nffice.server.Json.ok;
import static nffice.server.Request.str;

/**
 * Stand-in server, start and accounts area: version check, invitation check, landing pages and
 * their images, company sign-up (steps 1–3), invited sign-up, login, token renewal, departments and
 * users with their diff syncs, and profile images.
 */
public final class AccountsApi implements Api, Resettable {

    static final int EC_TOKEN = 30001;
    static final int EC_JOIN_EXPIRED = 30002;
    static final int EC_LOGIN = 30003;
    static final int EC_FORCE_UPDATE = 30100;
    static final int EC_NEW_VERSION = 30102;
    static final int EC_INVITE_EXPIRED = 30102;
    static final int EC_DUPLICATE_COMPANY = 30900;
    static final int EC_SMS_CODE = 30901;
    static final int EC_DUPLICATE_USER = 30902;
    static final int EC_BAD_ACCESS = 30903;
    static final int EC_BAD_VALUE = 30904;

    static final long DAY = 24L * 60 * 60 * 1000;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A company sign-up under way, by its join token. */
    static final class Pending {
        String token, cID, cName, hphone, smsCode;
        boolean verified;
        long time;
    }

    private final Map<String, Pending> pending = new LinkedHashMap<>();
    private Server server;

    @Override
    public void reset() {
        pending.clear();
    }

    @Override
    public void register(Server s) {
        server = s;
        s.route("/_app/version", this::version);
        s.route("/_app/invitation/check", this::invitationCheck);
        s.route("/_app/intro/count", r -> ok("count", introPages().size()));
        s.route("/_app/img/intro", this::introImage);
        s.route("/_app/signup/check/cID", this::checkCompanyID);
        s.route("/_app/signup/step1/process", this::stepOne);
        s.route("/_app/signup/step2/sms", this::stepTwoSms);
        s.route("/_app/signup/step2/process", this::stepTwo);
        s.route("/_app/signup/check/userID", this::checkUserID);
        s.route("/_app/signup/step3/process", this::stepThree);
        s.route("/_app/invitation/signup", this::invitationSignup);
        s.route("/_app/signup/intro", r -> pending.remove(str(r, "token")) != null ? ok() : fail(EC_BAD_ACCESS));
        s.route("/_app/login", this::login);
        s.route("/_app/token/new", this::newToken);
        s.route("/_app/departments", r -> departments(r, false));
        s.route("/_app/departments/update", r -> departments(r, true));
        s.route("/_app/users", r -> users(r, false));
        s.route("/_app/users/update", r -> users(r, true));
        s.route("/_app/user/update", this::oneUser);
        s.route("/_app/img/user/profile", r -> profileImage(r, "profile", 96));
        s.route("/_app/img/user/pureProfile", r -> profileImage(r, "pureProfile", 480));
    }

    // ---- helpers ----

    @SuppressWarnings("unchecked")
    private Map<String, Object> app() {
        Object o = server.store().extra.get("app");
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    // ---- start ----

    private Object version(Request r) {
        String version = str(r, "version");
        if (compareVersions(version, String.valueOf(app().getOrDefault("minimumVersion", "0"))) < 0) {
            return fail(EC_FORCE_UPDATE);
        }
        if (compareVersions(version, String.valueOf(app().getOrDefault("latestVersion", "0"))) < 0) {
            return fail(EC_NEW_VERSION);
        }
        return ok();
    }

    /** Compares dotted version names part by part as numbers ("1.10" > "1.9"); a missing part is 0. */
    static int compareVersions(String a, String b) {
        String[] pa = a.split("\\."), pb = b.split("\\.");
        for (int k = 0; k < Math.max(pa.length, pb.length); k++) {
            int x = k < pa.length ? number(pa[k]) : 0, y = k < pb.length ? number(pb[k]) : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }

    private static int number(String s) {
        String digits = s.replaceAll("[^0-9].*$", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** Digits only, with a leading Korean country code (82) turned back into 0. */
    static String phone(String s) {
        String d = s == null ? "" : s.replaceAll("[^0-9]", "");
        return d.startsWith("82") && d.length() > 10 ? "0" + d.substring(2) : d;
    }

    private Invitation invitation(Request r) {
        String hphone = phone(r.param("hphone"));
        return hphone.isEmpty() ? null : server.store().invitations.get(hphone);
    }

    private Object invitationCheck(Request r) {
        Invitation inv = invitation(r);
        Company c = inv == null ? null : server.store().company(inv.cID);
        if (c == null) {
            return fail(EC_BAD_ACCESS);
        }
        return ok("cID", c.cID, "uri", c.uriHttps);
    }

    @SuppressWarnings("unchecked")
    private List<Object> introPages() {
        Object intro = server.store().extra.get("intro");
        Object pages = intro instanceof Map ? ((Map<String, Object>) intro).get("pages") : null;
        return pages instanceof List ? (List<Object>) pages : new ArrayList<>();
    }

    /** page 100: logo, 101: background, 1..count: landing pages; each a solid PNG of its seeded colour. */
    @SuppressWarnings("unchecked")
    private Object introImage(Request r) {
        Object intro = server.store().extra.get("intro");
        Map<String, Object> m = intro instanceof Map ? (Map<String, Object>) intro : new LinkedHashMap<>();
        int page = number(str(r, "page"));
        if (page == 100 && m.get("logo") != null) {
            return Bytes.png(240, 240, Integer.parseInt(String.valueOf(m.get("logo")), 16));
        }
        if (page == 101 && m.get("background") != null) {
            return Bytes.png(480, 800, Integer.parseInt(String.valueOf(m.get("background")), 16));
        }
        List<Object> pages = introPages();
        if (page >= 1 && page <= pages.size()) {
            return Bytes.png(480, 800, Integer.parseInt(String.valueOf(pages.get(page - 1)), 16));
        }
        return null;
    }

    // ---- company sign-up ----

    /** A company ID: at least 3 of a-z, 0-9 and '.'. */
    static boolean validCompanyID(String cID) {
        return cID.matches("[a-z0-9.]{3,}");
    }

    /** A user ID: at least 3 of letters, digits, '.', '_' and '-'. */
    static boolean validUserID(String userID) {
        return userID.matches("[A-Za-z0-9._-]{3,}");
    }

    private boolean companyIDTaken(String cID) {
        if (server.store().company(cID) != null) {
            return true;
        }
        long now = System.currentTimeMillis();
        for (Pending p : pending.values()) {
            if (p.cID.equals(cID) && now - p.time < DAY) {
                return true;
            }
        }
        return false;
    }

    private Object checkCompanyID(Request r) {
        String cID = str(r, "cID");
        if (!validCompanyID(cID)) {
            return fail(EC_BAD_VALUE);
        }
        return companyIDTaken(cID) ? fail(EC_DUPLICATE_COMPANY) : ok();
    }

    private Object stepOne(Request r) {
        String cID = str(r, "cID"), cName = str(r, "cName");
        if (!validCompanyID(cID) || cName.isEmpty()) {
            return fail(EC_BAD_VALUE);
        }
        if (companyIDTaken(cID)) {
            return fail(EC_DUPLICATE_COMPANY);
        }
        Pending p = new Pending();
        p.token = Store.newToken();
        p.cID = cID;
        p.cName = cName;
        p.time = System.currentTimeMillis();
        pending.put(p.token, p);
        return ok("token", p.token);
    }

    /** The sign-up of that join token, or null when unknown or older than 24 h. */
    private Pending pending(Request r) {
        Pending p = pending.get(str(r, "token"));
        return p == null || System.currentTimeMillis() - p.time >= DAY ? null : p;
    }

    private Object stepTwoSms(Request r) {
        Pending p = pending(r);
        String hphone = phone(r.param("hphone"));
        if (p == null) {
            return fail(EC_JOIN_EXPIRED);
        }
        if (hphone.length() < 9) {
            return fail(EC_BAD_VALUE);
        }
        p.hphone = hphone;
        p.verified = false;
        p.smsCode = String.format("%04d", RANDOM.nextInt(10000));
        server.store().send("sms", hphone, "[Nffice] 인증번호 [" + p.smsCode + "] 를 입력해 주세요.");
        return ok();
    }

    private Object stepTwo(Request r) {
        Pending p = pending(r);
        if (p == null) {
            return fail(EC_JOIN_EXPIRED);
        }
        if (p.smsCode == null || !p.smsCode.equals(str(r, "number"))) {
            return fail(EC_SMS_CODE);
        }
        p.verified = true;
        return ok("uri", app().getOrDefault("companyUri", "https://www.workplace.example"));
    }

    /** The new user's fields as sent (userID, password ≥ 8, userName, email), or an error reply. */
    private Object checkNewUser(Request r, Company c) {
        String userID = str(r, "userID");
        if (!validUserID(userID) || str(r, "password").length() < 8 || str(r, "userName").isEmpty()
                || !str(r, "email").contains("@")) {
            return fail(EC_BAD_VALUE);
        }
        return c != null && c.users.containsKey(userID) ? fail(EC_DUPLICATE_USER) : null;
    }

    private User addUser(Company c, Request r, String deptCode, String hphone, boolean admin) {
        User u = new User();
        u.id = str(r, "userID");
        u.password = r.param("password");
        u.name = str(r, "userName");
        u.email = str(r, "email");
        u.hphone = hphone;
        u.tel = "";
        u.status = "";
        u.position = "";
        u.deptCode = deptCode;
        u.admin = admin;
        u.certificate = Store.newToken();
        u.updateTime = System.currentTimeMillis();
        c.users.put(u.id, u);
        return u;
    }

    private Object stepThree(Request r) {
        Pending p = pending.get(str(r, "token"));
        if (p == null) {
            return fail(EC_BAD_ACCESS);
        }
        if (System.currentTimeMillis() - p.time >= DAY) {
            pending.remove(p.token);
            return fail(EC_JOIN_EXPIRED);
        }
        if (!p.verified) {
            return fail(EC_BAD_ACCESS);
        }
        Object error = checkNewUser(r, null);
        if (error != null) {
            return error;
        }
        if (server.store().company(p.cID) != null) {
            return fail(EC_DUPLICATE_COMPANY);
        }
        pending.remove(p.token);
        Company c = server.store().addCompany(p.cID, p.cName);
        Dept root = new Dept();
        root.id = Store.newToken().substring(0, 12);
        root.code = "01";
        root.name = p.cName;
        root.pCode = "00"; // the company organisation above the top department
        root.startTime = "09:00";
        root.endTime = "18:00";
        root.updateTime = System.currentTimeMillis();
        c.depts.put(root.code, root);
        addUser(c, r, root.code, p.hphone, true);
        return ok();
    }

    private Object checkUserID(Request r) {
        Invitation inv = invitation(r);
        Company c = inv == null ? null : server.store().company(inv.cID);
        String userID = str(r, "userID");
        if (c == null) {
            return fail(EC_BAD_ACCESS);
        }
        if (!validUserID(userID)) {
            return fail(EC_BAD_VALUE);
        }
        return c.users.containsKey(userID) ? fail(EC_DUPLICATE_USER) : ok();
    }

    private Object invitationSignup(Request r) {
        Invitation inv = invitation(r);
        Company c = inv == null ? null : server.store().company(inv.cID);
        if (c == null) {
            return fail(EC_BAD_ACCESS);
        }
        if (System.currentTimeMillis() - inv.time >= 7 * DAY) {
            return fail(EC_INVITE_EXPIRED);
        }
        Object error = checkNewUser(r, c);
        if (error != null) {
            return error;
        }
        String deptCode = c.depts.containsKey("01") ? "01" : c.depts.keySet().stream().findFirst().orElse("");
        addUser(c, r, deptCode, inv.hphone, false);
        server.store().invitations.remove(inv.hphone);
        return ok();
    }

    // ---- session ----

    private Object login(Request r) {
        User u = server.store().user(str(r, "cID"), str(r, "userID"));
        if (u == null || u.password == null || !u.password.equals(r.param("password"))) {
            return fail(EC_LOGIN);
        }
        Company c = server.store().company(str(r, "cID"));
        u.extra.put("previousToken", u.token);
        u.token = Store.newToken();
        u.certificate = Store.newToken(); // the other device's next renewal is refused: it is logged out
        u.extra.put("deviceID", str(r, "deviceID"));
        u.extra.put("version", str(r, "version"));
        if (!u.installed) {
            u.installed = true;
            u.updateTime = System.currentTimeMillis();
        }
        return ok("cName", c.name, "uriHttps", c.uriHttps, "uriHttp", c.uriHttp,
                "CS", String.valueOf(app().getOrDefault("chatServer", "www.workplace.example")),
                "CP", String.valueOf(app().getOrDefault("chatPort", "5222")),
                "token", u.token, "certificate", u.certificate);
    }

    private Object newToken(Request r) {
        User u = server.store().user(str(r, "cID"), str(r, "userID"));
        if (u == null || u.certificate == null || !u.certificate.equals(str(r, "certificate"))) {
            return fail(EC_TOKEN);
        }
        u.extra.put("previousToken", u.token);
        u.token = Store.newToken();
        return ok("token", u.token);
    }

    // ---- departments and users ----

    /** Display order of the departments as the app reads it: {"1": depID, "2": depID, …}. */
    static String sequence(Company c) {
        Map<String, Object> order = new LinkedHashMap<>();
        for (Dept d : c.depts.values()) {
            order.put(String.valueOf(order.size() + 1), d.code);
        }
        return Json.write(order);
    }

    /**
     * One department as the app stores it. Work times and beacons go only with the asking user's
     * own department: the app applies them to its session.
     */
    static Map<String, Object> deptJson(Company c, Dept d, User me) {
        Dept parent = c.depts.get(d.pCode == null ? "" : d.pCode);
        Map<String, Object> m = Json.obj("_id", d.id, "depID", d.code, "name", d.name, "parent", d.pCode == null ? "" : d.pCode,
                "parentName", parent == null ? "" : parent.name, "updateTime", d.updateTime);
        if (me != null && d.code.equals(me.deptCode)) {
            m.put("startTime", d.startTime);
            m.put("endTime", d.endTime);
            m.put("beacons", d.beacons.isEmpty() ? null : new ArrayList<>(d.beacons));
        }
        return m;
    }

    /** The client's {id: updateTime} map sent as JSON text; empty when missing or broken. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> clientMap(Request r, String name) {
        try {
            Object o = Json.parse(str(r, name));
            return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
        } catch (RuntimeException e) {
            return new LinkedHashMap<>();
        }
    }

    private static boolean sameTime(Object clientTime, long serverTime) {
        return clientTime instanceof Number && ((Number) clientTime).longValue() == serverTime;
    }

    private Object departments(Request r, boolean diff) {
        User me = server.store().signedIn(r);
        Company c = server.store().company(str(r, "cID"));
        List<Object> list = new ArrayList<>();
        if (!diff) {
            for (Dept d : c.depts.values()) {
                list.add(deptJson(c, d, me));
            }
            return ok("D", list, "DS", sequence(c));
        }
        Map<String, Object> known = clientMap(r, "departments");
        List<Object> removed = new ArrayList<>();
        for (String id : known.keySet()) {
            if (c.deptById(id) == null) {
                removed.add(id);
            }
        }
        for (Dept d : c.depts.values()) {
            if (!sameTime(known.get(d.id), d.updateTime)) {
                list.add(deptJson(c, d, me));
            }
        }
        return ok("DS", sequence(c), "RD", removed, "D", list);
    }

    /** One user as the app stores it; a private mobile number is shown only to its owner. */
    static Map<String, Object> userJson(Company c, User u, User me) {
        Dept d = c.depts.get(u.deptCode == null ? "" : u.deptCode);
        boolean hide = u.privateHphone && (me == null || !me.id.equals(u.id));
        return Json.obj("userID", u.id, "name", u.name, "tel", u.tel == null ? "" : u.tel,
                "hphone", hide || u.hphone == null ? "" : u.hphone, "email", u.email == null ? "" : u.email,
                "department", d == null ? "" : d.id, "position", u.position == null ? "" : u.position,
                "message", u.status == null ? "" : u.status, "updateTime", u.updateTime, "appInstall", u.installed ? 1 : 0,
                "privateHphone", u.privateHphone);
    }

    private Object users(Request r, boolean diff) {
        User me = server.store().signedIn(r);
        Company c = server.store().company(str(r, "cID"));
        List<Object> list = new ArrayList<>();
        if (!diff) {
            for (User u : c.users.values()) {
                list.add(userJson(c, u, me));
            }
            return ok("U", list);
        }
        Map<String, Object> known = clientMap(r, "users");
        List<Object> removed = new ArrayList<>();
        for (String id : known.keySet()) {
            if (!c.users.containsKey(id)) {
                removed.add(id);
            }
        }
        for (User u : c.users.values()) {
            if (!sameTime(known.get(u.id), u.updateTime)) {
                list.add(userJson(c, u, me));
            }
        }
        return ok("RU", removed, "U", list);
    }

    private Object oneUser(Request r) {
        User me = server.store().signedIn(r);
        Company c = server.store().company(str(r, "cID"));
        User u = c.users.get(str(r, "userID"));
        if (u == null) {
            return fail(EC_BAD_ACCESS);
        }
        Map<String, Object> m = ok();
        m.putAll(userJson(c, u, me));
        return m;
    }

    /**
     * A user's avatar (HTTP GET with userID, cID, token): the bytes an area stored in the user's
     * extra under "profile"/"pureProfile", else a solid square in a colour made from the user ID.
     */
    private Object profileImage(Request r, String key, int size) {
        if (server.store().auth(r) == null) {
            return null;
        }
        User u = server.store().user(str(r, "cID"), str(r, "userID"));
        if (u == null) {
            return null;
        }
        Object stored = u.extra.get(key);
        if (stored == null && key.equals("pureProfile")) {
            stored = u.extra.get("profile");
        }
        if (stored instanceof byte[]) {
            return Bytes.image((byte[]) stored);
        }
        return Bytes.png(size, size, 0x404040 | (u.id.hashCode() & 0xbfbfbf));
    }
}
