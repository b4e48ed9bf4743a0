package backend;

import com.google.gson.JsonParser;

/**
 * Test-side edits of the backend's CMS content (Store.cms), in plain JSON text: Gson's classes inside the Robolectric
 * sandbox are not the backend's, so tests hand text across.
 */
public final class Cms {

    private Cms() {
    }

    /** Sets cms[key] to the JSON value, e.g. put("marquees", "[]"). */
    public static void put(String key, String json) {
        // Store.class is the lock the tests hold around every read or edit of backend state.
        synchronized (Store.class) {
            Store.cms.add(key, JsonParser.parseString(json));
        }
    }

    /** Sets cms[object][key] to the JSON value, e.g. put("olconfig", "update", "2"). */
    public static void put(String object, String key, String json) {
        synchronized (Store.class) {
            // A missing object gives null here and then a NullPointerException, so the object must
            // already be in cms.
            Store.cms.getAsJsonObject(object).add(key, JsonParser.parseString(json));
        }
    }
}
