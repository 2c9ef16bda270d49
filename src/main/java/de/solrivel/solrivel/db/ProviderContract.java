/*
 * Holds the names that DatabaseHelper and SolrivelContentProvider share: the provider authority,
 * the table and column names, and the path segments the UriMatcher registers. Each nested helper
 * builds the collection URI for its table, which is the base URI plus one path segment. Most
 * helpers also build item URIs by appending one more segment. getId reads that segment back, so a
 * URI built by buildUri(id) round-trips to the same id through getId.
 */
package de.solrivel.solrivel.db;

import android.net.Uri;

public class ProviderContract {
    /**
     * The authority must equal the one the provider is registered under, or content URIs built
     * here will not resolve to it.
     */
    public static final String CONTENT_AUTHORITY = "de.solrivel.solrivel.provider";
    private static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    public interface Tables {
        String TRAVELS = "travels";
        String ACTIVITIES = "activities";
        String ADS = "ads";
        String PLACES = "places";
    }

    public interface TravelColumns {
        String ID = "travel_id";
        String USER_ID = "userId";
        String COUNTRY_CODE = "country_code";
        String DETAILS = "details";
        String ENTERTAINMENT = "entertainment";
        /**
         * The column string is spelled "planed". Changing it alters the CREATE TABLE text, so
         * existing databases would need a version bump.
         */
        String PLANNED = "planed";
        String START_DATE = "start_date";
        String END_DATE = "end_date";
        String CREATED_AT = "created_at";
        String UPDATED_AT = "updated_at";
        String PREFERENCES = "preferences";
    }

    public interface ActivityColumns {
        String ID = "activity_id";
        String ACTOR_ID = "actor_id";
        String ACTOR_UDID = "actor_udid";
        String ACTOR_PICTURE = "actor_picture";
        String ACTOR_PREMIUM = "actor_premium";
        String SENTENCE = "sentence";
        String VERB = "verb";
        String OBJECT_ID = "object_id";
        String OBJECT_TYPE = "object_type";
        /**
         * Travels and activities reuse names such as created_at and start_date. This causes no
         * clash because the columns live in separate tables.
         */
        String CREATED_AT = "created_at";
        String COUNTRY_CODE = "country_code";
        String COUNTRY_NAME = "country_name";
        String START_DATE = "start_date";
        String END_DATE = "end_date";

    }

    public interface AdColumns {
        String ID = "ad_id";
        String AD_JSON = "ad_json";
        String TYPE = "ad_type";
    }

    public interface PlaceColumns {
        String ID = "place_id";
        String LOCATION = "location";
        String NAME = "name";
        String ADDRESS = "address";
    }

    /**
     * These segments are package-private because buildUriMatcher registers the same strings.
     * Changing one changes the built URIs and the matcher patterns together.
     */
    static final String TRAVEL_PATH = "travel";
    static final String ACTIVITY_PATH = "activity";
    static final String AD_PATH = "ad";
    static final String PLACE_PATH = "place";


    public static class Travels {
        private static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TRAVEL_PATH).build();

        /** Build {@link Uri} for the given travel ID. */
        public static Uri buildUri(String travelId) {
            return CONTENT_URI.buildUpon().appendPath(travelId).build();
        }

        /** Read travel ID item section from {@link Uri}. */
        public static String getId(Uri uri) {
            // Returns the decoded last segment. On a collection URI this is the table path itself,
            // such as "travel", not an id.
            return uri.getLastPathSegment();
        }
        /**
         * The no-argument overload returns the collection URI. The provider notifies this URI
         * after item updates and deletes.
         */
        public static Uri buildUri() {
            return CONTENT_URI;
        }
    }

    /**
     * Activities has no id-taking buildUri, so the provider appends the id itself when inserting.
     */
    public static class Activities {
        private static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(ACTIVITY_PATH).build();

        /** Read activity ID item section from {@link Uri}. */
        public static String getId(Uri uri) {
            return uri.getLastPathSegment();
        }
        public static Uri buildUri() {
            return CONTENT_URI;
        }

    }

    public static class Ads {
        private static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(AD_PATH).build();

        /** Build {@link Uri} for the given ad ID. */
        public static Uri buildUri(String adId) {
            return CONTENT_URI.buildUpon().appendPath(adId).build();
        }

        /** Read AD ID item section from {@link Uri}. */
        public static String getId(Uri uri) {
            return uri.getLastPathSegment();
        }
        public static Uri buildUri() {
            return CONTENT_URI;
        }
    }

    public static class Places {
        private static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PLACE_PATH).build();

        /** Build {@link Uri} for the given place ID. */
        public static Uri buildUri(String placeId) {
            return CONTENT_URI.buildUpon().appendPath(placeId).build();
        }

        /** Read place ID item section from {@link Uri}. */
        public static String getId(Uri uri) {
            return uri.getLastPathSegment();
        }
        public static Uri buildUri() {
            return CONTENT_URI;
        }
    }
}
