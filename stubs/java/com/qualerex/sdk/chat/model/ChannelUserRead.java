// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): how far one member has read a
// channel, and how many messages they have not read yet.
package com.qualerex.sdk.chat.model;

import java.util.Date;

public class ChannelUserRead {
    private String userId;
    private Date lastRead;
    private int unreadMessages;

    public ChannelUserRead(String userId, Date lastRead, int unreadMessages) {
        this.userId = userId;
        this.lastRead = lastRead;
        this.unreadMessages = unreadMessages;
    }

    public String getUserId() {
        return userId;
    }

    public int getUnreadMessages() {
        return unreadMessages;
    }
}
