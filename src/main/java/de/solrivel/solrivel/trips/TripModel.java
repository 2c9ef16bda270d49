/*
 * Holds one trip's search parameters (dates, country, planned and entertainment values, preference
 * codes and details). It is built from a database cursor row, from a RestTrip sent by the server
 * or from a JSON string, and written back to JSON by toJson. Preferences are kept as a set of
 * PREFS_* codes. When that set is null, toJson instead re-emits the raw preferences JSON held in
 * prefsText, which only the cursor constructor fills from stored data. Dates are kept both as
 * yyyy-MM-dd text and as parsed CalendarDay values. A parse failure leaves the CalendarDay null
 * while the text stays set.
 */
package de.solrivel.solrivel.trips;

import android.content.res.Resources;
import android.database.Cursor;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import de.solrivel.solrivel.managers.StorageManager;
import de.solrivel.solrivel.models.ModelCountry;
import de.solrivel.solrivel.models.RestPreferencesTrip;
import de.solrivel.solrivel.models.RestTrip;
import de.solrivel.solrivel.network.ObjectMapperStyled;
import de.solrivel.solrivel.utils.CursorUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Locale;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Trip model
 * with preferences constants and json conversion
 */
public class TripModel {

    /**
     * Codes held in prefs. toJson maps each one to a single boolean key of the preferences object,
     * for example PREFS_CHILDREN to with_children.
     */
    public static final int PREFS_HOTEL = 1;
    public static final int PREFS_HOSTEL = 2;
    public static final int PREFS_URBAN = 3;
    public static final int PREFS_BEACH = 4;
    public static final int PREFS_CULTURE = 5;
    public static final int PREFS_ADVENTURE = 6;
    public static final int PREFS_NATURE = 7;
    public static final int PREFS_SPORT = 8;
    public static final int PREFS_WORK = 9;
    public static final int PREFS_ALONE = 10;
    public static final int PREFS_CHILDREN = 11;
    public static final int PREFS_OTHERS = 12;
    public static final int PREFS_AUPAIR = 13;
    public static final int PREFS_LESBIAN = 14;


    /**
     * Null when no date was given or the text failed to parse; toJson dereferences both, so they
     * must be set before serializing.
     */
    public CalendarDay fromDate;
    public CalendarDay toDate;
    public ModelCountry country;
    public int entertainment;
    public int plannedValue;
    public String fromDateText;
    public String toDateText;
    boolean haveAnnouncement;
    /**
     * Null means no parsed preferences, which makes toJson fall back to prefsText.
     */
    public HashSet<Integer> prefs;
    public String detailText;

    /**
     * Raw preferences JSON as stored in the database; read only when prefs is null.
     */
    private String prefsText;
    /**
     * Stays 0 unless the source supplies an id, for example JSON without an id key.
     */
    public int id;

    /**
     * For callers that fill the public fields themselves.
     */
    public TripModel() {

    }

