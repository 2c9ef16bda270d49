// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): a channel between users, as
// the service sends it and as the generated ChannelsDao_Impl stores it (its last state and config
// in the same row). The client that handed it out is kept for the channel's own calls.
package com.qualerex.sdk.chat.model;

import com.qualerex.sdk.chat.rest.core.Client;
import com.qualerex.sdk.chat.rest.response.ChannelState;

import java.util.Date;
import java.util.HashMap;

public class Channel {
    private String cid;
    private String id;
    private String type;
    private Date lastMessageDate;
    private Integer syncStatus;
    private Date createdAt;
    private Date deletedAt;
    private Date updatedAt;
    private String createdByUserID;
    private boolean frozen;
    private HashMap<String, Object> extraData = new HashMap<>();
    private ChannelState lastState;
    private Config config;
    private transient Client client;

    public ChannelState getChannelState() {
        return lastState;
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Date getLastMessageDate() {
        return lastMessageDate;
    }

    public void setLastMessageDate(Date lastMessageDate) {
        this.lastMessageDate = lastMessageDate;
    }

    public Integer getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(Integer syncStatus) {
        this.syncStatus = syncStatus;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(Date deletedAt) {
        this.deletedAt = deletedAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getCreatedByUserID() {
        return createdByUserID;
    }

    public void setCreatedByUserID(String createdByUserID) {
        this.createdByUserID = createdByUserID;
    }

    public boolean isFrozen() {
        return frozen;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public HashMap<String, Object> getExtraData() {
        return extraData;
    }

    public void setExtraData(HashMap<String, Object> extraData) {
        this.extraData = extraData;
    }

    public ChannelState getLastState() {
        return lastState;
    }

    public void setLastState(ChannelState lastState) {
        this.lastState = lastState;
        if (lastState != null) {
            lastState.setChannel(this);
        }
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }
}
