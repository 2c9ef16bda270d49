// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): the QueryChannelsQDao that the first
// commit's ChatDatabase_Impl creates; it has no queries (see QueryChannelsQDao).
package com.qualerex.sdk.chat.storage;

import androidx.room.RoomDatabase;

public final class QueryChannelsQDao_Impl implements QueryChannelsQDao {
    private final RoomDatabase __db;

    public QueryChannelsQDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }
}
