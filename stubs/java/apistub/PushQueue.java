// Stand-in for the push service's server (Firebase Cloud Messaging), not the real one: the pushes that
// the API stand-in's own events cause, queued per device token that a user registered with the chat
// service (POST /chat/devices), until the phone side of the stand-in (stubs/java/pushstub) fetches
// them with GET /push/{token}, which answers the queued pushes' data, oldest first, and empties the queue.
//
// The events (Store, ApiServer, ChatService) and their data:
//   a like both ways     {"system_event": "system:match", "channel_id": "smallerId-largerId"} to both users
//   a chat request       {"system_event": "system:relationship:requested"} to its receiver
//   a request accepted   {"system_event": "system:relationship:accepted"} to its sender
//   a chat message       {"channel_id": "smallerId-largerId"} to the channel's other member
//   a new similar trip   {"system_event": "system:travel:similar:<trip id>"} to the owner of each trip it is similar to
// each with "message", the text of the notification.
package apistub;

import static apistub.Http.obj;

import apistub.Store.User;

import com.google.gson.JsonArray;

import java.util.HashMap;
import java.util.Map;

final class PushQueue {
    private final Map<String, JsonArray> queued = new HashMap<>();

    /** Queues the push, given as key-value pairs, for each device of the user. */
    void push(User to, Object... data) {
        for (String device : to.devices) {
            queued.computeIfAbsent(device, d -> new JsonArray()).add(obj(data));
        }
    }

    JsonArray take(String device) {
        JsonArray pushes = queued.remove(device);
        return pushes == null ? new JsonArray() : pushes;
    }
}
