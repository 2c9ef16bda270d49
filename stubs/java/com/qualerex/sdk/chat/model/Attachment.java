// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): what a message carries
// besides its text, e.g. an image ("image", imageUrl) or a system text ("system", text).
package com.qualerex.sdk.chat.model;

public class Attachment {
    private String type;
    private String text;
    private String imageUrl;

    public Attachment(String type, String text, String imageUrl) {
        this.type = type;
        this.text = text;
        this.imageUrl = imageUrl;
    }

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
