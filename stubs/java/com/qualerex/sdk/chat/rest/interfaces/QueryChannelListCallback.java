// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat).
package com.qualerex.sdk.chat.rest.interfaces;

import com.qualerex.sdk.chat.rest.response.QueryChannelsResponse;

public interface QueryChannelListCallback {
    void onSuccess(QueryChannelsResponse response);

    void onError(String errMsg, int errCode);
}
