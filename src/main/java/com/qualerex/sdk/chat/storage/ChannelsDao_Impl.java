/*
 * Stores Channel objects in the stream_channel table of a Room database and rebuilds them from it.
 * Each Channel, its nested ChannelState, that state's last Message and its Config are flattened
 * into one 53-column row. Writes go through one insertion adapter built in the constructor, and
 * each write call runs in its own transaction. Deletes reuse one shared prepared statement. The
 * two readers run SELECT * by cid and rebuild objects column by column, decoding dates, booleans
 * and serialized lists or maps with the converter classes. The insert's column order, its bind
 * indexes and the column names the readers look up must stay in step.
 */
package com.qualerex.sdk.chat.storage;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.qualerex.sdk.chat.model.Channel;
import com.qualerex.sdk.chat.model.Config;
import com.qualerex.sdk.chat.rest.Message;
import com.qualerex.sdk.chat.rest.response.ChannelState;
import com.qualerex.sdk.chat.storage.converter.AttachmentListConverter;
import com.qualerex.sdk.chat.storage.converter.ChannelUserReadListConverter;
import com.qualerex.sdk.chat.storage.converter.CommandInfoConverter;
import com.qualerex.sdk.chat.storage.converter.CommandListConverter;
import com.qualerex.sdk.chat.storage.converter.DateConverter;
import com.qualerex.sdk.chat.storage.converter.ExtraDataConverter;
import com.qualerex.sdk.chat.storage.converter.MemberListConverter;
import com.qualerex.sdk.chat.storage.converter.ReactionCountConverter;
import com.qualerex.sdk.chat.storage.converter.ReactionListConverter;
import com.qualerex.sdk.chat.storage.converter.UserListConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements ChannelsDao on the RoomDatabase passed to the constructor. It keeps no state besides
 * that database and two reusable statement helpers, so each method can be called on its own in any
 * order. The unchecked-warning suppression covers the raw EntityInsertionAdapter field type and
 * its use in the insert methods.
 */
@SuppressWarnings("unchecked")
public final class ChannelsDao_Impl implements ChannelsDao {
  /**
   * Database that every method runs against. Each read and write first calls
   * assertNotSuspendingTransaction, Room's check that this blocking call is not made from inside a
   * suspending transaction.
   */
  private final RoomDatabase __db;

  /**
   * Adapter that holds the INSERT OR REPLACE text and the bind mapping below. insertChannel and
   * insertChannels both go through it, so a single Channel and a list of Channels are written with
   * exactly the same column layout.
   */
  private final EntityInsertionAdapter __insertionAdapterOfChannel;

