package de.solrivel.solrivel.chat;

import com.qualerex.sdk.chat.model.Channel;
import com.qualerex.sdk.chat.model.Member;
import com.qualerex.sdk.chat.rest.Message;
import com.qualerex.sdk.chat.rest.response.ChannelState;

import de.solrivel.solrivel.models.RestUser;
import de.solrivel.solrivel.utils.StringUtils;

import java.util.Arrays;
import java.util.Map;

/**
 * One row of the chat list. ChatFragment caches the rows with Gson, so a row keeps plain values
 * read from its channel, not the channel. The no-argument row is the placeholder at the top of the
 * list, which ChatListAdapter shows as the chat requests row.
 */
public class ChatListModel {

    private String channelId;
    private String channelType;
    // the chat partner: the channel's member who is not the current user
    private int userId;
    private String name;
    private String image;
    private String lastMessage;
    private int unreadCount;
    // false while the conversation is locked
    private boolean enabled;

    public ChatListModel() {
    }

    /**
     * convEnabledIds is the "&"-joined list of partner ids the user may chat with
     * (CONVERSATION_ENABLED_IDS); with unlimited chat every conversation is open.
     */
    public ChatListModel(RestUser currentUser, Channel channel, boolean unlimitedChat, String convEnabledIds) {
        channelId = channel.getId();
        channelType = channel.getType();
        ChannelState state = channel.getChannelState();
        for (Member member : state.getMembers()) {
            if (!StringUtils.isEqual(member.getUserId(), String.valueOf(currentUser.getId()))) {
                userId = Integer.parseInt(member.getUserId());
                if (member.getUser() != null && member.getUser().getExtraData() != null) {
                    Map<String, Object> extraData = member.getUser().getExtraData();
                    name = (String) extraData.get("name");
                    image = (String) extraData.get("image");
                }
            }
        }
        Message last = state.getLastMessage();
        lastMessage = last == null ? null : last.getText();
        unreadCount = state.getCurrentUserUnreadMessageCount();
        enabled = unlimitedChat || Arrays.asList(convEnabledIds.split("&")).contains(String.valueOf(userId));
    }

    public boolean isPlaceholder() {
        return channelId == null;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelType() {
        return channelType;
    }

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
