package nffice.server;

/** Stand-in server: answers one route. Map/List → JSON text, String → sent as it is, Bytes → raw body, null → 404. */
public interface Handler {
    Object handle(Request r) throws Exception;
}
