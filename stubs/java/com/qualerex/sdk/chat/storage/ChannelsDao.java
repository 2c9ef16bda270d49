// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): the stored channels, with
// their last state, in the table stream_channel. The first commit's ChannelsDao_Impl implements it.
package com.qualerex.sdk.chat.storage;

import com.qualerex.sdk.chat.model.Channel;

import java.util.List;

public interface ChannelsDao {
    /** Inserts or replaces the channel of the same cid. */
    void insertChannel(Channel channel);

    void insertChannels(List<Channel> channels);

    void deleteChannel(String cid);

    List<Channel> getChannels(List<String> cids);

    /** Null when no channel of that cid is stored. */
    Channel getChannel(String cid);
}
