// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): a chat user.
package com.qualerex.sdk.chat.rest;

import java.util.HashMap;

public class User {
    private String id;
    private HashMap<String, Object> extraData;

    public User(String id, HashMap<String, Object> extraData) {
        this.id = id;
        this.extraData = extraData;
    }

    public String getId() {
        return id;
    }

    public String getUserId() {
        return id;
    }

    public HashMap<String, Object> getExtraData() {
        return extraData;
    }
}
