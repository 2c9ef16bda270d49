// Stand-in for the app's REST API server, not the real one: its in-memory state (users, tokens,
// trips, likes, relationships, activities, offers, blocks, receipts, chat channels), the loader of
// the data file, the rules (similar trips, matches, around me) and the JSON shapes the app reads.
package apistub;

import static apistub.Http.array;
import static apistub.Http.bool;
import static apistub.Http.dbl;
import static apistub.Http.fail;
import static apistub.Http.has;
import static apistub.Http.num;
import static apistub.Http.obj;
import static apistub.Http.object;
import static apistub.Http.str;
import static apistub.Http.strings;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/** All state of the stand-in. Not thread-safe: ApiServer calls it under one lock. */
final class Store {
    static final String[] FEATURES = {"around_me", "activities", "chat_requests", "unlimited_chats", "premium",
            "matching_add_current_user", "activities_no_ads", "matching_no_ads", "matching_revert_action",
            "settings_change_location", "settings_search_radius"};
    static final String[] PREFERENCES = {"lesbian", "aupair", "min_age", "max_age", "language_filter_enabled",
            "around_me", "around_me_location", "around_me_radius"};
    static final double DEFAULT_RADIUS = 50_000;
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter GMT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS").withZone(ZoneOffset.UTC);

    static final class User {
        int id;
        String uuid, email, password, name, gender, birthday, location, aboutMe, state, premiumStatus, facebookId;
        String streamToken, confirmToken;
        boolean emailConfirmed;
        double lat = Double.NaN, lng = Double.NaN, seenLat = Double.NaN, seenLng = Double.NaN;
        List<String> languages = new ArrayList<>();
        JsonObject features = new JsonObject();
        JsonObject preferences = new JsonObject();
        List<Photo> photos = new ArrayList<>();
        Set<String> friends = new HashSet<>();
        Set<Integer> blocked = new HashSet<>();
        Set<String> devices = new HashSet<>();
        int verificationPhotos;

        String firstName() {
            return name.trim().split("\\s+")[0];
        }

        boolean feature(String key) {
            return bool(features, key, false);
        }

        int age() {
            return birthday == null ? 0 : Period.between(LocalDate.parse(birthday), LocalDate.now(ZoneOffset.UTC)).getYears();
        }
    }

    static final class Photo {
        int id, position, width, height;
        String url, type;
        byte[] data;
    }

    static final class Trip {
        int id, userId, planned, entertainment;
        String country, start, end, details;
        JsonObject preferences;
        long created, updated;
        /** Other trips this trip's owner swiped, from this trip: trip id to true (like) or false. */
        Map<Integer, Boolean> votes = new HashMap<>();
    }

    static final class Relationship {
        int id, fromId, toId;
        String message, status;
        long created;
    }

    /** Something for the activity feed: a trip planned or a match made. */
    static final class Event {
        String id, verb;
        int actorId, otherId, tripId;
        long created;
    }

    static final class Channel {
        String id;
        int[] members;
        long created, updated;
        List<Message> messages = new ArrayList<>();
        /** Per member: how many of the messages they have read, and when they last marked it. */
        Map<Integer, Integer> readCount = new HashMap<>();
        Map<Integer, Long> readAt = new HashMap<>();
    }

    static final class Message {
        String id, text;
        int userId;
        JsonArray attachments;
        long created;
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<Integer, Trip> trips = new LinkedHashMap<>();
    final Map<Integer, Relationship> relationships = new LinkedHashMap<>();
    final List<Event> events = new ArrayList<>();
    final Map<String, Channel> channels = new LinkedHashMap<>();
    final Map<Integer, Photo> photos = new HashMap<>();
    final List<JsonObject> offers = new ArrayList<>();
    final List<JsonObject> receipts = new ArrayList<>();
    final PushQueue pushes = new PushQueue();
    boolean autoConfirmEmail, maintenance;
    /** Address photo URLs are built on; ApiServer sets it from each request's Host. */
    String base = "http://localhost";
    private int userSeq, tripSeq, photoSeq, relationshipSeq, messageSeq, adSeq;

    // ---- data file ----

