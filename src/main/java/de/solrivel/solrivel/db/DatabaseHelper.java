/*
 * Creates and versions the SQLite file that holds four tables: travels, activities, ads and
 * places. Each table declares its id column both as the primary key and as UNIQUE ON CONFLICT
 * REPLACE. Any version change, up or down, drops all four tables, clears one stored preference
 * string and recreates the tables empty. No rows survive a schema change. The package-private
 * constructor means only code in this package, such as the content provider, opens the database.
 */
package de.solrivel.solrivel.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.solrivel.solrivel.config.Preferences;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG ="DatabaseHelper";

    /**
     * VER_LAUNCH is also the current version. Raising DATABASE_VERSION makes every existing
     * install run onUpgrade, which wipes all cached rows.
     */
    private static final int VER_LAUNCH = 4;
    private static final int DATABASE_VERSION = VER_LAUNCH;
    private static final String DATABASE_NAME = "solrivel.db";

    /** Create travels table */
    private static final String SQL_CREATE_TABLE_TRAVELS = "CREATE TABLE " + ProviderContract.Tables.TRAVELS + " ("
            + ProviderContract.TravelColumns.ID + " BIGINT PRIMARY KEY, "
            + ProviderContract.TravelColumns.USER_ID + " TEXT, "
            + ProviderContract.TravelColumns.COUNTRY_CODE + " TEXT, "
            + ProviderContract.TravelColumns.DETAILS + " TEXT, "
            + ProviderContract.TravelColumns.ENTERTAINMENT + " TEXT, "
            + ProviderContract.TravelColumns.PLANNED + " TEXT, "
            + ProviderContract.TravelColumns.START_DATE + " TEXT, "
            + ProviderContract.TravelColumns.END_DATE + " TEXT, "
            + ProviderContract.TravelColumns.CREATED_AT + " TEXT, "
            + ProviderContract.TravelColumns.UPDATED_AT + " TEXT, "
            + ProviderContract.TravelColumns.PREFERENCES + " TEXT, "
            + " UNIQUE (" + ProviderContract.TravelColumns.ID + ") ON CONFLICT REPLACE)";

    /** Create activity tables */
    private static final String SQL_CREATE_TABLE_ACTIVITIES = "CREATE TABLE " + ProviderContract.Tables.ACTIVITIES + " ("
            + ProviderContract.ActivityColumns.ID + " TEXT PRIMARY KEY, "
            + ProviderContract.ActivityColumns.ACTOR_ID + " TEXT, "
            + ProviderContract.ActivityColumns.ACTOR_UDID + " TEXT, "
            + ProviderContract.ActivityColumns.ACTOR_PICTURE + " TEXT, "
            + ProviderContract.ActivityColumns.ACTOR_PREMIUM + " INT, "
            + ProviderContract.ActivityColumns.SENTENCE + " TEXT, "
            + ProviderContract.ActivityColumns.VERB + " TEXT, "
            + ProviderContract.ActivityColumns.OBJECT_ID + " TEXT, "
            + ProviderContract.ActivityColumns.OBJECT_TYPE + " TEXT, "
            + ProviderContract.ActivityColumns.CREATED_AT + " TEXT, "
            + ProviderContract.ActivityColumns.COUNTRY_CODE + " TEXT, "
            + ProviderContract.ActivityColumns.COUNTRY_NAME + " TEXT, "
            + ProviderContract.ActivityColumns.START_DATE + " TEXT, "
            + ProviderContract.ActivityColumns.END_DATE + " TEXT, "
            + " UNIQUE (" + ProviderContract.ActivityColumns.ID + ") ON CONFLICT REPLACE)";

    /** Create advertisement table */
    private static final String SQL_CREATE_TABLE_ADS = "CREATE TABLE " + ProviderContract.Tables.ADS + " ("
            + ProviderContract.AdColumns.ID + " INTEGER PRIMARY KEY, "
            + ProviderContract.AdColumns.AD_JSON + " TEXT, "
            + ProviderContract.AdColumns.TYPE + " TEXT, "
            + " UNIQUE (" + ProviderContract.AdColumns.ID + ") ON CONFLICT REPLACE)";

    /** Create places table */
    private static final String SQL_CREATE_TABLE_PLACES = "CREATE TABLE " + ProviderContract.Tables.PLACES + " ("
            + ProviderContract.PlaceColumns.ID + " TEXT PRIMARY KEY, "
            + ProviderContract.PlaceColumns.LOCATION + " TEXT, "
            + ProviderContract.PlaceColumns.NAME + " TEXT, "
            + ProviderContract.PlaceColumns.ADDRESS + " TEXT, "
            + " UNIQUE (" + ProviderContract.PlaceColumns.ID + ") ON CONFLICT REPLACE)";


    /** Delete tables command */
    private static final String DELETE_TRAVELS_TABLE = "DROP TABLE IF EXISTS " + ProviderContract.Tables.TRAVELS;
    /**
     * IF EXISTS lets the drop succeed even when a table was never created, so the upgrade path
     * cannot fail on a partial schema.
     */
    private static final String DELETE_ACTIVITIES_TABLE = "DROP TABLE IF EXISTS " + ProviderContract.Tables.ACTIVITIES;
    private static final String DELETE_ADS_TABLE = "DROP TABLE IF EXISTS " + ProviderContract.Tables.ADS;
    private static final String DELETE_PLACES_TABLE = "DROP TABLE IF EXISTS " + ProviderContract.Tables.PLACES;

    DatabaseHelper(Context context) {
        // A null cursor factory makes SQLiteOpenHelper use its default cursors. The file is opened
        // lazily, on the first getReadableDatabase or getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table order does not matter because no table references another. Only the ads id is
        // declared INTEGER PRIMARY KEY, which SQLite treats as the rowid. The travel id is BIGINT
        // and the others are TEXT.
        db.execSQL(SQL_CREATE_TABLE_TRAVELS);
        db.execSQL(SQL_CREATE_TABLE_ACTIVITIES);
        db.execSQL(SQL_CREATE_TABLE_ADS);
        db.execSQL(SQL_CREATE_TABLE_PLACES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "onUpgrade from "+oldVersion+" to "+newVersion);
        // All four tables are dropped whatever the two versions are, so every schema change loses
        // the local data.
        db.execSQL(DELETE_ACTIVITIES_TABLE);
        db.execSQL(DELETE_TRAVELS_TABLE);
        db.execSQL(DELETE_ADS_TABLE);
        db.execSQL(DELETE_PLACES_TABLE);

        // Reset preferences
        Preferences.getInstance().setString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.ETAG_ACTIVITIES", "");

        // Recreating the tables after the drops leaves the same schema as a fresh install.
        // Clearing the stored activities string first keeps it from referring to rows that are now
        // gone.
        onCreate(db);

        // This switch only logs. The tables have already been rebuilt by the time it runs. An old
        // version of 4 is silent, and any other value logs a warning.
        switch (oldVersion) {
            case VER_LAUNCH:
                break;

            default:
                Log.w(TAG, "upgrading table: " + oldVersion);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper's default onDowngrade throws. Routing it here means a downgrade also
        // wipes and rebuilds the tables instead of failing to open.
        onUpgrade(db, oldVersion, newVersion);
    }
}
