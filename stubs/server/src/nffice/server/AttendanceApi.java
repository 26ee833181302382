package nffice.server;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import nffice.server.Store.Company;
import nffice.server.Store.Dept;
import nffice.server.Store.User;

/**
 * Stand-in server, attendance area: check-in and check-out by GPS site (within 500 m), beacon or
 * plain request, each held as pending until its confirmation (late, early-leave and other-place
 * reasons are required there), the day, month and day-detail views computed from the stored days,
 * the main info, and the auto check-in query. Sites, beacons and holidays per department come from
 * stubs/server/seed-attendance.json; the beacons are written into the departments, so the group
 * sync sends the same list.
 */
public final class AttendanceApi implements Api, Resettable {

    static final int EC_NO_SITE = 30500;
    static final int EC_ALREADY_IN = 30501;
    static final int EC_LATE_REASON = 30502;
    static final int EC_IN_PLACE_REASON = 30503;
    static final int EC_ALREADY_OUT = 30504;
    static final int EC_NOT_IN = 30505;
    static final int EC_EARLY_REASON = 30506;
    static final int EC_OUT_PLACE_REASON = 30507;
    static final int EC_TIMEOUT = 30509;
    static final int EC_NO_INFO = 30510;
    static final int EC_BAD_VALUE = 30904;
    static final double SITE_RADIUS = 500;
    static final long PENDING_MS = 10 * 60 * 1000L;

    /** One user's day. Place digits: '0' not checked, '1' at a site/beacon, '2' elsewhere. */
    static final class Day {
        long goWorkTime, leaveWorkTime, shiftEnd;
        boolean late, early;
        char goPlace = '0', leavePlace = '0';
        String lateReason = "", goWorkPlaceReason = "", leaveWorkReason = "", leaveWorkPlaceReason = "";
    }

    /** A check-in or check-out answered but not yet confirmed. */
    static final class Pending {
        LocalDate date;
        long time;
        boolean flagged;
        char place;
    }

    private Server server;
    /** "cID/userID" → date → day. */
    private final Map<String, TreeMap<LocalDate, Day>> days = new LinkedHashMap<>();
    private final Map<String, Pending> pendingIn = new LinkedHashMap<>();
    private final Map<String, Pending> pendingOut = new LinkedHashMap<>();
    /** "cID/deptCode" → [[lat, lon], …]. */
    private final Map<String, List<double[]>> sites = new LinkedHashMap<>();
    private final Map<LocalDate, String> holidays = new LinkedHashMap<>();
    private final Map<LocalDate, String> companyHolidays = new LinkedHashMap<>();

