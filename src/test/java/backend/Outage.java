package backend;

import java.util.HashMap;
import java.util.Map;

/**
 * Test-side faults of the backend replacement: a path's calls get no reply (the connection closes, as when the
 * network drops) or are refused with a code, until end(), which AppTest also calls before each test.
 */
public final class Outage {
    /**
     * The handler each faulted path had before its first fault, so end() can put it back. Guarded
     * by Store.class, like ROUTES.
     */
    private static final Map<String, Server.Handler> saved = new HashMap<>();

    /** Thrown past the server's handling, so the exchange closes with no reply. */
    private static final class Dropped extends Error {
    }

    private Outage() {
    }

    /** From now on, calls to path get no reply: the app sees a network error. */
    public static void drop(String path) {
        swap(path, r -> {
            throw new Dropped();
        });
    }

    /** From now on, calls to path are refused with this code and detail. */
    public static void refuse(String path, int code, String detail) {
        swap(path, r -> {
            throw new Server.Fail(code, detail);
        });
    }

    /** Every path answers as before. */
    public static void end() {
        synchronized (Store.class) {
            Server.ROUTES.putAll(saved);
            saved.clear();
        }
    }

    private static void swap(String path, Server.Handler fault) {
        synchronized (Store.class) {
            // putIfAbsent keeps a second fault on the same path from saving the first fault as the
            // path's handler.
            saved.putIfAbsent(path, Server.ROUTES.get(path));
            Server.ROUTES.put(path, fault);
        }
    }
}
