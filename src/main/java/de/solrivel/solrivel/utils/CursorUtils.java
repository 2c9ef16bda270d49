/*
 * Static helpers that read typed values from the current row of an Android Cursor by column name,
 * and map between a row's "_id" value and its position. The id helpers move the cursor as a side
 * effect and use Long.MIN_VALUE to mean "no row could be read", a value that getPositionFromId
 * treats as no id. Each typed getter looks up its column either strictly, throwing
 * IllegalArgumentException when the column is absent, or leniently, falling back to null or to the
 * caller's default.
 */
package de.solrivel.solrivel.utils;

import android.database.Cursor;

import java.util.Date;

public class CursorUtils {

    /**
     * Moves the cursor to the given position and reads the id column there, so the cursor stays on
     * that row afterwards.
     */
    public static long getItemId(Cursor cursor, int colIndexId, int position) {

        if (cursor != null) {
            if (cursor.moveToPosition(position)) {
                return cursor.getLong(colIndexId);
            }
        }

        // Long.MIN_VALUE is returned for a null cursor or an out-of-range position;
        // getPositionFromId checks for this same value.
        return Long.MIN_VALUE;
    }

    public static long getItemId(Cursor cursor, int position) {

        return getItemId(cursor, CursorUtils.getIndexId(cursor), position);
    }

    /**
     * Re-reads the row the cursor already sits on; a null cursor passes position -1 and falls
     * through to Long.MIN_VALUE.
     */
    public static long getItemId(Cursor cursor) {

        return getItemId(cursor, CursorUtils.getIndexId(cursor),
                cursor == null ? -1 : cursor.getPosition());
    }

    public static int getIndexId(Cursor cursor)
            throws IllegalArgumentException {

        if (cursor == null)
            return -1;

        // Throws IllegalArgumentException if the cursor has no "_id" column.
        return cursor.getColumnIndexOrThrow("_id");
    }

    /**
     * Linear scan that reads the id of each row in turn and leaves the cursor on the matched row,
     * or on the last row if there is no match.
     */
    public static int getPositionFromId(Cursor cursor, long id) {

        // A null cursor or the "no id" value gives position 0, not -1, so callers land on the
        // first row.
        if (cursor == null || id == Long.MIN_VALUE)
            return 0;

        int indexId = getIndexId(cursor);
        int count = cursor.getCount();

        for (int position = 0; position < count; ++position) {

            if (id == getItemId(cursor, indexId, position)) {

                return position;
            }
        }

        // An id that is absent from a non-null cursor gives -1, which moveToId then passes on to
        // moveToPosition.
        return -1;
    }

    public static boolean moveToId(Cursor cursor, long id) {

        // Returns whatever moveToPosition reports for the found position.
        return cursor.moveToPosition(getPositionFromId(cursor, id));
    }

    /**
     * Reads from the current row; a missing optional column gives null instead of throwing.
     */
    public static String getString(Cursor cursor, String colName,
                                   boolean isRequired) throws IllegalArgumentException {

        int colIndex = -1;

        if (isRequired) {
            colIndex = cursor.getColumnIndexOrThrow(colName);
        } else {
            colIndex = cursor.getColumnIndex(colName);
        }

        if (colIndex == -1) {
            return null;
        }

        return cursor.getString(colIndex);
    }

    public static String[] getStringArray(Cursor cursor, String[] cols,
                                          boolean isRequired) throws IllegalArgumentException {

        // A null or empty column list gives null rather than an empty array.
        if (cols == null || cols.length < 1) {
            return null;
        }

        String[] result = new String[cols.length];

        int colIndex = -1;

        for (int i = 0; i < cols.length; ++i) {

            if (isRequired) {
                colIndex = cursor.getColumnIndexOrThrow(cols[i]);
            } else {
                colIndex = cursor.getColumnIndex(cols[i]);
            }

            // One missing optional column discards every value already read and returns null for
            // the whole array.
            if (colIndex == -1) {
                return null;
            }

            result[i] = cursor.getString(colIndex);
        }

        return result;
    }

    public static long getLong(Cursor cursor, String colName, long defValue,
                               boolean isRequired) throws IllegalArgumentException {

        int colIndex = -1;

        if (isRequired) {
            colIndex = cursor.getColumnIndexOrThrow(colName);
        } else {
            colIndex = cursor.getColumnIndex(colName);
        }

        // Both an absent optional column and an SQL NULL value yield defValue, so the caller
        // cannot tell these two cases apart.
        if (colIndex == -1 || cursor.isNull(colIndex)) {
            return defValue;
        }

        return cursor.getLong(colIndex);
    }

    public static int getInt(Cursor cursor, String colName, int defValue,
                             boolean isRequired) throws IllegalArgumentException {

        int colIndex = -1;

        if (isRequired) {
            colIndex = cursor.getColumnIndexOrThrow(colName);
        } else {
            colIndex = cursor.getColumnIndex(colName);
        }

        if (colIndex == -1 || cursor.isNull(colIndex)) {
            return defValue;
        }

        return cursor.getInt(colIndex);
    }

    public static float getFloat(Cursor cursor, String colName,
                                 float defValue, boolean isRequired) throws IllegalArgumentException {

        int colIndex = -1;

        if (isRequired) {
            colIndex = cursor.getColumnIndexOrThrow(colName);
        } else {
            colIndex = cursor.getColumnIndex(colName);
        }

        if (colIndex == -1 || cursor.isNull(colIndex)) {
            return defValue;
        }

        return cursor.getFloat(colIndex);
    }

    public static double getDouble(Cursor cursor, String colName,
                                   double defValue, boolean isRequired) throws IllegalArgumentException {

        int colIndex = -1;

        if (isRequired) {
            colIndex = cursor.getColumnIndexOrThrow(colName);
        } else {
            colIndex = cursor.getColumnIndex(colName);
        }

        if (colIndex == -1 || cursor.isNull(colIndex)) {
            return defValue;
        }

        return cursor.getDouble(colIndex);
    }

    /**
     * Reads the column as an int.
     */
    public static boolean getBoolean(Cursor cursor, String colName,
                                     boolean defValue, boolean isRequired) throws IllegalArgumentException {

        int colIndex = -1;

        if (isRequired) {
            colIndex = cursor.getColumnIndexOrThrow(colName);
        } else {
            colIndex = cursor.getColumnIndex(colName);
        }

        if (colIndex == -1 || cursor.isNull(colIndex)) {
            return defValue;
        }

        // Only the value 1 counts as true; 0, 2 or -1 all give false.
        return cursor.getInt(colIndex) == 1 ? true : false;
    }

    public static Date getDate(Cursor cursor, String colName,
                               Date defValue, boolean isRequired) throws IllegalArgumentException {

        int colIndex = -1;

        if (isRequired) {
            colIndex = cursor.getColumnIndexOrThrow(colName);
        } else {
            colIndex = cursor.getColumnIndex(colName);
        }

        if (colIndex == -1 || cursor.isNull(colIndex)) {
            return defValue;
        }

        // The column is read as a millisecond count since the epoch, the form java.util.Date
        // takes.
        return new Date(cursor.getLong(colIndex));
    }
}
