// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): the client, which talks to the
// chat part of the API stand-in server with the user's chat token. Without a fixed address it
// reads the setting "qualerex.chat.address" at each call (see StreamChat). Calls run on a worker thread
// and their callbacks arrive on the main thread. The channels it loads are kept in the user's Room
// database (storage.ChatDatabase), where channel(cid) finds them.
package com.qualerex.sdk.chat.rest.core;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.room.Room;

import com.qualerex.sdk.chat.model.Attachment;
import com.qualerex.sdk.chat.model.Channel;
import com.qualerex.sdk.chat.model.ChannelUserRead;
import com.qualerex.sdk.chat.model.Member;
import com.qualerex.sdk.chat.rest.Message;
import com.qualerex.sdk.chat.rest.User;
import com.qualerex.sdk.chat.rest.interfaces.CompletableCallback;
import com.qualerex.sdk.chat.rest.interfaces.MessageCallback;
import com.qualerex.sdk.chat.rest.interfaces.QueryChannelCallback;
import com.qualerex.sdk.chat.rest.interfaces.QueryChannelListCallback;
import com.qualerex.sdk.chat.rest.interfaces.UploadCallback;
import com.qualerex.sdk.chat.rest.request.QueryChannelsRequest;
import com.qualerex.sdk.chat.rest.response.ChannelState;
import com.qualerex.sdk.chat.rest.response.CompletableResponse;
import com.qualerex.sdk.chat.rest.response.QueryChannelsResponse;
import com.qualerex.sdk.chat.storage.ChatDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Client {
    private final String apiKey;
    private final String baseUrl;
    private final Context context;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private User user;
    private String token;
    private ChatDatabase database;

    /** A null baseUrl is the setting "qualerex.chat.address", read at each call. */
    public Client(String apiKey, String baseUrl, Context context) {
        this.apiKey = apiKey;
        this.baseUrl = baseUrl;
        this.context = context;
    }

    /** Connects as that user, identified by the chat token the API handed out. */
    public synchronized void setUser(User user, String token) {
        this.user = user;
        this.token = token;
        if (database != null) {
            database.close();
        }
        database = Room.databaseBuilder(context, ChatDatabase.class, "qualerex_chat_" + user.getId() + ".db")
                .allowMainThreadQueries().build();
    }

    public synchronized boolean isConnected() {
        return user != null && token != null && !token.isEmpty();
    }

    public synchronized void disconnect() {
        user = null;
        token = null;
        if (database != null) {
            database.close();
            database = null;
        }
    }

    public synchronized User getUser() {
        return user;
    }

    /** Registers the device's push token for the connected user. */
    public void addDevice(String pushToken, CompletableCallback callback) {
        String body;
        try {
            body = new JSONObject().put("id", pushToken).toString();
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
        call("POST", "/chat/devices", body, new Answer() {
            @Override
            public void onAnswer(String response) {
                callback.onSuccess(new CompletableResponse(response));
            }

            @Override
            public void onError(String errMsg, int errCode) {
                callback.onError(errMsg, errCode);
            }
        });
    }

    /** The connected user's channels that match the request's filter (the service knows "type"). */
    public void queryChannels(QueryChannelsRequest request, QueryChannelListCallback callback) {
        Object type = request.getFilter() == null ? null : request.getFilter().getValue("type");
        String query = type == null ? "" : "?type=" + Uri.encode(String.valueOf(type));
        call("GET", "/chat/channels" + query, null, new Answer() {
            @Override
            public void onAnswer(String body) throws JSONException {
                JSONArray array = new JSONObject(body).getJSONArray("channels");
                List<Channel> channels = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    channels.add(readChannel(array.getJSONObject(i), new Channel()));
                }
                ChatDatabase db = database();
                if (db != null) {
                    db.channelsDao().insertChannels(channels);
                }
                callback.onSuccess(new QueryChannelsResponse(channels));
            }

            @Override
            public void onError(String errMsg, int errCode) {
                callback.onError(errMsg, errCode);
            }
        });
    }

    /** A channel loaded before, from the storage; null if none of that cid ("type:id") is stored. */
    public Channel channel(String cid) {
        ChatDatabase db = database();
        Channel channel = db == null ? null : db.channelsDao().getChannel(cid);
        if (channel != null) {
            channel.setClient(this);
        }
        return channel;
    }

    /** The stored channel of that type and id, else a new one that its first query loads. */
    public Channel channel(String type, String id) {
        Channel channel = channel(type + ":" + id);
        if (channel == null) {
            channel = new Channel();
            channel.setType(type);
            channel.setId(id);
            channel.setCid(type + ":" + id);
            channel.setClient(this);
        }
        return channel;
    }

    /** Loads the channel with its messages (oldest first) into it and the storage. */
    public void queryChannel(Channel channel, QueryChannelCallback callback) {
        call("GET", path(channel), null, new Answer() {
            @Override
            public void onAnswer(String body) throws JSONException {
                JSONObject answer = new JSONObject(body);
                readChannel(answer.getJSONObject("channel"), channel);
                JSONArray array = answer.getJSONArray("messages");
                List<Message> messages = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    messages.add(readMessage(array.getJSONObject(i)));
                }
                channel.getChannelState().setMessages(messages);
                store(channel);
                callback.onSuccess(channel.getChannelState());
            }

            @Override
            public void onError(String errMsg, int errCode) {
                callback.onError(errMsg, errCode);
            }
        });
    }

    /** Sends the message's text and attachments to the channel; answers the message as sent. */
    public void sendMessage(Channel channel, Message message, MessageCallback callback) {
        String json;
        try {
            JSONArray attachments = new JSONArray();
            for (Attachment a : message.getAttachments()) {
                attachments.put(new JSONObject().put("type", a.getType()).put("text", a.getText()).put("image_url", a.getImageUrl()));
            }
            json = new JSONObject().put("text", message.getText()).put("attachments", attachments).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        call("POST", path(channel) + "/messages", json, new Answer() {
            @Override
            public void onAnswer(String body) throws JSONException {
                callback.onSuccess(readMessage(new JSONObject(body).getJSONObject("message")));
            }

            @Override
            public void onError(String errMsg, int errCode) {
                callback.onError(errMsg, errCode);
            }
        });
    }

    /** Uploads the photo to the channel; answers the URL the service serves it at. */
    public void uploadImage(Channel channel, File file, String mimeType, UploadCallback callback) {
        call("POST", path(channel) + "/image", mimeType, () -> new FileInputStream(file), new Answer() {
            @Override
            public void onAnswer(String body) throws JSONException {
                callback.onSuccess(new JSONObject(body).getString("file"));
            }

            @Override
            public void onError(String errMsg, int errCode) {
                callback.onError(errMsg, errCode);
            }
        });
    }

    /** Marks the channel read for the connected user, in the channel and the storage. */
    public void markRead(Channel channel, CompletableCallback callback) {
        call("POST", path(channel) + "/read", null, new Answer() {
            @Override
            public void onAnswer(String body) throws JSONException {
                readChannel(new JSONObject(body).getJSONObject("channel"), channel);
                store(channel);
                callback.onSuccess(new CompletableResponse(body));
            }

            @Override
            public void onError(String errMsg, int errCode) {
                callback.onError(errMsg, errCode);
            }
        });
    }

    private synchronized ChatDatabase database() {
        return database;
    }

    private void store(Channel channel) {
        ChatDatabase db = database();
        if (db != null) {
            db.channelsDao().insertChannel(channel);
        }
    }

    private static String path(Channel channel) {
        return "/chat/channels/" + channel.getType() + "/" + channel.getId();
    }

    /** Fills the channel from the service's CHANNEL (see apistub.ChatService). */
    private Channel readChannel(JSONObject o, Channel channel) throws JSONException {
        channel.setCid(o.getString("cid"));
        channel.setId(o.getString("id"));
        channel.setType(o.getString("type"));
        channel.setCreatedAt(date(o, "created_at"));
        channel.setUpdatedAt(date(o, "updated_at"));
        channel.setLastMessageDate(date(o, "last_message_at"));
        channel.setClient(this);
        ChannelState state = new ChannelState();
        state.setCid(channel.getCid());
        JSONArray members = o.getJSONArray("members");
        List<Member> memberList = new ArrayList<>();
        for (int i = 0; i < members.length(); i++) {
            JSONObject m = members.getJSONObject(i);
            memberList.add(new Member(m.getString("user_id"), readUser(m.optJSONObject("user")), date(m, "created_at")));
        }
        state.setMembers(memberList);
        JSONArray reads = o.getJSONArray("read");
        List<ChannelUserRead> readList = new ArrayList<>();
        for (int i = 0; i < reads.length(); i++) {
            JSONObject r = reads.getJSONObject(i);
            readList.add(new ChannelUserRead(r.getString("user_id"), date(r, "last_read"), r.getInt("unread_messages")));
        }
        state.setReads(readList);
        JSONObject last = o.optJSONObject("last_message");
        state.setLastMessage(last == null ? null : readMessage(last));
        channel.setLastState(state);
        return channel;
    }

    private static Message readMessage(JSONObject o) throws JSONException {
        Message message = new Message();
        message.setId(o.getString("id"));
        message.setCid(o.getString("cid"));
        message.setType(o.getString("type"));
        message.setText(o.isNull("text") ? null : o.getString("text"));
        message.setUserID(o.getString("user_id"));
        message.setUser(readUser(o.optJSONObject("user")));
        message.setCreatedAt(date(o, "created_at"));
        message.setUpdatedAt(date(o, "updated_at"));
        JSONArray array = o.optJSONArray("attachments");
        List<Attachment> attachments = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject a = array.getJSONObject(i);
            attachments.add(new Attachment(a.optString("type", null), a.optString("text", null), a.optString("image_url", null)));
        }
        message.setAttachments(attachments);
        return message;
    }

    private static User readUser(JSONObject o) throws JSONException {
        if (o == null) {
            return null;
        }
        HashMap<String, Object> extraData = new HashMap<>();
        extraData.put("name", o.optString("name", null));
        extraData.put("image", o.isNull("image") ? null : o.getString("image"));
        return new User(o.getString("id"), extraData);
    }

    private static Date date(JSONObject o, String key) throws JSONException {
        if (o.isNull(key)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(o.getString(key));
        } catch (ParseException e) {
            throw new JSONException("Not a time: " + o.getString(key));
        }
    }

    /** What a call answers, on the main thread. */
    protected interface Answer {
        void onAnswer(String body) throws Exception;

        void onError(String errMsg, int errCode);
    }

    /** Sends one request on the worker thread and answers on the main thread. */
    protected void call(String method, String path, String body, Answer answer) {
        call(method, path, "application/json", body == null ? null
                : () -> new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)), answer);
    }

    private void call(String method, String path, String type, Callable<InputStream> body, Answer answer) {
        String base = baseUrl != null ? baseUrl : System.getProperty("qualerex.chat.address", "https://chat.qualerex.example");
        String auth;
        synchronized (this) {
            auth = token;
        }
        worker.execute(() -> {
            int status = -1;
            String text;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
                connection.setRequestMethod(method);
                connection.setRequestProperty("Stream-Auth", auth == null ? "" : auth);
                connection.setRequestProperty("Content-Type", type);
                if (body != null) {
                    connection.setDoOutput(true);
                    try (InputStream in = body.call(); OutputStream out = connection.getOutputStream()) {
                        copy(in, out);
                    }
                }
                status = connection.getResponseCode();
                InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                text = read(in);
                connection.disconnect();
            } catch (Exception e) {
                text = String.valueOf(e.getMessage());
            }
            final int code = status;
            final String response = text;
            mainThread.post(() -> {
                if (code < 200 || code >= 300) {
                    answer.onError(errorMessage(response), code);
                    return;
                }
                try {
                    answer.onAnswer(response);
                } catch (Exception e) {
                    answer.onError(String.valueOf(e.getMessage()), code);
                }
            });
        });
    }

    private static String errorMessage(String response) {
        try {
            return new JSONObject(response).optString("error", response);
        } catch (Exception e) {
            return response;
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        copy(in, bytes);
        in.close();
        return bytes.toString("UTF-8");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