    void load(File file) throws IOException {
        JsonObject root = JsonParser.parseString(Files.readString(file.toPath())).getAsJsonObject();
        autoConfirmEmail = bool(root, "auto_confirm_email", autoConfirmEmail);
        maintenance = bool(root, "maintenance", maintenance);
        long now = System.currentTimeMillis();
        for (JsonElement e : array(root, "users")) {
            JsonObject d = e.getAsJsonObject();
            User u = newUser(str(d, "email"), str(d, "password"), str(d, "name"));
            applyProfile(u, d);
            applyProfile(u, object(d, "preferences"));
            u.gender = str(d, "gender");
            u.state = has(d, "state") ? str(d, "state") : "verified";
            u.emailConfirmed = bool(d, "email_confirmed", true);
            u.facebookId = str(d, "facebook_id");
            u.lat = dbl(d, "lat", Double.NaN);
            u.lng = dbl(d, "lng", Double.NaN);
            u.friends.addAll(strings(d, "friends"));
            for (Map.Entry<String, JsonElement> f : object(d, "features").entrySet()) u.features.add(f.getKey(), f.getValue());
            u.premiumStatus = has(d, "premium_status") ? str(d, "premium_status") : u.feature("premium") ? "active" : null;
            if (!Double.isNaN(u.lat) && !has(object(d, "preferences"), "around_me_location")) {
                u.preferences.add("around_me_location", Http.el(List.of(u.lat, u.lng)));
            }
            for (JsonElement p : array(d, "pictures")) {
                if (p.isJsonObject()) {
                    addPhoto(u, -1, "image/png", placeholder(str(p.getAsJsonObject(), "color")));
                } else if (p.getAsString().matches("https?://.*")) {
                    addPhoto(u, -1, null, null).url = p.getAsString();
                } else {
                    File f = new File(file.getAbsoluteFile().getParentFile(), p.getAsString());
                    addPhoto(u, -1, f.getName().matches("(?i).*\\.png") ? "image/png" : "image/jpeg", Files.readAllBytes(f.toPath()));
                }
            }
            for (JsonElement t : array(d, "travels")) {
                Trip trip = saveTrip(u, new Trip(), t.getAsJsonObject());
                trip.created = trip.updated = now - 6 * 3_600_000L + 7 * 60_000L * trips.size();
                events.get(events.size() - 1).created = trip.created;
            }
        }
        for (JsonElement e : array(root, "offers")) addOffer(e.getAsJsonObject());
    }

    private static byte[] placeholder(String color) throws IOException {
        BufferedImage img = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.decode(color == null ? "#b0b8c8" : color));
        g.fillRect(0, 0, 400, 400);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private void addOffer(JsonObject ad) {
        int id = has(ad, "id") ? num(ad, "id", 0) : adSeq + 1;
        adSeq = Math.max(adSeq, id);
        offers.add(obj("id", id, "title", str(ad, "title"), "country", str(ad, "country"), "url", str(ad, "url"),
                "photo", array(object(ad, "photo"), "sources").size() > 0 ? ad.get("photo") : null, "highlights", array(ad, "highlights"),
                "provider", str(ad, "provider")));
    }

    // ---- users ----

    User newUser(String email, String password, String name) {
        if (email == null || password == null || name == null) throw fail(422, "A user needs email, password and name");
        User u = new User();
        u.id = ++userSeq;
        u.email = email.trim();
        u.password = password;
        u.name = name.trim();
        u.uuid = UUID.nameUUIDFromBytes(("solrivel:" + u.email.toLowerCase()).getBytes(StandardCharsets.UTF_8)).toString();
        u.streamToken = token();
        u.state = "unverified";
        for (String f : FEATURES) u.features.addProperty(f, f.equals("around_me") || f.equals("activities") || f.equals("chat_requests"));
        u.preferences = obj("lesbian", false, "aupair", false, "min_age", 18, "max_age", 99, "language_filter_enabled", false,
                "around_me", true, "around_me_location", List.of(0.0, 0.0), "around_me_radius", DEFAULT_RADIUS);
        users.put(u.id, u);
        return u;
    }

