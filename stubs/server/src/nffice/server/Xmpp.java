package nffice.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: the chat server's messages that other endpoints push to a user (document and
 * talk notices, chat relays). The queue part is the server core's; the XMPP transport on port 5222
 * (helper B) goes in the marked section below and delivers what is queued.
 */
public final class Xmpp {

    /** One pushed message: cID, to (user ID), subject, body, props. */
    static final List<Map<String, Object>> QUEUE = new ArrayList<>();

    private Xmpp() {
    }

    /** Sends a message to a user of a company: queued, and delivered by the transport when it runs. */
    public static void push(String cID, String toUserID, String subject, String body, Map<String, String> props) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("cID", cID);
        m.put("to", toUserID);
        m.put("subject", subject);
        m.put("body", body);
        m.put("props", props == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<>(props));
        synchronized (QUEUE) {
            QUEUE.add(m);
        }
        System.out.println("[server] xmpp push to " + toUserID + "!" + cID + ": " + subject + " " + body + " " + m.get("props"));
        deliver();
    }

    /** The messages pushed and not yet delivered (a copy). */
    public static List<Map<String, Object>> queued() {
        synchronized (QUEUE) {
            return new ArrayList<>(QUEUE);
        }
    }

    static void reset() {
        synchronized (QUEUE) {
            QUEUE.clear();
        }
    }

    // ---- transport (helper B): keep the signatures of start/stop/deliver ----

    /** Starts listening for XMPP clients on ip:5222. */
    static void start(Server server, String ip) throws Exception {
    }

    static void stop() {
    }

    /** Delivers queued messages to connected users (removing them from QUEUE). */
    static void deliver() {
    }
}
