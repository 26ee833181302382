package nffice.server;

/** Stand-in server: one area's endpoints (AccountsApi, ChatApi, …), loaded by name by {@link Server}. */
public interface Api {
    void register(Server s);
}
