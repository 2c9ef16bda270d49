/*
 * Serves the four tables through content URIs. A static UriMatcher turns each collection path, and
 * each collection path followed by one segment, into a code. Every operation then switches on that
 * code. Queries build their table and id filter through buildExpandedSelection and
 * SelectionBuilder. Inserts, updates and deletes call SQLiteDatabase directly through the
 * DatabaseHelper created in onCreate. Query cursors watch the requested URI. Item updates and
 * deletes notify the collection URI. Among bulk inserts, only travels notifies, and single inserts
 * notify nothing.
 */
package de.solrivel.solrivel.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.Arrays;

public class SolrivelContentProvider extends ContentProvider {
    private static final String TAG ="SolrivelContentProvider";

    private DatabaseHelper mDbHelper;

    /**
     * Collection codes end in 00 and item codes end in 01. Each item code is its collection code
     * plus one.
     */
    private static final int TRAVEL = 200;
    private static final int ACTIVITY = 300;
    private static final int AD = 400;
    private static final int PLACE = 500;

    private static final int TRAVEL_ID = 201;
    private static final int ACTIVITY_ID = 301;
    private static final int AD_ID = 401;
    private static final int PLACE_ID = 501;

    /**
     * Built once at class load and shared by all instances. Only reads happen after that.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();

    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority  = ProviderContract.CONTENT_AUTHORITY;

        matcher.addURI(authority, ProviderContract.TRAVEL_PATH, TRAVEL);
        matcher.addURI(authority, ProviderContract.TRAVEL_PATH +  "/*", TRAVEL_ID);

        matcher.addURI(authority, ProviderContract.ACTIVITY_PATH, ACTIVITY);
        matcher.addURI(authority, ProviderContract.ACTIVITY_PATH +  "/*", ACTIVITY_ID);

        matcher.addURI(authority, ProviderContract.AD_PATH, AD);
        matcher.addURI(authority, ProviderContract.AD_PATH +  "/*", AD_ID);

        matcher.addURI(authority, ProviderContract.PLACE_PATH, PLACE);
        matcher.addURI(authority, ProviderContract.PLACE_PATH +  "/*", PLACE_ID);

        return matcher;
    }

    /**
     * Returns UriMatcher.NO_MATCH (-1) for any URI outside the registered patterns. Each operation
     * handles that -1 in its own way.
     */
    static int getUriMatcher(Uri uri) {
        return sUriMatcher.match(uri);
    }

