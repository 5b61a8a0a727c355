// Stand-in for the app's remote servers (user/friend/comment service, data service, articles, videos, matches,
// configuration, push, image storage, IM accounts, the Battle.net web sign-in): one small HTTP server on 127.0.0.1.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.netease.nimlib.NimServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in backend. {@link #start(Store)} binds 127.0.0.1 on a free port (the same port again when the
 * JVM already used one, so addresses built once stay valid) and sets the system property {@value #PROPERTY}
 * (read once by app.config.ServerUrls) to "http://127.0.0.1:port"; {@link #stop()} closes it.
 * <p>
 * Reads answer the store's document for the path and query ({@link Store#doc}). The app's writes change the
 * store's record lists; their answer is the store's document for the write's path used as a template, or, if
 * the store has none, the written/derived data itself. In a template a string "$name" is replaced by the value
 * and "${name}" inside text by its text: base (this server's address, for links and images), uid, sessionid,
 * me (the user's card), now, q.PARAM (request
 * parameters), and per operation item, id, items, total, page, status (1/0), count, sc ("200"/"404"),
 * code (200/404), token, accid. A write whose path has no document uses the document stored under its route
 * pattern (e.g. "/match/subscribe/{kind}/{id}").
 * <p>
 * A request under a path prefix listed in the store's "denied" map that needs a signed-in user and has no
 * session (cookie JSESSIONID / _hstgcep_sessionid or parameter sessionid) gets that prefix's answer.
 */
public class StandInServer {

    /** The base setting the app reads its addresses from. */
    public static final String PROPERTY = "app.server";

    private static StandInServer current;

    private static final Set<String> NOT_DATA = new LinkedHashSet<String>(Arrays.asList(
            "sessionid", "sign", "ts", "_t", "timestamp", "nonce"));
    private static final String[] KEY_PARAMS = {"id", "type", "tid", "topicid", "cid", "commentid"};
    private static final String[] FILTER_PARAMS = {"type", "tid", "topicid", "cid"};
    private static final int COMMENT_PAGE_SIZE = 20;

    private final Store store;
    private final Map<String, Op> routes = new LinkedHashMap<String, Op>();
    private final Set<String> open = new LinkedHashSet<String>();
    private HttpServer http;
    private ExecutorService workers;
    private String base;

    public StandInServer(Store store) {
        this.store = store;
        defineRoutes();
    }

    /** Starts a server over the store (stopping the one running before) and points the app at it. */
    public static synchronized StandInServer start(Store store) {
        if (current != null) {
            current.stop();
        }
        StandInServer server = new StandInServer(store);
        server.open();
        current = server;
        return server;
    }

    /** Starts a server holding the start's sample content (sample.json beside this class). */
    public static StandInServer startWithSample() {
        return start(new Store().load(sampleFile()));
    }

    public static synchronized StandInServer current() {
        return current;
    }

    /** stubs/standin/backend/sample.json, looked up from the working directory upwards. */
    public static File sampleFile() {
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (dir != null) {
            File f = new File(dir, "stubs/standin/backend/sample.json");
            if (f.isFile()) {
                return f;
            }
            dir = dir.getParentFile();
        }
        throw new IllegalStateException("stubs/standin/backend/sample.json not found from " + System.getProperty("user.dir"));
    }

    public Store store() {
        return store;
    }

    /** "http://127.0.0.1:port" */
    public String base() {
        return base;
    }

    private void open() {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        int port = previousPort();
        try {
            try {
                http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
            } catch (BindException e) {
                // addresses the app already built with the old port will not reach this server
                System.err.println("stand-in server: port " + port + " is taken, using a free port");
                http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
            }
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server cannot bind", e);
        }
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        workers = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable task) {
                Thread t = new Thread(task, "stand-in-server");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(workers);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        System.setProperty(PROPERTY, base);
        // the NOS upload stand-in names stored objects under this address
        System.setProperty("nos.url", base + "/nos");
    }

    private static int previousPort() {
        Matcher m = Pattern.compile("^http://127\\.0\\.0\\.1:(\\d+)$").matcher(System.getProperty(PROPERTY, ""));
        return m.matches() ? Integer.parseInt(m.group(1)) : 0;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
            workers.shutdownNow();
        }
        synchronized (StandInServer.class) {
            if (current == this) {
                current = null;
            }
        }
    }

    // ---------------------------------------------------------------- request plumbing

    /** One request as the handlers see it. */
    static final class Req {
        String method;
        String path;
        Map<String, String> params = new LinkedHashMap<String, String>();
        byte[] body;
        String sid;
        String uid;
        final Map<String, JsonElement> vars = new HashMap<String, JsonElement>();
        final Map<String, String> headers = new LinkedHashMap<String, String>();
        int status = 200;
        /** the computed answer is sent as is, not replaced by the store's template */
        boolean plain;
        /** the route pattern that matched, e.g. "/match/subscribe/{kind}/{id}" (its document is the fallback template) */
        String pattern;

        String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        void set(String name, Object value) {
            vars.put(name, toJson(value));
        }
    }

    /** A route's work: changes the store, sets template vars, returns the default answer (JSON, text or bytes). */
    interface Op {
        Object run(Req r);
    }

    private void serve(HttpExchange ex) throws IOException {
        Req r = new Req();
        try {
            r.method = ex.getRequestMethod();
            URI uri = ex.getRequestURI();
            r.path = uri.getPath();
            r.params.putAll(Query.parse(uri.getRawQuery()));
            r.body = readAll(ex.getRequestBody());
            readBodyParams(ex, r);
            r.sid = findSession(ex, r);
            r.uid = store.sessionUser(r.sid);
            r.set("uid", r.uid);
            r.set("sessionid", r.uid == null ? null : r.sid);
            r.set("now", System.currentTimeMillis());
            r.set("base", base);
            for (Map.Entry<String, String> p : r.params.entrySet()) {
                r.set("q." + p.getKey(), p.getValue());
            }
            JsonObject me = r.uid == null ? null : store.first("users", "uid", r.uid);
            r.vars.put("me", me == null ? null : me.deepCopy());

            String pattern = route(r);
            r.pattern = pattern;
            Object answer;
            if (pattern == null || !open.contains(pattern)) {
                JsonElement deny = r.uid == null ? store.denied(r.path) : null;
                if (deny != null) {
                    send(ex, r, deny);
                    return;
                }
            }
            if (pattern == null) {
                answer = template(r);
                if (answer == null) {
                    r.status = 404;
                    answer = "not found: " + r.path;
                }
            } else {
                Object computed = routes.get(pattern).run(r);
                JsonElement doc = r.status == 200 && !r.plain && !(computed instanceof byte[]) ? template(r) : null;
                answer = doc != null ? doc : computed;
            }
            send(ex, r, answer);
        } catch (RuntimeException e) {
            r.status = 500;
            send(ex, r, "stand-in error: " + e);
        } finally {
            ex.close();
        }
    }

    /** The store's document for the request (with "@uid" standing for the user), filled from the vars. */
    private JsonElement template(Req r) {
        Map<String, String> query = new HashMap<String, String>(r.params);
        if (r.uid != null) {
            query.put("@uid", r.uid);
        }
        JsonElement doc = store.doc(r.path, query);
        if (doc == null && r.pattern != null && r.pattern.startsWith("/")) {
            doc = store.doc(r.pattern, query);
        }
        return doc == null ? null : fill(doc, r.vars);
    }

    static JsonElement fill(JsonElement doc, Map<String, JsonElement> vars) {
        if (doc.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> e : doc.getAsJsonObject().entrySet()) {
                out.add(e.getKey(), fill(e.getValue(), vars));
            }
            return out;
        }
        if (doc.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement e : doc.getAsJsonArray()) {
                out.add(fill(e, vars));
            }
            return out;
        }
        if (doc.isJsonPrimitive() && doc.getAsJsonPrimitive().isString()) {
            String s = doc.getAsString();
            if (s.startsWith("$") && vars.containsKey(s.substring(1))) {
                JsonElement v = vars.get(s.substring(1));
                return v == null ? com.google.gson.JsonNull.INSTANCE : v.deepCopy();
            }
            if (s.contains("${")) {
                StringBuffer sb = new StringBuffer();
                Matcher m = Pattern.compile("\\$\\{([^}]+)\\}").matcher(s);
                while (m.find()) {
                    JsonElement v = vars.get(m.group(1));
                    m.appendReplacement(sb, Matcher.quoteReplacement(v == null || v.isJsonNull() ? "" : Store.text(v)));
                }
                m.appendTail(sb);
                return new JsonPrimitive(sb.toString());
            }
        }
        return doc;
    }

    private void send(HttpExchange ex, Req r, Object answer) throws IOException {
        byte[] bytes;
        String type;
        if (answer instanceof byte[]) {
            bytes = (byte[]) answer;
            type = contentType(r.path);
            // a ranged read (downloads fetch a file in parts) gets just those bytes
            Matcher range = Pattern.compile("^bytes=(\\d+)-(\\d*)$").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
            if (r.status == 200 && range.matches() && Integer.parseInt(range.group(1)) < bytes.length) {
                int from = Integer.parseInt(range.group(1));
                int to = range.group(2).isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(range.group(2)), bytes.length - 1);
                r.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
                r.status = 206;
                bytes = Arrays.copyOfRange(bytes, from, to + 1);
            }
        } else {
            JsonElement json = toJson(answer);
            if (json.isJsonPrimitive()) {
                bytes = json.getAsString().getBytes(StandardCharsets.UTF_8);
                type = "text/plain; charset=utf-8";
            } else {
                bytes = json.toString().getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            }
        }
        for (Map.Entry<String, String> h : r.headers.entrySet()) {
            ex.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        if (!r.headers.containsKey("Content-Type")) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        if ("HEAD".equals(r.method)) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            ex.sendResponseHeaders(r.status, -1);
            return;
        }
        ex.sendResponseHeaders(r.status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(bytes);
            os.close();
        }
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) {
            return "image/png";
        }
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (p.endsWith(".gif")) {
            return "image/gif";
        }
        return "application/octet-stream";
    }

    static JsonElement toJson(Object value) {
        if (value == null) {
            return com.google.gson.JsonNull.INSTANCE;
        }
        if (value instanceof JsonElement) {
            return (JsonElement) value;
        }
        if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        }
        if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        }
        if (value instanceof List) {
            JsonArray a = new JsonArray();
            for (Object o : (List<?>) value) {
                a.add(toJson(o));
            }
            return a;
        }
        return new JsonPrimitive(String.valueOf(value));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Form bodies and JSON object bodies add to the parameters (files under /nos/ stay bytes). */
    private static void readBodyParams(HttpExchange ex, Req r) {
        if (r.body.length == 0 || r.path.startsWith("/nos/")) {
            return;
        }
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        String text = new String(r.body, StandardCharsets.UTF_8).trim();
        if (type.contains("json") || text.startsWith("{")) {
            try {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                    if (!r.params.containsKey(e.getKey())) {
                        r.params.put(e.getKey(), Store.text(e.getValue()));
                    }
                }
                return;
            } catch (RuntimeException ignored) {
                // not a JSON object: read as a form below
            }
        }
        if (!type.contains("multipart")) {
            for (Map.Entry<String, String> e : Query.parse(text).entrySet()) {
                if (!r.params.containsKey(e.getKey())) {
                    r.params.put(e.getKey(), e.getValue());
                }
            }
        }
    }

    /** The session id the request carries: parameter sessionid, else any cookie value that is a session. */
    private String findSession(HttpExchange ex, Req r) {
        String sid = r.params.get("sessionid");
        if (sid != null && store.sessionUser(sid) != null) {
            return sid;
        }
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String part : header.split(";")) {
                    int eq = part.indexOf('=');
                    String value = eq < 0 ? part.trim() : part.substring(eq + 1).trim();
                    if (store.sessionUser(value) != null) {
                        return value;
                    }
                }
            }
        }
        return sid;
    }

    /** The route pattern for the request (segments "{name}" become parameters), or null. */
    private String route(Req r) {
        if (routes.containsKey(r.path)) {
            return r.path;
        }
        String[] segs = r.path.split("/");
        for (String pattern : routes.keySet()) {
            if (pattern.endsWith("/**") && r.path.startsWith(pattern.substring(0, pattern.length() - 2))) {
                return pattern;
            }
            String[] ps = pattern.split("/");
            if (ps.length != segs.length || !pattern.contains("{")) {
                continue;
            }
            Map<String, String> found = new HashMap<String, String>();
            boolean ok = true;
            for (int i = 0; i < ps.length && ok; i++) {
                if (ps[i].startsWith("{") && ps[i].endsWith("}")) {
                    found.put(ps[i].substring(1, ps[i].length() - 1), Query.decode(segs[i]));
                } else {
                    ok = ps[i].equals(segs[i]);
                }
            }
            if (ok) {
                r.params.putAll(found);
                return pattern;
            }
        }
        // generic record verbs: <resource>/add|del|status|list|like|unlike
        int slash = r.path.lastIndexOf('/');
        if (slash > 0) {
            String verb = r.path.substring(slash + 1);
            String resource = r.path.substring(0, slash);
            String generic = "*/" + verb;
            // a list of records is served only where records exist; other lists are read documents
            if (routes.containsKey(generic) && (!"list".equals(verb) || store.hasList(resource))) {
                r.set("resource", resource);
                return generic;
            }
        }
        return null;
    }

    private void on(String pattern, Op op) {
        routes.put(pattern, op);
    }

    private void onOpen(String pattern, Op op) {
        routes.put(pattern, op);
        open.add(pattern);
    }

    // ---------------------------------------------------------------- the app's writes

    private void defineRoutes() {
        // sign-in and sessions
        onOpen("/bnet/login", r -> redirect(r));
        onOpen("/hosapp/nebnlogin", r -> signIn(r));
        onOpen("/hosapp/login", r -> login(r));
        onOpen("/hstgcep/app/login", r -> login(r));
        onOpen("/bnet/logout", r -> {
            store.endSession(r.sid);
            return redirect(r);
        });
        onOpen("/hosapp/logout", r -> {
            store.endSession(r.sid);
            r.set("status", 1);
            return "";
        });
        onOpen("/hosapp/stats/login", r -> add(r, "loginstats"));

        // user cards
        on("/hosapp/updvcard", r -> updateCard(r));
        // readable without a session (profiles by uid); an unknown uid gets an empty answer ("no app account")
        onOpen("/hosapp/getvcard", r -> {
            if (store.first("users", "uid", r.param("fid")) == null) {
                r.plain = true;
                return "";
            }
            return card(r, r.param("fid"));
        });
        on("/hosapp/searchvcard", r -> found(r, store.first("users", "btg", r.param("btg"))));
        // cards by ids in pages: {"msg":"ok","pagesize":n,"uv":[cards]}
        on("/hosapp/getvcards", r -> {
            JsonObject page = object(map("msg", "ok", "pagesize", "50"));
            page.add("uv", cards(Arrays.asList(r.param("ids").split(","))));
            return page;
        });

        // friends: requests are records {to, from}; friendship is two records {uid, fid}
        on("/hosapp/addf", r -> {
            Map<String, String> m = map("to", r.param("fid"), "from", r.uid);
            store.removeWhere("friendreqs", m);
            JsonObject item = object(m);
            item.addProperty("time", System.currentTimeMillis());
            store.add("friendreqs", item);
            return found(r, item);
        });
        on("/hosapp/acceptf", r -> {
            String f = r.param("f");
            int had = store.removeWhere("friendreqs", map("to", r.uid, "from", f));
            store.removeWhere("friends", map("uid", r.uid, "fid", f));
            store.removeWhere("friends", map("uid", f, "fid", r.uid));
            store.add("friends", object(map("uid", r.uid, "fid", f)));
            store.add("friends", object(map("uid", f, "fid", r.uid)));
            r.set("count", had);
            return found(r, object(map("uid", r.uid, "fid", f)));
        });
        on("/hosapp/delf", r -> {
            String f = r.param("f");
            int n = store.removeWhere("friends", map("uid", r.uid, "fid", f))
                    + store.removeWhere("friends", map("uid", f, "fid", r.uid));
            return removed(r, n);
        });
        on("/hosapp/delreqf", r -> removed(r, store.removeWhere("friendreqs", map("to", r.uid, "from", r.param("f")))));
        on("/hosapp/delreqs", r -> removed(r, store.removeWhere("friendreqs", map("to", r.uid))));
        on("/hosapp/getreqfl", r -> field(store.find("friendreqs", map("to", r.uid)), "from"));
        on("/hosapp/getreqvcard", r -> cards(field(store.find("friendreqs", map("to", r.uid)), "from")));
        on("/hosapp/mgetvcard", r -> cards(field(store.find("friends", map("uid", r.uid)), "fid")));

        // blacklist, reports, feedback, push
        on("/hosapp/setbl", r -> syncBlacklist(r, add(r, "blacklist", "f")));
        on("/hosapp/unsetbl", r -> syncBlacklist(r, del(r, "blacklist", "f")));
        on("/hosapp/jubaouser", r -> add(r, "report"));
        on("/api/post/feedback2", r -> add(r, "feedback"));
        on("/hosapp/recpn", r -> add(r, "push", "pn"));
        onOpen("/push/sub", r -> add(r, "pushsub", "regid"));
        on("/hstgcep/data/user/updbtg", r -> add(r, "btg", "accid"));

        // video play counts: records {id, count}; rstats adds the increments in kv (a JSON object id -> n)
        onOpen("/hosapp/rstats", r -> addPlays(r));
        onOpen("/hosapp/vodvs", r -> plays(r));

        // per-user settings (a record per owner; the record with owner "*" gives the defaults)
        on("/hstgcep/message/config", r -> settings(r, "notifyconfig", false));
        on("/hstgcep/message/config/and", r -> settings(r, "notifyconfig", true));

        // comments
        on("/hosapp/post/commentpost", r -> add(r, "comments"));
        onOpen("/hosapp/post/getcomments", r -> comments(r));
        // a topic's comments (articles, decks, videos): records in "topiccomments", newest first, 20 a page
        on("/hstgcep/comment/post", r -> topicComment(r));
        onOpen("/hstgcep/comment/topic", r -> {
            List<JsonObject> all = store.find("topiccomments", map("topicId", r.param("topicid")));
            java.util.Collections.reverse(all);
            int size = r.param("pagesize").isEmpty() ? COMMENT_PAGE_SIZE : Integer.parseInt(r.param("pagesize"));
            int page = r.param("page").isEmpty() ? 1 : Integer.parseInt(r.param("page"));
            JsonArray data = new JsonArray();
            for (int i = (page - 1) * size; i >= 0 && i < all.size() && i < page * size; i++) {
                data.add(all.get(i).deepCopy());
            }
            JsonObject answer = object(map("sc", "200"));
            answer.addProperty("total", Math.max(1, (all.size() + size - 1) / size));
            answer.addProperty("page", page);
            answer.add("data", data);
            return answer;
        });

        // decks the user collects: records {id, type, owner}; the list shows the "decks" catalog entries
        on("/hstgcep/deck/adddeck", r -> add(r, "deckcollect", deckIds(r)));
        on("/hstgcep/deck/deldeck", r -> del(r, "deckcollect", deckIds(r)));
        on("/hstgcep/deck/status", r -> status(r, "deckcollect", alias(r, "ids", "id")));
        on("/hstgcep/deck/collectdecks", r -> list(r, "deckcollect", true, "ids", "decks"));

        // match subscriptions
        on("/match/subscribe/{kind}/{id}", r -> add(r, "subscribe", "kind", "id", "bnetid"));

        // generic record resources, e.g. /hstgcep/content/add?id=&type= (the collection), .../like
        on("*/add", r -> add(r, resource(r), keys(r)));
        on("*/del", r -> del(r, resource(r), keys(r)));
        on("*/status", r -> status(r, resource(r), keys(r)));
        on("*/list", r -> list(r, resource(r), true, null, null));
        on("*/like", r -> add(r, resource(r) + "/like", keys(r)));
        on("*/unlike", r -> del(r, resource(r) + "/like", keys(r)));

        // image storage, upload tokens
        on("/hosapp/getnostoken", r -> nosTokens(r));
        onOpen("/nos/**", r -> nosFile(r));

        // IM accounts
        on("/hosapp/getnimtoken", r -> imToken(r, false));
        on("/hosapp/refnimtoken", r -> imToken(r, true));
        onOpen("/im/imaccount/random", r -> guestAccount(r));
        onOpen("/im/imaccount/release", r -> releaseGuest(r));
    }

    private Object redirect(Req r) {
        String to = r.param("redirect");
        if (to.isEmpty()) {
            r.status = 404;
            return "no redirect";
        }
        r.status = 302;
        r.headers.put("Location", to);
        return "";
    }

    /** The sign-in result page: the run's chosen result (the store's document for this path). */
    private Object signIn(Req r) {
        JsonElement result = store.doc(r.path, r.params);
        if (result == null) {
            r.status = 404;
            return "no sign-in result in the store";
        }
        if (result.isJsonObject() && Store.text(result.getAsJsonObject().get("result")).startsWith("ok")) {
            JsonObject o = result.getAsJsonObject();
            String uid = Store.text(o.get("uid"));
            String name = o.has("name") ? Store.text(o.get("name")) : "";
            store.removeWhere("accounts", map("name", name));
            store.add("accounts", object(map("name", name, "ps", o.has("ps") ? Store.text(o.get("ps")) : "", "uid", uid)));
            if (o.has("nimps")) {
                registerIm(uid, Store.text(o.get("nimps")));
            }
            String sid = store.newSession(uid);
            r.headers.put("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
        }
        r.plain = true;
        return new JsonPrimitive(result.isJsonPrimitive() ? result.getAsString() : result.toString());
    }

    private Object login(Req r) {
        String name = r.params.containsKey("username") ? r.param("username") : r.param("name");
        String ps = r.params.containsKey("password") ? r.param("password") : r.param("ps");
        List<JsonObject> acc = store.find("accounts", map("name", name, "ps", ps));
        if (acc.isEmpty()) {
            // no such account: the prefix's denial answer (or a bare 403), never the success template
            JsonElement deny = store.denied(r.path);
            r.plain = true;
            if (deny == null) {
                r.status = 403;
                return "";
            }
            return deny;
        }
        String uid = Store.text(acc.get(0).get("uid"));
        String sid = store.newSession(uid);
        r.headers.put("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
        r.set("uid", uid);
        r.set("sessionid", sid);
        r.set("status", 1);
        r.set("sc", "200");
        r.set("code", 200);
        JsonObject me = store.first("users", "uid", uid);
        r.vars.put("me", me == null ? null : me.deepCopy());
        JsonObject answer = new JsonObject();
        answer.addProperty("sessionid", sid);
        answer.addProperty("uid", uid);
        return answer;
    }

    private Object updateCard(Req r) {
        JsonObject me = store.first("users", "uid", r.uid);
        if (me == null) {
            me = new JsonObject();
            me.addProperty("uid", r.uid);
            store.add("users", me);
        }
        for (Map.Entry<String, String> p : r.params.entrySet()) {
            if (!NOT_DATA.contains(p.getKey())) {
                me.addProperty(p.getKey(), p.getValue());
            }
        }
        r.vars.put("me", me.deepCopy());
        return found(r, me);
    }

    private Object addPlays(Req r) {
        JsonObject kv;
        try {
            kv = JsonParser.parseString(r.param("kv")).getAsJsonObject();
        } catch (RuntimeException e) {
            r.status = 400;
            r.plain = true;
            return "bad kv";
        }
        synchronized (store) {
            for (Map.Entry<String, JsonElement> e : kv.entrySet()) {
                JsonObject rec = store.first("playcounts", "id", e.getKey());
                if (rec == null) {
                    rec = object(map("id", e.getKey()));
                    rec.addProperty("count", 0L);
                    store.add("playcounts", rec);
                }
                rec.addProperty("count", rec.get("count").getAsLong() + e.getValue().getAsLong());
            }
        }
        r.set("count", kv.size());
        r.set("sc", "200");
        r.set("code", 200);
        return String.valueOf(kv.size());
    }

    /** The play counts of the ids (comma list) as an object id -> count. */
    private Object plays(Req r) {
        JsonObject out = new JsonObject();
        for (String id : r.param("ids").split(",")) {
            if (!id.trim().isEmpty()) {
                JsonObject rec = store.first("playcounts", "id", id.trim());
                out.addProperty(id.trim(), rec == null ? 0L : rec.get("count").getAsLong());
            }
        }
        r.set("items", out);
        return out;
    }

    /** The user's settings record, changed by the request's parameters when writing. */
    private Object settings(Req r, String list, boolean write) {
        JsonObject rec = r.uid == null ? null : store.first(list, "owner", r.uid);
        if (rec == null) {
            JsonObject defaults = store.first(list, "owner", "*");
            rec = defaults == null ? new JsonObject() : defaults.deepCopy();
            rec.addProperty("owner", r.uid == null ? "" : r.uid);
            if (write && r.uid != null) {
                store.add(list, rec);
            }
        }
        if (write) {
            for (Map.Entry<String, String> p : r.params.entrySet()) {
                if (!NOT_DATA.contains(p.getKey())) {
                    rec.addProperty(p.getKey(), p.getValue());
                }
            }
        }
        return found(r, rec);
    }

    private Object card(Req r, String uid) {
        return found(r, store.first("users", "uid", uid));
    }

    private Object found(Req r, JsonObject item) {
        r.set("item", item == null ? null : item.deepCopy());
        r.set("status", item == null ? 0 : 1);
        r.set("sc", item == null ? "404" : "200");
        r.set("code", item == null ? 404 : 200);
        if (item != null && item.has("id")) {
            r.set("id", item.get("id"));
        }
        return item == null ? new JsonObject() : item.deepCopy();
    }

    private Object removed(Req r, int n) {
        r.set("count", n);
        r.set("status", 0);
        r.set("sc", n > 0 ? "200" : "404");
        r.set("code", n > 0 ? 200 : 404);
        return String.valueOf(n);
    }

    private JsonArray cards(List<String> uids) {
        JsonArray out = new JsonArray();
        for (String uid : uids) {
            JsonObject card = store.first("users", "uid", uid.trim());
            if (card != null) {
                out.add(card.deepCopy());
            }
        }
        return out;
    }

    private static List<String> field(List<JsonObject> records, String name) {
        List<String> out = new ArrayList<String>();
        for (JsonObject o : records) {
            if (o.has(name)) {
                out.add(Store.text(o.get(name)));
            }
        }
        return out;
    }

    /** Reads parameter other under the name name when the request lacks name. */
    private static String alias(Req r, String name, String other) {
        if (!r.params.containsKey(name) && r.params.containsKey(other)) {
            r.params.put(name, r.params.get(other));
        }
        return name;
    }

    private static String resource(Req r) {
        return Store.text(r.vars.get("resource"));
    }

    private static String[] keys(Req r) {
        List<String> keys = new ArrayList<String>();
        for (String k : KEY_PARAMS) {
            if (r.params.containsKey(k)) {
                keys.add(k);
            }
        }
        return keys.toArray(new String[0]);
    }

    /** Adds a record made of the request's parameters, owned by the user; one record per owner and keys. */
    private Object add(Req r, String list, String... keys) {
        List<Map<String, String>> wanted = expand(r, keys);
        JsonObject last = null;
        for (Map<String, String> key : wanted) {
            JsonObject item = new JsonObject();
            for (Map.Entry<String, String> p : r.params.entrySet()) {
                if (!NOT_DATA.contains(p.getKey())) {
                    item.addProperty(p.getKey(), p.getValue());
                }
            }
            for (Map.Entry<String, String> k : key.entrySet()) {
                item.addProperty(k.getKey(), k.getValue());
            }
            if (r.uid != null) {
                item.addProperty("owner", r.uid);
            }
            if (!item.has("id")) {
                item.addProperty("id", store.nextId());
            }
            item.addProperty("time", System.currentTimeMillis());
            if (keys.length > 0) {
                Map<String, String> same = new HashMap<String, String>(key);
                if (r.uid != null) {
                    same.put("owner", r.uid);
                }
                store.removeWhere(list, same);
            }
            store.add(list, item);
            last = item;
        }
        if (last == null) {
            r.set("count", 0);
            return removed(r, 0);
        }
        Map<String, String> all = wanted.get(wanted.size() - 1);
        r.set("count", store.find(list, all).size());
        return found(r, last);
    }

    private Object del(Req r, String list, String... keys) {
        int n = 0;
        for (Map<String, String> key : expand(r, keys)) {
            if (r.uid != null) {
                key.put("owner", r.uid);
            }
            n += store.removeWhere(list, key);
        }
        return removed(r, n);
    }

    private Object status(Req r, String list, String... keys) {
        List<Map<String, String>> wanted = expand(r, keys);
        Map<String, String> key = wanted.isEmpty() ? new HashMap<String, String>() : wanted.get(0);
        if (r.uid != null) {
            key.put("owner", r.uid);
        }
        boolean has = r.uid != null && !store.find(list, key).isEmpty();
        r.set("status", has ? 1 : 0);
        r.set("sc", "200");
        r.set("code", 200);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", has ? 1 : 0);
        return answer;
    }

    /**
     * The user's records (newest first), filtered by the filter parameters the request carries, paged by
     * page/p (from 1) and pagesize/pageSize; with a catalog, each record shows the catalog entry whose "id" is
     * the record's idField.
     */
    private Object list(Req r, String list, boolean mine, String idField, String catalog) {
        Map<String, String> filter = new HashMap<String, String>();
        for (String f : FILTER_PARAMS) {
            if (r.params.containsKey(f) && !r.param(f).isEmpty()) {
                filter.put(f, r.param(f));
            }
        }
        if (mine) {
            filter.put("owner", r.uid == null ? "" : r.uid);
        }
        List<JsonObject> all = new ArrayList<JsonObject>(store.find(list, filter));
        java.util.Collections.reverse(all);
        int page = number(r, 1, "page", "p");
        int size = number(r, all.size() == 0 ? 1 : all.size(), "pagesize", "pageSize");
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < all.size() && i < page * size; i++) {
            JsonObject item = all.get(i);
            JsonObject shown = catalog == null ? null : store.first(catalog, "id", Store.text(item.get(idField)));
            items.add((shown != null ? shown : item).deepCopy());
        }
        r.set("items", items);
        r.set("total", all.size());
        r.set("page", page);
        r.set("pagesize", size);
        r.set("sc", "200");
        r.set("code", 200);
        return items;
    }

    private static int number(Req r, int fallback, String... names) {
        for (String n : names) {
            try {
                if (r.params.containsKey(n)) {
                    return Math.max(1, Integer.parseInt(r.param(n).trim()));
                }
            } catch (NumberFormatException ignored) {
                // fall back
            }
        }
        return fallback;
    }

    /** Player decks come as "wids", other decks as "ids"; both are kept as "ids" (the decks catalog's id). */
    private static String deckIds(Req r) {
        if (r.params.containsKey("wids")) {
            r.params.put("ids", r.params.remove("wids"));
        }
        return "ids";
    }

    /** The key values of the request; a comma list ("ids=3,7") gives one key per value. */
    private static List<Map<String, String>> expand(Req r, String... keys) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        out.add(new LinkedHashMap<String, String>());
        for (String k : keys) {
            List<Map<String, String>> next = new ArrayList<Map<String, String>>();
            for (String v : r.param(k).split(",")) {
                if (v.trim().isEmpty() && r.param(k).contains(",")) {
                    continue;
                }
                for (Map<String, String> m : out) {
                    Map<String, String> copy = new LinkedHashMap<String, String>(m);
                    copy.put(k, v.trim());
                    next.add(copy);
                }
            }
            out = next;
        }
        return out;
    }

    /**
     * Comments of a topic (tid), oldest first, in pages of 20 from page 0; start is a page number or "latest".
     * Entries are URL-encoded "uid:time:content"; uv holds the writers' cards; topid is "page:tid".
     */
    /** A comment or reply by the signed-in user: {sc, data: the stored comment with its writer's card}. */
    private Object topicComment(Req r) {
        if (r.uid == null) {
            return object(map("sc", "403", "msg", "登录已过期，请重新登录"));
        }
        JsonObject me = store.first("users", "uid", r.uid);
        JsonObject c = object(map("id", store.nextId(), "topicId", r.param("topicid"), "topicName", r.param("topicname"),
                "cont", r.param("content"), "rootId", r.param("rootid"), "toId", r.param("toid"), "type", r.param("type")));
        c.addProperty("updtime", System.currentTimeMillis());
        c.addProperty("ding", 0);
        JsonObject user = object(map("uid", r.uid, "name", me == null ? "" : Store.text(me.get("btg"))));
        user.addProperty("icon", me == null || !me.has("icon") ? 0 : me.get("icon").getAsInt());
        c.add("user", user);
        store.add("topiccomments", c);
        JsonObject answer = object(map("sc", "200"));
        answer.add("data", c.deepCopy());
        return answer;
    }

    private Object comments(Req r) {
        String tid = r.param("tid");
        List<JsonObject> all = store.find("comments", map("tid", tid));
        int last = all.isEmpty() ? 0 : (all.size() - 1) / COMMENT_PAGE_SIZE;
        int page;
        try {
            page = "latest".equals(r.param("start")) ? last : Integer.parseInt(r.param("start"));
        } catch (NumberFormatException e) {
            page = last;
        }
        JsonArray entries = new JsonArray();
        JsonArray items = new JsonArray();
        Set<String> writers = new LinkedHashSet<String>();
        for (int i = page * COMMENT_PAGE_SIZE; i >= 0 && i < all.size() && i < (page + 1) * COMMENT_PAGE_SIZE; i++) {
            JsonObject c = all.get(i);
            String writer = c.has("owner") ? Store.text(c.get("owner")) : "";
            writers.add(writer);
            String text = writer + ":" + Store.text(c.get("time")) + ":" + (c.has("comment") ? Store.text(c.get("comment")) : "");
            try {
                entries.add(URLEncoder.encode(text, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            items.add(c.deepCopy());
        }
        JsonObject answer = new JsonObject();
        answer.add("uv", cards(new ArrayList<String>(writers)));
        answer.addProperty("topid", page + ":" + tid);
        answer.add("comments", entries);
        r.set("items", items);
        r.set("total", all.size());
        r.set("page", page);
        r.vars.put("uv", answer.get("uv"));
        r.vars.put("topid", answer.get("topid"));
        r.vars.put("comments", entries);
        return answer;
    }

    /** Upload tokens: num entries {objectname, token, expiretime}, remembered in "nostokens". */
    private Object nosTokens(Req r) {
        int num = number(r, 1, "num");
        JsonArray out = new JsonArray();
        for (int i = 0; i < num; i++) {
            JsonObject t = new JsonObject();
            t.addProperty("objectname", objectName(r));
            t.addProperty("token", UUID.randomUUID().toString());
            t.addProperty("expiretime", System.currentTimeMillis() + 3600000L);
            JsonObject kept = t.deepCopy();
            kept.addProperty("owner", r.uid);
            if (!r.param("gid").isEmpty()) {
                kept.addProperty("gid", r.param("gid"));
            }
            store.add("nostokens", kept);
            out.add(t);
        }
        r.set("items", out);
        return out;
    }

    /** Head icons are read back as icon/u&lt;uid&gt; and group icons as gicon/g&lt;gid&gt; (HeadImageLoader). */
    private String objectName(Req r) {
        String type = r.param("type");
        if ("icon".equals(type)) {
            return "icon/u" + r.uid;
        }
        if ("gicon".equals(type) && !r.param("gid").isEmpty()) {
            return "gicon/g" + r.param("gid");
        }
        return type + "/" + r.uid + "/" + store.nextId();
    }

    /**
     * PUT/POST stores the bytes under /nos/&lt;bucket&gt;/&lt;object&gt; (and a record in "uploads"); GET reads them,
     * or the object the NOS upload stand-in wrote into its folder (system property nos.dir).
     */
    private Object nosFile(Req r) {
        String key = r.path.substring("/nos/".length());
        if ("PUT".equals(r.method) || "POST".equals(r.method)) {
            store.putFile(key, r.body);
            int slash = key.indexOf('/');
            JsonObject rec = new JsonObject();
            rec.addProperty("bucket", slash < 0 ? key : key.substring(0, slash));
            rec.addProperty("object", slash < 0 ? "" : key.substring(slash + 1));
            rec.addProperty("size", r.body.length);
            rec.addProperty("time", System.currentTimeMillis());
            store.add("uploads", rec);
            return found(r, rec);
        }
        byte[] data = store.file(key);
        File uploaded = new File(System.getProperty("nos.dir", new File(System.getProperty("java.io.tmpdir"), "nos").getPath()), key);
        if (data == null && !key.contains("..") && uploaded.isFile()) {
            try {
                data = java.nio.file.Files.readAllBytes(uploaded.toPath());
            } catch (IOException e) {
                data = null;
            }
        }
        if (data == null) {
            r.status = 404;
            return "no such object: " + key;
        }
        return data;
    }

    /** The user's IM token (a new one when refreshing or none yet), handed to the IM stand-in. */
    private Object imToken(Req r, boolean refresh) {
        JsonObject rec = store.first("imtokens", "accid", String.valueOf(r.uid));
        if (rec == null || refresh) {
            store.removeWhere("imtokens", map("accid", String.valueOf(r.uid)));
            rec = object(map("accid", String.valueOf(r.uid), "token", UUID.randomUUID().toString().replace("-", "")));
            store.add("imtokens", rec);
            registerIm(r.uid, Store.text(rec.get("token")));
        }
        r.set("accid", rec.get("accid"));
        r.set("token", rec.get("token"));
        return found(r, rec);
    }

    /** A guest IM account for a device (records in "imguests"), handed to the IM stand-in. */
    private Object guestAccount(Req r) {
        JsonObject rec = object(map("im_accid", "guest" + store.nextId(),
                "im_token", UUID.randomUUID().toString().replace("-", ""),
                "dev_id", r.param("dev_id"), "dev_type", r.param("dev_type")));
        store.add("imguests", rec);
        registerIm(Store.text(rec.get("im_accid")), Store.text(rec.get("im_token")));
        r.set("accid", rec.get("im_accid"));
        r.set("token", rec.get("im_token"));
        return found(r, rec);
    }

    private Object releaseGuest(Req r) {
        int n = store.removeWhere("imguests", map("im_accid", r.param("im_accid"), "im_token", r.param("im_token")));
        return removed(r, n);
    }

    /** The IM stand-in accepts the account with this token from now on. */
    private static void registerIm(String accid, String token) {
        if (accid != null) {
            NimServer.registerAccount(accid, token);
        }
    }

    /** The IM stand-in drops P2P messages from the accounts the user blacklisted. */
    private Object syncBlacklist(Req r, Object answer) {
        if (r.uid != null) {
            NimServer.setBlackList(r.uid, field(store.find("blacklist", map("owner", r.uid)), "f"));
        }
        return answer;
    }

    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        }
        return m;
    }

    private static JsonObject object(Map<String, String> m) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : m.entrySet()) {
            o.addProperty(e.getKey(), e.getValue());
        }
        return o;
    }
}