    /**
     * Reads one database row. The planned value comes from the column named planed, and prefs
     * stays null, so toJson re-emits the stored preferences text.
     */
    public TripModel(Resources resources, Cursor cursor) {
        id = CursorUtils.getInt(cursor, "travel_id", -1, false);
        fromDateText = CursorUtils.getString(cursor, "start_date", false);
        toDateText = CursorUtils.getString(cursor, "end_date", false);
        // Parsing uses the device's default locale, while toJson formats with Locale.US.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        if (fromDateText != null) {
            try {
                fromDate = CalendarDay.from(fmt.parse(fromDateText));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (toDateText != null) {
            try {
                toDate = CalendarDay.from(fmt.parse(toDateText));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        String code = CursorUtils.getString(cursor, "country_code", false);
        // Looks the country up by its code through StorageManager, using the given resources.
        country = StorageManager.getInstance().findCountry(resources, code);

        entertainment = CursorUtils.getInt(cursor, "entertainment", -1, false);
        plannedValue = CursorUtils.getInt(cursor, "planed", -1, false);

        prefsText = CursorUtils.getString(cursor, "preferences", false);
        detailText = CursorUtils.getString(cursor, "details", false);
    }

    /**
     * Converts a server trip. Country, the traits values, preferences and details are set only
     * when the trip has traits; otherwise only the id and dates are filled.
     */
    public TripModel(final Resources resources, final RestTrip restTrip) {
        id = restTrip.getId();

        this.fromDateText = restTrip.getStart_date();
        this.toDateText = restTrip.getEnd_date();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        if (fromDateText != null) {
            try {
                fromDate = CalendarDay.from(fmt.parse(fromDateText));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (toDateText != null) {
            try {
                toDate = CalendarDay.from(fmt.parse(toDateText));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (restTrip.getTraits() != null) {
            final RestPreferencesTrip prefsTrip = restTrip.getTraits().getPreferences();
            if (prefsTrip != null) {
                // Whenever the server sends a preferences object, a set is created, so toJson
                // writes that set and never reads the empty prefsText.
                this.prefs = new HashSet<>();
                if (!prefsTrip.isHostel()) {
                    this.prefs.add(PREFS_HOSTEL);
                }
                if (!prefsTrip.isHotel()) {
                    this.prefs.add(PREFS_HOTEL);
                }
                if (!prefsTrip.isUrban()) {
                    this.prefs.add(PREFS_URBAN);
                }
                if (!prefsTrip.isBeach()) {
                    this.prefs.add(PREFS_BEACH);
                }
                if (!prefsTrip.isCulture()) {
                    this.prefs.add(PREFS_CULTURE);
                }
                if (!prefsTrip.isAdventure()) {
                    this.prefs.add(PREFS_ADVENTURE);
                }
                if (!prefsTrip.isNature()) {
                    this.prefs.add(PREFS_NATURE);
                }
                if (!prefsTrip.isSport()) {
                    this.prefs.add(PREFS_SPORT);
                }
                if (!prefsTrip.isWork()) {
                    this.prefs.add(PREFS_WORK);
                }
                if (!prefsTrip.isAlone()) {
                    this.prefs.add(PREFS_ALONE);
                }
                if (!prefsTrip.isWith_children()) {
                    this.prefs.add(PREFS_CHILDREN);
                }
                if (!prefsTrip.isWith_others()) {
                    this.prefs.add(PREFS_OTHERS);
                }
                if (!prefsTrip.isAupair()) {
                    this.prefs.add(PREFS_AUPAIR);
                }
                if (!prefsTrip.isLesbian()) {
                    this.prefs.add(PREFS_LESBIAN);
                }
            }

            final String countryCode = restTrip.getCountry();
            this.country = StorageManager.getInstance().findCountry(resources, countryCode);

            entertainment = restTrip.getTraits().getEntertainment();
            plannedValue = restTrip.getTraits().getPlanned();

            // Empty because the preferences are held in prefs instead.
            this.prefsText = "";
            this.detailText = restTrip.getDetails();
        }
    }

    /**
     * Reads the JSON that toJson writes. A ParseException or IOException is printed and stops the
     * parse, leaving the remaining fields at their defaults. A missing country, date, planned,
     * entertainment or details key makes node.get return null, and the following call throws a
     * NullPointerException that is not caught here.
     */
    public TripModel(Resources resources, String jsonText) {
        ObjectMapperStyled mapper = new ObjectMapperStyled();
        try {
            JsonNode node = mapper.readTree(jsonText);
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            String code = node.get("country").getTextValue();
            country = StorageManager.getInstance().findCountry(resources, code);

            // The id is optional, matching toJson called with withId false.
            if (node.get("id") != null) {
                id = node.get("id").getIntValue();
            }

            this.fromDateText = node.get("start_date").getTextValue();
            this.toDateText = node.get("end_date").getTextValue();
            fromDate = CalendarDay.from(fmt.parse(fromDateText));
            toDate = CalendarDay.from(fmt.parse(toDateText));

            plannedValue = node.get("planned").getIntValue();
            entertainment = node.get("entertainment").getIntValue();

            ObjectNode objectNode = (ObjectNode) node.get("preferences");
            if (objectNode != null) {
                // Each key name is searched for in the serialized preferences object. Example:
                // {"beach":true,"work":true} yields PREFS_BEACH and PREFS_WORK.
                String objectString = objectNode.toString();
                this.prefs = new HashSet<>();
                if (objectString.contains("hostel")) {
                    this.prefs.add(PREFS_HOSTEL);
                }
                if (objectString.contains("hotel")) {
                    this.prefs.add(PREFS_HOTEL);
                }
                if (objectString.contains("urban")) {
                    this.prefs.add(PREFS_URBAN);
                }
                if (objectString.contains("beach")) {
                    this.prefs.add(PREFS_BEACH);
                }
                if (objectString.contains("culture")) {
                    this.prefs.add(PREFS_CULTURE);
                }
                if (objectString.contains("adventure")) {
                    this.prefs.add(PREFS_ADVENTURE);
                }
                if (objectString.contains("nature")) {
                    this.prefs.add(PREFS_NATURE);
                }
                if (objectString.contains("sport")) {
                    this.prefs.add(PREFS_SPORT);
                }
                if (objectString.contains("work")) {
                    this.prefs.add(PREFS_WORK);
                }
                if (objectString.contains("alone")) {
                    this.prefs.add(PREFS_ALONE);
                }
                if (objectString.contains("with_children")) {
                    this.prefs.add(PREFS_CHILDREN);
                }
                if (objectString.contains("with_others")) {
                    this.prefs.add(PREFS_OTHERS);
                }
                if (objectString.contains("aupair")) {
                    this.prefs.add(PREFS_AUPAIR);
                }
                if (objectString.contains("lesbian")) {
                    this.prefs.add(PREFS_LESBIAN);
                }

            }

            // prefsText is never set by this constructor, so a missing preferences object leaves
            // toJson with no raw text to fall back on.
            this.detailText = node.get("details").getTextValue();
        } catch (IOException | ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes country, start_date, end_date, planned, entertainment, preferences and details, plus
     * id when withId is true. Country, fromDate and toDate are dereferenced, so they must be set.
     */
    String toJson(boolean withId) {
        // Latin digits whatever the device's locale, as the server reads them.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        ObjectMapperStyled mapper = new ObjectMapperStyled();
        ObjectNode node = mapper.createObjectNode();
        if (withId) {
            node.put("id", this.id);
        }
        node.put("country", country.getCode());
        node.put("start_date", fmt.format(fromDate.getDate()));
        node.put("end_date", fmt.format(toDate.getDate()));
        node.put("planned", plannedValue);
        node.put("entertainment", entertainment);

        ObjectNode preferences = mapper.createObjectNode();
        if (prefs != null) {
            // Every code becomes a key set to true, and codes outside the PREFS_* range are
            // skipped. Example: prefs {4, 11} gives {"beach":true,"with_children":true}.
            // Preferences not in the set are left out rather than written as false.
            for (int pref : prefs) {
                switch (pref) {
                    case PREFS_HOSTEL:
                        preferences.put("hostel", true);
                        break;
                    case PREFS_HOTEL:
                        preferences.put("hotel", true);
                        break;
                    case PREFS_URBAN:
                        preferences.put("urban", true);
                        break;
                    case PREFS_BEACH:
                        preferences.put("beach", true);
                        break;
                    case PREFS_CULTURE:
                        preferences.put("culture", true);
                        break;
                    case PREFS_ADVENTURE:
                        preferences.put("adventure", true);
                        break;
                    case PREFS_NATURE:
                        preferences.put("nature", true);
                        break;
                    case PREFS_SPORT:
                        preferences.put("sport", true);
                        break;
                    case PREFS_WORK:
                        preferences.put("work", true);
                        break;
                    case PREFS_ALONE:
                        preferences.put("alone", true);
                        break;
                    case PREFS_CHILDREN:
                        preferences.put("with_children", true);
                        break;
                    case PREFS_OTHERS:
                        preferences.put("with_others", true);
                        break;
                    case PREFS_AUPAIR:
                        preferences.put("aupair", true);
                        break;
                    case PREFS_LESBIAN:
                        preferences.put("lesbian", true);
                        break;
                }
            }
            // An empty set still writes an empty preferences object.
            node.put("preferences", preferences);
        } else {
            // No parsed preferences: reuse the stored raw json
            try {
                // On an IOException the preferences key is left out and the rest of the JSON is
                // still returned.
                node.put("preferences", (ObjectNode) mapper.readTree(prefsText));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        node.put("details", detailText);
        return node.toString();
    }
}
