// Stand-in for the chat SDK com.qualerex.sdk.chat, which no registry serves: a small working client
// of the chat part of the API stand-in server (stubs/java/apistub/ChatService.java), not the real SDK.
package com.qualerex.sdk.chat;

import android.content.Context;

import com.qualerex.sdk.chat.rest.core.Client;

/**
 * Holds the one chat client of the process. The service's address is the system property
 * "qualerex.chat.address" (the API stand-in, which serves the chat part too), read by the client
 * at each call, so a setting made after init counts.
 */
public class StreamChat {
    private static Client client;

    public static synchronized void init(String apiKey, Context context) {
        if (client == null) {
            client = new Client(apiKey, null, context.getApplicationContext());
        }
    }

    /** Throws a RuntimeException while init has not been called. */
    public static synchronized Client getInstance(Context context) {
        if (client == null) {
            throw new IllegalStateException("StreamChat.init must be called before getInstance");
        }
        return client;
    }
}
