// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): a member of a channel.
package com.qualerex.sdk.chat.model;

import com.qualerex.sdk.chat.rest.User;

import java.util.Date;

public class Member {
    private String userId;
    private User user;
    private Date createdAt;

    public Member(String userId, User user, Date createdAt) {
        this.userId = userId;
        this.user = user;
        this.createdAt = createdAt;
    }

    public String getUserId() {
        return userId;
    }

    public User getUser() {
        return user;
    }
}
