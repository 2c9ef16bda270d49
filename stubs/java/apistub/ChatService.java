// Stand-in for the hosted chat service's REST part, not the real chat service: what the chat SDK
// stand-in (com.qualerex.sdk.chat in stubs/) talks to. Part of the API stand-in server, same port.
//
// Channels are opened by the API part only: when a chat request is accepted (the request's text
// becomes the first message) or when two trips like each other. A channel joins two users; its
// type is "messaging" and its id "smallerId-largerId" (numeric API user ids), cid "messaging:1-3".
//
// Protocol (JSON bodies; times are "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" in UTC; user ids are strings):
//   Every call sends the header   Stream-Auth: <stream_token>
//   where stream_token is the field of that name in the user JSON the API gives the user
//   themself (login, sign-up, Facebook login, GET /users/{own id}). Missing or unknown -> 401.
//   Errors always have the body {"error": "...", "full_messages": ["..."]}.
//
//   GET  /chat/me                                   -> 200 {"user": USER}
//   POST /chat/devices  {"id": "<push token>"}      -> 200 {"devices": ["<push token>", ...]}
//   GET  /chat/channels[?type=messaging]            -> 200 {"channels": [CHANNEL, ...]}, latest activity first
//   GET  /chat/channels/{type}/{id}[?limit=n]       -> 200 {"channel": CHANNEL, "messages": [MESSAGE, ...]}
//                                                      (oldest first; the last n when limit is given)
//   POST /chat/channels/{type}/{id}/messages  {"text": "...", "attachments": [{...}]}
//                                                   -> 201 {"message": MESSAGE}; 422 if both are empty.
//                                                      Sending marks the channel read for the sender.
//   POST /chat/channels/{type}/{id}/read            -> 200 {"channel": CHANNEL}, unread_count now 0
//   POST /chat/channels/{type}/{id}/image  body: the image's bytes, with its Content-Type
//                                                   -> 201 {"file": "<url>"}, the URL it is served at; 422 if empty
//   GET  /chat/files/{name}                         -> 200 the file as uploaded; needs no Stream-Auth (image
//                                                      loaders send none), 404 if unknown
//   A channel that does not exist, or of which the caller is not a member, is 404.
//
//   USER    = {"id": "3", "name": "Anna Berg", "image": url or null}
//   CHANNEL = {"cid", "id", "type", "created_at", "updated_at", "last_message_at" (null if none),
//              "member_count": 2, "members": [{"user_id", "user": USER, "created_at"}],
//              "read": [{"user_id", "last_read" (null if never), "unread_messages"}],
//              "last_message": MESSAGE or null, "unread_count": unread messages of the caller}
//   MESSAGE = {"id", "cid", "type": "regular", "text", "user_id", "user": USER,
//              "attachments": [as sent, e.g. {"type": "image", "image_url": "..."}], "created_at", "updated_at"}
package apistub;

import static apistub.Http.fail;
import static apistub.Http.obj;
import static apistub.Http.str;

