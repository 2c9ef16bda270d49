// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): the client, which talks to the
// chat part of the API stand-in server with the user's chat token. Calls run on a worker thread
// and their callbacks arrive on the main thread.
package com.qualerex.sdk.chat.rest.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qualerex.sdk.chat.rest.User;
import com.qualerex.sdk.chat.rest.interfaces.CompletableCallback;
import com.qualerex.sdk.chat.rest.response.CompletableResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class Client {
    private final String apiKey;
    private final String baseUrl;
    private final Context context;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private User user;
    private String token;

    public Client(String apiKey, String baseUrl, Context context) {
        this.apiKey = apiKey;
        this.baseUrl = baseUrl;
        this.context = context;
    }

    /** Connects as that user, identified by the chat token the API handed out. */
    public synchronized void setUser(User user, String token) {
        this.user = user;
        this.token = token;
    }

    public synchronized boolean isConnected() {
        return user != null && token != null && !token.isEmpty();
    }

    public synchronized void disconnect() {
        user = null;
        token = null;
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

    /** What a call answers, on the main thread. */
    protected interface Answer {
        void onAnswer(String body) throws Exception;

        void onError(String errMsg, int errCode);
    }

    /** Sends one request on the worker thread and answers on the main thread. */
    protected void call(String method, String path, String body, Answer answer) {
        String auth;
        synchronized (this) {
            auth = token;
        }
        worker.execute(() -> {
            int status = -1;
            String text;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
                connection.setRequestMethod(method);
                connection.setRequestProperty("Stream-Auth", auth == null ? "" : auth);
                connection.setRequestProperty("Content-Type", "application/json");
                if (body != null) {
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                status = connection.getResponseCode();
                InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                text = read(in);
                connection.disconnect();
            } catch (IOException e) {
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
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
