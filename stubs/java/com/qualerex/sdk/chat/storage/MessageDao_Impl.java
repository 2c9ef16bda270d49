// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): the MessageDao that the first
// commit's ChatDatabase_Impl creates; it has no queries (see MessageDao).
package com.qualerex.sdk.chat.storage;

import androidx.room.RoomDatabase;

public final class MessageDao_Impl implements MessageDao {
    private final RoomDatabase __db;

    public MessageDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }
}
