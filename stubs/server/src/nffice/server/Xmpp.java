package nffice.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

/**
 * Stand-in server: the chat server (not the real service). XMPP on port 5222 as the app's Smack
 * 3.2.1 client speaks it: a plain stream (no TLS, SASL or compression offered), legacy
 * jabber:iq:auth login with user {@code <userID>!<cID>} and the session certificate as password,
 * an empty roster. A chat message is acknowledged to its sender (subject 400, same id, the send
 * time and the pair's stable chat ID) and relayed to the partner with the urn:sm management
 * element; receipts are dropped. Server pushes ({@link #push}) and relays wait in a queue while
 * the user is offline and go out when the user next logs in. A user's new login ends the older
 * session; one whose certificate a login on another device replaced gets a conflict stream error
 * first, as a chat server sends.
 */
public final class Xmpp {

    /** The domain of every user's JID and the sender of acks and pushes. */
    static final String DOMAIN = "chat.example";
    static final String PROPERTIES = "http://www.jivesoftware.com/xmlns/xmpp/properties";

    /** One pushed message: cID, to (user ID), subject, body, props (or a ready relay: cID, to, xml). */
    static final List<Map<String, Object>> QUEUE = new ArrayList<>();

    private static final Map<String, Session> SESSIONS = new ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong();
    private static Server server;
    private static ServerSocket listener;
    private static ScheduledExecutorService timer;

    private Xmpp() {
    }

    /** Sends a message to a user of a company: queued, and delivered at once if the user is online. */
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

    /** Empties the queue and drops every session: a client still logged in must not take the new pushes. */
    static void reset() {
        synchronized (QUEUE) {
            QUEUE.clear();
        }
        for (Session s : SESSIONS.values()) {
            s.close();
        }
    }

