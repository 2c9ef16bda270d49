// Stand-in for the chat SDK com.qualerex.sdk.chat, which no registry serves: a small working client
// of the chat part of the API stand-in server (stubs/java/apistub/ChatService.java), not the real SDK.
package com.qualerex.sdk.chat;

import android.content.Context;

import com.qualerex.sdk.chat.rest.core.Client;

/**
 * Holds the one chat client of the application, made at its first use. The service's address is the
 * system property "qualerex.chat.address" (the API stand-in, which serves the chat part too).
 */
public class StreamChat {
    private static Client client;
    private static String key;
    private static Context application;

    public static synchronized void init(String apiKey, Context context) {
        // a new application (under Robolectric each test has one) gets a client of its own
        if (application != context.getApplicationContext()) {
            client = null;
            key = apiKey;
            application = context.getApplicationContext();
        }
    }

    /** Throws a RuntimeException while init has not been called. */
    public static synchronized Client getInstance(Context context) {
        if (application == null) {
            throw new IllegalStateException("StreamChat.init must be called before getInstance");
        }
        if (client == null) {
            client = new Client(key, System.getProperty("qualerex.chat.address", "https://chat.qualerex.example"), application);
        }
        return client;
    }
}
