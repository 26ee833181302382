package nffice.server;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nffice.server.Store.Company;
import nffice.server.Store.User;

import static nffice.server.Json.fail;
import static nffice.server.Json.ok;
import static nffice.server.Request.csv;
import static nffice.server.Request.str;

/**
 * Stand-in server, approval documents area: absence/consult/expense documents with their approval
 * line (up to three approvers in turn), agreements and references, drafts, attachments and receipt
 * images, comments, the list sync by time range, and the XMPP pushes that tell the users involved
 * (subjects 30–34 document cards, 35/36 comments, 301 sync, 370 removal, 371/380 agreements).
 * Absence types come from stubs/server/seed-document.json.
 */
public final class DocumentApi implements Api, Resettable {

    static final int EC_FILE_COUNT = 30005;
    static final int EC_FILE_SIZE = 30006;
    static final int EC_PHOTO_SIZE = 30017;
    static final int EC_NO_DOCUMENT = 30602;
    static final int EC_NOT_YOUR_TURN = 30603;
    static final int EC_INVALID = 30606;
    static final int EC_NOT_DELETABLE = 30607;
    static final int EC_NOT_EDITABLE = 30618;
    static final int EC_ABSENCE_OVERLAP = 30621;
    static final int EC_BAD_VALUE = 30904;

    static final String[] KINDS = {"absence", "consult", "expense"};

    /** One stored document; fields as the app's DOC object names them. */
    static final class Doc {
        String cID, docID, docType, title, fromID, status, content = "";
        long regTime, updateTime;
        /** approver IDs in order (1 to 3) and the time each decided (0 = not yet). */
        final List<String> approvers = new ArrayList<>();
        final long[] checkTimes = new long[3];
        String lastID = "";
        final List<String> references = new ArrayList<>();
        /** agreement member → 0 pending, 1 agreed, 2 disagreed. */
        final Map<String, Integer> agreements = new LinkedHashMap<>();
        final Map<String, byte[]> attachments = new LinkedHashMap<>();
        // absence
        String absenceType = "";
        long startTime, endTime;
        int startApm, endApm;
        // expense
        String expenseType = "";
        final List<Map<String, Object>> statements = new ArrayList<>();
        final Map<String, byte[]> images = new LinkedHashMap<>();
        final List<Map<String, Object>> comments = new ArrayList<>();
        long commentSeq;

        int step() {
            return Character.getNumericValue(status.charAt(0));
        }

        boolean pending() {
            return !status.equals("-1") && status.endsWith("0");
        }

        String currentID() {
            return pending() ? approvers.get(step() - 1) : "";
        }

        boolean involves(String userID) {
            if (userID.equals(fromID)) {
                return true;
            }
            return !status.equals("-1") && (approvers.contains(userID) || references.contains(userID) || agreements.containsKey(userID));
        }

        /** Everyone involved but the given user. */
        List<String> others(String userID) {
            List<String> all = new ArrayList<>();
            all.add(fromID);
            all.addAll(approvers);
            all.addAll(references);
            all.addAll(agreements.keySet());
            List<String> out = new ArrayList<>();
            for (String id : all) {
                if (!id.equals(userID) && !out.contains(id)) {
                    out.add(id);
                }
            }
            return out;
        }
    }

    private Server server;
    private final Map<String, Doc> docs = new LinkedHashMap<>();
    private long seq;

    @Override
    public void register(Server s) {
        server = s;
        reset();
        s.route("/_app/documents", this::list);
        s.route("/_app/document", this::one);
        for (String kind : KINDS) {
            s.route("/_app/document/" + kind + "/creation", r -> write(r, kind, false));
            s.route("/_app/document/" + kind + "/modification", r -> write(r, kind, true));
        }
        s.route("/_app/document/approval", this::approval);
        s.route("/_app/document/removal", this::removal);
        s.route("/_app/document/comments", this::comments);
        s.route("/_app/document/comment", this::comment);
        s.route("/_app/document/comment/removal", this::commentRemoval);
        s.route("/_app/document/comment/modification", this::commentModification);
        s.route("/_app/document/absence/type", this::absenceTypes);
        s.route("/_app/document/attach", this::attach);
        s.route("/_app/document/expense/attach", this::expenseAttach);
    }

