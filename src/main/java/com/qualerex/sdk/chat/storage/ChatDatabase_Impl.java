/*
 * Builds and manages the SQLite schema for the chat cache through Room. createOpenHelper wires a
 * RoomOpenHelper delegate that creates five tables (messages, users, channels, saved channel
 * queries and channel state), drops them for a rebuild, and checks each table's live shape after
 * migrations. Opening a connection turns on foreign-key enforcement and starts the invalidation
 * tracker, whose watched tables are the same five names. clearAllTables empties all five tables in
 * one transaction with foreign-key checks deferred or disabled, then checkpoints and compacts the
 * file. The four DAO accessors each lazily create one implementation bound to this database, using
 * double-checked locking on volatile fields.
 */
package com.qualerex.sdk.chat.storage;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete database behind ChatDatabase's abstract DAO accessors. Every DAO it hands out is built
 * with this instance, so all of them share the open helper that createOpenHelper returns.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ChatDatabase_Impl extends ChatDatabase {
  // Lazily created and reused for the life of the database. It is volatile so that the unlocked
  // read in messageDao sees a fully built object once another thread has assigned it inside the
  // synchronized block.
  private volatile MessageDao _messageDao;

  // Same lazy, volatile caching as _messageDao, filled by queryChannelsQDao.
  private volatile QueryChannelsQDao _queryChannelsQDao;

  // Same lazy, volatile caching as _messageDao, filled by channelsDao.
  private volatile ChannelsDao _channelsDao;

  // Same lazy, volatile caching as _messageDao, filled by usersDao.
  private volatile UsersDao _usersDao;

  // Room calls this once while building the database. The returned helper opens the file named in
  // configuration and routes its create, open and upgrade events to the delegate defined below.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate reports schema version 16. When an older file is opened, RoomOpenHelper runs
    // the configured migrations up to this version, or rebuilds through dropAllTables and
    // createAllTables when destructive fallback applies. It then calls validateMigration to
    // confirm the result matches this schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(16) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Messages are keyed by id. user_id and cid are foreign keys to users and channels.
        // user_id is nullable, and a NULL foreign key passes the check, so a message may have no
        // user, while cid is NOT NULL and must name an existing channel whenever enforcement is
        // on. replyCount, extraData and the three day flags are NOT NULL, so inserts must supply
        // them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `stream_message` (`id` TEXT NOT NULL, `cid` TEXT NOT NULL, `text` TEXT, `html` TEXT, `type` TEXT, `syncStatus` INTEGER, `user_id` TEXT, `attachments` TEXT, `latestReactions` TEXT, `ownReactions` TEXT, `replyCount` INTEGER NOT NULL, `created_at` INTEGER, `updatedAt` INTEGER, `deletedAt` INTEGER, `mentionedUsers` TEXT, `reactionCounts` TEXT, `parentId` TEXT, `command` TEXT, `commandInfo` TEXT, `extraData` TEXT NOT NULL, `isStartDay` INTEGER NOT NULL, `isYesterday` INTEGER NOT NULL, `isToday` INTEGER NOT NULL, `date` TEXT, `time` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`user_id`) REFERENCES `stream_user`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`cid`) REFERENCES `stream_channel`(`cid`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        // Indexes the child side of the user foreign key, so SQLite can find a user's messages
        // without scanning the table when checking changes to stream_user.
        _db.execSQL("CREATE  INDEX `index_stream_message_user_id` ON `stream_message` (`user_id`)");
        // The composite index is ordered by cid first, then created_at. Lookups that filter on cid
        // can use it, and rows for one channel are then ordered by creation time.
        _db.execSQL("CREATE  INDEX `index_stream_message_cid_created_at` ON `stream_message` (`cid`, `created_at`)");
        // Users have only the id primary key. Every other column, including the unread counters,
        // is nullable.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `stream_user` (`id` TEXT NOT NULL, `name` TEXT, `image` TEXT, `role` TEXT, `createdAt` INTEGER, `updatedAt` INTEGER, `lastActive` INTEGER, `invisible` INTEGER, `totalUnreadCount` INTEGER, `unreadChannels` INTEGER, `extraData` TEXT, PRIMARY KEY(`id`))");
        // Each channel row flattens two nested parts into prefixed columns: state_ columns (whose
        // last_message block mirrors the stream_message columns) and config_ columns. All prefixed
        // columns are nullable, even those that are NOT NULL in stream_message, so a channel can
        // be stored without state or config.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `stream_channel` (`cid` TEXT NOT NULL, `id` TEXT, `type` TEXT NOT NULL, `lastMessageDate` INTEGER, `syncStatus` INTEGER, `createdAt` INTEGER, `deletedAt` INTEGER, `updatedAt` INTEGER, `created_by_user_id` TEXT, `frozen` INTEGER NOT NULL, `extraData` TEXT NOT NULL, `state_cid` TEXT, `state_reads` TEXT, `state_members` TEXT, `state_last_message_id` TEXT, `state_last_message_cid` TEXT, `state_last_message_text` TEXT, `state_last_message_html` TEXT, `state_last_message_type` TEXT, `state_last_message_syncStatus` INTEGER, `state_last_message_user_id` TEXT, `state_last_message_attachments` TEXT, `state_last_message_latestReactions` TEXT, `state_last_message_ownReactions` TEXT, `state_last_message_replyCount` INTEGER, `state_last_message_created_at` INTEGER, `state_last_message_updatedAt` INTEGER, `state_last_message_deletedAt` INTEGER, `state_last_message_mentionedUsers` TEXT, `state_last_message_reactionCounts` TEXT, `state_last_message_parentId` TEXT, `state_last_message_command` TEXT, `state_last_message_commandInfo` TEXT, `state_last_message_extraData` TEXT, `state_last_message_isStartDay` INTEGER, `state_last_message_isYesterday` INTEGER, `state_last_message_isToday` INTEGER, `state_last_message_date` TEXT, `state_last_message_time` TEXT, `config_created_at` INTEGER, `config_updated_at` INTEGER, `config_name` TEXT, `config_typingEvents` INTEGER, `config_readEvents` INTEGER, `config_connect_events` INTEGER, `config_search` INTEGER, `config_reactionsEnabled` INTEGER, `config_repliesEnabled` INTEGER, `config_mutes` INTEGER, `config_infinite` TEXT, `config_max_message_length` INTEGER, `config_automod` TEXT, `config_commands` TEXT, PRIMARY KEY(`cid`), FOREIGN KEY(`created_by_user_id`) REFERENCES `stream_user`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        // Indexes the child side of the creator foreign key to stream_user, as with the message
        // user index.
        _db.execSQL("CREATE  INDEX `index_stream_channel_created_by_user_id` ON `stream_channel` (`created_by_user_id`)");
        // Saved channel queries are keyed by a text id. They have no foreign keys, so channelCIDs
        // is not checked against stream_channel.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `stream_query` (`id` TEXT NOT NULL, `filter` TEXT, `sort` TEXT, `channelCIDs` TEXT, `createdAt` INTEGER, `updatedAt` INTEGER, PRIMARY KEY(`id`))");
        // Standalone channel-state table keyed by cid, with the same columns as stream_channel's
        // state_ block minus the prefix. It has no foreign key to stream_channel.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `stream_channel_state` (`cid` TEXT NOT NULL, `reads` TEXT, `members` TEXT, `last_message_id` TEXT, `last_message_cid` TEXT, `last_message_text` TEXT, `last_message_html` TEXT, `last_message_type` TEXT, `last_message_syncStatus` INTEGER, `last_message_user_id` TEXT, `last_message_attachments` TEXT, `last_message_latestReactions` TEXT, `last_message_ownReactions` TEXT, `last_message_replyCount` INTEGER, `last_message_created_at` INTEGER, `last_message_updatedAt` INTEGER, `last_message_deletedAt` INTEGER, `last_message_mentionedUsers` TEXT, `last_message_reactionCounts` TEXT, `last_message_parentId` TEXT, `last_message_command` TEXT, `last_message_commandInfo` TEXT, `last_message_extraData` TEXT, `last_message_isStartDay` INTEGER, `last_message_isYesterday` INTEGER, `last_message_isToday` INTEGER, `last_message_date` TEXT, `last_message_time` TEXT, PRIMARY KEY(`cid`))");
        // Room's bookkeeping table. It is not one of the five data tables, so dropAllTables and
        // clearAllTables leave it in place.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Writes the schema identity into row 42. RoomOpenHelper compares the stored value with
        // the identity strings passed to its constructor and refuses to open a file whose value
        // matches neither. INSERT OR REPLACE lets a rebuild overwrite the old row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b380c1962d60fbe52672cddfaa2267da')");
      }

      // Drops only the five data tables. Messages go first, so they are removed before the user
      // and channel tables they reference.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `stream_message`");
        _db.execSQL("DROP TABLE IF EXISTS `stream_user`");
        _db.execSQL("DROP TABLE IF EXISTS `stream_channel`");
        _db.execSQL("DROP TABLE IF EXISTS `stream_query`");
        _db.execSQL("DROP TABLE IF EXISTS `stream_channel_state`");
      }

      // Runs once when the database file is first created, after createAllTables. It forwards the
      // event to each callback registered on the database builder, in list order.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered, so the loop is skipped.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after any creation or migration has finished.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the connection before anything else, so the invalidation tracker and the
        // callbacks below see an open database.
        mDatabase = _db;
        // SQLite leaves foreign-key enforcement off on each new connection. Without this, the
        // FOREIGN KEY clauses on stream_message and stream_channel would never be checked.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Starts change tracking for the tables listed in createInvalidationTracker, using this
        // connection.
        internalInitInvalidationTracker(_db);
        // Forwards the open event to the registered callbacks, after the tracker is ready.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before migrations start. It removes FTS sync triggers so migration statements do not
      // fire them.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Called after migrations. For each of the five tables, it builds the expected column,
      // foreign-key and index description and compares it with what TableInfo.read finds in the
      // file. The first mismatch throws and stops the open.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The map size hint of 25 equals the number of stream_message columns declared in
        // createAllTables.
        final HashMap<String, TableInfo.Column> _columnsStreamMessage = new HashMap<String, TableInfo.Column>(25);
        // The Column arguments are name, declared type, not-null flag and primary-key position.
        // Here id is TEXT, NOT NULL and position 1, the first key column. Every other column
        // passes 0, meaning it is not part of the key.
        _columnsStreamMessage.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsStreamMessage.put("cid", new TableInfo.Column("cid", "TEXT", true, 0));
        _columnsStreamMessage.put("text", new TableInfo.Column("text", "TEXT", false, 0));
        _columnsStreamMessage.put("html", new TableInfo.Column("html", "TEXT", false, 0));
        _columnsStreamMessage.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsStreamMessage.put("syncStatus", new TableInfo.Column("syncStatus", "INTEGER", false, 0));
        _columnsStreamMessage.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0));
        _columnsStreamMessage.put("attachments", new TableInfo.Column("attachments", "TEXT", false, 0));
        _columnsStreamMessage.put("latestReactions", new TableInfo.Column("latestReactions", "TEXT", false, 0));
        _columnsStreamMessage.put("ownReactions", new TableInfo.Column("ownReactions", "TEXT", false, 0));
        // replyCount passes true because the table declares it INTEGER NOT NULL. A migration that
        // left it nullable would fail the comparison.
        _columnsStreamMessage.put("replyCount", new TableInfo.Column("replyCount", "INTEGER", true, 0));
        _columnsStreamMessage.put("created_at", new TableInfo.Column("created_at", "INTEGER", false, 0));
        _columnsStreamMessage.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", false, 0));
        _columnsStreamMessage.put("deletedAt", new TableInfo.Column("deletedAt", "INTEGER", false, 0));
        _columnsStreamMessage.put("mentionedUsers", new TableInfo.Column("mentionedUsers", "TEXT", false, 0));
        _columnsStreamMessage.put("reactionCounts", new TableInfo.Column("reactionCounts", "TEXT", false, 0));
        _columnsStreamMessage.put("parentId", new TableInfo.Column("parentId", "TEXT", false, 0));
        _columnsStreamMessage.put("command", new TableInfo.Column("command", "TEXT", false, 0));
        _columnsStreamMessage.put("commandInfo", new TableInfo.Column("commandInfo", "TEXT", false, 0));
        _columnsStreamMessage.put("extraData", new TableInfo.Column("extraData", "TEXT", true, 0));
        _columnsStreamMessage.put("isStartDay", new TableInfo.Column("isStartDay", "INTEGER", true, 0));
        _columnsStreamMessage.put("isYesterday", new TableInfo.Column("isYesterday", "INTEGER", true, 0));
        _columnsStreamMessage.put("isToday", new TableInfo.Column("isToday", "INTEGER", true, 0));
        _columnsStreamMessage.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        _columnsStreamMessage.put("time", new TableInfo.Column("time", "TEXT", false, 0));
        // These entries must match the FOREIGN KEY clauses in createAllTables: target table, ON
        // DELETE and ON UPDATE actions, and the child and parent column lists.
        final HashSet<TableInfo.ForeignKey> _foreignKeysStreamMessage = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysStreamMessage.add(new TableInfo.ForeignKey("stream_user", "NO ACTION", "NO ACTION", Arrays.asList("user_id"), Arrays.asList("id")));
        _foreignKeysStreamMessage.add(new TableInfo.ForeignKey("stream_channel", "NO ACTION", "NO ACTION", Arrays.asList("cid"), Arrays.asList("cid")));
        // Expected indexes, by name, uniqueness (false here) and column order.
        final HashSet<TableInfo.Index> _indicesStreamMessage = new HashSet<TableInfo.Index>(2);
        _indicesStreamMessage.add(new TableInfo.Index("index_stream_message_user_id", false, Arrays.asList("user_id")));
        _indicesStreamMessage.add(new TableInfo.Index("index_stream_message_cid_created_at", false, Arrays.asList("cid", "created_at")));
        // Wraps the expected columns, keys and indexes under the table name for comparison.
        final TableInfo _infoStreamMessage = new TableInfo("stream_message", _columnsStreamMessage, _foreignKeysStreamMessage, _indicesStreamMessage);
        // Reads the table's real schema from the opened file.
        final TableInfo _existingStreamMessage = TableInfo.read(_db, "stream_message");
        // Any difference fails validation, for example a missing column, a changed type or
        // nullability, a different primary-key position, or a missing foreign key or index.
        if (! _infoStreamMessage.equals(_existingStreamMessage)) {
          // The message prints both descriptions, so a failed migration shows exactly which part
          // differs.
          throw new IllegalStateException("Migration didn't properly handle stream_message(com.qualerex.sdk.chat.rest.Message).\n"
                  + " Expected:\n" + _infoStreamMessage + "\n"
                  + " Found:\n" + _existingStreamMessage);
        }
        // The user table has 11 columns. The empty sets at the next two steps mean the live table
        // must also have no foreign keys and no indexes.
        final HashMap<String, TableInfo.Column> _columnsStreamUser = new HashMap<String, TableInfo.Column>(11);
        _columnsStreamUser.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsStreamUser.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsStreamUser.put("image", new TableInfo.Column("image", "TEXT", false, 0));
        _columnsStreamUser.put("role", new TableInfo.Column("role", "TEXT", false, 0));
        _columnsStreamUser.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", false, 0));
        _columnsStreamUser.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", false, 0));
        _columnsStreamUser.put("lastActive", new TableInfo.Column("lastActive", "INTEGER", false, 0));
        _columnsStreamUser.put("invisible", new TableInfo.Column("invisible", "INTEGER", false, 0));
        _columnsStreamUser.put("totalUnreadCount", new TableInfo.Column("totalUnreadCount", "INTEGER", false, 0));
        _columnsStreamUser.put("unreadChannels", new TableInfo.Column("unreadChannels", "INTEGER", false, 0));
        _columnsStreamUser.put("extraData", new TableInfo.Column("extraData", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStreamUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStreamUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStreamUser = new TableInfo("stream_user", _columnsStreamUser, _foreignKeysStreamUser, _indicesStreamUser);
        final TableInfo _existingStreamUser = TableInfo.read(_db, "stream_user");
        if (! _infoStreamUser.equals(_existingStreamUser)) {
          throw new IllegalStateException("Migration didn't properly handle stream_user(com.qualerex.sdk.chat.rest.User).\n"
                  + " Expected:\n" + _infoStreamUser + "\n"
                  + " Found:\n" + _existingStreamUser);
        }
        // 53 columns: 11 plain channel columns, 28 state_ columns and 14 config_ columns.
        final HashMap<String, TableInfo.Column> _columnsStreamChannel = new HashMap<String, TableInfo.Column>(53);
        _columnsStreamChannel.put("cid", new TableInfo.Column("cid", "TEXT", true, 1));
        _columnsStreamChannel.put("id", new TableInfo.Column("id", "TEXT", false, 0));
        _columnsStreamChannel.put("type", new TableInfo.Column("type", "TEXT", true, 0));
        _columnsStreamChannel.put("lastMessageDate", new TableInfo.Column("lastMessageDate", "INTEGER", false, 0));
        _columnsStreamChannel.put("syncStatus", new TableInfo.Column("syncStatus", "INTEGER", false, 0));
        _columnsStreamChannel.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", false, 0));
        _columnsStreamChannel.put("deletedAt", new TableInfo.Column("deletedAt", "INTEGER", false, 0));
        _columnsStreamChannel.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", false, 0));
        _columnsStreamChannel.put("created_by_user_id", new TableInfo.Column("created_by_user_id", "TEXT", false, 0));
        // frozen and extraData are the only NOT NULL columns besides cid, matching the CREATE
        // TABLE statement.
        _columnsStreamChannel.put("frozen", new TableInfo.Column("frozen", "INTEGER", true, 0));
        _columnsStreamChannel.put("extraData", new TableInfo.Column("extraData", "TEXT", true, 0));
        // Unlike cid in stream_channel_state, state_cid is nullable and is not a key.
        _columnsStreamChannel.put("state_cid", new TableInfo.Column("state_cid", "TEXT", false, 0));
        _columnsStreamChannel.put("state_reads", new TableInfo.Column("state_reads", "TEXT", false, 0));
        _columnsStreamChannel.put("state_members", new TableInfo.Column("state_members", "TEXT", false, 0));
        _columnsStreamChannel.put("state_last_message_id", new TableInfo.Column("state_last_message_id", "TEXT", false, 0));
        _columnsStreamChannel.put("state_last_message_cid", new TableInfo.Column("state_last_message_cid", "TEXT", false, 0));
        _columnsStreamChannel.put("state_last_message_text", new TableInfo.Column("state_last_message_text", "TEXT", false, 0));
        _columnsStreamChannel.put("state_last_message_html", new TableInfo.Column("state_last_message_html", "TEXT", false, 0));
        _columnsStreamChannel.put("state_last_message_type", new TableInfo.Column("state_last_message_type", "TEXT", false, 0));
        _columnsStreamChannel.put("state_last_message_syncStatus", new TableInfo.Column("state_last_message_syncStatus", "INTEGER", false, 0));
        _columnsStreamChannel.put("state_last_message_user_id", new TableInfo.Column("state_last_message_user_id", "TEXT", false, 0));
        _columnsStreamChannel.put("state_last_message_attachments", new TableInfo.Column("state_last_message_attachments", "TEXT", false, 0));
        _columnsStreamChannel.put("state_last_message_latestReactions", new TableInfo.Column("state_last_message_latestReactions", "TEXT", false, 0));
        _columnsStreamChannel.put("state_last_message_ownReactions", new TableInfo.Column("state_last_message_ownReactions", "TEXT", false, 0));
        _columnsStreamChannel.put("state_last_message_replyCount", new TableInfo.Column("state_last_message_replyCount", "INTEGER", false, 0));
        _columnsStreamChannel.put("state_last_message_created_at", new TableInfo.Column("state_last_message_created_at", "INTEGER", false, 0));
        _columnsStreamChannel.put("state_last_message_updatedAt", new TableInfo.Column("state_last_message_updatedAt", "INTEGER", false, 0));
        _columnsStreamChannel.put("state_last_message_deletedAt", new TableInfo.Column("state_last_message_deletedAt", "INTEGER", false, 0));
        _columnsStreamChannel.put("state_last_message_mentionedUsers", new TableInfo.Column("state_last_message_mentionedUsers", "TEXT", false, 0));
        _columnsStreamChannel.put("state_last_message_reactionCounts", new TableInfo.Column("state_last_message_reactionCounts", "TEXT", false, 0));
        _columnsStreamChannel.put("state_last_message_parentId", new TableInfo.Column("state_last_message_parentId", "TEXT", false, 0));
        _columnsStreamChannel.put("state_last_message_command", new TableInfo.Column("state_last_message_command", "TEXT", false, 0));
        _columnsStreamChannel.put("state_last_message_commandInfo", new TableInfo.Column("state_last_message_commandInfo", "TEXT", false, 0));
        _columnsStreamChannel.put("state_last_message_extraData", new TableInfo.Column("state_last_message_extraData", "TEXT", false, 0));
        _columnsStreamChannel.put("state_last_message_isStartDay", new TableInfo.Column("state_last_message_isStartDay", "INTEGER", false, 0));
        _columnsStreamChannel.put("state_last_message_isYesterday", new TableInfo.Column("state_last_message_isYesterday", "INTEGER", false, 0));
        _columnsStreamChannel.put("state_last_message_isToday", new TableInfo.Column("state_last_message_isToday", "INTEGER", false, 0));
        _columnsStreamChannel.put("state_last_message_date", new TableInfo.Column("state_last_message_date", "TEXT", false, 0));
        _columnsStreamChannel.put("state_last_message_time", new TableInfo.Column("state_last_message_time", "TEXT", false, 0));
        // The config_ block starts here. Every config_ column is expected to be nullable.
        _columnsStreamChannel.put("config_created_at", new TableInfo.Column("config_created_at", "INTEGER", false, 0));
        _columnsStreamChannel.put("config_updated_at", new TableInfo.Column("config_updated_at", "INTEGER", false, 0));
        _columnsStreamChannel.put("config_name", new TableInfo.Column("config_name", "TEXT", false, 0));
        _columnsStreamChannel.put("config_typingEvents", new TableInfo.Column("config_typingEvents", "INTEGER", false, 0));
        _columnsStreamChannel.put("config_readEvents", new TableInfo.Column("config_readEvents", "INTEGER", false, 0));
        _columnsStreamChannel.put("config_connect_events", new TableInfo.Column("config_connect_events", "INTEGER", false, 0));
        _columnsStreamChannel.put("config_search", new TableInfo.Column("config_search", "INTEGER", false, 0));
        _columnsStreamChannel.put("config_reactionsEnabled", new TableInfo.Column("config_reactionsEnabled", "INTEGER", false, 0));
        _columnsStreamChannel.put("config_repliesEnabled", new TableInfo.Column("config_repliesEnabled", "INTEGER", false, 0));
        _columnsStreamChannel.put("config_mutes", new TableInfo.Column("config_mutes", "INTEGER", false, 0));
        _columnsStreamChannel.put("config_infinite", new TableInfo.Column("config_infinite", "TEXT", false, 0));
        _columnsStreamChannel.put("config_max_message_length", new TableInfo.Column("config_max_message_length", "INTEGER", false, 0));
        _columnsStreamChannel.put("config_automod", new TableInfo.Column("config_automod", "TEXT", false, 0));
        _columnsStreamChannel.put("config_commands", new TableInfo.Column("config_commands", "TEXT", false, 0));
        // stream_channel has a single foreign key: created_by_user_id to stream_user.id.
        final HashSet<TableInfo.ForeignKey> _foreignKeysStreamChannel = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysStreamChannel.add(new TableInfo.ForeignKey("stream_user", "NO ACTION", "NO ACTION", Arrays.asList("created_by_user_id"), Arrays.asList("id")));
        // The single expected index covers that foreign-key column.
        final HashSet<TableInfo.Index> _indicesStreamChannel = new HashSet<TableInfo.Index>(1);
        _indicesStreamChannel.add(new TableInfo.Index("index_stream_channel_created_by_user_id", false, Arrays.asList("created_by_user_id")));
        final TableInfo _infoStreamChannel = new TableInfo("stream_channel", _columnsStreamChannel, _foreignKeysStreamChannel, _indicesStreamChannel);
        final TableInfo _existingStreamChannel = TableInfo.read(_db, "stream_channel");
        if (! _infoStreamChannel.equals(_existingStreamChannel)) {
          throw new IllegalStateException("Migration didn't properly handle stream_channel(com.qualerex.sdk.chat.model.Channel).\n"
                  + " Expected:\n" + _infoStreamChannel + "\n"
                  + " Found:\n" + _existingStreamChannel);
        }
        // The query table has 6 columns, with id as its only key column.
        final HashMap<String, TableInfo.Column> _columnsStreamQuery = new HashMap<String, TableInfo.Column>(6);
        _columnsStreamQuery.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsStreamQuery.put("filter", new TableInfo.Column("filter", "TEXT", false, 0));
        _columnsStreamQuery.put("sort", new TableInfo.Column("sort", "TEXT", false, 0));
        _columnsStreamQuery.put("channelCIDs", new TableInfo.Column("channelCIDs", "TEXT", false, 0));
        _columnsStreamQuery.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", false, 0));
        _columnsStreamQuery.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStreamQuery = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStreamQuery = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStreamQuery = new TableInfo("stream_query", _columnsStreamQuery, _foreignKeysStreamQuery, _indicesStreamQuery);
        final TableInfo _existingStreamQuery = TableInfo.read(_db, "stream_query");
        if (! _infoStreamQuery.equals(_existingStreamQuery)) {
          throw new IllegalStateException("Migration didn't properly handle stream_query(com.qualerex.sdk.chat.model.QueryChannelsQ).\n"
                  + " Expected:\n" + _infoStreamQuery + "\n"
                  + " Found:\n" + _existingStreamQuery);
        }
        // Channel state has 28 columns: cid, reads, members and 25 last_message_ columns.
        final HashMap<String, TableInfo.Column> _columnsStreamChannelState = new HashMap<String, TableInfo.Column>(28);
        // cid is the NOT NULL primary key here, at position 1.
        _columnsStreamChannelState.put("cid", new TableInfo.Column("cid", "TEXT", true, 1));
        _columnsStreamChannelState.put("reads", new TableInfo.Column("reads", "TEXT", false, 0));
        _columnsStreamChannelState.put("members", new TableInfo.Column("members", "TEXT", false, 0));
        _columnsStreamChannelState.put("last_message_id", new TableInfo.Column("last_message_id", "TEXT", false, 0));
        _columnsStreamChannelState.put("last_message_cid", new TableInfo.Column("last_message_cid", "TEXT", false, 0));
        _columnsStreamChannelState.put("last_message_text", new TableInfo.Column("last_message_text", "TEXT", false, 0));
        _columnsStreamChannelState.put("last_message_html", new TableInfo.Column("last_message_html", "TEXT", false, 0));
        _columnsStreamChannelState.put("last_message_type", new TableInfo.Column("last_message_type", "TEXT", false, 0));
        _columnsStreamChannelState.put("last_message_syncStatus", new TableInfo.Column("last_message_syncStatus", "INTEGER", false, 0));
        _columnsStreamChannelState.put("last_message_user_id", new TableInfo.Column("last_message_user_id", "TEXT", false, 0));
        _columnsStreamChannelState.put("last_message_attachments", new TableInfo.Column("last_message_attachments", "TEXT", false, 0));
        _columnsStreamChannelState.put("last_message_latestReactions", new TableInfo.Column("last_message_latestReactions", "TEXT", false, 0));
        _columnsStreamChannelState.put("last_message_ownReactions", new TableInfo.Column("last_message_ownReactions", "TEXT", false, 0));
        _columnsStreamChannelState.put("last_message_replyCount", new TableInfo.Column("last_message_replyCount", "INTEGER", false, 0));
        _columnsStreamChannelState.put("last_message_created_at", new TableInfo.Column("last_message_created_at", "INTEGER", false, 0));
        _columnsStreamChannelState.put("last_message_updatedAt", new TableInfo.Column("last_message_updatedAt", "INTEGER", false, 0));
        _columnsStreamChannelState.put("last_message_deletedAt", new TableInfo.Column("last_message_deletedAt", "INTEGER", false, 0));
        _columnsStreamChannelState.put("last_message_mentionedUsers", new TableInfo.Column("last_message_mentionedUsers", "TEXT", false, 0));
        _columnsStreamChannelState.put("last_message_reactionCounts", new TableInfo.Column("last_message_reactionCounts", "TEXT", false, 0));
        _columnsStreamChannelState.put("last_message_parentId", new TableInfo.Column("last_message_parentId", "TEXT", false, 0));
        _columnsStreamChannelState.put("last_message_command", new TableInfo.Column("last_message_command", "TEXT", false, 0));
        _columnsStreamChannelState.put("last_message_commandInfo", new TableInfo.Column("last_message_commandInfo", "TEXT", false, 0));
        _columnsStreamChannelState.put("last_message_extraData", new TableInfo.Column("last_message_extraData", "TEXT", false, 0));
        _columnsStreamChannelState.put("last_message_isStartDay", new TableInfo.Column("last_message_isStartDay", "INTEGER", false, 0));
        _columnsStreamChannelState.put("last_message_isYesterday", new TableInfo.Column("last_message_isYesterday", "INTEGER", false, 0));
        _columnsStreamChannelState.put("last_message_isToday", new TableInfo.Column("last_message_isToday", "INTEGER", false, 0));
        _columnsStreamChannelState.put("last_message_date", new TableInfo.Column("last_message_date", "TEXT", false, 0));
        _columnsStreamChannelState.put("last_message_time", new TableInfo.Column("last_message_time", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStreamChannelState = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStreamChannelState = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStreamChannelState = new TableInfo("stream_channel_state", _columnsStreamChannelState, _foreignKeysStreamChannelState, _indicesStreamChannelState);
        final TableInfo _existingStreamChannelState = TableInfo.read(_db, "stream_channel_state");
        if (! _infoStreamChannelState.equals(_existingStreamChannelState)) {
          throw new IllegalStateException("Migration didn't properly handle stream_channel_state(com.qualerex.sdk.chat.rest.response.ChannelState).\n"
                  + " Expected:\n" + _infoStreamChannelState + "\n"
                  + " Found:\n" + _existingStreamChannelState);
        }
      }

      // No post-migration work is needed after validateMigration.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "b380c1962d60fbe52672cddfaa2267da", "85c7ac8edc19199c411d20be05ed967f");
    // Passes the database name from configuration to the SQLite helper. Room uses a null name for
    // an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory chosen in configuration builds the actual helper. The RoomOpenHelper callback
    // receives its create, upgrade and open events.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // The tracker watches the five data tables by name. No shadow tables or views exist, so both
  // maps are empty.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names must match the tables created in createAllTables, or change notifications for
    // the missing tables would not work.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "stream_message","stream_user","stream_channel","stream_query","stream_channel_state");
  }

  // Deletes every row from the five data tables but keeps their schema and the room_master_table
  // row.
  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, since the deletes and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // LOLLIPOP is API level 21. From that level the code defers foreign-key checks inside the
    // transaction; below it, enforcement is switched off around the transaction instead.
    final boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      // All five deletes share one transaction, so they commit together or not at all.
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // Defers foreign-key checks to commit time. By then all referencing rows are gone, so the
        // deletes cannot fail partway over foreign keys.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // Order runs from child to parent: messages reference channels and users, and channels
      // reference users.
      _db.execSQL("DELETE FROM `stream_message`");
      _db.execSQL("DELETE FROM `stream_channel`");
      _db.execSQL("DELETE FROM `stream_user`");
      _db.execSQL("DELETE FROM `stream_query`");
      _db.execSQL("DELETE FROM `stream_channel_state`");
      // Without this mark, endTransaction rolls back and no rows are deleted.
      super.setTransactionSuccessful();
    } finally {
      // Always ends the transaction, committing only if it was marked successful.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // Forces a full WAL checkpoint so the deletions are written to the main database file. The
      // returned cursor is closed at once.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. It rebuilds the file to reclaim the freed space
      // only when no outer transaction is open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Returns the single MessageDao for this database, creating it on first use.
  @Override
  public MessageDao messageDao() {
    // Fast path: once the field is set, callers skip the lock.
    if (_messageDao != null) {
      return _messageDao;
    } else {
      // Locks on the database instance, so concurrent first calls create only one DAO.
      synchronized(this) {
        // Checks again under the lock, since another thread may have created the DAO between the
        // unlocked check and acquiring the lock.
        if(_messageDao == null) {
          _messageDao = new MessageDao_Impl(this);
        }
        return _messageDao;
      }
    }
  }

  // Same double-checked lazy creation as messageDao, for QueryChannelsQDao_Impl.
  @Override
  public QueryChannelsQDao queryChannelsQDao() {
    if (_queryChannelsQDao != null) {
      return _queryChannelsQDao;
    } else {
      synchronized(this) {
        if(_queryChannelsQDao == null) {
          _queryChannelsQDao = new QueryChannelsQDao_Impl(this);
        }
        return _queryChannelsQDao;
      }
    }
  }

  // Same double-checked lazy creation as messageDao, for ChannelsDao_Impl.
  @Override
  public ChannelsDao channelsDao() {
    if (_channelsDao != null) {
      return _channelsDao;
    } else {
      synchronized(this) {
        if(_channelsDao == null) {
          _channelsDao = new ChannelsDao_Impl(this);
        }
        return _channelsDao;
      }
    }
  }

  // Same double-checked lazy creation as messageDao, for UsersDao_Impl.
  @Override
  public UsersDao usersDao() {
    if (_usersDao != null) {
      return _usersDao;
    } else {
      synchronized(this) {
        if(_usersDao == null) {
          _usersDao = new UsersDao_Impl(this);
        }
        return _usersDao;
      }
    }
  }
}
