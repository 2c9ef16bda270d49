// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): the answer to sending a message.
package com.qualerex.sdk.chat.rest.interfaces;

import com.qualerex.sdk.chat.rest.Message;

public interface MessageCallback {
    void onSuccess(Message message);

    void onError(String errMsg, int errCode);
}