    @Override
    public void reset() {
        docs.clear();
        seq = 1000;
    }

    // ---- helpers ----

    private Doc doc(Company c, String docID) {
        return docs.get(c.cID + "/" + docID);
    }

    private Map<String, Object> person(Company c, String userID) {
        User u = c.users.get(userID);
        Store.Dept d = u == null ? null : c.depts.get(u.deptCode);
        return Json.obj("userID", userID, "userName", u == null ? "" : u.name, "position", u == null ? "" : u.position,
                "departmentName", d == null ? "" : d.name);
    }

    /** The DOC object as the given user sees it. */
    Map<String, Object> json(Company c, Doc d, String viewer) {
        Map<String, Object> from = person(c, d.fromID);
        Map<String, Object> m = Json.obj("docID", d.docID, "docType", d.docType, "title", d.title,
                "fromID", d.fromID, "fromName", from.get("userName"), "fromPosition", from.get("position"),
                "fromDepartment", from.get("departmentName"), "regTime", d.regTime, "status", d.status,
                "currentID", d.currentID(), "lastID", d.lastID, "updateTime", d.updateTime);
        for (int k = 0; k < 3; k++) {
            String suffix = k == 0 ? "" : String.valueOf(k + 1);
            boolean has = k < d.approvers.size();
            Map<String, Object> p = has ? person(c, d.approvers.get(k)) : Json.obj();
            m.put("toID" + suffix, has ? d.approvers.get(k) : "");
            m.put("toName" + suffix, has ? p.get("userName") : "");
            m.put("toPosition" + suffix, has ? p.get("position") : "");
            m.put("toDepartment" + suffix, has ? p.get("departmentName") : "");
            m.put("checkTime" + (k + 1), d.checkTimes[k] == 0 ? "" : d.checkTimes[k]);
        }
        Integer mine = d.agreements.get(viewer);
        m.put("isAgreement", mine == null ? 0 : 10 + mine);
        if (!d.references.isEmpty()) {
            List<Object> refs = new ArrayList<>();
            for (String id : d.references) {
                refs.add(person(c, id));
            }
            m.put("references", refs);
        }
        if (!d.agreements.isEmpty()) {
            List<Object> agrees = new ArrayList<>();
            for (Map.Entry<String, Integer> e : d.agreements.entrySet()) {
                Map<String, Object> p = person(c, e.getKey());
                p.put("state", e.getValue());
                agrees.add(p);
            }
            m.put("agreements", agrees);
        }
        if (!d.attachments.isEmpty()) {
            m.put("attachNames", new ArrayList<>(d.attachments.keySet()));
        }
        boolean commented = false;
        for (Map<String, Object> cm : d.comments) {
            commented |= viewer.equals(cm.get("userID"));
        }
        m.put("comment", d.comments.size());
        m.put("commented", commented);
        m.put("content", d.content);
        switch (d.docType) {
            case "absence":
                m.put("absenceType", d.absenceType);
                m.put("startTime", d.startTime);
                m.put("startApm", d.startApm);
                m.put("endTime", d.endTime);
                m.put("endApm", d.endApm);
                m.put("day", day(d));
                break;
            case "expense":
                m.put("expenseType", d.expenseType);
                m.put("statements", d.statements);
                break;
            default:
                break;
        }
        return m;
    }

