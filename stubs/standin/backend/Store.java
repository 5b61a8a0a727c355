// Stand-in for the app's remote servers (part of the stand-in HTTP backend): the data the server answers from.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * What the stand-in server knows. Filled by the run or the test, changed by the app's writes.
 * <ul>
 * <li>docs: documents keyed by path, optionally narrowed by query parameters:
 * "/article/list" or "/article/list?p=2&columnAlias=app". A request matches a key when its path is the
 * key's path and it carries every parameter of the key with that value; the key with most parameters wins.
 * The pseudo parameter "@uid" stands for the signed-in user. A text document (a JSON string) is answered
 * as plain text, anything else as JSON. Documents may hold "$name" values filled by the server
 * (see {@link StandInServer}).</li>
 * <li>lists: named record lists (JSON objects), e.g. "users" (user cards by "uid"), "accounts"
 * (name/ps/uid), and the records the app's writes create ("collect", "comments", "friends", ...).</li>
 * <li>denied: path prefix -> the answer given when a request under it needs a signed-in user and has none.</li>
 * </ul>
 * File format (see sample.json beside this class): {"docs":{...}, "lists":{...}, "denied":{...}}.
 */
public class Store {

    private final Map<String, JsonElement> docs = new LinkedHashMap<String, JsonElement>();
    private final Map<String, JsonArray> lists = new LinkedHashMap<String, JsonArray>();
    private final Map<String, JsonElement> denied = new LinkedHashMap<String, JsonElement>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private long seq = 1000;

    /** Adds the content of a store file (docs, lists, denied); later entries replace earlier ones. */
    public Store load(File file) {
        try {
            return loadJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read store file " + file, e);
        }
    }

    public synchronized Store loadJson(String json) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        if (root.has("docs")) {
            for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("docs").entrySet()) {
                docs.put(e.getKey(), e.getValue());
            }
        }
        if (root.has("lists")) {
            for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("lists").entrySet()) {
                lists.put(e.getKey(), e.getValue().getAsJsonArray().deepCopy());
            }
        }
        if (root.has("denied")) {
            for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("denied").entrySet()) {
                denied.put(e.getKey(), e.getValue());
            }
        }
        return this;
    }

    /** Stores a document: JSON text is kept as JSON, other text as plain text. */
    public Store put(String key, String doc) {
        JsonElement element;
        try {
            element = JsonParser.parseString(doc);
            if (!element.isJsonObject() && !element.isJsonArray()) {
                element = new JsonPrimitive(doc);
            }
        } catch (RuntimeException e) {
            element = new JsonPrimitive(doc);
        }
        return put(key, element);
    }

    public synchronized Store put(String key, JsonElement doc) {
        docs.put(key, doc);
        return this;
    }

    public synchronized Store remove(String key) {
        docs.remove(key);
        return this;
    }

    /** The answer for requests under pathPrefix that need a signed-in user and have none. */
    public Store deny(String pathPrefix, String answer) {
        Store tmp = new Store().put("x", answer);
        synchronized (this) {
            denied.put(pathPrefix, tmp.docs.get("x"));
        }
        return this;
    }

    /** The best matching document for a path and its query (null if none). */
    public synchronized JsonElement doc(String path, Map<String, String> query) {
        JsonElement best = null;
        int bestCount = -1;
        for (Map.Entry<String, JsonElement> e : docs.entrySet()) {
            String key = e.getKey();
            int q = key.indexOf('?');
            String keyPath = q < 0 ? key : key.substring(0, q);
            if (!keyPath.equals(path)) {
                continue;
            }
            Map<String, String> need = q < 0 ? new HashMap<String, String>() : Query.parse(key.substring(q + 1));
            boolean ok = true;
            for (Map.Entry<String, String> n : need.entrySet()) {
                if (!n.getValue().equals(query.get(n.getKey()))) {
                    ok = false;
                    break;
                }
            }
            if (ok && need.size() > bestCount) {
                best = e.getValue();
                bestCount = need.size();
            }
        }
        return best == null ? null : best.deepCopy();
    }

    /** The denial answer for the longest matching prefix of path, or null. */
    public synchronized JsonElement denied(String path) {
        String bestKey = null;
        for (String prefix : denied.keySet()) {
            if (path.startsWith(prefix) && (bestKey == null || prefix.length() > bestKey.length())) {
                bestKey = prefix;
            }
        }
        return bestKey == null ? null : denied.get(bestKey).deepCopy();
    }

    /** The live record list of that name (created empty when absent). */
    public synchronized JsonArray list(String name) {
        JsonArray list = lists.get(name);
        if (list == null) {
            list = new JsonArray();
            lists.put(name, list);
        }
        return list;
    }

    public synchronized boolean hasList(String name) {
        return lists.containsKey(name);
    }

    public synchronized Store add(String name, JsonObject record) {
        list(name).add(record);
        return this;
    }

    /** Records of the list whose fields hold all the given values. */
    public synchronized List<JsonObject> find(String name, Map<String, String> match) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        JsonArray list = lists.get(name);
        if (list == null) {
            return found;
        }
        for (JsonElement e : list) {
            if (e.isJsonObject() && matches(e.getAsJsonObject(), match)) {
                found.add(e.getAsJsonObject());
            }
        }
        return found;
    }

    public synchronized JsonObject first(String name, String field, String value) {
        Map<String, String> match = new HashMap<String, String>();
        match.put(field, value);
        List<JsonObject> found = find(name, match);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Removes the matching records; returns how many. */
    public synchronized int removeWhere(String name, Map<String, String> match) {
        int removed = 0;
        JsonArray list = lists.get(name);
        if (list == null) {
            return 0;
        }
        for (Iterator<JsonElement> it = list.iterator(); it.hasNext(); ) {
            JsonElement e = it.next();
            if (e.isJsonObject() && matches(e.getAsJsonObject(), match)) {
                it.remove();
                removed++;
            }
        }
        return removed;
    }

    static boolean matches(JsonObject record, Map<String, String> match) {
        for (Map.Entry<String, String> m : match.entrySet()) {
            JsonElement v = record.get(m.getKey());
            if (v == null || v.isJsonNull() || !text(v).equals(m.getValue())) {
                return false;
            }
        }
        return true;
    }

    static String text(JsonElement v) {
        return v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    public synchronized String nextId() {
        return String.valueOf(++seq);
    }

    public synchronized String newSession(String uid) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, uid);
        return sid;
    }

    /** The user of a session id, or null. */
    public synchronized String sessionUser(String sid) {
        return sid == null ? null : sessions.get(sid);
    }

    public synchronized void endSession(String sid) {
        if (sid != null) {
            sessions.remove(sid);
        }
    }

    public synchronized void putFile(String path, byte[] data) {
        files.put(path, data);
    }

    public synchronized byte[] file(String path) {
        return files.get(path);
    }

    /** Forgets everything. */
    public synchronized void clear() {
        docs.clear();
        lists.clear();
        denied.clear();
        files.clear();
        sessions.clear();
    }
}
