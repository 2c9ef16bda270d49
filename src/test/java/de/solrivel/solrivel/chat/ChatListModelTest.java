/*
 * Plain JUnit tests, run without Robolectric, that build ChatListModel rows from a chat Channel
 * assembled like the chat client loads one. channel builds a two-member state with a last message,
 * and row fixes the current user at id 12. The tests check when a row counts as enabled and that
 * its fields survive a Gson round trip.
 */
package de.solrivel.solrivel.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.qualerex.sdk.chat.model.Channel;
import com.qualerex.sdk.chat.model.Member;
import com.qualerex.sdk.chat.rest.Message;
import com.qualerex.sdk.chat.rest.User;
import com.qualerex.sdk.chat.rest.response.ChannelState;

import de.solrivel.solrivel.models.RestUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

/** Which conversations of the chat list are locked. */
public class ChatListModelTest {

    /** The channel between the current user 12 and Bea (3), as the chat client loads it. */
    static Channel channel(int me, int partner, String partnerName) {
        // Only the partner's user carries a name and image in its extra map. The current user's
        // map is empty.
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("name", partnerName);
        extra.put("image", null);
        ChannelState state = new ChannelState();
        state.setMembers(Arrays.asList(new Member(String.valueOf(me), new User(String.valueOf(me), new HashMap<>()), null),
                new Member(String.valueOf(partner), new User(String.valueOf(partner), extra), null)));
        state.setLastMessage(new Message("See you in Sevilla", new ArrayList<>()));
        Channel channel = new Channel();
        channel.setType("messaging");
        // The id puts the smaller user id first, so both members share it. For example, 12 and 3
        // give "3-12", the same form as ChatScreensTest.channelId.
        channel.setId(Math.min(me, partner) + "-" + Math.max(me, partner));
        channel.setLastState(state);
        return channel;
    }

    /**
     * The enabled ids are an "&"-joined list. "7&3" enables partner 3 while "13&33" does not, so
     * the match is on whole ids, not substrings.
     */
    static ChatListModel row(int partner, boolean unlimitedChat, String convEnabledIds) {
        RestUser me = new RestUser();
        me.setId(12);
        return new ChatListModel(me, channel(12, partner, "Bea"), unlimitedChat, convEnabledIds);
    }

    @Test
    public void aConversationIsOpenWithUnlimitedChatOrWhenThePartnerIsAmongTheEnabledIds() {
        assertTrue(row(3, false, "7&3").isEnabled());
        assertFalse(row(3, false, "13&33").isEnabled());
        assertFalse(row(3, false, "").isEnabled());
        assertTrue(row(3, true, "").isEnabled());

        // ChatFragment caches the rows with Gson
        Gson gson = new Gson();
        // ChatFragment's cache stores rows through Gson, so the enabled state and display fields
        // must survive serialization.
        ChatListModel cached = gson.fromJson(gson.toJson(row(3, false, "3")), ChatListModel.class);
        assertTrue(cached.isEnabled());
        assertEquals(3, cached.getUserId());
        assertEquals("Bea", cached.getName());
        assertEquals("3-12", cached.getChannelId());
        assertEquals("See you in Sevilla", cached.getLastMessage());
        // The no-argument constructor yields the placeholder row that ChatScreensTest puts first
        // in the chat list.
        assertTrue(new ChatListModel().isPlaceholder());
    }
}
