// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): a user's reaction to a
// message. The chat part of the API stand-in has no reactions, so messages carry none yet.
package com.qualerex.sdk.chat.model;

public class Reaction {
    private String messageId;
    private String userId;
    private String type;
}
