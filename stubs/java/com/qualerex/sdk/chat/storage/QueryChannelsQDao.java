// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): the access to the table
// stream_query, which the stand-in's client does not use (it stores channels only).
package com.qualerex.sdk.chat.storage;

public interface QueryChannelsQDao {
}
