// Stand-in for the app's REST API server (NetworkConnection.API_ADDRESS), not the real one: a small
// JDK HttpServer that answers every endpoint NetworkConnection calls, plus the chat service's part
// (ChatService), the push service's (PushQueue) and refusing stand-ins for the two Google endpoints.
// State is in memory only.
//
// Start:  java -cp gson-2.8.9.jar:<classes> apistub.ApiServer <port> [data.json]   (README.md: "API stand-in")
package apistub;

import static apistub.Http.array;
import static apistub.Http.bool;
import static apistub.Http.fail;
import static apistub.Http.num;
import static apistub.Http.obj;
import static apistub.Http.object;
import static apistub.Http.str;

import apistub.Store.Photo;
import apistub.Store.Relationship;
import apistub.Store.Trip;
import apistub.Store.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiServer {
    private static final Pattern TOKEN = Pattern.compile("token=\"?([^\",\\s]+)\"?");
    private static final Pattern PHOTO_PART = Pattern.compile("photos_attributes\\[(\\d+)]\\[(file|position)]");

    private final Store store = new Store();
    private final ChatService chat = new ChatService(store);

    public static void main(String[] args) throws IOException {
        if (args.length < 1 || !args[0].matches("\\d+")) {
            System.err.println("usage: ApiServer <port> [data.json]");
            System.exit(2);
        }
        System.setProperty("java.awt.headless", "true");
        HttpServer server = start(Integer.parseInt(args[0]), args.length > 1 ? new File(args[1]) : null);
        System.out.println("API stand-in listening on http://localhost:" + server.getAddress().getPort());
    }

    /** Starts the stand-in on the loopback port (0 = any free port), loaded from the data file if given. */
    public static HttpServer start(int port, File dataFile) throws IOException {
        ApiServer api = new ApiServer();
        if (dataFile != null) api.load(dataFile);
        return api.serve(port);
    }

    /** Loads a data file into this stand-in, also while it runs: its users and offers are added, its switches set. */
    public void load(File dataFile) throws IOException {
        synchronized (store) {
            store.load(dataFile);
        }
    }

    /** Serves this stand-in on the loopback port (0 = any free port). */
    public HttpServer serve(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-stub");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    private void handle(HttpExchange ex) {
        Http h = null;
        try {
            h = new Http(ex);
            synchronized (store) {
                store.base = h.base();
                if (store.maintenance) throw fail(503, "Down for maintenance");
                route(h);
            }
        } catch (Http.Fail f) {
            reply(h, f.status, f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply(h, 500, "Internal error: " + e);
        } finally {
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + (h == null ? "?" : h.status));
            ex.close();
        }
    }

    private static void reply(Http h, int status, String message) {
        try {
            if (h != null) h.error(status, message);
        } catch (IOException ignored) {
            // the client has gone
        }
    }

    private void route(Http h) throws IOException {
        if (h.seg.length > 0 && h.seg[0].equals("chat")) {
            chat.handle(h);
            return;
        }
        // No token needed below, up to authenticate().
        if (h.is("GET", "photos", "*")) {
            photo(h);
        } else if (h.is("POST", "oauth2", "v4", "token")) {
            // No OAuth client is registered with this stand-in, so the purchase check stays as it is.
            h.send(401, obj("error", "invalid_client", "error_description", "The OAuth client was not found."));
        } else if (h.is("GET", "androidpublisher", "v3", "applications", "*", "purchases", "voidedpurchases")) {
            // No token is ever issued (see above), so none is valid.
            h.send(401, obj("error", obj("code", 401, "message", "Request had invalid authentication credentials.", "status", "UNAUTHENTICATED")));
        } else if (h.is("GET", "users", "authenticate")) {
            login(h);
        } else if (h.is("POST", "users")) {
            signUp(h);
        } else if (h.is("POST", "passwords")) {
            User u = known(str(h.json(), "email"));
            System.out.println("[mail] " + u.email + ": password reset link sent");
            h.ok(obj("email", u.email));
        } else if (h.is("POST", "confirmations")) {
            User u = known(str(h.json(), "email"));
            if (u.emailConfirmed) throw fail(422, "Email was already confirmed");
            sendConfirmation(u);
            h.ok(obj("email", u.email));
        } else if (h.is("GET", "confirmations")) {
            confirm(h);
        } else if (h.is("GET", "facebook", "authenticate")) {
            facebook(h);
        } else if (h.is("GET", "push", "*")) {
            // the push stand-in's phone side fetches its device's pushes (PushQueue)
            h.ok(store.pushes.take(h.seg[1]));
        } else {
            api(h, authenticate(h));
        }
    }

    /** The calls that need `Authorization: Token token="..."`. */
    private void api(Http h, User me) throws IOException {
        double[] here = position(h.header("Geo-Position"));
        if (here != null && !h.is("GET", "around")) {
            // The app sends its device position on most calls; around me finds users by it.
            me.seenLat = here[0];
            me.seenLng = here[1];
        }
        String[] s = h.seg;
        if (h.is("POST", "hello")) {
            h.ok(obj("user_id", me.id, "nonce", h.header("X-Layer-Nonce")));
        } else if (h.is("DELETE", "byebye")) {
            store.deleteUser(me);
            h.ok(obj("deleted", true));
        } else if (h.is("GET", "users", "*")) {
            h.ok(store.userFull(visibleUser(me, s[1]), me));
        } else if (h.is("PUT", "users", "*")) {
            if (visibleUser(me, s[1]) != me) throw fail(403, "You can only change your own profile");
            store.applyProfile(me, h.json());
            h.ok(store.userFull(me, me));
        } else if (h.is("PUT", "users", "*", "block")) {
            block(h, me, store.byRef(s[1]));
        } else if (h.is("PUT", "user")) {
            updatePhotos(h, me);
        } else if (h.is("GET", "travels")) {
            myTrips(h, me);
        } else if (h.is("POST", "travels")) {
            h.ok(store.tripJson(store.saveTrip(me, new Trip(), h.json())));
        } else if (h.is("PUT", "travels", "*")) {
            h.ok(store.tripJson(store.saveTrip(me, myTrip(me, s[1]), h.json())));
        } else if (h.is("DELETE", "travels", "*")) {
            store.trips.remove(myTrip(me, s[1]).id);
            h.ok(obj("deleted", Integer.parseInt(s[1])));
        } else if (h.is("GET", "travels", "*", "similar")) {
            JsonArray out = new JsonArray();
            for (Trip t : store.similar(me, myTrip(me, s[1]))) {
                JsonObject o = store.tripJson(t);
                o.add("user", store.userShort(store.users.get(t.userId), me));
                out.add(o);
            }
            h.ok(out);
        } else if (h.is("PUT", "travels", "*", "like") || h.is("PUT", "travels", "*", "dislike")) {
            swipe(h, me, s[1], s[2].equals("like"));
        } else if (h.is("GET", "travels", "*", "offers")) {
            Trip t = myTrip(me, s[1]);
            h.ok(me.feature("matching_no_ads") ? new JsonArray() : store.offersFor(t.country));
        } else if (h.is("GET", "activities", "offers")) {
            h.ok(me.feature("activities_no_ads") ? new JsonArray() : store.offersFor(null));
        } else if (h.is("GET", "activities")) {
            activities(h, me);
        } else if (h.is("GET", "around")) {
            if (here == null) throw fail(422, "Geo-Position must be \"lat;lng\"");
            h.ok(store.around(me, here[0], here[1]));
        } else if (h.is("GET", "relationships") || h.is("GET", "relationships", "requested")) {
            boolean requested = s.length == 2;
            JsonArray out = new JsonArray();
            for (Relationship r : store.relationships.values()) {
                User other = store.users.get(r.fromId == me.id ? r.toId : r.fromId);
                boolean mine = requested ? r.toId == me.id && r.status.equals("pending")
                        : (r.toId == me.id || r.fromId == me.id) && r.status.equals("accepted");
                if (mine && !store.blockedEither(me, other)) out.add(store.relationshipJson(r, me));
            }
            h.ok(out);
        } else if (h.is("POST", "relationships")) {
            request(h, me);
        } else if (h.is("PUT", "relationships", "*", "accept") || h.is("PUT", "relationships", "*", "reject")) {
            answer(h, me, s[1], s[2].equals("accept"));
        } else if (h.is("POST", "receipts")) {
            JsonObject data = object(h.json(), "data");
            if (str(data, "product_id") == null || str(data, "purchase_token") == null) {
                throw fail(422, "data.product_id and data.purchase_token are required");
            }
            // Kept only: the stand-in cannot check a payment with the store, so it grants nothing.
            store.receipts.add(obj("user_id", me.id, "package_name", str(data, "package_name"), "product_id",
                    str(data, "product_id"), "purchase_token", str(data, "purchase_token"), "received_at", Store.iso(System.currentTimeMillis())));
            h.ok(obj("status", "recorded", "verified", false));
        } else {
            throw fail(404, "No such endpoint: " + h.method + " /" + String.join("/", s));
        }
    }

    // ---- sign-up, login, confirmation ----

    private void login(Http h) throws IOException {
        User u = store.byEmail(h.header("X-User-Email"));
        String password = h.ex.getRequestHeaders().getFirst("X-User-Password");
        if (u == null || !u.password.equals(password)) throw fail(401, "Invalid email or password");
        refuseBlocked(u);
        h.ok(withToken(u, store.login(u)));
    }

    private void signUp(Http h) throws IOException {
        JsonObject b = h.json();
        List<String> errors = new ArrayList<>();
        for (String k : List.of("email", "name", "birthday", "location", "password", "password_confirmation")) {
            if (str(b, k) == null || str(b, k).trim().isEmpty()) {
                errors.add(Character.toUpperCase(k.charAt(0)) + k.substring(1).replace('_', ' ') + " can't be blank");
            }
        }
        String email = str(b, "email"), password = str(b, "password"), birthday = null;
        if (email != null && !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) errors.add("Email is invalid");
        if (store.byEmail(email) != null) errors.add("Email has already been taken");
        if (password != null && password.length() < 6) errors.add("Password is too short (minimum is 6 characters)");
        if (password != null && !password.equals(str(b, "password_confirmation"))) errors.add("Password confirmation doesn't match Password");
        try {
            if (str(b, "birthday") != null) birthday = Store.parseBirthday(str(b, "birthday"));
        } catch (Http.Fail f) {
            errors.add(f.getMessage());
        }
        if (!errors.isEmpty()) {
            h.send(422, obj("error", errors.get(0), "full_messages", errors));
            return;
        }
        User u = store.newUser(email, password, str(b, "name"));
        u.birthday = birthday;
        u.location = str(b, "location");
        u.emailConfirmed = store.autoConfirmEmail;
        if (!u.emailConfirmed) sendConfirmation(u);
        JsonObject o = withToken(u, store.login(u));
        h.send(201, o);
    }

    private void facebook(Http h) throws IOException {
        String id = h.header("X-Facebook-Userid"), token = h.header("X-Facebook-Token");
        User u = null;
        for (User x : store.users.values()) if (id != null && id.equals(x.facebookId)) u = x;
        if (u == null || token == null) throw fail(401, "No account is linked to this Facebook user");
        refuseBlocked(u);
        // The app goes on to send the Facebook token as its API token, so it becomes one.
        store.tokens.put(token, u.id);
        h.ok(withToken(u, store.login(u)));
    }

    private static void refuseBlocked(User u) {
        if ("blocked".equals(u.state)) throw fail(403, "This account is blocked");
    }

    private JsonObject withToken(User u, String token) {
        JsonObject o = store.userFull(u, u);
        o.addProperty("access_token", token);
        return o;
    }

    private User known(String email) {
        User u = store.byEmail(email);
        if (u == null) throw fail(404, "No account with this email");
        return u;
    }

    private static void sendConfirmation(User u) {
        u.confirmToken = Store.token();
        System.out.println("[mail] " + u.email + ": confirm with GET /confirmations?token=" + u.confirmToken);
    }

    private void confirm(Http h) throws IOException {
        String token = h.query.get("token");
        for (User u : store.users.values()) {
            if (token != null && token.equals(u.confirmToken)) {
                u.emailConfirmed = true;
                u.confirmToken = null;
                h.ok(obj("email", u.email, "email_confirmed", true));
                return;
            }
        }
        throw fail(404, "Confirmation token is invalid");
    }

    private User authenticate(Http h) {
        String auth = h.header("Authorization");
        Matcher m = TOKEN.matcher(auth == null ? "" : auth);
        User u = m.find() ? store.byToken(m.group(1)) : null;
        String email = h.header("X-User-Email");
        if (u == null || (email != null && !email.equalsIgnoreCase(u.email))) {
            throw fail(401, "You need to sign in or sign up before continuing.");
        }
        return u;
    }

    // ---- users and photos ----

    private User visibleUser(User me, String ref) {
        User u = store.byRef(ref);
        if (u == null || store.blockedEither(me, u)) throw fail(404, "User not found");
        return u;
    }

    private void block(Http h, User me, User u) throws IOException {
        if (u == null || (u.blocked.contains(me.id) && !me.blocked.contains(u.id))) throw fail(404, "User not found");
        if (u == me) throw fail(422, "You can't block yourself");
        if (me.blocked.contains(u.id)) throw fail(422, "User is already blocked");
        String reason = str(h.json(), "reason");
        me.blocked.add(u.id);
        System.out.println("[block] " + me.email + " blocked " + u.email + " (" + reason + ")");
        h.ok(obj("blocked", u.uuid, "reason", reason));
    }

    /** PUT /user: a multipart photo upload, or JSON photos_attributes that delete or reorder. */
    private void updatePhotos(Http h, User me) throws IOException {
        if (h.body.length > 1 && h.body[0] == '-' && h.body[1] == '-') {
            Map<String, Http.Part> files = new HashMap<>();
            Map<String, Integer> positions = new HashMap<>();
            int verification = 0;
            for (Http.Part p : h.parts()) {
                Matcher m = PHOTO_PART.matcher(p.name == null ? "" : p.name);
                if (m.matches() && m.group(2).equals("file")) files.put(m.group(1), p);
                if (m.matches() && m.group(2).equals("position")) positions.put(m.group(1), Integer.parseInt(p.text()));
                if (p.name != null && p.name.startsWith("photos_for_verification_attributes") && p.name.endsWith("[file]")) {
                    if (p.data.length == 0) throw fail(422, "The verification photo is empty");
                    verification++;
                }
            }
            if (files.isEmpty() && verification == 0) throw fail(422, "No photo in the request");
            for (Map.Entry<String, Http.Part> f : files.entrySet()) {
                if (f.getValue().data.length == 0) throw fail(422, "Photo " + f.getKey() + " is empty");
                int position = positions.getOrDefault(f.getKey(), Integer.parseInt(f.getKey()));
                me.photos.stream().filter(p -> p.position == position).findFirst().ifPresent(p -> store.removePhoto(me, p));
                store.addPhoto(me, position, f.getValue().type, f.getValue().data);
            }
            me.verificationPhotos += verification;
            if (verification > 0 && "verification_details_needed".equals(me.state)) me.state = "unverified";
        } else {
            for (JsonElement e : array(h.json(), "photos_attributes")) {
                JsonObject a = e.getAsJsonObject();
                if (!Http.has(a, "id")) continue; // a photo not uploaded yet: the upload places it
                Photo p = store.photos.get(num(a, "id", 0));
                if (p == null || !me.photos.contains(p)) throw fail(404, "Photo " + num(a, "id", 0) + " not found");
                if (bool(a, "_destroy", false)) store.removePhoto(me, p);
                else p.position = num(a, "position", p.position);
            }
        }
        h.ok(store.userFull(me, me));
    }

    private void photo(Http h) throws IOException {
        Photo p = h.seg[1].matches("\\d+") ? store.photos.get(Integer.parseInt(h.seg[1])) : null;
        if (p == null || p.data == null) throw fail(404, "Photo not found");
        h.send(200, p.type == null ? "image/jpeg" : p.type, p.data);
    }

    // ---- trips ----

    /** The app reads root[0].user.travels: every trip carries the user with all their trips. */
    private void myTrips(Http h, User me) throws IOException {
        JsonObject user = store.userShort(me, me);
        JsonArray travels = new JsonArray();
        for (Trip t : store.tripsOf(me)) travels.add(store.tripJson(t));
        user.add("travels", travels);
        JsonArray out = new JsonArray();
        for (JsonElement t : travels) {
            JsonObject o = t.getAsJsonObject().deepCopy();
            o.add("user", user);
            out.add(o);
        }
        h.ok(out);
    }

    private Trip myTrip(User me, String id) {
        Trip t = id != null && id.matches("\\d+") ? store.trips.get(Integer.parseInt(id)) : null;
        if (t == null || t.userId != me.id) throw fail(404, "Trip not found");
        return t;
    }

    private void swipe(Http h, User me, String otherId, boolean like) throws IOException {
        Trip other = otherId.matches("\\d+") ? store.trips.get(Integer.parseInt(otherId)) : null;
        if (other == null || store.blockedEither(me, store.users.get(other.userId))) throw fail(404, "Trip not found");
        if (other.userId == me.id) throw fail(422, "You can't swipe your own trip");
        if (h.header("X-Travel") == null) throw fail(422, "The X-Travel header names your trip");
        boolean match = store.vote(me, myTrip(me, h.header("X-Travel")), other, like);
        h.ok(obj("travel_id", other.id, "liked", like, "match", match));
    }

    private void activities(Http h, User me) throws IOException {
        JsonArray list = store.activities(me, h.header("Accept-Language"));
        String etag = "\"" + Store.hex(Http.GSON.toJson(list)).substring(0, 32) + "\"";
        h.ex.getResponseHeaders().set("ETag", etag);
        if (etag.equals(h.header("If-None-Match"))) h.send(304, null, new byte[0]);
        else h.ok(list);
    }

    /** "lat;lng" (or "lat,lng") to numbers, or null. */
    private static double[] position(String geo) {
        String[] p = geo == null ? new String[0] : geo.split("[;,]");
        try {
            double lat = Double.parseDouble(p[0].trim()), lng = Double.parseDouble(p[1].trim());
            return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[]{lat, lng} : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- relationships ----

    private void request(Http h, User me) throws IOException {
        JsonObject b = h.json();
        User to = store.byRef(String.valueOf(str(b, "uuid")));
        if (to == null || store.blockedEither(me, to)) throw fail(404, "User not found");
        if (to == me) throw fail(422, "You can't send yourself a request");
        String message = str(b, "message");
        if (message == null || message.trim().isEmpty()) throw fail(422, "Message can't be blank");
        Relationship old = store.between(me, to);
        if (old != null && old.status.equals("accepted")) throw fail(422, "You are already connected");
        if (old != null && old.status.equals("pending")) throw fail(422, "A request is already pending");
        Relationship r = store.newRelationship(me, to, message.trim());
        store.pushes.push(to, "system_event", "system:relationship:requested", "message", me.firstName() + " sent you a chat request");
        h.send(201, store.relationshipJson(r, me));
    }

    /** Accepting opens the chat channel, with the request's message as its first message. */
    private void answer(Http h, User me, String id, boolean accept) throws IOException {
        Relationship r = id.matches("\\d+") ? store.relationships.get(Integer.parseInt(id)) : null;
        if (r == null || r.toId != me.id) throw fail(404, "Request not found");
        if (!r.status.equals("pending")) throw fail(422, "The request was already answered");
        r.status = accept ? "accepted" : "rejected";
        if (accept) {
            User from = store.users.get(r.fromId);
            store.pushes.push(from, "system_event", "system:relationship:accepted", "message", me.firstName() + " accepted your chat request");
            Store.Channel c = store.openChannel(from, me);
            if (r.message != null && !r.message.isEmpty()) store.post(c, from, r.message, null);
        }
        h.ok(store.relationshipJson(r, me));
    }
}