import apistub.Store.Channel;
import apistub.Store.Message;
import apistub.Store.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ChatService {
    private final Store store;
    private final Map<String, Http.Part> files = new HashMap<>();

    ChatService(Store store) {
        this.store = store;
    }

    void handle(Http h) throws IOException {
        if (h.is("GET", "chat", "files", "*")) {
            Http.Part file = files.get(h.seg[2]);
            if (file == null) throw fail(404, "File " + h.seg[2] + " not found");
            h.send(200, file.type, file.data);
            return;
        }
        User me = store.byStreamToken(h.header("Stream-Auth"));
        if (me == null) throw fail(401, "Missing or unknown Stream-Auth token");
        if (h.is("GET", "chat", "me")) {
            h.ok(obj("user", user(me)));
        } else if (h.is("POST", "chat", "devices")) {
            String id = str(h.json(), "id");
            if (id == null || id.isEmpty()) throw fail(422, "id (the push token) is required");
            me.devices.add(id);
            h.ok(obj("devices", new ArrayList<>(me.devices)));
        } else if (h.is("GET", "chat", "channels")) {
            String type = h.query.get("type");
            List<Channel> mine = new ArrayList<>();
            for (Channel c : store.channels.values()) if (isMember(c, me) && (type == null || type.equals("messaging"))) mine.add(c);
            mine.sort(Comparator.comparingLong((Channel c) -> -c.updated));
            JsonArray out = new JsonArray();
            for (Channel c : mine) out.add(channel(c, me));
            h.ok(obj("channels", out));
        } else if (h.is("GET", "chat", "channels", "*", "*")) {
            Channel c = find(me, h.seg[2], h.seg[3]);
            String l = h.query.get("limit");
            int limit = l != null && l.matches("\\d+") ? Integer.parseInt(l) : c.messages.size();
            JsonArray messages = new JsonArray();
            for (Message m : c.messages.subList(Math.max(0, c.messages.size() - limit), c.messages.size())) messages.add(message(c, m));
            h.ok(obj("channel", channel(c, me), "messages", messages));
        } else if (h.is("POST", "chat", "channels", "*", "*", "messages")) {
            Channel c = find(me, h.seg[2], h.seg[3]);
            JsonObject b = h.json();
            String text = str(b, "text");
            JsonArray attachments = Http.array(b, "attachments");
            if ((text == null || text.trim().isEmpty()) && attachments.size() == 0) throw fail(422, "A message needs text or attachments");
            Message m = store.post(c, me, text, attachments);
            store.pushes.push(store.users.get(c.members[0] == me.id ? c.members[1] : c.members[0]), "channel_id", c.id, "message", me.firstName() + ": " + (m.text == null ? "Photo" : m.text));
            h.send(201, obj("message", message(c, m)));
        } else if (h.is("POST", "chat", "channels", "*", "*", "image")) {
            find(me, h.seg[2], h.seg[3]);
            if (h.body.length == 0) throw fail(422, "The image is empty");
            Http.Part file = new Http.Part();
            file.type = h.header("Content-Type");
            file.data = h.body;
            String name = String.valueOf(files.size() + 1);
            files.put(name, file);
            h.send(201, obj("file", h.base() + "/chat/files/" + name));
        } else if (h.is("POST", "chat", "channels", "*", "*", "read")) {
            Channel c = find(me, h.seg[2], h.seg[3]);
            store.markRead(c, me);
            h.ok(obj("channel", channel(c, me)));
        } else {
            throw fail(404, "No such chat endpoint: " + h.method + " /" + String.join("/", h.seg));
        }
    }

    private Channel find(User me, String type, String id) {
        Channel c = type.equals("messaging") ? store.channels.get(id) : null;
        if (c == null || !isMember(c, me)) throw fail(404, "Channel " + type + ":" + id + " not found");
        return c;
    }

    private static boolean isMember(Channel c, User u) {
        return c.members[0] == u.id || c.members[1] == u.id;
    }

    private JsonObject user(User u) {
        return obj("id", String.valueOf(u.id), "name", u.name, "image", store.picture(u));
    }

    private JsonObject channel(Channel c, User me) {
        JsonArray members = new JsonArray(), read = new JsonArray();
        for (int id : c.members) {
            User u = store.users.get(id);
            members.add(obj("user_id", String.valueOf(id), "user", u == null ? null : user(u), "created_at", Store.iso(c.created)));
            Long at = c.readAt.get(id);
            read.add(obj("user_id", String.valueOf(id), "last_read", at == null ? null : Store.iso(at),
                    "unread_messages", u == null ? 0 : store.unread(c, u)));
        }
        Message last = c.messages.isEmpty() ? null : c.messages.get(c.messages.size() - 1);
        return obj("cid", "messaging:" + c.id, "id", c.id, "type", "messaging", "created_at", Store.iso(c.created),
                "updated_at", Store.iso(c.updated), "last_message_at", last == null ? null : Store.iso(last.created),
                "member_count", c.members.length, "members", members, "read", read,
                "last_message", last == null ? null : message(c, last), "unread_count", store.unread(c, me));
    }

    private JsonObject message(Channel c, Message m) {
        User u = store.users.get(m.userId);
        return obj("id", m.id, "cid", "messaging:" + c.id, "type", "regular", "text", m.text,
                "user_id", String.valueOf(m.userId), "user", u == null ? null : user(u), "attachments", m.attachments,
                "created_at", Store.iso(m.created), "updated_at", Store.iso(m.created));
    }
}
