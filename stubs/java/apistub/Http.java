// Stand-in for the app's REST API server, not the real one: the request wrapper, JSON helpers and
// multipart parser shared by ApiServer and ChatService. Plain JDK HttpServer plus Gson.
package apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One request: method, path segments, query, headers and the body, with ways to answer it. */
final class Http {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    final HttpExchange ex;
    final String method;
    final String[] seg;
    final Map<String, String> query = new HashMap<>();
    final byte[] body;
    int status;

    Http(HttpExchange ex) throws IOException {
        this.ex = ex;
        method = ex.getRequestMethod().toUpperCase();
        String path = ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", "");
        seg = path.isEmpty() ? new String[0] : path.split("/+");
        for (int i = 0; i < seg.length; i++) seg[i] = decode(seg[i]);
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
    }

    /** True when the method and the path match; "*" in the pattern matches any one segment. */
    boolean is(String m, String... pattern) {
        if (!method.equals(m) || pattern.length != seg.length) return false;
        for (int i = 0; i < pattern.length; i++) {
            if (!pattern[i].equals("*") && !pattern[i].equals(seg[i])) return false;
        }
        return true;
    }

    String header(String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null || v.trim().isEmpty() ? null : v.trim();
    }

    /** The address the client used to reach this server, for the URLs of served photos. */
    String base() {
        String host = header("Host");
        return "http://" + (host != null ? host : "localhost:" + ex.getLocalAddress().getPort());
    }

    /** The body as a JSON object; an empty body is an empty object. */
    JsonObject json() {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // reported below
        }
        throw fail(400, "The body must be a JSON object");
    }

    void send(int code, JsonElement json) throws IOException {
        send(code, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    void send(int code, String type, byte[] data) throws IOException {
        status = code;
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        if (code == 304) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    void ok(JsonElement json) throws IOException {
        send(200, json);
    }

    /** Every error goes out with a JSON body, because the app reads the error stream. */
    void error(int code, String message) throws IOException {
        send(code, obj("error", message, "full_messages", List.of(message)));
    }

    /** An answer that ends the request early; ApiServer turns it into an error reply. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static Fail fail(int status, String message) {
        return new Fail(status, message);
    }

    // ---- JSON helpers ----

    /** A JSON object from key, value pairs; values go through {@link #el}. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object o : (Collection<?>) v) a.add(el(o));
            return a;
        }
        throw new IllegalArgumentException("not JSON: " + v.getClass());
    }

    static boolean has(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull();
    }

    static String str(JsonObject o, String key) {
        if (!has(o, key)) return null;
        JsonElement e = o.get(key);
        if (!e.isJsonPrimitive()) throw fail(422, key + " must be a string");
        return e.getAsString();
    }

    static int num(JsonObject o, String key, int def) {
        if (!has(o, key)) return def;
        try {
            return o.get(key).getAsInt();
        } catch (RuntimeException e) {
            throw fail(422, key + " must be a number");
        }
    }

    static double dbl(JsonObject o, String key, double def) {
        if (!has(o, key)) return def;
        try {
            return o.get(key).getAsDouble();
        } catch (RuntimeException e) {
            throw fail(422, key + " must be a number");
        }
    }

    static boolean bool(JsonObject o, String key, boolean def) {
        if (!has(o, key)) return def;
        try {
            return o.get(key).getAsBoolean();
        } catch (RuntimeException e) {
            throw fail(422, key + " must be true or false");
        }
    }

    static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        if (has(o, key) && o.get(key).isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray(key)) if (!e.isJsonNull()) out.add(e.getAsString());
        }
        return out;
    }

    static JsonObject object(JsonObject o, String key) {
        return has(o, key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
    }

    static JsonArray array(JsonObject o, String key) {
        return has(o, key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    // ---- multipart/form-data ----

    static final class Part {
        String name;
        String filename;
        String type;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8).trim();
        }
    }

    /**
     * Splits a multipart body. The boundary is taken from the body's first line, so a Content-Type
     * header naming a different boundary (as the app's Retrofit upload sends) does no harm.
     */
    List<Part> parts() {
        int eol = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
        if (eol < 3 || body[0] != '-' || body[1] != '-') throw fail(400, "Expected a multipart/form-data body");
        byte[] delim = ("\r\n" + new String(body, 0, eol, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int pos = eol + 2;
        while (pos < body.length) {
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            int end = indexOf(body, delim, headEnd < 0 ? pos : headEnd);
            if (headEnd < 0 || end < 0) break;
            Part p = new Part();
            for (String line : new String(body, pos, headEnd - pos, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-type:")) p.type = line.substring(13).trim();
                if (lower.startsWith("content-disposition:")) {
                    p.name = param(line, "name");
                    p.filename = param(line, "filename");
                }
            }
            p.data = Arrays.copyOfRange(body, headEnd + 4, end);
            parts.add(p);
            pos = end + delim.length;
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') break;
            pos += 2;
        }
        return parts;
    }

    private static String param(String header, String name) {
        int i = header.indexOf(" " + name + "=\"");
        if (i < 0) i = header.indexOf(";" + name + "=\"");
        if (i < 0) return null;
        int start = i + name.length() + 3;
        int end = header.indexOf('"', start);
        return end < 0 ? null : header.substring(start, end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