    /** Applies the fields of a profile or settings body (PUT /users/{id}, any of its three shapes). */
    void applyProfile(User u, JsonObject b) {
        if (has(b, "name")) {
            if (str(b, "name").trim().isEmpty()) throw fail(422, "Name can't be blank");
            u.name = str(b, "name").trim();
        }
        if (has(b, "birthday")) u.birthday = parseBirthday(str(b, "birthday"));
        if (has(b, "location")) u.location = str(b, "location");
        if (has(b, "about_me")) u.aboutMe = str(b, "about_me");
        if (has(b, "languages")) u.languages = strings(b, "languages");
        int min = num(b, "min_age", num(u.preferences, "min_age", 18));
        int max = num(b, "max_age", num(u.preferences, "max_age", 99));
        if (min > max) throw fail(422, "Min age must not be greater than max age");
        if (dbl(b, "around_me_radius", 0) < 0) throw fail(422, "Around me radius must not be negative");
        for (String k : PREFERENCES) if (has(b, k)) u.preferences.add(k, b.get(k));
        for (JsonElement p : array(b, "photos")) {
            JsonObject o = p.getAsJsonObject();
            Photo photo = photos.get(num(o, "id", 0));
            if (photo != null && u.photos.contains(photo)) photo.position = num(o, "position", photo.position);
        }
    }

