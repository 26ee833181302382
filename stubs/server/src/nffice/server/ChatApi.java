package nffice.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nffice.server.Store.User;

/**
 * Stand-in server, chat area: files sent in a chat. A file sent by one user is stored and reaches
 * each partner as push 402 (the file row); the sender and those partners may then receive it.
 * Text messages go through {@link Xmpp}.
 */
public final class ChatApi implements Api, Resettable {

    /** Files sent, by fileID: cID, from, to (user IDs), name, size, time, data. */
    private final Map<String, Map<String, Object>> files = new LinkedHashMap<>();
    private Server server;

    @Override
    public void register(Server s) {
        server = s;
        s.route("/_app/chat/file/send", this::send);
        s.route("/_app/chat/file/receive", this::receive);
    }

    @Override
    public void reset() {
        files.clear();
    }

    private Object send(Request r) {
        User me = server.store().signedIn(r);
        String cID = server.store().company(r.param("cID")).cID;
        List<String> parts = r.fileParts();
        Object toJson = r.param("to") == null ? null : Json.parse(r.param("to"));
        if (parts.isEmpty() || !(toJson instanceof List) || ((List<?>) toJson).isEmpty()) {
            return Json.fail(AccountsApi.EC_BAD_VALUE);
        }
        List<String> to = new ArrayList<>();
        for (Object id : (List<?>) toJson) {
            User peer = server.store().user(cID, String.valueOf(id));
            if (peer == null) {
                return Json.fail(AccountsApi.EC_BAD_VALUE);
            }
            to.add(peer.id);
        }
        byte[] data = r.file(parts.get(0));
        Map<String, Object> file = Json.obj("fileID", Store.newToken(), "name", r.fileName(parts.get(0)),
                "size", (long) data.length, "time", System.currentTimeMillis());
        Map<String, Object> stored = new LinkedHashMap<>(file);
        stored.put("cID", cID);
        stored.put("from", me.id);
        stored.put("to", to);
        stored.put("data", data);
        files.put((String) file.get("fileID"), stored);
        List<Object> rooms = new ArrayList<>();
        for (String peer : to) {
            String chatID = Xmpp.chatID(cID, me.id, peer);
            rooms.add(Json.obj("userID", peer, "chatID", chatID));
            Xmpp.push(cID, peer, "402", Json.write(Json.obj("peerID", me.id, "chatID", chatID, "files", List.of(file))), null);
        }
        System.out.println("[server] chat file " + file.get("name") + " (" + data.length + " bytes) from " + me.id + " to " + to);
        return Json.ok("to", rooms, "files", List.of(file));
    }

    /** The file's bytes, for its sender or a receiver; anything else is not found. */
    private Object receive(Request r) {
        User me = server.store().auth(r);
        Map<String, Object> f = files.get(r.param("fileID"));
        if (me == null || f == null || !f.get("cID").equals(server.store().company(r.param("cID")).cID)
                || !(me.id.equals(f.get("from")) || ((List<?>) f.get("to")).contains(me.id))) {
            return null;
        }
        return new Bytes((byte[]) f.get("data"), "application/octet-stream");
    }
}
