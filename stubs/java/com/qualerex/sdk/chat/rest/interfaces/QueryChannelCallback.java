// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): the answer to a query of one
// channel, its state with its messages.
package com.qualerex.sdk.chat.rest.interfaces;

import com.qualerex.sdk.chat.rest.response.ChannelState;

public interface QueryChannelCallback {
    void onSuccess(ChannelState state);

    void onError(String errMsg, int errCode);
}
