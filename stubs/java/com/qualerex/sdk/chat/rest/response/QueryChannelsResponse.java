// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): the channels a query found.
package com.qualerex.sdk.chat.rest.response;

import com.qualerex.sdk.chat.model.Channel;

import java.util.List;

public class QueryChannelsResponse {
    private final List<Channel> channels;

    public QueryChannelsResponse(List<Channel> channels) {
        this.channels = channels;
    }

    public List<Channel> getChannels() {
        return channels;
    }
}
