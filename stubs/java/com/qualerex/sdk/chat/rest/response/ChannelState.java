// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): what is known of a channel at
// its last load: members, each member's read state, the last message and, after a query of the
// channel itself, its messages (these are not stored).
package com.qualerex.sdk.chat.rest.response;

import com.qualerex.sdk.chat.model.Channel;
import com.qualerex.sdk.chat.model.ChannelUserRead;
import com.qualerex.sdk.chat.model.Member;
import com.qualerex.sdk.chat.rest.Message;
import com.qualerex.sdk.chat.rest.User;

import java.util.ArrayList;
import java.util.List;

public class ChannelState {
    private String cid;
    private List<ChannelUserRead> reads = new ArrayList<>();
    private List<Member> members = new ArrayList<>();
    private Message lastMessage;
    private transient List<Message> messages = new ArrayList<>();
    private transient Channel channel;

    /** The unread messages of the user the channel's client is connected as. */
    public int getCurrentUserUnreadMessageCount() {
        User me = channel == null || channel.getClient() == null ? null : channel.getClient().getUser();
        if (me != null && reads != null) {
            for (ChannelUserRead read : reads) {
                if (me.getId().equals(read.getUserId())) {
                    return read.getUnreadMessages();
                }
            }
        }
        return 0;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public List<ChannelUserRead> getReads() {
        return reads;
    }

    public void setReads(List<ChannelUserRead> reads) {
        this.reads = reads;
    }

    public List<Member> getMembers() {
        return members;
    }

    public void setMembers(List<Member> members) {
        this.members = members;
    }

    public Message getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }
}
