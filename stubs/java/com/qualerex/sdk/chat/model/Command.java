// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): a slash command a channel
// offers. The chat part of the API stand-in has none.
package com.qualerex.sdk.chat.model;

public class Command {
    private String name;
    private String description;
}
