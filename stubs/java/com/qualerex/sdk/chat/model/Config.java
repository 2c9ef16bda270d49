// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): a channel type's settings, as
// the generated ChannelsDao_Impl stores them. The chat part of the API stand-in sends none, so
// channels keep a null config.
package com.qualerex.sdk.chat.model;

import java.util.Date;
import java.util.List;

public class Config {
    private Date created_at;
    private Date updated_at;
    private String name;
    private boolean typingEvents;
    private boolean readEvents;
    private boolean connect_events;
    private boolean search;
    private boolean reactionsEnabled;
    private boolean repliesEnabled;
    private boolean mutes;
    private String infinite;
    private int max_message_length;
    private String automod;
    private List<Command> commands;

    public Date getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Date created_at) {
        this.created_at = created_at;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isTypingEvents() {
        return typingEvents;
    }

    public void setTypingEvents(boolean typingEvents) {
        this.typingEvents = typingEvents;
    }

    public boolean isReadEvents() {
        return readEvents;
    }

    public void setReadEvents(boolean readEvents) {
        this.readEvents = readEvents;
    }

    public boolean isConnect_events() {
        return connect_events;
    }

    public void setConnect_events(boolean connect_events) {
        this.connect_events = connect_events;
    }

    public boolean isSearch() {
        return search;
    }

    public void setSearch(boolean search) {
        this.search = search;
    }

    public boolean isReactionsEnabled() {
        return reactionsEnabled;
    }

    public void setReactionsEnabled(boolean reactionsEnabled) {
        this.reactionsEnabled = reactionsEnabled;
    }

    public boolean isRepliesEnabled() {
        return repliesEnabled;
    }

    public void setRepliesEnabled(boolean repliesEnabled) {
        this.repliesEnabled = repliesEnabled;
    }

    public boolean isMutes() {
        return mutes;
    }

    public void setMutes(boolean mutes) {
        this.mutes = mutes;
    }

    public String getInfinite() {
        return infinite;
    }

    public void setInfinite(String infinite) {
        this.infinite = infinite;
    }

    public int getMax_message_length() {
        return max_message_length;
    }

    public void setMax_message_length(int max_message_length) {
        this.max_message_length = max_message_length;
    }

    public String getAutomod() {
        return automod;
    }

    public void setAutomod(String automod) {
        this.automod = automod;
    }

    public List<Command> getCommands() {
        return commands;
    }

    public void setCommands(List<Command> commands) {
        this.commands = commands;
    }
}