    static String parseBirthday(String text) {
        try {
            String[] p = text.trim().split("-");
            return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])).toString();
        } catch (RuntimeException e) {
            throw fail(422, "Birthday is not a valid date (yyyy-MM-dd)");
        }
    }

    User byEmail(String email) {
        for (User u : users.values()) if (email != null && u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    /** A user by numeric id or by uuid. */
    User byRef(String ref) {
        for (User u : users.values()) if (u.uuid.equals(ref) || String.valueOf(u.id).equals(ref)) return u;
        return null;
    }

    String login(User u) {
        String t = token();
        tokens.put(t, u.id);
        return t;
    }

    User byToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    User byStreamToken(String token) {
        for (User u : users.values()) if (u.streamToken.equals(token)) return u;
        return null;
    }

    boolean blockedEither(User a, User b) {
        return a.blocked.contains(b.id) || b.blocked.contains(a.id);
    }

    void deleteUser(User u) {
        users.remove(u.id);
        tokens.values().removeIf(id -> id == u.id);
        trips.values().removeIf(t -> t.userId == u.id);
        relationships.values().removeIf(r -> r.fromId == u.id || r.toId == u.id);
        events.removeIf(e -> e.actorId == u.id || e.otherId == u.id);
        channels.values().removeIf(c -> c.members[0] == u.id || c.members[1] == u.id);
        for (Photo p : u.photos) photos.remove(p.id);
    }

    Photo addPhoto(User u, int position, String type, byte[] data) {
        Photo p = new Photo();
        p.id = ++photoSeq;
        p.type = type;
        p.data = data;
        p.position = position >= 0 ? position : u.photos.stream().mapToInt(x -> x.position + 1).max().orElse(0);
        try {
            BufferedImage img = data == null ? null : ImageIO.read(new ByteArrayInputStream(data));
            if (img != null) {
                p.width = img.getWidth();
                p.height = img.getHeight();
            }
        } catch (IOException | RuntimeException ignored) {
            // not an image the JDK reads: sizes stay 0
        }
        u.photos.add(p);
        photos.put(p.id, p);
        return p;
    }

    void removePhoto(User u, Photo p) {
        u.photos.remove(p);
        photos.remove(p.id);
    }

    // ---- trips ----

    /** Validates a TripModel.toJson body (or a data-file trip) into the trip and keeps it. */
    Trip saveTrip(User owner, Trip t, JsonObject b) {
        String country = str(b, "country");
        // The app's codes are lower case: ISO ones plus cbb, ic, ja, uk and world (StorageManager).
        if (country == null || !country.matches("[A-Za-z]{2,5}")) throw fail(422, "Country must be a country code");
        String start = tripDate(b, "start_date"), end = tripDate(b, "end_date");
        if (end.compareTo(start) < 0) throw fail(422, "End date must not be before start date");
        boolean isNew = t.id == 0;
        if (isNew) {
            t.id = ++tripSeq;
            t.userId = owner.id;
            t.created = System.currentTimeMillis();
        }
        t.country = country.toLowerCase(Locale.ROOT);
        t.start = start;
        t.end = end;
        t.planned = num(b, "planned", num(object(b, "traits"), "planned", 0));
        t.entertainment = num(b, "entertainment", num(object(b, "traits"), "entertainment", 0));
        t.preferences = has(b, "preferences") ? object(b, "preferences") : object(object(b, "traits"), "preferences");
        t.details = has(b, "details") ? str(b, "details") : "";
        t.updated = System.currentTimeMillis();
        if (isNew) {
            trips.put(t.id, t);
            addEvent("travel.created", owner.id, 0, t.id);
            for (Trip mine : trips.values()) {
                User u = users.get(mine.userId);
                if (u != null && similar(u, mine).contains(t)) {
                    pushes.push(u, "system_event", "system:travel:similar:" + mine.id, "message", owner.firstName() + " travels at the same time as you");
                }
            }
        }
        return t;
    }

    private static String tripDate(JsonObject b, String key) {
        try {
            return LocalDate.parse(str(b, key)).toString();
        } catch (RuntimeException e) {
            throw fail(422, key + " must be a date (yyyy-MM-dd)");
        }
    }

    List<Trip> tripsOf(User u) {
        List<Trip> out = new ArrayList<>();
        for (Trip t : trips.values()) if (t.userId == u.id) out.add(t);
        out.sort(Comparator.comparing((Trip t) -> t.start).thenComparingInt(t -> t.id));
        return out;
    }

    /** Other users' trips to the same country with overlapping dates that this trip has not swiped yet. */
    List<Trip> similar(User me, Trip mine) {
        int minAge = num(me.preferences, "min_age", 18), maxAge = num(me.preferences, "max_age", 99);
        boolean languageFilter = bool(me.preferences, "language_filter_enabled", false) && !me.languages.isEmpty();
        List<Trip> out = new ArrayList<>();
        for (Trip t : trips.values()) {
            User other = users.get(t.userId);
            if (other == null || other == me || !t.country.equals(mine.country) || mine.votes.containsKey(t.id)) continue;
            if (t.start.compareTo(mine.end) > 0 || mine.start.compareTo(t.end) > 0 || blockedEither(me, other)) continue;
            if (other.birthday != null && (other.age() < minAge || other.age() > maxAge)) continue;
            if (languageFilter && other.languages.stream().noneMatch(me.languages::contains)) continue;
            out.add(t);
        }
        out.sort(Comparator.comparing((Trip t) -> t.start).thenComparingInt(t -> t.id));
        return out;
    }

    /** Records a swipe from my trip on another trip; a like both ways makes a match. True on a match. */
    boolean vote(User me, Trip mine, Trip other, boolean like) {
        mine.votes.put(other.id, like);
        if (!like || !Boolean.TRUE.equals(other.votes.get(mine.id))) return false;
        User them = users.get(other.userId);
        Relationship r = between(me, them);
        if (r == null) r = newRelationship(them, me, null);
        r.status = "accepted";
        String channel = openChannel(me, them).id;
        pushes.push(me, "system_event", "system:match", "channel_id", channel, "message", "You and " + them.firstName() + " are a match");
        pushes.push(them, "system_event", "system:match", "channel_id", channel, "message", "You and " + me.firstName() + " are a match");
        addEvent("travel.matched", me.id, them.id, mine.id);
        return true;
    }

    private void addEvent(String verb, int actorId, int otherId, int tripId) {
        Event e = new Event();
        e.id = verb + "-" + tripId + "-" + (events.size() + 1);
        e.verb = verb;
        e.actorId = actorId;
        e.otherId = otherId;
        e.tripId = tripId;
        e.created = System.currentTimeMillis();
        events.add(e);
    }

    // ---- relationships and chat channels ----

    Relationship between(User a, User b) {
        for (Relationship r : relationships.values()) {
            if ((r.fromId == a.id && r.toId == b.id) || (r.fromId == b.id && r.toId == a.id)) return r;
        }
        return null;
    }

    Relationship newRelationship(User from, User to, String message) {
        Relationship old = between(from, to);
        if (old != null) relationships.remove(old.id);
        Relationship r = new Relationship();
        r.id = ++relationshipSeq;
        r.fromId = from.id;
        r.toId = to.id;
        r.message = message;
        r.status = "pending";
        r.created = System.currentTimeMillis();
        relationships.put(r.id, r);
        return r;
    }

    Channel openChannel(User a, User b) {
        String id = Math.min(a.id, b.id) + "-" + Math.max(a.id, b.id);
        Channel c = channels.get(id);
        if (c == null) {
            c = new Channel();
            c.id = id;
            c.members = new int[]{Math.min(a.id, b.id), Math.max(a.id, b.id)};
            c.created = c.updated = System.currentTimeMillis();
            channels.put(id, c);
        }
        return c;
    }

    Message post(Channel c, User from, String text, JsonArray attachments) {
        Message m = new Message();
        m.id = c.id + "-" + (++messageSeq);
        m.userId = from.id;
        m.text = text == null ? "" : text;
        m.attachments = attachments == null ? new JsonArray() : attachments;
        m.created = c.updated = System.currentTimeMillis();
        c.messages.add(m);
        markRead(c, from);
        return m;
    }

    void markRead(Channel c, User u) {
        c.readCount.put(u.id, c.messages.size());
        c.readAt.put(u.id, System.currentTimeMillis());
    }

    int unread(Channel c, User u) {
        List<Message> unseen = c.messages.subList(c.readCount.getOrDefault(u.id, 0), c.messages.size());
        return (int) unseen.stream().filter(m -> m.userId != u.id).count();
    }

    // ---- around me ----

    /** Users whose last known position (else their home) lies within my radius of the given point. */
    JsonArray around(User me, double lat, double lng) {
        double radius = dbl(me.preferences, "around_me_radius", 0);
        if (radius <= 0) radius = DEFAULT_RADIUS;
        List<Object[]> found = new ArrayList<>();
        for (User u : users.values()) {
            if (u == me || blockedEither(me, u) || !bool(u.preferences, "around_me", true)) continue;
            boolean seen = !Double.isNaN(u.seenLat);
            double d = distance(lat, lng, seen ? u.seenLat : u.lat, seen ? u.seenLng : u.lng);
            if (d <= radius) found.add(new Object[]{d, u});
        }
        found.sort(Comparator.comparingDouble(o -> (Double) o[0]));
        JsonArray out = new JsonArray();
        for (Object[] f : found) {
            User u = (User) f[1];
            out.add(obj("id", u.id, "uuid", u.uuid, "name", u.name, "age", u.age(), "picture", picture(u),
                    "local", distance(lat, lng, u.lat, u.lng) <= radius));
        }
        return out;
    }

    /** Metres between two points; NaN coordinates give infinity. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        if (Double.isNaN(lat2) || Double.isNaN(lng2)) return Double.POSITIVE_INFINITY;
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6_371_000 * Math.asin(Math.sqrt(h));
    }

    // ---- activities ----

    /** The feed for me, newest first, in en, de or es. */
    JsonArray activities(User me, String lang) {
        String language = lang != null && lang.matches("(de|es).*") ? lang.substring(0, 2) : "en";
        JsonArray out = new JsonArray();
        for (int i = events.size() - 1; i >= 0 && out.size() < 50; i--) {
            Event e = events.get(i);
            Trip t = trips.get(e.tripId);
            User actor = users.get(e.actorId), other = users.get(e.otherId);
            if (t == null || actor == null || blockedEither(me, actor)) continue;
            if (e.verb.equals("travel.matched") && (other == null || (me != actor && me != other))) continue;
            String country = countryName(t.country, language);
            String sentence = e.verb.equals("travel.created")
                    ? String.format(pick(language, "%s plans a trip to %s", "%s plant eine Reise nach %s", "%s planea un viaje a %s"), actor.firstName(), country)
                    : String.format(pick(language, "%s and %s are travelling together to %s", "%s und %s reisen zusammen nach %s",
                    "%s y %s viajan juntas a %s"), actor.firstName(), other.firstName(), country);
            out.add(obj("id", e.id, "actor_id", actor.id, "actor_uuid", actor.uuid, "actor_picture", picture(actor),
                    "actor_premium", actor.feature("premium"), "sentence", sentence, "verb", e.verb, "object_id", t.id,
                    "object_type", "Travel", "created_at", GMT.format(Instant.ofEpochMilli(e.created)),
                    "object_attributes", obj("country_code", t.country, "country_name", country, "start_date", t.start, "end_date", t.end)));
        }
        return out;
    }

    /** The country's name in the language; the app's codes that are not ISO 3166 are named here. */
    static String countryName(String code, String language) {
        if (code.equals("cbb")) return pick(language, "the Caribbean", "die Karibik", "el Caribe");
        if (code.equals("world")) return pick(language, "the world", "die Welt", "el mundo");
        String iso = code.equals("ja") ? "JM" : code.equals("uk") ? "GB" : code;
        return new Locale("", iso).getDisplayCountry(new Locale(language));
    }

    private static String pick(String language, String en, String de, String es) {
        return language.equals("de") ? de : language.equals("es") ? es : en;
    }

    /** Offers for one country, or all of them when country is null. */
    JsonArray offersFor(String country) {
        JsonArray out = new JsonArray();
        for (JsonObject ad : offers) if (country == null || country.equalsIgnoreCase(str(ad, "country"))) out.add(ad);
        return out;
    }

    // ---- JSON the app reads ----

    String url(Photo p) {
        return p.url != null ? p.url : base + "/photos/" + p.id;
    }

    List<Photo> photosOf(User u) {
        List<Photo> out = new ArrayList<>(u.photos);
        out.sort(Comparator.comparingInt((Photo p) -> p.position).thenComparingInt(p -> p.id));
        return out;
    }

    String picture(User u) {
        List<Photo> list = photosOf(u);
        return list.isEmpty() ? null : url(list.get(0));
    }

    /** The short user of similar trips, relationships and chat members. */
    JsonObject userShort(User u, User viewer) {
        return obj("id", u.id, "uuid", u.uuid, "name", u.name, "first_name", u.firstName(), "gender", u.gender,
                "age", u.age(), "location", u.location, "picture", picture(u),
                "mutual_interests_count", mutualInterests(u, viewer).size(), "mutual_friends_count", mutualFriends(u, viewer).size());
    }

    /** The whole user (RestUser); email, features and the chat token only for the user themself. */
    JsonObject userFull(User u, User viewer) {
        JsonObject o = userShort(u, viewer);
        JsonArray pictures = new JsonArray(), travels = new JsonArray();
        for (Photo p : photosOf(u)) {
            pictures.add(obj("id", p.id, "position", p.position,
                    "sources", List.of(obj("source", url(p), "width", p.width, "height", p.height))));
        }
        for (Trip t : tripsOf(u)) travels.add(tripJson(t));
        JsonObject prefs = u.preferences.deepCopy();
        prefs.add("languages", Http.el(u.languages));
        List<JsonObject> friends = new ArrayList<>();
        for (User f : mutualFriends(u, viewer)) friends.add(obj("first_name", f.firstName(), "picture", picture(f)));
        o.addProperty("birthday", u.birthday);
        o.addProperty("about_me", u.aboutMe);
        o.add("pictures", pictures);
        o.add("languages", Http.el(u.languages));
        o.add("preferences", prefs);
        o.addProperty("aupair", bool(u.preferences, "aupair", false));
        o.addProperty("lesbian", bool(u.preferences, "lesbian", false));
        o.addProperty("state", u.state);
        o.addProperty("email_confirmed", u.emailConfirmed);
        o.addProperty("premium_status", u.premiumStatus);
        o.add("travels", travels);
        o.add("mutual_friends", Http.el(friends));
        o.add("mutual_interests", Http.el(mutualInterests(u, viewer)));
        if (u == viewer) {
            o.addProperty("email", u.email);
            o.add("features", u.features.deepCopy());
            o.addProperty("stream_token", u.streamToken);
            o.addProperty("intercom_digest_for_android", hex("intercom:" + u.uuid));
        }
        return o;
    }

    JsonObject tripJson(Trip t) {
        return obj("id", t.id, "user_id", t.userId, "country", t.country, "start_date", t.start, "end_date", t.end,
                "details", t.details, "created_at", iso(t.created), "updated_at", iso(t.updated),
                "traits", obj("planned", t.planned, "entertainment", t.entertainment, "preferences", t.preferences, "details", t.details));
    }

    JsonObject relationshipJson(Relationship r, User viewer) {
        User other = users.get(r.fromId == viewer.id ? r.toId : r.fromId);
        return obj("id", r.id, "message", r.message, "status", r.status, "created_at", iso(r.created),
                "user", userFull(other, viewer));
    }

    /** Trip preferences (beach, culture, ...) that both users chose on some trip. */
    List<String> mutualInterests(User a, User b) {
        if (b == null || a == b) return new ArrayList<>();
        Set<String> mine = interests(a);
        mine.retainAll(interests(b));
        return new ArrayList<>(mine);
    }

    private Set<String> interests(User u) {
        Set<String> out = new LinkedHashSet<>();
        for (Trip t : tripsOf(u)) {
            for (Map.Entry<String, JsonElement> e : t.preferences.entrySet()) if (bool(t.preferences, e.getKey(), false)) out.add(e.getKey());
        }
        return out;
    }

    /** Users listed (by email) among the friends of both. */
    List<User> mutualFriends(User a, User b) {
        List<User> out = new ArrayList<>();
        if (b == null || a == b) return out;
        for (User f : users.values()) {
            if (a.friends.contains(f.email) && b.friends.contains(f.email)) out.add(f);
        }
        return out;
    }

    static String iso(long ms) {
        return ISO.format(Instant.ofEpochMilli(ms));
    }

    static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String hex(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