  /**
   * Shared statement for the single-cid delete. Room hands out its compiled statement through
   * acquire and expects it back through release, so every acquire in deleteChannel is paired with
   * a release in a finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteChannel;

  /**
   * Only builds the two statement helpers and runs no SQL. Each helper's createQuery supplies the
   * SQL when that helper compiles its statement.
   */
  public ChannelsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Maps one Channel to the 53 placeholders in four fixed blocks. Indexes 1 to 11 hold the
    // channel's own fields, 12 to 14 its ChannelState, 15 to 39 that state's last Message, and 40
    // to 53 its Config. The readers depend on these block limits when they decide whether a nested
    // object was stored.
    this.__insertionAdapterOfChannel = new EntityInsertionAdapter<Channel>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE deletes any existing row that collides with the new one on a unique
        // constraint, then inserts the new row. Saving a channel again therefore overwrites the
        // stored row instead of failing. The column list and the 53 question marks pair up one for
        // one. A new field needs a column name, a placeholder, a bind at the next index and a
        // matching read in both getChannels and getChannel.
        return "INSERT OR REPLACE INTO `stream_channel`(`cid`,`id`,`type`,`lastMessageDate`,`syncStatus`,`createdAt`,`deletedAt`,`updatedAt`,`created_by_user_id`,`frozen`,`extraData`,`state_cid`,`state_reads`,`state_members`,`state_last_message_id`,`state_last_message_cid`,`state_last_message_text`,`state_last_message_html`,`state_last_message_type`,`state_last_message_syncStatus`,`state_last_message_user_id`,`state_last_message_attachments`,`state_last_message_latestReactions`,`state_last_message_ownReactions`,`state_last_message_replyCount`,`state_last_message_created_at`,`state_last_message_updatedAt`,`state_last_message_deletedAt`,`state_last_message_mentionedUsers`,`state_last_message_reactionCounts`,`state_last_message_parentId`,`state_last_message_command`,`state_last_message_commandInfo`,`state_last_message_extraData`,`state_last_message_isStartDay`,`state_last_message_isYesterday`,`state_last_message_isToday`,`state_last_message_date`,`state_last_message_time`,`config_created_at`,`config_updated_at`,`config_name`,`config_typingEvents`,`config_readEvents`,`config_connect_events`,`config_search`,`config_reactionsEnabled`,`config_repliesEnabled`,`config_mutes`,`config_infinite`,`config_max_message_length`,`config_automod`,`config_commands`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Channel value) {
        // Nullable strings take the bindNull branch because the framework's bindString does not
        // accept a null value. This null-check-then-bind pattern repeats for every String column
        // below.
        if (value.getCid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCid());
        }
        if (value.getId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getId());
        }
        if (value.getType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getType());
        }
        // Dates become a Long through DateConverter before binding. Whenever the converter yields
        // null, index 4 gets SQL NULL. The reader turns the Long back into a Date with
        // DateConverter.fromTimestamp.
        final Long _tmp;
        _tmp = DateConverter.dateToTimestamp(value.getLastMessageDate());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        // syncStatus is a boxed Integer, so a null status is stored as NULL and not as 0. The
        // readers keep that difference by testing isNull before getInt.
        if (value.getSyncStatus() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getSyncStatus());
        }
        final Long _tmp_1;
        _tmp_1 = DateConverter.dateToTimestamp(value.getCreatedAt());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_1);
        }
        final Long _tmp_2;
        _tmp_2 = DateConverter.dateToTimestamp(value.getDeletedAt());
        if (_tmp_2 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_2);
        }
        final Long _tmp_3;
        _tmp_3 = DateConverter.dateToTimestamp(value.getUpdatedAt());
        if (_tmp_3 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_3);
        }
        // The creator's user id is stored as plain text in created_by_user_id. The column name
        // differs from the Java property name, so both readers look it up by that exact string.
        if (value.getCreatedByUserID() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCreatedByUserID());
        }
        // frozen is a primitive boolean stored as 1 or 0, never NULL. For example, a frozen
        // channel binds 1 at index 10, and the readers turn any non-zero value back into true.
        final int _tmp_4;
        _tmp_4 = value.isFrozen() ? 1 : 0;
        stmt.bindLong(10, _tmp_4);
        // The extra-data map is stored as one text column through ExtraDataConverter.mapToString.
        // The text layout belongs to that converter, and the readers must use its stringToMap to
        // get the map back.
        final String _tmp_5;
        _tmp_5 = ExtraDataConverter.mapToString(value.getExtraData());
        if (_tmp_5 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_5);
        }
        // With a ChannelState present, indexes 12 to 14 come from the state and 15 to 39 from its
        // last message. With no state, the outer else branch binds NULL to all 28 indexes 12 to 39
        // at once.
        final ChannelState _tmpLastState = value.getLastState();
        if (_tmpLastState != null) {
          if (_tmpLastState.getCid() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmpLastState.getCid());
          }
          final String _tmp_6;
          // Read receipts and members are each stored as a single text column through their list
          // converters, not as separate rows. The readers must decode them with the matching
          // converter.
          _tmp_6 = ChannelUserReadListConverter.someObjectListToString(_tmpLastState.getReads());
          if (_tmp_6 == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmp_6);
          }
          final String _tmp_7;
          _tmp_7 = MemberListConverter.someObjectListToString(_tmpLastState.getMembers());
          if (_tmp_7 == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmp_7);
          }
          // A present state without a last message still binds 12 to 14. It then fills the 25
          // message indexes 15 to 39 with NULL in the inner else branch, so the readers can tell
          // the two cases apart.
          final Message _tmpState_last_message = _tmpLastState.getLastMessage();
          if (_tmpState_last_message != null) {
            if (_tmpState_last_message.getId() == null) {
              stmt.bindNull(15);
            } else {
              stmt.bindString(15, _tmpState_last_message.getId());
            }
            if (_tmpState_last_message.getCid() == null) {
              stmt.bindNull(16);
            } else {
              stmt.bindString(16, _tmpState_last_message.getCid());
            }
            if (_tmpState_last_message.getText() == null) {
              stmt.bindNull(17);
            } else {
              stmt.bindString(17, _tmpState_last_message.getText());
            }
            if (_tmpState_last_message.getHtml() == null) {
              stmt.bindNull(18);
            } else {
              stmt.bindString(18, _tmpState_last_message.getHtml());
            }
            if (_tmpState_last_message.getType() == null) {
              stmt.bindNull(19);
            } else {
              stmt.bindString(19, _tmpState_last_message.getType());
            }
            if (_tmpState_last_message.getSyncStatus() == null) {
              stmt.bindNull(20);
            } else {
              stmt.bindLong(20, _tmpState_last_message.getSyncStatus());
            }
            if (_tmpState_last_message.getUserID() == null) {
              stmt.bindNull(21);
            } else {
              stmt.bindString(21, _tmpState_last_message.getUserID());
            }
            final String _tmp_8;
            // Attachments, both reaction lists and mentioned users are each serialized to text by
            // a converter. latestReactions and ownReactions both use ReactionListConverter but go
            // to separate columns, 23 and 24.
            _tmp_8 = AttachmentListConverter.someObjectListToString(_tmpState_last_message.getAttachments());
            if (_tmp_8 == null) {
              stmt.bindNull(22);
            } else {
              stmt.bindString(22, _tmp_8);
            }
            final String _tmp_9;
            _tmp_9 = ReactionListConverter.someObjectListToString(_tmpState_last_message.getLatestReactions());
            if (_tmp_9 == null) {
              stmt.bindNull(23);
            } else {
              stmt.bindString(23, _tmp_9);
            }
            final String _tmp_10;
            _tmp_10 = ReactionListConverter.someObjectListToString(_tmpState_last_message.getOwnReactions());
            if (_tmp_10 == null) {
              stmt.bindNull(24);
            } else {
              stmt.bindString(24, _tmp_10);
            }
            // replyCount is an int bound directly, with no null branch, so any stored message has
            // a non-NULL value at index 25. The readers' all-NULL test relies on columns like this
            // to recognise that a message was stored.
            stmt.bindLong(25, _tmpState_last_message.getReplyCount());
            final Long _tmp_11;
            _tmp_11 = DateConverter.dateToTimestamp(_tmpState_last_message.getCreatedAt());
            if (_tmp_11 == null) {
              stmt.bindNull(26);
            } else {
              stmt.bindLong(26, _tmp_11);
            }
            final Long _tmp_12;
            _tmp_12 = DateConverter.dateToTimestamp(_tmpState_last_message.getUpdatedAt());
            if (_tmp_12 == null) {
              stmt.bindNull(27);
            } else {
              stmt.bindLong(27, _tmp_12);
            }
            final Long _tmp_13;
            _tmp_13 = DateConverter.dateToTimestamp(_tmpState_last_message.getDeletedAt());
            if (_tmp_13 == null) {
              stmt.bindNull(28);
            } else {
              stmt.bindLong(28, _tmp_13);
            }
            final String _tmp_14;
            _tmp_14 = UserListConverter.someObjectListToString(_tmpState_last_message.getMentionedUsers());
            if (_tmp_14 == null) {
              stmt.bindNull(29);
            } else {
              stmt.bindString(29, _tmp_14);
            }
            final String _tmp_15;
            // Reaction counts, commandInfo and the message's extraData are maps. Each is stored as
            // text through its own converter at indexes 30, 33 and 34.
            _tmp_15 = ReactionCountConverter.mapToString(_tmpState_last_message.getReactionCounts());
            if (_tmp_15 == null) {
              stmt.bindNull(30);
            } else {
              stmt.bindString(30, _tmp_15);
            }
            if (_tmpState_last_message.getParentId() == null) {
              stmt.bindNull(31);
            } else {
              stmt.bindString(31, _tmpState_last_message.getParentId());
            }
            if (_tmpState_last_message.getCommand() == null) {
              stmt.bindNull(32);
            } else {
              stmt.bindString(32, _tmpState_last_message.getCommand());
            }
            final String _tmp_16;
            _tmp_16 = CommandInfoConverter.mapToString(_tmpState_last_message.getCommandInfo());
            if (_tmp_16 == null) {
              stmt.bindNull(33);
            } else {
              stmt.bindString(33, _tmp_16);
            }
            final String _tmp_17;
            _tmp_17 = ExtraDataConverter.mapToString(_tmpState_last_message.getExtraData());
            if (_tmp_17 == null) {
              stmt.bindNull(34);
            } else {
              stmt.bindString(34, _tmp_17);
            }
            // The three day flags, like replyCount, always bind 0 or 1 when a message exists.
            // Indexes 25 and 35 to 37 are therefore never all NULL for a stored message.
            final int _tmp_18;
            _tmp_18 = _tmpState_last_message.isStartDay() ? 1 : 0;
            stmt.bindLong(35, _tmp_18);
            final int _tmp_19;
            _tmp_19 = _tmpState_last_message.isYesterday() ? 1 : 0;
            stmt.bindLong(36, _tmp_19);
            final int _tmp_20;
            _tmp_20 = _tmpState_last_message.isToday() ? 1 : 0;
            stmt.bindLong(37, _tmp_20);
            // The message's date and time are strings stored as given at indexes 38 and 39, with
            // no conversion in either direction.
            if (_tmpState_last_message.getDate() == null) {
              stmt.bindNull(38);
            } else {
              stmt.bindString(38, _tmpState_last_message.getDate());
            }
            if (_tmpState_last_message.getTime() == null) {
              stmt.bindNull(39);
            } else {
              stmt.bindString(39, _tmpState_last_message.getTime());
            }
          } else {
            // All 25 message columns are set to NULL, the exact pattern the readers' inner test
            // looks for to leave lastMessage null inside an otherwise present state.
            stmt.bindNull(15);
            stmt.bindNull(16);
            stmt.bindNull(17);
            stmt.bindNull(18);
            stmt.bindNull(19);
            stmt.bindNull(20);
            stmt.bindNull(21);
            stmt.bindNull(22);
            stmt.bindNull(23);
            stmt.bindNull(24);
            stmt.bindNull(25);
            stmt.bindNull(26);
            stmt.bindNull(27);
            stmt.bindNull(28);
            stmt.bindNull(29);
            stmt.bindNull(30);
            stmt.bindNull(31);
            stmt.bindNull(32);
            stmt.bindNull(33);
            stmt.bindNull(34);
            stmt.bindNull(35);
            stmt.bindNull(36);
            stmt.bindNull(37);
            stmt.bindNull(38);
            stmt.bindNull(39);
          }
        } else {
          // No state at all: 12 to 39 are all NULL, which is the condition under which both
          // readers return a null lastState.
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
          stmt.bindNull(19);
          stmt.bindNull(20);
          stmt.bindNull(21);
          stmt.bindNull(22);
          stmt.bindNull(23);
          stmt.bindNull(24);
          stmt.bindNull(25);
          stmt.bindNull(26);
          stmt.bindNull(27);
          stmt.bindNull(28);
          stmt.bindNull(29);
          stmt.bindNull(30);
          stmt.bindNull(31);
          stmt.bindNull(32);
          stmt.bindNull(33);
          stmt.bindNull(34);
          stmt.bindNull(35);
          stmt.bindNull(36);
          stmt.bindNull(37);
          stmt.bindNull(38);
          stmt.bindNull(39);
        }
        // Config fills the last block, indexes 40 to 53. A null Config binds NULL to all 14 in the
        // else branch.
        final Config _tmpConfig = value.getConfig();
        if (_tmpConfig != null) {
          final Long _tmp_21;
          _tmp_21 = DateConverter.dateToTimestamp(_tmpConfig.getCreated_at());
          if (_tmp_21 == null) {
            stmt.bindNull(40);
          } else {
            stmt.bindLong(40, _tmp_21);
          }
          final Long _tmp_22;
          _tmp_22 = DateConverter.dateToTimestamp(_tmpConfig.getUpdated_at());
          if (_tmp_22 == null) {
            stmt.bindNull(41);
          } else {
            stmt.bindLong(41, _tmp_22);
          }
          if (_tmpConfig.getName() == null) {
            stmt.bindNull(42);
          } else {
            stmt.bindString(42, _tmpConfig.getName());
          }
          // The seven config flags at indexes 43 to 49 are always 0 or 1 for a present Config. A
          // stored Config therefore never looks all-NULL to the readers and always reads back as a
          // non-null Config.
          final int _tmp_23;
          _tmp_23 = _tmpConfig.isTypingEvents() ? 1 : 0;
          stmt.bindLong(43, _tmp_23);
          final int _tmp_24;
          _tmp_24 = _tmpConfig.isReadEvents() ? 1 : 0;
          stmt.bindLong(44, _tmp_24);
          final int _tmp_25;
          _tmp_25 = _tmpConfig.isConnect_events() ? 1 : 0;
          stmt.bindLong(45, _tmp_25);
          final int _tmp_26;
          _tmp_26 = _tmpConfig.isSearch() ? 1 : 0;
          stmt.bindLong(46, _tmp_26);
          final int _tmp_27;
          _tmp_27 = _tmpConfig.isReactionsEnabled() ? 1 : 0;
          stmt.bindLong(47, _tmp_27);
          final int _tmp_28;
          _tmp_28 = _tmpConfig.isRepliesEnabled() ? 1 : 0;
          stmt.bindLong(48, _tmp_28);
          final int _tmp_29;
          _tmp_29 = _tmpConfig.isMutes() ? 1 : 0;
          stmt.bindLong(49, _tmp_29);
          if (_tmpConfig.getInfinite() == null) {
            stmt.bindNull(50);
          } else {
            stmt.bindString(50, _tmpConfig.getInfinite());
          }
          // max_message_length is bound as a number with no null branch, so index 51 holds
          // whatever the getter returns, including 0.
          stmt.bindLong(51, _tmpConfig.getMax_message_length());
          if (_tmpConfig.getAutomod() == null) {
            stmt.bindNull(52);
          } else {
            stmt.bindString(52, _tmpConfig.getAutomod());
          }
          final String _tmp_30;
          // The command list is serialized to one text column by CommandListConverter and decoded
          // by the same converter's stringToSomeObjectList when read.
          _tmp_30 = CommandListConverter.someObjectListToString(_tmpConfig.getCommands());
          if (_tmp_30 == null) {
            stmt.bindNull(53);
          } else {
            stmt.bindString(53, _tmp_30);
          }
        } else {
          // All 14 config indexes 40 to 53 get NULL, the condition under which the readers set
          // config to null.
          stmt.bindNull(40);
          stmt.bindNull(41);
          stmt.bindNull(42);
          stmt.bindNull(43);
          stmt.bindNull(44);
          stmt.bindNull(45);
          stmt.bindNull(46);
          stmt.bindNull(47);
          stmt.bindNull(48);
          stmt.bindNull(49);
          stmt.bindNull(50);
          stmt.bindNull(51);
          stmt.bindNull(52);
          stmt.bindNull(53);
        }
      }
    };
    // Delete statement with one placeholder. With a single bound cid, the IN clause works as an
    // equality test on cid.
    this.__preparedStmtOfDeleteChannel = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM stream_channel WHERE stream_channel.cid IN (?)";
        return _query;
      }
    };
  }

  /**
   * Inserts or replaces one channel inside its own transaction. If the insert throws,
   * setTransactionSuccessful is skipped, so endTransaction in the finally block rolls the write
   * back, and the exception still reaches the caller.
   */
  @Override
  public void insertChannel(final Channel channel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter acquires its compiled statement, calls bind with this channel, executes the
      // insert and releases the statement.
      __insertionAdapterOfChannel.insert(channel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertChannels(final List<Channel> channels) {
    // Writes the whole list in one transaction: either every channel is stored or, if any insert
    // throws, none are. Each element goes through the same bind mapping. A later element that
    // collides with an earlier one replaces it under the OR REPLACE rule, so the last of two
    // entries with the same key wins.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter reuses one compiled statement for every element, which is why bind must set
      // all 53 indexes each time.
      __insertionAdapterOfChannel.insert(channels);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes the row whose cid equals the argument. A cid with no row deletes nothing and raises no
   * error. A null cid binds NULL, and since cid IN (NULL) is never true in SQL, it deletes nothing
   * either.
   */
  @Override
  public void deleteChannel(final String cid) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the transaction begins. It is released only in
    // the finally block after endTransaction, so it goes back to the helper even when the delete
    // throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteChannel.acquire();
    if (cid == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, cid);
    }
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows removed. That count is not passed on, so
      // callers cannot tell whether a row existed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteChannel.release(_stmt);
    }
  }

  /**
   * Loads every stored channel whose cid appears in cids. The SQL is built on each call with one
   * placeholder per element, and a null list fails with a NullPointerException at size(). Cids
   * with no row are simply missing from the result. A cid listed twice still yields its row once,
   * because IN tests membership. No ORDER BY is given, so the result order is not tied to the
   * order of cids.
   */
  @Override
  public List<Channel> getChannels(final List<String> cids) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The statement text depends on the list length, so it cannot be a shared statement like the
    // delete and is assembled here.
    _stringBuilder.append("SELECT * FROM stream_channel WHERE stream_channel.cid IN (");
    final int _inputSize = cids.size();
    // appendPlaceholders writes n comma-separated question marks. For cids of size 3 the finished
    // SQL ends in IN (?,?,?), and the loop below binds indexes 1 to 3.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The list is the only source of arguments, so the argument count equals its size.
    final int _argCount = 0 + _inputSize;
    // RoomSQLiteQuery.acquire takes a pooled query object sized for the argument count. It must go
    // back through release, which the finally block does after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : cids) {
      // A null element binds NULL and matches no row, because comparing any value with NULL is
      // never true. Every other element binds as text at the next index, starting from 1.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    // The query runs and returns an open cursor. The false flag leaves the cursor as returned
    // instead of asking for a copy.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column positions are looked up by name once, before the loop, and reused for every row.
      // getColumnIndexOrThrow fails at once if the table lacks any of the 53 expected columns, so
      // a renamed column shows up here and not as a silently missing value.
      final int _cursorIndexOfCid = CursorUtil.getColumnIndexOrThrow(_cursor, "cid");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfLastMessageDate_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageDate");
      final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedAt");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      final int _cursorIndexOfCreatedByUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by_user_id");
      final int _cursorIndexOfFrozen = CursorUtil.getColumnIndexOrThrow(_cursor, "frozen");
      final int _cursorIndexOfExtraData = CursorUtil.getColumnIndexOrThrow(_cursor, "extraData");
      final int _cursorIndexOfStateCid = CursorUtil.getColumnIndexOrThrow(_cursor, "state_cid");
      final int _cursorIndexOfStateReads = CursorUtil.getColumnIndexOrThrow(_cursor, "state_reads");
      final int _cursorIndexOfStateMembers = CursorUtil.getColumnIndexOrThrow(_cursor, "state_members");
      final int _cursorIndexOfLastMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "state_last_message_id");
      final int _cursorIndexOfLastMessageCid = CursorUtil.getColumnIndexOrThrow(_cursor, "state_last_message_cid");
      final int _cursorIndexOfLastMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "state_last_message_text");
      final int _cursorIndexOfLastMessageHtml = CursorUtil.getColumnIndexOrThrow(_cursor, "state_last_message_html");
      final int _cursorIndexOfLastMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "state_last_message_type");
      final int _cursorIndexOfLastMessageSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "state_last_message_syncStatus");
      final int _cursorIndexOfLastMessageUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "state_last_message_user_id");
      final int _cursorIndexOfLastMessageAttachments = CursorUtil.getColumnIndexOrThrow(_cursor, "state_last_message_attachments");
      final int _cursorIndexOfLastMessageLatestReactions = CursorUtil.getColumnIndexOrThrow(_cursor, "state_last_message_latestReactions");
      final int _cursorIndexOfLastMessageOwnReactions = CursorUtil.getColumnIndexOrThrow(_cursor, "state_last_message_ownReactions");
      final int _cursorIndexOfLastMessageReplyCount = CursorUtil.getColumnIndexOrThrow(_cursor, "state_last_message_replyCount");
      final int _cursorIndexOfLastMessageCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "state_last_message_created_at");
      final int _cursorIndexOfLastMessageUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "state_last_message_updatedAt");
      final int _cursorIndexOfLastMessageDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "state_last_message_deletedAt");
      final int _cursorIndexOfLastMessageMentionedUsers = CursorUtil.getColumnIndexOrThrow(_cursor, "state_last_message_mentionedUsers");
      final int _cursorIndexOfLastMessageReactionCounts = CursorUtil.getColumnIndexOrThrow(_cursor, "state_last_message_reactionCounts");
      final int _cursorIndexOfLastMessageParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "state_last_message_parentId");
      final int _cursorIndexOfLastMessageCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "state_last_message_command");
      final int _cursorIndexOfLastMessageCommandInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "state_last_message_commandInfo");
      final int _cursorIndexOfLastMessageExtraData = CursorUtil.getColumnIndexOrThrow(_cursor, "state_last_message_extraData");
      final int _cursorIndexOfLastMessageIsStartDay = CursorUtil.getColumnIndexOrThrow(_cursor, "state_last_message_isStartDay");
      final int _cursorIndexOfLastMessageIsYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "state_last_message_isYesterday");
      final int _cursorIndexOfLastMessageIsToday = CursorUtil.getColumnIndexOrThrow(_cursor, "state_last_message_isToday");
      final int _cursorIndexOfLastMessageDate = CursorUtil.getColumnIndexOrThrow(_cursor, "state_last_message_date");
      final int _cursorIndexOfLastMessageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "state_last_message_time");
      final int _cursorIndexOfConfigCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "config_created_at");
      final int _cursorIndexOfConfigUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "config_updated_at");
      final int _cursorIndexOfConfigName = CursorUtil.getColumnIndexOrThrow(_cursor, "config_name");
      final int _cursorIndexOfConfigTypingEvents = CursorUtil.getColumnIndexOrThrow(_cursor, "config_typingEvents");
      final int _cursorIndexOfConfigReadEvents = CursorUtil.getColumnIndexOrThrow(_cursor, "config_readEvents");
      final int _cursorIndexOfConfigConnectEvents = CursorUtil.getColumnIndexOrThrow(_cursor, "config_connect_events");
      final int _cursorIndexOfConfigSearch = CursorUtil.getColumnIndexOrThrow(_cursor, "config_search");
      final int _cursorIndexOfConfigReactionsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "config_reactionsEnabled");
      final int _cursorIndexOfConfigRepliesEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "config_repliesEnabled");
      final int _cursorIndexOfConfigMutes = CursorUtil.getColumnIndexOrThrow(_cursor, "config_mutes");
      final int _cursorIndexOfConfigInfinite = CursorUtil.getColumnIndexOrThrow(_cursor, "config_infinite");
      final int _cursorIndexOfConfigMaxMessageLength = CursorUtil.getColumnIndexOrThrow(_cursor, "config_max_message_length");
      final int _cursorIndexOfConfigAutomod = CursorUtil.getColumnIndexOrThrow(_cursor, "config_automod");
      final int _cursorIndexOfConfigCommands = CursorUtil.getColumnIndexOrThrow(_cursor, "config_commands");
      // The list is sized to the cursor's row count, so adding one Channel per row needs no
      // growth.
      final List<Channel> _result = new ArrayList<Channel>(_cursor.getCount());
      // Each row becomes one new Channel. Nested objects are built first, and the Channel is
      // assembled from them at the end of the loop body.
      while(_cursor.moveToNext()) {
        final Channel _item_1;
        final String _tmpCid;
        _tmpCid = _cursor.getString(_cursorIndexOfCid);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final Date _tmpLastMessageDate;
        final Long _tmp;
        // Nullable number columns are checked with isNull before getLong because getLong returns a
        // primitive and cannot report NULL. Only an explicit null Long reaches
        // DateConverter.fromTimestamp.
        if (_cursor.isNull(_cursorIndexOfLastMessageDate_1)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfLastMessageDate_1);
        }
        _tmpLastMessageDate = DateConverter.fromTimestamp(_tmp);
        final Integer _tmpSyncStatus;
        // A stored syncStatus of 2 reads back as Integer 2, and a NULL cell reads back as null,
        // not 0.
        if (_cursor.isNull(_cursorIndexOfSyncStatus)) {
          _tmpSyncStatus = null;
        } else {
          _tmpSyncStatus = _cursor.getInt(_cursorIndexOfSyncStatus);
        }
        final Date _tmpCreatedAt;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        _tmpCreatedAt = DateConverter.fromTimestamp(_tmp_1);
        final Date _tmpDeletedAt;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfDeletedAt)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfDeletedAt);
        }
        _tmpDeletedAt = DateConverter.fromTimestamp(_tmp_2);
        final Date _tmpUpdatedAt;
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfUpdatedAt);
        }
        _tmpUpdatedAt = DateConverter.fromTimestamp(_tmp_3);
        final String _tmpCreatedByUserID;
        _tmpCreatedByUserID = _cursor.getString(_cursorIndexOfCreatedByUserID);
        final boolean _tmpFrozen;
        final int _tmp_4;
        // frozen is read as an int, and any non-zero value means true: a stored 1 gives true and a
        // stored 0 gives false.
        _tmp_4 = _cursor.getInt(_cursorIndexOfFrozen);
        _tmpFrozen = _tmp_4 != 0;
        final String _tmp_5;
        // The extraData text is held raw here and decoded only when the Channel is assembled at
        // the end of the row.
        _tmp_5 = _cursor.getString(_cursorIndexOfExtraData);
        final ChannelState _tmpLastState;
        // lastState becomes null only when all 28 columns 12 to 39 are NULL, the pattern the
        // insert writes for a null state. A single non-NULL cell in that range, such as state_cid
        // alone, makes a ChannelState. A state whose cid and both converted lists were stored as
        // NULL, and which had no message, also meets this test and reads back as null.
        if ((_cursor.isNull(_cursorIndexOfStateCid) && _cursor.isNull(_cursorIndexOfStateReads) && _cursor.isNull(_cursorIndexOfStateMembers) && _cursor.isNull(_cursorIndexOfLastMessageId) && _cursor.isNull(_cursorIndexOfLastMessageCid) && _cursor.isNull(_cursorIndexOfLastMessageText) && _cursor.isNull(_cursorIndexOfLastMessageHtml) && _cursor.isNull(_cursorIndexOfLastMessageType) && _cursor.isNull(_cursorIndexOfLastMessageSyncStatus) && _cursor.isNull(_cursorIndexOfLastMessageUserID) && _cursor.isNull(_cursorIndexOfLastMessageAttachments) && _cursor.isNull(_cursorIndexOfLastMessageLatestReactions) && _cursor.isNull(_cursorIndexOfLastMessageOwnReactions) && _cursor.isNull(_cursorIndexOfLastMessageReplyCount) && _cursor.isNull(_cursorIndexOfLastMessageCreatedAt) && _cursor.isNull(_cursorIndexOfLastMessageUpdatedAt) && _cursor.isNull(_cursorIndexOfLastMessageDeletedAt) && _cursor.isNull(_cursorIndexOfLastMessageMentionedUsers) && _cursor.isNull(_cursorIndexOfLastMessageReactionCounts) && _cursor.isNull(_cursorIndexOfLastMessageParentId) && _cursor.isNull(_cursorIndexOfLastMessageCommand) && _cursor.isNull(_cursorIndexOfLastMessageCommandInfo) && _cursor.isNull(_cursorIndexOfLastMessageExtraData) && _cursor.isNull(_cursorIndexOfLastMessageIsStartDay) && _cursor.isNull(_cursorIndexOfLastMessageIsYesterday) && _cursor.isNull(_cursorIndexOfLastMessageIsToday) && _cursor.isNull(_cursorIndexOfLastMessageDate) && _cursor.isNull(_cursorIndexOfLastMessageTime))) {
          _tmpLastState = null;
        } else {
          final Message _tmpState_last_message;
          // Inside a present state, the Message is rebuilt only when at least one of the 25
          // columns 15 to 39 is non-NULL. The insert always writes replyCount and the three day
          // flags for a stored message, so a stored message is always rebuilt, while the NULLs
          // written for a missing message give back null.
          if ((_cursor.isNull(_cursorIndexOfLastMessageId) && _cursor.isNull(_cursorIndexOfLastMessageCid) && _cursor.isNull(_cursorIndexOfLastMessageText) && _cursor.isNull(_cursorIndexOfLastMessageHtml) && _cursor.isNull(_cursorIndexOfLastMessageType) && _cursor.isNull(_cursorIndexOfLastMessageSyncStatus) && _cursor.isNull(_cursorIndexOfLastMessageUserID) && _cursor.isNull(_cursorIndexOfLastMessageAttachments) && _cursor.isNull(_cursorIndexOfLastMessageLatestReactions) && _cursor.isNull(_cursorIndexOfLastMessageOwnReactions) && _cursor.isNull(_cursorIndexOfLastMessageReplyCount) && _cursor.isNull(_cursorIndexOfLastMessageCreatedAt) && _cursor.isNull(_cursorIndexOfLastMessageUpdatedAt) && _cursor.isNull(_cursorIndexOfLastMessageDeletedAt) && _cursor.isNull(_cursorIndexOfLastMessageMentionedUsers) && _cursor.isNull(_cursorIndexOfLastMessageReactionCounts) && _cursor.isNull(_cursorIndexOfLastMessageParentId) && _cursor.isNull(_cursorIndexOfLastMessageCommand) && _cursor.isNull(_cursorIndexOfLastMessageCommandInfo) && _cursor.isNull(_cursorIndexOfLastMessageExtraData) && _cursor.isNull(_cursorIndexOfLastMessageIsStartDay) && _cursor.isNull(_cursorIndexOfLastMessageIsYesterday) && _cursor.isNull(_cursorIndexOfLastMessageIsToday) && _cursor.isNull(_cursorIndexOfLastMessageDate) && _cursor.isNull(_cursorIndexOfLastMessageTime))) {
            _tmpState_last_message = null;
          } else {
            // The Message is made with its no-argument constructor and filled through setters, one
            // column per setter, in the same order as the bind indexes 15 to 39.
            _tmpState_last_message = new Message();
            final String _tmpId_1;
            _tmpId_1 = _cursor.getString(_cursorIndexOfLastMessageId);
            _tmpState_last_message.setId(_tmpId_1);
            final String _tmpCid_1;
            _tmpCid_1 = _cursor.getString(_cursorIndexOfLastMessageCid);
            _tmpState_last_message.setCid(_tmpCid_1);
            final String _tmpText;
            _tmpText = _cursor.getString(_cursorIndexOfLastMessageText);
            _tmpState_last_message.setText(_tmpText);
            final String _tmpHtml;
            _tmpHtml = _cursor.getString(_cursorIndexOfLastMessageHtml);
            _tmpState_last_message.setHtml(_tmpHtml);
            final String _tmpType_1;
            _tmpType_1 = _cursor.getString(_cursorIndexOfLastMessageType);
            _tmpState_last_message.setType(_tmpType_1);
            final Integer _tmpSyncStatus_1;
            // Like the channel's own status, the message syncStatus keeps NULL as null through the
            // isNull test.
            if (_cursor.isNull(_cursorIndexOfLastMessageSyncStatus)) {
              _tmpSyncStatus_1 = null;
            } else {
              _tmpSyncStatus_1 = _cursor.getInt(_cursorIndexOfLastMessageSyncStatus);
            }
            _tmpState_last_message.setSyncStatus(_tmpSyncStatus_1);
            final String _tmpUserID;
            _tmpUserID = _cursor.getString(_cursorIndexOfLastMessageUserID);
            _tmpState_last_message.setUserID(_tmpUserID);
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfLastMessageAttachments);
            // Serialized lists are decoded by the same converter classes used when binding, paired
            // column by column. ReactionListConverter decodes both latestReactions and
            // ownReactions.
            _tmpState_last_message.setAttachments(AttachmentListConverter.stringToSomeObjectList(_tmp_6));
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfLastMessageLatestReactions);
            _tmpState_last_message.setLatestReactions(ReactionListConverter.stringToSomeObjectList(_tmp_7));
            final String _tmp_8;
            _tmp_8 = _cursor.getString(_cursorIndexOfLastMessageOwnReactions);
            _tmpState_last_message.setOwnReactions(ReactionListConverter.stringToSomeObjectList(_tmp_8));
            final int _tmpReplyCount;
            // replyCount is read as a plain int, matching the bind that never stored NULL for a
            // present message.
            _tmpReplyCount = _cursor.getInt(_cursorIndexOfLastMessageReplyCount);
            _tmpState_last_message.setReplyCount(_tmpReplyCount);
            final Date _tmpCreatedAt_1;
            final Long _tmp_9;
            if (_cursor.isNull(_cursorIndexOfLastMessageCreatedAt)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getLong(_cursorIndexOfLastMessageCreatedAt);
            }
            _tmpCreatedAt_1 = DateConverter.fromTimestamp(_tmp_9);
            _tmpState_last_message.setCreatedAt(_tmpCreatedAt_1);
            final Date _tmpUpdatedAt_1;
            final Long _tmp_10;
            if (_cursor.isNull(_cursorIndexOfLastMessageUpdatedAt)) {
              _tmp_10 = null;
            } else {
              _tmp_10 = _cursor.getLong(_cursorIndexOfLastMessageUpdatedAt);
            }
            _tmpUpdatedAt_1 = DateConverter.fromTimestamp(_tmp_10);
            _tmpState_last_message.setUpdatedAt(_tmpUpdatedAt_1);
            final Date _tmpDeletedAt_1;
            final Long _tmp_11;
            if (_cursor.isNull(_cursorIndexOfLastMessageDeletedAt)) {
              _tmp_11 = null;
            } else {
              _tmp_11 = _cursor.getLong(_cursorIndexOfLastMessageDeletedAt);
            }
            _tmpDeletedAt_1 = DateConverter.fromTimestamp(_tmp_11);
            _tmpState_last_message.setDeletedAt(_tmpDeletedAt_1);
            final String _tmp_12;
            _tmp_12 = _cursor.getString(_cursorIndexOfLastMessageMentionedUsers);
            _tmpState_last_message.setMentionedUsers(UserListConverter.stringToSomeObjectList(_tmp_12));
            final String _tmp_13;
            _tmp_13 = _cursor.getString(_cursorIndexOfLastMessageReactionCounts);
            // Reaction counts, commandInfo and extraData are decoded with the stringToMap method
            // of the converter that encoded each one.
            _tmpState_last_message.setReactionCounts(ReactionCountConverter.stringToMap(_tmp_13));
            final String _tmpParentId;
            _tmpParentId = _cursor.getString(_cursorIndexOfLastMessageParentId);
            _tmpState_last_message.setParentId(_tmpParentId);
            final String _tmpCommand;
            _tmpCommand = _cursor.getString(_cursorIndexOfLastMessageCommand);
            _tmpState_last_message.setCommand(_tmpCommand);
            final String _tmp_14;
            _tmp_14 = _cursor.getString(_cursorIndexOfLastMessageCommandInfo);
            _tmpState_last_message.setCommandInfo(CommandInfoConverter.stringToMap(_tmp_14));
            final String _tmp_15;
            _tmp_15 = _cursor.getString(_cursorIndexOfLastMessageExtraData);
            _tmpState_last_message.setExtraData(ExtraDataConverter.stringToMap(_tmp_15));
            final boolean _tmpIsStartDay;
            final int _tmp_16;
            // The day flags follow the same rule as frozen: any non-zero stored value gives true.
            _tmp_16 = _cursor.getInt(_cursorIndexOfLastMessageIsStartDay);
            _tmpIsStartDay = _tmp_16 != 0;
            _tmpState_last_message.setStartDay(_tmpIsStartDay);
            final boolean _tmpIsYesterday;
            final int _tmp_17;
            _tmp_17 = _cursor.getInt(_cursorIndexOfLastMessageIsYesterday);
            _tmpIsYesterday = _tmp_17 != 0;
            _tmpState_last_message.setYesterday(_tmpIsYesterday);
            final boolean _tmpIsToday;
            final int _tmp_18;
            _tmp_18 = _cursor.getInt(_cursorIndexOfLastMessageIsToday);
            _tmpIsToday = _tmp_18 != 0;
            _tmpState_last_message.setToday(_tmpIsToday);
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfLastMessageDate);
            _tmpState_last_message.setDate(_tmpDate);
            final String _tmpTime;
            _tmpTime = _cursor.getString(_cursorIndexOfLastMessageTime);
            _tmpState_last_message.setTime(_tmpTime);
          }
          // The ChannelState is created after its Message, so the message built above, or null, is
          // attached with one setLastMessage call at the end of this block.
          _tmpLastState = new ChannelState();
          final String _tmpCid_2;
          _tmpCid_2 = _cursor.getString(_cursorIndexOfStateCid);
          _tmpLastState.setCid(_tmpCid_2);
          final String _tmp_19;
          _tmp_19 = _cursor.getString(_cursorIndexOfStateReads);
          // Reads and members are decoded from their text columns with the same list converters
          // the insert used.
          _tmpLastState.setReads(ChannelUserReadListConverter.stringToSomeObjectList(_tmp_19));
          final String _tmp_20;
          _tmp_20 = _cursor.getString(_cursorIndexOfStateMembers);
          _tmpLastState.setMembers(MemberListConverter.stringToSomeObjectList(_tmp_20));
          _tmpLastState.setLastMessage(_tmpState_last_message);
        }
        final Config _tmpConfig;
        // config is null only when all 14 columns 40 to 53 are NULL. Rows written through this
        // adapter always have 0 or 1 in the seven flag columns when a Config exists, so this case
        // arises only when the stored Channel had a null Config.
        if ((_cursor.isNull(_cursorIndexOfConfigCreatedAt) && _cursor.isNull(_cursorIndexOfConfigUpdatedAt) && _cursor.isNull(_cursorIndexOfConfigName) && _cursor.isNull(_cursorIndexOfConfigTypingEvents) && _cursor.isNull(_cursorIndexOfConfigReadEvents) && _cursor.isNull(_cursorIndexOfConfigConnectEvents) && _cursor.isNull(_cursorIndexOfConfigSearch) && _cursor.isNull(_cursorIndexOfConfigReactionsEnabled) && _cursor.isNull(_cursorIndexOfConfigRepliesEnabled) && _cursor.isNull(_cursorIndexOfConfigMutes) && _cursor.isNull(_cursorIndexOfConfigInfinite) && _cursor.isNull(_cursorIndexOfConfigMaxMessageLength) && _cursor.isNull(_cursorIndexOfConfigAutomod) && _cursor.isNull(_cursorIndexOfConfigCommands))) {
          _tmpConfig = null;
        } else {
          _tmpConfig = new Config();
          final Date _tmpCreated_at;
          final Long _tmp_21;
          // Config dates use the same isNull test and DateConverter round trip as the channel's
          // own dates.
          if (_cursor.isNull(_cursorIndexOfConfigCreatedAt)) {
            _tmp_21 = null;
          } else {
            _tmp_21 = _cursor.getLong(_cursorIndexOfConfigCreatedAt);
          }
          _tmpCreated_at = DateConverter.fromTimestamp(_tmp_21);
          _tmpConfig.setCreated_at(_tmpCreated_at);
          final Date _tmpUpdated_at;
          final Long _tmp_22;
          if (_cursor.isNull(_cursorIndexOfConfigUpdatedAt)) {
            _tmp_22 = null;
          } else {
            _tmp_22 = _cursor.getLong(_cursorIndexOfConfigUpdatedAt);
          }
          _tmpUpdated_at = DateConverter.fromTimestamp(_tmp_22);
          _tmpConfig.setUpdated_at(_tmpUpdated_at);
          final String _tmpName;
          _tmpName = _cursor.getString(_cursorIndexOfConfigName);
          _tmpConfig.setName(_tmpName);
          final boolean _tmpTypingEvents;
          final int _tmp_23;
          // Each of the seven config flags turns a stored 1 into true and a stored 0 into false.
          _tmp_23 = _cursor.getInt(_cursorIndexOfConfigTypingEvents);
          _tmpTypingEvents = _tmp_23 != 0;
          _tmpConfig.setTypingEvents(_tmpTypingEvents);
          final boolean _tmpReadEvents;
          final int _tmp_24;
          _tmp_24 = _cursor.getInt(_cursorIndexOfConfigReadEvents);
          _tmpReadEvents = _tmp_24 != 0;
          _tmpConfig.setReadEvents(_tmpReadEvents);
          final boolean _tmpConnect_events;
          final int _tmp_25;
          _tmp_25 = _cursor.getInt(_cursorIndexOfConfigConnectEvents);
          _tmpConnect_events = _tmp_25 != 0;
          _tmpConfig.setConnect_events(_tmpConnect_events);
          final boolean _tmpSearch;
          final int _tmp_26;
          _tmp_26 = _cursor.getInt(_cursorIndexOfConfigSearch);
          _tmpSearch = _tmp_26 != 0;
          _tmpConfig.setSearch(_tmpSearch);
          final boolean _tmpReactionsEnabled;
          final int _tmp_27;
          _tmp_27 = _cursor.getInt(_cursorIndexOfConfigReactionsEnabled);
          _tmpReactionsEnabled = _tmp_27 != 0;
          _tmpConfig.setReactionsEnabled(_tmpReactionsEnabled);
          final boolean _tmpRepliesEnabled;
          final int _tmp_28;
          _tmp_28 = _cursor.getInt(_cursorIndexOfConfigRepliesEnabled);
          _tmpRepliesEnabled = _tmp_28 != 0;
          _tmpConfig.setRepliesEnabled(_tmpRepliesEnabled);
          final boolean _tmpMutes;
          final int _tmp_29;
          _tmp_29 = _cursor.getInt(_cursorIndexOfConfigMutes);
          _tmpMutes = _tmp_29 != 0;
          _tmpConfig.setMutes(_tmpMutes);
          final String _tmpInfinite;
          // infinite and automod are plain text columns, read back as stored, or null for a NULL
          // cell.
          _tmpInfinite = _cursor.getString(_cursorIndexOfConfigInfinite);
          _tmpConfig.setInfinite(_tmpInfinite);
          final int _tmpMax_message_length;
          // max_message_length is read as a plain int and matches the number bound at index 51.
          _tmpMax_message_length = _cursor.getInt(_cursorIndexOfConfigMaxMessageLength);
          _tmpConfig.setMax_message_length(_tmpMax_message_length);
          final String _tmpAutomod;
          _tmpAutomod = _cursor.getString(_cursorIndexOfConfigAutomod);
          _tmpConfig.setAutomod(_tmpAutomod);
          final String _tmp_30;
          _tmp_30 = _cursor.getString(_cursorIndexOfConfigCommands);
          // The command list is decoded from text with CommandListConverter, mirroring the encode
          // at index 53.
          _tmpConfig.setCommands(CommandListConverter.stringToSomeObjectList(_tmp_30));
        }
        // The Channel is assembled last, after every nested part is ready. Its extraData map is
        // decoded from the raw text at this point.
        _item_1 = new Channel();
        _item_1.setCid(_tmpCid);
        _item_1.setId(_tmpId);
        _item_1.setType(_tmpType);
        _item_1.setLastMessageDate(_tmpLastMessageDate);
        _item_1.setSyncStatus(_tmpSyncStatus);
        _item_1.setCreatedAt(_tmpCreatedAt);
        _item_1.setDeletedAt(_tmpDeletedAt);
        _item_1.setUpdatedAt(_tmpUpdatedAt);
        _item_1.setCreatedByUserID(_tmpCreatedByUserID);
        _item_1.setFrozen(_tmpFrozen);
        _item_1.setExtraData(ExtraDataConverter.stringToMap(_tmp_5));
        _item_1.setLastState(_tmpLastState);
        _item_1.setConfig(_tmpConfig);
        // Rows are added in cursor order, which the query does not sort.
        _result.add(_item_1);
      }
      // When no cid matches, the result is an empty list, not null.
      return _result;
    } finally {
      // The cursor is closed first and the pooled query released second. Both run in the finally
      // block, so they happen even when a read or a converter throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one channel by cid with a fixed single-placeholder query, using the same
   * column-to-object mapping as getChannels. It returns null when no row matches. A null cid binds
   * NULL, which never matches, so it also returns null.
   */
  @Override
  public Channel getChannel(final String cid) {
    // IN (?) with one argument acts as cid = ?, so this text never changes and needs no builder.
    final String _sql = "SELECT * FROM stream_channel WHERE stream_channel.cid IN (?)";
    // A pooled query object sized for exactly one argument. It is given back by the release in the
    // finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (cid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cid);
    }
    __db.assertNotSuspendingTransaction();
    // Runs the lookup before any column is read. The cursor holds at most the rows whose cid
    // equals the argument.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // The same 53 name lookups as in getChannels. A change to the table's columns must be made
      // here, in getChannels and in the insert's bind, or one of them will throw or misread.
      final int _cursorIndexOfCid = CursorUtil.getColumnIndexOrThrow(_cursor, "cid");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfLastMessageDate_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessageDate");
      final int _cursorIndexOfSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "syncStatus");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deletedAt");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      final int _cursorIndexOfCreatedByUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by_user_id");
      final int _cursorIndexOfFrozen = CursorUtil.getColumnIndexOrThrow(_cursor, "frozen");
      final int _cursorIndexOfExtraData = CursorUtil.getColumnIndexOrThrow(_cursor, "extraData");
      final int _cursorIndexOfStateCid = CursorUtil.getColumnIndexOrThrow(_cursor, "state_cid");
      final int _cursorIndexOfStateReads = CursorUtil.getColumnIndexOrThrow(_cursor, "state_reads");
      final int _cursorIndexOfStateMembers = CursorUtil.getColumnIndexOrThrow(_cursor, "state_members");
      final int _cursorIndexOfLastMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "state_last_message_id");
      final int _cursorIndexOfLastMessageCid = CursorUtil.getColumnIndexOrThrow(_cursor, "state_last_message_cid");
      final int _cursorIndexOfLastMessageText = CursorUtil.getColumnIndexOrThrow(_cursor, "state_last_message_text");
      final int _cursorIndexOfLastMessageHtml = CursorUtil.getColumnIndexOrThrow(_cursor, "state_last_message_html");
      final int _cursorIndexOfLastMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "state_last_message_type");
      final int _cursorIndexOfLastMessageSyncStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "state_last_message_syncStatus");
      final int _cursorIndexOfLastMessageUserID = CursorUtil.getColumnIndexOrThrow(_cursor, "state_last_message_user_id");
      final int _cursorIndexOfLastMessageAttachments = CursorUtil.getColumnIndexOrThrow(_cursor, "state_last_message_attachments");
      final int _cursorIndexOfLastMessageLatestReactions = CursorUtil.getColumnIndexOrThrow(_cursor, "state_last_message_latestReactions");
      final int _cursorIndexOfLastMessageOwnReactions = CursorUtil.getColumnIndexOrThrow(_cursor, "state_last_message_ownReactions");
      final int _cursorIndexOfLastMessageReplyCount = CursorUtil.getColumnIndexOrThrow(_cursor, "state_last_message_replyCount");
      final int _cursorIndexOfLastMessageCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "state_last_message_created_at");
      final int _cursorIndexOfLastMessageUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "state_last_message_updatedAt");
      final int _cursorIndexOfLastMessageDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "state_last_message_deletedAt");
      final int _cursorIndexOfLastMessageMentionedUsers = CursorUtil.getColumnIndexOrThrow(_cursor, "state_last_message_mentionedUsers");
      final int _cursorIndexOfLastMessageReactionCounts = CursorUtil.getColumnIndexOrThrow(_cursor, "state_last_message_reactionCounts");
      final int _cursorIndexOfLastMessageParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "state_last_message_parentId");
      final int _cursorIndexOfLastMessageCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "state_last_message_command");
      final int _cursorIndexOfLastMessageCommandInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "state_last_message_commandInfo");
      final int _cursorIndexOfLastMessageExtraData = CursorUtil.getColumnIndexOrThrow(_cursor, "state_last_message_extraData");
      final int _cursorIndexOfLastMessageIsStartDay = CursorUtil.getColumnIndexOrThrow(_cursor, "state_last_message_isStartDay");
      final int _cursorIndexOfLastMessageIsYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "state_last_message_isYesterday");
      final int _cursorIndexOfLastMessageIsToday = CursorUtil.getColumnIndexOrThrow(_cursor, "state_last_message_isToday");
      final int _cursorIndexOfLastMessageDate = CursorUtil.getColumnIndexOrThrow(_cursor, "state_last_message_date");
      final int _cursorIndexOfLastMessageTime = CursorUtil.getColumnIndexOrThrow(_cursor, "state_last_message_time");
      final int _cursorIndexOfConfigCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "config_created_at");
      final int _cursorIndexOfConfigUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "config_updated_at");
      final int _cursorIndexOfConfigName = CursorUtil.getColumnIndexOrThrow(_cursor, "config_name");
      final int _cursorIndexOfConfigTypingEvents = CursorUtil.getColumnIndexOrThrow(_cursor, "config_typingEvents");
      final int _cursorIndexOfConfigReadEvents = CursorUtil.getColumnIndexOrThrow(_cursor, "config_readEvents");
      final int _cursorIndexOfConfigConnectEvents = CursorUtil.getColumnIndexOrThrow(_cursor, "config_connect_events");
      final int _cursorIndexOfConfigSearch = CursorUtil.getColumnIndexOrThrow(_cursor, "config_search");
      final int _cursorIndexOfConfigReactionsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "config_reactionsEnabled");
      final int _cursorIndexOfConfigRepliesEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "config_repliesEnabled");
      final int _cursorIndexOfConfigMutes = CursorUtil.getColumnIndexOrThrow(_cursor, "config_mutes");
      final int _cursorIndexOfConfigInfinite = CursorUtil.getColumnIndexOrThrow(_cursor, "config_infinite");
      final int _cursorIndexOfConfigMaxMessageLength = CursorUtil.getColumnIndexOrThrow(_cursor, "config_max_message_length");
      final int _cursorIndexOfConfigAutomod = CursorUtil.getColumnIndexOrThrow(_cursor, "config_automod");
      final int _cursorIndexOfConfigCommands = CursorUtil.getColumnIndexOrThrow(_cursor, "config_commands");
      final Channel _result;
      // Only the first row is read: moveToFirst returns false for an empty result, and any further
      // rows are not read.
      if(_cursor.moveToFirst()) {
        final String _tmpCid;
        _tmpCid = _cursor.getString(_cursorIndexOfCid);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final Date _tmpLastMessageDate;
        final Long _tmp;
        // The channel's own dates and syncStatus are decoded exactly as in the list reader. A NULL
        // cell gives a null Date or Integer.
        if (_cursor.isNull(_cursorIndexOfLastMessageDate_1)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfLastMessageDate_1);
        }
        _tmpLastMessageDate = DateConverter.fromTimestamp(_tmp);
        final Integer _tmpSyncStatus;
        if (_cursor.isNull(_cursorIndexOfSyncStatus)) {
          _tmpSyncStatus = null;
        } else {
          _tmpSyncStatus = _cursor.getInt(_cursorIndexOfSyncStatus);
        }
        final Date _tmpCreatedAt;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        _tmpCreatedAt = DateConverter.fromTimestamp(_tmp_1);
        final Date _tmpDeletedAt;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfDeletedAt)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfDeletedAt);
        }
        _tmpDeletedAt = DateConverter.fromTimestamp(_tmp_2);
        final Date _tmpUpdatedAt;
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfUpdatedAt);
        }
        _tmpUpdatedAt = DateConverter.fromTimestamp(_tmp_3);
        final String _tmpCreatedByUserID;
        _tmpCreatedByUserID = _cursor.getString(_cursorIndexOfCreatedByUserID);
        final boolean _tmpFrozen;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfFrozen);
        // frozen again treats any non-zero stored int as true.
        _tmpFrozen = _tmp_4 != 0;
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfExtraData);
        final ChannelState _tmpLastState;
        // The same 28-column all-NULL test as in getChannels decides whether lastState is null. A
        // stored state_cid alone is enough to produce a ChannelState.
        if ((_cursor.isNull(_cursorIndexOfStateCid) && _cursor.isNull(_cursorIndexOfStateReads) && _cursor.isNull(_cursorIndexOfStateMembers) && _cursor.isNull(_cursorIndexOfLastMessageId) && _cursor.isNull(_cursorIndexOfLastMessageCid) && _cursor.isNull(_cursorIndexOfLastMessageText) && _cursor.isNull(_cursorIndexOfLastMessageHtml) && _cursor.isNull(_cursorIndexOfLastMessageType) && _cursor.isNull(_cursorIndexOfLastMessageSyncStatus) && _cursor.isNull(_cursorIndexOfLastMessageUserID) && _cursor.isNull(_cursorIndexOfLastMessageAttachments) && _cursor.isNull(_cursorIndexOfLastMessageLatestReactions) && _cursor.isNull(_cursorIndexOfLastMessageOwnReactions) && _cursor.isNull(_cursorIndexOfLastMessageReplyCount) && _cursor.isNull(_cursorIndexOfLastMessageCreatedAt) && _cursor.isNull(_cursorIndexOfLastMessageUpdatedAt) && _cursor.isNull(_cursorIndexOfLastMessageDeletedAt) && _cursor.isNull(_cursorIndexOfLastMessageMentionedUsers) && _cursor.isNull(_cursorIndexOfLastMessageReactionCounts) && _cursor.isNull(_cursorIndexOfLastMessageParentId) && _cursor.isNull(_cursorIndexOfLastMessageCommand) && _cursor.isNull(_cursorIndexOfLastMessageCommandInfo) && _cursor.isNull(_cursorIndexOfLastMessageExtraData) && _cursor.isNull(_cursorIndexOfLastMessageIsStartDay) && _cursor.isNull(_cursorIndexOfLastMessageIsYesterday) && _cursor.isNull(_cursorIndexOfLastMessageIsToday) && _cursor.isNull(_cursorIndexOfLastMessageDate) && _cursor.isNull(_cursorIndexOfLastMessageTime))) {
          _tmpLastState = null;
        } else {
          final Message _tmpState_last_message;
          // The 25-column test for the last message. A stored message always has non-NULL
          // replyCount and day flags, so it comes back as a Message.
          if ((_cursor.isNull(_cursorIndexOfLastMessageId) && _cursor.isNull(_cursorIndexOfLastMessageCid) && _cursor.isNull(_cursorIndexOfLastMessageText) && _cursor.isNull(_cursorIndexOfLastMessageHtml) && _cursor.isNull(_cursorIndexOfLastMessageType) && _cursor.isNull(_cursorIndexOfLastMessageSyncStatus) && _cursor.isNull(_cursorIndexOfLastMessageUserID) && _cursor.isNull(_cursorIndexOfLastMessageAttachments) && _cursor.isNull(_cursorIndexOfLastMessageLatestReactions) && _cursor.isNull(_cursorIndexOfLastMessageOwnReactions) && _cursor.isNull(_cursorIndexOfLastMessageReplyCount) && _cursor.isNull(_cursorIndexOfLastMessageCreatedAt) && _cursor.isNull(_cursorIndexOfLastMessageUpdatedAt) && _cursor.isNull(_cursorIndexOfLastMessageDeletedAt) && _cursor.isNull(_cursorIndexOfLastMessageMentionedUsers) && _cursor.isNull(_cursorIndexOfLastMessageReactionCounts) && _cursor.isNull(_cursorIndexOfLastMessageParentId) && _cursor.isNull(_cursorIndexOfLastMessageCommand) && _cursor.isNull(_cursorIndexOfLastMessageCommandInfo) && _cursor.isNull(_cursorIndexOfLastMessageExtraData) && _cursor.isNull(_cursorIndexOfLastMessageIsStartDay) && _cursor.isNull(_cursorIndexOfLastMessageIsYesterday) && _cursor.isNull(_cursorIndexOfLastMessageIsToday) && _cursor.isNull(_cursorIndexOfLastMessageDate) && _cursor.isNull(_cursorIndexOfLastMessageTime))) {
            _tmpState_last_message = null;
          } else {
            // Message fields are set one column at a time, with the same converters for lists and
            // maps as the list reader.
            _tmpState_last_message = new Message();
            final String _tmpId_1;
            _tmpId_1 = _cursor.getString(_cursorIndexOfLastMessageId);
            _tmpState_last_message.setId(_tmpId_1);
            final String _tmpCid_1;
            _tmpCid_1 = _cursor.getString(_cursorIndexOfLastMessageCid);
            _tmpState_last_message.setCid(_tmpCid_1);
            final String _tmpText;
            _tmpText = _cursor.getString(_cursorIndexOfLastMessageText);
            _tmpState_last_message.setText(_tmpText);
            final String _tmpHtml;
            _tmpHtml = _cursor.getString(_cursorIndexOfLastMessageHtml);
            _tmpState_last_message.setHtml(_tmpHtml);
            final String _tmpType_1;
            _tmpType_1 = _cursor.getString(_cursorIndexOfLastMessageType);
            _tmpState_last_message.setType(_tmpType_1);
            final Integer _tmpSyncStatus_1;
            if (_cursor.isNull(_cursorIndexOfLastMessageSyncStatus)) {
              _tmpSyncStatus_1 = null;
            } else {
              _tmpSyncStatus_1 = _cursor.getInt(_cursorIndexOfLastMessageSyncStatus);
            }
            _tmpState_last_message.setSyncStatus(_tmpSyncStatus_1);
            final String _tmpUserID;
            _tmpUserID = _cursor.getString(_cursorIndexOfLastMessageUserID);
            _tmpState_last_message.setUserID(_tmpUserID);
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfLastMessageAttachments);
            _tmpState_last_message.setAttachments(AttachmentListConverter.stringToSomeObjectList(_tmp_6));
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfLastMessageLatestReactions);
            _tmpState_last_message.setLatestReactions(ReactionListConverter.stringToSomeObjectList(_tmp_7));
            final String _tmp_8;
            _tmp_8 = _cursor.getString(_cursorIndexOfLastMessageOwnReactions);
            _tmpState_last_message.setOwnReactions(ReactionListConverter.stringToSomeObjectList(_tmp_8));
            final int _tmpReplyCount;
            _tmpReplyCount = _cursor.getInt(_cursorIndexOfLastMessageReplyCount);
            _tmpState_last_message.setReplyCount(_tmpReplyCount);
            final Date _tmpCreatedAt_1;
            final Long _tmp_9;
            if (_cursor.isNull(_cursorIndexOfLastMessageCreatedAt)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getLong(_cursorIndexOfLastMessageCreatedAt);
            }
            _tmpCreatedAt_1 = DateConverter.fromTimestamp(_tmp_9);
            _tmpState_last_message.setCreatedAt(_tmpCreatedAt_1);
            final Date _tmpUpdatedAt_1;
            final Long _tmp_10;
            if (_cursor.isNull(_cursorIndexOfLastMessageUpdatedAt)) {
              _tmp_10 = null;
            } else {
              _tmp_10 = _cursor.getLong(_cursorIndexOfLastMessageUpdatedAt);
            }
            _tmpUpdatedAt_1 = DateConverter.fromTimestamp(_tmp_10);
            _tmpState_last_message.setUpdatedAt(_tmpUpdatedAt_1);
            final Date _tmpDeletedAt_1;
            final Long _tmp_11;
            if (_cursor.isNull(_cursorIndexOfLastMessageDeletedAt)) {
              _tmp_11 = null;
            } else {
              _tmp_11 = _cursor.getLong(_cursorIndexOfLastMessageDeletedAt);
            }
            _tmpDeletedAt_1 = DateConverter.fromTimestamp(_tmp_11);
            _tmpState_last_message.setDeletedAt(_tmpDeletedAt_1);
            final String _tmp_12;
            _tmp_12 = _cursor.getString(_cursorIndexOfLastMessageMentionedUsers);
            _tmpState_last_message.setMentionedUsers(UserListConverter.stringToSomeObjectList(_tmp_12));
            final String _tmp_13;
            _tmp_13 = _cursor.getString(_cursorIndexOfLastMessageReactionCounts);
            _tmpState_last_message.setReactionCounts(ReactionCountConverter.stringToMap(_tmp_13));
            final String _tmpParentId;
            _tmpParentId = _cursor.getString(_cursorIndexOfLastMessageParentId);
            _tmpState_last_message.setParentId(_tmpParentId);
            final String _tmpCommand;
            _tmpCommand = _cursor.getString(_cursorIndexOfLastMessageCommand);
            _tmpState_last_message.setCommand(_tmpCommand);
            final String _tmp_14;
            _tmp_14 = _cursor.getString(_cursorIndexOfLastMessageCommandInfo);
            _tmpState_last_message.setCommandInfo(CommandInfoConverter.stringToMap(_tmp_14));
            final String _tmp_15;
            _tmp_15 = _cursor.getString(_cursorIndexOfLastMessageExtraData);
            _tmpState_last_message.setExtraData(ExtraDataConverter.stringToMap(_tmp_15));
            final boolean _tmpIsStartDay;
            final int _tmp_16;
            _tmp_16 = _cursor.getInt(_cursorIndexOfLastMessageIsStartDay);
            _tmpIsStartDay = _tmp_16 != 0;
            _tmpState_last_message.setStartDay(_tmpIsStartDay);
            final boolean _tmpIsYesterday;
            final int _tmp_17;
            _tmp_17 = _cursor.getInt(_cursorIndexOfLastMessageIsYesterday);
            _tmpIsYesterday = _tmp_17 != 0;
            _tmpState_last_message.setYesterday(_tmpIsYesterday);
            final boolean _tmpIsToday;
            final int _tmp_18;
            _tmp_18 = _cursor.getInt(_cursorIndexOfLastMessageIsToday);
            _tmpIsToday = _tmp_18 != 0;
            _tmpState_last_message.setToday(_tmpIsToday);
            final String _tmpDate;
            _tmpDate = _cursor.getString(_cursorIndexOfLastMessageDate);
            _tmpState_last_message.setDate(_tmpDate);
            final String _tmpTime;
            _tmpTime = _cursor.getString(_cursorIndexOfLastMessageTime);
            _tmpState_last_message.setTime(_tmpTime);
          }
          // The state is built after its message so the message, possibly null, is attached in one
          // step.
          _tmpLastState = new ChannelState();
          final String _tmpCid_2;
          _tmpCid_2 = _cursor.getString(_cursorIndexOfStateCid);
          _tmpLastState.setCid(_tmpCid_2);
          final String _tmp_19;
          _tmp_19 = _cursor.getString(_cursorIndexOfStateReads);
          _tmpLastState.setReads(ChannelUserReadListConverter.stringToSomeObjectList(_tmp_19));
          final String _tmp_20;
          _tmp_20 = _cursor.getString(_cursorIndexOfStateMembers);
          _tmpLastState.setMembers(MemberListConverter.stringToSomeObjectList(_tmp_20));
          _tmpLastState.setLastMessage(_tmpState_last_message);
        }
        final Config _tmpConfig;
        // config is null only when all 14 config columns are NULL. For rows this adapter wrote,
        // that means the stored Channel had no Config.
        if ((_cursor.isNull(_cursorIndexOfConfigCreatedAt) && _cursor.isNull(_cursorIndexOfConfigUpdatedAt) && _cursor.isNull(_cursorIndexOfConfigName) && _cursor.isNull(_cursorIndexOfConfigTypingEvents) && _cursor.isNull(_cursorIndexOfConfigReadEvents) && _cursor.isNull(_cursorIndexOfConfigConnectEvents) && _cursor.isNull(_cursorIndexOfConfigSearch) && _cursor.isNull(_cursorIndexOfConfigReactionsEnabled) && _cursor.isNull(_cursorIndexOfConfigRepliesEnabled) && _cursor.isNull(_cursorIndexOfConfigMutes) && _cursor.isNull(_cursorIndexOfConfigInfinite) && _cursor.isNull(_cursorIndexOfConfigMaxMessageLength) && _cursor.isNull(_cursorIndexOfConfigAutomod) && _cursor.isNull(_cursorIndexOfConfigCommands))) {
          _tmpConfig = null;
        } else {
          // Config is rebuilt field by field: dates through DateConverter, flags as non-zero
          // checks, text read directly, and commands through CommandListConverter.
          _tmpConfig = new Config();
          final Date _tmpCreated_at;
          final Long _tmp_21;
          if (_cursor.isNull(_cursorIndexOfConfigCreatedAt)) {
            _tmp_21 = null;
          } else {
            _tmp_21 = _cursor.getLong(_cursorIndexOfConfigCreatedAt);
          }
          _tmpCreated_at = DateConverter.fromTimestamp(_tmp_21);
          _tmpConfig.setCreated_at(_tmpCreated_at);
          final Date _tmpUpdated_at;
          final Long _tmp_22;
          if (_cursor.isNull(_cursorIndexOfConfigUpdatedAt)) {
            _tmp_22 = null;
          } else {
            _tmp_22 = _cursor.getLong(_cursorIndexOfConfigUpdatedAt);
          }
          _tmpUpdated_at = DateConverter.fromTimestamp(_tmp_22);
          _tmpConfig.setUpdated_at(_tmpUpdated_at);
          final String _tmpName;
          _tmpName = _cursor.getString(_cursorIndexOfConfigName);
          _tmpConfig.setName(_tmpName);
          final boolean _tmpTypingEvents;
          final int _tmp_23;
          _tmp_23 = _cursor.getInt(_cursorIndexOfConfigTypingEvents);
          _tmpTypingEvents = _tmp_23 != 0;
          _tmpConfig.setTypingEvents(_tmpTypingEvents);
          final boolean _tmpReadEvents;
          final int _tmp_24;
          _tmp_24 = _cursor.getInt(_cursorIndexOfConfigReadEvents);
          _tmpReadEvents = _tmp_24 != 0;
          _tmpConfig.setReadEvents(_tmpReadEvents);
          final boolean _tmpConnect_events;
          final int _tmp_25;
          _tmp_25 = _cursor.getInt(_cursorIndexOfConfigConnectEvents);
          _tmpConnect_events = _tmp_25 != 0;
          _tmpConfig.setConnect_events(_tmpConnect_events);
          final boolean _tmpSearch;
          final int _tmp_26;
          _tmp_26 = _cursor.getInt(_cursorIndexOfConfigSearch);
          _tmpSearch = _tmp_26 != 0;
          _tmpConfig.setSearch(_tmpSearch);
          final boolean _tmpReactionsEnabled;
          final int _tmp_27;
          _tmp_27 = _cursor.getInt(_cursorIndexOfConfigReactionsEnabled);
          _tmpReactionsEnabled = _tmp_27 != 0;
          _tmpConfig.setReactionsEnabled(_tmpReactionsEnabled);
          final boolean _tmpRepliesEnabled;
          final int _tmp_28;
          _tmp_28 = _cursor.getInt(_cursorIndexOfConfigRepliesEnabled);
          _tmpRepliesEnabled = _tmp_28 != 0;
          _tmpConfig.setRepliesEnabled(_tmpRepliesEnabled);
          final boolean _tmpMutes;
          final int _tmp_29;
          _tmp_29 = _cursor.getInt(_cursorIndexOfConfigMutes);
          _tmpMutes = _tmp_29 != 0;
          _tmpConfig.setMutes(_tmpMutes);
          final String _tmpInfinite;
          _tmpInfinite = _cursor.getString(_cursorIndexOfConfigInfinite);
          _tmpConfig.setInfinite(_tmpInfinite);
          final int _tmpMax_message_length;
          _tmpMax_message_length = _cursor.getInt(_cursorIndexOfConfigMaxMessageLength);
          _tmpConfig.setMax_message_length(_tmpMax_message_length);
          final String _tmpAutomod;
          _tmpAutomod = _cursor.getString(_cursorIndexOfConfigAutomod);
          _tmpConfig.setAutomod(_tmpAutomod);
          final String _tmp_30;
          _tmp_30 = _cursor.getString(_cursorIndexOfConfigCommands);
          _tmpConfig.setCommands(CommandListConverter.stringToSomeObjectList(_tmp_30));
        }
        // The single Channel is assembled the same way as each list element, with extraData
        // decoded last from its text column.
        _result = new Channel();
        _result.setCid(_tmpCid);
        _result.setId(_tmpId);
        _result.setType(_tmpType);
        _result.setLastMessageDate(_tmpLastMessageDate);
        _result.setSyncStatus(_tmpSyncStatus);
        _result.setCreatedAt(_tmpCreatedAt);
        _result.setDeletedAt(_tmpDeletedAt);
        _result.setUpdatedAt(_tmpUpdatedAt);
        _result.setCreatedByUserID(_tmpCreatedByUserID);
        _result.setFrozen(_tmpFrozen);
        _result.setExtraData(ExtraDataConverter.stringToMap(_tmp_5));
        _result.setLastState(_tmpLastState);
        _result.setConfig(_tmpConfig);
      } else {
        // No matching row gives null, not an empty Channel, so callers must check the result
        // before use.
        _result = null;
      }
      return _result;
    } finally {
      // Cleanup order matches getChannels: close the cursor, then release the pooled query, both
      // in finally so they run even if reading fails.
      _cursor.close();
      _statement.release();
    }
  }
}
