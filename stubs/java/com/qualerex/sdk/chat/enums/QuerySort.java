// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): the order of queried channels.
// Only the default is made: latest activity first, which is how the service answers.
package com.qualerex.sdk.chat.enums;

public class QuerySort {
}