    private static LocalDate date(long ms) {
        return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** The number of days of an absence, counting half days (start in the afternoon, end in the morning). */
    static String day(Doc d) {
        double days = ChronoUnit.DAYS.between(date(d.startTime), date(d.endTime)) + 1
                - (d.startApm == 2 ? 0.5 : 0) - (d.endApm == 1 ? 0.5 : 0);
        return days == Math.floor(days) ? String.valueOf((long) days) : String.valueOf(days);
    }

    /** Half-day index of an absence's first (end=false) or last (end=true) half day. */
    private static long half(long ms, int apm, boolean end) {
        return date(ms).toEpochDay() * 2 + (end ? (apm == 1 ? 0 : 1) : (apm == 2 ? 1 : 0));
    }

    /** A document card push (subjects 30–34) to one user, with the room of that user and peerID. */
    private void card(Company c, Doc d, String subject, String to, String peerID, long time) {
        Xmpp.push(c.cID, to, subject, Json.write(Json.obj("chatID", Xmpp.chatID(c.cID, to, peerID), "peerID", peerID,
                "time", String.valueOf(time), "content", Json.write(json(c, d, to)))), null);
    }

    private void notice(Company c, String subject, List<String> to, Object... keyValues) {
        for (String id : to) {
            Xmpp.push(c.cID, id, subject, Json.write(Json.obj(keyValues)), null);
        }
    }

    // ---- list and one document ----

    private Object list(Request r) {
        User u = server.store().signedIn(r);
        Company c = server.store().company(str(r, "cID"));
        long start = number(str(r, "start"), Long.MIN_VALUE);
        long end = number(str(r, "end"), Long.MAX_VALUE);
        List<String> only = csv(str(r, "documents"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Doc d : docs.values()) {
            if (d.cID.equals(c.cID) && d.involves(u.id) && d.updateTime >= start && d.updateTime <= end
                    && (only.isEmpty() || only.contains(d.docID))) {
                out.add(json(c, d, u.id));
            }
        }
        out.sort((a, b) -> Long.compare((Long) b.get("updateTime"), (Long) a.get("updateTime")));
        return ok("documents", out);
    }

    private Object one(Request r) {
        User u = server.store().signedIn(r);
        Company c = server.store().company(str(r, "cID"));
        Doc d = doc(c, str(r, "docID"));
        if (d == null || !d.involves(u.id)) {
            return fail(EC_NO_DOCUMENT);
        }
        return ok("document", json(c, d, u.id));
    }

    private static long number(String s, long otherwise) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    // ---- write: creation and modification ----

    private Object write(Request r, String kind, boolean modify) {
        User u = server.store().signedIn(r);
        Company c = server.store().company(str(r, "cID"));
        boolean temp = str(r, "isTemp").equals("true");
        Doc old = null;
        if (modify) {
            old = doc(c, str(r, "docID"));
            if (old == null || !old.docType.equals(kind)) {
                return fail(EC_INVALID);
            }
            if (!old.fromID.equals(u.id) || !(old.status.equals("-1") || old.status.equals("10") || old.status.endsWith("3"))) {
                return fail(EC_NOT_EDITABLE);
            }
        }
        List<String> approvers = new ArrayList<>();
        for (String key : new String[]{"toID", "toID2", "toID3"}) {
            if (!str(r, key).isEmpty()) {
                approvers.add(str(r, key));
            }
        }
        List<String> refs = csv(str(r, "referenceIDs"));
        List<String> agrees = csv(str(r, "agreementIDs"));
        List<String> everyone = new ArrayList<>(approvers);
        everyone.addAll(refs);
        everyone.addAll(agrees);
        for (String id : everyone) {
            if (!c.users.containsKey(id) || id.equals(u.id)) {
                return fail(EC_BAD_VALUE);
            }
        }
        if (str(r, "title").isEmpty() || (!temp && approvers.isEmpty())) {
            return fail(EC_BAD_VALUE);
        }
        Doc d = new Doc();
        d.docType = kind;
        d.content = str(r, "content");
        try {
            if (kind.equals("absence")) {
                d.absenceType = str(r, "absenceType");
                d.startTime = Long.parseLong(str(r, "startTime"));
                d.startApm = Integer.parseInt(str(r, "startApm"));
                d.endTime = Long.parseLong(str(r, "endTime"));
                d.endApm = Integer.parseInt(str(r, "endApm"));
                if (half(d.startTime, d.startApm, false) > half(d.endTime, d.endApm, true)) {
                    return fail(EC_BAD_VALUE);
                }
            } else if (kind.equals("expense")) {
                d.expenseType = str(r, "expenseType");
            }
        } catch (NumberFormatException e) {
            return fail(EC_BAD_VALUE);
        }
        if (kind.equals("absence") && !temp) {
            for (Doc o : docs.values()) {
                if (o.cID.equals(c.cID) && o.fromID.equals(u.id) && o.docType.equals("absence") && o != old
                        && !o.status.equals("-1") && !o.status.endsWith("3")
                        && half(o.startTime, o.startApm, false) <= half(d.endTime, d.endApm, true)
                        && half(d.startTime, d.startApm, false) <= half(o.endTime, o.endApm, true)) {
                    return Json.obj("result", "F", "EC", EC_ABSENCE_OVERLAP, "time", Math.max(o.startTime, d.startTime));
                }
            }
        }
        int attachCount = old == null ? 0 : old.attachments.size();
        for (String part : r.fileParts()) {
            if (part.startsWith("attachFiles[")) {
                attachCount++;
                if (r.file(part).length > 10 * 1024 * 1024) {
                    return fail(EC_FILE_SIZE);
                }
            } else if (part.startsWith("expenseImages[") && r.file(part).length > 5 * 1024 * 1024) {
                return fail(EC_PHOTO_SIZE);
            }
        }
        if (attachCount > 5) {
            return fail(EC_FILE_COUNT);
        }
        long now = System.currentTimeMillis();
        if (old == null) {
            d.docID = "D" + (++seq);
            d.cID = c.cID;
            d.fromID = u.id;
            d.regTime = now;
        } else {
            d.docID = old.docID;
            d.cID = old.cID;
            d.fromID = old.fromID;
            d.regTime = old.regTime;
            d.attachments.putAll(old.attachments);
            d.images.putAll(old.images);
            d.comments.addAll(old.comments);
            d.commentSeq = old.commentSeq;
        }
        if (kind.equals("expense")) {
            String error = statements(r, d);
            if (error != null) {
                return fail(EC_BAD_VALUE);
            }
        }
        for (String part : r.fileParts()) {
            if (part.startsWith("attachFiles[")) {
                d.attachments.put(r.fileName(part), r.file(part));
            }
        }
        d.approvers.addAll(approvers);
        d.references.addAll(refs);
        for (String id : agrees) {
            d.agreements.put(id, 0);
        }
        d.title = str(r, "title");
        d.status = temp ? "-1" : "10";
        d.updateTime = now;
        docs.put(c.cID + "/" + d.docID, d);
        if (!temp) {
            String first = d.approvers.get(0);
            boolean resubmit = old != null && !old.status.equals("-1");
            card(c, d, resubmit ? "34" : "30", first, d.fromID, now);
            List<String> others = d.others(d.fromID);
            others.remove(first);
            if (old != null) {
                for (String id : old.others(d.fromID)) {
                    if (!others.contains(id) && !id.equals(first)) {
                        others.add(id);
                    }
                }
            }
            notice(c, "301", others, "docID", d.docID);
        }
        return ok("docID", d.docID, "time", now, "chatID", temp ? "" : Xmpp.chatID(c.cID, d.fromID, d.approvers.get(0)));
    }

    /** Builds the expense statements (rows index-aligned over dates, costs, reasons); null when valid. */
    private static String statements(Request r, Doc d) {
        List<String> deleted = csv(str(r, "deletedImages"));
        for (String name : deleted) {
            d.images.remove(name);
        }
        String[] dates = str(r, "dates").split(",", -1);
        String[] costs = str(r, "costs").split(",", -1);
        String[] reasons = str(r, "reasons").split(",", -1);
        if (dates.length != costs.length || dates.length != reasons.length) {
            return "rows";
        }
        for (int k = 0; k < dates.length && !str(r, "dates").isEmpty(); k++) {
            String imageName = str(r, "imageNames[" + k + "]");
            byte[] image = r.file("expenseImages[" + k + "]");
            if (image != null) {
                imageName = d.docID + "-" + k + "_" + r.fileName("expenseImages[" + k + "]");
                d.images.put(imageName, image);
            } else if (!d.images.containsKey(imageName)) {
                imageName = "";
            }
            try {
                d.statements.add(Json.obj("number", k, "time", Long.parseLong(dates[k].trim()),
                        "cost", Long.parseLong(costs[k].trim()), "reason", reasons[k], "imageName", imageName));
            } catch (NumberFormatException e) {
                return "number";
            }
        }
        return null;
    }

    // ---- decisions ----

    private Object approval(Request r) {
        User u = server.store().signedIn(r);
        Company c = server.store().company(str(r, "cID"));
        Doc d = doc(c, str(r, "docID"));
        if (d == null || !d.involves(u.id)) {
            return fail(EC_NO_DOCUMENT);
        }
        String status = str(r, "status");
        long now = System.currentTimeMillis();
        if (status.equals("agree") || status.equals("disagree")) {
            Integer state = d.agreements.get(u.id);
            if (state == null || state != 0 || d.status.equals("-1")) {
                return fail(EC_NOT_YOUR_TURN);
            }
            int value = status.equals("agree") ? 1 : 2;
            d.agreements.put(u.id, value);
            d.updateTime = now;
            List<String> others = d.others(u.id);
            notice(c, "380", List.of(d.fromID), "docID", d.docID, "state", value, "userID", u.id);
            others.remove(d.fromID);
            notice(c, "371", others, "docID", d.docID, "state", value, "userID", u.id);
            return ok("time", now, "chatID", Xmpp.chatID(c.cID, u.id, d.fromID), "peerID", d.fromID);
        }
        if (!status.equals("accept") && !status.equals("reject")) {
            return fail(EC_BAD_VALUE);
        }
        if (!d.pending() || !d.currentID().equals(u.id)) {
            return fail(EC_NOT_YOUR_TURN);
        }
        int step = d.step();
        d.checkTimes[step - 1] = now;
        d.lastID = u.id;
        String subject;
        if (status.equals("reject")) {
            d.status = step + "3";
            subject = "33";
        } else if (step == d.approvers.size()) {
            d.status = step + "1";
            subject = "31";
        } else {
            d.status = (step + 1) + "0";
            subject = "32";
        }
        d.updateTime = now;
        card(c, d, subject, d.fromID, u.id, now);
        List<String> others = d.others(u.id);
        others.remove(d.fromID);
        if (subject.equals("32")) {
            String next = d.currentID();
            card(c, d, "30", next, d.fromID, now);
            others.remove(next);
        }
        notice(c, "301", others, "docID", d.docID);
        return ok("time", now, "chatID", Xmpp.chatID(c.cID, u.id, d.fromID), "peerID", d.fromID);
    }

    private Object removal(Request r) {
        User u = server.store().signedIn(r);
        Company c = server.store().company(str(r, "cID"));
        Doc d = doc(c, str(r, "docID"));
        if (d == null) {
            return fail(EC_INVALID);
        }
        if (!d.fromID.equals(u.id) || !(d.status.equals("-1") || d.status.equals("10"))) {
            return fail(EC_NOT_DELETABLE);
        }
        docs.remove(c.cID + "/" + d.docID);
        long now = System.currentTimeMillis();
        if (!d.status.equals("-1")) {
            notice(c, "370", d.others(u.id), "docID", d.docID, "time", String.valueOf(now));
        }
        return ok("sendTime", now);
    }

    // ---- comments ----

    private Doc commentDoc(Request r, User u) {
        Company c = server.store().company(str(r, "cID"));
        Doc d = doc(c, str(r, "docID"));
        return d == null || !d.involves(u.id) ? null : d;
    }

    private Object comments(Request r) {
        User u = server.store().signedIn(r);
        Doc d = commentDoc(r, u);
        if (d == null) {
            return fail(EC_NO_DOCUMENT);
        }
        long before = number(str(r, "time"), -1);
        List<Map<String, Object>> page = new ArrayList<>();
        for (int k = d.comments.size() - 1; k >= 0 && page.size() < 10; k--) {
            Map<String, Object> cm = d.comments.get(k);
            if (before == -1 || (Long) cm.get("time") < before) {
                page.add(cm);
            }
        }
        return ok("comments", page);
    }

    private Object comment(Request r) {
        User u = server.store().signedIn(r);
        Doc d = commentDoc(r, u);
        if (d == null) {
            return fail(EC_NO_DOCUMENT);
        }
        if (str(r, "comment").isEmpty()) {
            return fail(EC_BAD_VALUE);
        }
        long now = System.currentTimeMillis();
        Company c = server.store().company(d.cID);
        Map<String, Object> cm = Json.obj("number", ++d.commentSeq, "userID", u.id, "userName", u.name,
                "position", u.position, "time", now, "content", r.param("comment"));
        d.comments.add(cm);
        d.updateTime = now;
        notice(c, "35", d.others(u.id), "docID", d.docID);
        return ok("number", cm.get("number"), "time", now);
    }

    private Map<String, Object> ownComment(Doc d, User u, Request r) {
        for (Map<String, Object> cm : d.comments) {
            if (String.valueOf(cm.get("number")).equals(str(r, "number")) && u.id.equals(cm.get("userID"))) {
                return cm;
            }
        }
        return null;
    }

    private Object commentRemoval(Request r) {
        User u = server.store().signedIn(r);
        Doc d = commentDoc(r, u);
        Map<String, Object> cm = d == null ? null : ownComment(d, u, r);
        if (cm == null) {
            return fail(EC_NO_DOCUMENT);
        }
        d.comments.remove(cm);
        d.updateTime = System.currentTimeMillis();
        boolean commented = false;
        for (Map<String, Object> o : d.comments) {
            commented |= u.id.equals(o.get("userID"));
        }
        notice(server.store().company(d.cID), "36", d.others(u.id), "docID", d.docID);
        return ok("commented", commented);
    }

    private Object commentModification(Request r) {
        User u = server.store().signedIn(r);
        Doc d = commentDoc(r, u);
        Map<String, Object> cm = d == null ? null : ownComment(d, u, r);
        if (cm == null) {
            return fail(EC_NO_DOCUMENT);
        }
        if (str(r, "content").isEmpty()) {
            return fail(EC_BAD_VALUE);
        }
        cm.put("content", r.param("content"));
        return ok();
    }

    // ---- absence types and files ----

    @SuppressWarnings("unchecked")
    private Object absenceTypes(Request r) {
        server.store().signedIn(r);
        Map<String, Object> seed = (Map<String, Object>) Store.readSeed("seed-document.json");
        return ok("type", seed.get("absenceTypes"));
    }

    private Object attach(Request r) {
        User u = server.store().auth(r);
        Doc d = u == null ? null : commentDoc(r, u);
        byte[] data = d == null ? null : d.attachments.get(str(r, "fileName"));
        return data == null ? null : new Bytes(data, "application/octet-stream");
    }

    private Object expenseAttach(Request r) {
        User u = server.store().auth(r);
        Doc d = u == null ? null : commentDoc(r, u);
        byte[] data = d == null ? null : d.images.get(str(r, "fileName"));
        return data == null ? null : Bytes.image(data);
    }
}
