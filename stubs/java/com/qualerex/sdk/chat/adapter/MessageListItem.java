// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): one row of a message list.
package com.qualerex.sdk.chat.adapter;

import com.qualerex.sdk.chat.rest.Message;

public class MessageListItem {
    private final Message message;

    public MessageListItem(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
