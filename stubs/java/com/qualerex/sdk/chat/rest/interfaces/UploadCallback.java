// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): the answer to uploading a file,
// the URL the service serves it at.
package com.qualerex.sdk.chat.rest.interfaces;

public interface UploadCallback {
    void onSuccess(String url);

    void onError(String errMsg, int errCode);
}