    @Override
    public boolean onCreate() {
        // Only the helper is created here. The database file opens on first use, so a schema
        // upgrade runs during the first read or write, not at provider start.
        mDbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Log.v(TAG, "query ( uri = " + uri + ", proj = " + Arrays.toString(projection) + ")");
        final SQLiteDatabase db = mDbHelper.getReadableDatabase();
        final int match = getUriMatcher(uri);
        // An unmatched URI throws UnsupportedOperationException here, before any SQL runs.
        final SelectionBuilder builder = buildExpandedSelection(uri, match);

        Cursor c ;
        // Activity and ad collection queries drop the caller's selection and arguments. Activities
        // pass the caller's sort order with a fixed "44" argument, and ads pass neither.
        if (match==ACTIVITY) {
            c = builder.query(db, projection, null, null, sortOrder, "44");
        } else if (match==AD) {
            c = builder.query(db, projection, null, null, null, null);
        } else if (builder.getSelection().isEmpty()) {
            c = builder.where(selection, selectionArgs).query(db, projection, sortOrder);
        } else {
            c = builder.query(db, projection, sortOrder);
        }

        // Registering the cursor on the requested URI lets later notifyChange calls on that URI
        // reach the cursor's observers.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Shared by query only. Insert, update and delete repeat the table and id mapping inline, so a
     * new table must be added in every switch.
     */
    private SelectionBuilder buildExpandedSelection(Uri uri, int match) {
        final SelectionBuilder builder = new SelectionBuilder();
        switch (match) {
            case TRAVEL:
                return builder.table(ProviderContract.Tables.TRAVELS);
            case TRAVEL_ID:
                final String id = ProviderContract.Travels.getId(uri);
                return builder.table(ProviderContract.Tables.TRAVELS).where(ProviderContract.TravelColumns.ID + "=?", id);

            case ACTIVITY:
                return builder.table(ProviderContract.Tables.ACTIVITIES);
            case ACTIVITY_ID:
                final String activityId = ProviderContract.Activities.getId(uri);
                return builder.table(ProviderContract.Tables.ACTIVITIES).where(ProviderContract.ActivityColumns.ID + "=?", activityId);

            case AD:
                return builder.table(ProviderContract.Tables.ADS);
            case AD_ID:
                final String adId = ProviderContract.Ads.getId(uri);
                return builder.table(ProviderContract.Tables.ADS).where(ProviderContract.AdColumns.ID + "=?", adId);

            case PLACE:
                return builder.table(ProviderContract.Tables.PLACES);
            case PLACE_ID:
                final String placeId = ProviderContract.Places.getId(uri);
                return builder.table(ProviderContract.Tables.PLACES).where(ProviderContract.PlaceColumns.ID + "=?", placeId);

            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Returning null means the provider advertises no MIME type for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = mDbHelper.getWritableDatabase();
        final int match = getUriMatcher(uri);
        String id;
        Uri outUri;
        switch (match) {
            case TRAVEL:
                // Reject empty IDs
                id = values.getAsString(ProviderContract.TravelColumns.ID);
                // Only an empty string is rejected here. When the id key is absent, id is null and
                // the code goes on to the insert.
                if (null!=id&&id.length()==0) {
                    throw new IllegalArgumentException("ID is NULL or empty: " + uri);
                }
                Log.v(TAG, "insert(uri=" + uri + ", values=" + values.toString() + ")");

                // insertOrThrow throws an SQLException on failure instead of returning -1, so no
                // URI is built for a failed row. Single inserts send no change notification.
                db.insertOrThrow(ProviderContract.Tables.TRAVELS, null, values);
                outUri = ProviderContract.Travels.buildUri(id);
                break;
            case ACTIVITY:
                // Reject empty IDs
                id = values.getAsString(ProviderContract.ActivityColumns.ID);
                if (null!=id&&id.length()==0) {
                    throw new IllegalArgumentException("ID is NULL or empty: " + uri);
                }
                Log.v(TAG, "insert(uri=" + uri + ", values=" + values.toString() + ")");

                db.insertOrThrow(ProviderContract.Tables.ACTIVITIES, null, values);
                // Builds the same shape as the other buildUri(id) calls, for example
                // .../activity/abc.
                outUri = ProviderContract.Activities.buildUri().buildUpon().appendPath(id).build();
                break;
            case AD:
                // Reject empty IDs
                id = values.getAsString(ProviderContract.AdColumns.ID);
                if (null!=id&&id.length()==0) {
                    throw new IllegalArgumentException("ID is NULL or empty: " + uri);
                }
                Log.v(TAG, "insert(uri=" + uri + ", values=" + values.toString() + ")");

                db.insertOrThrow(ProviderContract.Tables.ADS, null, values);
                outUri = ProviderContract.Ads.buildUri(id);
                break;
            case PLACE:
                // Reject empty IDs
                id = values.getAsString(ProviderContract.PlaceColumns.ID);
                if (null!=id&&id.length()==0) {
                    throw new IllegalArgumentException("ID is NULL or empty: " + uri);
                }
                Log.v(TAG, "insert(uri=" + uri + ", values=" + values.toString() + ")");

                db.insertOrThrow(ProviderContract.Tables.PLACES, null, values);
                outUri = ProviderContract.Places.buildUri(id);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        return outUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.v(TAG, "delete(uri=" + uri + ")");
        final SQLiteDatabase db = mDbHelper.getWritableDatabase();

        final int match = getUriMatcher(uri);
        int result = 0;
        // Collection deletes on travels, activities and places remove every row and ignore the
        // caller's selection. Only ads passes that selection through. Collection deletes notify
        // nothing. An unmatched URI falls through and returns 0.
        switch (match) {
            case TRAVEL:
                result = db.delete(ProviderContract.Tables.TRAVELS, null, null);
                break;
            case TRAVEL_ID:
                String id = ProviderContract.Travels.getId(uri);
                // The id from the URI is bound as an argument rather than spliced into the SQL
                // text. The notification then goes to the collection URI.
                result = db.delete(ProviderContract.Tables.TRAVELS, ProviderContract.TravelColumns.ID + "=?", new String[] { id });
                getContext().getContentResolver().notifyChange(ProviderContract.Travels.buildUri(), null);
                break;

            case ACTIVITY:
                result = db.delete(ProviderContract.Tables.ACTIVITIES, null, null);
                break;
            case ACTIVITY_ID:
                String activityId = ProviderContract.Activities.getId(uri);
                result = db.delete(ProviderContract.Tables.ACTIVITIES, ProviderContract.ActivityColumns.ID + "=?", new String[] { activityId });
                getContext().getContentResolver().notifyChange(ProviderContract.Activities.buildUri(), null);
                break;

            case AD:
                // With a null selection, SQLiteDatabase.delete removes all rows, so an ads
                // collection delete with no selection empties the table.
                result = db.delete(ProviderContract.Tables.ADS, selection, selectionArgs);
                break;
            case AD_ID:
                String adId = ProviderContract.Ads.getId(uri);
                result = db.delete(ProviderContract.Tables.ADS, ProviderContract.AdColumns.ID + "=?", new String[] { adId });
                getContext().getContentResolver().notifyChange(ProviderContract.Ads.buildUri(), null);
                break;

            case PLACE:
                result = db.delete(ProviderContract.Tables.PLACES, null, null);
                break;
            case PLACE_ID:
                String placeId = ProviderContract.Places.getId(uri);
                result = db.delete(ProviderContract.Tables.PLACES, ProviderContract.PlaceColumns.ID + "=?", new String[] { placeId });
                getContext().getContentResolver().notifyChange(ProviderContract.Places.buildUri(), null);
                break;

        }

        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        Log.v(TAG, "update(uri=" + uri + ", values=" + values.toString() + ")");
        final SQLiteDatabase db = mDbHelper.getWritableDatabase();
        final int match = getUriMatcher(uri);
        int result=0;
        // Only item URIs are handled. Collection or unknown URIs return 0 without touching the
        // database, and the caller's selection is never used.
        switch (match) {
            case TRAVEL_ID:
                String id = ProviderContract.Travels.getId(uri);
                result = db.update(ProviderContract.Tables.TRAVELS, values, ProviderContract.TravelColumns.ID + "=?", new String[] { id });
                getContext().getContentResolver().notifyChange(ProviderContract.Travels.buildUri(), null);
                break;
            case ACTIVITY_ID:
                String activityId = ProviderContract.Activities.getId(uri);
                result = db.update(ProviderContract.Tables.ACTIVITIES, values, ProviderContract.ActivityColumns.ID + "=?", new String[] { activityId });
                getContext().getContentResolver().notifyChange(ProviderContract.Activities.buildUri(), null);
                break;
            case AD_ID:
                String adId = ProviderContract.Ads.getId(uri);
                result = db.update(ProviderContract.Tables.ADS, values, ProviderContract.AdColumns.ID + "=?", new String[] { adId });
                getContext().getContentResolver().notifyChange(ProviderContract.Ads.buildUri(), null);
                break;
            case PLACE_ID:
                String placeId = ProviderContract.Places.getId(uri);
                result = db.update(ProviderContract.Tables.PLACES, values, ProviderContract.PlaceColumns.ID + "=?", new String[] { placeId });
                getContext().getContentResolver().notifyChange(ProviderContract.Places.buildUri(), null);
                break;
        }

        return result;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        Log.v(TAG, "bulk insert(uri=" + uri + ", values count=" + values.length + ")");
        final int match = getUriMatcher(uri);
        // Only the travels bulk insert notifies observers, using the incoming URI. Activity, ad
        // and place batches write silently. An unmatched URI returns 0.
        switch (match) {
            case TRAVEL:
                int count = insertBulkToDb(ProviderContract.Tables.TRAVELS, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return count;

            case ACTIVITY:
                return insertBulkToDb(ProviderContract.Tables.ACTIVITIES, values);

            case AD:
                return insertBulkToDb(ProviderContract.Tables.ADS, values);

            case PLACE:
                return insertBulkToDb(ProviderContract.Tables.PLACES, values);

            default:
                return 0;
        }
    }

    /**
     * The whole batch runs in one transaction, so either every row is committed or the batch rolls
     * back together.
     */
    private int insertBulkToDb(@NonNull String tableName, @NonNull ContentValues[] values) {
        final SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.beginTransaction();
        int succeeded = 0;
        try {
            for (ContentValues value : values) {
                // CONFLICT_REPLACE overwrites a row with the same unique id instead of failing. A
                // -1 return is counted as a failure but does not stop the loop. For example, five
                // values with one -1 return 4.
                if (db.insertWithOnConflict(tableName, null, value, SQLiteDatabase.CONFLICT_REPLACE) != -1) succeeded++;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "", e);
            return 0;
        } finally {
            // Commits only if setTransactionSuccessful was reached. It also runs on the early
            // return from the catch.
            db.endTransaction();
        }
        return succeeded;

    }
}
