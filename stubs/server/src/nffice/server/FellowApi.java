package nffice.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import nffice.server.Store.Company;
import nffice.server.Store.Invitation;
import nffice.server.Store.User;

/**
 * Stand-in server, colleagues and profile area: invitations by SMS (a code per number, the app
 * texts the link itself; failed sends void them) and by e-mail (the mail is "sent" to the
 * outbox), the own profile's modification (partial updates merge into the stored user; the
 * image lands where the profile image URLs serve it), and the vendor's version service.
 */
public final class FellowApi implements Api, Resettable {

    static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");

    /** Invitation codes handed out by SMS: code → number. */
    private final Map<String, String> codes = new LinkedHashMap<>();
    /** Addresses invited by e-mail: address → cID. */
    private final Map<String, String> mailed = new LinkedHashMap<>();
    private Server server;

    @Override
    public void register(Server s) {
        server = s;
        s.route("/_app/invitation/sms", this::inviteSms);
        s.route("/_app/invitation/sms/failure", this::smsFailure);
        s.route("/_app/invitation/email", this::inviteEmail);
        s.route("/_app/user/modification", this::modify);
        s.route("www.app-vendor.example/_app/version", this::vendorVersion);
    }

    @Override
    public void reset() {
        codes.clear();
        mailed.clear();
    }

    /**
     * users: {number: name} (or {name: number}). Each well-formed mobile number that is no
     * colleague's yet gets an invitation and a code; the others come back in "failed".
     */
    private Object inviteSms(Request r) {
        User me = server.store().signedIn(r);
        Map<String, String> users = pairs(r.param("users"), false);
        if (users == null || users.isEmpty()) {
            return Json.fail(AccountsApi.EC_BAD_VALUE);
        }
        Company c = server.store().company(r.param("cID"));
        Map<String, Object> code = new LinkedHashMap<>();
        List<Object> failed = new ArrayList<>();
        for (String number : users.keySet()) {
            String hphone = AccountsApi.phone(number);
            if (!hphone.matches("01[0-9]{8,9}") || colleague(c, hphone) != null) {
                failed.add(number);
                continue;
            }
            Invitation inv = new Invitation();
            inv.cID = c.cID;
            inv.hphone = hphone;
            inv.byUserID = me.id;
            inv.time = System.currentTimeMillis();
            server.store().invitations.put(hphone, inv);
            String k = Store.newToken().substring(0, 8);
            codes.put(k, hphone);
            code.put(number, k);
        }
        return Json.ok("uri", "https://www.signup-service.example/invitation", "code", code, "failed", failed);
    }

    /** hphones: [number, …] whose SMS did not go out: their invitations and codes are voided. */
    private Object smsFailure(Request r) {
        server.store().signedIn(r);
        Object list = parse(r.param("hphones"));
        if (list instanceof List) {
            for (Object o : (List<?>) list) {
                String hphone = AccountsApi.phone(String.valueOf(o));
                Invitation inv = server.store().invitations.get(hphone);
                if (inv != null && inv.cID.equals(server.store().company(r.param("cID")).cID)) {
                    server.store().invitations.remove(hphone);
                    codes.values().remove(hphone);
                }
            }
        }
        return Json.ok();
    }

    /**
     * users: {name: address} (or {address: name}). A malformed address fails; one that is a
     * colleague's or was invited before is "duplicated"; the others get the invitation mail.
     */
    private Object inviteEmail(Request r) {
        User me = server.store().signedIn(r);
        Map<String, String> users = pairs(r.param("users"), true);
        if (users == null || users.isEmpty()) {
            return Json.fail(AccountsApi.EC_BAD_VALUE);
        }
        Company c = server.store().company(r.param("cID"));
        List<Object> failed = new ArrayList<>();
        List<Object> duplicated = new ArrayList<>();
        for (Map.Entry<String, String> e : users.entrySet()) {
            String mail = e.getKey().trim();
            boolean known = c.cID.equals(mailed.get(mail.toLowerCase()));
            for (User u : c.users.values()) {
                known |= mail.equalsIgnoreCase(u.email);
            }
            if (!EMAIL.matcher(mail).matches()) {
                failed.add(e.getKey());
            } else if (known) {
                duplicated.add(e.getKey());
            } else {
                mailed.put(mail.toLowerCase(), c.cID);
                server.store().send("mail", mail, e.getValue() + "님, " + me.name + "님이 [" + c.name
                        + "] 엔피스에 초대하였습니다. https://www.signup-service.example/invitation?cID=" + c.cID);
            }
        }
        return Json.ok("failed", failed, "duplicated", duplicated);
    }

    /**
     * The own profile: message, tel1..3, hphone1..3, privateHphone, email replace what is stored
     * when sent (fields left out stay); image sets the photo, imageRemoval=true drops it.
     */
    private Object modify(Request r) {
        User me = server.store().signedIn(r);
        String email = r.param("email");
        if (email != null && !email.trim().isEmpty() && !EMAIL.matcher(email.trim()).matches()) {
            return Json.fail(AccountsApi.EC_BAD_VALUE);
        }
        if (r.param("message") != null) {
            me.status = r.param("message");
        }
        if (r.param("tel1") != null) {
            me.tel = joined(r, "tel");
        }
        if (r.param("hphone1") != null) {
            me.hphone = joined(r, "hphone");
        }
        if (r.param("privateHphone") != null) {
            me.privateHphone = Boolean.parseBoolean(r.param("privateHphone"));
        }
        if (email != null) {
            me.email = email.trim();
        }
        if (r.file("image") != null) {
            me.extra.put("profile", r.file("image"));
        } else if ("true".equals(r.param("imageRemoval"))) {
            me.extra.remove("profile");
            me.extra.remove("pureProfile");
        }
        me.updateTime = System.currentTimeMillis();
        return Json.ok();
    }

    /** A number sent in three parts (name1..name3) as one, digits only. */
    private static String joined(Request r, String name) {
        StringBuilder b = new StringBuilder();
        for (int k = 1; k <= 3; k++) {
            b.append(r.param(name + k) == null ? "" : r.param(name + k));
        }
        return AccountsApi.phone(b.toString());
    }

    /** The app vendor's latest version (the seed's app.latestVersion), for the version screen. */
    private Object vendorVersion(Request r) {
        Object app = server.store().extra.get("app");
        Object latest = app instanceof Map ? ((Map<?, ?>) app).get("latestVersion") : null;
        return latest == null ? Json.obj("result", "F", "EC", 10000, "version", "0") : Json.ok("version", String.valueOf(latest));
    }

    /** The colleague of company c with this mobile number, or null. */
    private static User colleague(Company c, String hphone) {
        for (User u : c.users.values()) {
            if (hphone.equals(AccountsApi.phone(u.hphone))) {
                return u;
            }
        }
        return null;
    }

    /**
     * The app's {key: value} invitee text as {contact: name}, whichever side holds the contact
     * (the side with "@" for mail, the side with digits only for numbers); null when unreadable.
     */
    private static Map<String, String> pairs(String json, boolean mail) {
        Object o = parse(json);
        if (!(o instanceof Map)) {
            return null;
        }
        Map<String, String> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
            String k = String.valueOf(e.getKey()), v = String.valueOf(e.getValue());
            boolean keyIsContact = mail ? k.contains("@") || !v.contains("@") : k.matches("[0-9 +()-]+") || !v.matches("[0-9 +()-]+");
            out.put(keyIsContact ? k : v, keyIsContact ? v : k);
        }
        return out;
    }

    private static Object parse(String json) {
        try {
            return json == null ? null : Json.parse(json);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
