// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): the UsersDao that the first
// commit's ChatDatabase_Impl creates; it has no queries (see UsersDao).
package com.qualerex.sdk.chat.storage;

import androidx.room.RoomDatabase;

public final class UsersDao_Impl implements UsersDao {
    private final RoomDatabase __db;

    public UsersDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }
}
