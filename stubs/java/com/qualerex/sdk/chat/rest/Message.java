// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): a message of a channel, with
// the fields the generated ChannelsDao_Impl stores for a channel's last message.
package com.qualerex.sdk.chat.rest;

import com.qualerex.sdk.chat.model.Attachment;
import com.qualerex.sdk.chat.model.Reaction;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Message {
    private String id;
    private String cid;
    private String text;
    private String html;
    private String type;
    private Integer syncStatus;
    private String userID;
    private List<Attachment> attachments = new ArrayList<>();
    private List<Reaction> latestReactions;
    private List<Reaction> ownReactions;
    private int replyCount;
    private Date createdAt;
    private Date updatedAt;
    private Date deletedAt;
    private List<User> mentionedUsers;
    private Map<String, Integer> reactionCounts;
    private String parentId;
    private String command;
    private Map<String, String> commandInfo;
    private HashMap<String, Object> extraData;
    private boolean startDay;
    private boolean yesterday;
    private boolean today;
    private String date;
    private String time;
    private User user;

    public Message() {
    }

    public Message(String text, List<Attachment> attachments) {
        this.text = text;
        this.attachments = attachments;
    }

    /** The sender, as far as known. */
    public User getUser() {
        return user != null ? user : new User(userID, new HashMap<>());
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(Integer syncStatus) {
        this.syncStatus = syncStatus;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public List<Reaction> getLatestReactions() {
        return latestReactions;
    }

    public void setLatestReactions(List<Reaction> latestReactions) {
        this.latestReactions = latestReactions;
    }

    public List<Reaction> getOwnReactions() {
        return ownReactions;
    }

    public void setOwnReactions(List<Reaction> ownReactions) {
        this.ownReactions = ownReactions;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Date getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(Date deletedAt) {
        this.deletedAt = deletedAt;
    }

    public List<User> getMentionedUsers() {
        return mentionedUsers;
    }

    public void setMentionedUsers(List<User> mentionedUsers) {
        this.mentionedUsers = mentionedUsers;
    }

    public Map<String, Integer> getReactionCounts() {
        return reactionCounts;
    }

    public void setReactionCounts(Map<String, Integer> reactionCounts) {
        this.reactionCounts = reactionCounts;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public Map<String, String> getCommandInfo() {
        return commandInfo;
    }

    public void setCommandInfo(Map<String, String> commandInfo) {
        this.commandInfo = commandInfo;
    }

    public HashMap<String, Object> getExtraData() {
        return extraData;
    }

    public void setExtraData(HashMap<String, Object> extraData) {
        this.extraData = extraData;
    }

    public boolean isStartDay() {
        return startDay;
    }

    public void setStartDay(boolean startDay) {
        this.startDay = startDay;
    }

    public boolean isYesterday() {
        return yesterday;
    }

    public void setYesterday(boolean yesterday) {
        this.yesterday = yesterday;
    }

    public boolean isToday() {
        return today;
    }

    public void setToday(boolean today) {
        this.today = today;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
