// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): the answer to a call that
// returns nothing but its success.
package com.qualerex.sdk.chat.rest.response;

public class CompletableResponse {
    private final String body;

    public CompletableResponse(String body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return "CompletableResponse" + body;
    }
}
