package nffice.server;

/** Stand-in server: an Api whose own state goes back to its seed on {@link Server#reset()}. */
public interface Resettable {
    void reset();
}
