// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): how a message list looks;
// attachment view holders receive it. The stand-in's list has one look, so it holds nothing.
package com.qualerex.sdk.chat.view;

public class MessageListViewStyle {
}