    @Override
    public void register(Server s) {
        server = s;
        reset();
        s.route("/_app/attendance/day", this::day);
        s.route("/_app/attendance/goWork", r -> check(r, true));
        s.route("/_app/attendance/goWork/confirmation", this::confirmIn);
        s.route("/_app/attendance/leaveWork", r -> check(r, false));
        s.route("/_app/attendance/leaveWork/confirmation", this::confirmOut);
        s.route("/_app/attendance/month", this::month);
        s.route("/_app/attendance/day/detail", this::detail);
        s.route("/_app/main/info", this::mainInfo);
        s.route("/_app/query", this::query);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void reset() {
        days.clear();
        pendingIn.clear();
        pendingOut.clear();
        sites.clear();
        holidays.clear();
        companyHolidays.clear();
        Map<String, Object> seed = (Map<String, Object>) Store.readSeed("seed-attendance.json");
        if (seed == null) {
            return;
        }
        for (Object o : (List<Object>) seed.get("departments")) {
            Map<String, Object> m = (Map<String, Object>) o;
            String cID = String.valueOf(m.get("cID")), code = String.valueOf(m.get("code"));
            List<double[]> list = new ArrayList<>();
            for (Object p : (List<Object>) m.getOrDefault("sites", new ArrayList<>())) {
                List<Object> ll = (List<Object>) p;
                list.add(new double[] {Double.parseDouble(String.valueOf(ll.get(0))), Double.parseDouble(String.valueOf(ll.get(1)))});
            }
            sites.put(cID + "/" + code, list);
            Company c = server.store().company(cID);
            Dept d = c == null ? null : c.depts.get(code);
            if (d != null && m.get("beacons") != null) {
                d.beacons.clear();
                for (Object b : (List<Object>) m.get("beacons")) {
                    d.beacons.add(String.valueOf(b));
                }
            }
        }
        ((Map<String, Object>) seed.getOrDefault("holidays", Map.of())).forEach((k, v) -> holidays.put(LocalDate.parse(k), String.valueOf(v)));
        ((Map<String, Object>) seed.getOrDefault("companyHolidays", Map.of())).forEach((k, v) -> companyHolidays.put(LocalDate.parse(k), String.valueOf(v)));
    }

    private static ZoneId zone() {
        return ZoneId.systemDefault();
    }

    private static LocalDateTime at(long ms) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), zone());
    }

    private static long midnight(LocalDate d) {
        return d.atStartOfDay(zone()).toInstant().toEpochMilli();
    }

    private static LocalTime hhmm(String s, String dflt) {
        return LocalTime.parse(s == null || s.isEmpty() ? dflt : (s.length() == 4 ? "0" + s : s));
    }

    private static String key(User u, Request r) {
        return r.param("cID").trim() + "/" + u.id;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String ms(long t) {
        return t == 0 ? "" : String.valueOf(t);
    }

    /** "H시간 M분", or "" for nothing. */
    private static String duration(long ms) {
        long min = ms / 60000;
        return min <= 0 ? "" : (min / 60) + "시간 " + (min % 60) + "분";
    }

    private Dept dept(User u, Request r) {
        Company c = server.store().company(r.param("cID"));
        return c == null ? null : c.depts.get(u.deptCode);
    }

    private LocalTime start(Dept d) {
        return hhmm(d == null ? null : d.startTime, "09:00");
    }

    private LocalTime end(Dept d) {
        return hhmm(d == null ? null : d.endTime, "18:00");
    }

    private boolean dayOff(LocalDate date) {
        return holidays.containsKey(date) || companyHolidays.containsKey(date);
    }

    private TreeMap<LocalDate, Day> daysOf(String key) {
        return days.computeIfAbsent(key, k -> new TreeMap<>());
    }

    /** Today's day, or yesterday's while it is still open and today's shift has not started. */
    private Day current(String key, Dept d) {
        LocalDateTime now = LocalDateTime.now(zone());
        TreeMap<LocalDate, Day> mine = daysOf(key);
        Day today = mine.get(now.toLocalDate());
        if (today != null) {
            return today;
        }
        Day yesterday = mine.get(now.toLocalDate().minusDays(1));
        return yesterday != null && yesterday.leaveWorkTime == 0 && now.toLocalTime().isBefore(start(d)) ? yesterday : null;
    }

    private static String workPlace(Day day) {
        return day.goPlace == '0' && day.leavePlace == '0' ? "" : "" + day.goPlace + day.leavePlace;
    }

    private Object day(Request r) {
        User u = server.store().signedIn(r);
        Dept d = dept(u, r);
        if (d == null) {
            return Json.fail(EC_NO_INFO);
        }
        String key = key(u, r);
        Day day = current(key, d);
        List<Object> locations = new ArrayList<>();
        for (double[] p : sites.getOrDefault(r.param("cID").trim() + "/" + d.code, List.of())) {
            locations.add(List.of(String.valueOf(p[0]), String.valueOf(p[1])));
        }
        Map<String, Object> m = Json.ok("startTime", start(d).toString(), "endTime", end(d).toString(),
                "currentTime", String.valueOf(System.currentTimeMillis()), "absence", "",
                "locations", locations.isEmpty() ? "0" : locations, "beacons", new ArrayList<>(d.beacons));
        m.putAll(times(day));
        m.put("flag", day != null && day.late ? "2" : "");
        m.put("earlyLeaveWork", String.valueOf(day != null && day.early));
        m.put("workPlace", day == null ? "" : workPlace(day));
        return m;
    }

    /** goWorkTime, leaveWorkTime, nightOvertime, holidayOvertime of a day (or all ""). */
    private Map<String, Object> times(Day day) {
        if (day == null) {
            return Json.obj("goWorkTime", "", "leaveWorkTime", "", "nightOvertime", "", "holidayOvertime", "");
        }
        String night = "", holiday = "";
        if (day.leaveWorkTime != 0) {
            LocalDate date = at(day.goWorkTime).toLocalDate();
            if (dayOff(date)) {
                holiday = duration(day.leaveWorkTime - day.goWorkTime);
            } else {
                night = duration(day.leaveWorkTime - Math.max(day.goWorkTime, day.shiftEnd));
            }
        }
        return Json.obj("goWorkTime", ms(day.goWorkTime), "leaveWorkTime", ms(day.leaveWorkTime), "nightOvertime", night, "holidayOvertime", holiday);
    }

    /** goWork (in) or leaveWork (out): the answer the confirmation dialog needs; kept as pending. */
    private Object check(Request r, boolean in) {
        User u = server.store().signedIn(r);
        Dept d = dept(u, r);
        if (d == null) {
            return Json.fail(EC_NO_INFO);
        }
        String key = key(u, r);
        long now = System.currentTimeMillis();
        LocalDateTime t = at(now);
        Day day = current(key, d);
        Pending p = new Pending();
        p.time = now;
        if (in) {
            if (daysOf(key).containsKey(t.toLocalDate())) {
                return Json.fail(EC_ALREADY_IN);
            }
            p.date = t.toLocalDate();
            p.flagged = !dayOff(p.date) && t.toLocalTime().isAfter(start(d));
        } else {
            if (day == null) {
                return Json.fail(EC_NOT_IN);
            }
            if (day.leaveWorkTime != 0) {
                return Json.fail(EC_ALREADY_OUT);
            }
            p.date = at(day.goWorkTime).toLocalDate();
            p.flagged = now < day.shiftEnd;
        }
        Object place = place(r, d);
        if (place instanceof Map) {
            return place;
        }
        p.place = (Character) place;
        (in ? pendingIn : pendingOut).put(key, p);
        String workPlace = p.place != '2' ? "" : in ? "2" : (day.goPlace == '2' ? "22" : "12");
        return Json.ok(in ? "goWorkTime" : "leaveWorkTime", String.valueOf(now), "flag", p.flagged ? (in ? "2" : "4") : "",
                "workPlace", workPlace, "equal", "false");
    }

    /** '0' no place to check, '1' at a site (500 m) or a listed beacon, '2' elsewhere; or a failure reply. */
    private Object place(Request r, Dept d) {
        if ("beacon".equals(r.param("type")) || r.param("bID") != null) {
            return d.beacons.isEmpty() ? '0' : d.beacons.contains(r.param("bID")) ? '1' : '2';
        }
        List<double[]> mine = sites.getOrDefault(r.param("cID").trim() + "/" + d.code, List.of());
        if (mine.isEmpty()) {
            return '0';
        }
        double lat, lon;
        try {
            lat = Double.parseDouble(r.param("lat"));
            lon = Double.parseDouble(r.param("lon"));
        } catch (RuntimeException e) {
            return Json.fail(EC_NO_SITE);
        }
        for (double[] s : mine) {
            if (distance(lat, lon, s[0], s[1]) <= SITE_RADIUS) {
                return '1';
            }
        }
        return '2';
    }

    /** Metres between two points (haversine). */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private Pending pending(Map<String, Pending> map, String key) {
        Pending p = map.get(key);
        return p == null || System.currentTimeMillis() - p.time > PENDING_MS ? null : p;
    }

    private Object confirmIn(Request r) {
        User u = server.store().signedIn(r);
        String key = key(u, r);
        Pending p = pending(pendingIn, key);
        if (p == null) {
            return Json.fail(EC_TIMEOUT);
        }
        if (daysOf(key).containsKey(p.date)) {
            return Json.fail(EC_ALREADY_IN);
        }
        if (p.flagged && blank(r.param("lateReason"))) {
            return Json.fail(EC_LATE_REASON);
        }
        if (p.place == '2' && blank(r.param("goWorkPlaceReason"))) {
            return Json.fail(EC_IN_PLACE_REASON);
        }
        pendingIn.remove(key);
        Day day = new Day();
        day.goWorkTime = p.time;
        day.late = p.flagged;
        day.goPlace = p.place;
        day.lateReason = p.flagged ? r.param("lateReason").trim() : "";
        day.goWorkPlaceReason = p.place == '2' ? r.param("goWorkPlaceReason").trim() : "";
        day.shiftEnd = p.date.atTime(end(dept(u, r))).atZone(zone()).toInstant().toEpochMilli();
        daysOf(key).put(p.date, day);
        long worked = daysOf(key).values().stream().filter(x -> x.goWorkTime != 0).count();
        return Json.ok("message", p.flagged ? "내일은 조금 더 일찍 만나요." : "오늘도 좋은 하루 되세요.", "elapsedDays", "출근 " + worked + "일째");
    }

    private Object confirmOut(Request r) {
        User u = server.store().signedIn(r);
        String key = key(u, r);
        Pending p = pending(pendingOut, key);
        Day day = p == null ? null : daysOf(key).get(p.date);
        if (day == null) {
            return Json.fail(EC_TIMEOUT);
        }
        if (day.leaveWorkTime != 0) {
            return Json.fail(EC_ALREADY_OUT);
        }
        if (p.flagged && blank(r.param("leaveWorkReason"))) {
            return Json.fail(EC_EARLY_REASON);
        }
        if (p.place == '2' && blank(r.param("leaveWorkPlaceReason"))) {
            return Json.fail(EC_OUT_PLACE_REASON);
        }
        pendingOut.remove(key);
        day.leaveWorkTime = p.time;
        day.early = p.flagged;
        day.leavePlace = p.place;
        day.leaveWorkReason = p.flagged ? r.param("leaveWorkReason").trim() : "";
        day.leaveWorkPlaceReason = p.place == '2' ? r.param("leaveWorkPlaceReason").trim() : "";
        return Json.ok();
    }

    private LocalDate date(Request r, String name) {
        try {
            return at(Long.parseLong(r.param(name).trim())).toLocalDate();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private Object month(Request r) {
        User u = server.store().signedIn(r);
        LocalDate first = date(r, "start");
        if (first == null) {
            return Json.fail(EC_BAD_VALUE);
        }
        first = first.withDayOfMonth(1);
        TreeMap<LocalDate, Day> mine = daysOf(key(u, r));
        List<Object> attends = new ArrayList<>();
        for (LocalDate d = first; d.getMonth() == first.getMonth(); d = d.plusDays(1)) {
            Day day = mine.get(d);
            if (day == null && !holidays.containsKey(d) && !companyHolidays.containsKey(d)) {
                continue;
            }
            attends.add(Json.obj("day", midnight(d), "flag", day != null && day.late ? "1" : "",
                    "earlyLeaveWork", day != null && day.early ? "true" : "", "workPlace", day == null ? "" : workPlace(day),
                    "absence", "", "holiday", holidays.getOrDefault(d, ""), "cHoliday", companyHolidays.getOrDefault(d, ""),
                    "time", times(day)));
        }
        return Json.ok("attends", attends);
    }

    private Object detail(Request r) {
        User u = server.store().signedIn(r);
        LocalDate date = date(r, "day");
        if (date == null) {
            return Json.fail(EC_BAD_VALUE);
        }
        Day day = daysOf(key(u, r)).get(date);
        String holiday = holidays.getOrDefault(date, companyHolidays.getOrDefault(date, ""));
        String state = day == null ? (holiday.isEmpty() ? "" : "휴일")
                : day.late && day.early ? "지각/조퇴" : day.late ? "지각" : day.early ? "조퇴" : "정상";
        Map<String, Object> m = Json.ok("state", state, "holiday", holiday);
        m.putAll(times(day));
        m.put("totalTime", day == null || day.leaveWorkTime == 0 ? "" : duration(day.leaveWorkTime - day.goWorkTime));
        m.put("lateReason", day == null ? "" : day.lateReason);
        m.put("goWorkPlaceReason", day == null ? "" : day.goWorkPlaceReason);
        m.put("leaveWorkReason", day == null ? "" : day.leaveWorkReason);
        m.put("leaveWorkPlaceReason", day == null ? "" : day.leaveWorkPlaceReason);
        return m;
    }

    /** The main screen's summary: admin flag, new marks (set by other areas in the user's extra), today's times. */
    private Object mainInfo(Request r) {
        User u = server.store().signedIn(r);
        Map<String, Object> t = times(current(key(u, r), dept(u, r)));
        return Json.ok("admin", u.admin, "newTalk", Boolean.TRUE.equals(u.extra.get("newTalk")),
                "newNotification", Boolean.TRUE.equals(u.extra.get("newNotification")),
                "goWorkTime", t.get("goWorkTime"), "leaveWorkTime", t.get("leaveWorkTime"));
    }

    /** query=goWork: S while an automatic check-in is still possible today. */
    private Object query(Request r) {
        User u = server.store().signedIn(r);
        if (!"goWork".equals(r.param("query"))) {
            return Json.fail(EC_BAD_VALUE);
        }
        Dept d = dept(u, r);
        if (d == null || d.beacons.isEmpty()) {
            return Json.fail(EC_NO_INFO);
        }
        LocalDate today = LocalDate.now(zone());
        if (daysOf(key(u, r)).containsKey(today)) {
            return Json.fail(EC_ALREADY_IN);
        }
        return dayOff(today) ? Json.fail(EC_NO_INFO) : Json.ok();
    }
}
