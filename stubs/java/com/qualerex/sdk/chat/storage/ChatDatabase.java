// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): the client's Room database.
// Its implementation is the first commit's generated ChatDatabase_Impl, which Room finds by name
// (no annotation processor runs in this build).
package com.qualerex.sdk.chat.storage;

import androidx.room.RoomDatabase;

public abstract class ChatDatabase extends RoomDatabase {
    public abstract MessageDao messageDao();

    public abstract QueryChannelsQDao queryChannelsQDao();

    public abstract ChannelsDao channelsDao();

    public abstract UsersDao usersDao();
}