    /** Starts listening for XMPP clients on ip:5222. */
    static void start(Server s, String ip) throws Exception {
        server = s;
        listener = new ServerSocket();
        listener.setReuseAddress(true);
        listener.bind(new InetSocketAddress(InetAddress.getByName(ip), 5222));
        timer = Executors.newSingleThreadScheduledExecutor(daemon("nffice-xmpp-timer"));
        final ServerSocket ss = listener;
        daemon("nffice-xmpp").newThread(() -> {
            while (!ss.isClosed()) {
                try {
                    Socket socket = ss.accept();
                    daemon("nffice-xmpp-client").newThread(() -> new Session(socket).run()).start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }).start();
    }

    static void stop() {
        try {
            if (listener != null) {
                listener.close();
            }
        } catch (IOException ignored) {
            // already closed
        }
        for (Session s : SESSIONS.values()) {
            s.close();
        }
        SESSIONS.clear();
        if (timer != null) {
            timer.shutdownNow();
        }
    }

    /** Delivers queued messages to connected users (removing them from QUEUE). */
    static void deliver() {
        synchronized (QUEUE) {
            for (Iterator<Map<String, Object>> it = QUEUE.iterator(); it.hasNext();) {
                Map<String, Object> m = it.next();
                Session s = SESSIONS.get(key((String) m.get("cID"), (String) m.get("to")));
                if (s != null && s.ready && s.send(stanza(m, s.jid))) {
                    it.remove();
                }
            }
        }
    }

    /** The message of a queue entry, addressed to the full JID of the user's session. */
    @SuppressWarnings("unchecked")
    private static String stanza(Map<String, Object> m, String to) {
        if (m.containsKey("xml")) {
            return "<message to='" + esc(to) + "'" + m.get("xml");
        }
        StringBuilder b = new StringBuilder("<message from='" + DOMAIN + "' to='" + esc(to) + "' type='headline' id='push"
                + IDS.incrementAndGet() + "'>");
        if (m.get("subject") != null) {
            b.append("<subject>").append(esc((String) m.get("subject"))).append("</subject>");
        }
        if (m.get("body") != null) {
            b.append("<body>").append(esc((String) m.get("body"))).append("</body>");
        }
        Map<String, String> props = (Map<String, String>) m.get("props");
        if (props != null && !props.isEmpty()) {
            b.append("<properties xmlns='" + PROPERTIES + "'>");
            for (Map.Entry<String, String> e : props.entrySet()) {
                b.append("<property><name>").append(esc(e.getKey())).append("</name><value type='string'>")
                        .append(esc(e.getValue())).append("</value></property>");
            }
            b.append("</properties>");
        }
        return b.append("</message>").toString();
    }

    /** One stable room ID per unordered pair of users of a company. */
    static String chatID(String cID, String a, String b) {
        String x = a.toLowerCase(), y = b.toLowerCase();
        return cID.toLowerCase() + "-" + (x.compareTo(y) < 0 ? x + "-" + y : y + "-" + x);
    }

    private static String key(String cID, String userID) {
        return String.valueOf(cID).toLowerCase() + "!" + String.valueOf(userID).toLowerCase();
    }

    /** A user of the store, found by ID and company whatever their case. */
    private static Store.User user(String cID, String userID) {
        synchronized (server.lock()) {
            for (Store.Company c : server.store().companies()) {
                if (c.cID.equalsIgnoreCase(cID)) {
                    for (Store.User u : c.users.values()) {
                        if (u.id.equalsIgnoreCase(userID)) {
                            return u;
                        }
                    }
                }
            }
        }
        return null;
    }

    private static String companyOf(String cID) {
        for (Store.Company c : server.store().companies()) {
            if (c.cID.equalsIgnoreCase(cID)) {
                return c.cID;
            }
        }
        return cID;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
    }

    private static java.util.concurrent.ThreadFactory daemon(String name) {
        return r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        };
    }

    /** A parsed stanza: name, namespace, attributes, text and children. */
    static final class El {
        final String name, ns;
        final Map<String, String> attrs = new LinkedHashMap<>();
        final List<El> children = new ArrayList<>();
        final StringBuilder text = new StringBuilder();

        El(String name, String ns) {
            this.name = name;
            this.ns = ns == null ? "" : ns;
        }

        El child(String n) {
            for (El c : children) {
                if (c.name.equals(n)) {
                    return c;
                }
            }
            return null;
        }

        String attr(String n) {
            return attrs.get(n);
        }

        String xml(String parentNs) {
            StringBuilder b = new StringBuilder("<").append(name);
            if (!ns.equals(parentNs)) {
                b.append(" xmlns='").append(esc(ns)).append("'");
            }
            for (Map.Entry<String, String> a : attrs.entrySet()) {
                b.append(' ').append(a.getKey()).append("='").append(esc(a.getValue())).append("'");
            }
            b.append('>').append(esc(text.toString()));
            for (El c : children) {
                b.append(c.xml(ns));
            }
            return b.append("</").append(name).append('>').toString();
        }
    }

    /** One client connection: reads its stream, answers the login and routes its messages. */
    static final class Session {
        private final Socket socket;
        private OutputStream out;
        private final String streamID = "s" + IDS.incrementAndGet();
        private Store.User user;
        private String cID;
        /** The certificate it logged in with. */
        private String certificate;
        /** The user's full JID once logged in. */
        String jid;
        /** Logged in and announced: queued messages may go out. */
        volatile boolean ready;

        Session(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try {
                out = socket.getOutputStream();
                InputStream in = socket.getInputStream();
                XMLInputFactory f = XMLInputFactory.newInstance();
                f.setProperty(XMLInputFactory.SUPPORT_DTD, false);
                XMLStreamReader r = f.createXMLStreamReader(in, "UTF-8");
                List<El> stack = new ArrayList<>();
                while (r.hasNext()) {
                    int ev = r.next();
                    if (ev == XMLStreamConstants.START_ELEMENT) {
                        if (stack.isEmpty() && r.getLocalName().equals("stream")) {
                            stack.add(new El("stream", r.getNamespaceURI()));
                            send("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
                                    + " id='" + streamID + "' from='" + DOMAIN + "' version='1.0'>"
                                    + "<stream:features><auth xmlns='http://jabber.org/features/iq-auth'/></stream:features>");
                            continue;
                        }
                        El e = new El(r.getLocalName(), r.getNamespaceURI());
                        for (int i = 0; i < r.getAttributeCount(); i++) {
                            e.attrs.put(r.getAttributeLocalName(i), r.getAttributeValue(i));
                        }
                        if (stack.size() > 1) {
                            stack.get(stack.size() - 1).children.add(e);
                        }
                        stack.add(e);
                    } else if (ev == XMLStreamConstants.CHARACTERS || ev == XMLStreamConstants.CDATA) {
                        if (stack.size() > 1) {
                            stack.get(stack.size() - 1).text.append(r.getText());
                        }
                    } else if (ev == XMLStreamConstants.END_ELEMENT) {
                        El e = stack.remove(stack.size() - 1);
                        if (stack.size() == 1) {
                            stanza(e);
                        } else if (stack.isEmpty()) {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // the client went away
            } finally {
                close();
            }
        }

        private void stanza(El e) {
            switch (e.name) {
                case "iq":
                    iq(e);
                    break;
                case "presence":
                    if (user != null && e.attr("type") == null && !ready) {
                        ready = true;
                        // a moment for the app to add its packet listener after login
                        timer.schedule(Xmpp::deliver, 1, TimeUnit.SECONDS);
                    }
                    break;
                case "message":
                    if (user != null && e.child("body") != null && e.attr("to") != null) {
                        chat(e);
                    }
                    break;
                default:
                    break;
            }
        }

        private void iq(El e) {
            String id = esc(String.valueOf(e.attr("id")));
            String type = e.attr("type");
            El query = e.children.isEmpty() ? null : e.children.get(0);
            String ns = query == null ? "" : query.ns;
            if ("jabber:iq:auth".equals(ns) && "get".equals(type)) {
                send("<iq type='result' id='" + id + "'><query xmlns='jabber:iq:auth'><username/><password/><resource/></query></iq>");
            } else if ("jabber:iq:auth".equals(ns) && "set".equals(type)) {
                login(id, query);
            } else if ("get".equals(type) || "set".equals(type)) {
                send("<iq type='result' id='" + id + "'" + (jid == null ? "" : " to='" + esc(jid) + "'") + ">"
                        + (query != null && "jabber:iq:roster".equals(ns) ? "<query xmlns='jabber:iq:roster'/>" : "") + "</iq>");
            }
        }

        /** Under the server's lock: a reset (which drops every session and renews the certificates) comes before or after it. */
        private void login(String id, El query) {
            synchronized (server.lock()) {
                checkLogin(id, query);
            }
        }

        private void checkLogin(String id, El query) {
            String name = query.child("username") == null ? "" : query.child("username").text.toString().trim();
            String password = query.child("password") == null ? "" : query.child("password").text.toString();
            String resource = query.child("resource") == null ? "" : query.child("resource").text.toString().trim();
            int bang = name.indexOf('!');
            Store.User u = bang < 0 ? null : user(name.substring(bang + 1), name.substring(0, bang));
            if (u == null || u.certificate == null || !u.certificate.equals(password)) {
                System.out.println("[server] xmpp login refused: " + name);
                send("<iq type='error' id='" + id + "'><error code='401' type='auth'>"
                        + "<not-authorized xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
                return;
            }
            user = u;
            cID = companyOf(name.substring(bang + 1));
            jid = u.id + "!" + cID + "@" + DOMAIN + "/" + (resource.isEmpty() ? "m" : resource);
            certificate = password;
            Session old = SESSIONS.put(key(cID, u.id), this);
            if (old != null && old != this) {
                if (!password.equals(old.certificate)) { // another device's login renewed it: a conflict, as a chat server sends
                    old.send("<stream:error><conflict xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error>");
                }
                old.close();
            }
            System.out.println("[server] xmpp login " + jid);
            send("<iq type='result' id='" + id + "' to='" + esc(jid) + "'/>");
        }

        /** Acks a chat message to its sender and relays it to the partner (now or when back online). */
        private void chat(El e) {
            String to = e.attr("to");
            String local = to.contains("@") ? to.substring(0, to.indexOf('@')) : to;
            int bang = local.indexOf('!');
            Store.User peer = bang < 0 ? null : user(local.substring(bang + 1), local.substring(0, bang));
            if (peer == null) {
                System.out.println("[server] xmpp message to unknown " + to + " dropped");
                return;
            }
            String id = e.attr("id") == null ? "m" + IDS.incrementAndGet() : e.attr("id");
            String sendTime = String.valueOf(System.currentTimeMillis());
            String room = chatID(cID, user.id, peer.id);
            send("<message from='" + DOMAIN + "' to='" + esc(jid) + "' type='headline' id='" + esc(id) + "'><subject>400</subject><body>"
                    + esc(Json.write(Json.obj("sendTime", sendTime, "chatID", room))) + "</body></message>");
            StringBuilder relay = new StringBuilder(" from='" + esc(jid) + "' type='chat' id='" + esc(id) + "'>");
            relay.append(e.child("body").xml("jabber:client"));
            if (e.child("thread") != null) {
                relay.append(e.child("thread").xml("jabber:client"));
            }
            if (e.child("properties") != null) {
                relay.append(e.child("properties").xml("jabber:client"));
            }
            relay.append("<management xmlns='urn:sm'><sendTime>").append(sendTime).append("</sendTime><chatID>")
                    .append(esc(room)).append("</chatID></management></message>");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("cID", cID);
            m.put("to", peer.id);
            m.put("from", user.id);
            m.put("body", e.child("body").text.toString());
            m.put("xml", relay.toString());
            synchronized (QUEUE) {
                QUEUE.add(m);
            }
            System.out.println("[server] xmpp chat " + user.id + " -> " + peer.id + " (" + room + "): " + m.get("body"));
            deliver();
        }

        /** Writes a stanza; false when the connection is gone. */
        synchronized boolean send(String xml) {
            try {
                out.write(xml.getBytes(StandardCharsets.UTF_8));
                out.flush();
                return true;
            } catch (IOException e) {
                close();
                return false;
            }
        }

        void close() {
            ready = false;
            if (user != null) {
                SESSIONS.remove(key(cID, user.id), this);
            }
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
